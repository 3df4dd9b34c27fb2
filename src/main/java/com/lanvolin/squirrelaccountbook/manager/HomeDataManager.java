/*
 * Runs the home screen's account queries against the local SQLite database on a background
 * scheduler and hands the results to a DataCallBack on the Android main thread. Each public method
 * wraps one query in an RxJava Observable. The chart methods sum amounts per category or per
 * textInfo over a set of book ids and attach each group's share of the total. The list methods
 * load full records of the current book and insert header entries that carry per-day net totals,
 * and getSumMoney totals one type. Every query filters on Utils.getUserId(), isDel 0 and a time
 * window, and a failure reaches the callback as null or 0.0 instead of an exception.
 */
package com.lanvolin.squirrelaccountbook.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountListInfo;
import com.lanvolin.squirrelaccountbook.bean.MonthCollectInfo;
import com.lanvolin.squirrelaccountbook.bean.MonthCollectLabelInfo;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.db.DatabaseManager;
import com.lanvolin.squirrelaccountbook.interfaces.DataCallBack;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Set;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

/**
 * Holds no per-query state: each call builds its own Observable, cursor and result lists, so
 * concurrent calls do not share intermediate data beyond the singleton's field.
 */
public class HomeDataManager {

    /**
     * Created eagerly when the class loads and returned by getInstence(), so callers normally
     * share this one instance even though the constructor is public.
     */
    private static HomeDataManager homeActivityManager=new HomeDataManager();
    /**
     * Fetched once in the constructor; none of the query methods here read it, and they open the
     * database through DatabaseManager instead.
     */
    private AccountDbManger mAccountDbManger;

    public HomeDataManager(){
        mAccountDbManger=AccountDbManger.getInstence();
    }

    /**
     * Returns the eagerly built instance, with no lazy creation or locking needed.
     */
    public static HomeDataManager getInstence(){
       return homeActivityManager;
    }

    /**
     * 获得首页收入支出查询
     */
    public void getChartCategoryFragmentList(final Set<Integer> bookIds,final int type,final long startTime,final long endTime,
                                            final DataCallBack.ListCallBack<List<MonthCollectInfo>> callBack){
        // The body runs on the computation scheduler and the subscriber below on the main thread,
        // so the callback may safely touch views while the SQL work stays off the UI thread.
        Observable.create(new Observable.OnSubscribe<List<MonthCollectInfo>>(){
            @Override
            public void call(Subscriber<? super List<MonthCollectInfo>> subscriber) {
                List<MonthCollectInfo> list=new ArrayList<MonthCollectInfo>();
                // With no books there is nothing to match, so an empty list is emitted and
                // completed before any SQL is built; this also keeps the IN clause below from
                // becoming the invalid "()".
                if (bookIds == null || bookIds.size() == 0) {
                    subscriber.onNext(list);
                    subscriber.onCompleted();
                    return;
                }
                // Builds the IN list by appending each id followed by a comma, then dropping the
                // final comma, e.g. ids {3, 7} give "(3,7)".
                StringBuilder sb = new StringBuilder();
                sb.append('(');
                for (Integer bookid : bookIds) {
                    sb.append(bookid);
                    sb.append(',');
                }
                sb.deleteCharAt(sb.length() - 1);
                sb.append(')');
                // Groups undeleted records of the given type by category, joining CATEGORY for the
                // name. The window is start-inclusive and end-exclusive (localCreateTime <
                // endTime), unlike the list queries further down, which include endTime.
                String sql = "select sum(a.money),a.categoryId,c.name from ACCOUNT as a,CATEGORY as c where a.accountBookId in "
                        + sb.toString()
                        + " and a.isDel = ? and a.userId=? and a.type=? and a.localCreateTime>=? and a.localCreateTime<? and a.categoryId=c._id group by a.categoryId order by sum(a.money) desc";
                SQLiteDatabase db= DatabaseManager.getInstance().openDatabase();
                // Bind order must match the placeholders: isDel "0", user id, type, start, end;
                // every value is passed as a string.
                Cursor cursor = db.rawQuery(sql, new String[]{"0", "" + Utils.getUserId(),""+type,""+startTime,""+endTime});
                while (cursor.moveToNext()) {
                    MonthCollectInfo info = new MonthCollectInfo();
                    info.setMoney(cursor.getDouble(0));
                    info.setTypeId(cursor.getInt(1));
                    info.setTypename(cursor.getString(2));
                    list.add(info);
                }
                cursor.close();
                // Each group's share is its sum over the grand total, e.g. groups of 60 and 40
                // give a total of 100 and ratios 0.6 and 0.4.
                double sumMoney = 0;
                for (MonthCollectInfo info : list) {
                    sumMoney = sumMoney + info.getMoney();
                }
                for (MonthCollectInfo monthCollectInfo : list) {
                    monthCollectInfo.setRotio(monthCollectInfo.getMoney() / sumMoney);
                }
                // Reorders by MonthCollectInfo's own compareTo, which may differ from the SQL's
                // descending-sum order.
                Collections.sort(list);

                subscriber.onNext(list);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<MonthCollectInfo>>() {
                    // Ends the subscription once the single list has been delivered.
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    // Any exception from the query or the mapping arrives here, and the callback
                    // receives null, so callers must treat null as failure rather than as an empty
                    // result.
                    @Override
                    public void onError(Throwable e) {
                        if (callBack!=null){
                            callBack.onResultListData(null);
                        }
                    }

                    // Runs on the main thread with the fully built list, including the empty list
                    // from the no-books shortcut.
                    @Override
                    public void onNext(List<MonthCollectInfo> monthCollectInfos) {
                        if (callBack!=null){
                            callBack.onResultListData(monthCollectInfos);
                        }
                    }
                });
    }

    /**
     * 获得首页标签统计查询
     */
    public void getChartLabelFragmentList(final Set<Integer> bookIds, final int type, final long startTime, final long endTime,
                                             final DataCallBack.ListCallBack<List<MonthCollectLabelInfo>> callBack){
        // Same pipeline as the category chart, but it groups by a.textInfo instead of categoryId
        // and runs on the io scheduler.
        Observable.create(new Observable.OnSubscribe<List<MonthCollectLabelInfo>>(){
            @Override
            public void call(Subscriber<? super List<MonthCollectLabelInfo>> subscriber) {
                List<MonthCollectLabelInfo> list=new ArrayList<MonthCollectLabelInfo>();
                // An empty or null book set yields an empty list without touching the database.
                if (bookIds == null || bookIds.size() == 0) {
                    subscriber.onNext(list);
                    subscriber.onCompleted();
                    return;
                }
                StringBuilder sb = new StringBuilder();
                sb.append('(');
                for (Integer bookid : bookIds) {
                    sb.append(bookid);
                    sb.append(',');
                }
                sb.deleteCharAt(sb.length() - 1);
                sb.append(')');
                // The join with CATEGORY only drops records whose categoryId has no matching
                // category; no category column is selected.
                String sql = "select sum(a.money),a.textInfo from ACCOUNT as a,CATEGORY as c where a.accountBookId in "
                        + sb.toString()
                        + " and a.isDel = ? and a.userId=? and a.type=? and a.localCreateTime>=? and a.localCreateTime<? and a.categoryId=c._id group by a.textInfo order by sum(a.money) desc";
                SQLiteDatabase db= DatabaseManager.getInstance().openDatabase();
                // Bind order: isDel "0", user id, type, start (inclusive), end (exclusive).
                Cursor cursor = db.rawQuery(sql, new String[]{"0", "" + Utils.getUserId(),""+type,""+startTime+"",""+endTime+""});
                while (cursor.moveToNext()) {
                    MonthCollectLabelInfo info = new MonthCollectLabelInfo();
                    info.setMoney(cursor.getDouble(0));
                    // A null or blank textInfo group is shown under the fixed label "其它";
                    // getLabelDetailList maps that label back to an empty string when querying
                    // details.
                    info.setLabel(Utils.isBlank(cursor.getString(1))?"其它":cursor.getString(1));
                    list.add(info);
                }
                cursor.close();
                // The ratio is each label's sum over the total of all labels, computed the same
                // way as the category chart.
                double sumMoney = 0;
                for (MonthCollectLabelInfo info : list) {
                    sumMoney = sumMoney + info.getMoney();
                }
                // resultList receives the elements in SQL order (descending sum) while the ratios
                // are set, and it is resultList that is emitted below.
                List<MonthCollectLabelInfo> resultList = new ArrayList<MonthCollectLabelInfo>();
                for (MonthCollectLabelInfo monthCollectInfo : list) {
                    monthCollectInfo.setRotio(monthCollectInfo.getMoney() / sumMoney);
                    resultList.add(monthCollectInfo);
                }
                // Sorts list after resultList has already been filled, so this call does not
                // change the order in which resultList holds the elements.
                Collections.sort(list);
                subscriber.onNext(resultList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<MonthCollectLabelInfo>>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    @Override
                    public void onError(Throwable e) {
                        if (callBack!=null){
                            callBack.onResultListData(null);
                        }
                    }

                    @Override
                    public void onNext(List<MonthCollectLabelInfo> monthCollectInfos) {
                        if (callBack!=null){
                            callBack.onResultListData(monthCollectInfos);
                        }
                    }
                });
    }

    /**
     * 首页统计列表查询
     */
    public void getHomeListFragmentList(final long startTime, final long endTime,
                                        final DataCallBack.ListCallBack<List<AccountListInfo>> callBack){
        // Convenience overload that emits without the artificial delay.
        getHomeListFragmentList(startTime,endTime,callBack,false);
    }

    /**
     * 首页统计列表查询
     */
    public void getHomeListFragmentList(final long startTime, final long endTime,
                                        final DataCallBack.ListCallBack<List<AccountListInfo>> callBack,final boolean isDeliy){

        // Loads every undeleted record of the current book in the window and returns them newest
        // first, with a header entry before each group of records that share a day key.
        Observable.create(new Observable.OnSubscribe<List<AccountListInfo>>(){
            @Override
            public void call(Subscriber<? super List<AccountListInfo>> subscriber) {
                List<AccountListInfo> list=new ArrayList<AccountListInfo>();
                SQLiteDatabase db= DatabaseManager.getInstance().openDatabase();
                // Both ends of the window are inclusive here, and the book comes from
                // MeApplication.CURRECT_BOOK rather than from a parameter. Joins supply the book
                // name (bn), the category name (cn) and the category image (cI).
                String sql="select a.*,b.name as bn,c.name as cn,c.imageclickname as cI from ACCOUNT as a,ACCOUNTBOOK as b,CATEGORY as c where a.userId=? and a.isDel=0 and a.accountBookId=? and a.localCreateTime>=? and a.localCreateTime<=? and a.accountBookId=b._id and a.categoryId=c._id order by a.localCreateTime desc";
                // Bind order: user id, current book id, start, end; MeApplication.CURRECT_BOOK
                // must be set before calling, or get_id() is called on null and onError reports
                // null.
                Cursor cursor = db.rawQuery(sql, new String[]{"" + Utils.getUserId(), "" +MeApplication.CURRECT_BOOK.get_id(),""+startTime+"",""+endTime+""});
                // Columns are looked up by name, so the select's aliases bn, cn and cI must stay
                // in step with these getColumnIndex calls.
                if (cursor!=null){
                    while (cursor.moveToNext()){
                        AccountListInfo info=new AccountListInfo();
                        info.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                        info.setMoney(cursor.getString(cursor.getColumnIndex("money")));
                        info.setTextInfo(cursor.getString(cursor.getColumnIndex("textInfo")));
                        info.setLocalImagePath(cursor.getString(cursor.getColumnIndex("localImagePath")));
                        info.setRemoteImagePath(cursor.getString(cursor.getColumnIndex("remoteImagePath")));
                        info.setAccountBookId(cursor.getInt(cursor.getColumnIndex("accountBookId")));
                        info.setBookname(cursor.getString(cursor.getColumnIndex("bn")));
                        info.setLocalCreateTime(cursor.getLong(cursor.getColumnIndex("localCreateTime")));
                        info.setCategoryId(cursor.getInt(cursor.getColumnIndex("categoryId")));
                        info.setCategoryname(cursor.getString(cursor.getColumnIndex("cn")));
                        info.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        info.setAccountId(cursor.getInt(cursor.getColumnIndex("accountId")));
                        info.setIsAutoRecode(cursor.getInt(cursor.getColumnIndex("isAutoRecode")));
                        info.setAutoRecodeType(cursor.getInt(cursor.getColumnIndex("autoRecodeType")));
                        info.setAutoRecodeId(cursor.getInt(cursor.getColumnIndex("autoRecodeId")));
                        info.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
                        info.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
                        info.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
                        info.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
                        info.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                        info.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
                        info.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                        info.setCategoryImage(cursor.getString(cursor.getColumnIndex("cI")));
                        // Every loaded record starts with state 0.
                        info.setState(0);
                        list.add(info);
                    }
                    cursor.close();
                }
                // Builds the flattened display list. For example, records of one day, an expense
                // of 30 (type 0) and an income of 100, followed by one record of an earlier day,
                // give: header at index 0 (headmonry 70), the two records with headIndex 0, then a
                // header at index 3 and its record with headIndex 3.
                List<AccountListInfo> mDateList=new ArrayList<AccountListInfo>();
                long starttime=0;
                int headindex=0;
                double headmoney=0.0;
                for (AccountListInfo accountListInfo:list){
                    // The day key is the record time formatted with Utils.ymd and parsed back by
                    // Utils.parseDate1. Because rows arrive in descending time order, a change in
                    // key means a new group. starttime starts at 0, so the first record opens a
                    // header unless its key is 0.
                    if (Utils.parseDate1(Utils.ymd.format(new Date(accountListInfo.getLocalCreateTime())))!=starttime){
                        AccountListInfo headinfo=new AccountListInfo();
                        headinfo.setHeadTime(Utils.parseDate1(Utils.ymd.format(new Date(accountListInfo.getLocalCreateTime()))));
                        starttime=Utils.parseDate1(Utils.ymd.format(new Date(accountListInfo.getLocalCreateTime())));
                        // The header's position in mDateList is recorded before it is added, so it
                        // equals the index the header will occupy.
                        headindex=mDateList.size();
                        headmoney=0.0;
                        // Headers are marked with headIndex -1; records instead hold the index of
                        // their header.
                        headinfo.setHeadIndex(-1);
                        mDateList.add(headinfo);
                    }
                    accountListInfo.setHeadIndex(headindex);
                    mDateList.add(accountListInfo);
                    // Type 0 records lower the day's net and any other type raises it. money is
                    // stored as a string, so a non-numeric value throws NumberFormatException and
                    // the callback receives null via onError.
                    if (accountListInfo.getType()==0){
                        headmoney=headmoney-Double.parseDouble(accountListInfo.getMoney());
                    }else {
                        headmoney=headmoney+Double.parseDouble(accountListInfo.getMoney());
                    }
                    // Rewrites the running net on the header after each record, so once the loop
                    // moves on the header holds that day's full net.
                    if (mDateList.size()>headindex && mDateList.get(headindex)!=null) {
                        mDateList.get(headindex).setHeadmonry(headmoney);
                    }
                }
                // When isDeliy is true the emission is held back by 500 ms on the worker thread;
                // the list is the same either way.
                if (isDeliy) {
                    try {
                        // An interruption simply ends the wait early and the list is still
                        // emitted.
                        Thread.sleep(500);
                    }catch (InterruptedException e){

                    }
                    subscriber.onNext(mDateList);
                    subscriber.onCompleted();
                }else{
                    subscriber.onNext(mDateList);
                    subscriber.onCompleted();
                }
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<AccountListInfo>>() {
                    // Completion just unsubscribes; results were already delivered in onNext.
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    // On failure the callback receives null instead of a list.
                    @Override
                    public void onError(Throwable e) {
                        if (callBack!=null){
                            callBack.onResultListData(null);
                        }
                    }

                    @Override
                    public void onNext(List<AccountListInfo> monthCollectInfos) {
                        if (callBack!=null){
                            callBack.onResultListData(monthCollectInfos);
                        }
                    }
                });
    }


    /**
     * 首页详情查询
     */
    public void getCategoryDetailList(final int categoryId,final long startTime,final long endTime,
                                      final DataCallBack.ListCallBack<List<AccountListInfo>> callBack ){
        // Same record loading and day grouping as getHomeListFragmentList, limited to one category
        // of the current book and without the optional delay.
        Observable.create(new Observable.OnSubscribe<List<AccountListInfo>>(){

            @Override
            public void call(Subscriber<? super List<AccountListInfo>> subscriber) {
                List<AccountListInfo> list=new ArrayList<AccountListInfo>();
                SQLiteDatabase db= DatabaseManager.getInstance().openDatabase();
                // Window is inclusive at both ends; there is no type filter, so income and expense
                // records of the category both appear and both count toward the day nets.
                String sql="select a.*,b.name as bn,c.name as cn,c.imageclickname as cI from ACCOUNT as a,ACCOUNTBOOK as b,CATEGORY as c where a.userId=? and a.isDel=0 and a.accountBookId=? and a.localCreateTime>=? and a.localCreateTime<=? and a.categoryId=? and a.accountBookId=b._id and a.categoryId=c._id order by a.localCreateTime desc";
                Cursor cursor = db.rawQuery(sql, new String[]{"" + Utils.getUserId(), "" +MeApplication.CURRECT_BOOK.get_id(),
                        ""+startTime+"",""+endTime+"",""+categoryId});
                if (cursor!=null){
                    while (cursor.moveToNext()){
                        AccountListInfo info=new AccountListInfo();
                        info.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                        info.setMoney(cursor.getString(cursor.getColumnIndex("money")));
                        info.setTextInfo(cursor.getString(cursor.getColumnIndex("textInfo")));
                        info.setLocalImagePath(cursor.getString(cursor.getColumnIndex("localImagePath")));
                        info.setRemoteImagePath(cursor.getString(cursor.getColumnIndex("remoteImagePath")));
                        info.setAccountBookId(cursor.getInt(cursor.getColumnIndex("accountBookId")));
                        info.setBookname(cursor.getString(cursor.getColumnIndex("bn")));
                        info.setLocalCreateTime(cursor.getLong(cursor.getColumnIndex("localCreateTime")));
                        info.setCategoryId(cursor.getInt(cursor.getColumnIndex("categoryId")));
                        info.setAccountId(cursor.getInt(cursor.getColumnIndex("accountId")));
                        info.setCategoryname(cursor.getString(cursor.getColumnIndex("cn")));
                        info.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        info.setIsAutoRecode(cursor.getInt(cursor.getColumnIndex("isAutoRecode")));
                        info.setAutoRecodeType(cursor.getInt(cursor.getColumnIndex("autoRecodeType")));
                        info.setAutoRecodeId(cursor.getInt(cursor.getColumnIndex("autoRecodeId")));
                        info.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
                        info.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
                        info.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
                        info.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
                        info.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                        info.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
                        info.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                        info.setCategoryImage(cursor.getString(cursor.getColumnIndex("cI")));
                        info.setState(0);
                        list.add(info);
                    }
                    cursor.close();
                }
                // Builds headers with running per-day nets exactly as in getHomeListFragmentList:
                // headers carry headIndex -1, records carry their header's index, and type 0
                // subtracts.
                List<AccountListInfo> mDateList=new ArrayList<AccountListInfo>();
                long starttime=0;
                int headindex=0;
                double headmoney=0.0;
                for (AccountListInfo accountListInfo:list){
                    if (Utils.parseDate1(Utils.ymd.format(new Date(accountListInfo.getLocalCreateTime())))!=starttime){
                        AccountListInfo headinfo=new AccountListInfo();
                        headinfo.setHeadTime(Utils.parseDate1(Utils.ymd.format(new Date(accountListInfo.getLocalCreateTime()))));
                        starttime=Utils.parseDate1(Utils.ymd.format(new Date(accountListInfo.getLocalCreateTime())));
                        headindex=mDateList.size();
                        headmoney=0.0;
                        headinfo.setHeadIndex(-1);
                        mDateList.add(headinfo);
                    }
                    accountListInfo.setHeadIndex(headindex);
                    mDateList.add(accountListInfo);
                    if (accountListInfo.getType()==0){
                        headmoney=headmoney-Double.parseDouble(accountListInfo.getMoney());
                    }else {
                        headmoney=headmoney+Double.parseDouble(accountListInfo.getMoney());
                    }
                    if (mDateList.size()>headindex && mDateList.get(headindex)!=null) {
                        mDateList.get(headindex).setHeadmonry(headmoney);
                    }
                }
                subscriber.onNext(mDateList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<AccountListInfo>>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    // Failures, including a missing current book or an unparsable money string,
                    // reach the callback as null.
                    @Override
                    public void onError(Throwable e) {
                        if (callBack!=null){
                            callBack.onResultListData(null);
                        }
                    }

                    @Override
                    public void onNext(List<AccountListInfo> dateList) {
                        if (callBack!=null){
                            callBack.onResultListData(dateList);
                        }
                    }
                });
    }

    /**
     * 首页标签详情查询
     */
    public void getLabelDetailList(final String label,final int type,final long startTime,final long endTime,
                                   final DataCallBack.ListCallBack<List<AccountListInfo>> callBack){
        // Lists the current book's records of one type whose textInfo equals the chosen label,
        // grouped under per-day header entries.
        Observable.create(new Observable.OnSubscribe<List<AccountListInfo>>(){

            @Override
            public void call(Subscriber<? super List<AccountListInfo>> subscriber) {
                List<AccountListInfo> list=new ArrayList<AccountListInfo>();
                SQLiteDatabase db= DatabaseManager.getInstance().openDatabase();
                // Matches on a.textInfo, the same column the label chart groups by, so a label
                // picked from that chart selects the records behind its sum.
                String sql="select a.*,b.name as bn,c.name as cn,c.imageclickname as cI from ACCOUNT as a,ACCOUNTBOOK as b,CATEGORY as c where a.userId=? and a.isDel=0 and a.type=? and a.accountBookId=? and a.localCreateTime>=? and a.localCreateTime<=? and a.textInfo=? and a.accountBookId=b._id and a.categoryId=c._id order by a.localCreateTime desc";
                // The "其它" label shown for blank groups in the chart is turned back into an empty
                // string here. label must not be null, because equals is called on it.
                Cursor cursor = db.rawQuery(sql, new String[]{"" + Utils.getUserId(), ""+type, "" +MeApplication.CURRECT_BOOK.get_id(),
                        ""+startTime+"",""+endTime+"",label.equals("其它")?"":label});
                if (cursor!=null){
                    while (cursor.moveToNext()){
                        AccountListInfo info=new AccountListInfo();
                        info.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
                        info.setMoney(cursor.getString(cursor.getColumnIndex("money")));
                        info.setTextInfo(cursor.getString(cursor.getColumnIndex("textInfo")));
                        info.setLocalImagePath(cursor.getString(cursor.getColumnIndex("localImagePath")));
                        info.setRemoteImagePath(cursor.getString(cursor.getColumnIndex("remoteImagePath")));
                        info.setAccountBookId(cursor.getInt(cursor.getColumnIndex("accountBookId")));
                        info.setBookname(cursor.getString(cursor.getColumnIndex("bn")));
                        info.setLocalCreateTime(cursor.getLong(cursor.getColumnIndex("localCreateTime")));
                        info.setCategoryId(cursor.getInt(cursor.getColumnIndex("categoryId")));
                        info.setAccountId(cursor.getInt(cursor.getColumnIndex("accountId")));
                        info.setCategoryname(cursor.getString(cursor.getColumnIndex("cn")));
                        info.setType(cursor.getInt(cursor.getColumnIndex("type")));
                        info.setIsAutoRecode(cursor.getInt(cursor.getColumnIndex("isAutoRecode")));
                        info.setAutoRecodeType(cursor.getInt(cursor.getColumnIndex("autoRecodeType")));
                        info.setAutoRecodeId(cursor.getInt(cursor.getColumnIndex("autoRecodeId")));
                        info.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
                        info.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
                        info.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
                        info.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
                        info.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
                        info.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
                        info.setLabel(cursor.getString(cursor.getColumnIndex("label")));
                        info.setCategoryImage(cursor.getString(cursor.getColumnIndex("cI")));
                        info.setState(0);
                        list.add(info);
                    }
                    cursor.close();
                }
                // Same day-grouping pass as the other list queries: each new day key inserts a
                // header at the current end of the list, and later records of that day update its
                // net.
                List<AccountListInfo> mDateList=new ArrayList<AccountListInfo>();
                long starttime=0;
                int headindex=0;
                double headmoney=0.0;
                for (AccountListInfo accountListInfo:list){
                    if (Utils.parseDate1(Utils.ymd.format(new Date(accountListInfo.getLocalCreateTime())))!=starttime){
                        AccountListInfo headinfo=new AccountListInfo();
                        headinfo.setHeadTime(Utils.parseDate1(Utils.ymd.format(new Date(accountListInfo.getLocalCreateTime()))));
                        starttime=Utils.parseDate1(Utils.ymd.format(new Date(accountListInfo.getLocalCreateTime())));
                        headindex=mDateList.size();
                        headmoney=0.0;
                        headinfo.setHeadIndex(-1);
                        mDateList.add(headinfo);
                    }
                    accountListInfo.setHeadIndex(headindex);
                    mDateList.add(accountListInfo);
                    if (accountListInfo.getType()==0){
                        headmoney=headmoney-Double.parseDouble(accountListInfo.getMoney());
                    }else {
                        headmoney=headmoney+Double.parseDouble(accountListInfo.getMoney());
                    }
                    if (mDateList.size()>headindex && mDateList.get(headindex)!=null) {
                        mDateList.get(headindex).setHeadmonry(headmoney);
                    }
                }
                subscriber.onNext(mDateList);
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<AccountListInfo>>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    // On failure the callback receives null.
                    @Override
                    public void onError(Throwable e) {
                        if (callBack!=null){
                            callBack.onResultListData(null);
                        }
                    }

                    @Override
                    public void onNext(List<AccountListInfo> dateList) {
                        if (callBack!=null){
                            callBack.onResultListData(dateList);
                        }
                    }
                });

    }

    /**
     * 查询当前账本指定类型的总额
     */
    public void getSumMoney(final long startTime, final long endTime, final int type,
                            final DataCallBack.SumCallBack callBack){
        // Sums the money of the current book's undeleted records of one type within an inclusive
        // window and reports the total through SumCallBack.
        Observable.create(new Observable.OnSubscribe<Double>(){
            @Override
            public void call(Subscriber<? super Double> subscriber) {
                SQLiteDatabase db= DatabaseManager.getInstance().openDatabase();
                // An aggregate query without GROUP BY returns a single row, so the loop below
                // normally calls onNext once.
                String sql="select sum(money) as sm from account where userId=? and type=? and isDel=0 and accountBookId=? and localCreateTime>=? and localCreateTime<=?";
                Cursor c = db.rawQuery(sql, new String[]{"" + Utils.getUserId(), ""+type, "" + MeApplication.CURRECT_BOOK.get_id(),
                        ""+startTime+"",""+endTime+""});
                // Stays 0.0 only on the null-cursor path; otherwise it is overwritten by the row's
                // value.
                double total =0.0;
                if (c != null) {
                    while (c.moveToNext()) {
                        // Reads the sum by its alias sm, so the alias in the select must not
                        // change.
                        total = c.getDouble(c.getColumnIndex("sm"));
                        subscriber.onNext(total);
                    }
                    c.close();
                }else{
                    // Without a cursor, 0.0 is still emitted so the callback always hears back on
                    // this path.
                    subscriber.onNext(total);
                }
                subscriber.onCompleted();
            }
        }).subscribeOn(Schedulers.computation())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<Double>() {
                    @Override
                    public void onCompleted() {
                        unsubscribe();
                    }

                    // On failure the callback receives 0.0, which looks the same as a genuine zero
                    // total.
                    @Override
                    public void onError(Throwable e) {
                        if (callBack!=null){
                            callBack.onResultSumData(0.0);
                        }
                    }

                    // Receives the total on the main thread and passes it straight to the
                    // callback.
                    @Override
                    public void onNext(Double date) {
                        if (callBack!=null){
                            callBack.onResultSumData(date);
                        }
                    }
                });
    }
}
