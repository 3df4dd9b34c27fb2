/*
 * Shows the signed-in user's profile (nickname, phone, email, auto-send switch, last backup time,
 * avatar and unread message count) and lets the user edit it. onResume reloads the cached UserInfo
 * into the views each time the screen appears. Clicks either open other screens or send requests
 * through the inherited request method, and requestSuccess writes server-confirmed changes back
 * into the cached UserInfo. Avatar changes pass through onActivityResult: a picked image is sent
 * to cropping, and the result under request code 10 is resized, saved and uploaded on a background
 * thread whose reply is routed into requestSuccess as MODIFY_PHOTO.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.db.BugsetDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.dialog.AddAccountBookDialog;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.CompressBitmapHelper;
import com.lanvolin.squirrelaccountbook.utils.FileHelper;
import com.lanvolin.squirrelaccountbook.utils.HttpFileUpTool;
import com.lanvolin.squirrelaccountbook.utils.ImageUtils;
import com.lanvolin.squirrelaccountbook.utils.SelectPhotoUtil;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfoActivity extends BaseActivity implements View.OnClickListener{
	private TextView mTv_phone,mTv_email,mTv_name,mTv_news,mTv_backup;
	private LinearLayout mLin_backup,mLin_email,mLin_phone,mLin_news;
	private ImageView mIv_back,mIv_head;
	private CheckBox mCb_account;
	/**
	 * Path of the resized avatar copy made in onActivityResult; requestSuccess stores it as the
	 * local photo once the server accepts the upload, so it is assigned before the upload thread
	 * starts.
	 */
	private String path2 = "";
	private ImageLoader imageLoader = ImageLoader.getInstance();
	/**
	 * When non-empty, tapping the avatar opens ImageActivity with this path instead of showing the
	 * photo picker popup.
	 */
	private String path = "";
	/**
	 * initData shows either this auto-send row or the hint below it, depending on whether an email
	 * is set.
	 */
	private LinearLayout mTv_autosend_liner;
	private TextView mTv_autosend_tishi;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_userinfo);
		initView();
	}
	@Override
	protected void onResume() {
		// Data is loaded here rather than in onCreate so that changes made on the phone, email,
		// backup or message screens show up on return.
		initData();
		super.onResume();
	}
	/**
	 * 初始化试图
	 */
	private void initView() {
		mIv_head = (ImageView) findViewById(R.id.userinfo_iv_head);
		mIv_back = (ImageView) findViewById(R.id.userinfo_iv_back);
		mTv_name = (TextView) findViewById(R.id.userinfo_tv_name);
		mTv_news = (TextView) findViewById(R.id.userinfo_tv_news);
		mTv_backup = (TextView) findViewById(R.id.userinfo_tv_backup);
		mTv_phone = (TextView) findViewById(R.id.userinfo_tv_phone);
		mTv_email = (TextView) findViewById(R.id.userinfo_tv_email);
		mLin_email = (LinearLayout)findViewById(R.id.userinfo_lin_email);
		mCb_account = (CheckBox)findViewById(R.id.userinfo_cb_account);
		mTv_autosend_tishi = (TextView) findViewById(R.id.aoto_send_tishi);
		mTv_autosend_liner = (LinearLayout)findViewById(R.id.show_aoto_send);
		mLin_backup = (LinearLayout)findViewById(R.id.userinfo_lin_backup);
		mLin_phone = (LinearLayout)findViewById(R.id.userinfo_lin_phone);
		mLin_news = (LinearLayout)findViewById(R.id.userinfo_lin_news);
		mIv_head.setOnClickListener(this);
		mIv_back.setOnClickListener(this);
		mLin_email.setOnClickListener(this);
		mLin_phone.setOnClickListener(this);
		mLin_backup.setOnClickListener(this);
		mLin_news.setOnClickListener(this);
		mTv_name.setOnClickListener(this);
		mTv_news.setFocusable(true);
		mTv_news.setFocusableInTouchMode(true);
		mTv_news.requestFocus();
		// Because this listener is attached in initView, the setChecked calls in initData and
		// requestSuccess also fire it whenever they change the box's state.
		mCb_account.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				RequestData requestData = new RequestData(RequestData.MODIFY_AUTO_SEND);
				requestData.addNVP("token", UserInfo.getCurUserInfo(UserInfoActivity.this).getUserToken());
				// Encoding is inverted: checked sends autoCount 0 and unchecked sends 1, matching
				// how initData reads getAutoSend and how requestSuccess stores it back.
				requestData.addNVP("autoCount", isChecked?0:1);
				request(requestData);
			}
		});
	findViewById(R.id.user_btn_exit).setOnClickListener(this);
	}
	/**
	 * 加载数据
	 */
	private void initData() {
		 final  UserInfo user = UserInfo.getCurUserInfo(this);
		 if(user!=null){
			 // A blank name shows the placeholder "昵称", which is why the rename dialog refuses
			 // that exact word.
			 mTv_name.setText(Utils.isBlank(user.getName())?"昵称":user.getName());
			 mTv_phone.setText(Utils.isBlank(user.getMobile())?"":user.getMobile());
			 // Auto-send can only be configured with an email set, so without one the switch row
			 // is hidden and the hint is shown.
			 if(Utils.isBlank(user.getEmail())){
				 mTv_autosend_tishi.setVisibility(View.VISIBLE);
				 mTv_autosend_liner.setVisibility(View.GONE);
				 mTv_email.setText("未设置");
			 }else{
				 mTv_email.setText(user.getEmail());
				 mTv_autosend_tishi.setVisibility(View.GONE);
				 mTv_autosend_liner.setVisibility(View.VISIBLE);
				 if(user.getAutoSend()==0){
					 mCb_account.setChecked(true);
				 }else{
					 mCb_account.setChecked(false);
				 }
			 }
			 // Backup time is epoch milliseconds fed to Date; zero or below means no backup has
			 // been recorded.
			 if(user.getBackupTime()>0){
				 mTv_backup.setText("上次备份时间："+Utils.sdfS1.format(new Date(user.getBackupTime())));
			 }else{
				 mTv_backup.setText("未备份");
			 }
			 // Avatar source order: an existing local file first, otherwise the remote URL, which
			 // is shown and also downloaded so that later visits can use a local copy.
			 if(!Utils.isBlank(user.getLocalPhotoUrl())){
				 File file = new File(user.getLocalPhotoUrl());
				 if(file.exists()){
					 Bitmap bitmap = BitmapFactory.decodeFile(user.getLocalPhotoUrl());
					 mIv_head.setImageBitmap(bitmap);
				 }else{
					 if(!Utils.isBlank(user.getPhotoUrl())){
						 imageLoader.displayImage(user.getPhotoUrl(), mIv_head);
						 // displayImage fills the view while loadImage fetches the bitmap again to
						 // save it, for example as Head_1700000000000.jpg under /Songshu/Image,
						 // and records its path in the cached user.
						 imageLoader.loadImage(user.getPhotoUrl(), new SimpleImageLoadingListener(){
								@Override
								public void onLoadingComplete(String imageUri,
										View view, Bitmap loadedImage) {
									super.onLoadingComplete(imageUri, view, loadedImage);
									final File file = FileHelper.getCommonStorageFile("/Songshu/Image", "songshu", "Head_"+System.currentTimeMillis()+".jpg");
									CompressBitmapHelper.commonBitmapToFile(loadedImage, file);
									final Uri outputUri = Uri.fromFile(file);
									user.setLocalPhotoUrl(outputUri.getPath());
									UserInfo.setCurUserInfo(UserInfoActivity.this, user);
								}
								
							});
					 }
				 }
			 }else if(!Utils.isBlank(user.getPhotoUrl())){
				 imageLoader.displayImage(user.getPhotoUrl(), mIv_head);
				 imageLoader.loadImage(user.getPhotoUrl(), new SimpleImageLoadingListener(){
						@Override
						public void onLoadingComplete(String imageUri,
								View view, Bitmap loadedImage) {
							super.onLoadingComplete(imageUri, view, loadedImage);
							final File file = FileHelper.getCommonStorageFile("/Songshu/Image", "songshu", "Head_"+System.currentTimeMillis()+".jpg");
							CompressBitmapHelper.commonBitmapToFile(loadedImage, file);
							final Uri outputUri = Uri.fromFile(file);
							user.setLocalPhotoUrl(outputUri.getPath());
							UserInfo.setCurUserInfo(UserInfoActivity.this, user);
						}
						
					});
			 }
			 // Runs even when no email is set, so the box can be checked while its row is hidden.
			 if(user.getAutoSend()==0){
				 mCb_account.setChecked(true);
			 }
		 }
		  DbManger dbManger = DbManger.getInstence();
	        // Counts MESSAGE rows for the current user with isRead 0 and isDel 0; three such rows
	        // display "3条未读消息".
	        Cursor cursor = dbManger.selctorDate("MESSAGE", "personId=? and isRead=? and isDel=?", new String[] { Utils.getUserId() + "", "0", "0" });
	        if (cursor.getCount() == 0) {
	        	mTv_news.setText("无新消息");
	        } else {
	        	mTv_news.setText(cursor.getCount()+"条未读消息");
	        }
		
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.user_btn_exit:  //注销帐号
			// The token is read before the cached user is cleared on the following lines, since
			// getCurUserInfo is used to build the logout request.
			RequestData requestData = new RequestData(RequestData.EXIT);
			requestData.addNVP("token", UserInfo.getCurUserInfo(this).getUserToken());
			request(requestData);
			UserInfo.setCurUserInfo(this, null);
			startActivity(new Intent(this, LoginActivity.class));
			AccountBookDbManger bookDbManger = new AccountBookDbManger(this);
			BugsetDbManger bugsetDbManger = new BugsetDbManger(this);
			bookDbManger.updateBudget(bugsetDbManger.getBugsetByUserId());
			// Raising this flag makes MainActivity reload its data once the user is logged in
			// again.
			MainActivity.refresh= true;
			finish();
			break;
		case R.id.userinfo_iv_back:  //返回上一级
			finish();
			break;
		case R.id.userinfo_iv_head: //更改头像
			Utils.hideKey(this);
			// With no preset path, the avatar tap falls back to the photo-source popup anchored on
			// the avatar view.
			if(path!=null && !path.equals("")){
				Intent intent = new Intent(this, ImageActivity.class);
				intent.putExtra("path", path);
				startActivityForResult(intent, 10);
			}else{
				SelectPhotoUtil.showPop(this, mIv_head);
			}
			break;
		case R.id.userinfo_tv_name: //更改昵称
			// Dialog mode 2 is used here for nickname input; the text comes back through the date
			// callback.
			final AddAccountBookDialog addAccountBookDialog = new AddAccountBookDialog(this, 2);
			addAccountBookDialog.show();
			addAccountBookDialog.setCallBack(new AddAccountBookDialog.SendAccountBook() {
				@Override
				public void date(String s) {
					// Names longer than 20 characters, or equal to the placeholder, are rejected
					// with a toast. Otherwise the label is updated at once, but the cached name
					// changes only when requestSuccess sees result 0.
					if(s.length()>20){
						Toast.makeText(UserInfoActivity.this, "昵称不能超过20字", Toast.LENGTH_LONG).show();
					}else if(s.equals("昵称")){
						Toast.makeText(UserInfoActivity.this, "不能输入“昵称”哦", Toast.LENGTH_LONG).show();
					}else{
						mTv_name.setText(s);
						final  UserInfo user = UserInfo.getCurUserInfo(UserInfoActivity.this);
						RequestData requestData;
						requestData = new RequestData(RequestData.MODIFY_NAME);
						requestData.addNVP("id", user.getId());
						requestData.addNVP("name", s);
						requestData.addNVP("token", user.getUserToken());
						request(requestData);
					}
				}
			});
			break;
		case R.id.userinfo_lin_backup: //备份
			startActivity(new Intent(this, BackupActivity.class));
			break;
		case R.id.userinfo_lin_news: //消息
			startActivity(new Intent(this, MessageActivity.class));
			break;
		case R.id.userinfo_lin_phone: //更改手机
			startActivity(new Intent(this, PhoneActivity.class));
			break;
		case R.id.userinfo_lin_email: //更改邮箱
			startActivity(new Intent(this, MyEmailActivity.class));
			break;
		default:
			break;
		}
	}
	@Override
	public void requestSuccess(int requestId, JSONObject response) {
		try {
			// Result 0 stores the checkbox state using the inverted 0/1 mapping; any other result
			// unchecks the box.
			if(requestId == RequestData.MODIFY_AUTO_SEND){
				if(response.getInt("result")==0){
					final  UserInfo user = UserInfo.getCurUserInfo(UserInfoActivity.this);
					user.setAutoSend(mCb_account.isChecked()?0:1);
					UserInfo.setCurUserInfo(UserInfoActivity.this, user);
				}else{
					mCb_account.setChecked(false);
				}
				
			}else if(requestId == RequestData.MODIFY_NAME){
				// On success the new name is read back from the label set in the dialog callback;
				// on failure the label keeps the rejected text until the next onResume reloads the
				// cached name.
				if (response.getInt("result") == 0) {
					final  UserInfo user = UserInfo.getCurUserInfo(UserInfoActivity.this);
					user.setName(mTv_name.getText().toString());
					UserInfo.setCurUserInfo(UserInfoActivity.this, user);
				}else{
					Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show();
					// Returning skips super.requestSuccess, so failed name and photo updates stop
					// after the toast.
					return;
				}
			}else if(requestId==RequestData.MODIFY_PHOTO){
				// The server's photoURL becomes the remote avatar, and path2 (the resized upload
				// copy) becomes the local one.
				if (response.getInt("result") == 0) {
					final  UserInfo user = UserInfo.getCurUserInfo(UserInfoActivity.this);
					JSONObject data = response.getJSONObject("data");
					user.setPhotoUrl(data.getString("photoURL"));
					user.setLocalPhotoUrl(path2);
					UserInfo.setCurUserInfo(UserInfoActivity.this, user);
				}else{
					Toast.makeText(this, response.getString("message"), Toast.LENGTH_SHORT).show();
					return;
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.requestSuccess(requestId, response);
	}
	@Override
	public void requestError(int requestId, JSONObject response) {
		super.requestError(requestId, response);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		try {
			// Code 55 reloads the phone number from the cached user; code 1 carries a picked image
			// path in the "path" extra.
			if(requestCode==55){ //刷新手机号
				mTv_phone.setText(UserInfo.getCurUserInfo(this).getMobile());
			}else if(requestCode==1){ //选择图片后裁剪
				 String path = data.getStringExtra("path");
					if(path!=null){
						 Utils.beginCrop(path, this);
					}
			}else if(requestCode==10){ //保存并上传头像
				 // A cancelled screen can return null data; getStringExtra then throws, and the
				 // catch below absorbs it.
				 final String path = data.getStringExtra("path"); 
				 final  UserInfo user = UserInfo.getCurUserInfo(UserInfoActivity.this);
				 // The local photo path is saved before the upload and its null/empty check, so it
				 // changes even if nothing is uploaded.
				 user.setLocalPhotoUrl(path);
				 UserInfo.setCurUserInfo(UserInfoActivity.this, user);
				 if(path!=null&&path.length()>0){
					 final RequestData requestData = new RequestData(RequestData.MODIFY_PHOTO);
					 requestData.addNVP("id", UserInfo.getCurUserInfo(this).getId());
					final Map<String, File> files = new HashMap<String, File>();
						 // The upload sends a resized copy saved to a new file, and that file's
						 // path is also the key in the upload map.
						 Bitmap bitmap =  ImageUtils.getResizeBitmap(path);
						 path2 = ImageUtils.saveImage(bitmap);
						 files.put(path2, new File(path2));
						 // The upload blocks on network I/O, so it runs on a new thread; its reply
						 // is passed to requestSuccess as a MODIFY_PHOTO response.
						 new Thread(new Runnable() {
							
							@Override
							public void run() {
								try {
									HttpFileUpTool.post(null,
											requestData.getParams()
													.toString(),
											files,

											new HttpFileUpTool.backListener() {
												@Override
												public void back(
														JSONObject response) {
													requestSuccess(
															RequestData.MODIFY_PHOTO,
															response);
												}
											},UserInfoActivity.this);
								} catch (IOException e) {
									e.printStackTrace();
								}
							}
						}).start();
						 
					
				 }
			}else{
				 // Any other request code starts cropping from the path kept in
				 // MainActivity.backPath.
				 Utils.beginCrop(MainActivity.backPath, this);
			 }
		} catch (Exception e) {
			MainActivity.backPath="";
			e.printStackTrace();
		}finally{
			 // backPath is cleared on every outcome, so a later result that reaches the else
			 // branch cannot crop a stale image.
			 MainActivity.backPath="";
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
