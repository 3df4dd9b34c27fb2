/*
 * Lets the user rename an account book and manage its categories for the side chosen by
 * MeApplication.CURRECT_INPUT_TYPE (0 for expense, otherwise income). Categories are read from
 * AccountCategoryDbManger into mDateList, and each rebuild appends a 新增 placeholder with usertype
 * 2. Clicking the placeholder opens EditCategoryActivity in add mode, and clicking any other entry
 * opens EditBookPopwindow. The static REFRCH flag, set by other screens, tells onResume and the
 * popup's dismiss handler to reload the list. Saving writes a changed name on a background thread,
 * sends the category order with request id 2260, then reloads the current book, starts
 * SyncUploadService and closes.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.EditBookAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountCategoryDbManger;
import com.lanvolin.squirrelaccountbook.dialog.AddAccountBookDialog;
import com.lanvolin.squirrelaccountbook.interfaces.OnItemClickListener;
import com.lanvolin.squirrelaccountbook.interfaces.OnStartDragListener;
import com.lanvolin.squirrelaccountbook.interfaces.SimpleItemTouchHelperCallback;
import com.lanvolin.squirrelaccountbook.myview.AccountTypeView;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.popwindows.EditBookPopwindow;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;

import java.util.List;

import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EditBookActivity extends BaseActivity implements View.OnClickListener, OnItemClickListener, TitleBarView.RightTextClick, TitleBarView.LeftClick, OnStartDragListener, EditBookAdapter.OnItemSortListener {

    private TextView mTv_name;
    private RecyclerView mRv_main;
    private ImageButton mBtn_change;

    private AccountCategoryDbManger categoryDbManger;
    private List<CategoryInfo> mDateList;
    private EditBookAdapter mAdapter;
    private AccountBookInfo mBookinfo;

    /**
     * Static, so it is shared across instances and set from other activities such as
     * EditCategoryActivity; true means the category list must be re-read, and each reload here
     * resets it to false.
     */
    public static boolean REFRCH = false;

    private ItemTouchHelper mItemTouchHelper;
    private EditBookPopwindow mEditBookPopwindow;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_editbook);
        setTitle("编辑账本", 1);
        initView();
        initDate();
    }

    private void initView() {
        mTv_name = (TextView) findViewById(R.id.updatebook_tv_bookname);
        mRv_main = (RecyclerView) findViewById(R.id.updatebook_rv_main);
        mBtn_change = (ImageButton) findViewById(R.id.updatebook_btn_change);
        // Five-column grid; the ItemTouchHelper attached in initDate lets cells be reordered by
        // dragging.
        mRv_main.setLayoutManager(new GridLayoutManager(this, 5));
        mRv_main.setItemAnimator(new DefaultItemAnimator());
        // The icon mirrors the global input type: 0 shows the expense icon and any other value the
        // income icon. onClick flips the same field.
        if (MeApplication.CURRECT_INPUT_TYPE == 0) {
            mBtn_change.setImageResource(R.drawable.zhichu);
        } else {
            mBtn_change.setImageResource(R.drawable.shouru);
        }
        mTv_name.setOnClickListener(this);
        mBtn_change.setOnClickListener(this);
        mTitle.setRightTextClickListener(this);
        mTitle.setLeftClickListener(this);
    }

    private void initDate() {
        categoryDbManger = AccountCategoryDbManger.getInstence();
        // Requires the starting Intent to carry a serialized AccountBookInfo under "info"; the
        // next line dereferences it.
        mBookinfo = (AccountBookInfo) getIntent().getSerializableExtra("info");
        mTv_name.setText(mBookinfo.getName());
        mDateList = categoryDbManger.getAllCategoryInfoToBookId(mBookinfo.get_id(), MeApplication.CURRECT_INPUT_TYPE);
        // The placeholder goes after the real categories, and usertype 2 is what OnItemClick
        // checks to tell it apart. The same five setters are repeated wherever the list is
        // rebuilt.
        CategoryInfo categoryInfo = new CategoryInfo();
        categoryInfo.setName("新增");
        categoryInfo.setUsertype(2);
        categoryInfo.setImageRes("add");
        categoryInfo.setImageSelRes("add");
        mDateList.add(categoryInfo);
        // Later rebuilds mutate mDateList in place and call notifyDataSetChanged instead of
        // creating a new adapter.
        mAdapter = new EditBookAdapter(this, mDateList, this, mBookinfo);
        mRv_main.setAdapter(mAdapter);
        mAdapter.setOnItemClickListener(this);
        mAdapter.setOnItemSortListener(this);
        // Drag handling is delegated to SimpleItemTouchHelperCallback wrapping the adapter; drags
        // are started explicitly through onStartDrag.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRv_main);
        mEditBookPopwindow = EditBookPopwindow.getInstence(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        List<CategoryInfo> mList = categoryDbManger.getAllCategoryInfoToBookId(mBookinfo.get_id(), MeApplication.CURRECT_INPUT_TYPE);
        // Reload only when another screen set REFRCH, for example after EditCategoryActivity added
        // a category to this book; otherwise the current list is kept.
        if (REFRCH) {
            mDateList.clear();
            mDateList.addAll(mList);
            CategoryInfo categoryInfo = new CategoryInfo();
            categoryInfo.setName("新增");
            categoryInfo.setUsertype(2);
            categoryInfo.setImageRes("add");
            categoryInfo.setImageSelRes("add");
            mDateList.add(categoryInfo);
            mAdapter.notifyDataSetChanged();
            REFRCH = false;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.updatebook_tv_bookname://账本名称
                final AddAccountBookDialog dialog = new AddAccountBookDialog(this, 0);
                dialog.show();

                // When checkBookIsExist returns false, the error toast shows and the dialog
                // reopens; otherwise only the label changes. Nothing is written until
                // rightTextClick compares the label with mBookinfo's name.
                dialog.setCallBack(new AddAccountBookDialog.SendAccountBook() {
                    @Override
                    public void date(String bookname) {
                        if (!AccountBookDbManger.getInstece().checkBookIsExist(bookname)) {
                            showToast("修改错误，已存在此名称的账本");
                            dialog.show();
                        } else {
                            mTv_name.setText(bookname);
                        }

                    }
                });

                break;

            case R.id.updatebook_btn_change: //状态切换
                // Flipping the global type also changes which side EditCategoryActivity uses for
                // new categories, not just this screen.
                if (MeApplication.CURRECT_INPUT_TYPE == 0) {
                    MeApplication.CURRECT_INPUT_TYPE = 1;
                    mBtn_change.setImageResource(R.drawable.shouru);
                } else {
                    MeApplication.CURRECT_INPUT_TYPE = 0;
                    mBtn_change.setImageResource(R.drawable.zhichu);
                }
                // Rebuild for the new side with the placeholder appended; REFRCH is cleared
                // because this reload already reflects the database.
                List<CategoryInfo> mList = categoryDbManger.getAllCategoryInfoToBookId(mBookinfo.get_id(), MeApplication.CURRECT_INPUT_TYPE);
                mDateList.clear();
                mDateList.addAll(mList);
                CategoryInfo categoryInfo = new CategoryInfo();
                categoryInfo.setName("新增");
                categoryInfo.setUsertype(2);
                categoryInfo.setImageRes("add");
                categoryInfo.setImageSelRes("add");
                mDateList.add(categoryInfo);
                mAdapter.notifyDataSetChanged();
                REFRCH = false;
                break;
        }
    }

    //完成修改
    @Override
    public void rightTextClick() {
        showProgress("正在保存修改...");
        // subscribeOn runs the database write and the request on a new thread, and observeOn
        // delivers the outcome back on the main thread.
        Observable observable = Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                // Only a changed name is written: a label of "Trip" against a stored "Travel"
                // triggers the update, while an unchanged label skips it. The sync columns are set
                // in the same update.
                if (mBookinfo != null && !mBookinfo.getName().equals(mTv_name.getText().toString())) {
                    ContentValues values = new ContentValues();
                    values.put("name", mTv_name.getText().toString());
                    values.put("isUpdate", 0);
                    values.put("updateTime", System.currentTimeMillis());
                    values.put("updateState", 1);
                    dbManger.updateData("ACCOUNTBOOK", values, "_id=?", new String[]{mBookinfo.get_id() + ""});
                }

                // Request id 2260 is what requestSuccess matches on. The body carries the order
                // built by setCategoryOrder from this book's id and uuid.
                RequestData data = new RequestData(2260);
                data.addNVP("bookCategoryOrderList", dbManger.setCategoryOrder(mBookinfo.get_id(), mBookinfo.getUuid()));
                request(data);
                // The subscriber ignores onNext; onCompleted drives the toast and the exit.
                subscriber.onNext("编辑成功");
                subscriber.onCompleted();
            }
        });

        observable.subscribeOn(Schedulers.newThread()).observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<String>() {
            @Override
            public void onCompleted() {
                closeProgress();
                showToast("编辑成功");
                // Reloading the selected book and setting IS_UPDATE_CATEGORYLIST lets
                // AccountTypeView pick up the edits. onError repeats every step except the toast,
                // so the screen closes either way.
                MeApplication.getApplication().initSelBook(MeApplication.CURRECT_BOOK.get_id());
                AccountTypeView.IS_UPDATE_CATEGORYLIST = true;
                startService(new Intent(EditBookActivity.this, SyncUploadService.class));
                finish();
            }

            @Override
            public void onError(Throwable e) {
                closeProgress();
                showToast("编辑失败，请重试");
                MeApplication.getApplication().initSelBook(MeApplication.CURRECT_BOOK.get_id());
                AccountTypeView.IS_UPDATE_CATEGORYLIST = true;
                startService(new Intent(EditBookActivity.this, SyncUploadService.class));
                finish();
            }

            @Override
            public void onNext(String list) {

            }
        });

    }

    @Override
    public void leftClick() {
        // Leaving without saving still reloads the current book and starts the upload service,
        // because categories added or edited in EditCategoryActivity are written to the database
        // immediately.
        MeApplication.getApplication().initSelBook(MeApplication.CURRECT_BOOK.get_id());
        startService(new Intent(EditBookActivity.this, SyncUploadService.class));
        finish();
    }

    @Override
    public void onBackPressed() {
        // Same exit path as leftClick; finish() closes the screen instead of super.onBackPressed.
        MeApplication.getApplication().initSelBook(MeApplication.CURRECT_BOOK.get_id());
        startService(new Intent(EditBookActivity.this, SyncUploadService.class));
        finish();
    }

    @Override
    public void OnItemClick(Object... o) {
        // The adapter passes the clicked CategoryInfo as the first argument.
        CategoryInfo info = (CategoryInfo) o[0];
        if (info.getUsertype() == 2) {
            // Add mode (type 1) with this book; on success EditCategoryActivity sets REFRCH, so
            // onResume reloads on return.
            startActivity(new Intent(this, EditCategoryActivity.class).putExtra("bookinfo", mBookinfo).putExtra("type", 1));
        } else {
            // The list reloads on dismissal only if REFRCH was set while the popup was open.
            mEditBookPopwindow.showPopupWindow(mRv_main, mBookinfo, info).setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    if (REFRCH) {
                        List<CategoryInfo> mList = categoryDbManger.getAllCategoryInfoToBookId(mBookinfo.get_id(), MeApplication.CURRECT_INPUT_TYPE);
                        mDateList.clear();
                        mDateList.addAll(mList);
                        CategoryInfo categoryInfo = new CategoryInfo();
                        categoryInfo.setName("新增");
                        categoryInfo.setUsertype(2);
                        categoryInfo.setImageRes("add");
                        categoryInfo.setImageSelRes("add");
                        mDateList.add(categoryInfo);
                        mAdapter.notifyDataSetChanged();
                        REFRCH = false;
                    }
                }
            });

        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {
        // Called by the adapter to hand the pressed holder to the touch helper.
        mItemTouchHelper.startDrag(viewHolder);
    }
    @Override
    public void onItemSort(String state) {
    }

    @Override
    public void requestSuccess(int requestId, JSONObject response) {
        // A result of 0 for the order request clears the stored preference keyed by
        // "categoryorder_" plus the current user id.
        if (requestId == 2260) {
            if (response.optInt("result") == 0) {
                mSpHelp.delectValue("categoryorder_" + UserInfo.getCurUserInfo(EditBookActivity.this).getId());
            }
        }
    }
}
