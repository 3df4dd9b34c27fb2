/*
 * Collects one borrow-in or lend-out record from a form, checks it, writes it as a single
 * AccountDetail row, starts SyncUploadService and finishes with result code 14. The "type" extra
 * picks the mode, which sets the labels, the stored type code (2 or 4) and the sign of the stored
 * amount. Account, date and photo come from dialogs and child activities, whose callbacks and
 * onActivityResult fill mAccountId, time and mImagePath for doStoreToDb to read later. Before
 * launching the camera, the current photo path is kept in mPrevImagePath so that a cancelled
 * capture can restore it.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.Manifest;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserAccountInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.dialog.AccountSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.PhotoSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.TimeSelectDialog;
import com.lanvolin.squirrelaccountbook.interfaces.DataCallBack;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtil;
import com.lanvolin.squirrelaccountbook.utils.UniversalImageLoadTool;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 创建借入借出Activity
 * 
 */
public class CreateJieKuanActivity extends BaseActivity implements View.OnClickListener, TitleBarView.RightTextClick{
    
	/**
	 * Mode values compared with the "type" extra; getDbType maps 0 to stored type 2 and 1 to
	 * stored type 4.
	 */
	private static final int State_jieru = 0; // 借入状态
	private static final int State_jiechu = 1; // 借出状态
    
	private TextView mTv_time, mTv_account;
	private EditText mEt_person,mEt_money,mEt_textinfo;
	/**
	 * mIv_image shows the chosen photo and mIv_btnim is the add-photo button; setImageInfo shows
	 * one and hides the other.
	 */
	private ImageView mIv_image,mIv_btnim,mIv_btntext;
	private TextView mTv_hint; // 提示文本
	
	/**
	 * 创建借款模式 0借入 1借出
	 */
	private int mType = State_jieru; 
	/**
	 * 关联账户id
	 */
	private int mAccountId = -1;
	/**
	 * 数据创建时间
	 */
	private long time = Utils.getCurYmdTime();
	/**
	 * 保存图片本地路径
	 */
	private String mImagePath = "";
	/**
	 * 拍照前的图片本地路径
	 */
	private String mPrevImagePath = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createjiekuan);
		// initView must run first, because initDate writes into the views it looks up.
		initView();
		initDate();
	}

	private void initView() {
		mTv_time = (TextView) findViewById(R.id.createjiekuan_tv_time);
		mTv_account = (TextView) findViewById(R.id.createjiekuan_tv_account);
		mEt_person = (EditText) findViewById(R.id.createjiekuan_et_person);
		mTv_hint = (TextView) findViewById(R.id.createjiekuan_tv_hint1);
		mEt_money = (EditText) findViewById(R.id.createjiekuan_et_money);
		mEt_textinfo = (EditText) findViewById(R.id.createjiekuan_et_textinfo);
		mIv_image = (ImageView) findViewById(R.id.createjiekuan_iv_image);
		
		mIv_btnim = (ImageView) findViewById(R.id.createjiekuan_iv_imagebtn);
		mIv_btntext = (ImageView) findViewById(R.id.createjiekuan_iv_beizhu);
		
		mTv_time.setOnClickListener(this);
		mTv_account.setOnClickListener(this);
		mIv_image.setOnClickListener(this);
		mIv_btnim.setOnClickListener(this);
		mIv_btntext.setOnClickListener(this);
	}
	
	/**
	 * 初始化数据
	 */
	private void initDate() {
		// The label shows today's date, while the time field keeps Utils.getCurYmdTime() until a
		// date is picked in the dialog.
		mTv_time.setText(Utils.md.format(new Date()));
		
		// A missing extra falls back to 0, so the screen opens in borrow-in mode.
		mType = getIntent().getIntExtra("type", 0);
		
		if(mType == State_jieru) {
			setTitle("新建借入", 2, "完成");
			mTv_hint.setText("借入金额");
			mEt_person.setHint("借钱给你的人");
		}else {
			setTitle("新建借出", 2, "完成");
			mTv_hint.setText("借出金额");
			mEt_person.setHint("收到借款的人");
		}
		
		// Registered after setTitle, so tapping the "完成" text runs rightTextClick.
		mTitle.setRightTextClickListener(this);
		
		// The 300 ms delay opens the soft keyboard on the amount field just after the screen is
		// shown.
		mEt_money.postDelayed(new Runnable() {
            
            @Override
            public void run() {
                Utils.showKey(mEt_money);
            }
        }, 300);
	}

	@Override
	public void rightTextClick() {
		// The checks run in this order, and the first one that fails shows a toast and stops the
		// save: numeric text, non-blank text, an account picked (-1 means none), an amount that is
		// not zero and at most 999999999.00, and a name that is not blank and at most 5
		// characters.
		if (!Utils.isNumber(mEt_money.getText().toString())) {
			showToast("金额输入错误~");
		}else if (Utils.isBlank(mEt_money.getText().toString())) {
			showToast("必须输入金额哦~");
		} else {
			// Parsing only happens after Utils.isNumber has accepted the text.
			double money = Double.parseDouble(mEt_money.getText().toString());
			if (mAccountId == -1) {
				showToast("先选择一个账户吧亲~");
			}else if(money == 0){
				showToast("借出金额不能为0啊亲~");
			}else if(money > 999999999.00){
				showToast("借出金额太多了啊土豪~");
			}else if (Utils.isBlank(mEt_person.getText().toString())) {
				showToast("必须输入对方名称哦~");
			} else if(mEt_person.getText().toString().length() > 5){
				showToast("借款人姓名不能超过5个字哦亲，您可以选择输入备注...");
			}else {
				// The row is inserted before the upload service starts, so the new record already
				// exists when syncing begins.
				doStoreToDb();
				showToast("新建借款成功...");
				startService(new Intent(this, SyncUploadService.class));
				// Result code 14 tells the opener that a record was created.
				setResult(14);
				CreateJieKuanActivity.this.finish();
			}
		}
	}
	
	/**
	 * 存入本地账户明细数据库
	 */
	private void doStoreToDb() {
		// The row is built from the current fields; type and money sign come from getDbType, and
		// the remote image path starts empty.
		ContentValues values = new ContentValues();
		values.put("accountId", mAccountId); // 账户id
		values.put("type", getDbType()); // 类型
		values.put("userId", Utils.getUserId()); // 用户id
		values.put("bindId", createBindId()); // 绑定数据id
		values.put("bindName", mEt_person.getText().toString()); // 绑定名称
		values.put("money", getMoney()); // 金额
		values.put("localCreateTime", time); // 创建时间
		values.put("textInfo", mEt_textinfo.getText().toString()); // 备注信息
		values.put("localImagePath", mImagePath); // 图片本地地址
		values.put("remoteImagePath", ""); // 图片远程地址
		values.put("isDel", 0); // 删除标识
		values.put("isUpdate", 0); // 是否存在服务端
		values.put("updateTime", System.currentTimeMillis()); // 更新时间
		values.put("updateState", 0); // 同步状态 新增
		values.put("uuid", Utils.createUuid());
		
		DbManger.getInstence().insertData("AccountDetail", values);
	}
	
	/**
	 * 生成绑定id 
	 * @return 当前时间计量
	 */
	public int createBindId() {
		// The "MMddHHmmss" pattern gives at most 1231235959, which is below Integer.MAX_VALUE
		// (2147483647), so parseInt cannot overflow. For example, 3 March 14:05:09 gives
		// "0303140509", which becomes 303140509. Two saves within the same second get the same id.
		SimpleDateFormat ymdhms = new SimpleDateFormat("MMddHHmmss");
		return Integer.parseInt(ymdhms.format(new Date()));
	}
	
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		
		case R.id.createjiekuan_iv_imagebtn:
			Utils.hideKey(this);
			showPhotoSelect();
			break;
			
		case R.id.createjiekuan_iv_image:
			// The large-image viewer opens only when a photo exists; it returns under request code
			// 5 with a path that may have changed.
			if(!Utils.isBlank(mImagePath)) {
				startActivityForResult(new Intent(this, ImageActivity.class).putExtra("path", mImagePath), 5);
			}
			break;
			
		case R.id.createjiekuan_iv_beizhu:
			// Both branches show the keyboard; only the first also reveals the hidden remark
			// field.
			if(mEt_textinfo.getVisibility() != View.VISIBLE){
				mEt_textinfo.setVisibility(View.VISIBLE);
				Utils.showKey(mEt_textinfo);
			}else {
				Utils.showKey(mEt_textinfo);
			}
			break;
			
		case R.id.createjiekuan_tv_account:
			Utils.hideKey(this);
			showAccountSelectDialog();
			break;
			
		case R.id.createjiekuan_tv_time:
			Utils.hideKey(this);
			showTimeBottomSelect();
			break;

		default:
			break;
		}
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		if(mEt_textinfo.getVisibility() == View.VISIBLE){
			Utils.hideKey(mEt_textinfo);
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request codes: 2 is the gallery, 1 is the camera and 5 is the image viewer. For the
		// gallery, null data keeps the current photo, while a missing or blank path clears it.
		if (requestCode == 2) { // 接收执行后返回的数据---选择图库
			if (data == null)
				return;
			Bundle bundle = data.getExtras();
			if (bundle != null && !Utils.isBlank(bundle.getString("path"))) {
				mImagePath = bundle.getString("path");
				if(!Utils.isBlank(mImagePath)){
					setImageInfo(mImagePath);
				}
			} else {
				mImagePath = "";
				setImageInfo(mImagePath);
			}
		} else if (requestCode == 1) { // 照相
			// paizhao already pointed mImagePath at the capture file, so a cancel restores the
			// earlier path. On success the file is compressed to a 480x800 bound, and the returned
			// path is displayed.
			if (resultCode != RESULT_OK) {
				mImagePath = mPrevImagePath;
			} else if(!Utils.isBlank(mImagePath)){
				mImagePath = BitmapUtil.compressBySize(mImagePath, 480, 800);
				setImageInfo(mImagePath);
			}
		}else if(requestCode == 5){ // 查看大图-接收返回
			if (data == null)
				return;
			Bundle bundle = data.getExtras();
			// A path returned from the viewer replaces the photo, and a blank one removes it.
			if (bundle != null && !Utils.isBlank(bundle.getString("path"))) {
				mImagePath = bundle.getString("path");
				setImageInfo(mImagePath);
			} else {
				mImagePath = "";
				setImageInfo(mImagePath);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * A blank path clears the photo and shows the add button again. A non-blank path is displayed
	 * only if its file has at least 1000 bytes; otherwise the views and mImagePath stay as they
	 * were.
	 */
	public void setImageInfo(String path) {
		if (!Utils.isBlank(path)) {
			File file = new File(path);
			// File.length() returns 0 for a missing file, so missing paths are skipped here the
			// same way as tiny files.
			if (file.length() >= 1000) {
				mImagePath = path;
				UniversalImageLoadTool.disPlay("file://" + path, mIv_image, MeApplication.options2);
				mIv_image.setVisibility(View.VISIBLE);
				mIv_btnim.setVisibility(View.GONE);
			}
		} else {
			mImagePath = "";
			mIv_image.setVisibility(View.GONE);
			mIv_btnim.setVisibility(View.VISIBLE);
		}
	}
	
	/**
	 * 显示时间选择对话框
	 */
	private void showTimeBottomSelect() {
		TimeSelectDialog dialog = new TimeSelectDialog(this, 0);
		dialog.show();
		dialog.setOnTimeSelectListener(new TimeSelectDialog.OnTimeSelectListener() {
			
			@Override
			public void onTimeSelect(int[] ymd) {
				// The label shows ymd[1] and ymd[2] joined by a dash, while time is recomputed
				// from the whole array.
				mTv_time.setText(ymd[1]+"-"+ymd[2]);
				time = TimeSelectDialog.getTime(ymd);
			}
		});
	}
	
	/**
	 * 弹出拍照选择框
	 */
	private void showPhotoSelect() {
		PhotoSelectDialog dialog = new PhotoSelectDialog(this, "");
		dialog.show();
		dialog.setListener(new DataCallBack.InfoCallBack<String>() {
			@Override
			public void onResultInfo(String data) {
				// The dialog returns its item label; any value other than "拍照" or "图库" does
				// nothing.
				if (data.equals("拍照")) { // 拍照功能
					// On API 23 and above, permissions are requested with code 200 only when both
					// storage permissions are missing; onRequestPermissionsResult then continues
					// to the camera.
					if (Build.VERSION.SDK_INT >= 23
							&& ContextCompat.checkSelfPermission(CreateJieKuanActivity.this, Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
							&& ContextCompat.checkSelfPermission(CreateJieKuanActivity.this, Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
						requestPermissions(new String[] {Manifest.permission.READ_EXTERNAL_STORAGE,Manifest.permission.WRITE_EXTERNAL_STORAGE}, 200);
					} else {
						paizhao();
					}
				} else if (data.equals("图库")) { // 选择图库
					startActivityForResult(new Intent(CreateJieKuanActivity.this, SelectPhotoActivity.class), 2);
				}
			}
		});
	}
	
	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Only the first grant result is checked before starting the camera.
		if (requestCode == 200 && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			paizhao();
		}
	}
	
	/**
	 * 拍照
	 */
	public void paizhao() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The millisecond timestamp gives each capture a new file under /Songshu/Image on the SD
		// card root. The directory is created if it is missing, and the file is created empty
		// beforehand.
		String fileName = "Temp_camera" + String.valueOf(System.currentTimeMillis() + ".jpg");
		File files = new File(Utils.getSdCardRoot(this) + "/Songshu/Image");
		if (!files.exists()) {
			files.mkdirs();
		}
		File file = new File(Utils.getSdCardRoot(this) + "/Songshu/Image", fileName);
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Uri fileUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri); // 指定图片输出地址
		// The old path is saved before being overwritten, so onActivityResult with request code 1
		// can restore it on cancel.
		mPrevImagePath = mImagePath;
		mImagePath = fileUri.getPath();
		
		startActivityForResult(intent, 1);
	}
	
	/**
	 * 显示账户选择dialog
	 */
	private void showAccountSelectDialog() {
		AccountSelectDialog dialog = new AccountSelectDialog(CreateJieKuanActivity.this, mAccountId);
		dialog.show();
		dialog.setOnUserAccountSelectListener(new AccountSelectDialog.OnUserAccountSelectListener() {
			
			@Override
			public void onUserAccountSelect(UserAccountInfo info) {
				// A null selection keeps the account chosen earlier.
				if(info == null){
					showToast("账户选择错误");
				}else {
					mAccountId = info.get_id();
					mTv_account.setText(info.getName());
				}
			}
		});
	};
	
	/**
	 * 获取借入借出 存入到本地数据库的类型
	 * @return 类型int值
	 */
	private int getDbType() {
		// 0 maps to 2 and 1 maps to 4; any other mode falls back to 2.
		if (mType == State_jieru) {
			return 2;
		} else if(mType == State_jiechu){
			return 4;
		}
		return 2;
	}
	
	/**
	 * 获取数据--若是借入 获取不带-的值，借出获取带-的值
	 * @return 格式化后的金额
	 */
	private String getMoney() {
		// Borrow-in amounts are stored as formatted, and lend-out amounts get a leading "-". For
		// example, "150" is stored as the formatted "150" text with "-" in front.
		if (getDbType() == 2) {
			return Utils.formatMoney(mEt_money.getText().toString());
		} else {
			return "-"+Utils.formatMoney(mEt_money.getText().toString());
		}
	}
}
