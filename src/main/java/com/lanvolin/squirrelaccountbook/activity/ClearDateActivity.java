/*
 * Confirmation screen that clears the current user's data. "No" simply closes the screen. "Yes"
 * shows a progress message and then, on a new thread and inside one SQLite transaction, marks the
 * user's rows in several tables as deleted, deletes TASK and MESSAGE rows, removes the reminder
 * preference, creates a new user and book, and deletes the gesture pattern. Back on the main
 * thread, both success and error reinitialise the main book, start SyncUploadService, show a toast
 * and finish. The db field is opened when the activity instance is constructed and is used from
 * the background thread.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.db.DatabaseManager;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.lanvolin.squirrelaccountbook.view.LockPatternUtils;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 清空数据
 */
public class ClearDateActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Obtained from DatabaseManager as a field initialiser, so the database is opened before
     * onCreate runs.
     */
    private SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_cleardate);
        initView();
    }

    private void initView() {
        TextView mTv_yes = (TextView) findViewById(R.id.cleardate_tv_yes);
        TextView mTv_no = (TextView) findViewById(R.id.cleardate_tv_no);
        mTv_yes.setOnClickListener(this);
        mTv_no.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Leaves all data untouched.
            case R.id.cleardate_tv_no:
                finish();
                break;
            case R.id.cleardate_tv_yes:
                // The progress message is shown on the UI thread before the background work is
                // subscribed.
                showProgress("正在清除您的数据...");
                Observable observable =
                        rx.Observable.create(new rx.Observable.OnSubscribe<String>() {
                            @Override
                            public void call(Subscriber<? super String> subscriber) {
                                //开启事物
                                db.beginTransaction();
                                //账目表
                                ContentValues accountValues = new ContentValues();
                                // Rows are not removed but flagged: isDel 1, isUpdate 0,
                                // updateState 2 and the current time in updateTime. Every update
                                // here selects rows by userId equal to Utils.getUserId() converted
                                // to a string.
                                accountValues.put("isDel", 1);
                                accountValues.put("isUpdate", 0);
                                // Each table reads System.currentTimeMillis separately, so
                                // updateTime can differ by a few milliseconds between tables.
                                accountValues.put("updateTime", System.currentTimeMillis());
                                accountValues.put("updateState", 2);
                                db.update("ACCOUNT", accountValues, "userId=?", new String[]{Utils.getUserId() + ""});

                                //账本表
                                ContentValues accountBookValues = new ContentValues();
                                accountBookValues.put("isDel", 1);
                                accountBookValues.put("isUpdate", 0);
                                accountBookValues.put("updateTime", System.currentTimeMillis());
                                accountBookValues.put("updateState", 2);
                                db.update("ACCOUNTBOOK", accountBookValues, "userId=?", new String[]{Utils.getUserId() + ""});
                                //分类账本表
                                ContentValues bookCategoryValues = new ContentValues();
                                bookCategoryValues.put("isDel", 1);
                                bookCategoryValues.put("isUpdate", 0);
                                bookCategoryValues.put("updateTime", System.currentTimeMillis());
                                bookCategoryValues.put("updateState", 2);
                                db.update("BOOKCATEGORY", bookCategoryValues, "userId=?", new String[]{Utils.getUserId() + ""});
                                //标签表
                                ContentValues labelValues = new ContentValues();
                                // LABLE rows get only the update fields and no isDel flag, so they
                                // stay undeleted but are stamped as changed.
                                labelValues.put("isUpdate", 0);
                                labelValues.put("updateTime", System.currentTimeMillis());
                                labelValues.put("updateState", 2);
                                db.update("LABLE", labelValues, "userId=?", new String[]{Utils.getUserId() + ""});
                                //自定义分类表
                                ContentValues categoryValues = new ContentValues();
                                categoryValues.put("isDel", 1);
                                categoryValues.put("isUpdate", 0);
                                categoryValues.put("updateTime", System.currentTimeMillis());
                                categoryValues.put("updateState", 2);
                                db.update("CATEGORY", categoryValues, "userId=?", new String[]{Utils.getUserId() + ""});
                                //个人账户表
                                ContentValues userAccountValues = new ContentValues();
                                userAccountValues.put("isDel", 1);
                                userAccountValues.put("isUpdate", 0);
                                userAccountValues.put("updateTime", System.currentTimeMillis());
                                userAccountValues.put("updateState", 2);
                                db.update("UserAccount", userAccountValues, "userId=?", new String[]{Utils.getUserId() + ""});
                                //帐户细节表
                                ContentValues accountDetailValues = new ContentValues();
                                accountDetailValues.put("isDel", 1);
                                accountDetailValues.put("isUpdate", 0);
                                accountDetailValues.put("updateTime", System.currentTimeMillis());
                                accountDetailValues.put("updateState", 2);
                                db.update("AccountDetail", accountDetailValues, "userId=?", new String[]{Utils.getUserId() + ""});
                                //自动记账表
                                ContentValues autoAccountValues = new ContentValues();
                                autoAccountValues.put("isDel", 1);
                                autoAccountValues.put("isUpdate", 0);
                                autoAccountValues.put("updateTime", System.currentTimeMillis());
                                autoAccountValues.put("updateState", 2);
                                // After the flagged tables, the TASK and MESSAGE rows for this
                                // user are hard-deleted, the accountRemindTime preference is
                                // removed, a new user and book are created for the same id, and
                                // the gesture pattern is deleted, all before the transaction is
                                // marked successful.
                                db.update("AUTOACCOUNT", autoAccountValues, "userId=?", new String[]{Utils.getUserId() + ""});
                                //任务表
                                db.delete("TASK", "userId=?", new String[]{Utils.getUserId() + ""});
                                //消息表
                                db.delete("MESSAGE", "userId=?", new String[]{Utils.getUserId() + ""});
                                //删除记账提醒
                                mSpHelp.delectValue("accountRemindTime");
                                //新建一对新的用户和账本
                                dbManger.createNewUserAndBook(Utils.getUserId());
                                //删除手势密码
                                new LockPatternUtils(ClearDateActivity.this).delectLockPattern();
                                //完成事物
                                db.setTransactionSuccessful();
                                // Commits because setTransactionSuccessful was called just before;
                                // without that call, endTransaction would roll back every update
                                // and delete made through db since beginTransaction.
                                db.endTransaction();
                                // The message text is ignored by onNext, which shows its own
                                // toast.
                                subscriber.onNext("清除成功");
                                subscriber.onCompleted();
                            }
                        });
                Subscriber<String> subscriber = new Subscriber<String>() {
                    @Override
                    public void onCompleted() {
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error path runs the same steps as success apart from the toast text,
                        // so the main book is reinitialised and the upload service is started
                        // either way.
                        MeApplication.getApplication().initMainBook();
                        //上传服务
                        startService(new Intent(ClearDateActivity.this, SyncUploadService.class));
                        showToast("清除失败请稍后再试...");
                        finish();
                    }

                    @Override
                    public void onNext(String s) {
                        MeApplication.getApplication().initMainBook();
                        //上传服务
                        startService(new Intent(ClearDateActivity.this, SyncUploadService.class));
                        showToast("清除成功！");
                        finish();
                    }
                };
                // The work runs on a fresh thread, and the callbacks run on the main thread so
                // that the toast, startService and finish happen on the UI thread.
                observable.subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(subscriber);
                break;
        }
    }

}
