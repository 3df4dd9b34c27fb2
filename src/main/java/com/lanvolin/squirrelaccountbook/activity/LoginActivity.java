/*
 * Signs a user in, either with a phone number and password or through a QQ or WeChat
 * authorization, and, when started with type 1, re-checks the stored credentials to clear the
 * gesture lock. Each server request goes out through the inherited request() and comes back in
 * requestSuccess, which branches on the request id. An account with an older data version first
 * triggers a server sync request that is polled until ready. Otherwise the user is stored and
 * mHandler starts the download service, and DownLoadProgressReceiver closes the screen when that
 * service broadcasts a result. errorCount and lockTime block the commit button for one minute
 * after ten consecutive failures.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v7.app.AlertDialog;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.SanFangUserInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.db.PersonDbManger;
import com.lanvolin.squirrelaccountbook.interfaces.DataCallBack;
import com.lanvolin.squirrelaccountbook.manager.SanFangLoginManager;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.synchronous.AppUploadService;
import com.lanvolin.squirrelaccountbook.synchronous.SyncDownloadService;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.Md5Utils;
import com.lanvolin.squirrelaccountbook.utils.UniversalImageLoadTool;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.lanvolin.squirrelaccountbook.view.LockPatternUtils;
import com.lanvolin.squirrelaccountbook.wxapi.WXEntryActivity;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity implements OnClickListener{
	private TextView mTv_fogortpassword;
	private TextView mTv_regist;
	private EditText mEt_phoneNum;
	private EditText mEt_password;
	private Button mBtn_commit;
	private ImageView mIv_head;
	private ImageView mIv_qq;
	private ImageView mIv_wx;
	private ImageView mBtn_clear1;
	private ImageView mBtn_clear2;
	private PersonDbManger mPersonDbManger;
	private SanFangUserInfo mSanfangInfo;
	/**
	 * Read from the "type" extra in initView. Only the value 1 makes the commit button verify
	 * against the stored current user instead of calling the server.
	 */
	private int TYPE=0;//是否是清除手势密码
	private DownLoadProgressReceiver mDownReceiver;
	/**
	 * Raised both by a local credential mismatch and by a server failure (handler message 3). A
	 * hint is shown at 5; at 10 the count resets to 0 and lockTime is set. It is cleared on a
	 * successful login (message 1).
	 */
	private int errorCount=0;
	/**
	 * The commit button only acts when more than 60000 ms have passed since this value. Because it
	 * starts at 0, the first click always passes. Example: locked at t, clicked at t+30000, the
	 * difference 30000 is not above 60000, so the wait toast is shown.
	 */
	private long lockTime=0;//记录进入锁定时间
	/**
	 * Saved from a 1003 response with a data version below 2.0, so that handler message 4 can
	 * resend the sync request after a delay.
	 */
	private String token;
	/**
	 * Set only when the user declines to bind an existing account. The next successful 6000
	 * response then claims or creates local data instead of starting the normal download.
	 */
	private boolean isNeedToRenLing=false;
	@Override
	protected void onCreate(Bundle arg0) {
		super.onCreate(arg0);
		// Android requires window features to be requested before setContentView, so this call
		// must stay above the next line.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);//去掉标题
		setContentView(R.layout.activity_login);
		// Order matters: initDate attaches listeners to views that initView has just looked up.
		// The receiver is registered before any download service can be started from this screen.
		initView();
		initDate();
		registReceiver();
	}
	
	private void initView() {
		setTitle("登录", 0);
		// The intent extra defaults to 0, so only a caller that explicitly passes 1 gets the
		// gesture-clearing mode.
		TYPE=getIntent().getIntExtra("type", 0);
		mIv_head=(ImageView) findViewById(R.id.login_iv_head);
		mIv_qq=(ImageView) findViewById(R.id.login_iv_qq);
		mIv_wx=(ImageView) findViewById(R.id.login_iv_wx);
		mEt_phoneNum=(EditText) findViewById(R.id.login_et_mobil);
		mEt_password=(EditText) findViewById(R.id.login_et_paw);
		mTv_fogortpassword=(TextView) findViewById(R.id.login_tv_forgetpaw);
		mTv_regist=(TextView) findViewById(R.id.login_tv_regist);
		mBtn_commit=(Button) findViewById(R.id.login_btn_commit);
		mBtn_clear1=(ImageView) findViewById(R.id.login_btn_clear1);
		mBtn_clear2=(ImageView) findViewById(R.id.login_btn_clear2);
		mTv_fogortpassword.setOnClickListener(this);
		mTv_regist.setOnClickListener(this);
		mIv_qq.setOnClickListener(this);
		mIv_wx.setOnClickListener(this);
		mPersonDbManger=PersonDbManger.getInstence();
	}
	
	private void initDate() {
		mEt_phoneNum.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				// The clear icon is visible only while the field has text, and is hidden again
				// once it is emptied.
				if (s.length()>0) {
					mBtn_clear1.setVisibility(View.VISIBLE);
				}else {
					mBtn_clear1.setVisibility(View.GONE);
				}
				// Exactly 11 characters triggers a lookup of a stored user by phone number. That
				// user's local image file is shown when it exists on disk, otherwise the remote
				// URL is used. If no user matches, the head image is left unchanged; any other
				// length restores the default avatar.
				if (s.length()==11) {
					UserInfo userInfo = mPersonDbManger.getUserInfoByPhonecode(s.toString());
					if (userInfo!=null) {
						File file = new File(userInfo.getLocalImagePath());
						if (file.exists()) {
							UniversalImageLoadTool.disPlay("file://" + userInfo.getLocalImagePath(), mIv_head, MeApplication.options2);
						}else {
							UniversalImageLoadTool.disPlay(userInfo.getRomoteImagePath(), mIv_head, MeApplication.options2);
						}
					}
				}else {
					mIv_head.setImageResource(R.drawable.zhanghu_songshu);
				}
			}
		});
		
		mEt_password.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
				
			}
			
			@Override
			public void afterTextChanged(Editable s) {
				if (s.length()>0) {
					mBtn_clear2.setVisibility(View.VISIBLE);
				}else {
					mBtn_clear2.setVisibility(View.GONE);
				}
				
			}
		});
		
		// Emptying a field fires its afterTextChanged, which hides the matching clear icon again.
		mBtn_clear1.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEt_phoneNum.setText("");
			}
		});
		mBtn_clear2.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mEt_password.setText("");
			}
		});
		
		mBtn_commit.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Lock check: while lockTime is less than a minute old, only the wait toast is
				// shown and no input is read.
				if (System.currentTimeMillis()-lockTime>1000*60) {
					String mobile=mEt_phoneNum.getText().toString().trim();
					String passwordCode=mEt_password.getText().toString().trim();
					if (Utils.isBlank(mobile)) {
						Toast.makeText(LoginActivity.this, "请填写手机号", Toast.LENGTH_SHORT).show();
					}else if (Utils.isBlank(passwordCode)) {
						Toast.makeText(LoginActivity.this, "请填写密码", Toast.LENGTH_SHORT).show();
					}else if (UserInfo.getCurUserInfo(LoginActivity.this)!=null&&TYPE==1) {//是解绑手势状态
						UserInfo curUserInfo = UserInfo.getCurUserInfo(LoginActivity.this);
						if (curUserInfo!=null) {
							if (mobile.equals(curUserInfo.getMobile())&&Md5Utils.MD5(passwordCode).equals(curUserInfo.getPassword())) {
								new LockPatternUtils(LoginActivity.this).delectLockPattern();
								startService(new Intent(LoginActivity.this,AppUploadService.class).putExtra("id",new int[]{1024}));
								showToast("手势密码清除成功");
								finish();
							}else {
								showToast("手机号或密码错误！");
								// Mismatches here share errorCount with server failures, so the 5
								// and 10 thresholds count both kinds together.
								errorCount++;
								if (errorCount==5) {
									showToast("您已经连续5次输入错误咯，试试点击忘记密码");
								}else if (errorCount==10) {
									showToast("您已经连续10次输入错误，1分钟后再试");
									lockTime=System.currentTimeMillis();
									errorCount=0;
								}
							}
						}
					}else {
						// Normal login sends only the MD5 hash of the password. The push token is
						// added only when one is stored under "push".
						showProgress("正在登录...");
						RequestData data=new RequestData(1003);
						data.addNVP("phoneCode",mobile);
						data.addNVP("pwd", Md5Utils.MD5(passwordCode));
						data.addNVP("appVersion", Utils.getPackageInfo().versionName);
						data.addNVP("systemVersion", "Android"+android.os.Build.VERSION.RELEASE);
						if (!Utils.isBlank(mSpHelp.getStringValue("push"))) {
							data.addNVP("pushToken", mSpHelp.getStringValue("push"));
						}
						request(data);
					}
				}else {
					showToast("已被锁定1分钟，请等待...");
				}
				
			}
		});
		
	}
	
	/**
	 * Listens on LocalBroadcastManager for the two download actions. onDestroy unregisters the
	 * same receiver instance.
	 */
	private void registReceiver() {
		mDownReceiver=new DownLoadProgressReceiver();
		IntentFilter intentFilter=new IntentFilter();
		intentFilter.addAction("DOWNLOAD_PROGRESS_ACTION");
		intentFilter.addAction("com.squirrel.buckup.download");
		LocalBroadcastManager.getInstance(this).registerReceiver(mDownReceiver, intentFilter);
	}

	@Override
	public void onClick(View v) {
		// A new manager is built on every click, including register and forgot-password clicks
		// that never use it.
		SanFangLoginManager sanFangLoginManager=new SanFangLoginManager(this);
		switch (v.getId()) {
		case R.id.login_tv_regist:
			startActivity(new Intent(LoginActivity.this,RegistActivity.class));
			// Registering replaces this screen rather than returning to it.
			finish();
			break;
		case R.id.login_tv_forgetpaw:
			Intent intent=new Intent(LoginActivity.this, ResettingActivity.class);
			intent.putExtra("mobile", mEt_phoneNum.getText().toString().trim());
			// Request code 0; the reset result is handled in onActivityResult.
			startActivityForResult(intent, 0);
			break;
		case R.id.login_iv_wx:
			showProgress("正在登录...");
			sanFangLoginManager.doWXLogin();
			// The listener is set on WXEntryActivity's static hook and fires once authorization
			// returns. loginType 0 marks the first attempt, and type is 2 when the info says "QQ",
			// otherwise 0.
			WXEntryActivity.setListener(new WXEntryActivity.OnWxShouQuanListener() {
				@Override
				public void onDateCallBack(SanFangUserInfo info) {
					closeProgress();
					if (info!=null) {
						mSanfangInfo=info;
						RequestData data=new RequestData(6000);
						data.addNVP("loginType", 0);
						data.addNVP("type",info.getType().equals("QQ")?2:0);
						data.addNVP("openId",info.getOpinId());
						data.addNVP("photo", info.getPhotoUrl());
						data.addNVP("nickname", info.getNickName());
						if (!Utils.isBlank(mSpHelp.getStringValue("push"))) {
							data.addNVP("pushToken", mSpHelp.getStringValue("push"));
						}
						request(data);
					}else {
						showToast("授权登录失败...");
					}
				}
			});
			break;
		case R.id.login_iv_qq:
			showProgress("正在登录...");
			// In the QQ path type is always 2. A null result is treated as cancellation and sends
			// no request.
			sanFangLoginManager.doQQLogin(new DataCallBack.InfoCallBack<SanFangUserInfo>() {
				@Override
				public void onResultInfo(SanFangUserInfo data) {
					closeProgress();
					if(data==null){
						showToast("第三方登录取消~");
					}else {
						mSanfangInfo=data;
						RequestData requestData=new RequestData(6000);
						requestData.addNVP("loginType", 0);
						requestData.addNVP("type", 2);
						requestData.addNVP("openId",data.getOpinId());
						requestData.addNVP("photo", data.getPhotoUrl());
						requestData.addNVP("nickname", data.getNickName());
						if (!Utils.isBlank(mSpHelp.getStringValue("push"))) {
							requestData.addNVP("pushToken", mSpHelp.getStringValue("push"));
						}
						request(requestData);
					}
				}
			});
			break;
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Runs when ResettingActivity returns its RESULT_CODE and its static UPADTE_STATE is 1. It
		// logs in directly with the mobile and new password carried in the result intent.
		if (resultCode==ResettingActivity.RESULT_CODE&&ResettingActivity.UPADTE_STATE==1) {
			showProgress("正在登录...");
			RequestData rData=new RequestData(1003);
			rData.addNVP("phoneCode",data.getStringExtra("mobile"));
			rData.addNVP("pwd", Md5Utils.MD5(data.getStringExtra("password")));
			rData.addNVP("appVersion", Utils.getPackageInfo().versionName);
			rData.addNVP("systemVersion", "Android"+android.os.Build.VERSION.RELEASE);
			if (!Utils.isBlank(mSpHelp.getStringValue("push"))) {
				rData.addNVP("pushToken", mSpHelp.getStringValue("push"));
			}
			request(rData);
		}else if (resultCode==16&&data!=null&&data.getBooleanExtra("success", false)) {
			finish();
		}
		
	}

	@Override
	public void requestSuccess(int requestId, JSONObject data) {
		// The analytics event is recorded for every successful response, whatever its request id.
		MobclickAgent.onEvent(LoginActivity.this, "login");
		try {
			if (requestId==1003) {
				showProgress("正在登录...");
				registXGPush();
				if (data.getInt("result")==0) {
					// optDouble returns NaN when the key is missing, and NaN < 2.0 is false, so a
					// missing version takes the else branch. Example: 1.5 starts a sync, while 2.0
					// parses the user directly.
					if (data.optDouble("dataVersion")<2.0) {//旧数据版本先请求服务端同步
						token = data.optString("token");
						serviceSync(token);
					}else {
						JSONObject json = null;
						// getJSONObject throws if "data" is absent; the catch below only prints
						// the exception, so the progress dialog stays open.
						json = data.getJSONObject("data");
						UserInfo userInfo = new UserInfo();
						userInfo.setId(json.optInt("id"));
						userInfo.setPassword(json.optString("pwd"));
						userInfo.setName(json.optString("name"));
						userInfo.setRomoteImagePath(json.optString("photoURL"));
						userInfo.setUserToken(json.optString("token"));
						userInfo.setMobile(json.optString("phoneCode"));
						userInfo.setGRPAssword(json.optString("imgPwd"));
						userInfo.setLocalImagePath("");
						userInfo.setEmail(json.optString("email"));
						userInfo.setAutoSend(json.optInt("autoCount"));
						userInfo.setWifiBackup(json.optInt("wifi"));
						// backUpType is copied only when present, so otherwise the UserInfo keeps
						// its own default.
						if (json.has("backUpType")) {
							userInfo.setAutoBackup(json.getInt("backUpType"));
						}
						
						// If the PERSON table has no row with this id, the id is stored under
						// "FirstLogin2.1.1". The cursor is closed on both paths.
						Cursor cursor = dbManger.selctorDate("PERSON","_id=?",new String[]{userInfo.getId()+""});
						if (cursor==null||(cursor!=null&&cursor.getCount()==0)) {
							mSpHelp.setIntValue("FirstLogin2.1.1", userInfo.getId());
						}
						if (cursor!=null) {
							cursor.close();
						}
						// The user must be stored before message 1, because the receiver's failure
						// path reads getCurUserInfo().getId().
						UserInfo.setCurUserInfo(this, userInfo);
						showToast("登录成功！");
						mHandler.sendEmptyMessage(1);
					}
				}else {
					// The server's message text travels in msg.obj to message 3, which counts the
					// failure and shows that text.
					Message msg = Message.obtain();
					msg.what=3;
					msg.obj = data.getString("message");
					mHandler.sendMessage(msg);
				}
				
			}else if (requestId==2200) {
				// 2200 results: 0 or 3 resend login 1003, using the current contents of the text
				// fields. 1 shows a failure toast via message 5. 2 schedules message 4 after 5000
				// ms, which repeats serviceSync with the saved token, so polling continues for as
				// long as the server keeps answering 2.
				if (data.getInt("result")==0||data.getInt("result")==3) {
					String mobile=mEt_phoneNum.getText().toString().trim();
					String passwordCode=mEt_password.getText().toString().trim();
					showProgress("正在登录...");
					RequestData rData=new RequestData(1003);
					rData.addNVP("phoneCode",mobile);
					rData.addNVP("pwd", Md5Utils.MD5(passwordCode));
					rData.addNVP("appVersion", Utils.getPackageInfo().versionName);
					rData.addNVP("systemVersion", "Android"+android.os.Build.VERSION.RELEASE);
					if (!Utils.isBlank(mSpHelp.getStringValue("push"))) {
						rData.addNVP("pushToken", mSpHelp.getStringValue("push"));
					}
					request(rData);
				}else if (data.getInt("result")==1) {//获取数据包失败
					mHandler.sendEmptyMessage(5);
				}else if (data.getInt("result")==2) {//5秒后重新请求同步
					mHandler.sendEmptyMessageDelayed(4, 5*1000);
				}
			}else if (requestId==6000) {
				if (data.optInt("result")==0) {
					// isExist 1 offers two paths. Binding opens BindAccountActivity with request
					// code 16. Cancelling resends 6000 with loginType 1 and sets isNeedToRenLing,
					// so the reply to that resend takes the else branch below.
					if (data.optInt("isExist")==1) {
						new AlertDialog.Builder(LoginActivity.this)
							.setTitle("是否绑定已有账号")
							.setMessage("如不绑定已有账号，则当前第三方登录账号为全新账号，不同账号数据不能合并！")
							.setPositiveButton("绑定", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									startActivityForResult(new Intent(LoginActivity.this,BindAccountActivity.class).putExtra("info", mSanfangInfo), 16);
								}
							})
							.setNegativeButton("取消", new DialogInterface.OnClickListener() {
								
								@Override
								public void onClick(DialogInterface dialog, int which) {
									RequestData data=new RequestData(6000);
									data.addNVP("loginType", 1);
									data.addNVP("type", mSanfangInfo.getType().equals("QQ")?2:0);
									data.addNVP("openId",mSanfangInfo.getOpinId());
									data.addNVP("photo", mSanfangInfo.getPhotoUrl());
									data.addNVP("nickname", mSanfangInfo.getNickName());
									if (!Utils.isBlank(mSpHelp.getStringValue("push"))) {
										data.addNVP("pushToken", mSpHelp.getStringValue("push"));
									}
									request(data);
									isNeedToRenLing=true;
								}
							})
							.create()
							.show();
					}else {
						// Both are final because the background threads below read them.
						final JSONObject json = data.getJSONObject("data");
						final UserInfo userInfo = new UserInfo();
						userInfo.setId(json.optInt("id"));
						userInfo.setPassword(json.optString("pwd"));
						userInfo.setName(json.optString("name"));
						userInfo.setRomoteImagePath(json.optString("photoURL"));
						userInfo.setUserToken(json.optString("token"));
						userInfo.setMobile(json.optString("phoneCode"));
						userInfo.setGRPAssword(json.optString("imgPwd"));
						userInfo.setLocalImagePath("");
						userInfo.setEmail(json.optString("email"));
						userInfo.setAutoSend(json.optInt("autoCount"));
						userInfo.setWifiBackup(json.optInt("wifi"));
						if (json.has("backUpType")) {
							userInfo.setAutoBackup(json.getInt("backUpType"));
						}
						Cursor cursor = dbManger.selctorDate("PERSON","_id=?",new String[]{userInfo.getId()+""});
						if (cursor==null||(cursor!=null&&cursor.getCount()==0)) {
							mSpHelp.setIntValue("FirstLogin2.1.1", userInfo.getId());
						}
						if (cursor!=null) {
							cursor.close();
						}
						UserInfo.setCurUserInfo(this, userInfo);
						
						// Tables are checked in this order: ACCOUNT, ACCOUNTBOOK, BOOKCATEGORY,
						// TASK, CATEGORY, LABLE, MESSAGE, counting rows under user id "8888". The
						// first non-zero count stops further queries.
						if (isNeedToRenLing) {
							boolean isNeedRenLing=false;
							final DbManger db = DbManger.getInstence();
							int accountCount = db.getTableCountByUserId("ACCOUNT", "8888");
							if (accountCount>0) {
								isNeedRenLing=true;
							}else {
								int bookCount = db.getTableCountByUserId("ACCOUNTBOOK", "8888");
								if (bookCount>0) {
									isNeedRenLing=true;
								}else {
									int bookCatCount = db.getTableCountByUserId("BOOKCATEGORY", "8888");
									if (bookCatCount>0) {
										isNeedRenLing=true;
									}else {
										int taskCount = db.getTableCountByUserId("TASK", "8888");
										if (taskCount>0) {
											isNeedRenLing=true;
										}else {
											int categoryCount = db.getTableCountByUserId("CATEGORY", "8888");
											if (categoryCount>0) {
												isNeedRenLing=true;
											}else {
												int lableCount = db.getTableCountByUserId("LABLE", "8888");
												if (lableCount>0) {
													isNeedRenLing=true;
												}else {
													int msgCount = db.getTableCountByUserId("MESSAGE", "8888");
													if (msgCount>0) {
														isNeedRenLing=true;
													}
												}
											}
										}
									}
								}
							}
							if (isNeedRenLing) {//需要认领
								showProgress("正在认领匿名数据...");
								// Database work runs off the main thread. claimDate gets the new
								// id, then createNewUserAndBook(8888) runs, and message 6 returns
								// control to the main thread.
								new Thread(){
									@Override
									public void run() {
										db.claimDate(userInfo.getId());
										dbManger.createNewUserAndBook(8888);
										mHandler.sendEmptyMessage(6);
									};
								}.start();
							}else {
								showProgress("正在创建新用户...");
								// With no rows to claim, only a new user and book are created for
								// the server-given id.
								new Thread(){
									@Override
									public void run() {
										dbManger.createNewUserAndBook(json.optInt("id"));
										mHandler.sendEmptyMessage(6);
									};
								}.start();
							}
						}else {
							// Without the decline-to-bind flag, the normal download path of
							// message 1 is used.
							showToast("登录成功！");
							mHandler.sendEmptyMessage(1);
						}
						
					}
				}else {
					showToast("登录失败，请稍后再试...");
				}
			
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// The base class runs after the branches above, for every request id.
		super.requestSuccess(requestId, data);
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler=new Handler(){
		public void handleMessage(Message msg) {
			// Starts the download without its own toast. The result comes back through
			// DownLoadProgressReceiver.
			if (msg.what==1) {//获取数据包
				LoginActivity.this.errorCount=0;
				showProgress("正在同步您的数据...");
				startService(new Intent(LoginActivity.this,SyncDownloadService.class).putExtra("showToast", false));
			}else if (msg.what==2) {
				closeProgress();
				MeApplication.getApplication().initMainBook();
				startActivity(new Intent(LoginActivity.this, HomeActivity.class));
			}else if (msg.what==3) {//登录失败显示锁定时间
				closeProgress();
				LoginActivity.this.errorCount++;
				if (errorCount==5) {
					showToast("您已经连续5次输入错误咯，试试点击忘记密码");
				}else if (errorCount==10) {
					showToast("您已经连续10次输入错误，1分钟后再试");
					lockTime=System.currentTimeMillis();
					errorCount=0;
				}
				Toast.makeText(LoginActivity.this, msg.obj.toString(), Toast.LENGTH_LONG).show();
			}else if(msg.what==4){
				serviceSync(token);
			}else if (msg.what==5) {
				showToast("登录失败，请稍候再试...");
			}else if (msg.what==6) {//认领或创建用户完成后
				closeProgress();
				showToast("登录成功！");
				MeApplication.getApplication().initMainBook();
				MeApplication.getApplication().notifyUserChange();
				//登录后上传数据
				startService(new Intent(LoginActivity.this,SyncUploadService.class));
				finish();
			}else {
				// Any other message must carry a JSONObject in obj, which is replayed as a 1001
				// response.
				closeProgress();
				requestSuccess(1001, (JSONObject) msg.obj);
			}
		};
	};
	
	/**
	 * 请求服务端同步数据
	 */
	private void serviceSync(String token){
		// Sends request 2200 with the login token; its reply is handled in requestSuccess.
		showProgress("正在登录...");
		RequestData d =new RequestData(2200);
		d.addNVP("token", token);
		request(d);
	}
	
	/**
	 * 注册信鸽推送token
	 */
	private void registXGPush(){
		// The push token registration only runs when a token is stored, using upload service id
		// 1041.
		if (!Utils.isBlank(mSpHelp.getStringValue("push"))) {
			startService(new Intent(LoginActivity.this,AppUploadService.class).putExtra("id",new int[]{1041}));
		}
	}
	
	/**
	 * Reacts to the download service's "message" extra: only the success and failure texts are
	 * handled, and other messages are ignored.
	 */
	private class DownLoadProgressReceiver extends BroadcastReceiver{
		@Override
		public void onReceive(Context context, Intent intent) {
			String message = intent.getStringExtra("message");
			if (message!=null) {
				// On success, the user and book are refreshed, data is uploaded, the gesture
				// prompt flag is cleared, and the screen closes.
				if (message.equals("数据下载成功")) {
					closeProgress();
					MeApplication.getApplication().notifyUserChange();
					MeApplication.getApplication().initMainBook();
					//登录后上传数据
					MeApplication.getApplication().upLoadDate();
					showToast("数据同步成功！");
					GesturePassActivity.IS_NEED_SHOW_GUSPASS=0;
					finish();
				}else if(message.equals("数据下载失败")){
					closeProgress();
					showToast("数据同步失败，请手动同步！");
					dbManger.createNewUserAndBook(UserInfo.getCurUserInfo(LoginActivity.this).getId());
					GesturePassActivity.IS_NEED_SHOW_GUSPASS=0;
					MeApplication.getApplication().notifyUserChange();
					MeApplication.getApplication().initMainBook();
					MeApplication.getApplication().upLoadDate();
					finish();
				}
			}
		}
	}

	@Override
	public void requestError(int requestId, JSONObject data) {
		// Any error closes progress and shows the server's "message", or an empty toast if it is
		// absent.
		closeProgress();
		showToast(data.optString("message"));
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Unregisters the receiver and drops pending messages, so a delayed message 4 cannot
		// resend a sync after this screen is gone.
		LocalBroadcastManager.getInstance(this).unregisterReceiver(mDownReceiver);
		mHandler.removeCallbacksAndMessages(null);
	}
}
