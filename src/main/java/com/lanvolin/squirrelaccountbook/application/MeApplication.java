/*
 * Sets up shared app state at start-up, but only in the app's main process: preferences, the
 * database manager, a daily log file, the current account book, network state, the image loader,
 * the upload and push services, and the calendar. It also works as a hub of observables: screens
 * register listeners here, and other code calls the notify methods, which pass the call on to the
 * matching observable. The current book, input type, calendar and network state live in public
 * static fields read across the app. initMainBook and initSelBook replace the current book, save
 * its id and notify both the registered text views and the book listeners.
 */
package com.lanvolin.squirrelaccountbook.application;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.AccountListInfo;
import com.lanvolin.squirrelaccountbook.bean.UserAccountDetailListInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.db.DatabaseManager;
import com.lanvolin.squirrelaccountbook.db.SqliteHelper;
import com.lanvolin.squirrelaccountbook.interfaces.AccountBookChangeListener;
import com.lanvolin.squirrelaccountbook.interfaces.AccountChangeListener;
import com.lanvolin.squirrelaccountbook.interfaces.MessagePushListener;
import com.lanvolin.squirrelaccountbook.interfaces.UserAccountChangeListener;
import com.lanvolin.squirrelaccountbook.interfaces.UserChangedListener;
import com.lanvolin.squirrelaccountbook.manager.MeActivityManager;
import com.lanvolin.squirrelaccountbook.receive.AcccountChangeObservable;
import com.lanvolin.squirrelaccountbook.receive.AccountBookChangeObservable;
import com.lanvolin.squirrelaccountbook.receive.MessagePushObservable;
import com.lanvolin.squirrelaccountbook.receive.TextSetObservable;
import com.lanvolin.squirrelaccountbook.receive.UserAcccountChangeObservable;
import com.lanvolin.squirrelaccountbook.receive.UserChangeObservable;
import com.lanvolin.squirrelaccountbook.synchronous.AppUploadService;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.CrashHandler;
import com.lanvolin.squirrelaccountbook.utils.FileLogUtil;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.igexin.sdk.PushManager;
import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;
import com.nostra13.universalimageloader.core.DefaultConfigurationFactory;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.assist.ImageScaleType;
import com.nostra13.universalimageloader.core.assist.QueueProcessingType;
import com.nostra13.universalimageloader.core.display.FadeInBitmapDisplayer;

import java.util.Calendar;
import java.util.Date;
import java.util.Iterator;
import java.util.List;
import java.util.TimeZone;

public class MeApplication extends Application{
	/**
	 * Holds the ConnectivityManager type of the active network, or -1 when none is available; it
	 * changes only when getConnectedType runs.
	 */
	public static int NETWORK_STATE;//记录网络连接状态
	/**
	 * Set in attachBaseContext and returned by getApplication.
	 */
	private static MeApplication myApp;
	/**
	 * Set by initBook, initMainBook and initSelBook; stays null when neither the stored id nor a
	 * main book resolves to a book.
	 */
	public static AccountBookInfo CURRECT_BOOK;
	public static DisplayImageOptions options2;
	public static FileLogUtil mFileLog;
	/**
	 * Shared and changed in place by setTime, so each setTime call moves the date every other
	 * reader sees; it uses a fixed GMT+8 zone rather than the device zone.
	 */
	public static Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
	/**
	 * Changed through setInputType, which also notifies the book listeners.
	 */
	public static int CURRECT_INPUT_TYPE=0;
	
	private SharePreferenceHelp mShareHelper;
	//设置字符串
	private final TextSetObservable mTextSetObservable = new TextSetObservable();
	//账本变化
	private final AccountBookChangeObservable mAccountBookChangeObservable = new AccountBookChangeObservable();
	//账目变化
	private final AcccountChangeObservable mAccountObservable = new AcccountChangeObservable();
	//用户账目变化
	private final UserAcccountChangeObservable mUserAccountObservable = new UserAcccountChangeObservable();
	//用户发生变化
	private final UserChangeObservable mUserObservable = new UserChangeObservable();
	
	private final MessagePushObservable mMessageObservable = new MessagePushObservable();
	
	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Set here, not in onCreate: the host may make components, such as the manifest's
		// receivers that reach the database, before onCreate runs.
		myApp=this;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		// onCreate runs once in every process of the app; only the process whose name equals the
		// package name does the set-up below, and if the name can't be found nothing is set up.
		String processName = getProcessName(this, android.os.Process.myPid());
		if(processName!=null){
			boolean defaultProcess = processName.equals(Utils.getPackageInfo().packageName);
			if(defaultProcess){
				// Order matters: initImei reads mShareHelper, and initBook reads books through the
				// database manager, so both must be ready first.
				mShareHelper = SharePreferenceHelp.getInstance(myApp);
				DatabaseManager.initializeInstance(SqliteHelper.getInstence());
				
				initFileLog();
				initBook();
				getConnectedType();
				initImageLoaderOption();
				initImei();
				initPush();
				initCalender();
				upLoadDatePlanB();
				upLoadDatePlanC();
				//初始化Activity管理器
				registerActivityLifecycleCallbacks(MeActivityManager.getInstence());
			}
		}
	}
	
	
	/**
	 * 设置开机的账本
	 */
	private void initBook() {
		int bookid = AccountBookInfo.getCurrentBookId();
		AccountBookDbManger dbManger = AccountBookDbManger
				.getInstece();
		// Falls back to the main book when the saved id matches no book (for example a deleted
		// one); when it does match, the book is looked up a second time for the assignment.
		if(dbManger.getAccountBookInfoById(bookid)==null){
			CURRECT_BOOK = dbManger.getMainAccountBookInfo();
		}else{
			CURRECT_BOOK = dbManger.getAccountBookInfoById(bookid);
		}
	}


	private void initFileLog() {
		mFileLog = FileLogUtil.getInstence();
		// The file name is fixed once at start-up from today's date, as "SongshuLog_" + the
		// Utils.ymd text + ".txt", so a process that runs past midnight keeps writing to the first
		// day's file.
		mFileLog.setFilePath(null, "SongshuLog_" + Utils.ymd.format(new Date()) + ".txt");
	}


	/**
	 * Scans the running processes for the given pid; returns null if the system gives no list or
	 * none of its entries has that pid.
	 */
	public static String getProcessName(Context cxt, int pid) {
	    ActivityManager am = (ActivityManager) cxt.getSystemService(Context.ACTIVITY_SERVICE);
	    List<ActivityManager.RunningAppProcessInfo> runningApps = am.getRunningAppProcesses();
	    if (runningApps == null) {
	        return null;
	    }
	    for (ActivityManager.RunningAppProcessInfo procInfo : runningApps) {
	        if (procInfo.pid == pid) {
	            return procInfo.processName;
	        }
	    }
	    return null;
	}
	
	/**
	 * 消息管理
	 * @param observer
	 */
	public void registerMessageObserver(MessagePushListener observer){
		mMessageObservable.registerObserver(observer);
	}
	
	public void unRegisterMessageObserver(MessagePushListener observer){
		mMessageObservable.unregisterObserver(observer);
	}
	
	/**
	 * 用户消息变化
	 * @param observer
	 */
	public void registerUserChangeObserver(UserChangedListener observer){
		mUserObservable.registerObserver(observer);
	}

	public void unRegisterUserChangeObserver(UserChangedListener observer) {
		mUserObservable.unregisterObserver(observer);
	}
	
	/**
	 * 账本改变
	 * @param observer
	 */
	public void registerAccountBookChangeObserver(AccountBookChangeListener observer) {
		mAccountBookChangeObservable.registerObserver(observer);
	}
	
	public void unRegisterAccountBookChangeObserver(AccountBookChangeListener observer) {
		mAccountBookChangeObservable.unregisterObserver(observer);
	}
	
	/**
	 * 注册流水改变
	 * @param observer
	 */
	public void registerAccountChangeObserver(AccountChangeListener observer) {
		mAccountObservable.registerObserver(observer);
	}
	
	public void unRegisterAccountChangeObserver(AccountChangeListener observer) {
		mAccountObservable.unregisterObserver(observer);
	}
	
	public void registerUserAccountChangeObserver(UserAccountChangeListener observer){
		mUserAccountObservable.registerObserver(observer);
	}
	
	public void unRegisterUserAccountChangeObserver(UserAccountChangeListener observer){
		mUserAccountObservable.unregisterObserver(observer);
	}
	
	/**
	 * 设置字符串
	 * @param observer
	 */
	public void registerDataSetObserver(TextView observer) {
		// The registered text views receive the current book's name each time initMainBook or
		// initSelBook finds a book.
		mTextSetObservable.registerObserver(observer);
	}
	
	public void notifyAccountAdd(AccountListInfo info){
		mAccountObservable.notifyAccountAdd(info);
	}
	
	/**
	 * An edit reaches the account listeners through the observable's general notifyChanged, not a
	 * dedicated edit call.
	 */
	public void notifyAccountEdit(AccountListInfo info){
		mAccountObservable.notifyChanged(info);
	}
	
	public void notifyAccountDelect(AccountListInfo info){
		mAccountObservable.notifyAccountDelect(info);
	}
	
	public void notifyUserAccountAdd(UserAccountDetailListInfo info){
		mUserAccountObservable.notifyAccountAdd(info);
	}
	
	public void notifyUserAccountEdit(UserAccountDetailListInfo info){
		mUserAccountObservable.notifyChanged(info);
	}
	
	public void notifyUserAccountDelect(UserAccountDetailListInfo info){
		mUserAccountObservable.notifyAccountDelect(info);
	}
	
	public void notifyUserChange(){
		mUserObservable.notifyChanged();
	}
	
	public void notifyMessageReceive(){
		mMessageObservable.notifyMessageReceive();
	}
	
	public void notifyMessageClear(){
		mMessageObservable.notifyMessageClear();
	}
	
	public void setInputType(int type){
		// Notifies book listeners with the unchanged current book so they refresh for the new
		// input type; CURRECT_BOOK may be null here.
		CURRECT_INPUT_TYPE = type;
		mAccountBookChangeObservable.notifyChanged(CURRECT_BOOK);
	}

	/**
	 * 初始化默认账本
	 */
	public void initMainBook() {
		AccountBookDbManger dbManger = AccountBookDbManger
				.getInstece();
		// If there is no main book, CURRECT_BOOK becomes null, the saved id stays as it was and no
		// one is notified.
		CURRECT_BOOK = dbManger.getMainAccountBookInfo();
		if(CURRECT_BOOK!=null){
			AccountBookInfo.setCurrentBook(CURRECT_BOOK.get_id());
			mTextSetObservable.notifyChanged(CURRECT_BOOK.getName());
			//账本信息发生变化
			mAccountBookChangeObservable.notifyChanged(CURRECT_BOOK);
		}
	}

	/**
	 * 初始化选择的账本
	 * @param id
	 */
	public void initSelBook(int id) {
		AccountBookDbManger dbManger = AccountBookDbManger
				.getInstece();
		// An unknown id leaves CURRECT_BOOK null with no notification and the saved id unchanged.
		CURRECT_BOOK = dbManger.getAccountBookInfoById(id);
		if(CURRECT_BOOK!=null){
			// The id is saved before the notifications, so a listener that reads the stored
			// current id already sees the new one.
			AccountBookInfo.setCurrentBook(CURRECT_BOOK.get_id());
			mTextSetObservable.notifyChanged(CURRECT_BOOK.getName());
			//账本信息发生变化
			mAccountBookChangeObservable.notifyChanged(CURRECT_BOOK);
		}
	}
	
	public static void initCalender(){
		// Resets the shared calendar to now, undoing any date moved there by setTime.
		mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
	}
	
	/**
	 * Passing -1 for both year and month means the calendar's own year and month; the day is
	 * always kept from the calendar. Months are zero-based Calendar months.
	 */
	public static String setTime(int year,int month){
		int day = mCalendar.get(Calendar.DATE);
		if(year==-1&&month==-1){
			return setTime(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH), day);
		}else{
			return setTime(year, month, day);
		}
	}
	
	public static String setTime(int year,int month,int date){
		// A lenient Calendar rolls a day past the month's end into the next month: with the
		// calendar on the 31st, setTime(2020, 1) sets the 31st of February 2020, which reads back
		// as March, so the March text is returned.
		mCalendar.set(year, month, date);
		int mYear = mCalendar.get(Calendar.YEAR);
		int mMonth= mCalendar.get(Calendar.MONTH);
		return Utils.getMonthText(mYear, mMonth);
	}
	
	/**
	 * Returns null until the application is attached.
	 */
	public static MeApplication getApplication(){
		return myApp;
	}
	
	/**
	 * 判断网络链接类型
	 */
	public static void getConnectedType(){
		// Before the application is attached this does nothing and NETWORK_STATE keeps its
		// previous value.
		if(myApp!=null){
			ConnectivityManager mConnectivityManager = (ConnectivityManager) myApp
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo mNetworkInfo = mConnectivityManager.getActiveNetworkInfo();
			if(mNetworkInfo!=null&&mNetworkInfo.isAvailable()){
				NETWORK_STATE = mNetworkInfo.getType();
			}else{
				NETWORK_STATE=-1;
			}
		}
	}

	private void initImageLoaderOption() {
		// Shared display options: the logo shows for an empty URI or a failed load, images are
		// cached in memory and on disk, scaled exactly to the view, and faded in over 300 ms.
		options2 = new DisplayImageOptions.Builder()
				.showImageForEmptyUri(R.drawable.logo).showImageOnFail(R.drawable.logo)
				.bitmapConfig(Bitmap.Config.ARGB_8888).resetViewBeforeLoading(true)
				.cacheOnDisk(true).cacheInMemory(true)
				.imageScaleType(ImageScaleType.EXACTLY)
				.bitmapConfig(Bitmap.Config.ARGB_8888)
				.displayer(new FadeInBitmapDisplayer(300)).build();

		// Cached-image tasks run on a FIFO executor built with 3 and 4 as its arguments, at
		// priority NORM_PRIORITY - 2; memory keeps only one size per image, and the disk cache
		// holds up to 100 files named by an MD5 of the URI.
		ImageLoaderConfiguration config = new ImageLoaderConfiguration.Builder(
				getApplicationContext()).taskExecutorForCachedImages(
						DefaultConfigurationFactory.createExecutor(3, 4,QueueProcessingType.FIFO))
						.threadPriority(Thread.NORM_PRIORITY - 2)
						.denyCacheImageMultipleSizesInMemory().threadPoolSize(3)
						.diskCacheFileNameGenerator(new Md5FileNameGenerator())
						.diskCacheFileCount(100)
						.tasksProcessingOrder(QueueProcessingType.FIFO).build();
		// ImageLoader must be initialised before any screen asks it to display an image, which is
		// why this runs in onCreate.
		ImageLoader.getInstance().init(config);
	}
	
	private void initImei() {
		// Each upload task is picked by the id array passed to AppUploadService; both checks run
		// at every launch, so a task is started again until its preference flag reads true.
		if(!mShareHelper.getBooleanValue("sendimeiSuccess")){
			startService(new Intent(this, AppUploadService.class).putExtra("id", new int[]{1000}));
		}
		// The token upload starts only when the "push" preference holds a non-blank value and the
		// "sendXGTokenSuccess" flag is not yet set.
		if(!mShareHelper.getBooleanValue("sendXGTokenSuccess")
				&&!Utils.isBlank(mShareHelper.getStringValue("push"))){
			startService(new Intent(this, AppUploadService.class).putExtra("id", new int[]{1041}));
		}
	}
	
	/**
	 * 初始化推送
	 */
	private void initPush() {
		// The push SDK gets the application context, not an activity, so it holds no reference to
		// a screen.
		PushManager.getInstance().initialize(this.getApplicationContext());
	}
	
	public void upLoadDatePlanB() {
		
	}
	
	public void upLoadDatePlanC() {
		
	}
	
	private void catchException(){
		// 5.0之前使用自定义的崩溃处理
		if(Build.VERSION.SDK_INT<Build.VERSION_CODES.LOLLIPOP){
			CrashHandler crashHandler = CrashHandler.getInstance();
			crashHandler.init(myApp);
			crashHandler.sendPreviousReportsToServer();
		}
	}


	/**
	 * startService on a service that is already running gives it a new start command instead of
	 * creating a second instance.
	 */
	public void upLoadDate() {
		// 启动同步上传服务
		startService(new Intent(MeApplication.this,SyncUploadService.class));
	}
}
