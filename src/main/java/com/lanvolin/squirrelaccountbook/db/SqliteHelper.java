/*
 * Creates the app's SQLite database and migrates it to schema version 9 through the
 * SQLiteOpenHelper callbacks. A new file is built in the version-1 layout with its seed rows and
 * then taken through every upgrade step, so new and existing installs follow the same migration
 * path. Most steps rename live tables to *_old names, create the new layout, copy rows across with
 * INSERT ... SELECT and drop the copies. They then seed template rows owned by user id -1.
 * Template links name categories and books by row id, so the seed methods depend on running in
 * their fixed order on freshly created tables.
 */
package com.lanvolin.squirrelaccountbook.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A single instance is shared through getInstence. Every migration helper below works on the
 * database handed to onCreate or onUpgrade and does not open one of its own.
 */
public class SqliteHelper extends SQLiteOpenHelper{
	/**
	 * File name the helper opens. Changing it makes the app start from a new, empty database.
	 */
	private static final String DB_NAME="info_db";

	/**
	 * Target schema version. onUpgrade runs steps for i up to VERSION - 1, so raising this value
	 * needs a new case that upgrades from the previous value.
	 */
	private static final int VERSION=9;

	/**
	 * Built when the class is first loaded, using whatever context MeApplication.getApplication()
	 * returns at that moment.
	 */
	private static SqliteHelper helper=new SqliteHelper(MeApplication.getApplication());
	
//  1:创建用户表 Person 	
	public static final String TABLE_PERSON="PERSON";
	
//  2:创建账单表 Account
	public static final String TABLE_ACCOUNT="ACCOUNT";
	
//  3:创建帐本表 AccountBook
	public static final String TABLE_ACCOUNTBOOK="ACCOUNTBOOK";
	
//  4:创建类别表 Category
	public static final String TABLE_CATEGORY="CATEGORY";
	
//	5:创建类别帐本连接表 BookCategory
	public static final String TABLE_BOOKCATEGORY="BOOKCATEGORY";
	
//  6:创建标签表 Label
	public static final String TABLE_LABLE="LABLE";
	
//  7:创建消息表 Message
	public static final String TABLE_MESSAGE="MESSAGE";
	
//  8:创建自动记账表 AutoAccount
	public static final String TABLE_AUTOACCOUNT="AUTOACCOUNT";
	
//  9:创建预算记账表 BugSet
	public static final String TABLE_BUGSET="BUGSET";
	
//  10:创建任务表 Task
	public static final String TABLE_TASK="TASK";

	public static final String TABLE_HELLO="HELLO";//第八版新增

	public static final String TABLE_USERACCOUNT="UserAccount";//第九版新增

	public static final String TABLE_ACCOUNT_DETAIL="AccountDetail";//第九版新增

	/**
	 * Lets a caller open another file name or version with this class's onCreate and onUpgrade
	 * logic; the shared helper does not use it.
	 */
	public SqliteHelper(Context context, String name,
			SQLiteDatabase.CursorFactory factory, int version) {
		super(context, name, factory, version);
	}
	
	/**
	 * Private, so other code reaches info_db only through the shared helper.
	 */
	private SqliteHelper(Context context) {
		super(context, DB_NAME, null, VERSION);
	}
	
	/**
	 * Returns the instance built at class load; no new helper is created per call.
	 */
	public static SqliteHelper getInstence() {
		return helper;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Builds the eight version-1 tables. CATEGORY and LABLE do not exist yet at this point.
		createVersion1Db(db);
		// Seeds four template books under personId -1, plus their category links by name. The
		// version-5 step later reads only user-created links, so these template rows are not
		// carried forward.
		initVersion1Db(db);

		// Replays every upgrade from 1 to VERSION on the new file, so the result matches an
		// upgraded install. Case 4, for example, finds BUGSET present because createVersion1Db
		// made it, and takes the upgradeToVersion5 branch. SQLiteOpenHelper runs onCreate inside a
		// transaction, so an exception thrown out of here undoes the whole creation.
		onUpgrade(db,1,VERSION);//创建当前版本的表
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Each pass upgrades from version i to i + 1. Old 6 and new 9 run cases 6, 7 and 8 in that
		// order, and each step relies on the columns the earlier steps left behind.
		for(int i = oldVersion;i < newVersion;i++){
			switch (i) {
				// No schema work is tied to these versions, so these passes do nothing.
				case 1:break;
				case 2:break;
				// Version 3 to 4 adds the flag columns and fills null sync fields in the version-1
				// tables.
				case 3:upgradeToVersion4(db);break;
				case 4:{
					// Whether BUGSET exists separates the two version-4 layouts. With no BUGSET,
					// the tables already use the newer column names and are copied column for
					// column. Otherwise they still have the version-1 layout and need the full
					// remapping in upgradeToVersion5.
					String sql="select count(*) as c from sqlite_master where type ='table' and name ='"+ TABLE_BUGSET +"';";
					Cursor cursor=db.rawQuery(sql, null);
					// The count query always yields one row, so moveToNext normally succeeds;
					// count 0 means BUGSET is absent.
					if(cursor.moveToNext()){
						int count=cursor.getInt(0);
						if(count==0){
							cursor.close();
							// The cursor is closed before migrating. The break leaves the switch,
							// so the isImageUpdate ALTER below runs only on the upgradeToVersion5
							// branch; upgradeToVersion5FroOld adds that column inside its own
							// body.
							upgradeToVersion5FroOld(db);
							break;
						}
					}
					cursor.close();
					// Remaps version-1 data into the new tables and seeds categories, template
					// books and template links before the version-4 column is restored.
					upgradeToVersion5(db);
					// createNewTables drops the version 4 column; AccountDbManger and SyncUploadService still use it.
					db.execSQL("ALTER TABLE ACCOUNT ADD COLUMN isImageUpdate INTEGER DEFAULT 0");
				}break;
				// Version 5 to 6 adds default labels, rebuilds BOOKCATEGORY with a categoryIndex
				// column and links the income categories into every user book.
				case 5:upgradeToVersion6(db);break;
				// Version 6 to 7 adds the book modelType column; version 7 to 8 adds the HELLO
				// table.
				case 6:upgradeToVersion7(db);break;
				case 7:upgradeToVersion8(db);break;
				// Version 8 to 9 expects ACCOUNT and TASK in the shape versions 5 to 8 left them,
				// which the ascending loop guarantees.
				case 8:upgradeToVersion9(db);break;
				case VERSION:break;
			}
		}
	}


	/**
	 * 升级到第四版本
	 * @param db
	 */
	private void upgradeToVersion4(SQLiteDatabase db) {
		// Each added column defaults to 0, so existing rows read as unset. SQLite rejects ADD
		// COLUMN for a name that already exists, so this step can succeed only once per database.
		String isimageupdate="ALTER TABLE ACCOUNT ADD COLUMN isImageUpdate INTEGER DEFAULT 0";
		String ischecked="ALTER TABLE PERSON ADD COLUMN isChecked INTEGER DEFAULT 0";
		String isupdateitem="ALTER TABLE PERSON ADD COLUMN isUpdate INTEGER DEFAULT 0";
		String isupdateimageitem="ALTER TABLE PERSON ADD COLUMN isUpdateImage INTEGER DEFAULT 0";
		String isdownload="ALTER TABLE PERSON ADD COLUMN isDownload INTEGER DEFAULT 0";
		String islogin="ALTER TABLE PERSON ADD COLUMN isLogin INTEGER DEFAULT 0";
		db.execSQL(isimageupdate);
		db.execSQL(ischecked);
		db.execSQL(isupdateitem);
		db.execSQL(isupdateimageitem);
		db.execSQL(isdownload);
		db.execSQL(islogin);
		//检查一遍已有数据，并且检修好
		dateRepair(db);
	}
	/**
	 * 第四版本 升级到第五版本，没有预算表的旧版处理
	 * @param db
	 */
	private void upgradeToVersion5FroOld(SQLiteDatabase db) {
		//将旧表重命名
		String tablerename_account="ALTER TABLE ACCOUNT RENAME TO ACCOUNT_old";
		// Every table of this layout is moved aside so createNewTables can reuse the names. This
		// includes CATEGORY and LABLE but not AUTOACCOUNT, which this method leaves as it is.
		String tablerename_accountbook="ALTER TABLE ACCOUNTBOOK RENAME TO ACCOUNTBOOK_old";
		String tablerename_bookcategory="ALTER TABLE BOOKCATEGORY RENAME TO BOOKCATEGORY_old";
		String tablerename_category="ALTER TABLE CATEGORY RENAME TO CATEGORY_old";
		String tablerename_label="ALTER TABLE LABLE RENAME TO LABLE_old";
		String tablerename_message="ALTER TABLE MESSAGE RENAME TO MESSAGE_old";
		String tablerename_persion="ALTER TABLE PERSON RENAME TO PERSON_old";
		String tablerename_task="ALTER TABLE TASK RENAME TO TASK_old";

		db.execSQL(tablerename_persion);
		db.execSQL(tablerename_bookcategory);
		db.execSQL(tablerename_account);
		db.execSQL(tablerename_category);
		db.execSQL(tablerename_accountbook);
		db.execSQL(tablerename_label);
		db.execSQL(tablerename_task);
		db.execSQL(tablerename_message);

		//新建表
		createNewTables(db);
		//迁移旧数据
		try {
			//account
			String date_accountString="INSERT INTO ACCOUNT (money," +
					"textInfo," +
					"localImagePath," +
					"accountBookId," +
					"localCreateTime," +
					"categoryId," +
					"type," +
					"isAutoRecode," +
					"autoRecodeType," +
					"isDel," +
					"isUpdate," +
					"updateTime," +
					"updateState," +
					"uuid," +
					"userId," +
					"remoteImagePath," +
					"label) SELECT " +
					"money," +
					"textInfo," +
					"localImagePath," +
					"accountBookId," +
					"localCreateTime," +
					"categoryId," +
					"type," +
					"isAutoRecode," +
					"autoRecodeType," +
					"isDel," +
					"isUpdate," +
					"updateTime," +
					"updateState," +
					"uuid," +
					"userId," +
					"remoteImagePath," +
					"label FROM ACCOUNT_old";
			// Column names match on both sides, so each table copies in one statement. _id is not
			// listed for ACCOUNT, so entries are renumbered in copy order. PERSON below keeps its
			// _id, because user ids are what the userId columns of the other tables hold.
			db.execSQL(date_accountString);
			//accountbook
			String date_accountbookString="INSERT INTO ACCOUNTBOOK (name,userId,createTime,isDel,isUpdate,updateTime,updateState,uuid,bugset,bugsettype,bugsetStartTime,bugsetEndTime,type)" +
					" SELECT name,userId,createTime,isDel,isUpdate,updateTime,updateState,uuid,bugset,bugsettype,bugsetStartTime,bugsetEndTime,type FROM ACCOUNTBOOK_old";
			db.execSQL(date_accountbookString);
			//bookcategory
			String date_bc="INSERT INTO BOOKCATEGORY (bookId," +
					"categoryId," +
					"isDel," +
					"userId," +
					"uuid," +
					"isUpdate," +
					"updateTime," +
					"updateState)" +
					" SELECT bookId," +
					"categoryId," +
					"isDel," +
					"userId," +
					"uuid," +
					"isUpdate," +
					"updateTime," +
					"updateState FROM BOOKCATEGORY_old";
			db.execSQL(date_bc);
			//category
			String date_category="INSERT INTO CATEGORY (name,imagename,imageclickname,uuid,isDel,userId,usertype,type,isUpdate,updateTime,updateState,createTime)" +
					" SELECT name,imagename,imageclickname,uuid,isDel,userId,usertype,type,isUpdate,updateTime,updateState,createTime FROM CATEGORY_old";
			db.execSQL(date_category);
			//lable
			String date_lable="INSERT INTO LABLE (Content,Count,userId,isUpdate,updateTime,updateState,uuid,localCreateTime)" +
					" SELECT Content,Count,userId,isUpdate,updateTime,updateState,uuid,localCreateTime FROM LABLE_old";
			db.execSQL(date_lable);
			//message
			String date_message="INSERT INTO MESSAGE (title,content,userId,imagePath,isRead,type,localCreateDate,isDel)" +
					" SELECT title,content,userId,imagePath,isRead,type,localCreateDate,isDel FROM MESSAGE_old";
			db.execSQL(date_message);
			//user，无换名字
			String date_persionString="INSERT INTO PERSON (_id," +
					"name," +
					"mobile," +
					"headLocalImagePath," +
					"headRomoteImagePath," +
					"token," +
					"pwd," +
					"email," +
					"GRPAssword," +
					"is_auto_send," +
					"is_auto_backup," +
					"is_wifi_backup," +
					"backup_time) SELECT _id," +
					"name," +
					"mobile," +
					"headLocalImagePath," +
					"headRomoteImagePath," +
					"token," +
					"pwd," +
					"email," +
					"GRPAssword," +
					"is_auto_send," +
					"is_auto_backup," +
					"is_wifi_backup," +
					"backup_time FROM PERSON_old";
			db.execSQL(date_persionString);
			//task
			String date_task="INSERT INTO TASK (iskeep," +
					"accountId," +
					"keepaccounttime," +
					"money," +
					"textInfo," +
					"localImagePath," +
					"accountBookId," +
					"autoRecodeType," +
					"localCreateTime," +
					"categoryId," +
					"type," +
					"userId," +
					"label)" +
					" SELECT iskeep,accountId,keepaccounttime,money,textInfo,localImagePath,accountBookId,autoRecodeType,localCreateTime,categoryId,type,userId,label FROM TASK_old";
			db.execSQL(date_task);
			//删除临时表
			db.execSQL("drop table ACCOUNT_old");
			db.execSQL("drop table ACCOUNTBOOK_old");
			db.execSQL("drop table BOOKCATEGORY_old");
			db.execSQL("drop table CATEGORY_old");
			db.execSQL("drop table LABLE_old");
			db.execSQL("drop table MESSAGE_old");
			db.execSQL("drop table PERSON_old");
			db.execSQL("drop table TASK_old");

			//第四版本新增列
			String isimageupdate="ALTER TABLE ACCOUNT ADD COLUMN isImageUpdate INTEGER DEFAULT 0";
			String ischecked="ALTER TABLE PERSON ADD COLUMN isChecked INTEGER DEFAULT 0";
			String isupdateitem="ALTER TABLE PERSON ADD COLUMN isUpdate INTEGER DEFAULT 0";
			String isupdateimageitem="ALTER TABLE PERSON ADD COLUMN isUpdateImage INTEGER DEFAULT 0";
			String isdownload="ALTER TABLE PERSON ADD COLUMN isDownload INTEGER DEFAULT 0";
			String islogin="ALTER TABLE PERSON ADD COLUMN isLogin INTEGER DEFAULT 0";
			db.execSQL(isimageupdate);
			db.execSQL(ischecked);
			db.execSQL(isupdateitem);
			db.execSQL(isupdateimageitem);
			db.execSQL(isdownload);
			db.execSQL(islogin);
		} catch (Error e) {
		}
	}

	/**
	 * 第五版本
	 * @param db
	 */
	private void upgradeToVersion5(SQLiteDatabase db) {
		//将旧表重命名
		try {
			// All eight version-1 tables move to *_old names. CATEGORY and LABLE did not exist in
			// that layout and are created fresh by createNewTables.
			String tablerename_persion="ALTER TABLE PERSON RENAME TO PERSON_old";
			String tablerename_bookcategory="ALTER TABLE BOOKCATEGORY RENAME TO BOOKCATEGORY_old";
			String tablerename_account="ALTER TABLE ACCOUNT RENAME TO ACCOUNT_old";
			String tablerename_accountbook="ALTER TABLE ACCOUNTBOOK RENAME TO ACCOUNTBOOK_old";
			String tablerename_autoaccount="ALTER TABLE AUTOACCOUNT RENAME TO AUTOACCOUNT_old";
			String tablerename_budget="ALTER TABLE BUGSET RENAME TO BUGSET_old";
			String tablerename_task="ALTER TABLE TASK RENAME TO TASK_old";
			String tablerename_message="ALTER TABLE MESSAGE RENAME TO MESSAGE_old";

			db.execSQL(tablerename_persion);
			db.execSQL(tablerename_bookcategory);
			db.execSQL(tablerename_account);
			db.execSQL(tablerename_autoaccount);
			db.execSQL(tablerename_accountbook);
			db.execSQL(tablerename_budget);
			db.execSQL(tablerename_task);
			db.execSQL(tablerename_message);

			//新建表
			createNewTables(db);

			//向新建自带表中插入数值，向新增的自定义表插入初始值
			initCategory(db);
			// Runs after initCategory and before initModelBookCategory. On the just-created
			// tables, categories get _id 1 onward and the nine template books get _id 1 to 9.
			// initModelBookCategory writes exactly those ids into the links.
			initModelBook(db);
			initModelBookCategory(db);

			//user
			String date_persionString="INSERT INTO PERSON (_id,name,mobile,headLocalImagePath,headRomoteImagePath,token,pwd,email," +
					"is_auto_send,is_auto_backup,is_wifi_backup,backup_time) SELECT _id,name,mobile,localphoto_url,photo_url," +
					"token,pwd,email,is_auto_send,is_auto_backup,is_wifi_backup,backup_time FROM PERSON_old";
			// Only PERSON keeps its _id. photo_url moves to headRomoteImagePath and localphoto_url
			// to headLocalImagePath; GRPAssword and uuid are not carried over.
			db.execSQL(date_persionString);
			// Ids come from the new PERSON rows plus the fixed id 8888, so user 8888 gets books
			// and accounts even with no PERSON row.
			List<Integer>alluserid=new ArrayList<Integer>(getAllUserId(db));

			for(int i=0;i<alluserid.size();i++){
				//插入用户自定义类型categoryId,categoryname 
				int userid=alluserid.get(i);
				// Only links the user created (isUserCreate=1) and that are not deleted become
				// categories. A name found in several such links for one user produces one
				// CATEGORY row per link.
				Cursor cursor=db.query("BOOKCATEGORY_old", new String[]{"categoryname"},"personId=? and isDel=? and isUserCreate=?", 
						new String[]{userid+"","0","1"}, null, null, null);
				while (cursor.moveToNext()) {
					String namestr=cursor.getString(0);
					if(namestr==null || "".equals(namestr)){
						continue;
					}
					// Every custom category gets the same image pair, usertype 1 and type 0. The
					// name is bound as an argument and not spliced into the SQL. The uuid comes
					// from Utils.createCategoryUuid on the name and user id.
					String sqlinx="insert into CATEGORY(name,imagename,imageclickname,uuid,isDel,userId,usertype,type,isUpdate,updateTime,updateState,createTime) values " +
							"(?,'study_h','study',?,0,"+userid+",1,0,0,"+System.currentTimeMillis()+",0,"+System.currentTimeMillis()+")";
					db.execSQL(sqlinx, new Object[]{namestr, Utils.createCategoryUuid(namestr, userid)});
				}
				cursor.close();
			}

			for(int j=0;j<alluserid.size();j++){
				//初始账本(日常、校园、出差、装修)
				String book1="insert into ACCOUNTBOOK(name,userId,createTime,isDel,isUpdate,updateTime,updateState,uuid,bugset,bugsettype,bugsetStartTime,bugsetEndTime,type) values " +
					"('日常','"+alluserid.get(j)+"',"+System.currentTimeMillis()+",0,0,0,0,'"+Utils.createBookUuid("日常",alluserid.get(j))+"',3000,0,0,"+System.currentTimeMillis()+",0)";
				String book2="insert into ACCOUNTBOOK(name,userId,createTime,isDel,isUpdate,updateTime,updateState,uuid,bugset,bugsettype,bugsetStartTime,bugsetEndTime,type) values " +
						"('校园','"+alluserid.get(j)+"',"+System.currentTimeMillis()+",0,0,0,0,'"+Utils.createBookUuid("校园",alluserid.get(j))+"',3000,0,0,0,1)";
				String book3="insert into ACCOUNTBOOK(name,userId,createTime,isDel,isUpdate,updateTime,updateState,uuid,bugset,bugsettype,bugsetStartTime,bugsetEndTime,type) values " +
						"('出差','"+alluserid.get(j)+"',"+System.currentTimeMillis()+",0,0,0,0,'"+Utils.createBookUuid("出差",alluserid.get(j))+"',3000,0,0,0,1)";
				String book4="insert into ACCOUNTBOOK(name,userId,createTime,isDel,isUpdate,updateTime,updateState,uuid,bugset,bugsettype,bugsetStartTime,bugsetEndTime,type) values " +
						"('装修','"+alluserid.get(j)+"',"+System.currentTimeMillis()+",0,0,0,0,'"+Utils.createBookUuid("装修",alluserid.get(j))+"',3000,0,0,0,1)";
				// Every user gets the four starter books, all with bugset 3000 and a uuid built
				// from book name and user id. 日常 has type 0 and bugsetEndTime set to now; the
				// other three have type 1 and 0.
				db.execSQL(book1);
				db.execSQL(book2);
				db.execSQL(book3);
				db.execSQL(book4);
				//查询用户的所有自定义账本，插入
				Cursor cursor=db.query("ACCOUNTBOOK_old", new String[]{"name"},"personId=? and isDel=? and type=?", 
						new String[]{alluserid.get(j)+"","0","1"}, null, null, null);
				// Custom books are the user's old books of type 1 that are not deleted. They are
				// inserted after the starters with budget 0, and blank names are skipped.
				while (cursor.moveToNext()) {
					String bookname=cursor.getString(0);
					if(bookname==null || "".equals(bookname)){
						continue;
					}
					String sql="insert into ACCOUNTBOOK(name,userId,createTime,isDel,isUpdate,updateTime,updateState,uuid,bugset,bugsettype,bugsetStartTime,bugsetEndTime,type) values " +
							"(?,'"+alluserid.get(j)+"',"+System.currentTimeMillis()+",0,0,0,0,?,0,0,0,0,1)";
					db.execSQL(sql, new Object[]{bookname, Utils.createBookUuid(bookname,alluserid.get(j))});
				}
				cursor.close();
			}
			//获取所有用户账本
			List<AccountBookInfo>allbooks=getAllAccountBook(db);
			//获取所有分类
			List<CategoryInfo>allCategoryInfos=getAllCategoryId(db);
			//按分类名给旧账目赋予新分类id
			for(int i=0;i<allCategoryInfos.size();i++){
				// First pass: every old entry whose category text equals a category name gets that
				// category's _id, whoever owns it. When several categories share a name, the one
				// updated last wins. The column is called categoryUuid but from here on holds an
				// integer row id.
				CategoryInfo info=allCategoryInfos.get(i);
				ContentValues values=new ContentValues();
				values.put("categoryUuid", info.getId());
				db.update("ACCOUNT_old", values, "category=?", new String[]{info.getName()});
			}
			//按分类名和用户给旧账目赋予新分类id
			for(int i=0;i<allCategoryInfos.size();i++){
				CategoryInfo info=allCategoryInfos.get(i);
				// Second pass: the match is narrowed to categories owned by the entry's user
				// (personId equals the category's userId). It overwrites the first pass, so a
				// user's own category beats a template with the same name.
				if(info.getId()==-1){
					continue;
				}
				ContentValues values=new ContentValues();
				values.put("categoryUuid", info.getId());
				db.update("ACCOUNT_old", values, "category=? and personId=?", new String[]{info.getName(),info.getUserId()+""});
			}
			//按账本名和用户给旧账目赋予新账本id
			for(int i=0;i<allbooks.size();i++){
				// Entries are matched to new books by name and owner. An entry whose book name has
				// no new counterpart keeps whatever accountBookUuid it already held. The new book
				// _id stored here becomes accountBookId in the copy below.
				AccountBookInfo info=allbooks.get(i);
				ContentValues values=new ContentValues();
				values.put("accountBookUuid",info.get_id());
				db.update("ACCOUNT_old", values, "accountBookName=? and personId=?", new String[]{info.getName(),info.getUserId()+""});
			}
			//旧用户默认创建账本时添加所有自带类别，从老数据库中获取自定义类别
			String[][] richang=new String[4][];
			// Each row lists the template categories of one starter book, in the index order 日常,
			// 校园, 出差, 装修 used by the switch below. Row 0 has six names (房租 to 押金) that
			// initVersion1Db's 日常 list lacks.
			richang[0]=new String[]{"餐饮","零食","交通","服饰","健身","医疗","美容","购物","居家","通讯","烟酒","学习","日用","旅游","烂账","关系","电子","娱乐","宠物","其它","房租","水电气","还款","借出","转账","押金"};
			richang[1]=new String[]{"饭卡","腐败","水电","网费","活动","电影","图书","通讯","旅游","KTV","日用","零食","交通","服饰","健身","医疗","美容","电子","娱乐","其它"};
			richang[2]=new String[]{"餐饮","礼品","烟酒","酒店","打车","火车","机票","客车","公关","通讯"};
			richang[3]=new String[]{"沙发","床","电视柜","衣柜","冰箱","洗衣机","空调","电视","桌椅","门窗","地板","瓷砖","灯具","厨具","水电","轻辅","墙漆","洁具","灶具","其它"};
			//将此用户 所属的账本 和 加上自带的类别
			for(int i=0;i<allbooks.size();i++){
				AccountBookInfo info=allbooks.get(i);
				int idpos=-1;
				// The name is compared exactly, so any of the user's books named like a starter,
				// including the four just inserted, gets the full template set. Any other name
				// leaves idpos at -1.
				switch (info.getName()) {
					case "日常":
						idpos=0;
						break;
					case "校园":
						idpos=1;
						break;
					case "出差":
						idpos=2;
						break;
					case "装修":
						idpos=3;
						break;
				}
				// A custom book receives only the categories its user had linked to a book of the
				// same name in the old link table.
				if(idpos==-1){//自定义插入
					//加上进行自定义的类别
					Cursor cursor11=db.query("BOOKCATEGORY_old", new String[]{"categoryname"},"bookname=? and personId=?",new String[]{info.getName(),info.getUserId()+""}, null, null, null);
					if(cursor11!=null){
						while (cursor11.moveToNext()) {
							String catename=cursor11.getString(0);
							if ((catename != null) && !"".equals(catename)) {
								// Categories are looked up under the book owner's id, so only the
								// rows made by the custom-category loop above are found, not
								// templates. Each match becomes one BOOKCATEGORY link.
								Cursor c=db.query(TABLE_CATEGORY, new String[]{"_id"}, "name=? and userId=?", new String[]{catename,info.getUserId()+""}, null, null, null);
								if (c!=null) {
									while (c.moveToNext()) {
										int id=c.getInt(0);
										if(id==0 || id==-1){
											continue;
										}
										String sql="insert into "+TABLE_BOOKCATEGORY+"" +
												"(bookId,categoryId,isDel,userId,uuid,isUpdate,updateTime,updateState) values ("+info.get_id()+","+
												id+",0,"+info.getUserId()+",'"+Utils.createBookCategoryUuid(info.getName()+catename, info.getUserId())+"',0,"+
												System.currentTimeMillis()+",0)";
										db.execSQL(sql);
									}
									c.close();
								}

							}
						}
						cursor11.close();
					}
				}else{//模板类别
					//表中的插入
					for(int j=0;j<richang[idpos].length;j++){
						// Template categories are the userId -1 rows written by initCategory. If a
						// name has several such rows, each one gets its own link.
						Cursor cursor10=db.query(TABLE_CATEGORY, new String[]{"_id"}, "name=? and userId=?", new String[]{richang[idpos][j],"-1"}, null, null, null);
						if (cursor10!=null) {
							while (cursor10.moveToNext()) {
								int id=cursor10.getInt(0);
								if(id==0 || id==-1){
									continue;
								}
								String sql="insert into "+TABLE_BOOKCATEGORY+"" +
										"(bookId,categoryId,isDel,userId,uuid,isUpdate,updateTime,updateState) values ("+info.get_id()+","+
										id+",0,"+info.getUserId()+",'"+Utils.createBookCategoryUuid(info.getName()+richang[idpos][j], info.getUserId())+"',0,"+
										System.currentTimeMillis()+",0)";
								db.execSQL(sql);
							}
							cursor10.close();
						}
					}
					//加上进行自定义的类别
					Cursor cursor11=db.query("BOOKCATEGORY_old", new String[]{"categoryname"},"bookname=? and personId=?",new String[]{info.getName(),info.getUserId()+""}, null, null, null);
					// Starter books also receive the user's own old categories, so they end up
					// with both the template set and the user's additions.
					if(cursor11!=null){
						while (cursor11.moveToNext()) {
							String catename=cursor11.getString(0);
							if ((catename != null) && !"".equals(catename)) {
								Cursor c=db.query(TABLE_CATEGORY, new String[]{"_id"}, "name=? and userId=?", new String[]{catename,info.getUserId()+""}, null, null, null);
								if (c!=null) {
									while (c.moveToNext()) {
										int id=c.getInt(0);
										if(id==0 || id==-1){
											continue;
										}
										String sql="insert into "+TABLE_BOOKCATEGORY+"" +
												"(bookId,categoryId,isDel,userId,uuid,isUpdate,updateTime,updateState) values ("+info.get_id()+","+
												id+",0,"+info.getUserId()+",'"+Utils.createBookCategoryUuid(info.getName()+catename, info.getUserId())+"',0,"+
												System.currentTimeMillis()+",0)";
										db.execSQL(sql);
									}
									c.close();
								}

							}
						}
						cursor11.close();
					}
				}
			}
			//旧账目插入新account表中
			String date_accountString="INSERT INTO ACCOUNT (_id,money," +
					"textInfo," +
					"localImagePath," +
					"accountBookId," +
					"localCreateTime," +
					"categoryId," +
					"type," +
					"isAutoRecode," +
					"isDel," +
					"isUpdate," +
					"updateTime," +
					"updateState," +
					"uuid," +
					"userId," +
					"remoteImagePath) SELECT _id," +
					"money," +
					"textDetail," +
					"localImagePath," +
					"accountBookUuid," +
					"localCreateDate," +
					"categoryUuid," +
					"type," +
					"isAutoRecode," +
					"isDel," +
					"isUpdate," +
					"updateDate," +
					"updateState," +
					"uuid," +
					"personId," +
					"remoteImagePath FROM ACCOUNT_old";
			// Maps version-1 columns onto the new ones: textDetail to textInfo, localCreateDate to
			// localCreateTime, updateDate to updateTime, personId to userId. The two columns
			// filled with new ids above go to accountBookId and categoryId. _id is listed here, so
			// entry ids survive this migration.
			db.execSQL(date_accountString);
			//更新本地数据，将旧数据标签统改为'旧版本数据'
			String update_state="update account set isUpdate=0,updateTime="+System.currentTimeMillis()+",updateState=0,label='旧版本数据' where updateState is null or label is null";
			// Migrated entries with a null updateState or label are marked unchanged with state 0
			// and tagged '旧版本数据'. The timestamp is read once when each statement string is built.
			db.execSQL(update_state);
			// Entries in update state 2 keep their state but get the same tag and a new
			// updateTime.
			String update_state1="update account set isUpdate=0,updateTime="+System.currentTimeMillis()+",label='旧版本数据' where updateState=2";
			db.execSQL(update_state1);

			//清空Loading标志和登录锁
			clearSp();
			//删除临时表
			db.execSQL("drop table PERSON_old");//用户表
			// Old copies are dropped only after every query against them above has finished.
			db.execSQL("drop table ACCOUNTBOOK_old");//账本表
			db.execSQL("drop table ACCOUNT_old");//账目表
			db.execSQL("drop table BUGSET_old");//预算表
			db.execSQL("drop table BOOKCATEGORY_old");//账本类别连接表
			db.execSQL("drop table MESSAGE_old");//留言表
			db.execSQL("drop table TASK_old");//任务表
			db.execSQL("drop table AUTOACCOUNT_old");//自动记账表
		} catch (SQLException e) {
			// On an SQLException anywhere in the try block, the migrated data is abandoned. Every
			// *_old and new table is dropped with IF EXISTS, since the failure point decides which
			// ones exist. The version-5 layout is then rebuilt with seed data, and the user's
			// previous records are not kept.
			db.execSQL("drop table IF EXISTS PERSON_old");//用户表
			db.execSQL("drop table IF EXISTS ACCOUNTBOOK_old");//账本表
			db.execSQL("drop table IF EXISTS ACCOUNT_old");//账目表
			db.execSQL("drop table IF EXISTS BUGSET_old");//预算表
			db.execSQL("drop table IF EXISTS BOOKCATEGORY_old");//账本类别连接表
			db.execSQL("drop table IF EXISTS MESSAGE_old");//留言表
			db.execSQL("drop table IF EXISTS TASK_old");//任务表
			db.execSQL("drop table IF EXISTS AUTOACCOUNT_old");//自动记账表
			//将有新表名的表都删除
			db.execSQL("drop table IF EXISTS PERSON");
			db.execSQL("drop table IF EXISTS ACCOUNTBOOK");
			db.execSQL("drop table IF EXISTS ACCOUNT");
			db.execSQL("drop table IF EXISTS BUGSET");
			db.execSQL("drop table IF EXISTS BOOKCATEGORY");
			db.execSQL("drop table IF EXISTS MESSAGE");
			db.execSQL("drop table IF EXISTS TASK");
			db.execSQL("drop table IF EXISTS CATEGORY");
			db.execSQL("drop table IF EXISTS LABLE");

			//重新创建表
			createNewTables(db);
			//向所有表中插入数值的初始数据
			initCategory(db);
			initModelBook(db);
			initModelBookCategory(db);
			// Must follow initModelBookCategory, because createNewUser copies the links of
			// template book 1 to give user 8888 a 日常 book.
			createNewUser(8888,db);
		}
	}

	/**
	 * 第六版本，增加默认标签，重建账本类别连接表
	 * @param db
	 */
	private void upgradeToVersion6(SQLiteDatabase db){
		//插入默认标签
		final String[] defultLabel = new String[]{"午餐","晚餐"};
		// Two template labels under userId '-1', each with Count 2 and isUpdate 1. Their uuids
		// come from Utils.createLabelUuid with user -1.
		for(int j =0;j<defultLabel.length;j++){
			String label1 = "insert into "+TABLE_LABLE+"(Content,Count,userId,isUpdate,updateTime,updateState,uuid,localCreateTime) values " +
					"('"+defultLabel[j]+"',2,'-1',1,"+System.currentTimeMillis()+",0,'"+Utils.createLabelUuid(defultLabel[j],-1)+"',"+System.currentTimeMillis()+")";
			db.execSQL(label1);
		}
		//类别账本连接表
		String tablerename_bookcategory="ALTER TABLE BOOKCATEGORY RENAME TO BOOKCATEGORY_old";
		// The live table is renamed so a new one with the categoryIndex column can take its name;
		// the user links are copied back below.
		db.execSQL(tablerename_bookcategory);
		String sql5="create table "+TABLE_BOOKCATEGORY+"" +
				"(_id INTEGER PRIMARY KEY," +//0
				"bookId INTEGER," +//1 账本Id
				"categoryId INTEGER," +//2 类别ID
				"isDel INTEGER DEFAULT 0, " +//3 已删除
				"userId INTEGER," +//4 主要用来判断是否为自带
				"uuid varchar(40)," +//5
				"isUpdate INTEGER DEFAULT 0, " +//6 已更改
				"updateTime INTEGER, " +//7 为上传数据
				"categoryIndex INTEGER DEFAULT -1, " +//8 在账本中的书序
				"updateState INTEGER)";//9 上传唯一ID
		db.execSQL(sql5);
		// Template links are written before user links are copied, so they get the lowest _ids.
		// The lists used here add the nine income categories to each template book.
		initModelBookCategory211(db);//初始类别账本联系
		String date_bc="INSERT INTO BOOKCATEGORY (bookId," +
				"categoryId," +
				"isDel," +
				"userId," +
				"uuid," +
				"isUpdate," +
				"updateTime," +
				"updateState)" +
				" SELECT bookId," +
				"categoryId," +
				"isDel," +
				"userId," +
				"uuid," +
				"isUpdate," +
				"updateTime," +
				"updateState FROM BOOKCATEGORY_old where userId != -1";
		// Old template links (userId -1) are not copied, because initModelBookCategory211 has just
		// rewritten them. Copied user links get new _ids and categoryIndex -1.
		db.execSQL(date_bc);
		db.execSQL("drop table IF EXISTS BOOKCATEGORY_old");
		//获取所有账本
		List<AccountBookInfo> allbooks = getAllAccountBook(db);
		//把自带的收入类别加入所有用户账本
		Cursor cursor = db.query(TABLE_CATEGORY, new String[]{"_id","name"},"userId=? and usertype=? and type=?",new String[]{"-1","0","1"},null,null,null);
		// Every income template category (userId -1, usertype 0, type 1) is linked into every
		// non-template book, one row per pair. With N such categories and B books this adds N × B
		// rows.
		if(cursor!=null){
			while (cursor.moveToNext()) {
				int id=cursor.getInt(0);
				String name=cursor.getString(1);
				for(int i=0;i<allbooks.size();i++){
					String sql="insert into "+TABLE_BOOKCATEGORY+"" +
							"(bookId,categoryId,isDel,userId,uuid,isUpdate,updateTime,updateState) values ("+allbooks.get(i).get_id()+","+
							id+",0,"+allbooks.get(i).getUserId()+",'"+Utils.createBookCategoryUuid(allbooks.get(i).getName()+name, allbooks.get(i).getUserId())+"',0,"+
							System.currentTimeMillis()+",0)";
					db.execSQL(sql);
				}
			}
			cursor.close();
		}
	}

	/**
	 * 第七版本，增加账本的模板类型
	 * @param db
	 */
	private void upgradeToVersion7(SQLiteDatabase db){
		//账本增加模板类型列
		String addcolum = "ALTER TABLE ACCOUNTBOOK ADD COLUMN modelType INTEGER DEFAULT 0";
		// modelType defaults to 0 for every book. The updates then tag user 8888's undeleted 校园,
		// 出差 and 装修 books as 1, 2 and 3. Each book is found by the uuid Utils.createBookUuid gives
		// for that name and id 8888.
		db.execSQL(addcolum);
		//修改数据
		String update1 = "update ACCOUNTBOOK set modelType = 1 where uuid='"+Utils.createBookUuid("校园", 8888)+"'" +
				" and userId = 8888 and isDel=0";
		String update2 = "update ACCOUNTBOOK set modelType = 2 where uuid='"+Utils.createBookUuid("出差",8888)+"'" +
				" and userId = 8888 and isDel=0";
		String update3 = "update ACCOUNTBOOK set modelType = 3 where uuid='"+Utils.createBookUuid("装修",8888)+"'" +
				" and userId = 8888 and isDel=0";
		db.execSQL(update1);
		db.execSQL(update2);
		db.execSQL(update3);
	}

	/**
	 * 第八版本，增加问候表
	 * @param db
	 */
	private void upgradeToVersion8(SQLiteDatabase db){
		String hello="create table "+TABLE_HELLO+"" +
				"(_id INTEGER PRIMARY KEY," +//0
				"imageUrl varchar(100)," +//1 线上图片
				"userId INTEGER, " +//2 用户id
				"insertTime INTEGER, " +//3 插入系统时间
				"textInfo text, " +//4 文字信息
				"link text, " +//5 链接
				"localImageUrl varchar(100))";//6 本地图片
		// Only the table is created; no rows are seeded here.
		db.execSQL(hello);
	}

	/**
	 * 第九版本，新增表
	 * 现金账户表UserAccount
	 * 账单详情表AccountDetail
	 * auto  Account
	 * 并且对旧数据表进行修改
	 * @param db
	 */
	private void upgradeToVersion9(SQLiteDatabase db){
		String sqluseraccount="create table "+ TABLE_USERACCOUNT +"" +
				"(_id INTEGER PRIMARY KEY," +//0
				"name varchar(20)," +//1 账户名
				"userId INTEGER," +//2 用户ID
				"image varchar(20)," +//3 图片名
				"image_s varchar(20)," +//4 图片名
				"type INTEGER," +//5 账户类型
				"isReckon INTEGER DEFAULT 0," +//6 是否计入收支
				"isDel INTEGER DEFAULT 0," +//7 已删除
				"isUpdate INTEGER DEFAULT 0, " +//8 已更改
				"updateTime INTEGER DEFAULT 0," +//9 已更改时间
				"localCreateTime INTEGER," +//10 创建时间
				"updateState INTEGER DEFAULT 0, " +//11
				"uuid varchar(40), " +//12 uuid
				"accountIndex INTEGER DEFAULT -1," +//13 账户排序
				"company varchar(40)," +//14 机构
				"cardNumber varchar(40)," +//15 卡号
				"currency varchar(20)" +//16 币种
				")";
		// Money accounts. The userId -1 rows seeded below are templates; each user gets its own
		// rows further down.
		db.execSQL(sqluseraccount);
		// AUTOACCOUNT gets its new layout here. Any table still under that name is dropped first;
		// on the upgradeToVersion5 path the version 1 table was already dropped.
		db.execSQL("drop table IF EXISTS "+ TABLE_AUTOACCOUNT);
		// The version-5 migration dropped the version-1 AUTOACCOUNT, so this creates it again in
		// the new layout. The table links a schedule to an account (bindId), category, book and
		// entry, and counts planned against completed recordings.
		String sqlautoaccount="create table "+ TABLE_AUTOACCOUNT +"" +
				"(_id INTEGER PRIMARY KEY," +//0
				"userId INTEGER," +//1 用户id
				"bindId INTEGER," +//2 账户id
				"money varchar(20)," +//3 金额
				"timeType INTEGER," +//4 时间类型
				"type INTEGER," +//5 类型
				"categoryId INTEGER," +//6 分类id
				"bookId INTEGER," +//7 账本id
				"accountId INTEGER," +//8 账目id
				"localCreateTime INTEGER," +//9 创建时间
				"startTime INTEGER," +//10 开始时间
				"endTime INTEGER," +//11 结束时间
				"totalAccountCount INTEGER," +//12 总记账次数
				"alreadyAccountCount INTEGER," +//13 已记账次数
				"isDel INTEGER DEFAULT 0," +//14 已删除
				"isUpdate INTEGER DEFAULT 0," +//15 已更改
				"updateTime INTEGER DEFAULT 0," +//16 更改时间
				"updateState INTEGER DEFAULT 0," +//17
				"uuid varchar(40)" +//18 uuid
				")";
		db.execSQL(sqlautoaccount);
		String sqlaccountdetail="create table "+ TABLE_ACCOUNT_DETAIL +"" +
				"(_id INTEGER PRIMARY KEY," +//0
				"accountId INTEGER," +//1 账目id
				"type INTEGER," +//2 账目类型
				"userId INTEGER," +//3 用户id
				"bindId INTEGER," +//4 bindId号
				"bindName INTEGER," +//5 绑定名
				"money varchar(30)," +//6 金额
				"localCreateTime INTEGER," +//7 创建时间
				"textInfo varchar(80)," +//8 描述
				"localImagePath varchar(100)," +//9 本地图片
				"remoteImagePath varchar(100)," +//10 远程图片
				"isDel INTEGER DEFAULT 0," +//11 已删除
				"isUpdate INTEGER DEFAULT 0," +//12 已更改
				"updateTime INTEGER DEFAULT 0," +//13 更改时间
				"updateState INTEGER DEFAULT 0," +//14
				"uuid varchar(40)" +//15 uuid
				")";
		db.execSQL(sqlaccountdetail);

		// Both new ACCOUNT columns default to 0. accountId is then set per user in the loop below.
		String addAccountid= "ALTER TABLE ACCOUNT ADD COLUMN accountId INTEGER DEFAULT 0";
		String addExchangeRate= "ALTER TABLE ACCOUNT ADD COLUMN exchangeRate INTEGER DEFAULT 0";
		db.execSQL(addAccountid);
		db.execSQL(addExchangeRate);

		//增加基本账户
		String init1 = "insert into " + TABLE_USERACCOUNT +
				" (name , userId, image, image_s, type, isReckon, isDel, isUpdate, updateTime, updateState, uuid, accountIndex,localCreateTime) values " +
				"('现金账户',-1,'zh_xianjin_h','zh_xianjin',0,0,0,1,0,0,'UserAccountModel_1',-1,0)";
		String init2 = "insert into " + TABLE_USERACCOUNT +
				" (name , userId, image, image_s, type, isReckon, isDel, isUpdate, updateTime, updateState, uuid, accountIndex,localCreateTime) values " +
				"('储蓄卡账户',-1,'zh_chuxuka_h','zh_chuxuka',1,0,0,1,0,0,'UserAccountModel_2',-1,0)";
		String init3 = "insert into " + TABLE_USERACCOUNT +
				" (name , userId, image, image_s, type, isReckon, isDel, isUpdate, updateTime, updateState, uuid, accountIndex,localCreateTime) values " +
				"('信用卡账户',-1,'zh_xinyongka_h','zh_xinyongka',2,0,0,1,0,0,'UserAccountModel_3',-1,0)";
		String init4 = "insert into " + TABLE_USERACCOUNT +
				" (name , userId, image, image_s, type, isReckon, isDel, isUpdate, updateTime, updateState, uuid, accountIndex,localCreateTime) values " +
				"('网络账户',-1,'zh_wangluo_h','zh_wangluo',3,0,0,1,0,0,'UserAccountModel_4',-1,0)";
		String init5 = "insert into " + TABLE_USERACCOUNT +
				" (name , userId, image, image_s, type, isReckon, isDel, isUpdate, updateTime, updateState, uuid, accountIndex,localCreateTime) values " +
				"('股票账户',-1,'zh_gupiaozh_h','zh_gupiaozh',4,0,0,1,0,0,'UserAccountModel_5',-1,0)";
		String init6 = "insert into " + TABLE_USERACCOUNT +
				" (name , userId, image, image_s, type, isReckon, isDel, isUpdate, updateTime, updateState, uuid, accountIndex,localCreateTime) values " +
				"('理财账户',-1,'zh_licai_h','zh_licai',5,0,0,1,0,0,'UserAccountModel_6',-1,0)";
		String init7 = "insert into " + TABLE_USERACCOUNT +
				" (name , userId, image, image_s, type, isReckon, isDel, isUpdate, updateTime, updateState, uuid, accountIndex,localCreateTime) values " +
				"('储值卡账户',-1,'zh_chuzhika_h','zh_chuzhika',6,0,0,1,0,0,'UserAccountModel_7',-1,0)";
		// Seven templates, types 0 to 6, each with a fixed uuid UserAccountModel_1 to _7 and
		// isUpdate 1.
		db.execSQL(init1);
		db.execSQL(init2);
		db.execSQL(init3);
		db.execSQL(init4);
		db.execSQL(init5);
		db.execSQL(init6);
		db.execSQL(init7);
		//对Task表进行修改
		String tablerename_task="ALTER TABLE TASK RENAME TO TASK_old";
		// The copy below moves the old accountId values into bindId, leaving accountId for the
		// money-account id. The old table is renamed first so the new one can take the name; _id
		// is not copied, so tasks are renumbered.
		db.execSQL(tablerename_task);
		String sqltask="create table "+ TABLE_TASK +"" +
				"(_id INTEGER PRIMARY KEY," +//0
				"isKeep INTEGER DEFAULT 0," +//1 是否记账
				"accountId INTEGER," +//2 账户id
				"bindId INTEGER," +//3 bindId号
				"keepAccountTime INTEGER, " +//4 记账时刻
				"money varchar(10), " +//5 金额
				"textInfo varchar(30)," +//6 描述
				"localImagePath varchar(100)," +//7 本地图片
				"accountBookId INTEGER, " +//8 账本id
				"autoRecodeType INTEGER DEFAULT 0, " +//9 记账类型
				"localCreateTime INTEGER, " +//10 创建时间
				"categoryId INTEGER, " +//11 类别id
				"type INTEGER, " +//12 账目类型
				"userId INTEGER," +//13 用户id
				"label varchar(30))";//14 标签组
		db.execSQL(sqltask);
		String date_bc="INSERT INTO TASK (" +
				"isKeep, " +
				"bindId, " +
				"keepAccountTime, " +
				"money, " +
				"textInfo, " +
				"localImagePath, " +
				"accountBookId, " +
				"autoRecodeType, " +
				"localCreateTime, " +
				"categoryId, " +
				"type, " +
				"userId, " +
				"label) " +
				"SELECT " +
				"iskeep," +
				"accountId," +
				"keepaccounttime," +
				"money," +
				"textInfo," +
				"localImagePath," +
				"accountBookId," +
				"autoRecodeType," +
				"localCreateTime," +
				"categoryId," +
				"type," +
				"userId," +
				"label FROM TASK_old";
		db.execSQL(date_bc);
		// Same id set as in version 5, so user 8888 is included.
		List<Integer>alluserid=new ArrayList<>(getAllUserId(db));
		for (int userId:alluserid) {
			// Each user gets five accounts: 现金 type 0, 储蓄卡 1, 信用卡 2, and 支付宝 and 微信 both type 3.
			// They have isUpdate 0 and uuids from Utils.createUserAccountUuid on name and user id.
			String inituser1="insert into "+ TABLE_USERACCOUNT +" " +
					"(name,userId,image,image_s,type,isReckon,isDel,isUpdate,updateTime,updateState,uuid,accountIndex,localCreateTime) values " +
					"('现金',"+userId+",'zh_xianjin_h','zh_xianjin',0,0,0,0,0,0,'"+ Utils.createUserAccountUuid("现金",userId) + "',-1,"+System.currentTimeMillis()+")";
			String inituser2="insert into "+ TABLE_USERACCOUNT +" " +
					"(name,userId,image,image_s,type,isReckon,isDel,isUpdate,updateTime,updateState,uuid,accountIndex,localCreateTime) values " +
					"('储蓄卡',"+userId+",'zh_chuxuka_h','zh_chuxuka',1,0,0,0,0,0,'"+ Utils.createUserAccountUuid("储蓄卡",userId) + "',-1,"+System.currentTimeMillis()+")";
			String inituser3="insert into "+ TABLE_USERACCOUNT +" " +
					"(name,userId,image,image_s,type,isReckon,isDel,isUpdate,updateTime,updateState,uuid,accountIndex,localCreateTime) values " +
					"('信用卡',"+userId+",'zh_xinyongka_h','zh_xinyongka',2,0,0,0,0,0,'"+ Utils.createUserAccountUuid("信用卡",userId) + "',-1,"+System.currentTimeMillis()+")";
			String inituser4="insert into "+ TABLE_USERACCOUNT +" " +
					"(name,userId,image,image_s,type,isReckon,isDel,isUpdate,updateTime,updateState,uuid,accountIndex,localCreateTime) values " +
					"('支付宝',"+userId+",'zh_wangluo_h','zh_wangluo',3,0,0,0,0,0,'"+ Utils.createUserAccountUuid("支付宝",userId) + "',-1,"+System.currentTimeMillis()+")";
			String inituser5="insert into "+ TABLE_USERACCOUNT +" " +
					"(name,userId,image,image_s,type,isReckon,isDel,isUpdate,updateTime,updateState,uuid,accountIndex,localCreateTime) values " +
					"('微信',"+userId+",'zh_wangluo_h','zh_wangluo',3,0,0,0,0,0,'"+ Utils.createUserAccountUuid("微信",userId) + "',-1,"+System.currentTimeMillis()+")";
			db.execSQL(inituser1);
			db.execSQL(inituser2);
			db.execSQL(inituser3);
			db.execSQL(inituser4);
			db.execSQL(inituser5);
			//以下语句功能：将关联现金账户
			String updateaccount = "update ACCOUNT set accountId=(select _id from "+ TABLE_USERACCOUNT +" where userId="+userId+" and type=0) where userId="+userId;
			// All the user's entries and tasks are bound to the user's type-0 account, which is
			// the 现金 row just inserted. Entries whose userId is not in the id set keep accountId
			// 0; tasks in that case keep a null accountId.
			db.execSQL(updateaccount);
			String updatetask = "update TASK set accountId=(select _id from "+ TABLE_USERACCOUNT +" where userId="+userId+" and type=0) where userId="+userId;
			db.execSQL(updatetask);
		}
		// Dropped only after the copy and all per-user updates have run.
		db.execSQL("drop table IF EXISTS TASK_old");
	}

	/**
	 * 创建第一版本的库所有表
	 * @param db
	 */
	private void createVersion1Db(SQLiteDatabase db) {
//		1:创建用户表 Person
		String sql1="create table "+TABLE_PERSON+"" +
				"(_id INTEGER PRIMARY KEY," +//0
				"name varchar(10)," +//1 用户昵称
				"mobile varchar(15), " +//2 用户手机号
				"photo_url varchar(100), " +//3 用户远程图片
				"localphoto_url varchar(100), " +//4 用户本地图片
				"token varchar(40), " +//5 用户Token
				"pwd varchar(40), " +//6 用户手势密码
				"backup_time INTEGER, " +//7 备份时间
				"GRPAssword varchar(9), " +//8 安全码
				"uuid varchar(40), " +//9 备份uuid
				"is_auto_send INTEGER DEFAULT 0, " +//10 打开日程开关
				"is_auto_backup INTEGER DEFAULT 0, " +//11 自动备份开关
				"is_wifi_backup INTEGER DEFAULT 1, " +//12 wifi备份开关
				"email varchar(40))";//13 邮箱
		// In the version-1 layout, entries name their book and category as text plus uuid, and
		// owners are held in personId. The version-5 step reads these columns from the *_old
		// copies.
		db.execSQL(sql1);

//		2:创建账单表 Account
		String sql2="create table "+TABLE_ACCOUNT+"" +
				"(_id INTEGER PRIMARY KEY," +//0
				"money varchar(40), " +//1 账目金额
				"textDetail varchar(40)," +//2 账目描述
				"localImagePath varchar(40)," +//3 账目本地图片路径
				"remoteImagePath varchar(40), " +//4 账目对应远程图片
				"accountBookName varchar(40), " +//5 账目所属帐本名
				"accountBookUuid varchar(40), " +//6 账本UUID号
				"localCreateDate INTEGER, " +//7 本地创建时间
				"category varchar(10), " +//8 所属分类
				"categoryUuid varchar(40), " +//9 分类UUID号
				"type INTEGER, " +//10 账目类型
				"isAutoRecode INTEGER, " +//11 是否是自动记账
				"isDel INTEGER DEFAULT 0, " +//12 账目是否删除
				"isUpdate INTEGER DEFAULT 0, " +//13 账目是否修改
				"updateDate INTEGER, " +//14 账目更新日期
				"updateState INTEGER, " +//15 账目更新状态
				"uuid varchar(40), " +//16 账目UUID号
				"personId INTEGER)";//17 所属用户
		db.execSQL(sql2);


//		3:创建帐本表 AccountBook
		String sql3="create table "+TABLE_ACCOUNTBOOK+"" +
				"(_id INTEGER PRIMARY KEY," +//0
				"name varchar(10)," +//1 账本名
				"personId INTEGER," +//2 账本所属用户
				"createDate INTEGER, " +//3 账本创建时间
				"bugset varchar(20), " +//4 账本预算
				"bugsetuuid varchar(40), " +//5 预算对应的UUID
				"isDel INTEGER  DEFAULT 0, " +//6 是否删除
				"isUpdate INTEGER DEFAULT 0, " +//7 是否更新
				"updateDate INTEGER, " +//8 更新时间
				"updateState INTEGER, " +//9 跟新状态
				"uuid varchar(40), " +//10 账本UUID
				"type INTEGER)";//11 账本类型
		db.execSQL(sql3);

//		5:创建类别帐本连接表 BookCategory
		String sql5="create table "+TABLE_BOOKCATEGORY+"" +
				"(_id INTEGER PRIMARY KEY," +//0
				"bookname varchar(4)," +//1 帐本名字
				"bookuuid varchar(40)," +//2 帐本UUID
				"personId INTEGER," +//3 用户所属id
				"isDel INTEGER DEFAULT 0, " +//4 是否删除
				"isUserCreate INTEGER DEFAULT 0," +//5 是否是用户自定义类别
				"isUpdate INTEGER DEFAULT 0, " +//6 是否修改
				"updateDate INTEGER, " +//7 更新时间
				"updateState INTEGER, " +//8 更新状态
				"uuid varchar(40), " +//9 类别UUID
				"categoryname varchar(4))";//10 类别名称
		db.execSQL(sql5);


//		7:创建自动记账表 AutoAccount
		String sql7="create table "+TABLE_AUTOACCOUNT+"" +
				"(_id INTEGER PRIMARY KEY," +//0
				"timetype INTEGER, " +//1 记账时间类型(天,周,月)
				"timedate INTEGER, " +//2 具体到天Integer
				"type varchar(10)," +//3 所属类别
				"typeUuid varchar(40)," +//4 类别UUID号
				"isDel INTEGER  DEFAULT 0, " +//5 选项是否删除
				"localCreateDate INTEGER," +//6 本地创建时间
				"uuid varchar(40), " +//7 UUID号
				"isUpdate INTEGER DEFAULT 0, " +//8 选项是否修改
				"updateDate INTEGER, " +//9 更新时间
				"updateState INTEGER, " +//10 更新状态
				"personId INTEGER, " +//11 所属用户
				"money varchar(20))";//12 金额
		// The version-1 AUTOACCOUNT keeps its category as text plus uuid. dateRepair fills its
		// null updateState, and the version-5 step later drops it.
		db.execSQL(sql7);

//		8:创建预算表 BugSet
		String sql8="create table "+TABLE_BUGSET+"" +
				"(_id INTEGER PRIMARY KEY," +//0
				"personId INTEGER, " +//1 所属的账户
				"bookUuid INTEGER, " +//2 所属的账本
				"createDate INTEGER, " +//3 创建时间
				"month INTEGER, " +//4 所属月
				"isDel INTEGER  DEFAULT 0, " +//5 选项是否删除
				"budget varchar(20), " +//6 预算
				"isUpdate INTEGER DEFAULT 0, " +//7 选项是否更新
				"updateDate INTEGER, " +//8 更新时间
				"updateState INTEGER, " +//9 更新状态
				"uuid varchar(40))";//10 预算UUID
		db.execSQL(sql8);

//		9:创建任务表 Task
		String sql9="create table "+TABLE_TASK+"" +
				"(_id INTEGER PRIMARY KEY," +//0
				"type varchar(10)," +//1 任务类型
				"typeuuid varchar(40)," +//2 UUID
				"localCreateDate INTEGER," +//3 本地创建时间
				"iskeep INTEGER DEFAULT 0," +//4 是否记账
				"autoUuid varchar(40)," +//5 任务Uuid
				"keepaccounttime INTEGER, " +//6 任务完成时间
				"money varchar(20))";//7 金额
		// The version-1 TASK ties a task to its schedule by autoUuid. The version-5 migration
		// drops it without copying rows.
		db.execSQL(sql9);

//		10:创建消息表 Message
		String sql10="create table "+TABLE_MESSAGE+"" +
				"(_id INTEGER PRIMARY KEY," +//0
				"title varchar(20)," +//1 消息标题
				"content varchar(100)," +//2 消息描述
				"personId INTEGER, " +//3 消息所属用户
				"image varchar(40)," +//4 消息图片
				"isRead INTEGER DEFAULT 0," +//5 消息是否阅读
				"localCreateDate INTEGER," +//6 本地创建时间
				"isDel INTEGER DEFAULT 0)";//7 消息是否删除
		db.execSQL(sql10);
	}

	/**
	 * 填充数据库初始数据
	 * 1:默认账本
	 * 2:帐本分类信息
	 * */
	private void initVersion1Db(SQLiteDatabase db) {
//		默认账本
		String sql1="insert into "+TABLE_ACCOUNTBOOK+"" +
				"(name,personId,bugset,createDate,updateDate,updateState,uuid,type) values " +
				"('日常',-1,0,"+System.currentTimeMillis()+","+System.currentTimeMillis()+",0,'11111111',0)";
		String sql2="insert into "+TABLE_ACCOUNTBOOK+"" +
				"(name,personId,bugset,createDate,updateDate,updateState,uuid,type) values " +
				"('校园',-1,0,"+System.currentTimeMillis()+","+System.currentTimeMillis()+",0,'22222222',1)";
		String sql3="insert into "+TABLE_ACCOUNTBOOK+"" +
				"(name,personId,bugset,createDate,updateDate,updateState,uuid,type) values " +
				"('出差',-1,0,"+System.currentTimeMillis()+","+System.currentTimeMillis()+",0,'33333333',1)";
		String sql4="insert into "+TABLE_ACCOUNTBOOK+"" +
				"(name,personId,bugset,createDate,updateDate,updateState,uuid,type) values " +
				"('装修',-1,0,"+System.currentTimeMillis()+","+System.currentTimeMillis()+",0,'44444444',1)";
		// Four template books under personId -1 with fixed uuids 11111111 to 44444444. 日常 has type
		// 0 and the other three type 1.
		db.execSQL(sql1);db.execSQL(sql2);db.execSQL(sql3);db.execSQL(sql4);

		//默认分类
		String[][] types={{"餐饮","零食","交通","服饰","健身","医疗","美容","购物","居家","通讯","烟酒","学习","日用","旅游","烂账","关系","电子","娱乐","宠物","其它"},
				{"饭卡","腐败","水电","网费","活动","电影","图书","通讯","旅游","KTV","日用","零食","交通","服饰","健身","医疗","美容","电子","娱乐","其它"},
				{"餐饮","礼品","烟酒","酒店","打车","火车","机票","客车","公关","通讯"},
				{"沙发","床","电视柜","衣柜","冰箱","洗衣机","空调","电视","桌椅","门窗","地板","瓷砖","灯具","厨具","水电","轻辅","墙漆","洁具","灶具","其它"},};
		String[] books={"日常","校园","出差","装修"};
		String[] bookuuids={"11111111","22222222","33333333","44444444"};
		// Links are written by book and category name, not by id. The uuid joins "6666666", the
		// book's 1-based position and the category index: 装修 (i = 3) with j = 12 gives
		// "6666666412". Both uuid and bookuuid are written unquoted.
		for(int i=0;i<books.length;i++){
			for(int j=0;j<types[i].length;j++){
				String sql="insert into "+TABLE_BOOKCATEGORY+"" +
						"(bookname,bookuuid,isUserCreate,updateDate,updateState,uuid,categoryname) values " +
						"('"+books[i]+"',"+bookuuids[i]+",0,"+System.currentTimeMillis()+",0,"+"6666666"+(i+1)+j+",'"+types[i][j]+"')";
				db.execSQL(sql);
			}
		}
	}

	/**
	 * 获取所有用户ID
	 */
	private Set<Integer> getAllUserId(SQLiteDatabase db){
		// A HashSet keeps each id once, so 8888 appears once even if PERSON already holds it. The
		// set has no defined order, so callers handle users in arbitrary order.
		Set<Integer> set=new HashSet<>();
		Cursor cursor=db.query(TABLE_PERSON, new String[]{"_id"}, null, null, null, null, null);
		while (cursor.moveToNext()) {
			int id=cursor.getInt(0);
			// Ids 0 and -1 are left out; -1 marks template rows throughout this class.
			if(id!=0 && id!=-1){
				set.add(id);
			}
		}
		// 8888 is added whatever PERSON contains, so the result is never empty.
		set.add(8888);
		cursor.close();
		return set;
	}
	/**
	 * 获取所有分类
	 */
	private List<CategoryInfo> getAllCategoryId(SQLiteDatabase db){
		// Returns every CATEGORY row, templates and user rows alike, in the order SQLite returns
		// them; an empty table gives an empty list.
		List<CategoryInfo> list=new ArrayList<CategoryInfo>();
		String sql="select * from "+TABLE_CATEGORY;
		Cursor c=db.rawQuery(sql, null);
		if(c!=null){
			while (c.moveToNext()) {
				CategoryInfo categoryInfo=new CategoryInfo();
				// Columns are looked up by name, so the result does not depend on the column order
				// of the version-5 layout.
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
	 * 获取所有用户账本信息
	 * **/
	private List<AccountBookInfo> getAllAccountBook(SQLiteDatabase db){
		// Returns every book except templates (userId -1), deleted ones included. The -1 is passed
		// as text, and SQLite converts it to match the INTEGER column's affinity before comparing.
		Cursor cursor=db.query(TABLE_ACCOUNTBOOK, null, "userId!=?", new String[] { -1 + "" },null , null, null);
		List<AccountBookInfo> list=new ArrayList<AccountBookInfo>();
		while (cursor.moveToNext()) {
			AccountBookInfo info=new AccountBookInfo();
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
			list.add(info);
		}
		cursor.close();
		return list;
	}

	/**
	 * 创建新数据表
	 */
	private void createNewTables(SQLiteDatabase db) {
		//1:用户信息表
		String sql1="create table "+ TABLE_PERSON+"" +
				"(_id INTEGER PRIMARY KEY," +//0
				"name varchar(10)," +//1 用户昵称
				"mobile varchar(15), " +//2 电话号码
				"headLocalImagePath varchar(100), " +//3 本地路径
				"headRomoteImagePath varchar(100), " +//4 远程路径
				"token varchar(40), " +//5 Token
				"pwd varchar(40), " +//6 用户多功能锁码
				"email varchar(40), " +//7 用户邮箱
				"GRPAssword varchar(20), " +//8 用户数据加密锁码
				"is_auto_send INTEGER DEFAULT 0, " +//9 用户记账提醒开关
				"is_auto_backup INTEGER DEFAULT 0, " +//10 自动更新是否开启标志
				"is_wifi_backup INTEGER DEFAULT 1, " +//11 自动更新仅限wifi环境使用标志
				"backup_time INTEGER)";//12 上次更新时间
		// PERSON in the version-5 layout: head image paths replace the photo_url columns, and uuid
		// is dropped.
		db.execSQL(sql1);
		//2:账目信息表
		String sql2="create table "+ TABLE_ACCOUNT+"" +
				"(_id INTEGER PRIMARY KEY," +//0
				"money varchar(10), " +//1 账目金额
				"textInfo varchar(30)," +//2 账目描述
				"localImagePath varchar(100)," +//3 账目本地图片路径
				"accountBookId INTEGER, " +//4 账本ID
				"localCreateTime INTEGER, " +//5 时间
				"categoryId INTEGER, " +//6 分类ID
				"type INTEGER, " +//7 收支类型
				"isAutoRecode INTEGER, " +//8 是否为自动记账表
				"autoRecodeType INTEGER DEFAULT 0, " +//9 记账程序ID，用 于区别删除
				"autoRecodeId INTEGER DEFAULT -1, " +//10 是否是自动记账项
				"isDel INTEGER DEFAULT 0, " +//11 删除标志
				"isUpdate INTEGER DEFAULT 0, " +//12 是否修改
				"updateTime INTEGER, " +//13 更新时间
				"updateState INTEGER, " +//14 上传唯一ID
				"uuid varchar(40), " +//15 uuid
				"userId INTEGER," +//16 用户ID
				"remoteImagePath varchar(100), " +//17 远程路径
				"label varchar(30))";//18 标签组
		// ACCOUNT refers to book and category by integer id and to its owner by userId.
		// autoRecodeId defaults to -1.
		db.execSQL(sql2);
		//3:账本信息表
		String sql3="create table "+ TABLE_ACCOUNTBOOK+"" +
				"(_id INTEGER PRIMARY KEY," +//0
				"name varchar(10)," +//1 账本名
				"userId INTEGER," +//2 用户ID
				"createTime INTEGER, " +//3 创建时间
				"isDel INTEGER  DEFAULT 0, " +//4 删除标志
				"isUpdate INTEGER DEFAULT 0, " +//5 是否修改
				"updateTime INTEGER, " +//6 更新时间
				"updateState INTEGER, " +//7 上传唯一ID
				"uuid varchar(40), " +//8 uuid
				"bugset varchar(20), " +//9 预算
				"bugsettype INTEGER, " +//10 预算类别
				"bugsetStartTime INTEGER, " +//11 预算起始时间
				"bugsetEndTime INTEGER, " +//12 预算截至时间
				"bookIndex INTEGER DEFAULT -1, " +//13 账本排序
				"type INTEGER)";//14 账本类型
		// bookIndex defaults to -1, the same default used for other ordering columns in this
		// class.
		db.execSQL(sql3);
		//4:分类信息表
		String sql4="create table "+ TABLE_CATEGORY+"" +
				"(_id INTEGER PRIMARY KEY," +//0
				"name varchar(4)," +//1 分类名字
				"imagename varchar(20)," +//2 分类圖片尋找名字
				"imageclickname varchar(20)," +//3 分類圖片按下時名字
				"uuid varchar(40)," +//4 uuid
				"isDel INTEGER DEFAULT 0, " +//5 已删除
				"userId INTEGER," +//6 用户id
				"usertype INTEGER, " +//7 是否为自带
				"type INTEGER, " +//8 收支类型
				"isUpdate INTEGER DEFAULT 0, " +//9 已更改
				"updateTime INTEGER, " +//10 为上传数据
				"updateState INTEGER, " +//11 上传唯一ID
				"createTime INTEGER)";//12 本地创建时间
		// Templates carry userId -1 and usertype 0; upgradeToVersion5 writes user-made categories
		// with usertype 1.
		db.execSQL(sql4);
		//5：账本类别连接表
		String sql5="create table "+ TABLE_BOOKCATEGORY+"" +
				"(_id INTEGER PRIMARY KEY," +//0
				"bookId INTEGER," +//1 账本Id
				"categoryId INTEGER," +//2 类别ID
				"isDel INTEGER DEFAULT 0, " +//3 已删除
				"userId INTEGER," +//4 主要用来判断是否为自带
				"uuid varchar(40)," +//5
				"isUpdate INTEGER DEFAULT 0, " +//6 已更改
				"updateTime INTEGER, " +//7 为上传数据
				"updateState INTEGER)";//8 上传唯一ID
		// Links join books and categories by id. Template links carry userId -1; user links carry
		// the book owner's id.
		db.execSQL(sql5);
		//6：标签信息表
		String sql7="create table "+ TABLE_LABLE+"" +
				"(_id INTEGER PRIMARY KEY," +//0
				"Content varchar(10)," +//1 label信息
				"Count INTEGER," +//2 标签使用次数
				"userId INTEGER," +//3 用户id
				"isUpdate INTEGER DEFAULT 0," +//4 已更新
				"updateTime INTEGER, " +//5 为上传数据
				"updateState INTEGER," +//6 上传唯一ID
				"uuid varchar(40)," +//7
				"localCreateTime varchar(40))";//8 创建时间
		// localCreateTime is declared varchar here, unlike the INTEGER time columns elsewhere.
		db.execSQL(sql7);
		//7：消息信息表
		String sql8="create table "+ TABLE_MESSAGE+"" +
				"(_id INTEGER PRIMARY KEY," +//0
				"title varchar(20)," +//1 消息标题
				"content varchar(100)," +//2 消息内容
				"userId INTEGER, " +//3 用户id
				"imagePath varchar(100)," +//4 消息图片
				"isRead INTEGER DEFAULT 0," +//5
				"type INTEGER," +//6 消息类型
				"localCreateDate INTEGER," +//7 本地创建时间
				"isDel INTEGER DEFAULT 0)";//8 消息删除标志
		db.execSQL(sql8);
		//8：定时记账表
		String sql9="create table "+ TABLE_TASK+"" +
				"(_id INTEGER PRIMARY KEY," +//0
				"iskeep INTEGER DEFAULT 0," +//1 是否记账
				"accountId INTEGER," +//2
				"keepaccounttime INTEGER, " +//3 记账时刻
				"money varchar(10), " +//4 记账金额
				"textInfo varchar(30)," +//5 记账描述
				"localImagePath varchar(100)," +//6 本地图片路径
				"accountBookId INTEGER, " +//7 账本ID
				"autoRecodeType INTEGER DEFAULT 0, " +//8 记账类型
				"localCreateTime INTEGER, " +//9 创建时间
				"categoryId INTEGER, " +//10 分类id
				"type INTEGER, " +//11 收支类型
				"userId INTEGER," +//12 用户id
				"label varchar(30))";//13 标签组
		// The layout has eight tables and no BUGSET or AUTOACCOUNT; version 9 creates AUTOACCOUNT
		// again.
		db.execSQL(sql9);
	}

	/**
	 * 初始化模板账本
	 */
	private void initModelBook(SQLiteDatabase db) {
		// Nine template books, all userId -1, type 2 and bugset 2000.
		String sql1="insert into "+ TABLE_ACCOUNTBOOK+"" +
				"(name,userId,createTime,isDel,isUpdate,updateTime,updateState,uuid,bugset,bugsettype,bugsetStartTime,bugsetEndTime,type) values " +
				"('日常',-1,"+System.currentTimeMillis()+",0,0,0,0,'"+Utils.createBookUuid("日常",-1)+"',2000,0,0,0,2)";
		String sql2="insert into "+ TABLE_ACCOUNTBOOK+"" +
				"(name,userId,createTime,isDel,isUpdate,updateTime,updateState,uuid,bugset,bugsettype,bugsetStartTime,bugsetEndTime,type) values " +
				"('校园',-1,"+System.currentTimeMillis()+",0,0,0,0,'"+Utils.createBookUuid("校园",-1)+"',2000,0,0,0,2)";
		String sql3="insert into "+ TABLE_ACCOUNTBOOK+"" +
				"(name,userId,createTime,isDel,isUpdate,updateTime,updateState,uuid,bugset,bugsettype,bugsetStartTime,bugsetEndTime,type) values " +
				"('出差',-1,"+System.currentTimeMillis()+",0,0,0,0,'"+Utils.createBookUuid("出差",-1)+"',2000,0,0,0,2)";
		String sql4="insert into "+ TABLE_ACCOUNTBOOK+"" +
				"(name,userId,createTime,isDel,isUpdate,updateTime,updateState,uuid,bugset,bugsettype,bugsetStartTime,bugsetEndTime,type) values " +
				"('装修',-1,"+System.currentTimeMillis()+",0,0,0,0,'"+Utils.createBookUuid("装修",-1)+"',2000,0,0,0,2)";
		String sql5="insert into "+ TABLE_ACCOUNTBOOK+"" +
				"(name,userId,createTime,isDel,isUpdate,updateTime,updateState,uuid,bugset,bugsettype,bugsetStartTime,bugsetEndTime,type) values " +
				"('宝宝',-1,"+System.currentTimeMillis()+",0,0,0,0,'"+Utils.createBookUuid("宝宝",-1)+"',2000,0,0,0,2)";
		String sql6="insert into "+ TABLE_ACCOUNTBOOK+"" +
				"(name,userId,createTime,isDel,isUpdate,updateTime,updateState,uuid,bugset,bugsettype,bugsetStartTime,bugsetEndTime,type) values " +
				"('旅游',-1,"+System.currentTimeMillis()+",0,0,0,0,'"+Utils.createBookUuid("旅游",-1)+"',2000,0,0,0,2)";
		String sql7="insert into "+ TABLE_ACCOUNTBOOK+"" +
				"(name,userId,createTime,isDel,isUpdate,updateTime,updateState,uuid,bugset,bugsettype,bugsetStartTime,bugsetEndTime,type) values " +
				"('汽车',-1,"+System.currentTimeMillis()+",0,0,0,0,'"+Utils.createBookUuid("汽车",-1)+"',2000,0,0,0,2)";
		String sql8="insert into "+ TABLE_ACCOUNTBOOK+"" +
				"(name,userId,createTime,isDel,isUpdate,updateTime,updateState,uuid,bugset,bugsettype,bugsetStartTime,bugsetEndTime,type) values " +
				"('理财',-1,"+System.currentTimeMillis()+",0,0,0,0,'"+Utils.createBookUuid("理财",-1)+"',2000,0,0,0,2)";
		String sql9="insert into "+ TABLE_ACCOUNTBOOK+"" +
				"(name,userId,createTime,isDel,isUpdate,updateTime,updateState,uuid,bugset,bugsettype,bugsetStartTime,bugsetEndTime,type) values " +
				"('医药',-1,"+System.currentTimeMillis()+",0,0,0,0,'"+Utils.createBookUuid("医药",-1)+"',2000,0,0,0,2)";
		// Insert order fixes the ids on an empty table: 1 日常, 2 校园, 3 出差, 4 装修, 5 宝宝, 6 旅游, 7 汽车,
		// 8 理财, 9 医药. initModelBookCategory hardcodes these ids.
		db.execSQL(sql1);db.execSQL(sql2);db.execSQL(sql3);db.execSQL(sql4);db.execSQL(sql5);db.execSQL(sql6);db.execSQL(sql7);
		db.execSQL(sql8);db.execSQL(sql9);
	}

	/**
	 * 初始化所有分类
	 * @param db
	 */
	private void initCategory(SQLiteDatabase db) {
		// 122 spending names. allimage and allimageb are read at the same index, so the three
		// arrays must keep the same length and order.
		String[] alltext={"洁具","纪念品","烟酒","整容","违章","灯具","补习","日用","房租","电视","日用品","债券","KTV","电影","停车",
				"礼物","餐饮","饭卡","酒店","打车","股票","保险","水电气","维修","洗车","租车","交通","火车","灶具","居家","过路费",
				"写真","押金","住院","看病","用品","借出","特产","学习","旅游","瓷砖","餐费","挂号","基金","轻辅","住宿","娱乐",
				"桌椅","图书","服务费","转账","飞机","利息","美容","营养","产检","零食","体检","地板","客车","手续","烂账","关系",
				"冰箱","购物","保姆","衣服","健身","零花","护照","保养","亏损","税收","保健","意外","护肤","加油","网费","配饰",
				"电子","玩具","医疗","其它","洗衣机","辅食","装备","还款","检查","厨具","公关","彩票","衣柜","药品","水电","服饰",
				"购置","地产","电视柜","尿片","口腔","疫苗","宠物","机票","通讯","活动","门窗","礼品","沙发","奶粉","设备","救援",
				"床","车贷","早教","聚会","门票","腐败","学费","签证","税费","空调","墙漆"};
		String[] allimage={"jieju","jinianpin","yanjiu","zhengrong","weizhang","dengju","buxi","riyong","fangzu","dianshi","riyongpin","zhaiquan","ktv","dianying","tingche",
				"liwu","canyin","fanka","jiudian","jiaotong","gupiao","baoxian","shuidian","weixiu","xiche","zuche","jiaotong","huoche","zaoju","jujia","guolufei",
				"xiezhen","yajin","zhuyuan","kanbing","yongpin","jiechu","techan","xuexi","lvyou","cizhuan","canfei","guahao","jijin","qingfu","zhusu","yule",
				"zhuoyi","tushu","fuwufei","zhuanzhang","feiji","lixi","meirong","yingyang","chanjian","lingshi","tijian","diban","keche","shouxu","lanzhang","guanxi",
				"bingxiang","gouwu","baomu","yifu","jianshen","linghua","huzhao","baoyang","kuishun","shuishou","baojian","yiwai","hufu","jiayou","wangfei","peishi",
				"dianzi","wanju","yiyao","qita","xiyiji","fushi","zhuangbei","huankuan","jiancha","chuju","gongguan","caipiao","yigui","yaopin","shuidian","fushi",
				"goumai","dichan","dianshigui","niaopian","kouqiang","yimiao","chongwu","jipiao","tongxun","huodong","menchuang","lipin","shafa","naifen","shebei","jiuyuan",
				"chuang","chedai","zaojiao","juhui","menpiao","fubai","xuefei","qianzheng","shuifei","kongtiao","qiangqi"};

		String[] allimageb={"jieju_h","jinianpin_h","yanjiu_h","zhengrong_h","weizhang_h","dengju_h","buxi_h","riyong_h","fangzu_h","dianshi_h","riyongpin_h","zhaiquan_h","ktv_h","dianying_h","tingche_h",
				"liwu_h","canyin_h","fanka_h","jiudian_h","jiaotong_h","gupiao_h","baoxian_h","shuidian_h","weixiu_h","xiche_h","zuche_h","jiaotong_h","huoche_h","zaoju_h","jujia_h","guolufei_h",
				"xiezhen_h","yajin_h","zhuyuan_h","kanbing_h","yongpin_h","jiechu_h","techan_h","xuexi_h","lvyou_h","cizhuan_h","canfei_h","guahao_h","jijin_h","qingfu_h","zhusu_h","yule_h",
				"zhuoyi_h","tushu_h","fuwufei_h","zhuanzhang_h","feiji_h","lixi_h","meirong_h","yingyang_h","chanjian_h","lingshi_h","tijian_h","diban_h","keche_h","shouxu_h","lanzhang_h","guanxi_h",
				"bingxiang_h","gouwu_h","baomu_h","yifu_h","jianshen_h","linghua_h","huzhao_h","baoyang_h","kuishun_h","shuishou_h","baojian_h","yiwai_h","hufu_h","jiayou_h","wangfei_h","peishi_h",
				"dianzi_h","wanju_h","yiyao_h","qita_h","xiyiji_h","fushi_h","zhuangbei_h","huankuan_h","jiancha_h","chuju_h","gongguan_h","caipiao_h","yigui_h","yaopin_h","shuidian_h","fushi_h",
				"goumai_h","dichan_h","dianshigui_h","niaopian_h","kouqiang_h","yimiao_h","chongwu_h","jipiao_h","tongxun_h","huodong_h","menchuang_h","lipin_h","shafa_h","naifen_h","shebei_h","jiuyuan_h",
				"chuang_h","chedai_h","zaojiao_h","juhui_h","menpiao_h","fubai_h","xuefei_h","qianzheng_h","shuifei_h","kongtiao_h","qiangqi_h"};

		String[] allinputtext={"工资","奖金","外快","分红","补助","贷款","报销","借款","兼职"};
		String[] shouru={"gongzi","jiangjin","waikuai","fenhong","buzhu","daikuan","baoxiao","jiekuan","jianzhi"};
		String[] shouruclick={"gongzi_h","jiangjin_h","waikuai_h","fenhong_h","buzhu_h","daikuan_h","baoxiao_h","jiekuan_h","jianzhi_h"};
		// Spending rows go first, so on an empty table alltext[i] gets _id i + 1; 餐饮 at index 16
		// gets 17. The uuid is 666666 followed by i, written unquoted: i = 16 gives 66666616.
		// imagename takes the _h variant and imageclickname the plain one.
		for(int i=0;i<alltext.length;i++){
			String sql="insert into "+ TABLE_CATEGORY+"" +
					"(name,imagename,imageclickname,uuid,isDel,userId,usertype,type,isUpdate,updateTime,updateState,createTime) values " +
					"('"+alltext[i]+"','"+allimageb[i]+"','"+allimage[i]+"',666666"+i+",0,-1,0,0,0,"+System.currentTimeMillis()+",0,"+System.currentTimeMillis()+")";
			db.execSQL(sql);
		}
		// Income rows follow with type 1 and uuid 888888 followed by i. After the 122 spending
		// rows, 工资 gets _id 123.
		for(int i=0;i<allinputtext.length;i++){
			String sql="insert into "+ TABLE_CATEGORY+"" +
					"(name,imagename,imageclickname,uuid,isDel,userId,usertype,type,isUpdate,updateTime,updateState,createTime) values " +
					"('"+allinputtext[i]+"','"+shouruclick[i]+"','"+shouru[i]+"',888888"+i+",0,-1,0,1,0,"+System.currentTimeMillis()+",0,"+System.currentTimeMillis()+")";
			db.execSQL(sql);
		}
	}

	/**
	 * 初始化所有模板账本和支出分类的对应关系
	 * @param db
	 */
	private void initModelBookCategory(SQLiteDatabase db) {
		// Must match initCategory's alltext name for name, because indexOf(name) + 1 is used as
		// the category _id.
		String[] alltext={"洁具","纪念品","烟酒","整容","违章","灯具","补习","日用","房租","电视","日用品","债券","KTV","电影","停车",
				"礼物","餐饮","饭卡","酒店","打车","股票","保险","水电气","维修","洗车","租车","交通","火车","灶具","居家","过路费",
				"写真","押金","住院","看病","用品","借出","特产","学习","旅游","瓷砖","餐费","挂号","基金","轻辅","住宿","娱乐",
				"桌椅","图书","服务费","转账","飞机","利息","美容","营养","产检","零食","体检","地板","客车","手续","烂账","关系",
				"冰箱","购物","保姆","衣服","健身","零花","护照","保养","亏损","税收","保健","意外","护肤","加油","网费","配饰",
				"电子","玩具","医疗","其它","洗衣机","辅食","装备","还款","检查","厨具","公关","彩票","衣柜","药品","水电","服饰",
				"购置","地产","电视柜","尿片","口腔","疫苗","宠物","机票","通讯","活动","门窗","礼品","沙发","奶粉","设备","救援",
				"床","车贷","早教","聚会","门票","腐败","学费","签证","税费","空调","墙漆"};

		String[] richang={"餐饮","零食","交通","服饰","健身","医疗","美容","购物","居家","通讯","烟酒","学习","日用","旅游","烂账","关系","电子","娱乐",
				"宠物","其它","房租","水电气","还款","借出","转账","押金"};
		String[] xiaoyuan={"饭卡","腐败","水电","网费","活动","电影","图书","通讯","旅游","KTV","日用","零食","交通","服饰","健身","医疗","美容","电子",
				"娱乐","其它"};
		String[] chuchai={"餐饮","礼品","烟酒","酒店","打车","火车","机票","客车","公关","通讯"};
		String[] zhuangxiu={"沙发","床","电视柜","衣柜","冰箱","洗衣机","空调","电视","桌椅","门窗","地板","瓷砖","灯具","厨具","水电","轻辅","墙漆",
				"洁具","灶具","其它"};
		String[] baobao={"产检","奶粉","辅食","尿片","衣服","早教","看病","疫苗","保姆","写真","零花","护肤","营养","礼物","学费","补习","用品","玩具",
				"聚会","保险"};
		String[] lvyou={"装备","签证","护照","火车","飞机","客车","住宿","餐饮","租车","门票","打车","特产","纪念品","礼物","购物","服务费","通讯",
				"零食","日用品","娱乐"};
		String[] qiche={"购置","车贷","加油","洗车","保养","过路费","美容","维修","停车","违章","设备","配饰","保险","救援","意外","税费"};
		String[] licai={"股票","基金","债券","保险","地产","手续","税收","利息","彩票","亏损"};
		String[] yiliao={"挂号","住院","药品","检查","餐费","保健","整容","体检","口腔","医疗"};

		// indexOf returns -1 for a name missing from alltext, which would produce categoryId 0.
		List<String> list=new ArrayList<String>();
		for(int i=0;i<alltext.length;i++){//保存所有分类名字
			list.add(alltext[i]);
		}

		// Links for template book 1 with userId -1 and isUpdate 1. Each uuid comes from
		// Utils.createBookCategoryUuid on book name plus category name.
		for(int i=0;i<richang.length;i++){//日常
			String sql="insert into "+ TABLE_BOOKCATEGORY+"" +
					"(bookId,categoryId,isDel,userId,uuid,isUpdate,updateTime,updateState) values " +
					"(1,"+(list.indexOf(richang[i])+1)+",0,-1,'"+Utils.createBookCategoryUuid("日常"+richang[i],-1)+"',1,"+System.currentTimeMillis()+",0)";
			db.execSQL(sql);
		}
		for(int i=0;i<xiaoyuan.length;i++){//校园
			String sql="insert into "+ TABLE_BOOKCATEGORY+"" +
					"(bookId,categoryId,isDel,userId,uuid,isUpdate,updateTime,updateState) values " +
					"(2,"+(list.indexOf(xiaoyuan[i])+1)+",0,-1,'"+Utils.createBookCategoryUuid("校园"+xiaoyuan[i],-1)+"',1,"+System.currentTimeMillis()+",0)";
			db.execSQL(sql);
		}
		for(int i=0;i<chuchai.length;i++){//出差
			String sql="insert into "+ TABLE_BOOKCATEGORY+"" +
					"(bookId,categoryId,isDel,userId,uuid,isUpdate,updateTime,updateState) values " +
					"(3,"+(list.indexOf(chuchai[i])+1)+",0,-1,'"+Utils.createBookCategoryUuid("出差"+chuchai[i],-1)+"',1,"+System.currentTimeMillis()+",0)";
			db.execSQL(sql);
		}
		for(int i=0;i<zhuangxiu.length;i++){//装修
			String sql="insert into "+ TABLE_BOOKCATEGORY+"" +
					"(bookId,categoryId,isDel,userId,uuid,isUpdate,updateTime,updateState) values " +
					"(4,"+(list.indexOf(zhuangxiu[i])+1)+",0,-1,'"+Utils.createBookCategoryUuid("装修"+zhuangxiu[i],-1)+"',1,"+System.currentTimeMillis()+",0)";
			db.execSQL(sql);
		}
		for(int i=0;i<baobao.length;i++){//宝宝
			String sql="insert into "+ TABLE_BOOKCATEGORY+"" +
					"(bookId,categoryId,isDel,userId,uuid,isUpdate,updateTime,updateState) values " +
					"(5,"+(list.indexOf(baobao[i])+1)+",0,-1,'"+Utils.createBookCategoryUuid("宝宝"+baobao[i],-1)+"',1,"+System.currentTimeMillis()+",0)";
			db.execSQL(sql);
		}
		for(int i=0;i<lvyou.length;i++){//旅游
			String sql="insert into "+ TABLE_BOOKCATEGORY+"" +
					"(bookId,categoryId,isDel,userId,uuid,isUpdate,updateTime,updateState) values " +
					"(6,"+(list.indexOf(lvyou[i])+1)+",0,-1,'"+Utils.createBookCategoryUuid("旅游"+lvyou[i],-1)+"',1,"+System.currentTimeMillis()+",0)";
			db.execSQL(sql);
		}
		for(int i=0;i<qiche.length;i++){//汽车
			String sql="insert into "+ TABLE_BOOKCATEGORY+"" +
					"(bookId,categoryId,isDel,userId,uuid,isUpdate,updateTime,updateState) values " +
					"(7,"+(list.indexOf(qiche[i])+1)+",0,-1,'"+Utils.createBookCategoryUuid("汽车"+qiche[i],-1)+"',1,"+System.currentTimeMillis()+",0)";
			db.execSQL(sql);
		}
		for(int i=0;i<licai.length;i++){//理财
			String sql="insert into "+ TABLE_BOOKCATEGORY+"" +
					"(bookId,categoryId,isDel,userId,uuid,isUpdate,updateTime,updateState) values " +
					"(8,"+(list.indexOf(licai[i])+1)+",0,-1,'"+Utils.createBookCategoryUuid("理财"+licai[i],-1)+"',1,"+System.currentTimeMillis()+",0)";
			db.execSQL(sql);
		}
		for(int i=0;i<yiliao.length;i++){//医药
			String sql="insert into "+ TABLE_BOOKCATEGORY+"" +
					"(bookId,categoryId,isDel,userId,uuid,isUpdate,updateTime,updateState) values " +
					"(9,"+(list.indexOf(yiliao[i])+1)+",0,-1,'"+Utils.createBookCategoryUuid("医疗"+yiliao[i],-1)+"',1,"+System.currentTimeMillis()+",0)";
			db.execSQL(sql);
		}
	}

	/**
	 * 初始化所有模板账本和分类（含收入分类）的对应关系
	 * @param db
	 */
	private void initModelBookCategory211(SQLiteDatabase db) {
		// The same 122 names followed by the nine income names in initCategory's order, so 工资 at
		// index 122 maps to _id 123.
		String[] alltext={"洁具","纪念品","烟酒","整容","违章","灯具","补习","日用","房租","电视","日用品","债券","KTV","电影","停车",
				"礼物","餐饮","饭卡","酒店","打车","股票","保险","水电气","维修","洗车","租车","交通","火车","灶具","居家","过路费",
				"写真","押金","住院","看病","用品","借出","特产","学习","旅游","瓷砖","餐费","挂号","基金","轻辅","住宿","娱乐",
				"桌椅","图书","服务费","转账","飞机","利息","美容","营养","产检","零食","体检","地板","客车","手续","烂账","关系",
				"冰箱","购物","保姆","衣服","健身","零花","护照","保养","亏损","税收","保健","意外","护肤","加油","网费","配饰",
				"电子","玩具","医疗","其它","洗衣机","辅食","装备","还款","检查","厨具","公关","彩票","衣柜","药品","水电","服饰",
				"购置","地产","电视柜","尿片","口腔","疫苗","宠物","机票","通讯","活动","门窗","礼品","沙发","奶粉","设备","救援",
				"床","车贷","早教","聚会","门票","腐败","学费","签证","税费","空调","墙漆","工资","奖金","外快","分红","补助","贷款","报销","借款","兼职"};

		String[] richang={"餐饮","零食","交通","服饰","健身","医疗","美容","购物","居家","通讯","烟酒","学习","日用","旅游","烂账","关系","电子","娱乐",
				"宠物","其它","房租","水电气","还款","借出","转账","押金","工资","奖金","外快","分红","补助","贷款","报销","借款","兼职"};//35
		String[] xiaoyuan={"饭卡","腐败","水电","网费","活动","电影","图书","通讯","旅游","KTV","日用","零食","交通","服饰","健身","医疗","美容","电子",
				"娱乐","其它","工资","奖金","外快","分红","补助","贷款","报销","借款","兼职"};//29
		String[] chuchai={"餐饮","礼品","烟酒","酒店","打车","火车","机票","客车","公关","通讯","工资","奖金","外快","分红","补助","贷款","报销","借款","兼职"};//19
		String[] zhuangxiu={"沙发","床","电视柜","衣柜","冰箱","洗衣机","空调","电视","桌椅","门窗","地板","瓷砖","灯具","厨具","水电","轻辅","墙漆",
				"洁具","灶具","其它","工资","奖金","外快","分红","补助","贷款","报销","借款","兼职"};//29
		String[] baobao={"产检","奶粉","辅食","尿片","衣服","早教","看病","疫苗","保姆","写真","零花","护肤","营养","礼物","学费","补习","用品","玩具",
				"聚会","保险","工资","奖金","外快","分红","补助","贷款","报销","借款","兼职"};//29
		String[] lvyou={"装备","签证","护照","火车","飞机","客车","住宿","餐饮","租车","门票","打车","特产","纪念品","礼物","购物","服务费","通讯",
				"零食","日用品","娱乐","工资","奖金","外快","分红","补助","贷款","报销","借款","兼职"};//29
		String[] qiche={"购置","车贷","加油","洗车","保养","过路费","美容","维修","停车","违章","设备","配饰","保险","救援","意外","税费","工资","奖金",
				"外快","分红","补助","贷款","报销","借款","兼职"};//25
		String[] licai={"股票","基金","债券","保险","地产","手续","税收","利息","彩票","亏损","工资","奖金","外快","分红","补助","贷款","报销","借款",
				"兼职"};//19
		String[] yiliao={"挂号","住院","药品","检查","餐费","保健","整容","体检","口腔","医疗","工资","奖金","外快","分红","补助","贷款","报销","借款",
				"兼职"};//19

		List<String> list=new ArrayList<String>();
		for(int i=0;i<alltext.length;i++){//保存所有分类名字
			list.add(alltext[i]);
		}

		// Same per-book loops as initModelBookCategory. upgradeToVersion6 calls this on a freshly
		// created BOOKCATEGORY, so these rows get the lowest _ids.
		for(int i=0;i<richang.length;i++){//日常
			String sql="insert into "+ TABLE_BOOKCATEGORY+"" +
					"(bookId,categoryId,isDel,userId,uuid,isUpdate,updateTime,updateState) values " +
					"(1,"+(list.indexOf(richang[i])+1)+",0,-1,'"+Utils.createBookCategoryUuid("日常"+richang[i],-1)+"',1,"+System.currentTimeMillis()+",0)";
			db.execSQL(sql);
		}
		for(int i=0;i<xiaoyuan.length;i++){//校园
			String sql="insert into "+ TABLE_BOOKCATEGORY+"" +
					"(bookId,categoryId,isDel,userId,uuid,isUpdate,updateTime,updateState) values " +
					"(2,"+(list.indexOf(xiaoyuan[i])+1)+",0,-1,'"+Utils.createBookCategoryUuid("校园"+xiaoyuan[i],-1)+"',1,"+System.currentTimeMillis()+",0)";
			db.execSQL(sql);
		}
		for(int i=0;i<chuchai.length;i++){//出差
			String sql="insert into "+ TABLE_BOOKCATEGORY+"" +
					"(bookId,categoryId,isDel,userId,uuid,isUpdate,updateTime,updateState) values " +
					"(3,"+(list.indexOf(chuchai[i])+1)+",0,-1,'"+Utils.createBookCategoryUuid("出差"+chuchai[i],-1)+"',1,"+System.currentTimeMillis()+",0)";
			db.execSQL(sql);
		}
		for(int i=0;i<zhuangxiu.length;i++){//装修
			String sql="insert into "+ TABLE_BOOKCATEGORY+"" +
					"(bookId,categoryId,isDel,userId,uuid,isUpdate,updateTime,updateState) values " +
					"(4,"+(list.indexOf(zhuangxiu[i])+1)+",0,-1,'"+Utils.createBookCategoryUuid("装修"+zhuangxiu[i],-1)+"',1,"+System.currentTimeMillis()+",0)";
			db.execSQL(sql);
		}
		for(int i=0;i<baobao.length;i++){//宝宝
			String sql="insert into "+ TABLE_BOOKCATEGORY+"" +
					"(bookId,categoryId,isDel,userId,uuid,isUpdate,updateTime,updateState) values " +
					"(5,"+(list.indexOf(baobao[i])+1)+",0,-1,'"+Utils.createBookCategoryUuid("宝宝"+baobao[i],-1)+"',1,"+System.currentTimeMillis()+",0)";
			db.execSQL(sql);
		}
		for(int i=0;i<lvyou.length;i++){//旅游
			String sql="insert into "+ TABLE_BOOKCATEGORY+"" +
					"(bookId,categoryId,isDel,userId,uuid,isUpdate,updateTime,updateState) values " +
					"(6,"+(list.indexOf(lvyou[i])+1)+",0,-1,'"+Utils.createBookCategoryUuid("旅游"+lvyou[i],-1)+"',1,"+System.currentTimeMillis()+",0)";
			db.execSQL(sql);
		}
		for(int i=0;i<qiche.length;i++){//汽车
			String sql="insert into "+ TABLE_BOOKCATEGORY+"" +
					"(bookId,categoryId,isDel,userId,uuid,isUpdate,updateTime,updateState) values " +
					"(7,"+(list.indexOf(qiche[i])+1)+",0,-1,'"+Utils.createBookCategoryUuid("汽车"+qiche[i],-1)+"',1,"+System.currentTimeMillis()+",0)";
			db.execSQL(sql);
		}
		for(int i=0;i<licai.length;i++){//理财
			String sql="insert into "+ TABLE_BOOKCATEGORY+"" +
					"(bookId,categoryId,isDel,userId,uuid,isUpdate,updateTime,updateState) values " +
					"(8,"+(list.indexOf(licai[i])+1)+",0,-1,'"+Utils.createBookCategoryUuid("理财"+licai[i],-1)+"',1,"+System.currentTimeMillis()+",0)";
			db.execSQL(sql);
		}
		for(int i=0;i<yiliao.length;i++){//医药
			String sql="insert into "+ TABLE_BOOKCATEGORY+"" +
					"(bookId,categoryId,isDel,userId,uuid,isUpdate,updateTime,updateState) values " +
					"(9,"+(list.indexOf(yiliao[i])+1)+",0,-1,'"+Utils.createBookCategoryUuid("医疗"+yiliao[i],-1)+"',1,"+System.currentTimeMillis()+",0)";
			db.execSQL(sql);
		}
	}

	/**
	 * 默认的用户创建新账本
	 */
	private void createNewUser(int userId,SQLiteDatabase db){
		// The user's starter 日常 book: type 0, budget 3000 starting now, uuid built from name and
		// user id.
		ContentValues values=new ContentValues();
		values.put("name", "日常");
		values.put("userId",userId);
		values.put("createTime",System.currentTimeMillis());
		values.put("type", 0);
		values.put("updateState",0);
		values.put("isUpdate", 0);
		values.put("bugset", 3000);
		values.put("bugsettype", 0);
		values.put("bugsetStartTime", System.currentTimeMillis());
		values.put("uuid", Utils.createBookUuid("日常", userId));
		values.put("updateTime", System.currentTimeMillis());
		values.put("isDel", 0);
		// db.insert returns the new row id, which becomes bookId for every link copied below.
		long accountbookId=db.insert(TABLE_ACCOUNTBOOK, null, values);

		String sql="select bc.categoryId,c.name from "+TABLE_BOOKCATEGORY+" as bc,"+TABLE_CATEGORY+" as c where" +
				" bc.bookId=? and bc.isDel=? and bc.userId=? and bc.categoryId=c._id order by bc._id asc";
		// Copies the undeleted links of template book 1 (日常). The join with CATEGORY supplies the
		// name for each new uuid, and rows are read in link _id order.
		Cursor cursor=db.rawQuery(sql, new String[]{1+"",0+"",-1+""});
		while (cursor.moveToNext()) {
			ContentValues values1=new ContentValues();
			values1.put("bookId", accountbookId);
			values1.put("categoryId", cursor.getInt(0));
			values1.put("userId", userId);
			String name=cursor.getString(1);
			values1.put("uuid", Utils.createBookCategoryUuid("日常"+name, userId));
			values1.put("isUpdate", 0);
			values1.put("updateTime", System.currentTimeMillis());
			values1.put("updateState", 0);
			db.insert(TABLE_BOOKCATEGORY, null, values1);
		}
		cursor.close();
	}

	/**
	 * 清除Loading标志和登录锁密码
	 */
	private void clearSp(){
		// Removes three preference keys when a helper instance is returned; no other preferences
		// change.
		SharePreferenceHelp sharePreferenceHelp=SharePreferenceHelp.getInstance(MeApplication.getApplication());
		if(sharePreferenceHelp!=null){
			//清空Loading标志
			sharePreferenceHelp.remove("Loading");
			//清空登录锁密码
			sharePreferenceHelp.remove("repeat_lock_pwd");
			sharePreferenceHelp.remove("lock_pwd");
		}
	}

	/**
	 * 更新数据库数据使其正确
	 */
	private void dateRepair(SQLiteDatabase db) {
		// Sets null sync times and states to 0 in ACCOUNT, BOOKCATEGORY and BUGSET, and null
		// states in AUTOACCOUNT. It runs on the version-1 column names, before the version-5 step
		// renames them.
		String update_account_state="update "+TABLE_ACCOUNT+" set updateDate=0 where updateDate is null";
		db.execSQL(update_account_state);
		String update_account_time="update "+TABLE_ACCOUNT+" set updateState=0 where updateState is null";
		db.execSQL(update_account_time);
		String update_auto_state="update "+TABLE_AUTOACCOUNT+" set updateState=0 where updateState is null";
		db.execSQL(update_auto_state);
		String update_category_time="update "+TABLE_BOOKCATEGORY+" set updateDate=0 where updateDate is null";
		db.execSQL(update_category_time);
		String update_category_state="update "+TABLE_BOOKCATEGORY+" set updateState=0 where updateState is null";
		db.execSQL(update_category_state);
		String update_budget_time="update "+TABLE_BUGSET+" set updateDate=0 where updateDate is null";
		db.execSQL(update_budget_time);
		String update_budget_state="update "+TABLE_BUGSET+" set updateState=0 where updateState is null";
		db.execSQL(update_budget_state);
		//删除今天08:08:08或00:00:00的自动记账
		db.delete(TABLE_ACCOUNT, "isAutoRecode=1 and localCreateDate in(?,?)", new String[]{Utils.parseDate(Utils.ymd.format(new Date())+"08:08:08")+"",
				(Utils.parseDate(Utils.ymd.format(new Date())+"00:00:00"))+""});
		//给没有categoryUuid的账目按分类名补上uuid
		String []c = new String[]{"餐饮","零食","交通","服饰","健身","医疗","美容","购物","居家","通讯","烟酒","学习","日用","旅游","烂账","关系","电子","娱乐",
				"宠物","其它"};
		// uuid[k] is the string "6666666" + "1" + k; for example, uuid[10] is "6666666110". That
		// is the uuid initVersion1Db gave the 日常 link at position 10, and c lists those 20 names
		// in the same order.
		String []uuid = new String[20];
		uuid[0]="6666666"+1+0;uuid[1]="6666666"+1+1;uuid[2]="6666666"+1+2;uuid[3]="6666666"+1+3;uuid[4]="6666666"+1+4;
		uuid[5]="6666666"+1+5;uuid[6]="6666666"+1+6;uuid[7]="6666666"+1+7;uuid[8]="6666666"+1+8;uuid[9]="6666666"+1+9;
		uuid[10]="6666666"+1+10;uuid[11]="6666666"+1+11;uuid[12]="6666666"+1+12;uuid[13]="6666666"+1+13;uuid[14]="6666666"+1+14;
		uuid[15]="6666666"+1+15;uuid[16]="6666666"+1+16;uuid[17]="6666666"+1+17;uuid[18]="6666666"+1+18;uuid[19]="6666666"+1+19;
		Map<String,String> map = new HashMap<>();
		for(int i = 0;i < c.length;i++){
			map.put(c[i],uuid[i]);
		}
		// Entries with no categoryUuid get the uuid for their category name. Blank names are
		// skipped. A name outside the 20 gets null from the map, so the column stays null.
		Cursor cursor1 = db.query(TABLE_ACCOUNT,null,"categoryUuid is null",null,null ,null,null,null);
		if(cursor1 != null){
			while (cursor1.moveToNext()){
				String typename = cursor1.getString(cursor1.getColumnIndex("category"));//类别名
				if(!Utils.isBlank(typename)){
					ContentValues values = new ContentValues();
					values.put("categoryUuid",map.get(typename));
					db.update(TABLE_ACCOUNT,values,"_id=?",new String[]{cursor1.getInt(cursor1.getColumnIndex("_id"))+""});
				}
			}
			cursor1.close();
		}
	}

}
