/*
 * Second step of creating an account: it takes a UserAccountInfo passed under the "info" extra and
 * lets the user set a name, a starting balance and an account model through dialogs, plus whether
 * the account counts toward the total balance. Tapping the title bar's right text runs setToDb. It
 * rejects the placeholder name or a name already in use, inserts a UserAccount row and, for a
 * nonzero balance, an AccountDetail adjustment row linked by the new row id. It then starts
 * SyncUploadService and finishes with result code 14. mNewInfo and mNewYue are the state that the
 * dialogs fill and setToDb reads.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.UserAccountInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.dialog.AccountModelSelectDialog;
import com.lanvolin.squirrelaccountbook.dialog.InputPulsDialog;
import com.lanvolin.squirrelaccountbook.dialog.YueEditDialog;
import com.lanvolin.squirrelaccountbook.manager.WalletDateManager;
import com.lanvolin.squirrelaccountbook.myview.SwitchButton;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONObject;

/**
 * 新建账户第二部：确定细节信息
 */
public class  CreateUserAccountStap2Activity extends BaseActivity implements View.OnClickListener, CompoundButton.OnCheckedChangeListener, TitleBarView.RightTextClick {

	private LinearLayout mLin_nam;
	private LinearLayout mLin_yue;
	private LinearLayout mLin_leixin;
	private SwitchButton mSb_jiruyue;
	private TextView mTv_name;
	private TextView mTv_yue;
	private TextView mTv_leixing;
	/**
	 * Account model from the intent or from the type dialog; it supplies image, image_s and type
	 * when saving, and initDate finishes the activity if the intent gave none.
	 */
	private UserAccountInfo mNewInfo;
	private WalletDateManager mDateManager = WalletDateManager.getInstence();
	/**
	 * Starting balance from the balance dialog; it stays 0.0 until set, and zero means no
	 * AccountDetail row is written.
	 */
	private double mNewYue;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createuseraccount_stap2);
		initView();
		// initDate must follow initView because it writes to mTv_leixing, which initView looks up.
		initDate();
	}
	
	private void initView() {
		setTitle("新建账户", 2, "完成");
		mLin_nam = (LinearLayout) findViewById(R.id.createuseraccountstap2_lin_name);
		mLin_yue = (LinearLayout) findViewById(R.id.createuseraccountstap2_lin_yue);
		mLin_leixin = (LinearLayout) findViewById(R.id.createuseraccountstap2_lin_leixing);
		mTv_name = (TextView) findViewById(R.id.createuseraccountstap2_tv_name);
		mTv_yue = (TextView) findViewById(R.id.createuseraccountstap2_tv_yue);
		mTv_leixing = (TextView) findViewById(R.id.createuseraccountstap2_tv_leixing);
		mSb_jiruyue = (SwitchButton) findViewById(R.id.createuseraccountstap2_sb_jiruyue);
		mLin_nam.setOnClickListener(this);
		mLin_yue.setOnClickListener(this);
		mLin_leixin.setOnClickListener(this);
		mSb_jiruyue.setOnCheckedChangeListener(this);
		mTitle.setRightTextClickListener(this);
	}
	
	private void initDate() {
		mNewInfo = (UserAccountInfo) getIntent().getSerializableExtra("info");
		if (mNewInfo != null) {
			// Turns the numeric type into its label, e.g. type 2 shows the credit-card label.
			mTv_leixing.setText(setTypeText(mNewInfo.getType()));
		}else {
			showToast("账户有误");
			finish();
		}
	}
	
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		switch (buttonView.getId()) {
		case R.id.createuseraccountstap2_sb_jiruyue:
			if (!isChecked) {
				showToast("此账户将不会计入总余额中");
			}else if(isChecked) {
				showToast("总余额中将会包含此账户");
			}
			break;
		}
	}

	/**
	 * 设置类型返回中文描述
	 * @param type
	 * @return
	 */
	private String setTypeText(int type) {
		// Types 0 to 6 each have a label; any other value, negatives included, falls to the
		// unknown-type label, so the method never returns null.
		String s = null;
		switch (type) {
		case 0:
			s = "现金账户";
			break;
		case 1:
			s = "储蓄卡账户";
			break;
		case 2:
			s = "信用卡账户";
			break;
		case 3:
			s = "网络账户";
			break;
		case 4:
			s = "股票账户";
			break;
		case 5:
			s = "理财账户";
			break;
		case 6:
			s = "储值卡账户";
			break;
		default:
			s = "未知账户类型";
			break;
		}
		return s;
	}
	
	/**
	 * 点击事件
	 */
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.createuseraccountstap2_lin_name:
			InputPulsDialog.InputDialogInfo info = new InputPulsDialog.InputDialogInfo();
			info.setmLenth(6);
			info.setmBlankErrorHint("账户名称不能为空哦亲");
			info.setmOverLenthHint("账户名称最多为8个字");
			info.setmTitle("请输入新的账户名称");
			InputPulsDialog dialog = new InputPulsDialog(this, info);
			dialog.show();
			dialog.setCallBack(new InputPulsDialog.SendName() {
				
				@Override
				public void date(String name) {
					// The name is trimmed here, and setToDb trims it again before comparing it
					// with the placeholder and checking for duplicates.
					mTv_name.setText(name.trim());
				}
			});
			break;
		case R.id.createuseraccountstap2_lin_yue:
			YueEditDialog d = new YueEditDialog(this);
			d.show();
			d.setCallBack(new YueEditDialog.SendMoney() {
				
				@Override
				public void date(double money) {
					mNewYue = money;
					// The double goes through string concatenation before formatting, e.g. 12.5
					// becomes "12.5" before Utils.formatMoney.
					mTv_yue.setText(Utils.formatMoney(mNewYue+""));
				}
			});
			break;
		case R.id.createuseraccountstap2_lin_leixing:
			showAccountModelSelectDialog();
			break;
		}
	}
	
	/**
	 * 显示账户类型选择框
	 */
	private void showAccountModelSelectDialog(){
		final AccountModelSelectDialog dialog = new AccountModelSelectDialog(this,-1);
		dialog.show();
		dialog.setOnUserAccountSelectListener(new AccountModelSelectDialog.OnUserAccountSelectListener() {
			@Override
			public void onUserAccountSelect(UserAccountInfo info) {
				if(info == null){
					showToast("账户选择错误");
				}else {
					// The picked model replaces the first step's, so its type and images are saved.
					mNewInfo = info;
					mTv_leixing.setText(info.getName());
				}
			}
		});
	}

	@Override
	public void rightTextClick() {
		setToDb();
	}

	/**
	 * 保存到数据库
	 */
	private void setToDb() {
		// Checks run in order: the placeholder text "未命名" counts as no name, then a database
		// lookup rejects a name already used by this user's undeleted accounts; nothing is written
		// unless both pass.
		if (mTv_name.getText().toString().trim().equals("未命名")) {
			showToast("请先输入账户名称吧亲~");
		} else if (checkDateIsExits(mTv_name.getText().toString().trim())) {
			showToast("已存在此账户名，请换个名字吧~");
		}else {
			//数据库操作
			DbManger dbManger = DbManger.getInstence();
			//新增至账户表
			ContentValues values = new ContentValues();
			values.put("name", mTv_name.getText().toString().trim());
			values.put("userId", Utils.getUserId());
			values.put("image", mNewInfo.getImage());
			values.put("image_s", mNewInfo.getImage_s());
			values.put("type", mNewInfo.getType());
			// The switch is stored inverted: checked, meaning the account counts toward the total,
			// is saved as 0 and unchecked as 1.
			values.put("isReckon", mSb_jiruyue.isChecked() ? 0 : 1);
			values.put("isDel", 0);
			values.put("isUpdate", 0);
			values.put("localCreateTime", System.currentTimeMillis());
			values.put("updateTime", System.currentTimeMillis());
			values.put("updateState", 0);
			values.put("uuid", Utils.createUuid());
			values.put("accountIndex", -1);
			values.put("company", "");
			values.put("cardNumber", "");
			values.put("currency", "");
			// The returned row id links the balance row below through its accountId column.
			long _id = dbManger.insertData("UserAccount", values);
			//新增至账户详情表
			if (mNewYue !=0) {
				ContentValues values1 = new ContentValues();
				values1.put("accountId", _id);
				values1.put("type", 6);
				values1.put("userId", Utils.getUserId());
				// bindId comes from the current month-to-second time; see createBindId.
				values1.put("bindId", createBindId());
				values1.put("bindName", "余额调整");
				values1.put("money", Utils.formatMoney(mNewYue+""));
				values1.put("localCreateTime", Utils.getCurYmdTime());
				values1.put("textInfo", "账户余额默认设置为[" + mNewYue + "]元");
				values1.put("localImagePath", "");
				values1.put("remoteImagePath", "");
				values1.put("isDel", 0);
				values1.put("isUpdate", 0);
				values1.put("updateTime", System.currentTimeMillis());
				values1.put("updateState", 0);
				values1.put("uuid", Utils.createUuid());
				dbManger.insertData("AccountDetail", values1);
			}
			showToast("新建账户成功");
			// Result code 14 is what the calling activity receives if it started this one for a
			// result.
			setResult(14);
			//通知同步数据
			startService(new Intent(this,SyncUploadService.class));
			finish();
		}
	}

	private boolean checkDateIsExits(String name) {
		boolean flag = false;
		StringBuilder sBuilder = new StringBuilder();
		// Builds "select name from UserAccount where isDel=0 and userId=<current id> and name=?";
		// the user id is appended into the text while the name is bound as the single argument.
		sBuilder.append("select");
		sBuilder.append(" ");
		sBuilder.append("name");
		sBuilder.append(" ");
		sBuilder.append("from");
		sBuilder.append(" ");
		sBuilder.append("UserAccount");
		sBuilder.append(" ");
		sBuilder.append("where");
		sBuilder.append(" ");
		sBuilder.append("isDel=0");
		sBuilder.append(" ");
		sBuilder.append("and");
		sBuilder.append(" ");
		sBuilder.append("userId=");
		sBuilder.append(Utils.getUserId());
		sBuilder.append(" ");
		sBuilder.append("and");
		sBuilder.append(" ");
		sBuilder.append("name");
		sBuilder.append("=?");
		Cursor cursor = dbManger.selctorDate(sBuilder.toString(), new String[]{name});
		// Any matching row means the name is taken; the cursor is closed before returning in both
		// cases.
		if (cursor.moveToFirst()) {
			flag = true;
		}
		cursor.close();
		return flag;
	}

	/**
	 * 请求同步数据
	 * @param values
	 */
	private void doUpdate(ContentValues values) {
		// Copies saved column values into request parameters under other names, e.g. isReckon is
		// sent as isCount and accountIndex as orders, using request id 4000.
		RequestData requestData = new RequestData(4000);
		requestData.addNVP("isCount", values.get("isReckon"));
		requestData.addNVP("typeIndex", values.get("type"));
		requestData.addNVP("name", values.get("name"));
		requestData.addNVP("imageSelected", values.get("image_s"));
		requestData.addNVP("image", values.get("image"));
		requestData.addNVP("uuid", values.get("uuid"));
		requestData.addNVP("updateTime", values.get("updateTime"));
		requestData.addNVP("insertTime", values.get("localCreateTime"));
		requestData.addNVP("orders", values.get("accountIndex"));
		request(requestData);
	}
	/**
	 * 请求成功
	 */
	@Override
	public void requestSuccess(int requestId, JSONObject responseObj) {
		super.requestSuccess(requestId, responseObj);
		// Only logs the response after the base class has handled it.
		Utils.debug(responseObj.toString());
	}
	
	/**
	 * 生成条目ID
	 * 
	 * @return
	 */
	public int createBindId() {
		// Formats the current time as MMddHHmmss and parses it as an int, e.g. Dec 31 23:59:59
		// gives 1231235959, which stays below Integer.MAX_VALUE; two calls in the same second
		// return the same value.
		SimpleDateFormat sdff = new SimpleDateFormat("MMddHHmmss");
		int id = Integer.parseInt(sdff.format(new Date()));
		return id;
	}
}
