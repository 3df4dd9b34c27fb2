/*
 * Creates or edits a recurring bookkeeping rule. It loads any existing rule passed in the intent,
 * lets the user fill each field through selection dialogs, and on the title bar's right-hand
 * action validates the choices. It then writes on a new thread one AUTOACCOUNT row plus one TASK
 * row for each date that getAutoAccountTimeList produces. The selection fields and mType are
 * shared between the dialog callbacks and the save path. The repetition type actually saved is
 * read back from the cycle TextView through getChongfu. A successful write starts
 * SyncUploadService and finishes with result code 14.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.AutoAccountInfo;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;
import com.lanvolin.squirrelaccountbook.bean.UserAccountInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountCategoryDbManger;
import com.lanvolin.squirrelaccountbook.db.UserAccountDbManger;
import com.lanvolin.squirrelaccountbook.dialog.AccountSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.BookSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.CategorySelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.ChongfuZhouqiSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.FangshiSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.InputMoneyDialog;
import com.lanvolin.squirrelaccountbook.dialog.TimeSelectDialog;
import com.lanvolin.squirrelaccountbook.interfaces.DataCallBack;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * 该类描述了周期记账的设置（新建修改） 动态建立任务表
 */
public class AutoAccountSetActivity extends BaseActivity implements View.OnClickListener, TitleBarView.RightTextClick {

    private AutoAccountInfo mInfo = null;       //传递过来的信息，如果有信息为修改，否则为新建
    private int mType = 0;                      //界面类型，0为新建界面，1为修改界面

    /**
     * Each row container is clickable and routes to onClick, which opens the matching selection
     * dialog.
     */
    private LinearLayout mLin_book;
    private LinearLayout mLin_fangshi;
    private LinearLayout mLin_jine;
    private LinearLayout mLin_leibie;
    private LinearLayout mLin_zhanghu;
    private LinearLayout mLin_kaishishijian;
    private LinearLayout mLin_zhouqi;
    private LinearLayout mLin_jieshushijian;

    /**
     * These views mirror the current selections; mTv_zhouqi matters beyond display because
     * getChongfu parses its text to get the saved timeType.
     */
    private TextView mTv_book;
    private TextView mTv_fangshi;
    private TextView mTv_jine;
    private TextView mTv_leibie;
    private TextView mTv_zhanghu;
    private TextView mTv_kaishishijian;
    private TextView mTv_zhouqi;
    private TextView mTv_jieshushijian;

    /**
     * Read from the static field when the activity object is constructed; edit mode later replaces
     * it with the book looked up by the rule's bookId.
     */
    private AccountBookInfo mSelBook = MeApplication.CURRECT_BOOK;      //默认为当前账本
    /**
     * The method string decides the saved type column: "支出" is written as 0 and anything else as
     * 1.
     */
    private String mSelfangshi= "支出";               //当前默认选择支出
    /**
     * Holds the amount as the string produced by Utils.formatMoney; validation parses it with
     * Double.parseDouble and the same string is written to the money columns.
     */
    private String mMoney;
    private String mSelZhouqi;
    /**
     * Epoch milliseconds; 0 means not chosen yet, which rightTextClick rejects.
     */
    private long mStartTime;
    private long mEndTime;
    /**
     * The category depends on both the book and the method, so either change clears it and forces
     * a new choice.
     */
    private CategoryInfo mSelcategory;
    private UserAccountInfo mSelUseraccount;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // initView must run before initDate because initDate writes into the TextViews that
        // initView looks up.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_autoaccountset);
        initView();
        initDate();
    }

    private void initView() {
        // The right-hand title text is wired to rightTextClick below, so tapping it is the save
        // action.
        setTitle("周期记账", 2, "完成");

        mLin_book = (LinearLayout) findViewById(R.id.autoaccountset_lin_book);
        mLin_fangshi = (LinearLayout) findViewById(R.id.autoaccountset_lin_fangshi);
        mLin_jine = (LinearLayout) findViewById(R.id.autoaccountset_lin_jine);
        mLin_leibie = (LinearLayout) findViewById(R.id.autoaccountset_lin_leibie);
        mLin_zhanghu = (LinearLayout) findViewById(R.id.autoaccountset_lin_zhanghu);
        mLin_kaishishijian = (LinearLayout) findViewById(R.id.autoaccountset_lin_kaishishijian);
        mLin_zhouqi = (LinearLayout) findViewById(R.id.autoaccountset_lin_zhouqi);
        mLin_jieshushijian = (LinearLayout) findViewById(R.id.autoaccountset_lin_jieshushijian);

        mTv_book = (TextView) findViewById(R.id.autoaccountset_tv_book);
        mTv_fangshi = (TextView) findViewById(R.id.autoaccountset_tv_fangshi);
        mTv_jine = (TextView) findViewById(R.id.autoaccountset_tv_jine);
        mTv_leibie = (TextView) findViewById(R.id.autoaccountset_tv_leibie);
        mTv_zhanghu = (TextView) findViewById(R.id.autoaccountset_tv_zhanghu);
        mTv_kaishishijian = (TextView) findViewById(R.id.autoaccountset_tv_kaishishijian);
        mTv_zhouqi = (TextView) findViewById(R.id.autoaccountset_tv_zhouqi);
        mTv_jieshushijian = (TextView) findViewById(R.id.autoaccountset_tv_jieshushijian);

        // All eight rows share this activity as listener; onClick tells them apart by view id.
        mLin_book.setOnClickListener(this);
        mLin_fangshi.setOnClickListener(this);
        mLin_jine.setOnClickListener(this);
        mLin_leibie.setOnClickListener(this);
        mLin_zhanghu.setOnClickListener(this);
        mLin_kaishishijian.setOnClickListener(this);
        mLin_zhouqi.setOnClickListener(this);
        mLin_jieshushijian.setOnClickListener(this);

        mTitle.setRightTextClickListener(this);
    }

    private void initDate() {
        // An intent without the "info" extra means create mode; with it, every field is prefilled
        // from the stored rule.
        mInfo = (AutoAccountInfo) getIntent().getSerializableExtra("info");
        if(mInfo == null){        //新建
            // A blank object keeps mInfo non-null in create mode; only the edit branch of the save
            // path reads its bindId and _id.
            mInfo = new AutoAccountInfo();
            mTv_book.setText(mSelBook.getName());
            mTv_fangshi.setText(mSelfangshi);
        }else{  //修改
            // mType 1 sends rightTextClick to the update-and-regenerate branch instead of the
            // insert branch.
            mType = 1;
            mSelBook = AccountBookDbManger.getInstece().getAccountBookInfoById(mInfo.getBookId());
            // Inverse of the 0/1 mapping used when saving the type column.
            mSelfangshi = mInfo.getType() == 0 ?"支出":"收入";
            mMoney = Utils.formatMoney(mInfo.getMoney());
            mSelcategory = AccountCategoryDbManger.getInstence().
                    getCategoryInfoById(mInfo.getCategoryId());
            mSelUseraccount = UserAccountDbManger.getInstece().
                    getAccountInfoById(mInfo.getAccountId());
            mStartTime = mInfo.getStartTime();
            mEndTime = mInfo.getEndTime();
            // The stored timeType becomes a label in mTv_zhouqi, and getChongfu maps that label
            // back to the same number on save.
            mSelZhouqi = setChongfu(mInfo.getTimeType());
            // Runs after all three lookups; if the book, category or account no longer exists, the
            // screen closes instead of showing a partial rule.
            if(mSelUseraccount == null || mSelcategory == null || mSelBook == null){
                showToast("数据错误");
                finish();
            }else{
                mTv_book.setText(mSelBook.getName());
                // Both dates are shown with Utils.ymd; the times of day inside mStartTime and
                // mEndTime are kept unchanged.
                mTv_kaishishijian.setText(Utils.ymd.format(new Date(mStartTime)));
                mTv_jieshushijian.setText(Utils.ymd.format(new Date(mEndTime)));
                mTv_jine.setText(mMoney);
                mTv_fangshi.setText(mSelfangshi);
                mTv_leibie.setText(mSelcategory.getName());
                mTv_zhouqi.setText(mSelZhouqi);
                mTv_zhanghu.setText(mSelUseraccount.getName());
            }
        }
    }

    @Override
    public void rightTextClick() {
        // Checks run in this order and only the first failure is shown; nothing is written unless
        // every check passes.
        if(mSelBook == null){
            showToast("请先选择账本~");
        }else if(mSelcategory == null){     //选择了分类
            showToast("请先选择类别~");
        }else if(mSelUseraccount == null){     //选择了账户
            showToast("请先选择所属账户~");
        }else if(Utils.isBlank(mSelfangshi)){       //选择了方式
            showToast("请选择记账方式~");
        }else if(Utils.isBlank(mMoney)){        //输入了金额
            showToast("请输入记账金额~");
        }else if(Utils.isBlank(mSelZhouqi)){        //记账周期
            showToast("请选择记账周期~");
        }else if(mStartTime == 0){     //选择了记账开始时间
            showToast("请选择记账开始时间~");
        }else if(mEndTime == 0){     //选择了记账结束时间
            showToast("请选择记账结束时间~");
        }else if(mStartTime < Utils.getCurYmdTime()){    //记账开始时间大于当前时间
            showToast("开始时间不能小于当前时间哦亲~");
        }else if(mStartTime == mEndTime){   //开始时间和结束时间不能相等
            showToast("开始时间和结束时间不能相同~");
        }else if(mStartTime > mEndTime){    //结束时间大于开始时间
            showToast("结束时间不能早于开始时间~");
        }else if(Double.parseDouble(mMoney) == 0 ||
                Double.parseDouble(mMoney) < 0){        //记账金额有误
            showToast("金额输入有误~");
        }else {
            // mType, set in initDate, picks insert (0) or update (1).
            if(mType == 0){
                Observable.create(new Observable.OnSubscribe<Integer>() {
                    @Override
                    public void call(Subscriber<? super Integer> subscriber) {

                        // The date list is computed on the worker thread; getChongfu turns the
                        // cycle label into 1 to 4, and 0 yields an empty list.
                        List<Long> dateList = getAutoAccountTimeList(getChongfu(),mStartTime,mEndTime);
                        // A new bindId from the current clock links the rule row to its task rows.
                        int bindId = createId();
                        ContentValues values = new ContentValues();
                        values.put("userId",Utils.getUserId());
                        values.put("bindId",bindId);
                        values.put("money",mMoney);
                        values.put("timeType", getChongfu());
                        // The same 0/1 type goes into the rule row and into every task row below.
                        values.put("type",mSelfangshi.equals("支出") ? 0 : 1);
                        values.put("categoryId",mSelcategory.getId());
                        values.put("bookId",mSelBook.get_id());
                        values.put("accountId",mSelUseraccount.get_id());
                        values.put("localCreateTime",System.currentTimeMillis());

                        values.put("startTime",mStartTime);
                        values.put("endTime",mEndTime);
                        // totalAccountCount equals the number of generated dates, and
                        // alreadyAccountCount starts at 0 because no task has run yet.
                        values.put("totalAccountCount",dateList.size());
                        values.put("alreadyAccountCount",0);
                        values.put("isDel",0);
                        values.put("isUpdate",0);
                        values.put("updateTime",System.currentTimeMillis());
                        values.put("updateState",0);
                        // uuid, isDel and localCreateTime are set only here at creation; the
                        // update branch leaves them out, so the stored values stay.
                        values.put("uuid",Utils.createUuid());
                        // The rule row is inserted before its tasks; the tasks are tied to it only
                        // by bindId.
                        dbManger.insertData("AUTOACCOUNT",values);

                        //insert TaskTable db values
                        for (int i = 0; i < dateList.size(); i++) {
                            // Each generated timestamp becomes one pending task (iskeep 0)
                            // carrying the rule's account, book, category, type and amount, with a
                            // fixed note, an empty image path and a fixed label.
                            ContentValues taskValues = new ContentValues();
                            taskValues.put("iskeep", 0);
                            taskValues.put("accountId", mSelUseraccount.get_id());
                            taskValues.put("bindId", bindId);
                            taskValues.put("keepaccounttime", dateList.get(i));
                            taskValues.put("money", mMoney);
                            taskValues.put("textInfo","自动记账");
                            taskValues.put("localImagePath","");
                            taskValues.put("localCreateTime", System.currentTimeMillis());
                            taskValues.put("accountBookId", mSelBook.get_id());
                            taskValues.put("categoryId", mSelcategory.getId());
                            taskValues.put("type", mSelfangshi.equals("支出") ? 0 : 1);
                            taskValues.put("userId", Utils.getUserId());
                            taskValues.put("autoRecodeType", getChongfu());
                            taskValues.put("label", "其它");
                            dbManger.insertData("TASK", taskValues);
                        }
                        // A single 0 is emitted once all inserts finish; the value is ignored and
                        // only signals success to onNext.
                        subscriber.onNext(0);
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
                    // onStart runs on the thread that called subscribe, here the UI thread, so the
                    // progress dialog appears before the background work begins.
                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgress("正在新建周期记账...");
                    }

                    @Override
                    public void onCompleted() {
                        closeProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utils.debug(e.toString());
                        closeProgress();
                    }

                    @Override
                    public void onNext(Integer integer) {
                        showToast("新建周期记账成功~");
                        startService(new Intent(AutoAccountSetActivity.this,SyncUploadService.class));
                        setResult(14);
                        finish();
                    }
                });
            }else{
                Observable.create(new Observable.OnSubscribe<Integer>() {
                    @Override
                    public void call(Subscriber<? super Integer> subscriber) {

                        List<Long> dateList = getAutoAccountTimeList(getChongfu(),mStartTime,mEndTime);
                        // Edit mode keeps the rule's existing bindId so the regenerated tasks stay
                        // linked to the same rule.
                        int bindId = mInfo.getBindId();
                        ContentValues values = new ContentValues();
                        values.put("userId",Utils.getUserId());
                        values.put("bindId",bindId);
                        values.put("money",mMoney);

                        values.put("timeType", getChongfu());
                        values.put("type",mSelfangshi.equals("支出") ? 0 : 1);
                        values.put("categoryId",mSelcategory.getId());
                        values.put("bookId",mSelBook.get_id());
                        values.put("accountId",mSelUseraccount.get_id());

                        values.put("startTime",mStartTime);
                        values.put("endTime",mEndTime);
                        values.put("totalAccountCount",dateList.size());
                        // The counter resets to 0 because every task is deleted and recreated
                        // below as not yet kept.
                        values.put("alreadyAccountCount",0);
                        values.put("isUpdate",0);
                        values.put("updateTime",System.currentTimeMillis());
                        // updateState is 1 here but 0 on create; isDel, uuid and localCreateTime
                        // are not in these values, so the update keeps them.
                        values.put("updateState",1);

                        // The rule row is matched by the _id of the object passed in through the
                        // intent.
                        dbManger.updateData("AUTOACCOUNT",values,"_id=?",
                                new String[]{mInfo.get_id()+""});

                        // All old tasks of this bindId are deleted before the new schedule is
                        // inserted, so the old and new dates never coexist.
                        dbManger.deleteDate("TASK","bindId=?",
                                new String[]{bindId+""});

                        //insert TaskTable db values
                        for (int i = 0; i < dateList.size(); i++) {
                            ContentValues taskValues = new ContentValues();
                            taskValues.put("iskeep", 0);
                            taskValues.put("accountId", mSelUseraccount.get_id());
                            taskValues.put("bindId", bindId);
                            taskValues.put("keepaccounttime", dateList.get(i));
                            taskValues.put("money", mMoney);
                            taskValues.put("textInfo","自动记账");
                            taskValues.put("localImagePath","");
                            taskValues.put("localCreateTime", System.currentTimeMillis());
                            taskValues.put("accountBookId", mSelBook.get_id());
                            taskValues.put("categoryId", mSelcategory.getId());
                            taskValues.put("type", mSelfangshi.equals("支出") ? 0 : 1);
                            taskValues.put("userId", Utils.getUserId());
                            taskValues.put("autoRecodeType", getChongfu());
                            taskValues.put("label", "其它");
                            dbManger.insertData("TASK", taskValues);
                        }
                        subscriber.onNext(0);
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread()).subscribe(new Subscriber<Integer>() {
                    @Override
                    public void onStart() {
                        super.onStart();
                        showProgress("正在修改周期记账...");
                    }

                    @Override
                    public void onCompleted() {
                        closeProgress();
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utils.debug(e.toString());
                        closeProgress();
                    }

                    @Override
                    public void onNext(Integer integer) {
                        showToast("修改周期记账成功~");
                        startService(new Intent(AutoAccountSetActivity.this,SyncUploadService.class));
                        setResult(14);
                        finish();
                    }
                });
            }
        }
    }

    /**
     * Formats the current time as month, day, hour, minute and second, then parses it as a decimal
     * int; the largest possible value, 1231235959, fits below Integer.MAX_VALUE (2147483647).
     */
    public int createId(){
        SimpleDateFormat ymdhms = new SimpleDateFormat("MMddHHmmss");
        // A leading zero month is lost when parsed; for example "0102030405" becomes 102030405.
        return Integer.parseInt(ymdhms.format(new Date()));
    }

    /**
     * 该方法是获取定时执行任务的时间数组
     */
    public static List<Long> getAutoAccountTimeList(int timetype,long startTime,long endTime){
        // Returns the run timestamps in ascending order; a timetype outside 1 to 4 falls to
        // default and returns an empty list.
        List<Long> list = new ArrayList<>();
        switch (timetype){
            case 1:     //每日
                // Both ends are moved to 08:08:08 on their own days, so the loop counts whole days
                // inclusively: a start on day D and an end on day D+2 give three timestamps.
                long i = Utils.parseDate(Utils.ymd.format(new Date(startTime))+"08:08:08");
                long I = Utils.parseDate(Utils.ymd.format(new Date(endTime))+"08:08:08");
                while(i <= I){
                    list.add(i);
                    i += 1000 * 60* 60 * 24;
                }
                break;
            case 2:     //每周
                    // Same normalization with a seven-day step; a start on day D and an end on day
                    // D+10 give D and D+7.
                    i = Utils.parseDate(Utils.ymd.format(new Date(startTime))+"08:08:08");
                    I = Utils.parseDate(Utils.ymd.format(new Date(endTime))+"08:08:08");
                    while(i <= I){
                        list.add(i);
                        i += 1000 * 60* 60 * 24 * 7;
                    }
                break;
            case 3:     //每月
                    // Monthly candidates are built for every month of every year from the start
                    // year to the end year on the start's day of month, then filtered to the
                    // range.
                    int year_start = Integer.parseInt(Utils.y.format(new Date(startTime)));
                    int day_start = Integer.parseInt(Utils.d.format(new Date(startTime)));
                    int year_end = Integer.parseInt(Utils.y.format(new Date(endTime)));
                    // Every month has day 28 or below, so no clamping is needed here.
                    if(day_start <= 28){
                        for (int k = year_start; k <= year_end; k++) {
                            for (int k2 = 1; k2 <= 12; k2++) {
                                String str = k + "年" + k2 + "月" + day_start + "日08:08:08";
                                long a = Utils.parseDate(str);
                                // The filter compares against the raw startTime and endTime, not
                                // day-normalized bounds, so the times of day inside them affect
                                // whether the edge days are included.
                                if(a < startTime || a > endTime)
                                    continue;
                                list.add(a);
                            }
                        }
                    }else if(day_start == 29 || day_start == 30){
                        for (int k = year_start; k <= year_end; k++) {
                            for (int k2 = 1; k2 <= 12; k2++) {
                                String str = k + "年" + k2 + "月" + day_start + "日08:08:08";
                                if(k2 == 2){
                                    // Gregorian leap rule: divisible by 4 but not by 100, or
                                    // divisible by 400.
                                    if(k % 4 == 0 && k % 100 != 0 || k % 400 == 0)
                                        str = k + "年" + k2 + "月" + 29 + "日08:08:08";
                                    else
                                        str = k + "年" + k2 + "月" + 28 + "日08:08:08";
                                }
                                long a = Utils.parseDate(str);
                                if(a < startTime || a > endTime)
                                    continue;
                                list.add(a);
                            }
                        }
                    }else if(day_start == 31){
                        for (int k = year_start; k <= year_end; k++) {
                            for (int k2 = 1; k2 <= 12; k2++) {
                                String str = k + "年" + k2 + "月" + day_start + "日08:08:08";
                                if(k2 == 2){
                                    if(k % 4 == 0 && k % 100 != 0 || k % 400 == 0)
                                        str = k + "年" + k2 + "月" + 29 + "日08:08:08";
                                    else
                                        str = k + "年" + k2 + "月" + 28 + "日08:08:08";
                                }else if(k2 == 4||k2 == 6||k2 == 9||k2 == 11){
                                    str = k + "年" + k2 + "月" + 30 + "日08:08:08";
                                }
                                long a = Utils.parseDate(str);
                                if(a < startTime || a > endTime)
                                    continue;
                                list.add(a);
                            }
                        }
                    }
                break;
            case 4:     //每季度
                    // The quarterly branch first moves both bounds to 00:00:00 of their days and
                    // filters against those instead of the raw times.
                    i = Utils.parseDate(Utils.ymd.format(new Date(startTime))+"00:00:00");
                    I = Utils.parseDate(Utils.ymd.format(new Date(endTime))+"00:00:00");
                     year_start = Integer.parseInt(Utils.y.format(new Date(i)));
                     day_start = Integer.parseInt(Utils.d.format(new Date(i)));
                     year_end = Integer.parseInt(Utils.y.format(new Date(I)));
                    if(day_start <= 28){
                        for (int k = year_start; k <= year_end; k++) {
                            // Candidates fall only in calendar months 1, 4, 7 and 10, not in
                            // months counted from the start; a start in month 5 on day 15 yields
                            // months 7 and 10, then month 1 of the next year.
                            for (int k2 = 1; k2 <= 12; k2 += 3) {
                                String str = k + "年" + k2 + "月" + day_start + "日08:08:08";
                                long a = Utils.parseDate(str);
                                if(a < i || a > I)
                                    continue;
                                list.add(a);
                            }
                        }
                    }else if(day_start == 29 || day_start == 30){
                        for (int k = year_start; k <= year_end; k++) {
                            for (int k2 = 1; k2 <= 12; k2 += 3) {
                                String str = k + "年" + k2 + "月" + day_start + "日08:08:08";
                                if(k2 == 2){
                                    if(k % 4 == 0 && k % 100 != 0 || k % 400 == 0)
                                        str = k + "年" + k2 + "月" + 29 + "日08:08:08";
                                    else
                                        str = k + "年" + k2 + "月" + 28 + "日08:08:08";
                                }
                                long a = Utils.parseDate(str);
                                if(a < i || a > I)
                                    continue;
                                list.add(a);
                            }
                        }
                    }else if(day_start == 31){
                        // For day 31, month 4 in the quarter set is clamped to day 30, while
                        // months 1, 7 and 10 keep 31.
                        for (int k = year_start; k <= year_end; k++) {
                            for (int k2 = 1; k2 <= 12; k2 += 3) {
                                String str = k + "年" + k2 + "月" + day_start + "日08:08:08";
                                if(k2 == 2){
                                    if(k % 4 == 0 && k % 100 != 0 || k % 400 == 0)
                                        str = k + "年" + k2 + "月" + 29 + "日08:08:08";
                                    else
                                        str = k + "年" + k2 + "月" + 28 + "日08:08:08";
                                }else if(k2 == 4||k2 == 6||k2 == 9||k2 == 11){
                                    str = k + "年" + k2 + "月" + 30 + "日08:08:08";
                                }
                                long a = Utils.parseDate(str);
                                if(a < i || a > I)
                                    continue;
                                list.add(a);
                            }
                        }
                    }
                break;
            // Includes 0, which getChongfu returns for "不重复"; such a rule passes validation but is
            // saved with totalAccountCount 0 and no task rows.
            default:
                return list;
        }
        return list;
    }

    @Override
    public void onClick(View v) {
        // Routes each row click by view id to the dialog that fills the matching field.
        switch (v.getId()){
            case R.id.autoaccountset_lin_book:      //点击选择账本
                showBookSel();
                break;
            case R.id.autoaccountset_lin_fangshi:   //点击选择方式
                showFangshiSel();
                break;
            case R.id.autoaccountset_lin_jine:      //点击输入金额
                showMoney();
                break;
            case R.id.autoaccountset_lin_leibie:    //点击选择类别
                showCateogrySel();
                break;
            case R.id.autoaccountset_lin_zhanghu:   //点击选择账户
                showAccountSelectDialog();
                break;
            case R.id.autoaccountset_lin_kaishishijian:     //开始时间
                // The argument 0 makes the time dialog set the start, and 1 the end.
                showTimeBottomSelect(0);
                break;
            case R.id.autoaccountset_lin_zhouqi:            //周期框
                showzhouqiSel();
                break;
            case R.id.autoaccountset_lin_jieshushijian:     //结束时间
                showTimeBottomSelect(1);
                break;
        }
    }

    /**
     * 选择重复类型
     */
    public int getChongfu() {
        // 0 is returned when the view is missing, hidden, empty or shows an unrecognized label.
        int chongfuType = 0;
        if (mTv_zhouqi != null) {
            mTv_zhouqi.getText().toString();
            // Maps the displayed label to 1 (每天), 2 (每周), 3 (每月) or 4 (每季度), the inverse of
            // setChongfu below.
            if (mTv_zhouqi.getVisibility() != View.GONE && !mTv_zhouqi.getText().equals(""))
                if (mTv_zhouqi.getText().toString().equals("每天"))
                    chongfuType = 1;
                else if (mTv_zhouqi.getText().toString().equals("每周"))
                    chongfuType = 2;
                else if (mTv_zhouqi.getText().toString().equals("每月"))
                    chongfuType = 3;
                else if (mTv_zhouqi.getText().toString().equals("每季度")) {
                    chongfuType = 4;
                } else {
                    chongfuType = 0;
                }
        }
        return chongfuType;
    }

    /**
     * 设置 界面显示的重复类型
     */
    public String setChongfu(int type) {
        // Any number outside 1 to 4 shows "不重复", which getChongfu maps back to 0.
        switch (type) {
            case 1:
                return "每天";
            case 2:
                return "每周";
            case 3:
                return "每月";
            case 4:
                return "每季度";
            default:
                return "不重复";
        }
    }

    private void showFangshiSel(){
        // The dialog opens with the current method preselected.
        FangshiSelectDialog select = new FangshiSelectDialog(this,mSelfangshi);
        select.show();
        select.setOnFangshiSelectListener(new FangshiSelectDialog.FangshiSelectListener() {
            @Override
            public void onFangshiSelect(String fangshi, int fs) {
                // Categories are picked per method (CategorySelectDialog takes the 0/1 type), so
                // switching method drops the chosen category.
                if(!mSelfangshi.equals(fangshi)){                  //如果更改了方式
                    mSelcategory = null;
                    mTv_leibie.setText("");
                }
                mTv_fangshi.setText(fangshi);
                mSelfangshi= fangshi;
            }
        });
    }

    private void showBookSel(){
        // Opens with the current book preselected; mSelBook must be non-null here, since its id is
        // read directly.
        BookSelectDialog book = new BookSelectDialog(this,mSelBook.get_id());
        book.show();
        book.setListener(new DataCallBack.InfoCallBack<AccountBookInfo>() {
            @Override
            public void onResultInfo(AccountBookInfo data) {
                // The category list comes from the selected book, so moving to a different book
                // clears the category.
                if(mSelBook.get_id() != data.get_id()){     //如果账本有更改
                    mSelcategory = null;
                    mTv_leibie.setText("");
                }
                mTv_book.setText(data.getName());
                mSelBook= data;
            }
        });
    }

    private void showzhouqiSel(){
        // The returned label is stored as both text and mSelZhouqi; validation checks mSelZhouqi
        // while saving reads the text through getChongfu.
        ChongfuZhouqiSelectDialog select = new ChongfuZhouqiSelectDialog(this,mSelZhouqi);
        select.show();
        select.setListener(new DataCallBack.InfoCallBack<String>() {
            @Override
            public void onResultInfo(String data) {
                mTv_zhouqi.setText(data);
                mSelZhouqi = data;
            }
        });
    }

    private void showCateogrySel(){
        // The dialog is built from the current book and method (0 for "支出", else 1) and highlights
        // the current category, or -1 when none is chosen.
        CategorySelectDialog category = new CategorySelectDialog(this,mSelBook,
                mSelfangshi.equals("支出") ? 0 : 1,mSelcategory == null ? -1 : mSelcategory.getId());
        category.show();
        category.setListener(new DataCallBack.InfoCallBack<CategoryInfo>() {
            @Override
            public void onResultInfo(CategoryInfo data) {
                mTv_leibie.setText(data.getName());
                mSelcategory = data;
            }
        });
    }

    private void showMoney(){
        InputMoneyDialog money = new InputMoneyDialog(this);
        money.show();
        money.setCallBack(new InputMoneyDialog.SendMoney() {
            @Override
            public void date(double di) {
                // The amount from the dialog is formatted once for display and once for storage,
                // so both hold the same string.
                mTv_jine.setText(Utils.formatMoney(di+""));
                mMoney = Utils.formatMoney(di+"");
            }
        });
    }

    private void showAccountSelectDialog(){
        // -1 tells the dialog that no account is selected yet.
        AccountSelectDialog select = new AccountSelectDialog(this,
                mSelUseraccount == null ?  -1 : mSelUseraccount.get_id());
        select.show();
        select.setOnUserAccountSelectListener(new AccountSelectDialog.OnUserAccountSelectListener() {
            @Override
            public void onUserAccountSelect(UserAccountInfo info) {
                // A null result keeps the previous account and only shows a toast.
                if(info == null){
                    showToast("账户选择错误");
                }else{
                    mSelUseraccount = info;
                    mTv_zhanghu.setText(info.getName());
                }
            }
        });
    }

    private void showTimeBottomSelect(final int type){
        // One dialog type serves both fields; the final type parameter decides which field the
        // result fills.
        TimeSelectDialog time = new TimeSelectDialog(this,0);
        time.show();
        time.setOnTimeSelectListener(new TimeSelectDialog.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(int[] date) {
                if(type == 0){  //开始时间
                    // The label is assembled from the year, month and day in the array, while the
                    // stored millis come from TimeSelectDialog.getTime.
                    mTv_kaishishijian.setText(date[0]+"-"+date[1]+"-"+date[2]);
                    mStartTime = TimeSelectDialog.getTime(date);
                }else{
                    mTv_jieshushijian.setText(date[0]+"-"+date[1]+"-"+date[2]);
                    mEndTime = TimeSelectDialog.getTime(date);
                }
            }
        });
    }

}
