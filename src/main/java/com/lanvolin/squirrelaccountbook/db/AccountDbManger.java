/*
 * Stores, totals and syncs bookkeeping entries in the ACCOUNT table of a shared SQLite database.
 * Most reads are limited to the current user from Utils.getUserId, and the totals to the current
 * book in MeApplication.CURRECT_BOOK. Rows with isDel 0 are counted, and the sums split money by
 * type: 0 for costs and 1 for income. For upload, rows with isUpdate 0 are pending.
 * getAddCommitData1 and getDeleteCommitData build JSON from them, and modifyState then sets
 * isUpdate to 1 on the add/modify set, so it must run after that set is read. addDatas merges
 * server rows back in by uuid.
 */
package com.lanvolin.squirrelaccountbook.db;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.bean.AccountListInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import lecho.lib.hellocharts.model.PointValue;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One shared instance, created lazily by getInstence; the other managers and the database handle
 * are fetched once, when that instance is built.
 */
public class AccountDbManger {
	private static AccountDbManger manger;
	private static final String TABLE_NAME = "ACCOUNT";
	
	private AccountBookDbManger mBookDbManger= AccountBookDbManger.getInstece();
	private AccountCategoryDbManger mCategoryDbManger = AccountCategoryDbManger.getInstence();
	private DbManger dbManger=DbManger.getInstence();
	private AccountDbManger(){
		
	}
	public static AccountDbManger getInstence(){
		if(manger==null)manger=new AccountDbManger();
		return manger;
	}
	
	/**
	 * Opened once at construction and used by every method without being closed here.
	 */
	private SQLiteDatabase db=DatabaseManager.getInstance().openDatabase();
	public boolean insertAccount(AccountInfo info){
		// The row count is taken before the insert so the new row id can be compared with it.
		int size=getTableCount();
		ContentValues values=new ContentValues();
		values.put("money", info.getMoney());
		values.put("textInfo", info.getTextInfo());
		values.put("localImagePath", info.getLocalImagePath());
		values.put("remoteImagePath", info.getRemoteImagePath());
		values.put("accountBookId", info.getAccountBookId());
		values.put("localCreateTime", info.getLocalCreateTime());
		values.put("categoryId", info.getCategoryId());
		values.put("type", info.getType());
		values.put("isAutoRecode", info.getIsAutoRecode());
		values.put("autoRecodeType", info.getAutoRecodeType());
		values.put("accountId", info.getAccountId());
		values.put("autoRecodeId", info.getAutoRecodeId());
		values.put("isDel", info.getIsDel());
		values.put("isUpdate", info.getIsUpdate());
		values.put("updateTime", info.getUpdateTime());
		values.put("updateState", info.getUpdateState());
		values.put("uuid", info.getUuid());
		values.put("userId", info.getUserId());
		values.put("label", info.getLabel());
		long rowId=db.insert(TABLE_NAME, null, values);
		// A failed insert returns -1, which is never greater than a count, so failure yields
		// false.
		if(rowId>size)return true;
		return false;
	}
	
	public boolean updateAccount(AccountInfo mInfo){
		ContentValues values=new ContentValues();
		values.put("money", mInfo.getMoney());
		values.put("textInfo", mInfo.getTextInfo());
		values.put("localImagePath", mInfo.getLocalImagePath());
		values.put("remoteImagePath", mInfo.getRemoteImagePath());
		values.put("accountBookId",mInfo.getAccountBookId());
		values.put("localCreateTime", mInfo.getLocalCreateTime());
		values.put("categoryId",mInfo.getCategoryId());
		values.put("type", mInfo.getType());
		values.put("accountId", mInfo.getAccountId());
		values.put("isAutoRecode", mInfo.getIsAutoRecode());
		values.put("autoRecodeType", mInfo.getAutoRecodeType());
		values.put("autoRecodeId", mInfo.getAutoRecodeId());
		values.put("isDel", mInfo.getIsDel());
		values.put("isUpdate", mInfo.getIsUpdate());
		values.put("updateTime", mInfo.getUpdateTime());
		values.put("updateState",mInfo.getUpdateState());
		values.put("uuid", mInfo.getUuid());
		values.put("userId",mInfo.getUserId());
		values.put("label", mInfo.getLabel());
		// Matches on both the row id and the userId carried by mInfo, so the row is only changed
		// if it belongs to the user stored in mInfo; true means at least one row changed.
		int count=db.update(TABLE_NAME, values, "_id=? and userId=?", new String[]{""+mInfo.get_id(),""+mInfo.getUserId()});
		return count<=0?false:true;
		
	}
	
	public AccountListInfo getAccountInfoById(int id){
		// Inner joins on ACCOUNTBOOK and CATEGORY, so an entry whose book or category row is
		// missing is not found; bn, cn and cI are aliases for the joined names and image.
		String sql="select a.*,b.name as bn,c.name as cn,c.imageclickname as cI from ACCOUNT as a,ACCOUNTBOOK as b,CATEGORY as c where a.userId=? and a.isDel=0 and a._id=?"
		+" and a.accountBookId=b._id and a.categoryId=c._id"; 
				
		Cursor cursor=db.rawQuery(sql,new String[]{Utils.getUserId()+"",id+""});
		// Stays null when nothing matches; if several rows matched, the last one would win.
		AccountListInfo info = null;
		if(cursor!=null){
		    while(cursor.moveToNext()){
		    	info = new AccountListInfo();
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
		    	info.setState(0);
		    }
		    cursor.close();
		  }
		return info;
	}
	
	/**
	 * 获取表格中数据条数
	 */
	public int getTableCount(){
		// Counts every row in the table, whatever its user or isDel flag; the ordering has no
		// effect on the count.
		Cursor cursor=db.query(TABLE_NAME, null, null, null, null, null, "_id desc");
		int count=cursor.getCount();
		cursor.close();
		return count;
	}
	
	/**
	 * 获取最新记账时间
	 */
	public long getMaxInsertTime(){
		long time=0;
		// The book id is concatenated into the SQL, while the user id is bound; max() returns a
		// single row even when no entries match.
		String sql="select max(localCreateTime) from "+TABLE_NAME+" where userId=? and isDel=0 and accountBookId="+MeApplication.CURRECT_BOOK.get_id();
		Cursor cursor=db.rawQuery(sql, new String[]{Utils.getUserId()+""});
		if(cursor!=null&&cursor.getCount()!=0){
			while(cursor.moveToNext()){
				time=cursor.getLong(0);
			}
			cursor.close();
		}
		return time;
	}
	
	/**
	 * 获取最早记账时间
	 */
	public long getMinInsertTime(){
		long time=0;
		// Same query as getMaxInsertTime but with min(), giving the earliest entry time in the
		// current book.
		String sql="select min(localCreateTime) from "+TABLE_NAME+" where userId=? and isDel=0 and accountBookId="+MeApplication.CURRECT_BOOK.get_id();
		Cursor cursor=db.rawQuery(sql, new String[]{Utils.getUserId()+""});
		if(cursor!=null&&cursor.getCount()!=0){
			while(cursor.moveToNext()){
				time=cursor.getLong(0);
			}
			cursor.close();
		}
		return time;
	}
	
	/**
	 * 获取当月总支出
	 * @param mcalendar
	 */
	public Double getMonthCastSum(Calendar mcalendar){
		// The upper bound is exclusive, so a row stamped exactly at getMonthEnd is not counted;
		// month comes from Calendar.MONTH and is zero-based.
		String sql="select sum(money)  from "+AccountDbManger.TABLE_NAME+" where isDel = ? and userId=? and type=? and localCreateTime>=? and localCreateTime<? and accountBookId=?";
		Cursor mCursor=db.rawQuery(sql, new String[]{0+"",Utils.getUserId()+"",0+"",Utils.getMonthFirst(mcalendar.get(Calendar.YEAR),mcalendar.get(Calendar.MONTH))+"",Utils.getMonthEnd(mcalendar.get(Calendar.YEAR),mcalendar.get(Calendar.MONTH))+"",MeApplication.CURRECT_BOOK.get_id()+""});
		Double d=0d;
		// sum() always yields one row, so moveToFirst succeeds even with no matching entries.
		if(mCursor.moveToFirst()){
			d=mCursor.getDouble(0);
		}
		mCursor.close();
		return d;
		
	}
	
	/**
	 * 获取月支出总额
	 * @param year
	 * @param month
	 */
	public double getMonthCost(int year,int month){
		String sql1="select sum(money) from "+TABLE_NAME+" where localCreateTime>=? and localCreateTime<?"
		+" and isDel=? and userId=? and accountBookId=? and type=?";
		// Same range as getMonthCastSum, but from explicit year and zero-based month; type 0
		// selects costs.
		Cursor cursor=db.rawQuery(sql1, new String[]{Utils.getMonthFirst(year,month)+"",Utils.getMonthEnd(year,month)+"",
				0+"",Utils.getUserId()+"",MeApplication.CURRECT_BOOK.get_id()+"",0+""});
		double cast=0d;
		if(cursor!=null){
			while(cursor.moveToNext()){
				cast=cursor.getDouble(0);
			}
			cursor.close();
		}
		return cast;
	}
	
	/**
	 * 获取月收入总额
	 * @param year
	 * @param month
	 */
	public double getMonthInput(int year,int month){
		String sql1="select sum(money) from "+TABLE_NAME+" where localCreateTime>=? and localCreateTime<?"
		+" and isDel=? and userId=? and accountBookId=? and type=?";
		// Identical to getMonthCost except that type is bound to 1, summing income instead.
		Cursor cursor=db.rawQuery(sql1, new String[]{Utils.getMonthFirst(year,month)+"",Utils.getMonthEnd(year,month)+"",
				0+"",Utils.getUserId()+"",MeApplication.CURRECT_BOOK.get_id()+"",1+""});
		double cast=0d;
		if(cursor!=null){
			while(cursor.moveToNext()){
				cast=cursor.getDouble(0);
			}
			cursor.close();
		}
		return cast;
	}
	
	/**
	 * 获取季度总支出
	 * @param mcalendar
	 */
	public double getQuaterCost(Calendar mcalendar){
		
		int year=mcalendar.get(Calendar.YEAR);
		int month=mcalendar.get(Calendar.MONTH);
		int beforeMonth=month;
		// Maps the zero-based month to the first month of its quarter, e.g. 4 (May) gives 3
		// (April) and 10 (November) gives 9.
		switch (month) {
		case 0:
		case 1:
		case 2:
			beforeMonth=0;
			break;
		case 3:
		case 4:
		case 5:
			beforeMonth=3;
			break;
		case 6:
		case 7:
		case 8:
			beforeMonth=6;
			break;
		case 9:
		case 10:
		case 11:
			beforeMonth=9;
			break;
		}
		int endmonth=beforeMonth+3;
		int endyear=year;
		// Only the last quarter wraps: beforeMonth 9 gives endmonth 12, which becomes month 0 of
		// the next year.
		if(endmonth>11){
			endmonth=endmonth-12;
			endyear++;
		}
		
		String sql1="select sum(money) from "+TABLE_NAME+" where localCreateTime>=? and localCreateTime<?"
				+" and isDel=? and userId=? and accountBookId=? and type=?";
		// The range runs from the first day of the quarter's first month up to the first day of
		// endmonth, the next quarter's first month.
		Cursor cursor=db.rawQuery(sql1, new String[]{Utils.getMonthFirst(year,beforeMonth)+"",
				Utils.getMonthFirst(endyear, endmonth)+"",
				0+"",Utils.getUserId()+"",MeApplication.CURRECT_BOOK.get_id()+"",0+""});
		double cast=0d;
		if(cursor!=null){
			while(cursor.moveToNext()){
				cast=cursor.getDouble(0);
			}
			cursor.close();
		}
		return cast;
	}

	/**
	 * 获取当年总支出
	 * @param mCalendar
	 */
	public double getYearCost(Calendar mCalendar){
		String sql1="select sum(money) from "+TABLE_NAME+"" +
				" where localCreateTime>=? and localCreateTime<?"
				+" and isDel=? and userId=? and accountBookId=? and type=?";
		// Runs from the start of month 0 to getMonthEnd of month 11 of the calendar's year, upper
		// bound exclusive.
		Cursor cursor=db.rawQuery(sql1, new String[]{Utils.getMonthFirst(mCalendar.get(Calendar.YEAR),0)+"",
				Utils.getMonthEnd(mCalendar.get(Calendar.YEAR),11)+"",
				0+"",Utils.getUserId()+"",MeApplication.CURRECT_BOOK.get_id()+"",0+""});
		double cast=0d;
		if(cursor!=null){
			while(cursor.moveToNext()){
				cast=cursor.getDouble(0);
			}
			cursor.close();
		}
		return cast;
	}
	
	/**
	 * 获取截至某年某月的累计支出(最早~该年该月)
	 * @param year
	 * @param month
	 */
	public Double getTotalCastAll(int year,int month){
		String sql="select sum(money) from "+TABLE_NAME+" where localCreateTime>=? and localCreateTime<?"
		+" and isDel=? and userId=? and accountBookId=? and type=?";
		// The lower bound is getMonthFirst(0,0), so the sum covers entries from that point up to
		// the end of the given month.
		Cursor mCursor=db.rawQuery(sql, new String[]{Utils.getMonthFirst(0,0)+"",Utils.getMonthEnd(year,month)+"",
				0+"",Utils.getUserId()+"",MeApplication.CURRECT_BOOK.get_id()+"",0+""});
		Double d=0d;
		if(mCursor.moveToFirst()){
			d=mCursor.getDouble(0);
		}
		mCursor.close();
		return d;
		
	}
	
	/**
	 * 获取截至某年某月的累计收入
	 * @param year
	 * @param month
	 */
	public Double getTotalInputAll(int year,int month){
		String sql="select sum(money) from "+TABLE_NAME+" where localCreateTime>=? and localCreateTime<?"
		+" and isDel=? and userId=? and accountBookId=? and type=?";
		// Same as getTotalCastAll with type 1, summing income.
		Cursor mCursor=db.rawQuery(sql, new String[]{Utils.getMonthFirst(0,0)+"",Utils.getMonthEnd(year,month)+"",
				0+"",Utils.getUserId()+"",MeApplication.CURRECT_BOOK.get_id()+"",1+""});
		Double d=0d;
		if(mCursor.moveToFirst()){
			d=mCursor.getDouble(0);
		}
		mCursor.close();
		return d;
		
	}
	
	/**
	 * 获得总支出
	 */
	public Double getTotalCast(){
		// No time limit: every non-deleted cost entry of the current user in the current book.
		String sql="select sum(money)  from "+AccountDbManger.TABLE_NAME+" where isDel = ? and type=? and userId=? and accountBookId=?";
		Cursor mCursor=db.rawQuery(sql, new String[]{0+"",0+"",Utils.getUserId()+"",MeApplication.CURRECT_BOOK.get_id()+""});
		Double d=0d;
		if(mCursor.moveToFirst()){
			d=mCursor.getDouble(0);
		}
		mCursor.close();
		return d;
		
	}
	
	/**
	 * 获取当天支出总额
	 * @param date
	 */
	public synchronized double getDayCost(String date){
		// Only an empty string is replaced by today's date; a null date is not.
		if(date!=null&&date.equals("")){
			date=Utils.ymd.format(new Date());
		}
		String sql1="select sum(money) from "+TABLE_NAME+" where localCreateTime>=? and localCreateTime<?"
		+" and isDel=? and userId=? and accountBookId=? and type=?";
		// The time text is appended directly to date, so date must already be in the form
		// Utils.parseDate expects once "00:00:00" or "23:59:59" is added.
		Cursor cursor=db.rawQuery(sql1, new String[]{Utils.parseDate(date+"00:00:00")+"",Utils.parseDate(date+"23:59:59")+"",
				0+"",Utils.getUserId()+"",MeApplication.CURRECT_BOOK.get_id()+"",0+""});
		double cast=0d;
		if(cursor!=null){
			while(cursor.moveToNext()){
				cast=cursor.getDouble(0);
			}
			cursor.close();
		}
		return cast;
	}
	
	/**
	 * 获得用户待提交的新增/修改账户记录
	 */
	public JSONArray getAddCommitData1(){
		JSONArray array=new JSONArray();
		String personId=Utils.getUserId()+"";
        // Columns are read by position because a.uuid, b.uuid and c.uuid share a name: 8 is the
        // entry uuid, 11 the book uuid and 12 the category uuid.
        String sql="select a.money,a.localCreateTime,a.isAutoRecode,a.categoryId,a.accountBookId,a.type,a.textInfo,a.localImagePath,a.uuid,a.autoRecodeType,a.updateTime,"
        +"b.uuid,c.uuid,a.label,a.accountId from "
        +TABLE_NAME+" as a,ACCOUNTBOOK as b,CATEGORY as c"
        +" where a.isUpdate =? and a.userId =? and a.updateState in(?,?) and a.accountBookId=b._id and a.categoryId=c._id";
        // Selects pending rows (isUpdate 0) whose updateState is 0 or 1; rows with state 2 go
        // through getDeleteCommitData instead.
        Cursor cursor=db.rawQuery(sql,new String[]{"0",personId,"0","1"});
        while(cursor.moveToNext()){
        	JSONObject obj=new JSONObject();
        	try {
				obj.put("cost", cursor.getString(0));
	        	obj.put("isAuto", cursor.getInt(2));
	        	obj.put("insertTime", cursor.getLong(1));
	        	obj.put("accountBookUuid", cursor.getString(11));
	        	obj.put("categoryUuid", cursor.getString(12));
	        	obj.put("type", cursor.getInt(5));
	        	obj.put("description", cursor.getString(6));
	        	String imgPath=cursor.getString(7);
	        	String name="";
	        	// photoName is the last path segment, e.g. "/sdcard/img/a.jpg" gives "a.jpg"; it
	        	// stays empty when there is no local path.
	        	if(imgPath!=null&&!"".equals(imgPath))
	        		name=imgPath.substring(imgPath.lastIndexOf("/")+1,imgPath.length());
	        	obj.put("imgPath", imgPath);
	        	obj.put("photoName", name);
	        	obj.put("uuid", cursor.getString(8));
	        	obj.put("autoType", cursor.getInt(9));
	        	obj.put("updateTime", cursor.getLong(10));
	        	obj.put("label",cursor.getString(13));
	        	// Turns the local account id into its uuid with one lookup per row.
	        	obj.put("accountUuid",UserAccountDbManger.getInstece().getAccountUuidById(cursor.getInt(14)));
			} catch (JSONException e) {
				e.printStackTrace();
			}
        	array.put(obj);
        }
        cursor.close();
        return array;
	}
	
	/**
	 * 获得用户删除的账户记录
	 */
	public JSONArray getDeleteCommitData(){
		JSONArray array=new JSONArray();
		String personId=Utils.getUserId()+"";
        // Only updateTime and uuid are sent for deletions; modifyState does not clear these rows.
        Cursor cursor=db.query(TABLE_NAME, new String[]{"updateTime","uuid"}, 
        		"isUpdate =? and userId =? and updateState =?", new String[]{"0",personId,"2"}, null, null, null);
         while(cursor.moveToNext()){
        	JSONObject obj=new JSONObject();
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
	
	public void modifyState(){
		String personId=Utils.getUserId()+"";
		ContentValues values=new ContentValues();
		values.put("isUpdate", 1);
		// Uses the same filter as getAddCommitData1 but without the joins, so pending rows lacking
		// a matching book or category are marked as well.
		db.update(TABLE_NAME, values, "isUpdate =? and userId =? and updateState in(?,?)", 
				new String[]{"0",personId,"0","1"});
	}
	
	/**
	 * 添加提交数据到账户表
	 * @param array
	 */
	public void addDatas(JSONArray array){
		try {
			for(int i=0;i<array.length();i++){
				JSONObject obj=array.getJSONObject(i);
				// An existing uuid updates the local row, and an unknown one inserts a new row;
				// either way isUpdate is 1, so merged rows are not uploaded again.
				if(dbManger.isExist(TABLE_NAME,obj.optString("uuid"))){
					ContentValues values=new ContentValues();
					values.put("money", obj.optDouble("cost"));
					values.put("textInfo", obj.optString("description"));
					values.put("localImagePath", "");
					// Resolves the book and category from their server uuids into local ids.
					values.put("accountBookId",mBookDbManger.getAccountBookIdByUuid(obj.optString("bookUuid")));
					values.put("localCreateTime",obj.optLong("insertTime"));
					values.put("categoryId", mCategoryDbManger.getCategoryIdByUuid(obj.optString("categoryUuid")));
					values.put("type", obj.optInt("type"));
					values.put("isAutoRecode", obj.optInt("isAuto"));
					values.put("autoRecodeType",obj.optInt("autoType"));
					values.put("isDel",0);
					values.put("isUpdate",1);
					values.put("updateTime", obj.optLong("updateTime"));
					values.put("updateState",1);
					values.put("userId",Utils.getUserId());
					values.put("remoteImagePath", obj.optString("photoURL"));
					values.put("label", obj.optString("label"));
					// A missing or blank accountUuid falls back to the default account id.
					values.put("accountId", Utils.isBlank(obj.optString("accountUuid",null))?
							UserAccountDbManger.getInstece().getDefaultAccountId()
							:UserAccountDbManger.getInstece().getAccountIdByUuid(obj.optString("accountUuid")));
					// Applies only when the local updateTime is not newer than the incoming one,
					// or is null, so a later local edit is kept.
					dbManger.updateData(TABLE_NAME,values,"uuid=? and (updateTime<=? or updateTime is null)",
							new String[]{obj.optString("uuid"),obj.optLong("updateTime")+""});
				}else{
					ContentValues values=new ContentValues();
					values.put("money", obj.optDouble("cost"));
					values.put("textInfo", obj.optString("description"));
					values.put("localImagePath", "");
					values.put("accountBookId",mBookDbManger.getAccountBookIdByUuid(obj.optString("bookUuid")));
					values.put("localCreateTime",obj.optLong("insertTime"));
					values.put("categoryId", mCategoryDbManger.getCategoryIdByUuid(obj.optString("categoryUuid")));
					values.put("type", obj.optInt("type"));
					values.put("isAutoRecode", obj.optInt("isAuto"));
					values.put("autoRecodeType",obj.optInt("autoType"));
					values.put("isDel",0);
					values.put("uuid", obj.optString("uuid"));
					values.put("isUpdate",1);
					values.put("updateTime", obj.optLong("updateTime"));
					// Inserted rows get updateState 0, while updated rows above get 1.
					values.put("updateState",0);
					values.put("userId",Utils.getUserId());
					values.put("remoteImagePath", obj.optString("photoURL"));
					values.put("label", obj.optString("label"));
					values.put("accountId", Utils.isBlank(obj.optString("accountUuid",null))?
							UserAccountDbManger.getInstece().getDefaultAccountId()
							:UserAccountDbManger.getInstece().getAccountIdByUuid(obj.optString("accountUuid")));
					dbManger.insertData(TABLE_NAME,values);
				}
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
		

	}
	
	/**
	 * 提交数据的长度
	 */
	public int getCommitDataLength(){
		String personId="8888";
		// When there is no current user, the fixed id string above is used instead.
		if(UserInfo.getCurUserInfo(MeApplication.getApplication())!=null)
			personId=UserInfo.getCurUserInfo(MeApplication.getApplication()).getId()+"";
		int count=0;
		// Counts every pending row for that user, deletions included.
		Cursor cursor=db.query(TABLE_NAME, new String[]{"isUpdate"}, 
        		"isUpdate =? and userId =?", new String[]{"0",personId}, null, null, null);
		if(cursor!=null&&cursor.getCount()!=0){
			cursor.close();
			count=cursor.getCount();
		}else{
			if(cursor!=null)
		     cursor.close();
			count=0;
		}
		return count;
	}
	
	/**
	 * 需要提交的图片长度
	 */
	public int getCommitImageDataLength(){
		String personId="8888";
		if(UserInfo.getCurUserInfo(MeApplication.getApplication())!=null)
			personId=UserInfo.getCurUserInfo(MeApplication.getApplication()).getId()+"";
		int count=0;
		// Counts rows whose image is still marked as not uploaded (isImageUpdate 0).
		Cursor cursor=db.query(TABLE_NAME, new String[]{"isImageUpdate"}, 
        		"isImageUpdate=? and userId =?", new String[]{"0",personId}, null, null, null);
		if(cursor!=null&&cursor.getCount()!=0){
			cursor.close();
			count=cursor.getCount();
		}else{
			if(cursor!=null)
		     cursor.close();
			count=0;
		}
		return count;
	}
	
	/**
	 * 获取需要提交的本地图片
	 */
	public Map<String,File> getAddImageFiles(){
		
		String personId=Utils.getUserId()+"";
		String sql="select localImagePath,uuid from "+TABLE_NAME+" where "+
		"isImageUpdate =? and userId =?";
		Cursor cursor=db.rawQuery(sql, new String[]{"0",personId});
			Map<String,File> tempMap=new HashMap<String,File>();
	        if(cursor!=null){
	        	 while(cursor.moveToNext()){
	        		String imageName=cursor.getString(0);
	        		String bookUuid=cursor.getString(1);
	        		// 无图片或本地文件已不存在的记录直接标记为已上传
	        		if(Utils.isBlank(imageName)){
	        			ContentValues values=new ContentValues();
	        			values.put("localImagePath", "");
	        			values.put("isImageUpdate",1);
	        			// The update matches by uuid alone, regardless of user, while this cursor
	        			// is still being read.
	        			db.update(TABLE_NAME, values, "uuid=?", new String[]{cursor.getString(1)});
	        		}else{
	        			 File file=new File(imageName);
	        			 if(!file.exists()){
	        					ContentValues values2=new ContentValues();
	        					values2.put("localImagePath", "");
	        					values2.put("isImageUpdate",1);
	        					db.update(TABLE_NAME, values2, "uuid=?", new String[]{cursor.getString(1)});
	    	        		}else{
	    	        			 // The map is keyed by the row's uuid; a row with a blank uuid and
	    	        			 // an existing file is skipped and stays pending.
	    	        			 if(!Utils.isBlank(bookUuid))
	    				        tempMap.put(bookUuid, file);
	    	        		}
	        		}
	        	 }
	        	 cursor.close();
	        }
		
		
		return tempMap;
	}
	
	/**
	 * 获取所有收入支出数据的uuid
	 */
	public JSONArray getAccountUuids(){
		JSONArray array=new JSONArray();
		String personId=Utils.getUserId()+"";
		// Includes deleted rows; in LIKE, _ matches any one character, so text such as "##x" is
		// excluded while a plain "##" is kept; a NULL textInfo also fails NOT LIKE and is
		// excluded.
		Cursor cursor=db.query(TABLE_NAME, new String[]{"uuid","updateTime"},"userId =? and textInfo not like '##_%'", new String[]{personId}, null, null, null);
		try{
		while(cursor.moveToNext()){
			JSONObject obj=new JSONObject();
			obj.put("uuid", cursor.getString(0));
			obj.put("updateTime", cursor.getLong(1));
			array.put(obj);
			}
		}catch(JSONException e){
			e.printStackTrace();
		}finally{
			cursor.close();
		}
		return array;
	}
	
	/**
	 * 从startDay到endDay，按天统计指定类型的金额，生成折线图数据
	 * @param startDay 
	 * @param endDay
	 * @param type
	 */
	public List<PointValue> getDayByMonths(long startDay,long endDay,int type){
		// localCreateTime is in milliseconds, so it is divided by 1000 for 'unixepoch';
		// substr(...,9) of "YYYY-MM-DD" keeps the two-digit day, e.g. "07".
		String sql1="SELECT sum(money),substr(date(localCreateTime/1000,'unixepoch','localtime'),9)" +
				" from "+TABLE_NAME+
				" where localCreateTime>="+startDay+" and localCreateTime<="+endDay+
				" and isDel=? and userId="+Utils.getUserId()+
				" and accountBookId="+MeApplication.CURRECT_BOOK.get_id()+
				" and type="+type+
				" group by date(localCreateTime/1000,'unixepoch','localtime')" +
				" order by date(localCreateTime/1000,'unixepoch','localtime')";
		List<PointValue> list=new ArrayList<PointValue>();
		Cursor cursor=db.rawQuery(sql1, new String[]{0+""});
		if(cursor!=null){
		 	while(cursor.moveToNext()){
		 		// x is the day of the month and y is the day's sum read as an int, so 12.5 becomes
		 		// 12; days without entries give no point.
		 		PointValue line=new PointValue(cursor.getFloat(1),cursor.getInt(0));
		 		list.add(line);
		 	}
		 	cursor.close();
		 }
		return list;
	}
	
	
	
}
