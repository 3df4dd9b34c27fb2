package com.lanvolin.squirrelaccountbook.fragments;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.AddBookActivity;
import com.lanvolin.squirrelaccountbook.activity.BaseActivity;
import com.lanvolin.squirrelaccountbook.activity.LoginActivity;
import com.lanvolin.squirrelaccountbook.activity.MessageActivity;
import com.lanvolin.squirrelaccountbook.activity.SelectPhotoActivity;
import com.lanvolin.squirrelaccountbook.activity.SettingActivity;
import com.lanvolin.squirrelaccountbook.activity.WalletActivity;
import com.lanvolin.squirrelaccountbook.adapter.BookAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.dialog.InputNameDialog;
import com.lanvolin.squirrelaccountbook.interfaces.MessagePushListener;
import com.lanvolin.squirrelaccountbook.interfaces.OnStartDragListener;
import com.lanvolin.squirrelaccountbook.interfaces.SimpleItemTouchHelperCallback;
import com.lanvolin.squirrelaccountbook.net.Api;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.synchronous.AppUploadService;
import com.lanvolin.squirrelaccountbook.synchronous.DateCheckedService;
import com.lanvolin.squirrelaccountbook.synchronous.SyncDownloadService;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.thread.StoreImageFromNetToLocal;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtil;
import com.lanvolin.squirrelaccountbook.utils.ToastUtils;
import com.lanvolin.squirrelaccountbook.utils.UniversalImageLoadTool;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.io.File;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Subscriber;
import rx.schedulers.Schedulers;

/**
 * 用于显示账本列表
 */
public class HomeMenuFragment extends BaseFragment implements View.OnClickListener, BookAdapter.OnItemClickListener, OnStartDragListener, MessagePushListener {
    /**
     * Tag string for this fragment; the value is kept exactly as it stands.
     */
    public static final String HOME_MENU = "leftmenu";
    /**
     * Passed to BookAdapter.setEditState to leave edit mode.
     */
    public static final int STATE_NOMAL = 0;
    public static final int STATE_EDIT = 1;
    private TextView mTv_edit;
    private TextView mTv_sync;
    private ImageView mIb_head;
    private TextView mTv_name;
    private TextView mTv_set;
    private RecyclerView mRv_main;
    private List<AccountBookInfo> mList;
    private AccountBookDbManger mBookDbManger;
    private BookAdapter mBookAdapter;
    private ImageView mIb_qianbao;
    private ItemTouchHelper mItemTouchHelper;
    private boolean mIsSync = false;
    private TextView mTv_message;
    private UpDateReceiver receiver;
    private View mV_tx;

    /**
     * Registers for message pushes so the unread dot can change; onDestroy unregisters, so the two
     * must stay paired.
     */
    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        MeApplication.getApplication().registerMessageObserver(this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // initView must run before initDate, because initDate attaches the adapter to the
        // RecyclerView found here.
        View view = inflater.inflate(R.layout.home_leftmenu, null);
        initView(view);
        initDate();
        initUser();
        return view;
    }

    private void initView(View view) {
        mTv_edit = ((TextView) view.findViewById(R.id.homeleft_tv_edit));
        mTv_sync = (TextView) view.findViewById(R.id.homeleft_tv_tb);
        mIb_head = (ImageView) view.findViewById(R.id.homeleft_ib_head);
        mIb_qianbao = (ImageView) view.findViewById(R.id.heomoleft_iv_qianbao);
        mTv_message = (TextView) view.findViewById(R.id.homeleft_tv_tx);
        mTv_name = (TextView) view.findViewById(R.id.heomoleft_tv_name);
        mTv_set = (TextView) view.findViewById(R.id.homeleft_tv_sz);
        mRv_main = (RecyclerView) view.findViewById(R.id.homeleft_rv_book);
        mV_tx = view.findViewById(R.id.homeleft_v_tx);
        mRv_main.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRv_main.setItemAnimator(new DefaultItemAnimator());
        mRv_main.setHasFixedSize(true);
        mTv_edit.setOnClickListener(this);
        mTv_name.setOnClickListener(this);
        mIb_head.setOnClickListener(this);
        mTv_message.setOnClickListener(this);
        mTv_set.setOnClickListener(this);
        mTv_sync.setOnClickListener(this);
        mIb_qianbao.setOnClickListener(this);
    }

    /**
     * 数据初始化
     */
    private void initDate() {
        mBookDbManger = AccountBookDbManger.getInstece();
        mList = mBookDbManger.getAllAccountBook();
        // The adapter gets the same edit TextView, and onClick uses that view's label to decide
        // which state to switch to.
        mBookAdapter = new BookAdapter(getActivity(), mList, mTv_edit, this);
        mBookAdapter.setOnItemClickListener(this);
        mRv_main.setAdapter(mBookAdapter);
        // Dragging rows is driven by this helper; onStartDrag forwards to it.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mBookAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRv_main);
    }

    /**
     * 用户信息初始化
     */

    private void initUser() {
        UserInfo mUserinfo = UserInfo.getCurUserInfo(getActivity());
        if (mUserinfo != null) {
            // With neither path set, the head image keeps the layout's default.
            if (Utils.isBlank(mUserinfo.getLocalImagePath()) && Utils.isBlank(mUserinfo.getRomoteImagePath())) {

            } else {
                // A local path whose file no longer exists falls back to the remote image.
                File file = new File(mUserinfo.getLocalImagePath());
                if (file.exists()) {
                    UniversalImageLoadTool.disPlay("file://" + mUserinfo.getLocalImagePath(), mIb_head, MeApplication.options2);
                } else {
                    DisplayImageOptions options2 = new DisplayImageOptions.Builder()
                            .showImageForEmptyUri(R.drawable.zhanghu_user).
                                    build();
                    UniversalImageLoadTool.disPlay(mUserinfo.getRomoteImagePath(), mIb_head, options2);
                    // Caches the remote avatar locally; on success the stored path lets the next
                    // initUser load from file.
                    StoreImageFromNetToLocal toLocal = new StoreImageFromNetToLocal();
                    toLocal.execute(mUserinfo.getRomoteImagePath());
                    toLocal.setStoreImageFromNetToLocalListener(new StoreImageFromNetToLocal.StoreImageFromNetToLocalListener() {
                        @Override
                        public void onSuccess(String url) {
                            if (mUserinfo != null) {
                                mUserinfo.setLocalImagePath(url);
                                UserInfo.setCurUserInfo(getActivity(), mUserinfo);
                            }
                        }
                    });
                }
            }
            if (!Utils.isBlank(mUserinfo.getName())) {
                mTv_name.setText(mUserinfo.getName());
            } else {
                mTv_name.setText("无名小松鼠");
            }
        } else {
            mIb_head.setImageResource(R.drawable.zhanghu_user);
            mTv_name.setText("未登录");
        }
        // The red dot shows only while unread messages exist.
        if (getNotReadMessageCount() == 0) {
            mV_tx.setVisibility(View.GONE);
        } else {
            mV_tx.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 当前账本改变后刷新列表
     */
    @Override
    public void onBookChange(AccountBookInfo info) {
        super.onBookChange(info);
        refrchList();
    }

    @Override
    public void onUserChange() {
        super.onUserChange();
        initUser();
        refrchList();
    }

    /**
     * 重新读取账本并刷新列表
     */
    public void refrchList() {
        // Skipped until onCreateView has built the adapter. mList is the adapter's own list, so it
        // is refilled in place rather than replaced.
        if (mBookAdapter != null) {
            mList.clear();
            mList.addAll(mBookDbManger.getAllAccountBook());
            mBookAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 设置账本列表的编辑状态
     */
    public void setEditState(int state) {
        if (mBookAdapter != null) {
            mBookAdapter.setEditState(state);
        }
    }

    /**
     * mIsSync blocks a second start from onClick until the chain ends in success or failure.
     */
    private void startBackup() {
        mIsSync = true;
        IntentFilter filter = new IntentFilter();
        filter.addAction("com.squirrel.buckup.check");
        filter.addAction("com.squirrel.buckup.upload");
        filter.addAction("com.squirrel.buckup.download");
        // Drops any earlier receiver so each broadcast is handled only once.
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
        receiver = new UpDateReceiver();
        LocalBroadcastManager.getInstance(getActivity()).registerReceiver(receiver, filter);
        showToast("数据同步功能启动...");
        getActivity().startService(new Intent(getActivity(), DateCheckedService.class));
    }

    /**
     * Drives the sync chain: check, then upload, then download. Any failure, or the final download
     * success, clears mIsSync. The text matches must equal the message extras the services send.
     */
    private class UpDateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            MeApplication application = MeApplication.getApplication();
            String msg = intent.getStringExtra("message");
            if (msg != null) {
                if (msg.equals("数据校验成功")) {
                    showToast("正在备份数据...");
                    mIsSync = true;
                    // Started from the application context, not the fragment's activity.
                    application.startService(new Intent(application, SyncUploadService.class));
                } else if (msg.equals("数据校验失败")) {
                    showToast(msg);
                    mIsSync = false;
                } else if (msg.equals("数据备份成功")) {
                    // Download begins only after the backup succeeds.
                    application.startService(new Intent(application, SyncDownloadService.class));
                    mIsSync = true;
                } else if (msg.equals("数据备份失败")) {
                    showToast(msg);
                    mIsSync = false;
                } else if (msg.equals("数据下载成功")) {
                    showToast("数据同步成功...");
                    mIsSync = false;
                } else if (msg.equals("数据下载失败")) {
                    showToast(msg);
                    mIsSync = false;
                }

            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.homeleft_tv_edit:
                // The label text, not a field, holds the current mode: "编辑" means not yet editing.
                if (mTv_edit.getText().equals("编辑")) {
                    mBookAdapter.setEditState(STATE_EDIT);
                } else {
                    mBookAdapter.setEditState(STATE_NOMAL);
                }
                break;
            case R.id.homeleft_ib_head:
                if (UserInfo.getCurUserInfo(getActivity()) == null) {
                    ((BaseActivity) getActivity()).openActivity(LoginActivity.class);
                } else {
                    // Request code 4 is matched in onActivityResult.
                    getActivity().startActivityForResult(new Intent(getActivity(), SelectPhotoActivity.class), 4);
                }
                break;
            case R.id.homeleft_tv_tb:
                // -1 is the value treated as no network here.
                if (Utils.getConnectType() == -1) {
                    showToast("请先打开网络，才能同步您的数据");
                } else {
                    if (UserInfo.getCurUserInfo(getActivity()) == null) {
                        showToast("您还没有登录，暂时不能同步数据");
                    } else {
                        // Ignores taps while a sync is already running.
                        if (!mIsSync) {
                            startBackup();
                        } else {
                            showToast("正在同步中,请等待");
                        }
                    }
                }
                break;
            case R.id.homeleft_tv_sz:
                openActivity(SettingActivity.class);
                setEditState(STATE_NOMAL);
                break;
            case R.id.homeleft_tv_tx:
                openActivity(MessageActivity.class);
                setEditState(STATE_NOMAL);
                break;
            case R.id.heomoleft_tv_name:
                // Only a logged-in user can rename; the callback saves the name locally, then
                // starts the upload service with id 1010.
                final UserInfo mUserinfo = UserInfo.getCurUserInfo(getActivity());
                if (UserInfo.getCurUserInfo(getActivity()) != null) {
                    InputNameDialog dialog = new InputNameDialog(getActivity(), mUserinfo.getName());
                    dialog.show();
                    dialog.setCallBack(new InputNameDialog.SendName() {
                        @Override
                        public void date(String name) {
                            mTv_name.setText(name);
                            mUserinfo.setName(name);
                            UserInfo.setCurUserInfo(getActivity(), mUserinfo);
                            getActivity().startService(new Intent(getActivity(), AppUploadService.class).putExtra("id", new int[]{1010}));
                        }
                    });
                }
                break;
            case R.id.heomoleft_iv_qianbao:
                openActivity(WalletActivity.class);
                break;
            default:
                break;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            // Code 4 sends the chosen photo on to cropping; a blank path does nothing.
            if (requestCode == 4) {
                Bundle bundle = data.getExtras();
                if (bundle != null) {
                    String mImagePath = bundle.getString("path");
                    if (Utils.isBlank(mImagePath)) {

                    } else {
                        Utils.beginCrop(mImagePath, getActivity());
                    }
                }

            } else if (requestCode == 10) {
                String mImagePath = data.getStringExtra("path");
                if (Utils.isBlank(mImagePath)) {

                } else {
                    //设置图片
                    mImagePath = BitmapUtil.compressBySize(mImagePath, 480, 800);
                    UniversalImageLoadTool.disPlay("file://" + mImagePath, mIb_head,MeApplication.options2);
                    UserInfo userInfo = UserInfo.getCurUserInfo(getActivity());
                    userInfo.setLocalImagePath(mImagePath);
                    UserInfo.setCurUserInfo(getActivity(), userInfo);
                    getActivity().startService(new Intent(getActivity(), AppUploadService.class).putExtra("id", new int[]{1009}));
                }
            }
        }

    }

    @Override
    public void onMessageReceive() {
        mV_tx.setVisibility(View.VISIBLE);
    }

    @Override
    public void onMessagrClear() {
        mV_tx.setVisibility(View.GONE);
    }

    @Override
    public void OnItemClick(BookAdapter.ViewHolder vh) {
        // View type 0 is a book row; any other type is the add-book row.
        if (vh.getItemViewType() == 0) {//选择账本
            MeApplication.getApplication().initSelBook(mList.get(vh.getAdapterPosition()).get_id());
            // Redraws both the row the adapter reports as current and the clicked row, so the
            // selection mark moves.
            mBookAdapter.notifyItemChanged(mBookAdapter.getCurrPositon());
            mBookAdapter.notifyItemChanged(vh.getAdapterPosition());
        } else {//添加账本
            if (UserInfo.getCurUserInfo(getActivity()) == null) {
                ToastUtils.showToast("登录后才能添加账本哦亲...");
                getActivity().startActivity(new Intent(getActivity(), LoginActivity.class));
            } else {
                getActivity().startActivity(new Intent(getActivity(), AddBookActivity.class));
            }
            // Leaving for another screen ends edit mode.
            setEditState(STATE_NOMAL);
        }
    }

    //账本位置交换
    @Override
    public void OnOrderChange() {
        // Runs after a drag reorders books. Only logged-in users sync.
        if (UserInfo.getCurUserInfo(getActivity()) != null) {
            //同步排序数据
            String sql = "select b.uuid,b.bookIndex from ACCOUNTBOOK as b where b.userId=? and b.isDel=0";
            Cursor cursor = DbManger.getInstence().selctorDate(sql, new String[]{UserInfo.getCurUserInfo(getActivity()).getId() + ""});
            if (cursor != null) {
                JSONArray array = new JSONArray();
                // A row whose JSON put fails is left out; the others are still sent.
                while (cursor.moveToNext()) {
                    try {
                        JSONObject object = new JSONObject();
                        object.put("uuid", cursor.getString(0));
                        object.put("sequence", cursor.getInt(1));
                        array.put(object);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                RequestData requestData = new RequestData(2260);
                requestData.addNVP("orders", array);
                // Request 2260 runs off the main thread, and its result and errors are ignored.
                Api.startRequest(requestData).subscribeOn(Schedulers.newThread()).observeOn(Schedulers.newThread()).subscribe(new Subscriber<JSONObject>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                    }

                    @Override
                    public void onNext(JSONObject s) {
                    }
                });
            }
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        mItemTouchHelper.startDrag(viewHolder);
    }

    private int getNotReadMessageCount() {
        // count(*) returns a single row, so count ends as the number of unread type-0 messages for
        // the current user, or 0.
        String sql = "select count(*) from MESSAGE where isDel=0 and userId=" + Utils.getUserId() + " and type=0 and isRead=0";
        Cursor cursor = DbManger.getInstence().selctorDate(sql, null);
        int count = 0;
        while (cursor.moveToNext()) {
            count = cursor.getInt(0);
        }
        cursor.close();
        return count;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (receiver != null) {
            LocalBroadcastManager.getInstance(getActivity()).unregisterReceiver(receiver);
        }
        MeApplication.getApplication().unRegisterMessageObserver(this);
    }
}
