/*
 * Screen for editing an existing loan record, loaded by the "id" intent extra. initDate reads the
 * record, its account and its linked records into fields and fills the form. The picker dialogs
 * and photo screens then change the time, account and image fields. rightTextClick validates the
 * form and checks the date against the linked records; only then does doStoreToDb write the main
 * row and rename the borrower in linked repayment rows, after which sync upload starts and the
 * screen closes with result 14.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserAccountDetailInfo;
import com.lanvolin.squirrelaccountbook.bean.UserAccountInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.dialog.AccountSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.TimeSelectDialog;
import com.lanvolin.squirrelaccountbook.interfaces.DataCallBack;
import com.lanvolin.squirrelaccountbook.manager.WalletDateManager;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.UniversalImageLoadTool;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Activity业务类：修改借款
 *
 */
public class UpdateJieKuanActivity extends BaseActivity implements View.OnClickListener,
		TitleBarView.RightTextClick {

	private WalletDateManager mDbManager = WalletDateManager.getInstence();
	private TextView mTv_time, mTv_account, mTv_hint;
	private EditText mEt_person, mEt_money, mEt_textinfo;
	private ImageView mIv_image, mIv_btnim, mIv_btntext;

	/**
	 * Records sharing the edited record's bindId, filled by the callback in initDate;
	 * rightTextClick uses it for date checks and doStoreToDb for renaming.
	 */
	private List<UserAccountDetailInfo> mBindDateList = new ArrayList<UserAccountDetailInfo>();
	private UserAccountInfo mAccountInfo = null;
	private UserAccountDetailInfo mDetailInfo;

	/**
	 * Empty string means no image; setImageInfo and onActivityResult keep this field in step with
	 * the image views.
	 */
	private String mImagePath = "";
	/**
	 * Creation time in epoch milliseconds; replaced by the stored time in initDate and by the time
	 * dialog, then saved as localCreateTime.
	 */
	private long time = Utils.getCurYmdTime();
	private static final int State_jieru = 0;
	private static final int State_jiechu = 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createjiekuan);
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

	private void initDate() {
		// A missing extra gives -1; when no record is found, the else branch shows an error and
		// closes the screen.
		int _id = getIntent().getIntExtra("id", -1);
		mDetailInfo = mDbManager.getUserAccountDetailInfoById(_id);
		if (mDetailInfo != null) {
			mAccountInfo = mDbManager.getUserAccountInfoById(mDetailInfo.getAccountId());

			// Utils.md formats only the stored timestamp here; the time dialog later writes
			// month-day text of its own.
			mTv_time.setText(Utils.md.format(new Date(mDetailInfo.getLocalCreateTime())));
			mTv_account.setText(mAccountInfo.getName());

			// Lent-out amounts are stored negative, so the sign is dropped for editing, e.g.
			// stored "-50" shows as "50.0"; getMoney adds the sign back on save.
			mEt_money.setText(Math.abs(Double.parseDouble(mDetailInfo.getMoney())) + "");

			setImageInfo(mDetailInfo.getLocalImagePath());
			mEt_person.setText(mDetailInfo.getBindName());
			if (!Utils.isBlank(mDetailInfo.getTextInfo())) {
				mEt_textinfo.setVisibility(View.VISIBLE);
				mEt_textinfo.setText(mDetailInfo.getTextInfo());
			}

			// Type 2 is labelled borrowed-in; any other type is labelled lent-out, and getMoney
			// and the date checks follow the same split.
			if (mDetailInfo.getType() == 2) {
				setTitle("修改借入", 2, "完成");
				mTv_hint.setText("借入金额");
			} else {
				setTitle("修改借出", 2, "完成");
				mTv_hint.setText("借出金额");
			}

			// 设置右上角点击事件----------------------------------------
			mTitle.setRightTextClickListener(this);
			// Seeds the edit time with the stored value, so saving without opening the time dialog
			// keeps the original date.
			time = mDetailInfo.getLocalCreateTime();
			// 获取绑定记录
			mDbManager.getUserAccountBindIdListByBindId(mDetailInfo.getBindId(),
					new DataCallBack.ListCallBack<List<UserAccountDetailInfo>>() {

						@Override
						public void onResultListData(List<UserAccountDetailInfo> data) {
							// Clearing first keeps the list from holding duplicate rows if the
							// callback fires more than once.
							mBindDateList.clear();
							mBindDateList.addAll(data);
						}
					});
		} else {
			showToast("数据错误");
			finish();
		}
	}

	@Override
	public void rightTextClick() {

		if (!Utils.isNumber(mEt_money.getText().toString())) {
			showToast("金额输入错误~");
		} else if (Utils.isBlank(mEt_money.getText().toString())) {
			showToast("金额不能为空啊亲~");
		} else {

			double money = Double.parseDouble(mEt_money.getText().toString());
			if (mAccountInfo == null) {
				showToast("先选择一个账户吧亲~");
			} else if (money == 0) {
				showToast("金额不能为0啊亲~");
			} else if (money < 0) {
				showToast("金额不能为负数啊亲~");
			} else if (money > 999999999) {
				showToast("金额太多了啊土豪~");
			} else if (Utils.isBlank(mEt_person.getText().toString())) {
				showToast("请输入借款人名称");
			} else if (mEt_person.getText().toString().length() > 5) {
				showToast("借款人姓名不能超过5个字哦亲，您可以选择输入备注...");
			} else {
				// Rejects a loan time later than any linked type-3 record for a type-2 loan or any
				// linked type-5 record for a type-4 loan; returning here means nothing is written.
				for (UserAccountDetailInfo d : mBindDateList) {
					if (mDetailInfo.getType() == 2 && d.getType() == 3
							&& time > d.getLocalCreateTime()) {
						showToast("借款时间不能大于还款时间哦亲~");
						return;
					}
					if (mDetailInfo.getType() == 4 && d.getType() == 5
							&& time > d.getLocalCreateTime()) {
						showToast("借款时间不能大于收款时间哦亲~");
						return;
					}
				}
				doStoreToDb();
				showToast("修改借款成功...");
				// The upload service is started only after the local update, so it runs once the
				// row has changed.
				startService(new Intent(this, SyncUploadService.class));
				setResult(14);
				finish();
			}
		}
	}

	private void doStoreToDb() {

		ContentValues values = new ContentValues();
		// 数据表
		values.put("accountId", mAccountInfo.get_id());
		values.put("bindName", mEt_person.getText().toString().trim());
		values.put("money", getMoney());
		values.put("localCreateTime", time);
		values.put("textInfo", mEt_textinfo.getText().toString());
		values.put("localImagePath", mImagePath);
		// A new or changed local image clears the remote path, so the stored image is tied only to
		// the local file.
		values.put("remoteImagePath", "");
		// 数据管理表
		values.put("isUpdate", 0);
		values.put("updateTime", System.currentTimeMillis());
		values.put("updateState", 1);
		// 执行操作
		DbManger.getInstence().updateData("AccountDetail", values,
				"_id=?", new String[] { mDetailInfo.get_id() + "" });

		// Only linked rows of type 3 or 5 are renamed; other linked types are left untouched.
		for (UserAccountDetailInfo d : mBindDateList) {
			if (d.getType() != 5
					&& d.getType() != 3) {
				continue;
			}
			ContentValues bindValues = new ContentValues();
			// 数据表
			bindValues.put("bindName", mEt_person.getText().toString().trim());
			// Uses the linked row's old bindName, so a note like "paid [A]" becomes "paid [B]"
			// when the borrower changes from A to B.
			bindValues.put("textInfo",
					replaceTextInfo(d.getTextInfo(), d.getBindName(), mEt_person.getText()
							.toString().trim()));
			// 数据管理表
			bindValues.put("isUpdate", 0);
			bindValues.put("updateTime", System.currentTimeMillis());
			bindValues.put("updateState", 1);

			DbManger.getInstence().updateData("AccountDetail", bindValues,
					"_id=?", new String[] { d.get_id() + "" });
		}
	}

	private String replaceTextInfo(String text, String oldName, String newName) {
		// A null note stays null, so the update writes null instead of text.
		if (text == null) {
			return null;
		} else {
			// Only the bracketed form is replaced, so a bare occurrence of the old name elsewhere
			// in the note is kept.
			text = text.replace("[" + oldName + "]", "[" + newName + "]");
		}
		return text;
	}

	@Override
	public void onClick(View v) {

		switch (v.getId()) {
		case R.id.createjiekuan_iv_imagebtn:
			// The add-photo button starts the picker only when no image is set; once an image
			// exists, that image opens the viewer instead.
			if (Utils.isBlank(mImagePath)) {
				startActivityForResult(new Intent(this, SelectPhotoActivity.class),
						2);
			}
			break;
		case R.id.createjiekuan_iv_image:
			if (!Utils.isBlank(mImagePath)) {
				startActivityForResult(new Intent(this, ImageActivity.class).putExtra("path",
						mImagePath), 5);
			}
			break;
		case R.id.createjiekuan_iv_beizhu:
			// Both branches show the keyboard; the first also reveals the note field, which stays
			// hidden on load when the stored note is blank.
			if (mEt_textinfo.getVisibility() != View.VISIBLE) {
				mEt_textinfo.setVisibility(View.VISIBLE);
				Utils.showKey(mEt_textinfo);
			} else {
				Utils.showKey(mEt_textinfo);
			}
			break;
		case R.id.createjiekuan_tv_account:
			showAccountSelectDialog();
			break;
		case R.id.createjiekuan_tv_time:
			showTimeBottomSelect();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		// Request 2 is the photo picker and request 5 is the image viewer; both return a "path"
		// extra, and a blank or missing path clears the image.
		if (requestCode == 2) {
			if (data == null) {
				return;
			}
			Bundle bundle = data.getExtras();
			if (bundle != null && !Utils.isBlank(bundle.getString("path"))) {
				mImagePath = bundle.getString("path");
				if (!Utils.isBlank(mImagePath)) {
					setImageInfo(mImagePath);
				}
			} else {
				mImagePath = "";
				setImageInfo(mImagePath);
			}

		} else if (requestCode == 1) {

		} else if (requestCode == 5) {
			if (data == null) {
				return;
			}
			Bundle bundle = data.getExtras();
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
	 * 设置图片信息
	 * 
	 * 
	 * @param path
	 */
	public void setImageInfo(String path) {

		if (!Utils.isBlank(path)) {
			File f = new File(path);
			// Files under 1000 bytes, including missing files whose length is 0, are ignored and
			// the image field and views are left as they were.
			if (f.length() < 1000) {
				return;
			}
			mImagePath = path;
			UniversalImageLoadTool.disPlay("file://" + path, mIv_image, MeApplication.options2);
			mIv_image.setVisibility(View.VISIBLE);
			mIv_btnim.setVisibility(View.GONE);
		} else {
			mImagePath = "";
			mIv_image.setVisibility(View.GONE);
			mIv_btnim.setVisibility(View.VISIBLE);
		}
	}

	// 设置弹出底部选择框---------------------------------
	private void showTimeBottomSelect() {

		TimeSelectDialog dialog = new TimeSelectDialog(this, 0);
		dialog.show();
		dialog.setOnTimeSelectListener(new TimeSelectDialog.OnTimeSelectListener() {

			@Override
			public void onTimeSelect(int[] ymd) {

				// Shows month-day only; ymd[0] is the year, and the full date is kept in time
				// through TimeSelectDialog.getTime.
				mTv_time.setText(ymd[1] + "-" + ymd[2]);
				time = TimeSelectDialog.getTime(ymd);
			}
		});
	}

	// 设置弹出账户选择框---------------------------------
	private void showAccountSelectDialog() {

		// Passes the current account id so the dialog can start from the account now chosen.
		AccountSelectDialog dialog = new AccountSelectDialog(this, mAccountInfo.get_id());
		dialog.show();
		dialog.setOnUserAccountSelectListener(new AccountSelectDialog.OnUserAccountSelectListener() {

			@Override
			public void onUserAccountSelect(UserAccountInfo info) {

				// A null selection clears the account, which blocks saving until rightTextClick
				// sees a new account.
				if (info == null) {
					showToast("账户选择错误");
					mAccountInfo = null;
					mTv_account.setText("未选择账户");
				} else {
					mAccountInfo = info;
					mTv_account.setText(info.getName());
				}
			}
		});
	}

	/**
	 * Returns the formatted amount for type 2 and the same text with a leading "-" for every other
	 * type, matching the sign removed in initDate.
	 */
	private String getMoney() {

		// 判断是否是借入---------------------------------
		if (mDetailInfo.getType() == 2) {
			return Utils.formatMoney(mEt_money.getText().toString());
		} else {
			// 借出记为负数---------------------------------
			return "-" + Utils.formatMoney(mEt_money.getText().toString());
		}
	}
}
