/*
 * Shows the wallet: the total balance, plus the user's accounts and the lent and borrowed entries
 * in one RecyclerView, with the title's right text opening a transfer page. refrchDate asks
 * WalletDateManager for these three pieces through callbacks and refills the two lists the adapter
 * was built with, so those list objects must stay the same instances. Each page opened from here
 * is started with request code 14, and a child returning result 14 triggers a reload; a user
 * change reloads as well.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.WalletAdapter;
import com.lanvolin.squirrelaccountbook.bean.WalletInfo;
import com.lanvolin.squirrelaccountbook.dialog.GesturePassDialog;
import com.lanvolin.squirrelaccountbook.interfaces.DataCallBack;
import com.lanvolin.squirrelaccountbook.interfaces.OnStartDragListener;
import com.lanvolin.squirrelaccountbook.interfaces.SimpleItemTouchHelperCallback;
import com.lanvolin.squirrelaccountbook.manager.WalletDateManager;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.lanvolin.squirrelaccountbook.view.LockPatternUtils;

import java.util.ArrayList;
import java.util.List;

public class WalletActivity extends BaseActivity implements TitleBarView.RightTextClick, WalletAdapter.OnItemClickListener,OnStartDragListener {
    /**
     * 总余额
     */
    private TextView mTvYue;
    private RecyclerView mRecycleView;
    private LinearLayout mLinYue;
    private List<WalletInfo> mWalletInfoList = new ArrayList<>();
    private List<WalletInfo> mWalletInfoDetailList = new ArrayList<>();
    private WalletDateManager mWalletDateManager = WalletDateManager.getInstence();
    private WalletAdapter mWalletAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wallet);
        initTitle();
        initView();
        initDate();
        refrchDate();
    }

    @Override
    protected void onResume() {
        // On every resume, when the gesture flag is 1 and a lock pattern is stored, the gesture
        // password dialog is shown over the page.
        if (GesturePassActivity.IS_NEED_SHOW_GUSPASS == 1 && !Utils.isBlank(new LockPatternUtils(this).getLockPaternString())) {
            GesturePassDialog dialog = new GesturePassDialog();
            dialog.show(mFragmentManager.beginTransaction(), "gespass");
        }
        super.onResume();
    }

    private void initTitle() {
        setTitle("我的钱包", 2, "转账");
        mTitle.setRightTextClickListener(this);
    }

    private void initView() {
        mTvYue = (TextView) findViewById(R.id.wallet_tv_yue);
        mLinYue = (LinearLayout) findViewById(R.id.wallet_lin_yue);
        mRecycleView = (RecyclerView) findViewById(R.id.wallet_rc_main);
        mRecycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
        mRecycleView.setItemAnimator(new DefaultItemAnimator());
    }

    private void initDate() {
        // The adapter keeps references to both lists and uses this activity as its click and drag
        // listener.
        mWalletAdapter = new WalletAdapter(this, mWalletInfoList, mWalletInfoDetailList,this,this);
        mRecycleView.setAdapter(mWalletAdapter);
        // Drag and swipe gestures on the list go through SimpleItemTouchHelperCallback, built on
        // the adapter.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mWalletAdapter);
        ItemTouchHelper mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecycleView);
    }

    /**
     * 获取数据
     */
    private void refrchDate() {
        // The progress indicator is closed only in the accounts callback; the borrowing and total
        // callbacks leave it alone.
        showProgress("正在加载...");
        mWalletDateManager.getUserWalletInfo(new DataCallBack.ListCallBack<List<WalletInfo>>() {
            @Override
            public void onResultListData(List<WalletInfo> data) {
                closeProgress();
                // Cleared and refilled in place because the adapter holds this list instance;
                // assigning a new list would leave the adapter showing the old data.
                mWalletInfoList.clear();
                mWalletInfoList.addAll(data);
                mWalletAdapter.notifyDataSetChanged();
            }
        });
        mWalletDateManager.getBorrowingInfo(new DataCallBack.ListCallBack<List<WalletInfo>>() {
            @Override
            public void onResultListData(List<WalletInfo> data) {
                mWalletInfoDetailList.clear();
                mWalletInfoDetailList.addAll(data);
                mWalletAdapter.notifyDataSetChanged();
            }
        });
        mWalletDateManager.getAllMoney(new DataCallBack.SumCallBack() {
            @Override
            public void onResultSumData(double data) {
                mTvYue.setText(Utils.formatMoney(data + ""));
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only result 14 reloads; any other code, including a cancel, leaves the shown data as it
        // is.
        if (resultCode == 14) refrchDate();
    }

    @Override
    public void rightTextClick() {//转账
        startActivityForResult(new Intent(this, ExChangeActivity.class), 14);
    }

    @Override
    public void onItemClick(WalletInfo walletInfo) {
        // Type 0 entries are accounts, opened by id; the rest are told apart by name, "借出" for
        // lent and anything else for borrowed.
        if (walletInfo.getType() == 0) {
            startActivityForResult(new Intent(WalletActivity.this, UserAccountActivity.class).putExtra("userAccountId",walletInfo.get_id()), 14);
        } else if (walletInfo.getName().equals("借出")) {
            startActivityForResult(new Intent(this, MyJieChuActivity.class), 14);
        } else {
            startActivityForResult(new Intent(this, MyJieRuActivity.class), 14);
        }
    }

    @Override
    public void onAddItemClick() {
        startActivityForResult(new Intent(this, CreateUserAccountStap1Activity.class), 14);
    }

    @Override
    public void onUserChange() {
        super.onUserChange();
        // Reloads all three pieces so the page reflects the changed user's data.
        refrchDate();
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {

    }
}
