/*
 * Screen for creating or editing a recurring bookkeeping entry: the user picks a monthly or
 * quarterly period with a day on a calendar, then a category and an amount, and saves. initView
 * wires the views and, when an AutoKeepAccountInfo arrives in the intent under "info", fills them
 * in for editing. initDate and onCheckedChanged keep the period label in step with the checkboxes
 * and the calendar. Saving writes the AUTOACCOUNT table and, when a user is logged in, sends a
 * request to the server. requestSuccess then sets isUpdate to 1 on the matching row once the
 * server answers with result 0.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.AccountTypeAdapter;
import com.lanvolin.squirrelaccountbook.adapter.CalendarViewAdapter;
import com.lanvolin.squirrelaccountbook.bean.AutoKeepAccountInfo;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.interfaces.OnAccountTypeViewClickListener;
import com.lanvolin.squirrelaccountbook.myview.AccountTypeView;
import com.lanvolin.squirrelaccountbook.myview.CalendarView;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.thread.AutoSetAsyncTask;
import com.lanvolin.squirrelaccountbook.thread.AutoUpdateAsyncTask;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import org.json.JSONException;
import org.json.JSONObject;

public class CreateAutoAccountActivity extends BaseActivity implements View.OnClickListener, View.OnFocusChangeListener,
		CompoundButton.OnCheckedChangeListener, OnAccountTypeViewClickListener {

	private TitleBarView mTitle;
	private ImageView mIv_ok;

	private TextView mTv_periodtext, mTv_timebtn;
	private TextView mTv_typetext, mTv_typebtn;
	private EditText mEt_money;
	private TextView mTv_moneyhite;

	private LinearLayout mLin_money, mLin_period, mLin_type;
	private LinearLayout mLin_period1, mLin_type1;

	private CheckBox box1, box2;
	private CalendarView calendarView;
	/**
	 * Form state read on save: timetype is "0" for monthly and "1" for quarterly, timedate is the
	 * selected calendar day, type and typeuuid come from the category callback, and money comes
	 * from the edit text. An empty string means the value has not been chosen yet.
	 */
	private String timetype = "", timedate = "", type = "",typeuuid="", money = "";

	// 修改是用
	private AutoKeepAccountInfo info; // 如果不为空则是修改的数据

	/**
	 * The third panel, toggled in onClick along with mLin_period1 and mLin_type1. It becomes
	 * visible when the money row is tapped or the category is confirmed.
	 */
	private View view;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_createautoaccount);
		initView();
		initDate();
	}

	private void initView() {
		mTitle = (TitleBarView) findViewById(R.id.titlebar);
		mTitle.initTitle(true, "新建自动记账", false, "");
		mIv_ok = (ImageView) findViewById(R.id.bottom_btn_image);
		mIv_ok.setOnClickListener(this);

		mTv_timebtn = (TextView) findViewById(R.id.createauto_tv_period);
		mTv_typebtn = (TextView) findViewById(R.id.createauto_tv_type);
		mEt_money = (EditText) findViewById(R.id.createauto_et_money);
		mTv_typetext = (TextView) findViewById(R.id.createauto_tv_typetext);
		mTv_periodtext = (TextView) findViewById(R.id.createauto_tv_periodtext);
		mTv_moneyhite = (TextView) findViewById(R.id.createauto_tv_hite);

		mLin_period1 = (LinearLayout) findViewById(R.id.createauto_lin_period1);
		mLin_period = (LinearLayout) findViewById(R.id.createauto_lin_period);
		mLin_type1 = (LinearLayout) findViewById(R.id.createauto_lin_type1);
		mLin_type = (LinearLayout) findViewById(R.id.createauto_lin_type);
		mLin_money = (LinearLayout) findViewById(R.id.createauto_lin_money);
		mLin_money.setOnClickListener(this);
		mLin_period.setOnClickListener(this);
		mLin_type.setOnClickListener(this);

		mTv_moneyhite.setOnClickListener(this);

		mEt_money.setOnFocusChangeListener(this);

		// The checkboxes and the calendar are found by child position inside mLin_period1. The
		// layout must therefore keep two RelativeLayouts whose second child is a CheckBox,
		// followed by the CalendarView at index 2.
		box1 = (CheckBox) ((RelativeLayout) mLin_period1.getChildAt(0)).getChildAt(1);
		box2 = (CheckBox) ((RelativeLayout) mLin_period1.getChildAt(1)).getChildAt(1);
		box1.setOnCheckedChangeListener(this);
		box2.setOnCheckedChangeListener(this);

		calendarView = (CalendarView) mLin_period1.getChildAt(2);

		// A single category picker built in code, given the initial label 日常, and placed in the
		// type panel.
		AccountTypeView typeview = (AccountTypeView) LayoutInflater.from(this).inflate(R.layout.view_accounttype, null);
		typeview.initView("日常", 0);
		mLin_type1.addView(typeview);

		// Category taps reach OnAccountTypeViewClick only through this static registration on the
		// adapter.
		AccountTypeAdapter.setAutoOnAccountTypeViewClickListener(this);

		view = (View) findViewById(R.id.createauto_view_view1);
		// Edit mode. The box listeners are already attached, so setChecked below fires
		// onCheckedChanged and initDate. initDate is called again after setSelDay so that the
		// label shows the restored day, and then the stored time text replaces that label.
		info = (AutoKeepAccountInfo) getIntent().getSerializableExtra("info");
		if (info != null) {
			int day;
			if (info.getTime().substring(0, 2).equals("每月")) {
				box1.setChecked(true);
				// For monthly text such as 每月15日, the digits between the first 月 and 日 are parsed,
				// giving 15.
				day = Integer.parseInt(info.getTime().substring(info.getTime().indexOf("月") + 1,
						info.getTime().indexOf("日")));
			} else {
				box2.setChecked(true);
				// Quarterly text is parsed from the character after 度 up to 日.
				day = Integer.parseInt(info.getTime().substring(info.getTime().indexOf("度") + 1,
						info.getTime().indexOf("日")));
			}
			calendarView.getAdapter().setSelDay(day);
			initDate();
			mTv_periodtext.setText(info.getTime());
			mTv_typetext.setText(info.getType_text());
			mEt_money.setText(info.getMoney());
			type = info.getType_text();
			typeuuid = info.getType_uuid();
		}

	}

	/**
	 * Sets the period button and label from the checkboxes. If either box is checked, the button
	 * reads 确定 and the label includes the adapter's selected day; if neither is checked, both show
	 * the 选择 prompts. It also re-registers the calendar callback, which applies the same rule to a
	 * tapped day, so the labels follow both box changes and day taps.
	 */
	private void initDate() {
		if (box1.isChecked() || box2.isChecked()) {
			mTv_timebtn.setText("确定");
			if (box1.isChecked()) {
				mTv_periodtext.setText("每月" + calendarView.getAdapter().getSelDay() + "日");
			}
			if (box2.isChecked()) {
				mTv_periodtext.setText("每季度(1,4,7,10月)" + calendarView.getAdapter().getSelDay() + "日");
			}
		} else {
			mTv_timebtn.setText("选择");
			mTv_periodtext.setText("选择周期");
		}
		calendarView.getAdapter().setOnCalViewClickListener(new CalendarViewAdapter.SendDayDate() {

			@Override
			public void send(String day) {
				if (box1.isChecked() || box2.isChecked()) {
					mTv_timebtn.setText("确定");
					if (box1.isChecked()) {
						mTv_periodtext.setText("每月" + day + "日");
					}
					if (box2.isChecked()) {
						mTv_periodtext.setText("每季度(1、4、7、10月)" + day + "日");
					}
				} else {
					mTv_timebtn.setText("选择");
					mTv_periodtext.setText("选择周期");
				}
			}
		});

	}

	@Override
	public void onClick(View v) {

		// Each branch that changes visibility leaves exactly one of mLin_period1, mLin_type1 and
		// view visible, moving the user from period to category to amount. The row taps hide the
		// soft keyboard first.
		switch (v.getId()) {
		case R.id.createauto_lin_period:
			Utils.hideKey(CreateAutoAccountActivity.this);
			if (mLin_period1.getVisibility() == View.GONE) {
				mLin_period1.setVisibility(View.VISIBLE);
				mLin_type1.setVisibility(View.GONE);
				view.setVisibility(View.GONE);
			} else {
				mLin_period1.setVisibility(View.GONE);
				mLin_type1.setVisibility(View.VISIBLE);
				view.setVisibility(View.GONE);
			}
			break;
		// Confirming on the period row closes the calendar and moves on to the category panel.
		case R.id.createauto_tv_period:
			if (mLin_period1.getVisibility() == View.VISIBLE) {
				mLin_period1.setVisibility(View.GONE);
				mLin_type1.setVisibility(View.VISIBLE);
				view.setVisibility(View.GONE);
			}
			break;
		case R.id.createauto_lin_type:
			Utils.hideKey(CreateAutoAccountActivity.this);
			if (mLin_type1.getVisibility() == View.GONE) {
				mLin_type1.setVisibility(View.VISIBLE);
				view.setVisibility(View.GONE);
				mLin_period1.setVisibility(View.GONE);
			} else {
				mLin_type1.setVisibility(View.GONE);
				view.setVisibility(View.VISIBLE);
				mLin_period1.setVisibility(View.GONE);
			}
			break;
		// Confirming the category closes both pickers and moves on to the amount panel.
		case R.id.createauto_tv_type:
			if (mLin_type1.getVisibility() == View.VISIBLE) {
				mLin_type1.setVisibility(View.GONE);
				mLin_period1.setVisibility(View.GONE);
				view.setVisibility(View.VISIBLE);
			}
			break;
		case R.id.createauto_lin_money:
			Utils.hideKey(CreateAutoAccountActivity.this);
			if (view.getVisibility() == View.GONE) {
				mLin_type1.setVisibility(View.GONE);
				mLin_period1.setVisibility(View.GONE);
				view.setVisibility(View.VISIBLE);
			}
			break;
		// Tapping the hint text opens the keyboard on the amount field.
		case R.id.createauto_tv_hite:
			Utils.showKey(mEt_money);
			break;
		// Save. Checks run in the order period, category, amount; the first missing value shows a
		// toast and nothing is written.
		case R.id.bottom_btn_image:
			Utils.hideKey(CreateAutoAccountActivity.this);
			money = mEt_money.getText().toString();
			// timetype encodes the checked box. With neither box checked it stays empty, so the
			// period check below fails even if a day is selected.
			if (box1.isChecked()) {
				timetype = "0";
				timedate = calendarView.getAdapter().getSelDay();
			} else if (box2.isChecked()) {
				timetype = "1";
				timedate = calendarView.getAdapter().getSelDay();
			} else {
				timetype = "";
				timedate = calendarView.getAdapter().getSelDay();
			}

			if (timetype.equals("") || timedate.equals("")) {
				showToast("请选择周期");
			} else {
				if (type.equals("")) {
					showToast("请选择类别");
				} else {
					if (money.equals("")) {
						showToast("请输入金额");
					} else {
						// New row. A fresh uuid links the local row to the server record, and
						// isUpdate 0 marks it as unconfirmed until requestSuccess sets it to 1.
						if (info == null) {
							DbManger dbManger = DbManger.getInstence();
							ContentValues values = new ContentValues();
							values.put("timetype", timetype);
							values.put("timedate", timedate);
							values.put("isDel", 0);
							values.put("type", type);
							values.put("typeUuid", typeuuid);
							values.put("personId", Utils.getUserId());
							values.put("localCreateDate", System.currentTimeMillis());
							values.put("money", Utils.formatMoney(money));

							values.put("uuid", Utils.createUuid());
							values.put("isUpdate", 0);
							values.put("updateDate", System.currentTimeMillis());
							values.put("updateState", 0);
							boolean flag = dbManger.insertData("AUTOACCOUNT", values);
							// The server request and AutoSetAsyncTask run only after a successful
							// insert; the activity finishes either way.
							if (flag) {
								
								UserInfo shareUser=UserInfo.getCurUserInfo(CreateAutoAccountActivity.this);
								if (shareUser!=null) {
									RequestData data=new RequestData(RequestData.NEW_AUTO_ACCOUNT);
									data.addNVP("cost", money);
									data.addNVP("categoryUuid", typeuuid);
									// The server's period value is the inverse of timetype:
									// quarterly (1) is sent as 0 and monthly (0) as 1. For
									// example, timetype "0" sends period 1.
									data.addNVP("period", (Integer.parseInt(timetype)==1)? 0 : 1);
									data.addNVP("day", timedate);
									// insertTime reuses the stored localCreateDate, so the local
									// row and the server record carry the same timestamp.
									data.addNVP("insertTime", values.getAsLong("localCreateDate"));
									data.addNVP("token", UserInfo.getCurUserInfo(CreateAutoAccountActivity.this).getUserToken());
									data.addNVP("uuid", values.getAsString("uuid"));
									request(data);
								}
								showToast("新建成功");
								new AutoSetAsyncTask(this).execute(values);
								finish();
							} else {
								showToast("新建失败，请稍后再试");
								finish();
							}
						} else {
							// Edit. Overwrites the row matching the passed info's _id and sets
							// updateState to 1. The uuid column is not touched, so the request
							// below sends info's uuid, which lets requestSuccess find the row.
							DbManger dbManger = DbManger.getInstence();
							ContentValues values = new ContentValues();
							values.put("timetype", timetype);
							values.put("timedate", timedate);
							values.put("isDel", 0);
							values.put("type", type);
							values.put("typeUuid", typeuuid);
							values.put("personId", Utils.getUserId());
							values.put("localCreateDate", System.currentTimeMillis());
							values.put("money", Utils.formatMoney(money));
							values.put("isUpdate", 0);
							values.put("updateDate", System.currentTimeMillis());
							values.put("updateState", 1);
							boolean flag = dbManger.updateData("AUTOACCOUNT", values, "_id=?",
									new String[] { info.get_id() + "" });
							// In this branch the modify request is sent whether or not the local
							// update succeeded.
							UserInfo shareUser=UserInfo.getCurUserInfo(CreateAutoAccountActivity.this);
							if (shareUser!=null) {
								RequestData r=new RequestData(RequestData.MODIFY_AUTO_ACCOUNT);
								r.addNVP("cost", money);
								r.addNVP("categoryUuid", typeuuid);
								r.addNVP("period", (Integer.parseInt(timetype)==1 )? 0: 1);
								r.addNVP("day", timedate);
								r.addNVP("updateTime", System.currentTimeMillis());
								r.addNVP("token", UserInfo.getCurUserInfo(CreateAutoAccountActivity.this).getUserToken());
								r.addNVP("uuid", info.getUuid());
								request(r);
							}
							if (flag) {
								showToast("修改成功");
								new AutoUpdateAsyncTask(this, values, info).execute();
								finish();
							} else {
								showToast("修改失败，请稍后再试");
								finish();
							}
						}
						// Runs after either save branch and resets the cleardate preference to 0.
						SharePreferenceHelp.getInstance(this).setIntValue("cleardate", 0);
					}

				}
			}
			break;
		default:
			break;
		}
	}
	
	@Override
	public void requestSuccess(int requestCode, JSONObject data) {
		try {
			if (requestCode ==RequestData.NEW_AUTO_ACCOUNT) {
				if (data.getInt("result")==0) {
					String uuid=data.optJSONObject("data").optString("uuid");
					if (uuid!=null && !"".equals(uuid)) {
						DbManger helper=DbManger.getInstence();
						ContentValues values=new ContentValues();
						values.put("isUpdate", 1);
						helper.updateData("AUTOACCOUNT", values, "uuid=?", new String[]{uuid});
					}
				}
			}else if (requestCode ==RequestData.MODIFY_AUTO_ACCOUNT) {
				if (data.getInt("result")==0) {
					String uuid=data.optJSONObject("data").optString("uuid");
					if (uuid!=null && !"".equals(uuid)) {
						DbManger helper=DbManger.getInstence();
						ContentValues values=new ContentValues();
						values.put("isUpdate", 1);
						helper.updateData("AUTOACCOUNT", values, "uuid=?", new String[]{uuid});
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.requestSuccess(requestCode, data);
	}

	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (buttonView == box1) {
			if (box1.isChecked()) {
				box2.setChecked(false);
				initDate();
			} else {
				initDate();
			}
		}
		if (buttonView == box2) {
			if (box2.isChecked()) {
				box1.setChecked(false);
				initDate();
			} else {
				initDate();
			}
		}
	}

	@Override
	public void OnAccountTypeViewClick(CategoryInfo info) {
		type = info.getName();
		typeuuid = info.getUuId();
		if (type.equals("")) {
			mTv_typebtn.setText("选择");
			mTv_typetext.setText("选择类别");
		} else {
			mTv_typebtn.setText("确定");
			mTv_typetext.setText(type);
		}
	}

	@Override
	public void onFocusChange(View v, boolean hasFocus) {
		if (hasFocus) {
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
		} else {
			this.getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		}
	}
}
