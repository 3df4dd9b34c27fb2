/*
 * Runs the entry screen where one account record is typed, priced and saved. Keypad presses build
 * an expression in mEquation that is shown in mNumber. The ok key either evaluates it through
 * CalculateUtil or checks the amount and copies it to mMoney. Save fills the shared static mInfo,
 * inserts it with AccountDbManger and, for a signed-in user, uploads it. MeApplication's COSTTYPE,
 * CURRECTACCOUNTBOOK and MAIN_CURRECT_TIME are shared with the activities, and init must run after
 * the activity layout exists, because views are looked up from mContext.
 */
package com.lanvolin.squirrelaccountbook.manager;

import static com.lanvolin.squirrelaccountbook.application.MeApplication.COSTTYPE;
import static com.lanvolin.squirrelaccountbook.application.MeApplication.CURRECTACCOUNTBOOK;
import static com.lanvolin.squirrelaccountbook.application.MeApplication.MAIN_CURRECT_TIME;
import static com.lanvolin.squirrelaccountbook.utils.Utils.ymd;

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
import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.activity.AccountMainActivity;
import com.lanvolin.squirrelaccountbook.activity.ExitActivity;
import com.lanvolin.squirrelaccountbook.activity.ExitRepairActivity;
import com.lanvolin.squirrelaccountbook.activity.ImageActivity;
import com.lanvolin.squirrelaccountbook.adapter.AccountTypeAdapter;
import com.lanvolin.squirrelaccountbook.adapter.CalendarMainAdapter;
import com.lanvolin.squirrelaccountbook.anim.RotateAnimation;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;
import com.lanvolin.squirrelaccountbook.bean.OtherAccountInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.dialog.CalendarMainDialog;
import com.lanvolin.squirrelaccountbook.interfaces.OnAccountTypeViewClickListener;
import com.lanvolin.squirrelaccountbook.interfaces.OnCalenderClickListener;
import com.lanvolin.squirrelaccountbook.interfaces.OnPictureDeleteBackListener;
import com.lanvolin.squirrelaccountbook.interfaces.OnPictureSelectBackListener;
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
 * One instance listens for every keypad key, the swipe area, date picks and category picks, so
 * each handler below branches on view id or callback type.
 */
public class InputManager implements View.OnClickListener, OnCalenderClickListener, View.OnLongClickListener, View.OnTouchListener, OnAccountTypeViewClickListener {
	
	private Context mContext;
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
	private TextView mTv_add;
	private TextView mTv_sub;
	private TextView mTv_mul;
	private TextView mTv_div;
	private TextView mTv_point;
	private FrameLayout mBtn_clear;
	private TextView mNumber;
	private TextView mMoney;
	private RadioButton mBtn_in;
	private RadioButton mBtn_out;
	private TextView mBtn_save;
	/**
	 * The expression typed so far, using 'x' and '÷' until changSign rewrites them. It is created
	 * in initDate and emptied after each evaluation.
	 */
	private StringBuffer mEquation;
	private TextView mBtn_ok;
	private EditText mType_desc;
	private TextView mType_text;
	/**
	 * Static, so the picture callbacks installed on MainActivity can reach it; both views are set
	 * to null after a successful save.
	 */
	public static ImageView mType_image;
	public static ImageView mType_note;
	/**
	 * Static record that collects the image path from draw and the form fields at save; after a
	 * successful insert it is replaced by a fresh AccountInfo so the next entry starts empty.
	 */
	public static AccountInfo mInfo = new AccountInfo();
	private TextView mtv_hint;
	private TextView mTv_huaorzhuan;
	private TextView mtv_maintime;
	private TextView mtv_accountbookmain;
	private RelativeLayout mRl_change;
	private ImageView mIv_moneyimage;
	private LinearLayout mLin_inputkey,mLin_up;
	private RotateAnimation rotateAnim=null;
	/**
	 * Set to true right after "=" produced a result and back to false by any key that appends;
	 * isclear reads it.
	 */
	private boolean yunsuanok=false;
	private LinearLayout mLin_main2;
	/**
	 * startX is the raw x at touch-down on mLin_main2, and dx is the horizontal travel measured at
	 * touch-up.
	 */
	int startX;
	int dx;
	/**
	 * Whether the current operand may still take a decimal point. A point sets it false; an
	 * operator, "=", or long-press clear set it true, and backspace recomputes it.
	 */
	private boolean pointok=true;
	/**
	 * Set only by OnAccountTypeViewClick; it is written to both the saved record and the upload
	 * request.
	 */
	private String categoryUuId;
	
	/**
	 * Registers with AccountTypeAdapter statically so category taps reach this object; no views
	 * are bound until init.
	 */
	public InputManager(Context context){
		this.mContext=context;
		
		AccountTypeAdapter.setInputOnAccountTypeViewClickListener(this);
		
	}
	
	/**
	 * mContext must be an Activity whose layout is already set. A non-null entity prefills money,
	 * description and category, and its type picks expense (0) or income (anything else), which
	 * also rebuilds the category grid.
	 */
	public void init(OtherAccountInfo entity){
			initView();
			initDate();
			if(entity != null){
				mMoney.setVisibility(View.VISIBLE);
				mMoney.setText(Utils.formatMoney(entity.getMoney()));
				mType_desc.setVisibility(View.VISIBLE);
				mType_desc.setText(entity.getTextDetail());
				mType_text.setVisibility(View.VISIBLE);
				mType_text.setText(entity.getCategory());
				if(entity.getType() == 0){
					COSTTYPE=0;
					mBtn_out.setChecked(true);
					mtv_hint.setVisibility(View.VISIBLE);
					mtv_hint.setText("花在什么地方了亲？");
					mIv_moneyimage.setVisibility(View.VISIBLE);
					mIv_moneyimage.setImageResource(R.drawable.qiandai2);
					AccountInputActivity.INSTENCE.initTypeView(COSTTYPE);
				}else{
					COSTTYPE=1;
					mBtn_in.setChecked(true);
					mtv_hint.setVisibility(View.VISIBLE);
					mtv_hint.setText("从哪里赚来的亲？");
					mIv_moneyimage.setVisibility(View.VISIBLE);
					mIv_moneyimage.setImageResource(R.drawable.qiandai1);
					AccountInputActivity.INSTENCE.initTypeView(COSTTYPE);
				}
				
			}
		
	}

	/**
	 * Binds every view from the activity and attaches this object as click, long-click, touch and
	 * calendar listener.
	 */
	private void initView() {
		Activity ac=(Activity) mContext;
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
		mTv_huaorzhuan = (TextView) ac.findViewById(R.id.input_tv_hua);
		mLin_inputkey = (LinearLayout) ac.findViewById(R.id.input_lin_keyboad);
		mLin_up = (LinearLayout) ac.findViewById(R.id.input_lin_up);
		mMoney = (TextView) ac.findViewById(R.id.input_tv_money);
		mType_text = (TextView) ac.findViewById(R.id.input_tv_typetext);
		mType_image = (ImageView) ac.findViewById(R.id.input_iv_camea);
		mType_note = (ImageView) ac.findViewById(R.id.input_iv_write);
		mType_desc = (EditText) ac.findViewById(R.id.input_et_desc);
		mBtn_save = (TextView) ac.findViewById(R.id.input_tv_save);
		mtv_accountbookmain = (TextView) ac.findViewById(R.id.input_tv_accountbookmain);
		mRl_change = (RelativeLayout) ac.findViewById(R.id.input_rl_change);
		mtv_hint = (TextView) ac.findViewById(R.id.input_tv_hint);
		mtv_maintime = (TextView) ac.findViewById(R.id.input_tv_maintime);
		mIv_moneyimage = (ImageView) ac.findViewById(R.id.input_iv_moneyimage);
		mLin_main2 = (LinearLayout) ac.findViewById(R.id.input_lin_main2);
		
		
		mBtn_save.setOnClickListener(this);
		mRl_change.setOnClickListener(this);
		mType_image.setOnClickListener(this);
		mType_note.setOnClickListener(this);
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
		// A long press on the backspace key wipes the whole expression instead of one character.
		mBtn_clear.setOnLongClickListener(this);
		// Touches on the middle area are tracked so that a right swipe can bring back the hidden
		// keypad.
		mLin_main2.setOnTouchListener(this);
		mtv_maintime.setOnClickListener(this);
		CalendarMainAdapter.setOnMainCalenderClickListener(this);
		Utils.setMoreColorText(MAIN_CURRECT_TIME,mtv_maintime);
	}

	/**
	 * Starts an empty expression and shows the current account book's name.
	 */
	private void initDate() {
		mEquation = new StringBuffer();
		mtv_accountbookmain.setText(CURRECTACCOUNTBOOK.getName());
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.input_tv_maintime:	
			mContext.startActivity(new Intent(mContext, CalendarMainDialog.class).putExtra("date", MAIN_CURRECT_TIME));
			break;
		// Because "=" empties mEquation and leaves the result only in mNumber, a digit after a
		// result starts a new number, while an operator (via canInputSign) continues from the
		// shown result.
		case R.id.num_tv_1:
			if(isclear('1')){
				mEquation.setLength(0);
				mEquation.append(1);
			}else{
				mEquation.append(1);
			}
			yunsuanok=false;
			setNum();
			break;
		case R.id.num_tv_2:
			if(isclear('2')){
				mEquation.setLength(0);
				mEquation.append(2);
			}else{
				mEquation.append(2);
			}
			yunsuanok=false;
			setNum();
			break;
		case R.id.num_tv_3:
			if(isclear('3')){
				mEquation.setLength(0);
				mEquation.append(3);
			}else{
				mEquation.append(3);
			}
			yunsuanok=false;
			setNum();
			break;
		case R.id.num_tv_4:
			if(isclear('4')){
				mEquation.setLength(0);
				mEquation.append(4);
			}else{
				mEquation.append(4);
			}
			yunsuanok=false;
			setNum();
			break;
		case R.id.num_tv_5:
			if(isclear('5')){
				mEquation.setLength(0);
				mEquation.append(5);
			}else{
				mEquation.append(5);
			}
			yunsuanok=false;
			setNum();
			break;
		case R.id.num_tv_6:
			if(isclear('6')){
				mEquation.setLength(0);
				mEquation.append(6);
			}else{
				mEquation.append(6);
			}
			yunsuanok=false;
			setNum();
			break;
		case R.id.num_tv_7:
			if(isclear('7')){
				mEquation.setLength(0);
				mEquation.append(7);
			}else{
				mEquation.append(7);
			}
			yunsuanok=false;
			setNum();
			break;
		case R.id.num_tv_8:
			if(isclear('8')){
				mEquation.setLength(0);
				mEquation.append(8);
			}else{
				mEquation.append(8);
			}
			yunsuanok=false;
			setNum();
			break;
		case R.id.num_tv_9:
			if(isclear('9')){
				mEquation.setLength(0);
				mEquation.append(9);
			}else{
				mEquation.append(9);
			}
			yunsuanok=false;
			setNum();
			break;
		case R.id.num_tv_0:
			if(isclear('0')){
				mEquation.setLength(0);
				mEquation.append(0);
			}else{
				mEquation.append(0);
			}
			yunsuanok=false;
			setNum();
			break;
		// A point is accepted only when the current operand has none and canInputSign allows a
		// sign there. setNum runs even when the point is refused.
		case R.id.num_tv_point:
			if(pointok){
				if(canInputSign()){
					if(isclear('.')){
						mEquation.setLength(0);
						mEquation.append(".");
					}else{
						mEquation.append(".");
					}
					yunsuanok=false;
					pointok=false;
				}
			}
			setNum();
			break;
		// Backspace. After removing the last character it rescans for a point, e.g. "1.5+2"
		// becomes "1.5+" and the scan meets '+' first, so points are allowed again. The label
		// returns to confirm only when the expression is empty.
		case R.id.num_tv_clear:
			if (mEquation.length() == 0) {
				mBtn_ok.setText("确认");
				break;
			}
			mEquation.deleteCharAt(mEquation.toString().length() - 1);
			pointok=!lastOperandHasPoint();
			setNum();
			if (mEquation.length() == 0) {
				mBtn_ok.setText("确认");
			}
			break;
		// An operator is appended only if canInputSign agrees, which rules out two operators in a
		// row or an operator straight after a point; a new operand starts, so a point is allowed
		// again.
		case R.id.num_tv_add:
			if(canInputSign()){
				if(isclear('+')){
					mEquation.setLength(0);
					mEquation.append("+");
				}else{
					mEquation.append("+");
				}
				yunsuanok=false;
				pointok=true;
			}
			setNum();
			break;
		case R.id.num_tv_sub:
			if(canInputSign()){
				if(isclear('-')){
					mEquation.setLength(0);
					mEquation.append("-");
				}else{
					mEquation.append("-");
				}
				yunsuanok=false;
				pointok=true;
			}
			setNum();
			break;
		case R.id.num_tv_mul:
			if(canInputSign()){
				if(isclear('x')){
					mEquation.setLength(0);
					mEquation.append("x");
				}else{
					mEquation.append("x");
				}
				yunsuanok=false;
				pointok=true;
			}
			setNum();
			break;
		case R.id.num_tv_div:
			if(canInputSign()){
				if(isclear('÷')){
					mEquation.setLength(0);
					mEquation.append("÷");
				}else{
					mEquation.append("÷");
				}
				yunsuanok=false;
				pointok=true;
			}
			setNum();
			break;
		// The ok key has two modes chosen by its label: "=" (set by setNum when the expression
		// ends in an operator) evaluates, and the confirm label validates the amount.
		case R.id.num_tv_ok:
			if(mBtn_ok.getText().toString().equals("=")){
				// isYunsuan2 trims a trailing operator or point first, e.g. "12x3÷" becomes
				// "12x3", then changSign turns it into "12*3" for CalculateUtil. The second
				// changSign call finds nothing left to convert, so both calls see the same string.
				if (this.isYunsuan2()) {
					String result = CalculateUtil.sizeyunsuan(changSign());
					pointok=true;
					// The error string from CalculateUtil clears the expression and display
					// instead of showing a result.
					if ((CalculateUtil.sizeyunsuan(this.changSign())).equals("算式错误")) {
						Toast.makeText(mContext,"算式错误，请重新输入", Toast.LENGTH_SHORT).show();
						mEquation.setLength(0);
						setNum();
						mNumber.setText("");
					}else{
						mNumber.setText(Utils.formatMoney(result));
					}
					yunsuanok=true;
				}else{
						// Without any operator the trimmed expression itself becomes the shown
						// number.
						mNumber.setText(changSign());
				}
				
				mMoney.setText(Utils.formatMoney(mNumber.getText().toString()));
				mEquation.setLength(0);
				mBtn_ok.setText("确认");
			}else{
				// Refuses an empty display, a lone point, zero, negatives and amounts above
				// 99999999, then hides the keypad and top area; a right swipe restores them.
				if(mNumber.getText().length()==0 || mNumber.getText().toString().equals(".")){
					Toast.makeText(mContext,"输入金额啊亲...", Toast.LENGTH_SHORT).show();
					return;
				}
				if(Double.parseDouble(Utils.formatMoney(mNumber.getText().toString()))==0){
					Toast.makeText(mContext,"没花钱不能记着玩啊亲...", Toast.LENGTH_SHORT).show();
					return;
				}
				if(Double.parseDouble(mNumber.getText().toString())<0){
					Toast.makeText(mContext,"不能输入负数金额啊亲...", Toast.LENGTH_SHORT).show();
					return;
				}
				
				if(Double.parseDouble(mNumber.getText().toString())>99999999){
					Toast.makeText(mContext,"输入金额太大了亲...", Toast.LENGTH_SHORT).show();
					return;
				}
				mLin_inputkey.setVisibility(View.GONE);
				mLin_up.setVisibility(View.GONE);
				
				mMoney.setText(Utils.formatMoney(mNumber.getText().toString()));
			}
			break;
		// Income key: COSTTYPE becomes 1, and the flip animation swaps the label text only once it
		// is halfway through, so the change happens mid-turn. The hint, image and category grid
		// follow the new type.
		case R.id.num_tv_in:
			COSTTYPE=1;
			rotateAnim=new RotateAnimation(mTv_huaorzhuan, true);
			if (rotateAnim != null) {
				rotateAnim.setFillAfter(true);
				mTv_huaorzhuan.startAnimation(rotateAnim);
			}
			rotateAnim.setInterpolatedTimeListener(new RotateAnimation.InterpolatedTimeListener() {
				@Override
				public void interpolatedTime(float interpolatedTime) {
					if (interpolatedTime >= 0.5) {  
						mTv_huaorzhuan.setText("赚");
					}
				}
			});  
			mtv_hint.setText("从哪里赚来的亲？");
			mIv_moneyimage.setImageResource(R.drawable.qiandai1);
			AccountInputActivity.INSTENCE.initTypeView(COSTTYPE);
			break;
		// Expense key: the mirror of the income case, with COSTTYPE set to 0 and the opposite
		// rotation.
		case R.id.num_tv_out:
			COSTTYPE=0;
			rotateAnim=new RotateAnimation(mTv_huaorzhuan, false);
			if (rotateAnim != null) {
				rotateAnim.setFillAfter(true);
				mTv_huaorzhuan.startAnimation(rotateAnim);
			}
			rotateAnim.setInterpolatedTimeListener(new RotateAnimation.InterpolatedTimeListener() {
				@Override
				public void interpolatedTime(float interpolatedTime) {
					if (interpolatedTime >= 0.5) {  
						mTv_huaorzhuan.setText("花");
						
					}
				}
			});
			mtv_hint.setText("花在什么地方了亲？");
			mIv_moneyimage.setImageResource(R.drawable.qiandai2);
			AccountInputActivity.INSTENCE.initTypeView(COSTTYPE);
			break;
		case R.id.input_rl_change://选择帐本
			AccountInputActivity.INSTENCE.initBookSelect();
			break;
		// Save needs a positive amount and a chosen category. The selected date is compared with
		// today through the same ymd format: today stamps the current time and opens ExitActivity,
		// while another day stamps that date plus a fixed time of day and opens
		// ExitRepairActivity.
		case R.id.input_tv_save:
			MobclickAgent.onEvent(mContext, "addaccount");
			String money=mMoney.getText().toString();
			if(money.length()==0 || Double.parseDouble(money)<=0){
				Toast.makeText(mContext,"输入金额啊亲...", Toast.LENGTH_SHORT).show();
				return;
			}
			long timesel=Utils.parseDate1(MAIN_CURRECT_TIME);
			long timenow=Utils.parseDate1(ymd.format(new Date()));
			// 当天记账
			if(timenow == timesel){
				if(mType_text.getText().toString().equals("")){
					Toast.makeText(mContext,"先选择一个类别吧", Toast.LENGTH_SHORT).show();
					return;
				}
				// isUpdate 0 marks the row as not yet uploaded; the upload callback in addAccount
				// sets it to 1 by uuid.
				mInfo.setMoney(mMoney.getText().toString());
				mInfo.setTextDetail(mType_desc.getText().toString());
				mInfo.setInfo(isHavaInfo());
				mInfo.setAccountBookName(CURRECTACCOUNTBOOK.getName());
				mInfo.setAccountBookUuid(CURRECTACCOUNTBOOK.getUuid());
				mInfo.setLocalCreateDate(System.currentTimeMillis());
				mInfo.setCategory(mType_text.getText().toString());
				mInfo.setCategoryUuid(categoryUuId);
				mInfo.setType(getCastType());
				mInfo.setIsAutoRecode(0);
				mInfo.setIsDel(0);
				mInfo.setUpdateState(0);
				mInfo.setUpdateDate(System.currentTimeMillis());
				mInfo.setIsUpdate(0);
				mInfo.setUuid(Utils.createUuid());
				// Uses 8888 as the person id when no user is signed in.
				mInfo.setPersonId(UserInfo.getCurUserInfo(mContext)==null?8888:UserInfo.getCurUserInfo(mContext).getId());
				
				AccountDbManger manger=new AccountDbManger(mContext);
				boolean inserted=manger.insertData(mInfo);
				if(inserted){
					// addAccount reads money, date, type, uuid and image path from mInfo, so it
					// must run before mInfo is replaced below.
					addAccount();
					mContext.startActivity(new Intent(mContext, ExitActivity.class));
					((FragmentActivity) mContext).finish();
					// The static views and record are released once the screen is finished.
					// backPath is reset, and AccountListManager.refesh is set for the list.
					mType_image=null;
					mType_note=null;
					mInfo=null;
					MainActivity.backPath="";
					mInfo=new AccountInfo();
					AccountListManager.refesh=true;
				}else{
					Toast.makeText(mContext,"插入失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
				
			} else{//补记账
				if(mType_text.getText().toString().equals("")){
					Toast.makeText(mContext,"先选择一个类别吧", Toast.LENGTH_SHORT).show();
					return;
				}
				// Backfill path: the same fields as today's entry, except that the creation date
				// comes from the selected day.
				mInfo.setMoney(mMoney.getText().toString());
				mInfo.setTextDetail(mType_desc.getText().toString());
				mInfo.setInfo(isHavaInfo());
				mInfo.setAccountBookName(CURRECTACCOUNTBOOK.getName());
				mInfo.setAccountBookUuid(CURRECTACCOUNTBOOK.getUuid());
				mInfo.setLocalCreateDate(Utils.parseDate(MAIN_CURRECT_TIME+"06:06:06"));
				mInfo.setCategory(mType_text.getText().toString());
				mInfo.setCategoryUuid(categoryUuId);
				mInfo.setType(getCastType());
				mInfo.setIsAutoRecode(0);
				mInfo.setIsDel(0);
				mInfo.setUpdateState(0);
				mInfo.setIsUpdate(0);
				mInfo.setUpdateDate(System.currentTimeMillis());
				mInfo.setUuid(Utils.createUuid());
				mInfo.setPersonId(UserInfo.getCurUserInfo(mContext)==null?8888:UserInfo.getCurUserInfo(mContext).getId());

				AccountDbManger manger=new AccountDbManger(mContext);
				boolean inserted=manger.insertData(mInfo);
				if(inserted){
					addAccount();
					mInfo=null;
					mInfo=new AccountInfo();
					mContext.startActivity(new Intent(mContext, ExitRepairActivity.class).putExtra("time", MAIN_CURRECT_TIME));
					((FragmentActivity) mContext).finish();
					mType_image=null;
					mType_note=null;
					AccountListManager.refesh=true;
				}else{
					Toast.makeText(mContext,"插入失败，请稍后再试", Toast.LENGTH_SHORT).show();
				}
			}
			
			
			break;
		case R.id.input_iv_camea:// 选择照片按钮
			
			// Hides the soft keyboard before the picker or viewer opens over the screen.
			InputMethodManager inputManager=(InputMethodManager)mContext.getSystemService(Context.INPUT_METHOD_SERVICE);   
			inputManager.hideSoftInputFromWindow(mType_desc.getWindowToken(), 0);
			
			// Installs MainActivity's static callbacks: a picked path goes to draw, and a deletion
			// clears the path and restores the camera icon at wrap-content size.
			MainActivity.mOnPictureSelectBackListener=new OnPictureSelectBackListener() {
				
				@Override
				public void OnPictureSelectBack(String path) {
					draw(path);
				}
			};
			MainActivity.mOnPictureDeleteBackListener=new OnPictureDeleteBackListener() {
				
				@Override
				public void OnPictureDeleteBack() {
					MainActivity.backPath="";
					mInfo.setLocalImagePath(null);
					draw(R.drawable.camera_r);
				}
				private void draw(int cameraR) {
					// 恢复图片按钮原始大小
					LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mType_image.getLayoutParams();
					params.width = LinearLayout.LayoutParams.WRAP_CONTENT ;
					params.height = LinearLayout.LayoutParams.WRAP_CONTENT ;
					mType_image.setLayoutParams(params);
					mType_image.setImageResource(cameraR);
				}
			};
			
			// An attached image opens ImageActivity with request code 9 for viewing. Otherwise the
			// photo picker popup is shown, anchored on the image button.
			if(mInfo.getLocalImagePath()!=null && !mInfo.getLocalImagePath().equals("")){
				Intent intent = new Intent(mContext, ImageActivity.class);
				intent.putExtra("path", mInfo.getLocalImagePath());
				MainActivity.INSTENCE.startActivityForResult(intent, 9);
			}else{
				SelectPhotoUtil.showPop(MainActivity.INSTENCE,mType_image);
			}
			MobclickAgent.onEvent(mContext, "picsel");
			
			break;
		// Shows and focuses the description field with the keyboard up. The editor action hides
		// the keyboard and returns false so default handling still runs.
		case R.id.input_iv_write:
			mType_desc.setVisibility(View.VISIBLE);
			mType_desc.findFocus();
			mType_desc.requestFocus();
			Utils.showKey((Activity) mContext, mType_desc);
			mType_desc.setOnEditorActionListener(new TextView.OnEditorActionListener() {
				@Override
				public boolean onEditorAction(TextView v, int actionId,
						KeyEvent event) {
					Utils.hideKey((Activity) mContext);
					return false;
				}
			});
			MobclickAgent.onEvent(mContext, "textinfo");
			break;
		
			
		}
	}

	/**
	 * Resets the "cleardate" preference and, only for a signed-in user, builds an ADD_INFO request
	 * from mInfo. With an image, a resized copy is saved and posted as a multipart upload; without
	 * one, the request goes through MainActivity.INSTENCE.request.
	 */
	private void addAccount() {
		SharePreferenceHelp.getInstance(mContext).setIntValue("cleardate", 0);
		if (UserInfo.getCurUserInfo(mContext) != null) {
			final RequestData request = new RequestData(RequestData.ADD_INFO);
			request.addNVP("cost", Double.parseDouble(mInfo.getMoney()));
			request.addNVP("insertTime", mInfo.getLocalCreateDate());
			request.addNVP("updateTime", System.currentTimeMillis());
			request.addNVP("isAuto", 0);
			request.addNVP("categoryUuid", categoryUuId);
			request.addNVP("accountBookUuid", CURRECTACCOUNTBOOK.getUuid());
			request.addNVP("type", mInfo.getType());
			request.addNVP("description", mInfo.getTextDetail());
			request.addNVP("token", UserInfo.getCurUserInfo(mContext).getUserToken());
			request.addNVP("uuid", mInfo.getUuid());
		
			
			if(mInfo.getLocalImagePath() != null && mInfo.getLocalImagePath().length()>0){
				// request and files are final so the background thread can capture them.
				final Map<String, File> files = new HashMap<String, File>();
				Bitmap bitmap=ImageUtils.getResizeBitmap(mInfo.getLocalImagePath());
				String savedPath=ImageUtils.saveImage(bitmap);
			    files.put(savedPath, new File(savedPath));
				
				// The upload blocks, so it runs on its own thread; IOExceptions are only logged.
				new Thread(new Runnable() {
					
					@Override
					public void run() {
						try {
							HttpFileUpTool.post(null, request.getParams().toString(), files, new HttpFileUpTool.backListener() {
								
								@Override
								public void back(JSONObject obj) {
									try {
										// A result of 0 marks the local ACCOUNT row with the uuid
										// returned by the server as uploaded, through
										// MainActivity's dbManger.
										if(obj.getInt("result") == 0){//成功
											String uuid = obj.optJSONObject("data").optString("uuid");
											if(uuid!=null && !"".equals(uuid)){
												ContentValues cv=new ContentValues();
												cv.put("isUpdate", 1);
												String[] whereArgs={uuid};
												((MainActivity)MainActivity.INSTENCE).dbManger.updateData("ACCOUNT", cv, "uuid=?", whereArgs);

											}
											
										}
									} catch (JSONException e) {
										e.printStackTrace();
									}
								}
							}, MainActivity.INSTENCE);
						} catch (IOException e) {
							e.printStackTrace();
							Log.i("", e.toString());
						}
					}
				}).start();
				
				
				
			}else{
				MainActivity.INSTENCE.request(request);
			}
		}
	}

	// 设置中间显示数字
	private void setNum() {
		// At 30 characters the key just appended is removed again, so the expression never grows
		// past 29. Otherwise the display is refreshed, and the label switches to "=" whenever the
		// expression ends in an operator; it never switches back here.
		if (mEquation.length() >= 30) {
			Toast.makeText(mContext, "输入算式太长了亲，算不过来啊...", Toast.LENGTH_SHORT).show();
			mEquation.deleteCharAt(mEquation.length() - 1);
		} else {
			mNumber.setText(mEquation.toString());
			if(isYunsuan()){
				mBtn_ok.setText("=");
			}
		}
	}
	//判断是否能输入运算符
		private boolean canInputSign() {
			boolean canInput=false;
			String s=mEquation.toString();
			if(s.length()==0 || s==null){
				canInput=true;
				if(mNumber.getText().toString().length()==0){
					canInput=false;
				}else if(mNumber.getText().toString().charAt(0)=='-'){
					canInput=false;
				}else{
					mEquation.append(mNumber.getText().toString());
				}
			}else{
			   char c=s.charAt(s.length()-1);
			   if(c=='+' || c=='-' || c=='x' || c=='÷'|| c=='.'){
				   canInput=false;
			   }else{
				   canInput=true;
			   }
			}
			return canInput;
		}

		//判断算式末尾是否为运算符
		private boolean isYunsuan() {
			boolean isYunsuan=false;
			String s=mEquation.toString();
			if(s.length()==0 || s==null){
				isYunsuan=false;
			}else{
			   char c=s.charAt(s.length()-1);
			   if(c=='+' || c=='-' || c=='x' || c=='÷'){
				   isYunsuan= true;
			   }else{
				   isYunsuan= false;
			   }
			}
			
			return isYunsuan;
		}
		//判断是否加运算
		private boolean isYunsuan2() {
			int isYunsuan=0;
			boolean isYunsuan2=false;
			char last=mEquation.charAt(mEquation.length()-1);
			if(last=='+' || last=='-' || last=='x' || last=='÷' || last=='.'){
				mEquation.deleteCharAt(mEquation.length()-1);
			}
			String s=mEquation.toString();
			if(s.length()==0 || s==null){
				return false;
			}
			for(int i=0;i<mEquation.length();i++){
			   char c=s.charAt(i);
			   if(c=='+' || c=='-' || c=='x' || c=='÷'){
				   isYunsuan++;
			   }
			}
			
			if(isYunsuan>0){
				isYunsuan2= true;
			}
			return isYunsuan2;
		}
		
		// 把x和÷转化成*和/
		private String changSign() {
			String s=mEquation.toString();
			mEquation.setLength(0);
			for(int i=0;i<s.length();i++){
				char c=s.charAt(i);
				if(c=='x'){
					mEquation.append('*');
				}else if(c=='÷'){
					mEquation.append('/');
				}else{
					mEquation.append(c);
				}
			}
			return mEquation.toString();
		}
		
		@Override
		public boolean onLongClick(View v) {
			mEquation.setLength(0);
			pointok=true;
			setNum();
			mBtn_ok.setText("确认");
			return false;
		}

		/**
		 * True only right after an "=" result and for a non-operator key, telling the caller to
		 * replace rather than append.
		 */
		private boolean isclear(char c){
			boolean isclear=false;
			if(yunsuanok){
				if(c != '+' && c != '-' && c != 'x'&& c != '÷'){
					isclear=true;
				}
			}
			return isclear;
		}
		@Override
		public boolean onTouch(View v, MotionEvent event) {
			switch (event.getAction()) {
			case MotionEvent.ACTION_DOWN:
				startX = (int) event.getRawX();
				break;
			case MotionEvent.ACTION_UP:
				dx = (int) (event.getRawX() - startX);

				if (dx >100) {
					mLin_inputkey.setVisibility(View.VISIBLE);
					mLin_up.setVisibility(View.VISIBLE);
				}
				break;
			}
			return true;
		}
		
		
		/**
		 * Stores the path in mInfo, loads the file into the image button and resizes it to 70 by
		 * 50 dp (density 2.0 gives 140 by 100 px). It then clears ImageLoader's memory cache.
		 */
		public void draw(String path) {
			mInfo.setLocalImagePath(path);
			
			ImageLoader imageLoader = ImageLoader.getInstance();
			imageLoader.displayImage("file://"+path, mType_image,MeApplication.options2);
			// 调整图片显示比例
			LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) mType_image.getLayoutParams();
			float root = MainActivity.INSTENCE.getResources().getDisplayMetrics().density;
			int rootHeight = (int)(root * 50);
			int rootWidth = (int)(root * 70);
			params.height = rootHeight;
			params.width = rootWidth;
			mType_image.setLayoutParams(params);
			
			imageLoader.clearMemoryCache();
		}
		/**
		 * Decides the record's info flag: true when the description field has any text.
		 */
		private boolean isHavaInfo(){
			return !(mType_desc.getText().toString().equals(""));
		}
		
		/**
		 * Scans back from the end until an operator: "3+1.2" meets '.' first and returns true,
		 * while "1.5+2" meets '+' first and returns false. An expression with no point returns
		 * false.
		 */
		private boolean lastOperandHasPoint(){
			for(int i=mEquation.length()-1;i>=0;i--){
				char c=mEquation.charAt(i);
				if(c=='.'){
					return true;
				}
				if(c=='+' || c=='-' || c=='x' || c=='÷'){
					return false;
				}
			}
			return false;
		}
		
		/**
		 * Save takes the type from the income radio button (1 if checked, else 0) rather than from
		 * COSTTYPE.
		 */
		private int getCastType(){
			return mBtn_in.isChecked()?1:0;
		}

		@Override
		public void OnAccountTypeViewClick(CategoryInfo category) {
			mType_text.setText(category.getName());
			categoryUuId = category.getUuId();
		}

		/**
		 * Empties the category label, so save refuses until a new category is picked.
		 */
		public void setTypetext() {
			mType_text.setText("");
		}
		public void setBookSel() {
			mtv_accountbookmain.setText(CURRECTACCOUNTBOOK.getName());
		}

		@Override
		public void OnCalenderClick(String date) {
			MAIN_CURRECT_TIME=date;
			Utils.setMoreColorText(MAIN_CURRECT_TIME,mtv_maintime);
			AccountMainActivity.INSTENCE.setTime();
		}
		
		public void setTime(){
			Utils.setMoreColorText(MAIN_CURRECT_TIME,mtv_maintime);
		}
		
}
