/*
 * Edits an existing transfer, which is stored as two AccountDetail rows (one outgoing, one
 * incoming) found through the id passed in the intent. onCreate loads both rows through
 * WalletDateManager and fills in the time, account names, amount, note and image. It then hooks up
 * the calculator, whose result callback checks the input, writes both rows back with updateState
 * 1, starts SyncUploadService and finishes with result 14. The account, time and photo dialogs
 * change shared fields (mAccountOutInfo, mAccountInInfo, time, mImagePath) that the save step
 * reads later. Camera, gallery and preview results come back through onActivityResult under
 * request codes 1, 2 and 5.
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
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserAccountDetailInfo;
import com.lanvolin.squirrelaccountbook.bean.UserAccountInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.dialog.AccountSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.PhotoSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.TimeSelectDialog;
import com.lanvolin.squirrelaccountbook.interfaces.DataCallBack;
import com.lanvolin.squirrelaccountbook.manager.WalletDateManager;
import com.lanvolin.squirrelaccountbook.myview.CalculatorViewPuls;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtil;
import com.lanvolin.squirrelaccountbook.utils.UniversalImageLoadTool;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.List;

/**
 * 修改转账
 */
public class UpdateExChangeActivity extends BaseActivity implements
		View.OnClickListener {

	private WalletDateManager mDbManager = WalletDateManager.getInstence();
	private LinearLayout mLin_zhuanchu, mLin_zhuanru;// 转账 上下选项栏
	private TextView mTv_time, mTv_zhuanchu, mTv_zhuanru,mTv_btnzhuanchu,mTv_btnzhuanru;// 时间
	
	private TextView  mTv_money;//金额
	private EditText mEt_textinfo;// 文本描述
	private ImageView mIv_textinfo;// 文本描述按钮
	private CalculatorViewPuls calculatorView;// 计算器

	private ImageView mIv_image, mIv_imagebtn;// 选择图片的按钮和图片

	/**
	 * Path written into localImagePath of both rows; empty means no image. setImageInfo and the
	 * result handlers keep it in step with whether the image view or the add-image button is
	 * shown.
	 */
	private String mImagePath = "";
	/**
	 * Restored into mImagePath when the camera returns without RESULT_OK, because paizhao
	 * overwrites mImagePath before launching the camera.
	 */
	private String mPrevImagePath = "";// 拍照前的图片路径

	/**
	 * Both detail rows stay null until the callback in initDate assigns them; the save step reads
	 * their _id values.
	 */
	private UserAccountDetailInfo mOutDetailInfo = null;// 转出那条详情
	private UserAccountDetailInfo mInDetailInfo = null;// 转入那条详情
	
	/**
	 * Either account may be replaced from the account dialog; the save step rejects the edit when
	 * both accounts have the same _id.
	 */
	private UserAccountInfo mAccountOutInfo = null;//账户信息
	private UserAccountInfo mAccountInInfo = null;//账户信息
	/**
	 * Starts as the current date, is replaced by the loaded row's localCreateTime, then by any
	 * date picked in the time dialog; it is written to both rows.
	 */
	private long time = Utils.getCurYmdTime();
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_exchange);
		// Views are looked up before initDate, because its callback sets their text.
		initView();
		initDate();
		initCalculatorView();
	}

	private void initView() {
		setTitle("转账", 0);
		mLin_zhuanchu = (LinearLayout) findViewById(R.id.exchange_lin_zhuanchu);
		mLin_zhuanru = (LinearLayout) findViewById(R.id.exchange_lin_zhuanru);
		mTv_time = (TextView) findViewById(R.id.exchange_tv_time);
		mTv_zhuanchu = (TextView) findViewById(R.id.exchange_tv_zhuanchu);// 账户
		mTv_zhuanru = (TextView) findViewById(R.id.exchange_tv_zhuanru);// 账户
	
		mIv_image = (ImageView) findViewById(R.id.exchange_iv_image);
		mEt_textinfo = (EditText) findViewById(R.id.exchange_et_textinfo);
		mTv_money = (TextView) findViewById(R.id.exchange_tv_money);
		mIv_imagebtn = (ImageView) findViewById(R.id.exchange_iv_imagebtn);
		mIv_textinfo = (ImageView) findViewById(R.id.exchange_iv_beizhu);
		
		mLin_zhuanchu.setOnClickListener(this);
		mLin_zhuanru.setOnClickListener(this);
		mTv_time.setOnClickListener(this);
		mIv_image.setOnClickListener(this);
		mIv_imagebtn.setOnClickListener(this);
		mIv_textinfo.setOnClickListener(this);
	}
	
	private void initDate() {
		// A missing extra yields -1, which is treated as bad input and closes the screen.
		int _id = getIntent().getIntExtra("id", -1);
		if (_id == -1) {
			finish();
			showToast("数据错误");
		} else {
			// 查询数据库, 需要一支出一收入两条
			mDbManager
					.getUserAccountBindIdListById(
							_id,
							new DataCallBack.ListCallBack<List<UserAccountDetailInfo>>() {

								@Override
								public void onResultListData(
										List<UserAccountDetailInfo> data) {
									// Exactly two rows are expected; any other count closes the
									// screen with an error toast.
									if (data.size() == 2) {
										// The first row is taken as outgoing only when its type is
										// 0; otherwise the second row is assumed to be the
										// outgoing one.
										if (data.get(0).getType() == 0) {// 出的在第一项
											mOutDetailInfo = data.get(0);
											mInDetailInfo = data.get(1);
										} else {
											mOutDetailInfo = data.get(1);
											mInDetailInfo = data.get(0);
										}
										mAccountOutInfo = mDbManager.getUserAccountInfoById(mOutDetailInfo.getAccountId());
										mAccountInInfo = mDbManager.getUserAccountInfoById(mInDetailInfo.getAccountId());
										
										mTv_zhuanchu.setText(mAccountOutInfo.getName());
										mTv_zhuanru.setText(mAccountInInfo.getName());
										// The outgoing amount is stored negative, so it is shown
										// as an absolute value: for example "-25.5" parses to
										// -25.5, abs gives 25.5, and "25.5" is passed to
										// formatMoney.
										mTv_money.setText(Utils.formatMoney(Math.abs(Double.parseDouble(mOutDetailInfo
												.getMoney())) + ""));
										mTv_time.setText(Utils.md.format(new Date(
												mOutDetailInfo
														.getLocalCreateTime())));// 时间
										// Keeping time in step means a save without picking a new
										// date keeps the original date.
										time = mOutDetailInfo
												.getLocalCreateTime();
										setImageInfo(
												mOutDetailInfo.getLocalImagePath(),
												0);// 图片
										// The note is shown only when both rows carry the same
										// text; otherwise the field stays empty and getTextInfo
										// writes per-row default text on save.
										if (mOutDetailInfo
												.getTextInfo()
												.equals(mInDetailInfo
														.getTextInfo())) {
											mEt_textinfo
													.setText(mOutDetailInfo
															.getTextInfo());
										} else {
											mEt_textinfo.setText(""); // 文本描述
										}
									} else {
										finish();
										showToast("数据错误");
									}
								}
							});
		}
	}

	private void initCalculatorView() {
		View view = LayoutInflater.from(this).inflate(
				R.layout.view_caculator_item_exchangeactivity, null);
		// 转出 转入
		mTv_btnzhuanchu = (TextView) view
				.findViewById(R.id.exchange_tv_btnzhuanchu);
		// These buttons live in the inflated row handed to the calculator, so they are wired here
		// rather than in initView.
		mTv_btnzhuanru = (TextView) view
				.findViewById(R.id.exchange_tv_btnzhuanru);
		mTv_btnzhuanchu.setOnClickListener(this);
		mTv_btnzhuanru.setOnClickListener(this);

		calculatorView = (CalculatorViewPuls) findViewById(R.id.calculatorplus);
		// SaveListener receives both the live digits and the final result.
		calculatorView.setOnCalculatorClickListener(new SaveListener());
		calculatorView.setIWantLayout(view);
		calculatorView.init();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.exchange_tv_time:// 时间选择
			showTimeBottomSelect();
			break;
		// The account row and the calculator's button both open the same dialog: 0 selects the
		// outgoing side and 1 the incoming side.
		case R.id.exchange_lin_zhuanchu:// 转出 按钮点击
		case R.id.exchange_tv_btnzhuanchu:// 转出 按钮点击
			showAccountSelectDialog(0);
			break;
		case R.id.exchange_lin_zhuanru:// 转入 按钮点击
		case R.id.exchange_tv_btnzhuanru:// 转入 按钮点击
			showAccountSelectDialog(1);
			break;
		case R.id.exchange_iv_imagebtn:
			showPhotoSelect();
			break;
		case R.id.exchange_iv_image: {// 点击图片
			// Preview opens only when an image is set; request code 5 lets the preview clear or
			// replace the image.
			if (!Utils.isBlank(mImagePath)) {
				startActivityForResult(
						new Intent(this, ImageActivity.class).putExtra("path",
								mImagePath), 5);
			}
		}
			break;
		case R.id.exchange_iv_beizhu:// 点击备注按钮
			// The note field stays hidden until the button is tapped, and the keyboard is raised
			// only on the first reveal.
			if (mEt_textinfo.getVisibility() != View.VISIBLE) {
				mEt_textinfo.setVisibility(View.VISIBLE);
				Utils.showKey(mEt_textinfo);
			}
			break;
		default:
			break;
		}
	}

	// 选择图片返回, 只返回图片路径

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Gallery result: a null intent leaves everything unchanged, while a missing or blank path
		// clears the image.
		if (requestCode == 2) {// 从图库取图片
			if (data == null) {
				return;
			}
			Bundle bundle = data.getExtras();
			if (bundle == null || Utils.isBlank(bundle.getString("path"))) {
				mImagePath = "";
				setImageInfo(mImagePath, 0);
			} else {
				mImagePath = bundle.getString("path");
				if (!Utils.isBlank(mImagePath)) {
					setImageInfo(mImagePath, 0);
				}
			}
		} else if (requestCode == 1) {// 从相机取图片(Camera)
			// 直接缩放
			if (resultCode != RESULT_OK) {
				mImagePath = mPrevImagePath;
			} else if (!Utils.isBlank(mImagePath)) {
				mImagePath = BitmapUtil.compressBySize(mImagePath, 480, 800);
				setImageInfo(mImagePath, 0);
			}
		} else if (requestCode == 5) {// 从图库预览取图片
			if (data == null) {
				return;
			}
			Bundle bundle = data.getExtras();
			if (bundle == null || Utils.isBlank(bundle.getString("path"))) {
				mImagePath = "";
				setImageInfo(mImagePath, 0);
			} else {
				mImagePath = bundle.getString("path");
				setImageInfo(mImagePath, 0);
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	private class SaveListener implements CalculatorViewPuls.OnCalculatorClickListener {
//实时刷新TextView中的金额
		@Override
		public void onCalculatorClick(String num) {
			// Each key press mirrors the calculator text into the amount view, and
			// calculatorResult reads it back from there.
			mTv_money.setText(num);
		}
//计算完成后
		@Override
		public void calculatorResult(String result) {
			// Checks run in order: zero, then above 999999999 (for example 1000000000 is
			// rejected), then the same account on both sides. Only when all pass are the rows
			// saved.
			double money = Double.parseDouble(mTv_money.getText().toString());//取得显示金额
			if (money == 0) {
				showToast("转账金额不能为0啊亲~");
			} else if (money > 999999999) {
				showToast("转账金额太多了啊土豪~");
			} else if (mAccountInInfo.get_id() == mAccountOutInfo
					.get_id()) {
				showToast("转入和转出账户不能相同哦亲");
			} else {
				// The database is written before the sync service starts, so the upload sees the
				// updated rows. Result 14 tells the caller the transfer was changed.
				doStoreToDb();
				showToast("修改转账成功...");
			//数据库操作完成后，开启同步服务
				startService(new Intent(UpdateExChangeActivity.this,SyncUploadService.class));
			//将修改成功设置为Result
				setResult(14);
				finish();
			}
		}

		/**
		 * Updates both rows by their own _id. The amount text is stored as "-25" on the outgoing
		 * row and "25" on the incoming one. Both rows get the same time and image, isUpdate 0,
		 * updateState 1 and the current updateTime. Each bindName names the other account.
		 */
		private void doStoreToDb() {
			String money = mTv_money.getText().toString();
			// 转出那条
			ContentValues outvalues = new ContentValues();
			outvalues.put("accountId", mAccountOutInfo.get_id());
			outvalues.put("bindName", "转出到" + mAccountInInfo.getName());
			outvalues.put("money", "-" + money);
			outvalues.put("localCreateTime", time);
			outvalues.put("textInfo", getTextInfo(0));
			outvalues.put("localImagePath", mImagePath);
			outvalues.put("isUpdate", 0);
			outvalues.put("updateTime", System.currentTimeMillis());
			outvalues.put("updateState", 1);
			
		//按_id更新数据库中的记录
			DbManger.getInstence().updateData("AccountDetail", outvalues,
					"_id=?",
					new String[] { mOutDetailInfo.get_id() + "" });

			// 转入那条
			ContentValues invalues = new ContentValues();
			invalues.put("accountId", mAccountInInfo.get_id());
			invalues.put("bindName", "由" + mAccountOutInfo.getName() + "转入");
			invalues.put("money", money);
			invalues.put("localCreateTime", time);
			invalues.put("textInfo", getTextInfo(1));
			invalues.put("localImagePath", mImagePath);
			invalues.put("isUpdate", 0);
			invalues.put("updateTime", System.currentTimeMillis());
			invalues.put("updateState", 1);
			
			DbManger.getInstence().updateData("AccountDetail", invalues, "_id=?",
					new String[] { mInDetailInfo.get_id() + "" });
		
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Code 200 matches the request in showPhotoSelect; only the first result is checked before
		// the camera opens.
		if (requestCode == 200 && grantResults.length > 0
				&& grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			paizhao();
		}
	}

	/**
	 * Creates the Songshu/Image folder and an empty, timestamp-named jpg. It passes that file's
	 * Uri as EXTRA_OUTPUT and points mImagePath at the file before the camera writes to it.
	 */
	public void paizhao() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

		// 创建文件名
		String fileName = "Temp_camera"
				+ String.valueOf(System.currentTimeMillis() + ".jpg");

		File files = new File(Utils.getSdCardRoot(this) + "/Songshu/Image");

		// 父目录不存在时创建父目录
		if (!files.exists()) {
			files.mkdirs();
		}
		File file = new File(Utils.getSdCardRoot(this) + "/Songshu/Image",
				fileName);
		// 文件不存在时创建
		if (!file.exists()) {
			try {
				file.createNewFile();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
		Uri fileUri = Uri.fromFile(file);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
		// The old path must be saved before it is overwritten, so a cancelled capture can restore
		// it.
		mPrevImagePath = mImagePath;
		mImagePath = fileUri.getPath();
		startActivityForResult(intent, 1);
	}

	public void setImageInfo(String path, int type) {
		if (!Utils.isBlank(path)) {
			File file = new File(path);
			// Files under 1000 bytes, such as the empty file paizhao creates, are not shown, and
			// mImagePath and the views stay as they were.
			if (file.length() >= 1000) {
				mImagePath = path;
				if (type == 0) {
					UniversalImageLoadTool.disPlay("file://" + path, mIv_image,
							MeApplication.options2);
				} else {
					UniversalImageLoadTool.disPlay(path, mIv_image,
							MeApplication.options2);
				}
				mIv_image.setVisibility(View.VISIBLE);
				mIv_imagebtn.setVisibility(View.GONE);
			}
		} else {
			// A blank path clears the image and shows the add-image button again.
			mImagePath = "";
			mIv_image.setVisibility(View.GONE);
			mIv_imagebtn.setVisibility(View.VISIBLE);
		}
	}

	// 获取文本内容，用户没有输入的按转入和转出账户的默认名称+“转入”“转出”
	private String getTextInfo(int type) {
		// With a blank note, each row gets default text that matches its bindName: type 0 gets
		// "转出到" plus the incoming account name, and type 1 gets "由", the outgoing name, then "转入".
		// Otherwise both rows get the typed text.
		return Utils.isBlank(mEt_textinfo.getText().toString()) ? (type == 0 ? "转出到"
				+ mAccountInInfo.getName() : "由"
				+ mAccountOutInfo.getName() + "转入") : mEt_textinfo.getText()
				.toString();
	}

	private void showPhotoSelect() {
		PhotoSelectDialog mPhotoSelectPopupWindow = new PhotoSelectDialog(
				this, "");
		mPhotoSelectPopupWindow.show();
		mPhotoSelectPopupWindow.setListener(new DataCallBack.InfoCallBack<String>() {
			@Override
			public void onResultInfo(String data) {
				if (data.equals("拍照")) {
					// On Android M and later, both storage permissions are requested under code
					// 200 only when read and write are both denied; in every other case the camera
					// opens directly.
					if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
						if (ContextCompat.checkSelfPermission(
								UpdateExChangeActivity.this,
								Manifest.permission.READ_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED
								&& ContextCompat
										.checkSelfPermission(
												UpdateExChangeActivity.this,
												Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
							requestPermissions(
									new String[] {
											Manifest.permission.READ_EXTERNAL_STORAGE,
											Manifest.permission.WRITE_EXTERNAL_STORAGE },
									200);
						} else {
							paizhao();
						}
					} else {
						paizhao();
					}
				} else if (data.equals("图库")) {
					// Gallery picks come back under request code 2.
					startActivityForResult(new Intent(
							UpdateExChangeActivity.this,
							SelectPhotoActivity.class), 2);
				}
			}
		});
	}

	/**
	 * TYPE 0为转出。1转入
	 */
	private void showAccountSelectDialog(final int type) {
		// The dialog starts with the current account for that side. A non-null pick replaces that
		// side's account and label; a null pick only shows an error toast.
		AccountSelectDialog dialog = new AccountSelectDialog(
				this, type == 0 ? mAccountOutInfo : mAccountInInfo);
		dialog.show();
		dialog.setOnUserAccountSelectListener(new AccountSelectDialog.OnUserAccountSelectListener() {
			@Override
			public void onUserAccountSelect(UserAccountInfo info) {
				if (info != null) {
					if (type == 0) {
						mAccountOutInfo = info;
						mTv_zhuanchu.setText(mAccountOutInfo.getName());
					} else {
						mAccountInInfo = info;
						mTv_zhuanru.setText(mAccountInInfo.getName());
					}
				} else {
					showToast("账户选择错误");
				}
			}
		});
	}

	private void showTimeBottomSelect() {
		TimeSelectDialog dialog = new TimeSelectDialog(this, 0);
		dialog.show();
		dialog.setOnTimeSelectListener(new TimeSelectDialog.OnTimeSelectListener() {
			@Override
			public void onTimeSelect(int[] ymd) {
				// The label shows month and day from ymd[1] and ymd[2], while getTime turns the
				// whole array into the stored time.
				mTv_time.setText(ymd[1] + "月" + ymd[2] + "日");
				time = TimeSelectDialog.getTime(ymd);
			}
		});
	}

}
