/*
 * Reads and writes the CATEGORY table and the BOOKCATEGORY table that links categories to account
 * books, turning cursor rows into CategoryInfo, ABean and AccountBookInfo objects. One lazily
 * built instance keeps a single SQLiteDatabase handle from DatabaseManager that every method
 * shares, along with helpers for book ids and generic row writes. Sync is driven by two columns:
 * rows with isUpdate 0 are pending and are split by updateState into adds or changes (0, 1) and
 * deletions (2). The commit builders turn pending rows into JSON arrays, and the modify and delete
 * methods settle those same rows afterwards. Downloaded JSON is merged by uuid in addCategoryDatas
 * and addBookCategoryDatas; categories must be merged first so that link rows can resolve category
 * uuids to local ids.
 */
package com.lanvolin.squirrelaccountbook.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.ABean;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;


public class AccountCategoryDbManger{
    /**
     * Shared instance, created on the first getInstence call and never cleared by this class.
     */
    private static AccountCategoryDbManger manger;
    /**
     * Application context captured when the instance is built; it is only read during the
     * first-login check in addBookCategoryDatas, to reach SharePreferenceHelp and UserInfo.
     */
    private Context mContext = MeApplication.getApplication();
    /**
     * Category rows hold a name, two image names, a uuid, type, usertype, owner userId and the
     * isDel, isUpdate, updateState, updateTime and createTime columns.
     */
    private static final String TABLE_NAME_category = "CATEGORY";

    /**
     * Link rows pair a bookId with a categoryId, carry a categoryIndex that the per-book queries
     * sort by, and have the same sync columns as categories.
     */
    private static final String TABLE_NAME_bookcategory = "BOOKCATEGORY";

    /**
     * Set once in the constructor and never closed here, so every query, update and delete in this
     * class runs on this one handle.
     */
    private SQLiteDatabase db;
    /**
     * Turns a book uuid into the local book id while downloaded link rows are merged.
     */
    private AccountBookDbManger mBookDbManger;
    /**
     * Generic row helper; the merge and delete methods rely on its isExist, updateData,
     * insertData, markDeleteDate and deleteDate calls.
     */
    private DbManger dbManger;

    /**
     * Private so that instances only come from getInstence; the two collaborating singletons are
     * fetched before the database handle is taken.
     */
    private AccountCategoryDbManger() {
        mBookDbManger = AccountBookDbManger.getInstece();
        dbManger = DbManger.getInstence();
        // openDatabase is called once per instance, and the handle is reused for the rest of the
        // instance's life.
        db = DatabaseManager.getInstance().openDatabase();
    }

    /**
     * Builds the instance on the first call and returns that same object on every later call.
     */
    public static AccountCategoryDbManger getInstence() {
        if (manger == null) {
            manger = new AccountCategoryDbManger();
        }
        return manger;
    }

    /**
     * Lists the image names of category rows with isDel 0 and userId -1, in _id order; none of the
     * category fields beyond the image name are read.
     */
    public List<String> getAllCategoryImage(){
        Cursor cursor;
        String sql = "select imagename from " + TABLE_NAME_category + " where isDel=? and userId=? and type=? order by _id asc";
        // MeApplication.CURRECT_INPUT_TYPE picks the type filter: a value of 0 queries type 0, and
        // any other value (for example 1 or 2) queries type 1.
        if(MeApplication.CURRECT_INPUT_TYPE == 0){
            cursor = db.rawQuery(sql, new String[]{"0", "-1","0"});
        }else{
            cursor = db.rawQuery(sql, new String[]{"0", "-1","1"});
        }
        List<String> images = new ArrayList<String>();
        while(cursor.moveToNext()){
            images.add(cursor.getString(0));
        }
        cursor.close();
        return images;
    }

    /**
     * 根据账本id获取所有categoryid
     * @param bookid
     * @return
     */
    public List<Integer> getAllCategoryIdToBookId(int bookid){
        // Link rows are matched on userId -1 instead of the signed-in user, so only links stored
        // under that id are returned, ordered by the link row _id.
        String sql = "select categoryId from " + TABLE_NAME_bookcategory + " where bookId=? and isDel=? and userId=? order by _id asc";
        Cursor cursor = db.rawQuery(sql, new String[]{bookid+"", "0", "-1"});
        List<Integer> ids = new ArrayList<Integer>();
        while(cursor.moveToNext()){
            ids.add(cursor.getInt(0));
        }
        cursor.close();
        return ids;
    }

    /**
     * 根据账本id获取所有categoryid,name
     * @param bookid
     * @return
     */
    public List<ABean> getAllCategoryIdNameToBookId(int bookid){
        // Joins each live link row of the book to its category row to pair the category id with
        // its name. A link whose category row is missing drops out of the join. As in
        // getAllCategoryIdToBookId, links are filtered on userId -1.
        String sql = "select bc.categoryId,c.name from " + TABLE_NAME_bookcategory + " as bc, " + TABLE_NAME_category + " as c where bc.bookId=? and bc.isDel=? and bc.userId=? and bc.categoryId=c._id order by bc._id asc";
        Cursor cursor = db.rawQuery(sql, new String[]{bookid+"", "0", "-1"});
        List<ABean> ids = new ArrayList<ABean>();
        while(cursor.moveToNext()){
            ABean aBean = new ABean();
            aBean.setId(cursor.getInt(0));
            aBean.setName(cursor.getString(1));
            ids.add(aBean);
        }
        cursor.close();
        return ids;
    }

    /**
     * Collects the book's category ids with the same filter as getAllCategoryIdToBookId, then
     * hands the cursor to getList, which loads each full category row and closes the cursor.
     */
    public List<CategoryInfo> getAllModelCategoryInfoToBookId(int bookid){
        String sql = "select categoryId from " + TABLE_NAME_bookcategory + " where bookId=? and isDel=? and userId=? order by _id asc";
        Cursor cursor = db.rawQuery(sql, new String[]{bookid+"", "0", "-1"});
        return getList(db, cursor);
    }


    /**
     * Returns full category rows for one book and one type value, ordered by the link's
     * categoryIndex, with link rows matched on the signed-in user's id. inorout is written
     * straight into the SQL text as a number. Only categoryId and categoryIndex are taken from the
     * link table, so _id, isDel, userId and the sync columns are read from the category row, and
     * the join makes _id equal to categoryId.
     */
    public List<CategoryInfo> getAllCategoryInfoToBookId(int bookid,int inorout){
        String sql = "select c.*,bc.categoryId,bc.categoryIndex from " + TABLE_NAME_bookcategory + " as bc, " + TABLE_NAME_category + " as c where bc.bookId=? and bc.isDel=? and bc.userId=? and c.type="+inorout+" and c._id=bc.categoryId order by bc.categoryIndex asc";
        // A book with no live links for this user, or with no categories of that type, gives an
        // empty list.
        Cursor c = db.rawQuery(sql, new String[]{bookid+"", "0", Utils.getUserId()+""});
        List<CategoryInfo> list = new ArrayList<CategoryInfo>();
        while(c.moveToNext()){
            CategoryInfo categoryInfo = new CategoryInfo();
            categoryInfo.setId(c.getInt(c.getColumnIndex("_id")));
            categoryInfo.setName(c.getString(c.getColumnIndex("name")));
            categoryInfo.setImageRes(c.getString(c.getColumnIndex("imagename")));
            categoryInfo.setImageSelRes(c.getString(c.getColumnIndex("imageclickname")));
            categoryInfo.setUuid(c.getString(c.getColumnIndex("uuid")));
            categoryInfo.setIsDel(c.getInt(c.getColumnIndex("isDel")));
            categoryInfo.setUserId(c.getInt(c.getColumnIndex("userId")));
            categoryInfo.setUsertype(c.getInt(c.getColumnIndex("usertype")));
            categoryInfo.setType(c.getInt(c.getColumnIndex("type")));
            categoryInfo.setIsUpdate(c.getInt(c.getColumnIndex("isUpdate")));
            categoryInfo.setUpdateState(c.getInt(c.getColumnIndex("updateState")));
            categoryInfo.setUpdateTime(c.getLong(c.getColumnIndex("updateTime")));
            categoryInfo.setCreateTime(c.getLong(c.getColumnIndex("createTime")));
            list.add(categoryInfo);
        }
        c.close();
        return list;
    }

    /**
     * Same row mapping as getAllCategoryInfoToBookId, but fixed to categories with type 0 and
     * usertype 1; categoryIndex is used only for sorting and is not selected.
     */
    public List<CategoryInfo> getAllUserCategoryInfoToBookId(int bookid){
        String sql = "select c.*,bc.categoryId from " + TABLE_NAME_bookcategory + " as bc, " + TABLE_NAME_category + " as c where bc.bookId=? and bc.isDel=? and bc.userId=? and c.type=0 and c.usertype=1 and c._id=bc.categoryId order by bc.categoryIndex asc";
        Cursor c = db.rawQuery(sql, new String[]{bookid+"", "0", Utils.getUserId()+""});
        List<CategoryInfo> list = new ArrayList<CategoryInfo>();
        while(c.moveToNext()){
            CategoryInfo categoryInfo = new CategoryInfo();
            categoryInfo.setId(c.getInt(c.getColumnIndex("_id")));
            categoryInfo.setName(c.getString(c.getColumnIndex("name")));
            categoryInfo.setImageRes(c.getString(c.getColumnIndex("imagename")));
            categoryInfo.setImageSelRes(c.getString(c.getColumnIndex("imageclickname")));
            categoryInfo.setUuid(c.getString(c.getColumnIndex("uuid")));
            categoryInfo.setIsDel(c.getInt(c.getColumnIndex("isDel")));
            categoryInfo.setUserId(c.getInt(c.getColumnIndex("userId")));
            categoryInfo.setUsertype(c.getInt(c.getColumnIndex("usertype")));
            categoryInfo.setType(c.getInt(c.getColumnIndex("type")));
            categoryInfo.setIsUpdate(c.getInt(c.getColumnIndex("isUpdate")));
            categoryInfo.setUpdateState(c.getInt(c.getColumnIndex("updateState")));
            categoryInfo.setUpdateTime(c.getLong(c.getColumnIndex("updateTime")));
            categoryInfo.setCreateTime(c.getLong(c.getColumnIndex("createTime")));
            list.add(categoryInfo);
        }
        c.close();
        return list;
    }

    /**
     * Same mapping, fixed to type 0 and usertype 0 categories linked to the book for the signed-in
     * user.
     */
    public List<CategoryInfo> getAllDefaultCategoryInfoToBookId(int bookid){
        String sql = "select c.*,bc.categoryId from " + TABLE_NAME_bookcategory + " as bc, " + TABLE_NAME_category + " as c where bc.bookId=? and bc.isDel=? and bc.userId=? and c.type=0 and c.usertype=0 and c._id=bc.categoryId order by bc.categoryIndex asc";
        Cursor c = db.rawQuery(sql, new String[]{bookid+"", "0", Utils.getUserId()+""});
        List<CategoryInfo> list = new ArrayList<CategoryInfo>();
        while(c.moveToNext()){
            CategoryInfo categoryInfo = new CategoryInfo();
            categoryInfo.setId(c.getInt(c.getColumnIndex("_id")));
            categoryInfo.setName(c.getString(c.getColumnIndex("name")));
            categoryInfo.setImageRes(c.getString(c.getColumnIndex("imagename")));
            categoryInfo.setImageSelRes(c.getString(c.getColumnIndex("imageclickname")));
            categoryInfo.setUuid(c.getString(c.getColumnIndex("uuid")));
            categoryInfo.setIsDel(c.getInt(c.getColumnIndex("isDel")));
            categoryInfo.setUserId(c.getInt(c.getColumnIndex("userId")));
            categoryInfo.setUsertype(c.getInt(c.getColumnIndex("usertype")));
            categoryInfo.setType(c.getInt(c.getColumnIndex("type")));
            categoryInfo.setIsUpdate(c.getInt(c.getColumnIndex("isUpdate")));
            categoryInfo.setUpdateState(c.getInt(c.getColumnIndex("updateState")));
            categoryInfo.setUpdateTime(c.getLong(c.getColumnIndex("updateTime")));
            categoryInfo.setCreateTime(c.getLong(c.getColumnIndex("createTime")));
            list.add(categoryInfo);
        }
        c.close();
        return list;
    }

    /**
     * Same mapping, fixed to type 1 and usertype 0 categories linked to the book for the signed-in
     * user.
     */
    public List<CategoryInfo> getAllDefaultInputCategoryInfoToBookId(int bookid){
        String sql = "select c.*,bc.categoryId from " + TABLE_NAME_bookcategory + " as bc, " + TABLE_NAME_category + " as c where bc.bookId=? and bc.isDel=? and bc.userId=? and c.type=1 and c.usertype=0 and c._id=bc.categoryId order by bc.categoryIndex asc";
        Cursor c = db.rawQuery(sql, new String[]{bookid+"", "0", Utils.getUserId()+""});
        List<CategoryInfo> list = new ArrayList<CategoryInfo>();
        while(c.moveToNext()){
            CategoryInfo categoryInfo = new CategoryInfo();
            categoryInfo.setId(c.getInt(c.getColumnIndex("_id")));
            categoryInfo.setName(c.getString(c.getColumnIndex("name")));
            categoryInfo.setImageRes(c.getString(c.getColumnIndex("imagename")));
            categoryInfo.setImageSelRes(c.getString(c.getColumnIndex("imageclickname")));
            categoryInfo.setUuid(c.getString(c.getColumnIndex("uuid")));
            categoryInfo.setIsDel(c.getInt(c.getColumnIndex("isDel")));
            categoryInfo.setUserId(c.getInt(c.getColumnIndex("userId")));
            categoryInfo.setUsertype(c.getInt(c.getColumnIndex("usertype")));
            categoryInfo.setType(c.getInt(c.getColumnIndex("type")));
            categoryInfo.setIsUpdate(c.getInt(c.getColumnIndex("isUpdate")));
            categoryInfo.setUpdateState(c.getInt(c.getColumnIndex("updateState")));
            categoryInfo.setUpdateTime(c.getLong(c.getColumnIndex("updateTime")));
            categoryInfo.setCreateTime(c.getLong(c.getColumnIndex("createTime")));
            list.add(categoryInfo);
        }
        c.close();
        return list;
    }

    /**
     * Same mapping, fixed to type 1 and usertype 1 categories linked to the book for the signed-in
     * user.
     */
    public List<CategoryInfo> getAllUserInputCategoryInfoToBookId(int bookid){
        String sql = "select c.*,bc.categoryId from " + TABLE_NAME_bookcategory + " as bc, " + TABLE_NAME_category + " as c where bc.bookId=? and bc.isDel=? and bc.userId=? and c.type=1 and c.usertype=1 and c._id=bc.categoryId order by bc.categoryIndex asc";
        Cursor c = db.rawQuery(sql, new String[]{bookid+"", "0", Utils.getUserId()+""});
        List<CategoryInfo> list = new ArrayList<CategoryInfo>();
        while(c.moveToNext()){
            CategoryInfo categoryInfo = new CategoryInfo();
            categoryInfo.setId(c.getInt(c.getColumnIndex("_id")));
            categoryInfo.setName(c.getString(c.getColumnIndex("name")));
            categoryInfo.setImageRes(c.getString(c.getColumnIndex("imagename")));
            categoryInfo.setImageSelRes(c.getString(c.getColumnIndex("imageclickname")));
            categoryInfo.setUuid(c.getString(c.getColumnIndex("uuid")));
            categoryInfo.setIsDel(c.getInt(c.getColumnIndex("isDel")));
            categoryInfo.setUserId(c.getInt(c.getColumnIndex("userId")));
            categoryInfo.setUsertype(c.getInt(c.getColumnIndex("usertype")));
            categoryInfo.setType(c.getInt(c.getColumnIndex("type")));
            categoryInfo.setIsUpdate(c.getInt(c.getColumnIndex("isUpdate")));
            categoryInfo.setUpdateState(c.getInt(c.getColumnIndex("updateState")));
            categoryInfo.setUpdateTime(c.getLong(c.getColumnIndex("updateTime")));
            categoryInfo.setCreateTime(c.getLong(c.getColumnIndex("createTime")));
            list.add(categoryInfo);
        }
        c.close();
        return list;
    }

    /**
     * Reads every category row with type 1 across all users, including rows whose isDel is set.
     * Nothing is sorted, so the order is whatever SQLite returns, and the result is an empty list
     * when nothing matches.
     */
    public List<CategoryInfo> getAllInputCategoryInfo(){
        List<CategoryInfo> list = new ArrayList<CategoryInfo>();
        String sql = "select * from " + TABLE_NAME_category + " where type=?";
        Cursor c = db.rawQuery(sql, new String[]{"1"});

        // The null check keeps the method returning an empty list instead of reading from an
        // absent cursor.
        if (c!=null) {
            while (c.moveToNext()) {
                CategoryInfo categoryInfo = new CategoryInfo();
                categoryInfo.setId(c.getInt(c.getColumnIndex("_id")));
                categoryInfo.setName(c.getString(c.getColumnIndex("name")));
                categoryInfo.setImageRes(c.getString(c.getColumnIndex("imagename")));
                categoryInfo.setImageSelRes(c.getString(c.getColumnIndex("imageclickname")));
                categoryInfo.setUuid(c.getString(c.getColumnIndex("uuid")));
                categoryInfo.setIsDel(c.getInt(c.getColumnIndex("isDel")));
                categoryInfo.setUserId(c.getInt(c.getColumnIndex("userId")));
                categoryInfo.setUsertype(c.getInt(c.getColumnIndex("usertype")));
                categoryInfo.setType(c.getInt(c.getColumnIndex("type")));
                categoryInfo.setIsUpdate(c.getInt(c.getColumnIndex("isUpdate")));
                categoryInfo.setUpdateState(c.getInt(c.getColumnIndex("updateState")));
                categoryInfo.setUpdateTime(c.getLong(c.getColumnIndex("updateTime")));
                categoryInfo.setCreateTime(c.getLong(c.getColumnIndex("createTime")));
                list.add(categoryInfo);
            }
            c.close();
        }
        return list;
    }

    /**
     * Defers the lookup until subscription: the query runs on the computation scheduler and the
     * result is delivered on the Android main thread. On success exactly one onNext follows, then
     * onCompleted.
     */
    public Observable<CategoryInfo> getCategoryInfoByIdObservable(final int categoryId){
            return Observable.create(new Observable.OnSubscribe<CategoryInfo>() {
                @Override
                public void call(Subscriber<? super CategoryInfo> subscriber) {
                String sql = "select * from " + TABLE_NAME_category + " where _id=?";
                Cursor c = db.rawQuery(sql, new String[]{categoryId+""});
                CategoryInfo categoryInfo = null;
                if (c!=null) {
                    // If several rows had this _id, the last one read would be the one kept.
                    while (c.moveToNext()) {
                        categoryInfo = new CategoryInfo();
                        categoryInfo.setId(c.getInt(c.getColumnIndex("_id")));
                        categoryInfo.setName(c.getString(c.getColumnIndex("name")));
                        categoryInfo.setImageRes(c.getString(c.getColumnIndex("imagename")));
                        categoryInfo.setImageSelRes(c.getString(c.getColumnIndex("imageclickname")));
                        categoryInfo.setUuid(c.getString(c.getColumnIndex("uuid")));
                        categoryInfo.setIsDel(c.getInt(c.getColumnIndex("isDel")));
                        categoryInfo.setUserId(c.getInt(c.getColumnIndex("userId")));
                        categoryInfo.setUsertype(c.getInt(c.getColumnIndex("usertype")));
                        categoryInfo.setType(c.getInt(c.getColumnIndex("type")));
                        categoryInfo.setIsUpdate(c.getInt(c.getColumnIndex("isUpdate")));
                        categoryInfo.setUpdateState(c.getInt(c.getColumnIndex("updateState")));
                        categoryInfo.setUpdateTime(c.getLong(c.getColumnIndex("updateTime")));
                        categoryInfo.setCreateTime(c.getLong(c.getColumnIndex("createTime")));
                    }
                    c.close();

                }
                // When no row matched, null is emitted as an ordinary item, so subscribers must
                // accept a null CategoryInfo.
                subscriber.onNext(categoryInfo);
                subscriber.onCompleted();
                }
            }).subscribeOn(Schedulers.computation())
                    .observeOn(AndroidSchedulers.mainThread());
    }

    /**
     * Synchronous counterpart of getCategoryInfoByIdObservable that runs on the caller's thread;
     * it returns null when no row has that _id.
     */
    public CategoryInfo getCategoryInfoById(int categoryId){
        String sql = "select * from " + TABLE_NAME_category + " where _id=?";
        Cursor c = db.rawQuery(sql, new String[]{categoryId+""});
        CategoryInfo categoryInfo = null;
        if (c!=null) {
            while (c.moveToNext()) {
                categoryInfo = new CategoryInfo();
                categoryInfo.setId(c.getInt(c.getColumnIndex("_id")));
                categoryInfo.setName(c.getString(c.getColumnIndex("name")));
                categoryInfo.setImageRes(c.getString(c.getColumnIndex("imagename")));
                categoryInfo.setImageSelRes(c.getString(c.getColumnIndex("imageclickname")));
                categoryInfo.setUuid(c.getString(c.getColumnIndex("uuid")));
                categoryInfo.setIsDel(c.getInt(c.getColumnIndex("isDel")));
                categoryInfo.setUserId(c.getInt(c.getColumnIndex("userId")));
                categoryInfo.setUsertype(c.getInt(c.getColumnIndex("usertype")));
                categoryInfo.setType(c.getInt(c.getColumnIndex("type")));
                categoryInfo.setIsUpdate(c.getInt(c.getColumnIndex("isUpdate")));
                categoryInfo.setUpdateState(c.getInt(c.getColumnIndex("updateState")));
                categoryInfo.setUpdateTime(c.getLong(c.getColumnIndex("updateTime")));
                categoryInfo.setCreateTime(c.getLong(c.getColumnIndex("createTime")));
            }
            c.close();
        }

        return categoryInfo;
    }

    /**
     * Returns the uuid stored for this _id, or the empty string when no row matches.
     */
    public String getCategoryUuidById(int categoryId){
        String sql = "select uuid from " + TABLE_NAME_category + " where _id=?";
        Cursor c = db.rawQuery(sql, new String[]{categoryId+""});
        String uuid = "";
        if (c!=null) {
            while (c.moveToNext()) {
                uuid = c.getString(0);
            }
            c.close();
        }
        return uuid;
    }

    /**
     * Maps a category uuid back to its local _id, and returns -1 when no row carries that uuid.
     * addBookCategoryDatas and delCategoryDatas put the result straight into link rows or their
     * filter, so an unknown uuid becomes categoryId -1 there.
     */
    public int getCategoryIdByUuid(String uuid){
        String sql = "select _id from " + TABLE_NAME_category + " where uuid=?";
        Cursor c = db.rawQuery(sql, new String[]{uuid});
        int id = -1;
        if (c!=null) {
            while (c.moveToNext()) {
                id = c.getInt(0);
            }
            c.close();
        }
        return id;
    }
    /**
     * Returns the stored name for this _id, or the empty string when no row matches.
     */
    public String getCategoryNameById(int categoryId){
        String sql = "select name from " + TABLE_NAME_category + " where _id=?";
        Cursor c = db.rawQuery(sql, new String[]{categoryId+""});
        String categoryname = "";
        if (c!=null) {
            while (c.moveToNext()) {
                categoryname = c.getString(0);
            }
            c.close();
        }
        return categoryname;
    }


    /**
     * Drains the id cursor first, then runs one select per id, so the output keeps the order of
     * the incoming ids. An id with no category row is skipped, and a repeated id gives a repeated
     * entry. The caller hands over the cursor: it is closed here after all lookups.
     */
    private List<CategoryInfo> getList(SQLiteDatabase db, Cursor cursor){
        List<Integer> ids = new ArrayList<Integer>();
        List<CategoryInfo> list = new ArrayList<CategoryInfo>();
        while(cursor.moveToNext()){
            ids.add(cursor.getInt(0));
        }
        if(ids.size() != 0){
            for(int i=0; i<ids.size(); i++){
                String sql = "select * from " + TABLE_NAME_category + " where _id=?";
                Cursor c = db.rawQuery(sql, new String[]{ids.get(i)+""});
                if (c!=null) {
                    while (c.moveToNext()) {
                        CategoryInfo categoryInfo = new CategoryInfo();
                        categoryInfo.setId(c.getInt(c.getColumnIndex("_id")));
                        categoryInfo.setName(c.getString(c.getColumnIndex("name")));
                        categoryInfo.setImageRes(c.getString(c.getColumnIndex("imagename")));
                        categoryInfo.setImageSelRes(c.getString(c.getColumnIndex("imageclickname")));
                        categoryInfo.setUuid(c.getString(c.getColumnIndex("uuid")));
                        categoryInfo.setIsDel(c.getInt(c.getColumnIndex("isDel")));
                        categoryInfo.setUserId(c.getInt(c.getColumnIndex("userId")));
                        categoryInfo.setUsertype(c.getInt(c.getColumnIndex("usertype")));
                        categoryInfo.setType(c.getInt(c.getColumnIndex("type")));
                        categoryInfo.setIsUpdate(c.getInt(c.getColumnIndex("isUpdate")));
                        categoryInfo.setUpdateState(c.getInt(c.getColumnIndex("updateState")));
                        categoryInfo.setUpdateTime(c.getLong(c.getColumnIndex("updateTime")));
                        categoryInfo.setCreateTime(c.getLong(c.getColumnIndex("createTime")));
                        list.add(categoryInfo);
                    }
                    c.close();
                }
            }
        }
        cursor.close();
        return list;
    }

    /**
     * Variant of getList that also requires the given usertype on each category row, so links to
     * categories of another usertype are dropped. It closes the id cursor before the per-id
     * queries instead of after them.
     */
    private List<CategoryInfo> getListUser(SQLiteDatabase db, Cursor cursor, int usertype){
        List<Integer> ids = new ArrayList<Integer>();
        List<CategoryInfo> list = new ArrayList<CategoryInfo>();
        while(cursor.moveToNext()){
            ids.add(cursor.getInt(0));
        }
        cursor.close();
        if(ids.size() != 0){
            for(int i=0; i<ids.size(); i++){
                String sql = "select * from " + TABLE_NAME_category + " where _id=? and usertype=?";
                Cursor c = db.rawQuery(sql, new String[]{ids.get(i)+"",usertype+""});
                if (c!=null) {
                    while (c.moveToNext()) {
                        CategoryInfo categoryInfo = new CategoryInfo();
                        categoryInfo.setId(c.getInt(c.getColumnIndex("_id")));
                        categoryInfo.setName(c.getString(c.getColumnIndex("name")));
                        categoryInfo.setImageRes(c.getString(c.getColumnIndex("imagename")));
                        categoryInfo.setImageSelRes(c.getString(c.getColumnIndex("imageclickname")));
                        categoryInfo.setUuid(c.getString(c.getColumnIndex("uuid")));
                        categoryInfo.setIsDel(c.getInt(c.getColumnIndex("isDel")));
                        categoryInfo.setUserId(c.getInt(c.getColumnIndex("userId")));
                        categoryInfo.setUsertype(c.getInt(c.getColumnIndex("usertype")));
                        categoryInfo.setType(c.getInt(c.getColumnIndex("type")));
                        categoryInfo.setIsUpdate(c.getInt(c.getColumnIndex("isUpdate")));
                        categoryInfo.setUpdateState(c.getInt(c.getColumnIndex("updateState")));
                        categoryInfo.setUpdateTime(c.getLong(c.getColumnIndex("updateTime")));
                        categoryInfo.setCreateTime(c.getLong(c.getColumnIndex("createTime")));
                        list.add(categoryInfo);
                    }
                    c.close();
                }
            }
        }
        return list;
    }

    /**
     * Returns the largest updateTime among this user's category rows with isUpdate 1. An aggregate
     * query always yields one row, so the getCount check passes even when nothing matches; the
     * NULL aggregate is then read through getLong, which Android cursors return as 0.
     */
    public long getMaxCategoryUpdateTime(){
        long time = 0;
        Cursor cursor = db.rawQuery("select max(updateTime) from "+ TABLE_NAME_category+" where userId=? and isUpdate=?", new String[]{Utils.getUserId()+"", "1"});
        if (cursor != null && cursor.getCount() != 0) {
            while(cursor.moveToNext()){
                time = cursor.getLong(0);
            }
            cursor.close();
        }
        return time;
    }

    /**
     * Same calculation over this user's link rows with isUpdate 1.
     */
    public long getMaxBookCategoryUpdateTime(){
        long time = 0;
        Cursor cursor = db.rawQuery("select max(updateTime) from "+ TABLE_NAME_bookcategory+" where userId=? and isUpdate=?", new String[]{Utils.getUserId()+"", "1"});
        if (cursor != null&&cursor.getCount()!=0) {
            while(cursor.moveToNext()){
                time = cursor.getLong(0);
            }
            cursor.close();
        }
        return time;
    }



    /**
     * Builds the upload list of categories this user added or changed (isUpdate 0, updateState 0
     * or 1). Columns map to JSON keys as follows: usertype becomes "type", type becomes
     * "accountType", createTime becomes "insertTime", and imagename and imageclickname become
     * "image" and "imageClick". addCategoryDatas reads these same keys back.
     */
    public JSONArray getAddCatergoryCommitData(){
        JSONArray array = new JSONArray();
        String personId = "" + Utils.getUserId();

        Cursor cursor = db.query(TABLE_NAME_category, new String[] { "name", "usertype" , "createTime", "uuid", "imagename", "imageclickname", "type", "updateTime" }, "isUpdate =? and userId =? and updateState in(?,?)", new String[] { 0 + "", personId, "0", "1"},null, null, null, null);
        while (cursor.moveToNext()) {
            JSONObject obj = new JSONObject();
            // If a put throws, the partly filled object is still added to the array below.
            try {
                obj.put("name", cursor.getString(0));
                obj.put("type", cursor.getInt(1));
                obj.put("insertTime", cursor.getLong(2));
                obj.put("uuid", cursor.getString(3));
                obj.put("image", cursor.getString(4));
                obj.put("imageClick", cursor.getString(5));
                obj.put("accountType", cursor.getInt(6));
                obj.put("updateTime", cursor.getLong(7));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(obj);
        }
        cursor.close();
        return array;
    }

    /**
     * Builds the upload list of category deletions (isUpdate 0, updateState 2), sending only uuid
     * and updateTime. deleteData later removes exactly this set, so this list must be built before
     * that call.
     */
    public JSONArray getDeleteCatergoryCommitData(){
        JSONArray array = new JSONArray();
        String personId = "" + Utils.getUserId();
        Cursor cursor = db.query(TABLE_NAME_category, new String[]{"updateTime", "uuid"}, "isUpdate =? and userId =? and updateState =?", new String[]{0+"", personId, "2"}, null, null, null, null);
        while (cursor.moveToNext()) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("updateTime", cursor.getLong(0));
                obj.put("uuid", cursor.getString(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(obj);
        }
        cursor.close();
        return array;
    }

    /**
     * Builds the upload list of added or changed link rows, sent with the uuids of their book and
     * category instead of local ids. The inner join with ACCOUNTBOOK and CATEGORY leaves out any
     * link whose book or category row no longer exists.
     */
    public JSONArray getAddBookCatergoryCommitData(){
        JSONArray array = new JSONArray();
        String personId = "" + Utils.getUserId();
        String sql = "select b.uuid,c.uuid,bc.uuid,bc.updateTime from " + TABLE_NAME_category + " as c, " + TABLE_NAME_bookcategory + " as bc, ACCOUNTBOOK as b where bc.isUpdate =? and bc.userId =? and bc.updateState in (?,?) and bc.bookId=b._id and bc.categoryId=c._id";
        Cursor cursor = db.rawQuery(sql, new String[]{0+"", personId, "0","1"});
        if(cursor != null){
            // Columns are read by position: 0 is the book uuid, 1 the category uuid, 2 the link
            // uuid and 3 updateTime.
            while (cursor.moveToNext()) {
                JSONObject obj = new JSONObject();
                try {
                    obj.put("bookUuid", cursor.getString(0));
                    obj.put("categoryUuid", cursor.getString(1));
                    obj.put("insertTime", cursor.getLong(3));
                    obj.put("updateTime", cursor.getLong(3));
                    obj.put("uuid", cursor.getString(2));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                array.put(obj);
            }
            cursor.close();
        }

        return array;
    }

    /**
     * Builds the upload list of link deletions (isUpdate 0, updateState 2), with only the link
     * uuid and updateTime.
     */
    public JSONArray getDelBookCatergoryCommitData(){
        JSONArray array = new JSONArray();
        String personId = "" + Utils.getUserId();
        Cursor cursor = db.query(TABLE_NAME_bookcategory, new String[]{"uuid", "updateTime"}, "isUpdate =? and userId =? and updateState=?", new String[]{0+"", personId, "2"}, null, null, null, null);
        while (cursor.moveToNext()) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("uuid", cursor.getString(0));
                obj.put("updateTime", cursor.getLong(1));
            } catch (JSONException e) {
                e.printStackTrace();
            }
            array.put(obj);
        }
        cursor.close();
        return array;
    }

    /**
     * Marks pending category adds and changes as sent by setting isUpdate to 1. This must run only
     * after getAddCatergoryCommitData has read the rows, because afterwards they no longer match
     * its filter. Rows in state 2 are left alone so that deleteData can still find them.
     */
    public void modifyState(){
        String personId = "" + Utils.getUserId();
        ContentValues values = new ContentValues();
        values.put("isUpdate", 1);
        db.update(TABLE_NAME_category, values, "isUpdate =? and userId =? and updateState in (?,?)", new String[] { 0+"", personId, "0", "1"});
    }

    /**
     * Physically removes this user's pending category deletions, which are the same rows
     * getDeleteCatergoryCommitData returns.
     */
    public void deleteData(){
        String personId = "" + Utils.getUserId();
        db.delete(TABLE_NAME_category, "isUpdate =? and userId =? and updateState =?", new String[] { 0 + "", personId, "2" });
    }

    /**
     * Link rows with updateState 0 or 1 are marked here. Rows in state 2 are left for
     * deleteBookCategoryData.
     */
    public void modifyBookCategoryState(){
        // Run only after getAddBookCatergoryCommitData has read these rows, because once isUpdate
        // is 1 they drop out of its filter.
        String personId = "" + Utils.getUserId();
        ContentValues values = new ContentValues();
        values.put("isUpdate", 1);
        db.update(TABLE_NAME_bookcategory, values, "isUpdate =? and userId =? and updateState in (?,?)", new String[] { 0+"", personId, "0", "1"});
    }

    /**
     * Physically removes this user's pending link deletions, which are the same rows
     * getDelBookCatergoryCommitData returns.
     */
    public void deleteBookCategoryData(){
        String personId = "" + Utils.getUserId();
        db.delete(TABLE_NAME_bookcategory, "isUpdate =? and userId =? and updateState =?", new String[] { 0+"", personId, "2" });
    }

    /**
     * Merges downloaded categories keyed by uuid, using the keys getAddCatergoryCommitData writes:
     * cusId becomes the owner, type becomes usertype, accountType becomes type and insertTime
     * becomes createTime. Every merged row gets isUpdate 1, so it is not uploaded again, and isDel
     * 0.
     */
    public void addCategoryDatas(JSONArray array){
        try {
            for (int i = 0; i < array.length(); i++) {
                    // getJSONObject throws when an element is not an object; that ends the whole
                    // loop through the catch below, and rows merged before it stay written.
                    JSONObject obj = (JSONObject) array.getJSONObject(i);
                    if(dbManger.isExist(TABLE_NAME_category, obj.optString("uuid"))){
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("name",obj.optString("name"));
                        contentValues.put("imagename",obj.optString("image"));
                        contentValues.put("imageclickname",obj.optString("imageClick"));
                        contentValues.put("isDel",0);
                        contentValues.put("userId",obj.optInt("cusId"));
                        contentValues.put("usertype",obj.optInt("type"));
                        contentValues.put("type",obj.optInt("accountType"));
                        contentValues.put("isUpdate",1);
                        contentValues.put("updateTime",obj.optLong("updateTime"));
                        contentValues.put("updateState",1);
                        contentValues.put("createTime",obj.optLong("insertTime"));
                        // The update only applies when the local updateTime is not newer. With a
                        // local time of 200, an incoming 150 matches no row and the local edit
                        // stays, while an incoming 250 overwrites it; a NULL local time always
                        // accepts. This path writes updateState 1, and the insert path writes 0.
                        dbManger.updateData(TABLE_NAME_category, contentValues, "uuid=? and (updateTime<=? or updateTime is null)", new String[] { obj.optString("uuid"), "" + obj.optLong("updateTime")});
                    }else{
                        ContentValues contentValues = new ContentValues();
                        contentValues.put("name",obj.optString("name"));
                        contentValues.put("imagename",obj.optString("image"));
                        contentValues.put("imageclickname",obj.optString("imageClick"));
                        contentValues.put("isDel",0);
                        contentValues.put("uuid",obj.optString("uuid"));
                        contentValues.put("userId",obj.optInt("cusId"));
                        contentValues.put("usertype",obj.optInt("type"));
                        contentValues.put("type",obj.optInt("accountType"));
                        contentValues.put("isUpdate",1);
                        contentValues.put("updateTime",obj.optLong("updateTime"));
                        contentValues.put("updateState",0);
                        contentValues.put("createTime",obj.optLong("insertTime"));
                        dbManger.insertData(TABLE_NAME_category, contentValues);
                    }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Merges downloaded link rows by uuid, turning bookUuid into a local id through mBookDbManger
     * and categoryUuid through getCategoryIdByUuid. The referenced books and categories must
     * already be stored; an unknown category uuid ends up as categoryId -1. The owner is always
     * the signed-in user, never a value from the JSON.
     */
    public void addBookCategoryDatas(JSONArray array){
        try {
            for (int i = 0; i < array.length(); i++) {
                JSONObject obj = (JSONObject) array.getJSONObject(i);
                if(dbManger.isExist(TABLE_NAME_bookcategory, obj.optString("uuid"))){
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("bookId",mBookDbManger.getAccountBookIdByUuid(obj.optString("bookUuid")));
                    contentValues.put("categoryId",getCategoryIdByUuid(obj.optString("categoryUuid")));
                    contentValues.put("isDel",0);
                    contentValues.put("userId", Utils.getUserId());
                    contentValues.put("isUpdate",1);
                    contentValues.put("updateTime",obj.optLong("updateTime"));
                    contentValues.put("updateState",1);
                    // Same not-newer rule on updateTime as in addCategoryDatas, with updateState 1
                    // here and 0 on the insert path.
                    dbManger.updateData(TABLE_NAME_bookcategory, contentValues, "uuid=? and (updateTime<=? or updateTime is null)", new String[] { obj.optString("uuid"), "" + obj.optLong("updateTime") });
                }else{
                    ContentValues contentValues = new ContentValues();
                    contentValues.put("bookId",mBookDbManger.getAccountBookIdByUuid(obj.optString("bookUuid")));
                    contentValues.put("categoryId",getCategoryIdByUuid(obj.optString("categoryUuid")));
                    contentValues.put("isDel",0);
                    contentValues.put("userId", Utils.getUserId());
                    contentValues.put("uuid",obj.optString("uuid"));
                    contentValues.put("isUpdate",1);
                    contentValues.put("updateTime",obj.optLong("updateTime"));
                    contentValues.put("updateState",0);
                    dbManger.insertData(TABLE_NAME_bookcategory, contentValues);
                }

            }
            // On the first login of this user, give every book without income categories the default income categories
            if(SharePreferenceHelp.getInstance(mContext).getIntValue("FirstLogin2.1.1", -1) == UserInfo.getCurUserInfo(mContext).getId()){
                // Reached when the stored preference, an int that defaults to -1, equals the
                // current user's id. Nothing here changes that preference, so this block runs on
                // every call while it matches; the zero-count test below keeps a book from being
                // filled twice.
                List<AccountBookInfo> allbooks = getAllAccountBook();
                for(int i=0; i<allbooks.size(); i++){
                    // Counts the book's link rows that point at type 1 categories, with no isDel
                    // or userId filter, so links marked deleted also keep the book from being
                    // filled. COUNT(*) always returns exactly one row.
                    String sql = "select Count(*) from " + TABLE_NAME_bookcategory + " as bc, " + TABLE_NAME_category + " as c where bc.bookId="+allbooks.get(i).get_id()+" and c.type=1 and bc.categoryId=c._id";
                    Cursor c = db.rawQuery(sql, null);
                    if (c!=null) {
                        while (c.moveToNext()) {
                            int count = c.getInt(0);
                            if(count==0){
                                // The set copied into the book: category rows with userId -1,
                                // usertype 0 and type 1.
                                Cursor cursor = db.query(TABLE_NAME_category, new String[]{ "_id","name"}, "userId=? and usertype=? and type=?", new String[]{ "-1","0","1"},null, null, null);
                                if(cursor != null){
                                    while(cursor.moveToNext()){
                                        int id = cursor.getInt(0);
                                        String name = cursor.getString(1);
                                        // New links get isUpdate 0 and updateState 0, so the next
                                        // getAddBookCatergoryCommitData picks them up for upload.
                                        // The owner is the book's userId, the uuid comes from
                                        // Utils.createBookCategoryUuid over the book name joined
                                        // with the category name, and no categoryIndex is set.
                                        String sql1 = "insert into " + TABLE_NAME_bookcategory + "(bookId,categoryId,isDel,userId,uuid,isUpdate,updateTime,updateState) values ("+allbooks.get(i).get_id()+","+ id +",0,"+allbooks.get(i).getUserId()+",'"+Utils.createBookCategoryUuid(allbooks.get(i).getName()+name,allbooks.get(i).getUserId())+"',0,0,0)";
                                        db.execSQL(sql1);
                                    }
                                    cursor.close();
                                }
                            }
                        }
                        c.close();
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Loads the signed-in user's books with isDel 0 from ACCOUNTBOOK, in the order SQLite returns
     * them.
     */
    public List<AccountBookInfo> getAllAccountBook() {
        List<AccountBookInfo> list = new ArrayList<AccountBookInfo>();
        Cursor cursor = db.query("ACCOUNTBOOK", null, "isDel=? and userId=?", new String[]{"0", Utils.getUserId()+""}, null, null, null);
        while (cursor.moveToNext()) {
            AccountBookInfo info = new AccountBookInfo();
            info.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
            info.setName(cursor.getString(cursor.getColumnIndex("name")));
            info.setUserId(cursor.getInt(cursor.getColumnIndex("userId")));
            info.setCreateTime(cursor.getLong(cursor.getColumnIndex("createTime")));
            info.setIsDel(cursor.getInt(cursor.getColumnIndex("isDel")));
            info.setIsUpdate(cursor.getInt(cursor.getColumnIndex("isUpdate")));
            info.setUpdateTime(cursor.getLong(cursor.getColumnIndex("updateTime")));
            info.setUpdateState(cursor.getInt(cursor.getColumnIndex("updateState")));
            info.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
            info.setBugset(cursor.getDouble(cursor.getColumnIndex("bugset")));
            info.setBugsetType(cursor.getInt(cursor.getColumnIndex("bugsettype")));
            info.setBugsetStartTime(cursor.getLong(cursor.getColumnIndex("bugsetStartTime")));
            info.setBugsetEndTime(cursor.getLong(cursor.getColumnIndex("bugsetEndTime")));
            info.setType(cursor.getInt(cursor.getColumnIndex("type")));
            // getColumnIndex returns -1 when the result has no bookIndex column, so the index is
            // only read when that column exists; otherwise the bean keeps its default.
            if(cursor.getColumnIndex("bookIndex")!=-1)
                info.setIndex(cursor.getInt(cursor.getColumnIndex("bookIndex")));
            list.add(info);
        }
        cursor.close();
        return list;
    }


    /**
     * Applies downloaded category deletions. Links that point at the category are marked first,
     * then the category row is removed. The order matters because getCategoryIdByUuid needs the
     * category row to still exist; in the reverse order the lookup would give -1. Elements without
     * a uuid key are skipped.
     */
    public void delCategoryDatas(JSONArray array){
        try {
            for(int i=0; i<array.length(); i++){
                JSONObject obj = (JSONObject) array.getJSONObject(i);
                if(obj !=null && obj.has("uuid")){
                    dbManger.markDeleteDate(TABLE_NAME_bookcategory, "categoryId=?", new String[]{getCategoryIdByUuid(obj.optString("uuid"))+""});
                    dbManger.deleteDate(TABLE_NAME_category, "uuid=?", new String[]{obj.optString("uuid")});
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Applies downloaded link deletions by removing the rows with the given uuid. Elements without
     * a uuid key are skipped, and a non-object element ends the loop through the catch.
     */
    public void delBookCategoryDatas(JSONArray array){
        try {
            for(int i=0; i<array.length(); i++){
                JSONObject obj = (JSONObject) array.getJSONObject(i);
                if(obj !=null && obj.has("uuid")){
                    dbManger.deleteDate(TABLE_NAME_bookcategory, "uuid=?", new String[]{obj.optString("uuid")});
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets isUpdate back to 0 on every row of this user in both tables that had it at 1. Those
     * rows count as pending again and are picked up by the add or delete builders according to
     * their updateState.
     */
    public void resetState(){
        String personId = "" + Utils.getUserId();
        ContentValues values = new ContentValues();
        values.put("isUpdate", 0);
        db.update(TABLE_NAME_category, values, "isUpdate =? and userId =?", new String[] { 1+"", personId});
        db.update(TABLE_NAME_bookcategory, values, "isUpdate =? and userId =?", new String[] { 1+"", personId});
    }

    /**
     * Counts this user's category rows with isUpdate 0 in any updateState, adds and deletions
     * together. The id comes from UserInfo directly instead of Utils.getUserId, with a fixed
     * fallback string when there is no current user.
     */
    public int getCategoryCommitDataLength(){
        String personId = "8888";
        if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
            personId = "" + UserInfo.getCurUserInfo(MeApplication.getApplication()).getId();
        }
        int data = 0;
        Cursor cursor = db.query(TABLE_NAME_category, new String[]{"isUpdate"}, "isUpdate =? and userId =?", new String[]{0 + "", personId + ""}, null, null, null, null);
        if (cursor != null && cursor.getCount() != 0) {
            // getCount gives the number of matching rows; an empty result takes the else branch
            // and still closes the cursor, returning 0.
            data = cursor.getCount();
            cursor.close();
        }else{
            if (cursor != null) {
               cursor.close();
            }
        }
        return data;
    }

    /**
     * Same count over the link table: this user's link rows with isUpdate 0, whatever their
     * updateState.
     */
    public int getBookCategoryCommitDataLength(){
        String personId = "8888";
        if (UserInfo.getCurUserInfo(MeApplication.getApplication()) != null) {
            personId = "" + UserInfo.getCurUserInfo(MeApplication.getApplication()).getId();
        }
        int data = 0;
        Cursor cursor = db.query(TABLE_NAME_bookcategory, new String[]{"isUpdate"}, "isUpdate =? and userId =?", new String[]{0 + "", personId + ""}, null, null, null, null);
        if (cursor != null && cursor.getCount() != 0) {
            data = cursor.getCount();
            cursor.close();
        }else{
            if (cursor != null) {
                cursor.close();
            }
        }
        return data;
    }

    /**
     * Lists uuid and updateTime for all of this user's categories, including those marked deleted,
     * except names that match the LIKE pattern '##_%'. In LIKE the underscore matches exactly one
     * character, so the pattern covers any name of three or more characters that begins with ##.
     */
    public JSONArray getCategoryUuids(){
        JSONArray array = new JSONArray();
        String personId = "" + Utils.getUserId();

        Cursor cursor = db.query(TABLE_NAME_category, new String[] {"uuid", "updateTime"}, "userId =? and name not like '##_%'", new String[] { personId}, null, null, null, null);
        try {

            while (cursor.moveToNext()) {
                JSONObject obj = new JSONObject();
                obj.put("uuid", cursor.getString(0));
                obj.put("updateTime", cursor.getLong(1));
                array.put(obj);
            }
            cursor.close();
        } catch (JSONException e) {
            e.printStackTrace();
            // On a JSONException the cursor is closed here, and the entries built before the
            // failure are still returned.
            cursor.close();
        }

        return array;
    }

    /**
     * Same uuid and updateTime snapshot for every link row of this user, with no name or isDel
     * filter.
     */
    public JSONArray getBookCategoryUuids(){
        JSONArray array = new JSONArray();
        String personId = "" + Utils.getUserId();

        Cursor cursor = db.query(TABLE_NAME_bookcategory, new String[] {"uuid", "updateTime"}, "userId =?", new String[] { personId}, null, null, null, null);
        try {

            while (cursor.moveToNext()) {
                JSONObject obj = new JSONObject();
                obj.put("uuid", cursor.getString(0));
                obj.put("updateTime", cursor.getLong(1));
                array.put(obj);
            }
            cursor.close();
        } catch (JSONException e) {
            e.printStackTrace();
            cursor.close();
        }

        return array;
    }


}
