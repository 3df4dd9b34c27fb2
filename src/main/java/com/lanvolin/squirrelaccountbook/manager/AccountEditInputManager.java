/*
 * Drives the record-edit screen, where a calculator keypad builds an expression in mEquation,
 * shown live in mNumber, and the ok key either evaluates it (while labelled "=") or validates the
 * amount, hides the keypad and copies the amount into mMoney. The constructor registers for
 * category picks, and init must run after the activity's layout exists, since initView looks up
 * views through the Context cast to Activity. init fills the screen from an existing record, while
 * category, date and photo arrive later through OnAccountTypeViewClick, OnCalenderClick and draw.
 * Saving soft-deletes the old ACCOUNT row, inserts a new record under a fresh uuid, and addAccount
 * then sends it to the server. State is shared through the static MeApplication.COSTTYPE and
 * AccountEditActivity.INSTENCE.
 */
package com.lanvolin.squirrelaccountbook.manager;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.AccountEditActivity;
import com.lanvolin.squirrelaccountbook.activity.ImageActivity;
import com.lanvolin.squirrelaccountbook.adapter.AccountTypeAdapter;
import com.lanvolin.squirrelaccountbook.adapter.CalendarEditAdapter;
import com.lanvolin.squirrelaccountbook.anim.RotateAnimation;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;
import com.lanvolin.squirrelaccountbook.bean.OtherAccountInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.dialog.CalendarEditDialog;
import com.lanvolin.squirrelaccountbook.interfaces.OnAccountTypeViewClickListener;
import com.lanvolin.squirrelaccountbook.interfaces.OnCalenderClickListener;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.thread.AccountListManager;
import com.lanvolin.squirrelaccountbook.utils.CalculateUtil;
import com.lanvolin.squirrelaccountbook.utils.HttpFileUpTool;
import com.lanvolin.squirrelaccountbook.utils.ImageUtils;
import com.lanvolin.squirrelaccountbook.utils.SelectPhotoUtil;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.File;
import java.io.IOException;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance serves as the click, long-click and touch listener for every keypad view and as the
 * category and calendar callback, so each handler branches on the view id or the event action.
 */
public class AccountEditInputManager implements View.OnClickListener,
		OnCalenderClickListener, View.OnLongClickListener, View.OnTouchListener,
		OnAccountTypeViewClickListener {

	private TextView mTv_0;
	private TextView mTv_1;
	private TextView mTv_2;
	private TextView mTv_3;
	private TextView mTv_4;
	private TextView mTv_5;
	private TextView mTv_6;
	private TextView mTv_7;
	private TextView mTv_8;
	private TextView mTv_9;
	private RadioButton mBtn_in;
	private TextView mBtn_ok;
	private TextView mTv_add;
	private TextView mTv_sub;
	private TextView mTv_mul;
	private TextView mTv_div;
	private RadioButton mBtn_out;
	private TextView mTv_point;
	private FrameLayout mBtn_clear;
	private TextView mNumber;
	private LinearLayout mLin_inputkey;
	private LinearLayout mLin_up;
	private TextView mMoney;
	/**
	 * Expression text as typed, using 'x' and '÷' for multiply and divide until changSign rewrites
	 * them; setNum keeps it under 30 characters.
	 */
	private StringBuffer mEquation;
	private EditText mType_desc;
	private TextView mBtn_save;
	private RelativeLayout mRl_change;
	private TextView mtv_accountbookmain;
	private TextView mtv_hint;
	private TextView mtv_maintime;
	private ImageView mIv_moneyimage;
	private LinearLayout mLin_main2;
	/**
	 * Replaced with a new animation on every income/expense toggle.
	 */
	private RotateAnimation rotateAnim = null;
	private TextView mTv_huaorzhuan;
	/**
	 * Set after "=" evaluates; while set, isclear makes the next digit or point start a fresh
	 * expression, while an operator continues from the shown result.
	 */
	private boolean yunsuanok = false;
	/**
	 * Public static, so these hold the views of whichever instance ran initView last.
	 */
	public static ImageView mType_image;
	public static ImageView mType_note;

	private TextView mType_text;

	private Context mContext;

	/**
	 * Allows one decimal point per operand. It is reset after an operator, a full clear and a
	 * calculation, and recomputed from the current operand after a backspace.
	 */
	private boolean pointok = true;

	/**
	 * Record built on save; it also carries the photo path, which draw sets and setDelImage
	 * clears.
	 */
	private AccountInfo mInfo = new AccountInfo();

	/**
	 * Record being edited, or null when init got null; the type toggles and save branch on it.
	 */
	private OtherAccountInfo mOldInfo;

	/**
	 * Category uuid taken from init or from the latest category pick; it is stored with the record
	 * and sent to the server.
	 */
	private String categoryUuId;

	/**
	 * Only wires the category callback through AccountTypeAdapter's static setter; no views exist
	 * until init runs.
	 */
	public AccountEditInputManager(Context mContext) {
		this.mContext = mContext;
		AccountTypeAdapter.setEditOnAccountTypeViewClickListener(this);
	}

	/**
	 * Views are looked up first, so the layout must already be set; with null input only the view
	 * wiring and the empty expression are set up.
	 */
	public void init(OtherAccountInfo input) {
		initView();
		initDate();

		if (input != null) {
			mOldInfo = input;
			mNumber.setText(Utils.formatMoney(input.getMoney()));
			mMoney.setText(Utils.formatMoney(input.getMoney()));
			mType_desc.setVisibility(View.VISIBLE);
			mType_desc.setText(input.getTextDetail());
			mType_text.setText(input.getCategory());
			categoryUuId = input.getCategoryUuid();
			// Type 0 selects the expense button and 1 selects income; COSTTYPE is written before
			// initTypeView so the activity can rebuild the category grid for that type.
			if (input.getType() == 0) {
				MeApplication.COSTTYPE = 0;
				mBtn_out.setChecked(true);
				mTv_huaorzhuan.setText("花");
				mIv_moneyimage.setImageResource(R.drawable.qiandai2);
				mtv_hint.setText("花在什么地方了亲？");
				AccountEditActivity.INSTENCE
						.initTypeView(MeApplication.COSTTYPE);
			} else {
				MeApplication.COSTTYPE = 1;
				mBtn_in.setChecked(true);
				mTv_huaorzhuan.setText("赚");
				mIv_moneyimage.setImageResource(R.drawable.qiandai1);
				mtv_hint.setText("从哪里赚来的亲？");
				AccountEditActivity.INSTENCE
						.initTypeView(MeApplication.COSTTYPE);
			}

			// A photo is drawn only for a non-empty path; draw also copies the path into mInfo, so
			// a save keeps the photo.
			if (input.getLocalImagePath() != null
					&& !"".equals(input.getLocalImagePath())) {
				draw(input.getLocalImagePath());
				
			}
			// The date label is what save parses back into the record date, so it is filled from
			// the record's creation time.
			Utils.setMoreColorText(Utils.ymd.format(new Date(input
					.getLocalCreateDate())), this.mtv_maintime);
			
			mtv_accountbookmain.setText(MeApplication.CURRECTACCOUNTBOOK
					.getName());
			

		}
	}

	private void initView() {

		// The Context passed to the constructor must be an Activity, or this cast fails.
		Activity ac = (Activity) mContext;
		// 0-9
		mTv_0 = (TextView) ac.findViewById(R.id.num_tv_0);
		mTv_1 = (TextView) ac.findViewById(R.id.num_tv_1);
		mTv_2 = (TextView) ac.findViewById(R.id.num_tv_2);
		mTv_3 = (TextView) ac.findViewById(R.id.num_tv_3);
		mTv_4 = (TextView) ac.findViewById(R.id.num_tv_4);
		mTv_5 = (TextView) ac.findViewById(R.id.num_tv_5);
		mTv_6 = (TextView) ac.findViewById(R.id.num_tv_6);
		mTv_7 = (TextView) ac.findViewById(R.id.num_tv_7);
		mTv_8 = (TextView) ac.findViewById(R.id.num_tv_8);
		mTv_9 = (TextView) ac.findViewById(R.id.num_tv_9);

		// 帐单类型
		mBtn_in = (RadioButton) ac.findViewById(R.id.num_tv_in);
		mBtn_ok = (TextView) ac.findViewById(R.id.num_tv_ok);
		mTv_add = (TextView) ac.findViewById(R.id.num_tv_add);
		mTv_sub = (TextView) ac.findViewById(R.id.num_tv_sub);
		mTv_mul = (TextView) ac.findViewById(R.id.num_tv_mul);
		mTv_div = (TextView) ac.findViewById(R.id.num_tv_div);
		mBtn_out = (RadioButton) ac.findViewById(R.id.num_tv_out);
		mTv_point = (TextView) ac.findViewById(R.id.num_tv_point);
		mBtn_clear = (FrameLayout) ac.findViewById(R.id.num_tv_clear);

		mNumber = (TextView) ac.findViewById(R.id.input_tv_number);
		this.mTv_huaorzhuan = (TextView) ac.findViewById(R.id.input_tv_hua);

		mLin_inputkey = (LinearLayout) ac.findViewById(R.id.input_lin_keyboad);
		mLin_up = (LinearLayout) ac.findViewById(R.id.input_lin_up);
		mMoney = (TextView) ac.findViewById(R.id.input_tv_money);
		mType_text = (TextView) ac.findViewById(R.id.input_tv_typetext);
		mType_image = (ImageView) ac.findViewById(R.id.input_iv_camea);
		mType_note = (ImageView) ac.findViewById(R.id.input_iv_write);
		mType_desc = (EditText) ac.findViewById(R.id.input_et_desc);
		mBtn_save = (TextView) ac.findViewById(R.id.input_tv_save);
		mtv_accountbookmain = (TextView) ac
				.findViewById(R.id.input_tv_accountbookmain);
		mRl_change = (RelativeLayout) ac.findViewById(R.id.input_rl_change);
		mtv_hint = (TextView) ac.findViewById(R.id.input_tv_hint);
		this.mtv_maintime = (TextView) ac.findViewById(R.id.input_tv_maintime);
		this.mIv_moneyimage = (ImageView) ac
				.findViewById(R.id.input_iv_moneyimage);

		mLin_main2 = (LinearLayout) ac.findViewById(R.id.input_lin_main2);

		// 添加监听
		mBtn_save.setOnClickListener(this);
		mRl_change.setOnClickListener(this);
		mType_note.setOnClickListener(this);
		mType_image.setOnClickListener(this);
		mTv_0.setOnClickListener(this);
		mTv_1.setOnClickListener(this);
		mTv_2.setOnClickListener(this);
		mTv_3.setOnClickListener(this);
		mTv_4.setOnClickListener(this);
		mTv_5.setOnClickListener(this);
		mTv_6.setOnClickListener(this);
		mTv_7.setOnClickListener(this);
		mTv_8.setOnClickListener(this);
		mTv_9.setOnClickListener(this);
		mTv_add.setOnClickListener(this);
		mTv_sub.setOnClickListener(this);
		mTv_mul.setOnClickListener(this);
		mTv_div.setOnClickListener(this);

		mBtn_in.setOnClickListener(this);
		mBtn_ok.setOnClickListener(this);
		mBtn_out.setOnClickListener(this);
		mTv_point.setOnClickListener(this);
		mBtn_clear.setOnClickListener(this);
		mBtn_clear.setOnLongClickListener(this);
		mLin_main2.setOnTouchListener(this);

		mtv_maintime.setOnClickListener(this);
		// Registers for date picks through CalendarEditAdapter's static setter; results arrive in
		// OnCalenderClick.
		CalendarEditAdapter.setOnEditCalenderClickListener(this);

	}

	/**
	 * Gives each init call an empty expression.
	 */
	private void initDate() {
		mEquation = new StringBuffer();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The dialog opens on the edited record's original date, or today without one.
		case R.id.input_tv_maintime:
			mContext.startActivity(
					new Intent(mContext, CalendarEditDialog.class).putExtra(
							"date", Utils.ymd.format(new Date(mOldInfo == null ? System.currentTimeMillis() : mOldInfo
									.getLocalCreateDate()))));
			break;
		// Each digit case follows one pattern: after an evaluation (isclear true) the digit
		// replaces the expression, otherwise it is appended; yunsuanok is cleared and setNum
		// refreshes the display. For example, after "=" shows 15, pressing 4 gives "4".
		case R.id.num_tv_0:
			if (isclear('0')) {
				mEquation.setLength(0);
				mEquation.append(0);
			} else {
				mEquation.append(0);
			}
			yunsuanok = false;

			setNum();
			break;
		case R.id.num_tv_1:
			if (isclear('1')) {
				mEquation.setLength(0);
				mEquation.append(1);
			} else {
				mEquation.append(1);
			}
			yunsuanok = false;

			setNum();
			break;
		case R.id.num_tv_2:
			if (isclear('2')) {
				mEquation.setLength(0);
				mEquation.append(2);
			} else {
				mEquation.append(2);
			}
			yunsuanok = false;

			setNum();
			break;
		case R.id.num_tv_3:
			if (isclear('3')) {
				mEquation.setLength(0);
				mEquation.append(3);
			} else {
				mEquation.append(3);
			}
			yunsuanok = false;

			setNum();
			break;
		case R.id.num_tv_4:
			if (isclear('4')) {
				mEquation.setLength(0);
				mEquation.append(4);
			} else {
				mEquation.append(4);
			}
			yunsuanok = false;

			setNum();
			break;
		case R.id.num_tv_5:
			if (isclear('5')) {
				mEquation.setLength(0);
				mEquation.append(5);
			} else {
				mEquation.append(5);
			}
			yunsuanok = false;

			setNum();
			break;
		case R.id.num_tv_6:
			if (isclear('6')) {
				mEquation.setLength(0);
				mEquation.append(6);
			} else {
				mEquation.append(6);
			}
			yunsuanok = false;

			setNum();
			break;
		case R.id.num_tv_7:
			if (isclear('7')) {
				mEquation.setLength(0);
				mEquation.append(7);
			} else {
				mEquation.append(7);
			}
			yunsuanok = false;

			setNum();
			break;
		case R.id.num_tv_8:
			if (isclear('8')) {
				mEquation.setLength(0);
				mEquation.append(8);
			} else {
				mEquation.append(8);
			}
			yunsuanok = false;

			setNum();
			break;
		case R.id.num_tv_9:
			if (isclear('9')) {
				mEquation.setLength(0);
				mEquation.append(9);
			} else {
				mEquation.append(9);
			}
			yunsuanok = false;

			setNum();
			break;
		// Acts as backspace; with nothing left to delete it only resets the ok label so the next
		// press validates instead of evaluating.
		case R.id.num_tv_clear:
			if (mEquation.length() == 0) {
				mBtn_ok.setText("确认");
			} else {
				mEquation.deleteCharAt(mEquation.toString().length() - 1);
				// Recomputes whether the current operand already has a point: "3.5" matches and
				// blocks another point, while "3.5+" does not match and allows one.
				pointok = !mEquation.toString().matches(".*\\.[0-9]*");
				setNum();

				if (mEquation.length() == 0) {
					mBtn_ok.setText("确认");
				}

			}
			break;
		// Each operator case is accepted only when canInputSign allows it, which rejects an
		// operator after another operator or a point and copies a shown result into an empty
		// expression; pointok resets because a new operand begins. setNum runs even when the key
		// is rejected.
		case R.id.num_tv_add:
			if (canInputSign()) {
				if (isclear('+')) {
					mEquation.setLength(0);
					mEquation.append("+");
				} else {
					mEquation.append("+");
				}
				yunsuanok = false;
				pointok = true;
			}
			setNum();
			break;
		case R.id.num_tv_sub:
			if (canInputSign()) {
				if (isclear('-')) {
					mEquation.setLength(0);
					mEquation.append("-");
				} else {
					mEquation.append("-");
				}
				yunsuanok = false;
				pointok = true;
			}
			setNum();
			break;
		case R.id.num_tv_mul:
			if (canInputSign()) {
				if (isclear('x')) {
					mEquation.setLength(0);
					mEquation.append("x");
				} else {
					mEquation.append("x");
				}
				yunsuanok = false;
				pointok = true;
			}
			setNum();
			break;
		case R.id.num_tv_div:
			if (canInputSign()) {
				if (isclear('÷')) {
					mEquation.setLength(0);
					mEquation.append("÷");
				} else {
					mEquation.append("÷");
				}
				yunsuanok = false;
				pointok = true;
			}
			setNum();
			break;
		// Needs both pointok and canInputSign, so a point cannot begin an empty entry or follow an
		// operator. After an evaluation, canInputSign first copies the result in and isclear then
		// replaces it with "0.".
		case R.id.num_tv_point:
			if (pointok) {
				if (canInputSign()) {
					if (isclear('.')) {
						mEquation.setLength(0);
						mEquation.append("0.");
					} else {
						mEquation.append(".");
					}
					yunsuanok = false;
					pointok = false;
				}
			}
			setNum();
			break;
		// Switching to expense while editing an income record clears the category text, because
		// the categories follow the type; switching back restores the record's own category name.
		case R.id.num_tv_out:// 点击支出
			MeApplication.COSTTYPE = 0;
			rotateAnim = new RotateAnimation(mTv_huaorzhuan, false);
			if (rotateAnim != null) {
				rotateAnim.setFillAfter(true);
				mTv_huaorzhuan.startAnimation(rotateAnim);
			}
			rotateAnim
					.setInterpolatedTimeListener(new RotateAnimation.InterpolatedTimeListener() {
						@Override
						public void interpolatedTime(float interpolatedTime) {
							// The label text changes only once the animation is half done.
							if (interpolatedTime >= 0.5) {
								mTv_huaorzhuan.setText("花");
							}
						}
					});
			mtv_hint.setText("花在什么地方了亲？");
			mIv_moneyimage.setImageResource(R.drawable.qiandai2);

			if (mOldInfo != null) {
				if (mOldInfo.getType() == 1) {
					setTypetext();
				} else {
					mType_text.setText(mOldInfo.getCategory());
				}
			}

			AccountEditActivity.INSTENCE.initTypeView(MeApplication.COSTTYPE);

			break;
		case R.id.num_tv_in:// 点击收入
			MeApplication.COSTTYPE = 1;
			rotateAnim = new RotateAnimation(mTv_huaorzhuan, true);

			if (rotateAnim != null) {
				rotateAnim.setFillAfter(true);
				mTv_huaorzhuan.startAnimation(rotateAnim);
			}
			rotateAnim
					.setInterpolatedTimeListener(new RotateAnimation.InterpolatedTimeListener() {
						@Override
						public void interpolatedTime(float interpolatedTime) {
							if (interpolatedTime >= 0.5) {
								mTv_huaorzhuan.setText("赚");
							}
						}
					});
			mtv_hint.setText("从哪里赚来的亲？");
			mIv_moneyimage.setImageResource(R.drawable.qiandai1);

			AccountEditActivity.INSTENCE.initTypeView(MeApplication.COSTTYPE);

			if (mOldInfo != null) {
				if (mOldInfo.getType() == 0) {
					setTypetext();
				} else {
					mType_text.setText(mOldInfo.getCategory());
				}
			}

			break;
		// When the label is "=", isYunsuan2 trims a trailing operator or point and reports whether
		// any operator remains. If one does, changSign converts the operators and CalculateUtil
		// evaluates, and the string 算式错误 clears the entry. Otherwise the trimmed text is shown
		// as-is. Either way mMoney is updated and the label returns to confirm. For example,
		// "12+3x" becomes "12+3" and is evaluated.
		case R.id.num_tv_ok:// 点击【=】或确认
			if (mBtn_ok.getText().toString().equals("=")) {

				if (isYunsuan2()) {
					String result = CalculateUtil.sizeyunsuan(changSign());
					pointok = true;
					if (CalculateUtil.sizeyunsuan(changSign()).equals("算式错误")) {
						Toast.makeText(mContext, "算式错误，请重新输入", Toast.LENGTH_SHORT)
								.show();
						mEquation.setLength(0);
						setNum();
						mNumber.setText("");
					} else {
						mNumber.setText(Utils.formatMoney(result));
					}
					yunsuanok = true;
				} else {
					mNumber.setText(changSign());
				}

				mMoney.setText(Utils.formatMoney(mNumber.getText().toString()));

				mEquation.setLength(0);
				mBtn_ok.setText("确认");
			} else {

				// Checks run in order: empty, zero, negative, then above 99999999, so 99999999
				// itself passes. Only a passing amount hides the keypad and reaches mMoney.
				if (mNumber.getText().length() == 0) {
					Toast.makeText(mContext, "输入金额啊亲...", Toast.LENGTH_SHORT)
							.show();
				} else if ((Double.parseDouble(Utils.formatMoney(mNumber
						.getText().toString()))) == 0.0) {
					Toast.makeText(mContext, "没花钱不能记着玩啊亲...",
							Toast.LENGTH_SHORT).show();
				} else if (Double.parseDouble(mNumber.getText().toString()) < 0.0) {
					Toast.makeText(mContext, "不能输入负数金额啊亲...",
							Toast.LENGTH_SHORT).show();
				} else if (Double.parseDouble(mNumber.getText().toString()) > 99999999) {
					Toast.makeText(mContext, "输入金额太大了亲...", Toast.LENGTH_SHORT)
							.show();
				} else {
					mLin_inputkey.setVisibility(View.GONE);
					mLin_up.setVisibility(View.GONE);
					mMoney.setText(Utils.formatMoney(mNumber.getText()
							.toString()));
				}
			}
			break;

		// The activity shows the book picker; the chosen book name is applied later through
		// setBookSel.
		case R.id.input_rl_change:// 更换账本
			AccountEditActivity.INSTENCE.initBookSelect();
			MobclickAgent.onEvent(mContext, "bookchange");

			break;
		case R.id.input_tv_save:
			// 修改记录时，先把旧记录标记为删除，再存入新的记录

			MobclickAgent.onEvent(mContext, "addaccount");
			// This guard matches the empty-category break below, so a save without a category
			// leaves the old row untouched. The old row is marked isDel 1 and updateState 2, and a
			// logged-in user also gets a DELETE_INFO request for the old uuid.
			if (mOldInfo != null && !"".equals(mType_text.getText().toString())) {

				ContentValues values = new ContentValues();
				values.put("isDel", 1);
				values.put("updateState", 2);
				values.put("isUpdate", 0);
				values.put("updateDate", System.currentTimeMillis());

				DbManger.getInstence().updateData("ACCOUNT",
						values, "_id=?",
						new String[] { new StringBuilder().append(
								mOldInfo.get_id()).toString() });
				if (UserInfo.getCurUserInfo(mContext) != null) {
					RequestData request = new RequestData(RequestData.DELETE_INFO);
					request.addNVP("updateTime", System.currentTimeMillis());
					request.addNVP("token", UserInfo
							.getCurUserInfo(mContext).getUserToken());
					request.addNVP("uuid", mOldInfo.getUuid());
					AccountEditActivity.INSTENCE.request(request);
				}

			}

			// Picks the creation time. When parseDate1 returns the same value for the label plus
			// the fixed time suffix as for today's formatted date, the record gets the current
			// time; otherwise the else branch stores the picked day through parseDate.
			long timesel = Utils.parseDate1(new StringBuilder().append(
					mtv_maintime.getText().toString()).append("06:06:06")
					.toString());
			if (Utils.parseDate1(Utils.ymd.format(new Date())) == timesel) {
				String aType = mType_text.getText().toString();
				if (aType.equals("")) {
					Toast.makeText(mContext, "先选择一个类别吧", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				// The amount comes from mMoney, which is set by init, by "=" or by a confirm that
				// passes validation, not from the live keypad display.
				mInfo.setMoney(mMoney.getText().toString());
				mInfo.setTextDetail(mType_desc.getText().toString());
				mInfo.setInfo(isHavaInfo());
				mInfo.setAccountBookName(MeApplication.CURRECTACCOUNTBOOK
						.getName());
				mInfo.setAccountBookUuid(MeApplication.CURRECTACCOUNTBOOK
						.getUuid());
				mInfo.setLocalCreateDate(System.currentTimeMillis());
				mInfo.setCategory(mType_text.getText().toString());
				mInfo.setCategoryUuid(categoryUuId);
				mInfo.setType(getCastType());
				mInfo.setIsAutoRecode(0);
				mInfo.setIsDel(0);
				mInfo.setUpdateState(0);
				mInfo.setUpdateDate(System.currentTimeMillis());
				mInfo.setIsUpdate(0);
				// A new uuid is used even when editing, since the old row was soft-deleted above
				// and this insert replaces it. The person id falls back to 8888 when no user is
				// logged in.
				mInfo.setUuid(Utils.createUuid());
				mInfo.setPersonId(UserInfo.getCurUserInfo(mContext) == null ? 8888
						: UserInfo.getCurUserInfo(mContext).getId());
				AccountDbManger manger = new AccountDbManger(mContext);
				// Only a successful insert triggers the upload, reopens MainActivity on page 1,
				// finishes this screen and sets the static refresh flags read by the list and main
				// screens.
				if (manger.insertData(mInfo)) {
					addAccount();
					mContext.startActivity(new Intent(mContext,
							MainActivity.class).putExtra("showpage", 1));
					Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
					((FragmentActivity) mContext).finish();
					AccountListManager.refesh = true;
					MainActivity.refresh = true;
				} else {
					Toast.makeText(mContext, "修改失败，请稍后再试", Toast.LENGTH_SHORT)
							.show();
				}
			} else {
				String aType = mType_text.getText().toString();
				if (aType.equals("")) {
					Toast.makeText(mContext, "先选择一个类别吧", Toast.LENGTH_SHORT)
							.show();
					break;
				}
				mInfo.setMoney(mMoney.getText().toString());
				mInfo.setTextDetail(mType_desc.getText().toString());
				mInfo.setInfo(isHavaInfo());
				mInfo.setAccountBookName(MeApplication.CURRECTACCOUNTBOOK
						.getName());
				mInfo.setAccountBookUuid(MeApplication.CURRECTACCOUNTBOOK
						.getUuid());
				// Unlike the same-day branch, the creation time here is the picked day at the
				// fixed time suffix, not the current time.
				mInfo.setLocalCreateDate(Utils.parseDate(new StringBuilder()
						.append(mtv_maintime.getText().toString()).append(
								"06:06:06").toString()));
				mInfo.setCategory(mType_text.getText().toString());
				mInfo.setCategoryUuid(categoryUuId);
				mInfo.setType(getCastType());
				mInfo.setIsAutoRecode(0);
				mInfo.setIsDel(0);
				mInfo.setUpdateState(0);
				mInfo.setIsUpdate(0);
				mInfo.setUpdateDate(System.currentTimeMillis());
				mInfo.setUuid(Utils.createUuid());
				mInfo.setPersonId(UserInfo.getCurUserInfo(mContext) == null ? 8888
						: UserInfo.getCurUserInfo(mContext).getId());

				AccountDbManger manger = new AccountDbManger(mContext);
				if (manger.insertData(mInfo)) {
					addAccount();
					mContext.startActivity(new Intent(mContext,
							MainActivity.class).putExtra("showpage", 1));
					Toast.makeText(mContext, "修改成功", Toast.LENGTH_SHORT).show();
					((FragmentActivity) mContext).finish();
					AccountListManager.refesh = true;
					MainActivity.refresh = true;
				} else {
					Toast.makeText(mContext, "修改失败，请稍后再试", Toast.LENGTH_SHORT)
							.show();
				}
			}

			break;
		// Hides the soft keyboard first. With a photo attached, ImageActivity opens for a result
		// with request code 9; otherwise the photo-selection popup is anchored on the camera view.
		case R.id.input_iv_camea:
			InputMethodManager inputManager = (InputMethodManager) mContext
					.getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.hideSoftInputFromWindow(
					mType_desc.getWindowToken(), 0);

			if (mInfo.getLocalImagePath() != null
					&& !mInfo.getLocalImagePath().equals("")) {
				Intent intent = new Intent(mContext, ImageActivity.class);
				intent.putExtra("path", mInfo.getLocalImagePath());
				AccountEditActivity.INSTENCE
						.startActivityForResult(intent, 9);
			} else {
				SelectPhotoUtil.showPop(mContext, mType_image);
			}
			MobclickAgent.onEvent(mContext, "picsel");
			break;

		// Shows the description field, forces focus to it and opens the keyboard; the editor
		// action only hides the keyboard and returns false, so the default action handling still
		// runs.
		case R.id.input_iv_write:// 笔
			mType_desc.setVisibility(View.VISIBLE);
			mType_desc.findFocus();
			// 强制获取焦点
			mType_desc.requestFocus();
			Utils.showKey((Activity) mContext, mType_desc);
			mType_desc
					.setOnEditorActionListener(new TextView.OnEditorActionListener() {
						@Override
						public boolean onEditorAction(TextView v, int actionId,
								KeyEvent event) {
							// 关闭软键盘
							Utils.hideKey((Activity) mContext);
							return false;
						}
					});

			MobclickAgent.onEvent(mContext, "textinfo");

			break;

		default:
			break;
		}
	}

	/**
	 * Always resets the "cleardate" preference to 0, but only sends data when a user is logged in.
	 * The ADD_INFO request carries the record's amount, dates, category, book, type, description
	 * and uuid.
	 */
	private void addAccount() {
		SharePreferenceHelp.getInstance(mContext).setIntValue(
				"cleardate", 0);
		if (UserInfo.getCurUserInfo(mContext) == null) {

		} else {
			final RequestData request = new RequestData(RequestData.ADD_INFO);
			// Parses the saved money text, so mMoney must hold a plain number at save time.
			request.addNVP("cost",
					Double.parseDouble(mInfo.getMoney()));
			request.addNVP("insertTime", mInfo.getLocalCreateDate());
			request.addNVP("updateTime", System.currentTimeMillis());
			request.addNVP("isAuto", 1);
			request.addNVP("categoryUuid", categoryUuId);
			request.addNVP("accountBookUuid",
					MeApplication.CURRECTACCOUNTBOOK.getUuid());
			request.addNVP("type", mInfo.getType());
			request.addNVP("description",
					mInfo.getTextDetail());
			request.addNVP("token", UserInfo.getCurUserInfo(mContext)
					.getUserToken());
			request.addNVP("uuid", mInfo.getUuid());

			// With a photo, a resized copy is saved and posted together with the request
			// parameters; without one, the activity sends the request.
			if (mInfo.getLocalImagePath() != null
					&& mInfo.getLocalImagePath().length() > 0) {

				final Map<String, File> files = new HashMap<String, File>();

				Bitmap bitmap = ImageUtils.getResizeBitmap(mInfo
						.getLocalImagePath());
				String path2 = ImageUtils.saveImage(bitmap);
				files.put(path2, new File(path2));

				// Runs the upload off the UI thread; its callback updates the database from that
				// background thread.
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							HttpFileUpTool.post(null, request.getParams()
									.toString(), files,
									new HttpFileUpTool.backListener() {
										@Override
										public void back(JSONObject json) {
											try {
												int result = json
														.getInt("result");
												// On result 0, the server's returned uuid selects
												// the local row to mark isUpdate 1; a missing or
												// empty uuid leaves every row unchanged.
												if (result == 0) {

													String newUUid = json
															.optJSONObject(
																	"data")
															.optString("uuid");
													if (newUUid == null
															|| ""
																	.equals(newUUid)) {
														return;
													}
													ContentValues values = new ContentValues();
													values.put("isUpdate", 1);
													DbManger.getInstence()
															.updateData(
																	"ACCOUNT",
																	values,
																	"uuid=?",
																	new String[] { newUUid });
												}
											} catch (JSONException e) {
												e.printStackTrace();
											}
										}
									},
									AccountEditActivity.INSTENCE);
						} catch (IOException e) {
							e.printStackTrace();
							Log.i("", e.toString());
						}
					}
				}).start();
			} else {
				AccountEditActivity.INSTENCE.request(request);
			}
		}
	}

	/**
	 * Same as draw; exposed for the activity's photo result.
	 */
	public void setSelImage(String photoPath) {
		draw(photoPath);
	}

	/**
	 * Undoes draw by clearing the stored path and returning the camera view to wrap_content with
	 * its default icon.
	 */
	public void setDelImage() {
		mInfo.setLocalImagePath(null);
		android.widget.LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams) mType_image
				.getLayoutParams(); // 取控件当前的布局参数
		linearParams.width = LinearLayout.LayoutParams.WRAP_CONTENT;

		linearParams.height = LinearLayout.LayoutParams.WRAP_CONTENT;

		mType_image.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件mType_image
		mType_image.setImageResource(R.drawable.camera_r);
	}

	/**
	 * At 30 characters, the key just typed is removed and the display is not refreshed, so a 30th
	 * character never shows. The label turns to "=" when the text ends in an operator and stays
	 * that way until the ok key, a long press on clear, or backspacing to empty resets it.
	 */
	private void setNum() {
		if (mEquation.length() >= 30) {
			Toast.makeText(mContext, "输入算式太长了亲，算不过来啊...", Toast.LENGTH_SHORT)
					.show();
			mEquation.deleteCharAt(mEquation.length() - 1);
		} else {
			mNumber.setText(mEquation.toString());
			if (isYunsuan()) {
				mBtn_ok.setText("=");
			}
		}
	}

	/**
	 * Has a side effect: with an empty expression it seeds mEquation from the displayed number, so
	 * an operator continues from a result. It refuses when the display is empty or starts with
	 * '-', such as "-5", and when the expression ends in an operator or a point.
	 */
	private boolean canInputSign() {
		boolean canInputSign = true;
		String s = mEquation.toString();
		if (s.length() == 0 || s == null) {
			if (mNumber.getText().toString().length() == 0) {
				canInputSign = false;
			} else {
				String num = mNumber.getText().toString();
				char i = num.charAt(0);
				if (i == '-') {
					canInputSign = false;
				} else {
					mEquation.append(mNumber.getText().toString());
				}
			}
		} else {
			char i = s.charAt(s.length() - 1);
			if (i == '+' || i == '-' || i == 'x' || i == '÷' || i == '.') {
				canInputSign = false;
			}
		}
		return canInputSign;
	}

	/**
	 * True only when the last character is an operator; a trailing point does not count.
	 */
	private boolean isYunsuan() {
		boolean isYunsuan = false;
		String s = mEquation.toString();
		if (s.length() == 0 || s == null) {

		} else {
			char i = s.charAt(s.length() - 1);
			if (i == '+' || i == '-' || i == 'x' || i == '÷') {
				isYunsuan = true;
			}
		}
		return isYunsuan;
	}

	/**
	 * Expects a non-empty mEquation; the "=" label that leads here is only set while it has text
	 * and is reset whenever it is emptied. It drops one trailing operator or point in place before
	 * counting. For example, "7." becomes "7" and returns false, while "5-2+" becomes "5-2" and
	 * returns true.
	 */
	private boolean isYunsuan2() {
		boolean isYunsuan2 = false;
		char last = mEquation.charAt(mEquation.length() - 1);
		if (last == '+' || last == '-' || last == 'x' || last == '÷'
				|| last == '.') {
			mEquation.deleteCharAt(mEquation.length() - 1);
		}

		int count = 0;
		String s = mEquation.toString();
		if (s.length() == 0 || s == null) {

		} else {
			for (int i = 0; i < mEquation.length(); i++) {
				char c = s.charAt(i);
				if (c == '+' || c == '-' || c == 'x' || c == '÷') {
					count++;

				}
			}
			if (count > 0) {
				isYunsuan2 = true;
			}
		}
		return isYunsuan2;
	}

	/**
	 * Rewrites mEquation in place and returns it, so "6x2÷3" becomes "6*2/3" for CalculateUtil.
	 */
	private String changSign() {
		String s = mEquation.toString();
		mEquation.setLength(0);
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);

			if (c == 'x') {
				mEquation.append('*');
			} else if (c == '÷') {
				mEquation.append('/');
			} else {
				mEquation.append(c);
			}
		}
		return mEquation.toString();
	}

	/**
	 * Sets both the shown category name and the uuid that save stores.
	 */
	@Override
	public void OnAccountTypeViewClick(CategoryInfo info) {

		mType_text.setText(info.getName());

		categoryUuId = info.getUuId();

	}

	/**
	 * True when the description field is non-empty.
	 */
	private boolean isHavaInfo() {
		boolean isHaveInfo = false;
		isHaveInfo = mType_desc.getText().toString().equals("") ? false : true;
		return isHaveInfo;
	}

	/**
	 * Reads the radio button rather than COSTTYPE: 1 when income is checked, otherwise 0.
	 */
	private int getCastType() {
		int t;
		t = mBtn_in.isChecked() ? 1 : 0;
		return t;
	}

	/**
	 * Stores the local path and blanks the remote path on mInfo, then displays the file through
	 * ImageLoader and resizes the view to 70x50 dp. At density 2.0 that is 140x100 px.
	 * ImageLoader's memory cache is cleared after each display.
	 */
	public void draw(String url) {

		mInfo.setLocalImagePath(url);
		mInfo.setRemoteImagePath("");
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage("file://" + url, mType_image,
				MeApplication.options2);

		android.widget.LinearLayout.LayoutParams linearParams = (android.widget.LinearLayout.LayoutParams) mType_image
				.getLayoutParams(); // 取控件当前的布局参数

		float height = 50;
		float width = 70;

		float scale = mContext.getResources().getDisplayMetrics().density;// 获取手机密度系数
		int realHeight = (int) (height * scale);// 按照50dp设置imageview的高
		int realWidth = (int) (width * scale);// 按照70dp设置imageview的宽

		linearParams.height = realHeight;

		linearParams.width = realWidth;

		mType_image.setLayoutParams(linearParams); // 使设置好的布局参数应用到控件mType_image

		imageLoader.clearMemoryCache();
	}

	/**
	 * Empty category text blocks saving until a category is picked again, and that pick also sets
	 * categoryUuId.
	 */
	public void setTypetext() {
		mType_text.setText("");
	}

	/**
	 * Refreshes the book label after the activity changes CURRECTACCOUNTBOOK.
	 */
	public void setBookSel() {
		mtv_accountbookmain.setText(MeApplication.CURRECTACCOUNTBOOK.getName());
	}

	/**
	 * Horizontal swipe state for onTouch: startX is the raw x at touch down, and dx is the
	 * distance at release.
	 */
	int startX;
	int dx;

	/**
	 * True only after an evaluation and only for a digit or point key. For example, with yunsuanok
	 * set, '5' gives true and '+' gives false.
	 */
	private boolean isclear(char a) {
		boolean isCl;
		isCl = (yunsuanok && a != '+' && a != '-' && a != 'x' && a != '÷') ? true
				: false;
		return isCl;
	}

	/**
	 * A rightward swipe of more than 100 px across mLin_main2 brings back the keypad that confirm
	 * hid. Returning true for every event, including ACTION_DOWN, is what makes the view receive
	 * the matching ACTION_UP.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {

		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			startX = (int) event.getRawX();
			break;
		case MotionEvent.ACTION_UP:
			dx = (int) (event.getRawX() - startX);
			if (dx > 100) {
				mLin_inputkey.setVisibility(View.VISIBLE);
				mLin_up.setVisibility(View.VISIBLE);
			}
			break;
		default:
			break;
		}

		return true;
	}

	/**
	 * A long press on clear empties the whole expression and resets point entry and the ok label.
	 * It returns false, so a click may still follow, and with the expression empty that click only
	 * resets the label again.
	 */
	@Override
	public boolean onLongClick(View v) {

		switch (v.getId()) {
		case R.id.num_tv_clear:
			mEquation.setLength(0);
			pointok = true;
			setNum();
			mBtn_ok.setText("确认");
			break;

		default:
			break;
		}

		return false;
	}

	/**
	 * Save later parses this label text as the record date.
	 */
	@Override
	public void OnCalenderClick(String string) {
		Utils.setMoreColorText(string, mtv_maintime);
	}

}
