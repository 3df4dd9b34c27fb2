/*
 * Reads one user's wallet accounts, their detail records (transfers, loans, adjustments) and their
 * bill records from the local SQLite database, then turns them into balances, loan summaries,
 * monthly totals and a day-grouped monthly ledger. The synchronous helpers each run a query and
 * map cursor rows into beans. The public callback methods wrap those helpers in RxJava chains that
 * run the query on the io scheduler and deliver the result on the Android main thread. Every query
 * is limited to rows with isDel=0 belonging to Utils.getUserId(), except the template-account
 * query, which uses userId=-1. An account balance is always income bills minus expense bills plus
 * the sum of its detail records.
 */
package com.lanvolin.squirrelaccountbook.manager;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.ABean;
import com.lanvolin.squirrelaccountbook.bean.UserAccountDetailInfo;
import com.lanvolin.squirrelaccountbook.bean.UserAccountDetailListInfo;
import com.lanvolin.squirrelaccountbook.bean.UserAccountInfo;
import com.lanvolin.squirrelaccountbook.bean.WalletInfo;
import com.lanvolin.squirrelaccountbook.db.DatabaseManager;
import com.lanvolin.squirrelaccountbook.interfaces.DataCallBack;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

/**
 * Has no fields of its own beyond the shared instance, so every call reads fresh data from the
 * database and no state carries over between requests.
 */
public class WalletDateManager {


    /**
     * Created eagerly when the class loads, so getInstence never needs a null check or locking.
     */
    private static WalletDateManager walletManager = new WalletDateManager();

    /**
     * Returns the single instance created at class load.
     */
    public static WalletDateManager getInstence() {
        return walletManager;
    }

    /**
     * 获取钱包的数据记录
     */
    public void getUserWalletInfo(final DataCallBack.ListCallBack<List<WalletInfo>> callBack) {
        // just(1) is only a trigger for one emission. The items after it split the account list
        // into single wallets so that each balance query runs as its own step on the io thread.
        Observable.just(1)
                .map(new Func1<Integer, List<UserAccountInfo>>() {
                    @Override
                    public List<UserAccountInfo> call(Integer integer) {
                        // Accounts come back ordered by accountIndex, and the later steps keep
                        // that order, so the callback list follows the same ordering.
                        return getUserAccounts();
                    }
                })
                //将账户信息转换成WalletInfo类型.
                .map(new Func1<List<UserAccountInfo>, List<WalletInfo>>() {
                    @Override
                    public List<WalletInfo> call(List<UserAccountInfo> userAccountInfos) {
                        List<WalletInfo> walletInfos = new ArrayList<WalletInfo>();
                        for (UserAccountInfo userAccountInfo : userAccountInfos) {
                            WalletInfo wallet = new WalletInfo();
                            wallet.set_id(userAccountInfo.get_id());
                            wallet.setName(userAccountInfo.getName());
                            // Each account type from 0 to 6 gets a fixed image string. A type
                            // outside that range leaves the image at whatever WalletInfo holds by
                            // default.
                            switch (userAccountInfo.getType()) {
                                case 0:
                                    wallet.setImage("2130837920");
                                    break;
                                case 1:
                                    wallet.setImage("2130837912");
                                    break;
                                case 2:
                                    wallet.setImage("2130837921");
                                    break;
                                case 3:
                                    wallet.setImage("2130837918");
                                    break;
                                case 4:
                                    wallet.setImage("2130837914");
                                    break;
                                case 5:
                                    wallet.setImage("2130837917");
                                    break;
                                case 6:
                                    wallet.setImage("2130837913");
                                    break;
                            }
                            // These name checks run after the type switch, so for these two
                            // account names the name decides the image whatever the type is. If a
                            // name is null, equals throws, the chain ends in onError, and the
                            // callback is never called.
                            if (wallet.getName().equals("微信")) {
                                wallet.setImage("2130837919");
                            }
                            if (wallet.getName().equals("支付宝")) {
                                wallet.setImage("2130837922");
                            }
                            // Type 0 marks an ordinary wallet row, while getBorrowingInfo marks
                            // its two summary rows with type 1, so a list can tell them apart.
                            wallet.setType(0);
                            walletInfos.add(wallet);
                        }
                        return walletInfos;
                    }
                })
                .flatMap(new Func1<List<WalletInfo>, Observable<WalletInfo>>() {
                    @Override
                    public Observable<WalletInfo> call(List<WalletInfo> walletInfos) {
                        return Observable.from(walletInfos);
                    }
                })
                .map(new Func1<WalletInfo, WalletInfo>() {
                    @Override
                    public WalletInfo call(WalletInfo walletInfo) {
                        // Runs three aggregate queries for this account through
                        // getUserAccountMoney. This happens on the io thread because subscribeOn
                        // applies to the whole chain.
                        walletInfo.setMoney(getUserAccountMoney(walletInfo.get_id()));
                        return walletInfo;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WalletInfo>() {

                    // Each subscriber gets its own list, so concurrent calls do not share results.
                    List<WalletInfo> list;

                    @Override
                    public void onStart() {
                        // onStart runs before any onNext, so the list exists before the first
                        // wallet arrives.
                        list = new ArrayList<WalletInfo>();
                    }

                    @Override
                    public void onCompleted() {
                        // The callback fires once, after every wallet has been collected. On
                        // error, only a debug log is written and the callback is never invoked.
                        callBack.onResultListData(list);
                    }

                    @Override
                    public void onError(Throwable e) {
                        // The error is only logged, so a caller waiting for onResultListData gets
                        // nothing when any step fails.
                        Utils.debug(e.toString());
                    }

                    @Override
                    public void onNext(WalletInfo walletInfo) {
                        list.add(walletInfo);
                    }
                });
    }


    /**
     * Builds exactly two summary rows, one for money borrowed in and one for money lent out, from
     * detail records of matching types.
     */
    public void getBorrowingInfo(final DataCallBack.ListCallBack<List<WalletInfo>> callBack) {

        // The two emitted values pick the branch below: 2 for the borrowed-in side and 4 for the
        // lent-out side. They arrive in that order, so the list is always borrowed first, lent
        // second.
        Observable.just(2, 4)
                .map(new Func1<Integer, WalletInfo>() {
                    @Override
                    public WalletInfo call(Integer integer) {
                        // Opens the database inside the map call, so the open happens on the io
                        // thread.
                        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                        WalletInfo walletInfo = new WalletInfo();

                        walletInfo.setUserId(Utils.getUserId());
                        // Value 2 sums detail types 2 and 3. Any other value, here only 4, sums
                        // types 4 and 5.
                        if (integer == 2) {
                            walletInfo.setName("借入");
                            walletInfo.setHint("我得还");
                            walletInfo.setType(1);
                            walletInfo.setImage("2130837916");

                            // An aggregate query without grouping returns exactly one row, so the
                            // loop below sets the money once.
                            String sqlin = "select sum(money) from AccountDetail where isDel=0 and type in (2,3) " +
                                    " and userId=" + Utils.getUserId();
                            Cursor cur = db.rawQuery(sqlin, null);
                            if (cur != null) {
                                while (cur.moveToNext()) {
                                    // The double is concatenated into a string and passed to
                                    // Utils.formatMoney, which decides the display format.
                                    walletInfo.setMoney(Utils.formatMoney("" + cur.getDouble(0)));
                                }
                                cur.close();
                            }
                        } else {
                            walletInfo.setName("借出");
                            walletInfo.setHint("我得要");
                            walletInfo.setType(1);
                            walletInfo.setImage("2130837915");

                            // Same aggregate as the borrowed-in branch, but over detail types 4
                            // and 5.
                            String sqlout = "select sum(money) from AccountDetail where isDel=0 and type in (4,5) " +
                                    " and userId=" + Utils.getUserId();
                            Cursor cur1 = db.rawQuery(sqlout, null);
                            if (cur1 != null) {
                                while (cur1.moveToNext()) {
                                    // The sum is negated before formatting. For example, records
                                    // of -300 and +100 sum to -200 and are shown as 200.
                                    walletInfo.setMoney(Utils.formatMoney("" + (0 - cur1.getDouble(0))));
                                }
                                cur1.close();
                            }
                        }
                        // Name, hint, type 1 and image are fixed per branch. Only the money
                        // depends on the data.
                        return walletInfo;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<WalletInfo>() {

                    List<WalletInfo> list;

                    @Override
                    public void onStart() {
                        list = new ArrayList<WalletInfo>();
                    }

                    @Override
                    public void onCompleted() {
                        // Fires after both summary rows arrive, so the list holds two entries
                        // unless a query fails, in which case the error is only logged.
                        callBack.onResultListData(list);
                    }

                    @Override
                    public void onError(Throwable e) {
                        Utils.debug(e.toString());
                    }

                    @Override
                    public void onNext(WalletInfo walletInfo) {
                        list.add(walletInfo);
                    }
                });
    }

    /**
     * Synchronous and runs on the caller's thread. Returns null when no live account with that _id
     * belongs to the current user. If several rows matched, the last row read would win, because
     * each iteration replaces the bean.
     */
    public UserAccountInfo getUserAccountInfoById(int _id) {
        UserAccountInfo userAccountInfo = null;
        String sql = "select * from UserAccount where isDel=0 and userId=" + Utils.getUserId() + " and _id=" + _id;
        // The cursor's null check is the only guard. Columns are looked up by name, so the read
        // does not depend on column order in the table.
        Cursor cur = DatabaseManager.getInstance().openDatabase().rawQuery(sql, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                userAccountInfo = new UserAccountInfo();
                userAccountInfo.set_id(cur.getInt(cur.getColumnIndex("_id")));
                userAccountInfo.setName(cur.getString(cur.getColumnIndex("name")));
                userAccountInfo.setUserId(cur.getInt(cur.getColumnIndex("userId")));
                userAccountInfo.setImage(cur.getString(cur.getColumnIndex("image")));
                userAccountInfo.setImage_s(cur.getString(cur.getColumnIndex("image_s")));
                userAccountInfo.setType(cur.getInt(cur.getColumnIndex("type")));
                userAccountInfo.setIsReckon(cur.getInt(cur.getColumnIndex("isReckon")));
                userAccountInfo.setIsDel(cur.getInt(cur.getColumnIndex("isDel")));
                userAccountInfo.setIsUpdate(cur.getInt(cur.getColumnIndex("isUpdate")));
                userAccountInfo.setUpdateTime(cur.getLong(cur.getColumnIndex("updateTime")));
                userAccountInfo.setUpdateState(cur.getInt(cur.getColumnIndex("updateState")));
                userAccountInfo.setUuid(cur.getString(cur.getColumnIndex("uuid")));
                userAccountInfo.setAccountIndex(cur.getInt(cur.getColumnIndex("accountIndex")));
                userAccountInfo.setLocalCreateTime(cur.getLong(cur.getColumnIndex("localCreateTime")));
                userAccountInfo.setCompany(cur.getString(cur.getColumnIndex("company")));
                userAccountInfo.setCardNumber(cur.getString(cur.getColumnIndex("cardNumber")));
                userAccountInfo.setCurrency(cur.getString(cur.getColumnIndex("currency")));
            }
            cur.close();
        }
        return userAccountInfo;
    }


    /**
     * Works in two steps: it reads the bindId of one detail record, then returns every live detail
     * record that shares that bindId.
     */
    private List<UserAccountDetailInfo> getUserAccountBindIdListById(int _id) {
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "select bindId from AccountDetail where isDel=0 and userId=" + Utils.getUserId() + " and _id=" + _id;
        Cursor cur = db.rawQuery(sql, null);
        // Stays -1 when no matching record exists, and the second query then searches for
        // bindId=-1.
        int bindId = -1;
        if (cur != null) {
            while (cur.moveToNext()) {
                // If several rows matched, the bindId of the last row read is used.
                bindId = cur.getInt(0);
            }
            cur.close();
        }
        // Hands the found bindId to the list query, which returns an empty list when nothing
        // shares it.
        return getUserAccountBindIdListByBindId(bindId);
    }

    /**
     * Asynchronous wrapper around the private method of the same name. The callback gets the list
     * once on success, or null on error.
     */
    public void getUserAccountBindIdListById(final int _id, final DataCallBack.ListCallBack<List<UserAccountDetailInfo>> callBack) {
        Observable.just(_id)
                .map(new Func1<Integer, List<UserAccountDetailInfo>>() {
                    @Override
                    public List<UserAccountDetailInfo> call(Integer integer) {
                        // Runs on the io thread because of subscribeOn, keeping the two queries
                        // off the main thread.
                        return getUserAccountBindIdListById(integer);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<UserAccountDetailInfo>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A null argument is how callers learn the query failed, so they must
                        // accept null here.
                        callBack.onResultListData(null);
                    }

                    @Override
                    public void onNext(List<UserAccountDetailInfo> list) {
                        // The map emits exactly one list, so the callback is called once with it.
                        callBack.onResultListData(list);
                    }
                });
    }


    /**
     * Maps every live detail record of the current user with the given bindId into a bean. Returns
     * an empty list, never null, when none match.
     */
    private List<UserAccountDetailInfo> getUserAccountBindIdListByBindId(int bindId) {

        List<UserAccountDetailInfo> userAccountDetailInfos = new ArrayList<UserAccountDetailInfo>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "select * from AccountDetail where isDel=0 and userId=" + Utils.getUserId() +
                " and bindId=" + bindId;
        Cursor cur = db.rawQuery(sql, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                UserAccountDetailInfo userAccountDetailInfo = new UserAccountDetailInfo();
                userAccountDetailInfo.set_id(cur.getInt(cur.getColumnIndex("_id")));
                userAccountDetailInfo.setAccountId(cur.getInt(cur.getColumnIndex("accountId")));
                userAccountDetailInfo.setType(cur.getInt(cur.getColumnIndex("type")));
                userAccountDetailInfo.setUserId(cur.getInt(cur.getColumnIndex("userId")));
                userAccountDetailInfo.setBindId(cur.getInt(cur.getColumnIndex("bindId")));
                userAccountDetailInfo.setBindName(cur.getString(cur.getColumnIndex("bindName")));
                userAccountDetailInfo.setMoney(cur.getString(cur.getColumnIndex("money")));
                userAccountDetailInfo.setLocalCreateTime(cur.getLong(cur.getColumnIndex("localCreateTime")));
                userAccountDetailInfo.setTextInfo(cur.getString(cur.getColumnIndex("textInfo")));
                userAccountDetailInfo.setLocalImagePath(cur.getString(cur.getColumnIndex("localImagePath")));
                userAccountDetailInfo.setRemoteImagePath(cur.getString(cur.getColumnIndex("remoteImagePath")));
                userAccountDetailInfo.setIsDel(cur.getInt(cur.getColumnIndex("isDel")));
                userAccountDetailInfo.setIsUpdate(cur.getInt(cur.getColumnIndex("isUpdate")));
                userAccountDetailInfo.setUpdateTime(cur.getLong(cur.getColumnIndex("updateTime")));
                userAccountDetailInfo.setUpdateState(cur.getInt(cur.getColumnIndex("updateState")));
                userAccountDetailInfo.setUuid(cur.getString(cur.getColumnIndex("uuid")));
                userAccountDetailInfos.add(userAccountDetailInfo);
            }
            cur.close();
        }
        return userAccountDetailInfos;
    }


    /**
     * Same single-emission pattern as the _id overload: the list on success, null on error.
     */
    public void getUserAccountBindIdListByBindId(final int bindId, final DataCallBack.ListCallBack<List<UserAccountDetailInfo>> callBack) {
        Observable.just(bindId)
                .map(new Func1<Integer, List<UserAccountDetailInfo>>() {
                    @Override
                    public List<UserAccountDetailInfo> call(Integer integer) {
                        return getUserAccountBindIdListByBindId(integer);
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<UserAccountDetailInfo>>() {
                    @Override
                    public void onStart() {

                    }

                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        callBack.onResultListData(null);
                    }

                    @Override
                    public void onNext(List<UserAccountDetailInfo> list) {
                        callBack.onResultListData(list);
                    }
                });
    }

    /**
     * Synchronous lookup of one detail record. Returns null when none is found; if several rows
     * matched, the last read would win.
     */
    public UserAccountDetailInfo getUserAccountDetailInfoById(int _id) {

        UserAccountDetailInfo userAccountDetailInfo = null;

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "select * from AccountDetail where isDel=0 and userId=" + Utils.getUserId() + " and _id=" + _id;
        Cursor cur = db.rawQuery(sql, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                userAccountDetailInfo = new UserAccountDetailInfo();
                userAccountDetailInfo.set_id(cur.getInt(cur.getColumnIndex("_id")));
                userAccountDetailInfo.setAccountId(cur.getInt(cur.getColumnIndex("accountId")));
                userAccountDetailInfo.setType(cur.getInt(cur.getColumnIndex("type")));
                userAccountDetailInfo.setUserId(cur.getInt(cur.getColumnIndex("userId")));
                userAccountDetailInfo.setBindId(cur.getInt(cur.getColumnIndex("bindId")));
                userAccountDetailInfo.setBindName(cur.getString(cur.getColumnIndex("bindName")));
                userAccountDetailInfo.setMoney(cur.getString(cur.getColumnIndex("money")));
                userAccountDetailInfo.setLocalCreateTime(cur.getLong(cur.getColumnIndex("localCreateTime")));
                userAccountDetailInfo.setTextInfo(cur.getString(cur.getColumnIndex("textInfo")));
                userAccountDetailInfo.setLocalImagePath(cur.getString(cur.getColumnIndex("localImagePath")));
                userAccountDetailInfo.setRemoteImagePath(cur.getString(cur.getColumnIndex("remoteImagePath")));
                userAccountDetailInfo.setIsDel(cur.getInt(cur.getColumnIndex("isDel")));
                userAccountDetailInfo.setIsUpdate(cur.getInt(cur.getColumnIndex("isUpdate")));
                userAccountDetailInfo.setUpdateTime(cur.getLong(cur.getColumnIndex("updateTime")));
                userAccountDetailInfo.setUpdateState(cur.getInt(cur.getColumnIndex("updateState")));
                userAccountDetailInfo.setUuid(cur.getString(cur.getColumnIndex("uuid")));
            }
            cur.close();
        }
        return userAccountDetailInfo;
    }


    /**
     * Builds one month of an account's history for display. It reads detail records (userType 1)
     * and bill records (userType 0) separately, sorts them together, and inserts a header item
     * before each new day. Each header holds that day's running in and out totals, and each item
     * holds the position of its header.
     */
    public void getUserAccountDetailById(final int accountId, final int y, final int m, final DataCallBack.ListCallBack<List<UserAccountDetailListInfo>> callBack) {
        Observable.just(accountId)
                .map(new Func1<Integer, List<UserAccountDetailListInfo>>() {
                    @Override
                    public List<UserAccountDetailListInfo> call(Integer integer) {
                        // Holds the final output: header items mixed with data items.
                        List<UserAccountDetailListInfo> mDateList = new ArrayList<UserAccountDetailListInfo>();
                        //获取数据
                        List<UserAccountDetailListInfo> list = new ArrayList<UserAccountDetailListInfo>();
                        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
                        // The time range is inclusive on both ends, from Utils.getMonthFirst(y, m)
                        // to Utils.getMonthEnd(y, m).
                        String adetsql = "select * from AccountDetail where isDel=0 and userId=" + Utils.getUserId() + " and accountId=" + integer
                                + " and localCreateTime<=" + Utils.getMonthEnd(y, m)
                                + " and localCreateTime>=" + Utils.getMonthFirst(y, m);
                        // Logs the exact SQL, which helps when the range values from Utils need
                        // checking.
                        Utils.debug("--账户流水--->" + adetsql);
                        Cursor cur = db.rawQuery(adetsql, null);
                        if (cur != null) {
                            while (cur.moveToNext()) {

                                UserAccountDetailListInfo userAccountDetailListInfo = new UserAccountDetailListInfo();
                                userAccountDetailListInfo.set_id(cur.getInt(cur.getColumnIndex("_id")));
                                userAccountDetailListInfo.setAccountId(cur.getInt(cur.getColumnIndex("accountId")));
                                userAccountDetailListInfo.setType(cur.getInt(cur.getColumnIndex("type")));
                                userAccountDetailListInfo.setUserId(cur.getInt(cur.getColumnIndex("userId")));
                                userAccountDetailListInfo.setMoney(cur.getString(cur.getColumnIndex("money")));
                                userAccountDetailListInfo.setLocalCreateTime(cur.getLong(cur.getColumnIndex("localCreateTime")));
                                userAccountDetailListInfo.setTextInfo(cur.getString(cur.getColumnIndex("textInfo")));
                                userAccountDetailListInfo.setLocalImagePath(cur.getString(cur.getColumnIndex("localImagePath")));
                                userAccountDetailListInfo.setRemoteImagePath(cur.getString(cur.getColumnIndex("remoteImagePath")));

                                // A userType of 1 sends this row through the sign-based branch of
                                // the totals below.
                                userAccountDetailListInfo.setUserType(1);//1 是流水
                                // Detail records carry no category, so the label and image name
                                // come from the type. Unknown types get a fallback label but reuse
                                // the type-6 image.
                                switch (userAccountDetailListInfo.getType()) {
                                    case 0:
                                        userAccountDetailListInfo.setCategoryname("转账转出");
                                        userAccountDetailListInfo.setCategoryImage("list_zhuanzhangzhuanchu");
                                        break;
                                    case 1:
                                        userAccountDetailListInfo.setCategoryname("转账转入");
                                        userAccountDetailListInfo.setCategoryImage("list_zhuanzhangzhuanru");
                                        break;
                                    case 2:
                                        userAccountDetailListInfo.setCategoryname("借入");
                                        userAccountDetailListInfo.setCategoryImage("list_jieru");
                                        break;
                                    case 3:
                                        userAccountDetailListInfo.setCategoryname("还款");
                                        userAccountDetailListInfo.setCategoryImage("list_huankuan");
                                        break;
                                    case 4:
                                        userAccountDetailListInfo.setCategoryname("借出");
                                        userAccountDetailListInfo.setCategoryImage("list_jiechu");
                                        break;
                                    case 5:
                                        userAccountDetailListInfo.setCategoryname("收款");
                                        userAccountDetailListInfo.setCategoryImage("list_shoukuan");
                                        break;
                                    case 6:
                                        userAccountDetailListInfo.setCategoryname("余额调整");
                                        userAccountDetailListInfo.setCategoryImage("list_yuegenggai");
                                        break;
                                    default:
                                        userAccountDetailListInfo.setCategoryname("不知道什么类型");
                                        userAccountDetailListInfo.setCategoryImage("list_yuegenggai");
                                        break;
                                }
                                list.add(userAccountDetailListInfo);
                            }

                            cur.close();
                        }


                        // Joins each bill to its category to get the name (alias cn) and image
                        // (alias cI) read below. Because it is an inner join, a bill whose
                        // categoryId has no CATEGORY row is left out of the list.
                        String asql = "select a.*,c.name as cn,c.imageclickname as cI from ACCOUNT as a,CATEGORY as c where a.userId=" + Utils.getUserId() +
                                " and a.isDel=0 " + " and accountId=" + integer + " and a.localCreateTime<=" + Utils.getMonthEnd(y, m) +
                                " and a.localCreateTime>=" + Utils.getMonthFirst(y, m) + " and a.categoryId=c._id order by a.localCreateTime desc";
                        Utils.debug("--账单流水--->" + asql);
                        // Reuses the variable only after the first cursor has been closed.
                        cur = db.rawQuery(asql, null);
                        if (cur != null) {

                            while (cur.moveToNext()) {

                                UserAccountDetailListInfo userAccountDetailListInfo = new UserAccountDetailListInfo();
                                userAccountDetailListInfo.set_id(cur.getInt(cur.getColumnIndex("_id")));
                                userAccountDetailListInfo.setAccountId(cur.getInt(cur.getColumnIndex("accountId")));
                                userAccountDetailListInfo.setType(cur.getInt(cur.getColumnIndex("type")));
                                userAccountDetailListInfo.setUserId(cur.getInt(cur.getColumnIndex("userId")));
                                userAccountDetailListInfo.setMoney(cur.getString(cur.getColumnIndex("money")));
                                userAccountDetailListInfo.setLocalCreateTime(cur.getLong(cur.getColumnIndex("localCreateTime")));
                                userAccountDetailListInfo.setTextInfo(cur.getString(cur.getColumnIndex("textInfo")));
                                userAccountDetailListInfo.setLocalImagePath(cur.getString(cur.getColumnIndex("localImagePath")));
                                userAccountDetailListInfo.setRemoteImagePath(cur.getString(cur.getColumnIndex("remoteImagePath")));
                                // Unlike detail rows, bill rows take their category image and name
                                // from the joined columns rather than from a type switch.
                                userAccountDetailListInfo.setCategoryImage(cur.getString(cur.getColumnIndex("cI")));
                                userAccountDetailListInfo.setCategoryname(cur.getString(cur.getColumnIndex("cn")));
                                // A userType of 0 sends this row through the type-based branch of
                                // the totals below.
                                userAccountDetailListInfo.setUserType(0);//0 是账单
                                list.add(userAccountDetailListInfo);
                            }
                            cur.close();
                        }

                        // Relies on the natural ordering of UserAccountDetailListInfo and replaces
                        // the SQL's order by. The grouping loop below expects rows of the same day
                        // to sit next to each other; if they did not, the same day would get more
                        // than one header.
                        Collections.sort(list);

                        // 0 acts as "no day yet", so the first row always opens a header unless
                        // its day key is 0.
                        long starttime = 0;
                        double headmoneyIn = 0;
                        double headmoneyOut = 0;
                        // Position in mDateList of the header for the current day.
                        int headindex = 0;//用来存放上一个头index，正常情况下 headIndex < realIndex

                        for (UserAccountDetailListInfo userAccountDetailListInfo : list) {


                            // Turns the row's timestamp into the key used to detect a change of
                            // day.
                            long strConvertToDate = Utils.exchangeDate(userAccountDetailListInfo.getLocalCreateTime());

                            // A key that differs from the previous row's starts a new day: a
                            // header is added first, and the day totals are reset.
                            if (strConvertToDate != starttime) {
                                UserAccountDetailListInfo userAccountDetailListInfoHead = new UserAccountDetailListInfo();
                                userAccountDetailListInfoHead.setHeadTime(Utils.exchangeDate(userAccountDetailListInfo.getLocalCreateTime()));
                                starttime = Utils.exchangeDate(userAccountDetailListInfo.getLocalCreateTime());
                                // Taken before the header is added, so it equals the header's own
                                // position. For example, an empty list gives 0, and the rows that
                                // follow sit at 1, 2 and so on.
                                headindex = mDateList.size();
                                headmoneyOut = 0;
                                headmoneyIn = 0;
                                // -1 marks a header, since a real item always stores an index of 0
                                // or more.
                                userAccountDetailListInfoHead.setHeadIndex(-1);//设置头的headindex是-1
                                mDateList.add(userAccountDetailListInfoHead);
                            }
                            // Points the item back to its header. With two days of two rows each,
                            // the headers sit at 0 and 3; items 1 and 2 store 0, and items 4 and 5
                            // store 3.
                            userAccountDetailListInfo.setHeadIndex(headindex);//存放上一个头index，正常情况下 headIndex < realIndex
                            mDateList.add(userAccountDetailListInfo);


                            // Bills follow their type, and detail records follow their sign.
                            // Either way, the out total builds up negative values. For example, a
                            // type-0 bill of 30 gives -30, a detail of -50 then gives -80, and a
                            // detail of +20 adds 20 to in.
                            if (userAccountDetailListInfo.getUserType() == 0) {
                                if (userAccountDetailListInfo.getType() == 0) {
                                    // Bill money is subtracted, which turns an expense amount into
                                    // a negative out total. parseDouble throws on a non-numeric
                                    // value, and that ends the chain in onError.
                                    headmoneyOut = headmoneyOut - Double.parseDouble(userAccountDetailListInfo.getMoney());
                                } else {
                                    headmoneyIn = headmoneyIn + Double.parseDouble(userAccountDetailListInfo.getMoney());
                                }
                            } else {
                                // Zero counts as income here, but it leaves the totals unchanged.
                                if (Double.parseDouble(userAccountDetailListInfo.getMoney()) >= 0) {
                                    headmoneyIn = headmoneyIn + Double.parseDouble(userAccountDetailListInfo.getMoney());
                                } else {
                                    headmoneyOut = headmoneyOut + Double.parseDouble(userAccountDetailListInfo.getMoney());
                                }
                            }


                            // The header was added at headindex earlier in this pass or a previous
                            // one, so this check always holds. The header is rewritten after every
                            // row, so it holds the full day totals once that day's last row has
                            // been processed.
                            if (mDateList.size() > headindex) {
                                if (mDateList.get(headindex) != null) {
                                    mDateList.get(headindex).setHeadmonryOut(headmoneyOut);
                                    mDateList.get(headindex).setHeadmonryIn(headmoneyIn);
                                }
                            }

                        }

                        // The result is empty when the month has no rows, in which case no header
                        // is produced.
                        return mDateList;
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<UserAccountDetailListInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // Null tells the caller the query or grouping failed, for example on an
                        // unparseable money value.
                        callBack.onResultListData(null);
                    }

                    @Override
                    public void onNext(List<UserAccountDetailListInfo> userAccountDetailInfos) {
                        // The map emits exactly one list, so the callback runs once.
                        callBack.onResultListData(userAccountDetailInfos);
                    }
                });
    }


    /**
     * 去除非正常账户后的所有账户数据
     */
    public void getAllMoney(final DataCallBack.SumCallBack callBack){
        // Wraps getUserAccountAllMoney. The callback gets the total as a double; on error nothing
        // is delivered.
        Observable.just(1)
                .map(new Func1<Integer, String>() {
                    @Override
                    public String call(Integer integer) {
                        // Runs the three joined aggregate queries on the io thread.
                        return getUserAccountAllMoney();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<String>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(String s) {
                        // Parses the formatted string back to a double, so the value depends on
                        // what Utils.formatMoney produces.
                        callBack.onResultSumData(Double.parseDouble(s));
                    }
                });
    }


    /**
     * Synchronous. Returns every live account of the current user, in ascending accountIndex
     * order, as full beans; the list is empty when there are none.
     */
    public List<UserAccountInfo> getUserAccounts() {
        List<UserAccountInfo> list = new ArrayList<UserAccountInfo>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "select * from UserAccount where isDel=0 and userId=" + Utils.getUserId() + " order by accountIndex asc";
        Cursor cur = db.rawQuery(sql, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                UserAccountInfo userAccountInfo = new UserAccountInfo();
                userAccountInfo.set_id(cur.getInt(cur.getColumnIndex("_id")));
                userAccountInfo.setName(cur.getString(cur.getColumnIndex("name")));
                userAccountInfo.setUserId(cur.getInt(cur.getColumnIndex("userId")));
                userAccountInfo.setImage(cur.getString(cur.getColumnIndex("image")));
                userAccountInfo.setImage_s(cur.getString(cur.getColumnIndex("image_s")));
                userAccountInfo.setType(cur.getInt(cur.getColumnIndex("type")));
                userAccountInfo.setIsReckon(cur.getInt(cur.getColumnIndex("isReckon")));
                userAccountInfo.setIsDel(cur.getInt(cur.getColumnIndex("isDel")));
                userAccountInfo.setIsUpdate(cur.getInt(cur.getColumnIndex("isUpdate")));
                userAccountInfo.setUpdateTime(cur.getLong(cur.getColumnIndex("updateTime")));
                userAccountInfo.setUpdateState(cur.getInt(cur.getColumnIndex("updateState")));
                userAccountInfo.setUuid(cur.getString(cur.getColumnIndex("uuid")));
                userAccountInfo.setAccountIndex(cur.getInt(cur.getColumnIndex("accountIndex")));
                userAccountInfo.setLocalCreateTime(cur.getLong(cur.getColumnIndex("localCreateTime")));
                userAccountInfo.setCompany(cur.getString(cur.getColumnIndex("company")));
                userAccountInfo.setCardNumber(cur.getString(cur.getColumnIndex("cardNumber")));
                userAccountInfo.setCurrency(cur.getString(cur.getColumnIndex("currency")));
                list.add(userAccountInfo);
            }
            cur.close();
        }
        return list;

    }


    /**
     * Picks the account to treat as the main one, in three steps: the id stored in preferences if
     * that account is still live, otherwise the first type-0 account by accountIndex, otherwise
     * the first account of any type. Returns null when the user has no live accounts.
     */
    public ABean getMainUserAccountId() {
        // -1 is the default when no id was stored, and the first query then finds nothing and
        // falls through.
        int accountId = SharePreferenceHelp.getInstance(MeApplication.getApplication()).getIntValue("accountId", -1);
        ABean aBean = null;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "select _id,name from UserAccount where _id=" + accountId + " and isDel=0 and userId=" + Utils.getUserId();

        Cursor cur = db.rawQuery(sql, null);
        // Unlike the later steps, this cursor is used without a null check.
        while (cur.moveToNext()) {
            aBean = new ABean();
            // The stored id is used rather than cursor column 0. The two are equal because the
            // WHERE clause matches on _id.
            aBean.setId(accountId);
            aBean.setName(cur.getString(1));
        }
        cur.close();
        // Returning here skips both fallback queries.
        if (aBean != null) {
            return aBean;
        }

        // "limit 0,1" means offset 0, count 1, so at most the lowest-indexed type-0 account is
        // read.
        sql = "select _id,name from UserAccount where type=0 and isDel=0 and userId=" + Utils.getUserId() + " order by accountIndex asc limit 0,1";
        cur = db.rawQuery(sql, null);
        // getCount() is checked so an empty result goes straight to the close and then to the next
        // fallback.
        if (cur != null && cur.getCount() != 0) {

            while (cur.moveToNext()) {
                aBean = new ABean();
                aBean.setId(cur.getInt(0));
                aBean.setName(cur.getString(1));
            }
            cur.close();
            if (aBean != null) {
                return aBean;
            }
        } else if (cur != null) {
            cur.close();
        }

        // The last fallback drops the type filter and takes the first live account of any type by
        // accountIndex.
        sql = "select _id,name from UserAccount where isDel=0 and userId=" + Utils.getUserId() + " order by accountIndex asc limit 0,1";
        cur = db.rawQuery(sql, null);
        if (cur != null && cur.getCount() != 0) {

            while (cur.moveToNext()) {
                aBean = new ABean();
                aBean.setId(cur.getInt(0));
                aBean.setName(cur.getString(1));
            }
            cur.close();
            if (aBean != null) {
                return aBean;
            }
        } else if (cur != null) {
            cur.close();
        }

        // Reached only when all three lookups found nothing, so aBean is null here.
        return aBean;

    }

    /**
     * Sums detail types 2 and 3 for one bindId, giving the combined amount recorded under that
     * bind for those types.
     */
    public String getAurplusHuanMoneyFromBindId(int bindId) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "select sum(money) from AccountDetail where bindId=" + bindId + " and type in (2,3) and isDel=0 and userId=" + Utils.getUserId();

        Cursor cur = db.rawQuery(sql, null);
        // An aggregate without grouping always yields one row, so this default is replaced by the
        // cursor's value. When no rows match, that value is the column's NULL rather than "0.00".
        String money = "0.00";
        if (cur != null) {
            while (cur.moveToNext()) {

                money = cur.getString(0);
            }
            cur.close();
        }
        return Utils.formatMoney(money);

    }

    /**
     * Same as the method above, but over detail types 4 and 5 for the given bindId.
     */
    public String getAurplusShouMoneyFromBindId(int bindId) {

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "select sum(money) from AccountDetail where bindId=" + bindId + " and type in (4,5) and isDel=0 and userId=" + Utils.getUserId();

        Cursor cur = db.rawQuery(sql, null);
        String money = "0.00";
        if (cur != null) {
            while (cur.moveToNext()) {

                money = cur.getString(0);

            }
            cur.close();
        }
        return Utils.formatMoney(money);

    }

    /**
     * Reads the template accounts, stored under userId -1, which do not depend on the logged-in
     * user.
     */
    public List<UserAccountInfo> getModelAccounts() {
        List<UserAccountInfo> list = new ArrayList<UserAccountInfo>();
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "select * from UserAccount where isDel=0 and userId=-1";
        Cursor cur = db.rawQuery(sql, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                UserAccountInfo userAccountInfo = new UserAccountInfo();
                userAccountInfo.set_id(cur.getInt(cur.getColumnIndex("_id")));
                userAccountInfo.setName(cur.getString(cur.getColumnIndex("name")));
                userAccountInfo.setUserId(cur.getInt(cur.getColumnIndex("userId")));
                userAccountInfo.setImage(cur.getString(cur.getColumnIndex("image")));
                userAccountInfo.setImage_s(cur.getString(cur.getColumnIndex("image_s")));
                userAccountInfo.setType(cur.getInt(cur.getColumnIndex("type")));
                userAccountInfo.setIsReckon(cur.getInt(cur.getColumnIndex("isReckon")));
                userAccountInfo.setIsDel(cur.getInt(cur.getColumnIndex("isDel")));
                userAccountInfo.setIsUpdate(cur.getInt(cur.getColumnIndex("isUpdate")));
                userAccountInfo.setUpdateTime(cur.getLong(cur.getColumnIndex("updateTime")));
                userAccountInfo.setUpdateState(cur.getInt(cur.getColumnIndex("updateState")));
                userAccountInfo.setUuid(cur.getString(cur.getColumnIndex("uuid")));
                userAccountInfo.setAccountIndex(cur.getInt(cur.getColumnIndex("accountIndex")));
                userAccountInfo.setLocalCreateTime(cur.getLong(cur.getColumnIndex("localCreateTime")));
                userAccountInfo.setCompany(cur.getString(cur.getColumnIndex("company")));
                userAccountInfo.setCardNumber(cur.getString(cur.getColumnIndex("cardNumber")));
                userAccountInfo.setCurrency(cur.getString(cur.getColumnIndex("currency")));
                list.add(userAccountInfo);
            }
            cur.close();
        }
        return list;

    }


    /**
     * Both filters are optional: -1 for type or for accountid leaves that condition out. With both
     * at -1, it returns every live detail record of the user.
     */
    private List<UserAccountDetailInfo> getUserAccountDetailById(int accountid, int type) {

        List<UserAccountDetailInfo> userAccountDetailInfos = new ArrayList<UserAccountDetailInfo>();

        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "select * from AccountDetail where isDel=0 and userId=" + Utils.getUserId();

        if (type != -1) {
            sql = sql + " and type=" + type;
        }

        if (accountid != -1) {
            sql = sql + " and accountId=" + accountid;
        }

        Cursor cur = db.rawQuery(sql, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                UserAccountDetailInfo userAccountDetailInfo = new UserAccountDetailInfo();
                userAccountDetailInfo.set_id(cur.getInt(cur.getColumnIndex("_id")));
                userAccountDetailInfo.setAccountId(cur.getInt(cur.getColumnIndex("accountId")));
                userAccountDetailInfo.setType(cur.getInt(cur.getColumnIndex("type")));
                userAccountDetailInfo.setUserId(cur.getInt(cur.getColumnIndex("userId")));
                userAccountDetailInfo.setBindId(cur.getInt(cur.getColumnIndex("bindId")));
                userAccountDetailInfo.setBindName(cur.getString(cur.getColumnIndex("bindName")));
                userAccountDetailInfo.setMoney(cur.getString(cur.getColumnIndex("money")));
                userAccountDetailInfo.setLocalCreateTime(cur.getLong(cur.getColumnIndex("localCreateTime")));
                userAccountDetailInfo.setTextInfo(cur.getString(cur.getColumnIndex("textInfo")));
                userAccountDetailInfo.setLocalImagePath(cur.getString(cur.getColumnIndex("localImagePath")));
                userAccountDetailInfo.setRemoteImagePath(cur.getString(cur.getColumnIndex("remoteImagePath")));
                userAccountDetailInfo.setIsDel(cur.getInt(cur.getColumnIndex("isDel")));
                userAccountDetailInfo.setIsUpdate(cur.getInt(cur.getColumnIndex("isUpdate")));
                userAccountDetailInfo.setUpdateTime(cur.getLong(cur.getColumnIndex("updateTime")));
                userAccountDetailInfo.setUpdateState(cur.getInt(cur.getColumnIndex("updateState")));
                userAccountDetailInfo.setUuid(cur.getString(cur.getColumnIndex("uuid")));
                userAccountDetailInfos.add(userAccountDetailInfo);
            }
            cur.close();
        }
        return userAccountDetailInfos;
    }

    /**
     * Delivers the template accounts from getModelAccounts once, on the main thread. An error
     * delivers nothing.
     */
    public void getUserAccountModel(final DataCallBack.ListCallBack<List<UserAccountInfo>> callBack) {
        Observable.just(1)
                .map(new Func1<Integer, List<UserAccountInfo>>() {
                    @Override
                    public List<UserAccountInfo> call(Integer integer) {
                        return getModelAccounts();
                    }
                })
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<UserAccountInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {

                    }

                    @Override
                    public void onNext(List<UserAccountInfo> list) {
                        callBack.onResultListData(list);
                    }
                });
    }


    /**
     * 获取该账户的实际钱
     */
    public String getUserAccountMoney(int accountid) {

        // Balance = income bills (type 1) - expense bills (type 0) + the sum of all detail
        // records. For example, 500 - 120 + (-80) = 300. An accountid of -1 drops the account
        // filter and gives the total over all accounts.
        double shouru = 0;
        double zhuanghu = 0;
        double zhichu = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String sql = "select sum(money) from ACCOUNT where isDel=0 and type=0" + " and userId=" + Utils.getUserId();
        if (accountid != -1) {
            sql = sql + " and accountId=" + accountid;
        }
        Cursor cur = db.rawQuery(sql, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                zhichu = cur.getDouble(0);
            }
            cur.close();
        }

        sql = "select sum(money) from ACCOUNT where isDel=0 and type=1" + " and userId=" + Utils.getUserId();
        if (accountid != -1) {
            sql = sql + " and accountId=" + accountid;
        }
        cur = db.rawQuery(sql, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                shouru = cur.getDouble(0);
            }
            cur.close();
        }


        sql = "select sum(money) from AccountDetail where isDel=0" + " and userId=" + Utils.getUserId();
        if (accountid != -1) {
            sql = sql + " and accountId=" + accountid;
        }
        cur = db.rawQuery(sql, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                zhuanghu = cur.getDouble(0);
            }
            cur.close();
        }

        // Detail money is added with its sign, so transfers out and lending reduce the balance,
        // and transfers in and borrowing raise it.
        double all = shouru - zhichu + zhuanghu;
        return Utils.formatMoney("" + all);

    }

    /**
     * 获取 isReckon 为0 的账户所有的钱
     */
    public String getUserAccountAllMoney(){
        // Same formula as getUserAccountMoney, but over every live account whose isReckon is 0.
        // Each query joins UserAccount through accountId, so records of accounts with another
        // isReckon value, or deleted accounts, are left out.
        double shouru = 0;
        double zhuanghu = 0;
        double zhichu = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        // The join condition a.accountId=u._id ties each bill to its account, so the isReckon
        // filter applies per record.
        String sql = "select sum(a.money) from ACCOUNT as a,UserAccount as u where u.isReckon=0 and u.isDel=0 and a.isDel=0 and a.type=0" + " and a.userId=" + Utils.getUserId()+" and a.accountId=u._id";
        Cursor cur = db.rawQuery(sql, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                zhichu = cur.getDouble(0);
            }
            cur.close();
        }

        sql = "select sum(a.money) from ACCOUNT as a,UserAccount as u where u.isReckon=0 and u.isDel=0 and a.isDel=0 and a.type=1" + " and a.userId=" + Utils.getUserId()+" and a.accountId=u._id";
        cur = db.rawQuery(sql, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                shouru = cur.getDouble(0);
            }
            cur.close();
        }

        sql = "select sum(ad.money) from AccountDetail as ad,UserAccount as u where u.isReckon=0 and u.isDel=0 and ad.isDel=0" + " and ad.userId=" + Utils.getUserId() +" and u._id=ad.accountId";
        cur = db.rawQuery(sql, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                zhuanghu = cur.getDouble(0);
            }
            cur.close();
        }

        // For example, income 1000 minus expenses 400 plus details -100 gives 500.
        double all = shouru - zhichu + zhuanghu;
        return Utils.formatMoney("" + all);
    }


    /**
     * 获取月支出
     */
    public String getUserAccountOutMoney(int accountid, int y, int m) {

        // Monthly spending = expense bills in the month - negative detail records in the month.
        // Subtracting negative values adds their size: 200 - (-50) = 250. An accountid of -1
        // covers all accounts.
        double zhuanghu = 0;
        double zhichu = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String asql = "select sum(money) from ACCOUNT where isDel=0 and type=0" + " and userId=" + Utils.getUserId()
                + " and localCreateTime<=" + Utils.getMonthEnd(y, m)
                + " and localCreateTime>=" + Utils.getMonthFirst(y, m);
        if (accountid != -1) {
            asql = asql + " and accountId=" + accountid;
        }
        Cursor cur = db.rawQuery(asql, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                zhichu = cur.getDouble(0);
            }
            cur.close();
        }


        // Only detail records with money below 0 count as spending.
        String dsql = "select sum(money) from AccountDetail where isDel=0 and money<0" + " and userId=" + Utils.getUserId()
                + " and localCreateTime<=" + Utils.getMonthEnd(y, m)
                + " and localCreateTime>=" + Utils.getMonthFirst(y, m);
        if (accountid != -1) {
            dsql = dsql + " and accountId=" + accountid;
        }
        cur = db.rawQuery(dsql, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                zhuanghu = cur.getDouble(0);
            }
            cur.close();
        }

        // zhuanghu is zero or negative here, so the subtraction can only raise the total.
        double all = zhichu - zhuanghu;
        return Utils.formatMoney("" + all);

    }


    /**
     * 获取 月收入
     */
    public String getUserAccountInMoney(int accountid, int y, int m) {

        // Monthly income = income bills in the month + positive detail records in the month. For
        // example, 1000 + 300 = 1300. An accountid of -1 covers all accounts.
        double shouru = 0;
        double zhuanghu = 0;
        SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
        String asql = "select sum(money) from ACCOUNT where isDel=0 and type=1" + " and userId=" + Utils.getUserId()
                + " and localCreateTime<=" + Utils.getMonthEnd(y, m)
                + " and localCreateTime>=" + Utils.getMonthFirst(y, m);
        if (accountid != -1) {
            asql = asql + " and accountId=" + accountid;
        }
        Cursor cur = db.rawQuery(asql, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                shouru = cur.getDouble(0);
            }
            cur.close();
        }


        // Only detail records with money above 0 count; zero-value records are left out of both
        // monthly totals.
        String dsql = "select sum(money) from AccountDetail where isDel=0 and money>0" + " and userId=" + Utils.getUserId()
                + " and localCreateTime<=" + Utils.getMonthEnd(y, m)
                + " and localCreateTime>=" + Utils.getMonthFirst(y, m);
        if (accountid != -1) {
            dsql = dsql + " and accountId=" + accountid;
        }
        cur = db.rawQuery(dsql, null);
        if (cur != null) {
            while (cur.moveToNext()) {
                zhuanghu = cur.getDouble(0);
            }
            cur.close();
        }

        // Both parts are zero or positive, so the result is never below zero unless the stored
        // income bills themselves are negative.
        double all = shouru + zhuanghu;
        return Utils.formatMoney("" + all);

    }


}
