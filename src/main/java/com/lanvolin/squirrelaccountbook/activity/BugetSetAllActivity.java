/*
 * Shows spending for the current month and the two months before it, and lets the user edit a
 * budget for each account book. onCreate calls initView, which fills the month labels and totals,
 * then initDate, which adds one editable row per book to mLin_main in the order of mBookList.
 * Tapping the OK image walks those rows by index and saves each changed budget to ACCOUNTBOOK,
 * sometimes copying it into BUGSET as well. When a user is logged in it also sends the budget to
 * the server, and requestSuccess then sets isUpdate back to 1 on the row whose bugsetuuid the
 * server returns.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.db.BugsetDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class BugetSetAllActivity extends BaseActivity implements View.OnClickListener{
	private TitleBarView mTitle;
	private TextView mTv_month1;
	private TextView mTv_month2;
	private TextView mTv_month3;

	private TextView mTv_money1;
	private TextView mTv_money2;
	private TextView mTv_money3;

	private LinearLayout mLin_main;
	private ImageView mIv_ok;

	/**
	 * Indexed 0 to 11, so month m from Utils.getCurMonth (1 to 12 here) maps to index m - 1.
	 */
	private String[] months = { "一月", "二月", "三月", "四月", "五月", "六月",
			"七月", "八月", "九月", "十月", "十一月", "十二月" };
	private List<AccountBookInfo> mBookList;
	/**
	 * Shared instance used for the ACCOUNTBOOK writes in onClick and requestSuccess.
	 */
	private DbManger dbManger = DbManger.getInstence();
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_budgetsetall);
		initView();
		initDate();
	}

	private void initView() {
		mTitle = (TitleBarView) findViewById(R.id.bugetset_tv_title);
		mTitle.initTitle(true, "预算设置", false, "");

		mTv_month1=(TextView)findViewById(R.id.bugetset_tv_month1);
		mTv_month2=(TextView)findViewById(R.id.bugetset_tv_month2);
		mTv_month3=(TextView)findViewById(R.id.bugetset_tv_month3);

		mTv_money1=(TextView)findViewById(R.id.bugetset_tv_money1);
		mTv_money2=(TextView)findViewById(R.id.bugetset_tv_money2);
		mTv_money3=(TextView)findViewById(R.id.bugetset_tv_money3);

		mLin_main=(LinearLayout)findViewById(R.id.bugsetall_lin_main);
		mIv_ok=(ImageView)findViewById(R.id.bugetset_iv_ok);
		mIv_ok.setOnClickListener(this);

		// Previous month labels wrap around into the prior year
		mTv_month1.setText(months[Utils.getCurMonth() - 1]);
		// For January (1): (1+10)%12 = 11 gives 十二月, and on the next line (1+9)%12 = 10 gives 十一月.
		mTv_month2.setText(months[(Utils.getCurMonth() + 10) % 12]);
		mTv_month3.setText(months[(Utils.getCurMonth() + 9) % 12]);
		// This local dbManger hides the field of the same name for the rest of initView; month
		// totals are looked up by a "<year>年<month>月" key.
		AccountDbManger dbManger=new AccountDbManger(BugetSetAllActivity.this);
		mTv_money1.setText("¥" + Utils.formatMoney(dbManger.getMonthCost(Utils.getCurYear()+"年"+Utils.getCurMonth()+"月") + ""));
		// One month back: the year drops by one only when the current month is 1. For March,
		// (3+10)%12+1 = 2, so February of the same year; for January it gives 12 of the prior
		// year.
		mTv_money2.setText("¥" + Utils.formatMoney(dbManger.getMonthCost((Utils.getCurYear() - (Utils.getCurMonth() <= 1 ? 1 : 0))+"年"+((Utils.getCurMonth() + 10) % 12 + 1)+"月") + ""));
		// Two months back: the year drops when the current month is 1 or 2. For February,
		// (2+9)%12+1 = 12 of the prior year; for March, (3+9)%12+1 = 1 of the same year.
		mTv_money3.setText("¥" + Utils.formatMoney(dbManger.getMonthCost((Utils.getCurYear() - (Utils.getCurMonth() <= 2 ? 1 : 0))+"年"+((Utils.getCurMonth() + 9) % 12 + 1)+"月") + ""));
	}
	/**
	 * Returns whatever getAllAccountBook gives back; the empty ArrayList is replaced before it is
	 * used.
	 */
	private  List<AccountBookInfo> initAccountBook(){
		List<AccountBookInfo> mList = new ArrayList<>();
		AccountBookDbManger dbManger = new AccountBookDbManger(this);
		mList = dbManger.getAllAccountBook();
		return mList;
	}

	/**
	 * Row i of mLin_main belongs to mBookList.get(i); onClick depends on this to pair each input
	 * with its book, so rows must not be reordered or added elsewhere.
	 */
	private void initDate(){
		mBookList=initAccountBook();
		for(int i=0;i<mBookList.size();i++){
			View view=LayoutInflater.from(this).inflate(R.layout.item_ac_bugsetall, null);
			TextView tv_hint=(TextView)view.findViewById(R.id.bugetset_tv_type);
			TextView tv_money=(TextView)view.findViewById(R.id.bugetset_tv_money);
			EditText tv_input=(EditText)view.findViewById(R.id.bugetset_et_input);
			// Shows the budget as string concatenation produces it; onClick compares against the
			// same form to tell whether the value changed.
			tv_input.setText(mBookList.get(i).getBugset()+"");
			tv_hint.setText(mBookList.get(i).getName()+"预算设置");
			// The tag holds the row index, which the bugetset_tv_money click uses to find the
			// matching input.
			tv_money.setTag(i);
			tv_money.setOnClickListener(this);
			mLin_main.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.bugetset_iv_ok:{
			SharePreferenceHelp.getInstance(this).setIntValue("cleardate", 0);
			for(int i=0;i<mLin_main.getChildCount();i++){
				View view=mLin_main.getChildAt(i);
				EditText tv_input=(EditText)view.findViewById(R.id.bugetset_et_input);
				// Skips rows that are empty, read "0.0", or still equal the stored budget, so only
				// edited values are written.
				if(tv_input.getText().toString().equals("")||tv_input.getText().toString().equals("0.0")||tv_input.getText().toString().equals(mBookList.get(i).getBugset()+"")){

				}else{
					// A book that already has a bugsetuuid takes the update path; otherwise a new
					// uuid is made and the create path runs.
					if(mBookList.get(i).getBugsetuuid()!=null&&!"".equals(mBookList.get(i).getBugsetuuid())){
						ContentValues values=new ContentValues();
						values.put("bugset", tv_input.getText().toString());
						values.put("updateDate", System.currentTimeMillis());
						// updateState is 4 when both flags are 0, and 1 when isUpdate is 1; any
						// other mix stays 0. isUpdate is reset to 0 until the server confirms.
						int state=0;
						if(mBookList.get(i).getIsUpdate()==0&&mBookList.get(i).getUpdateState()==0){
							state=4;
						}
						if(mBookList.get(i).getIsUpdate()==1){
							state=1;
						}
						values.put("updateState", state);
						values.put("isUpdate", 0);
						if(dbManger.updateData("ACCOUNTBOOK", values, "_id=?", new String[]{mBookList.get(i).get_id()+""})){
							// Only these four fixed book uuids also get a BUGSET entry through
							// insertOrUpdate, keyed by the budget uuid.
							if(mBookList.get(i).getUuid().equals("11111111")||mBookList.get(i).getUuid().equals("22222222")||mBookList.get(i).getUuid().equals("33333333")||mBookList.get(i).getUuid().equals("44444444")){
								JSONObject obj=new JSONObject();
								try {
									obj.put("uuid",mBookList.get(i).getBugsetuuid()+"");
									obj.put("bookUuid",mBookList.get(i).getUuid()+"");
									obj.put("budget",values.getAsString("bugset"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								new BugsetDbManger(this).insertOrUpdate(obj);
							}
							showToast("设置成功");
							MobclickAgent.onEvent(this, "budget");
							// Refreshes the app-wide book cache before the history update and
							// redraws the circle view through the static AccountMainActivity
							// instance, so that instance must exist.
							MeApplication.initAccountBook();
							updateHistoryBugset(values,mBookList.get(i));
							AccountMainActivity.INSTENCE.initCircleView();
							startActivity(new Intent(this,MainActivity.class).putExtra("showpage", 1));
							// Server sync runs only for a logged-in user; updateTime reuses the
							// same milliseconds stored locally in updateDate.
							if(UserInfo.getCurUserInfo(this)!=null){
								RequestData requestData=new RequestData(RequestData.UPDATE_BUGSET);
								requestData.addNVP("budget", values.getAsString("bugset"));
								requestData.addNVP("updateTime", values.getAsLong("updateDate"));
								requestData.addNVP("token", UserInfo.getCurUserInfo(this).getUserToken());
								requestData.addNVP("uuid", mBookList.get(i).getBugsetuuid());
								request(requestData);
							}

							finish();
						}else{
							showToast("设置失败，请稍后再试");
							startActivity(new Intent(this,MainActivity.class).putExtra("showpage", 1));
							finish();
						}
					}else{

						// The create path stores a fresh bugsetuuid; the server echoes it back,
						// and requestSuccess matches on it.
						ContentValues values=new ContentValues();
						values.put("bugset", tv_input.getText().toString());
						values.put("bugsetuuid", Utils.createUuid());
						values.put("updateDate", System.currentTimeMillis());
						int state=0;
						if(mBookList.get(i).getIsUpdate()==0&&mBookList.get(i).getUpdateState()==0){
							state=4;
						}
						if(mBookList.get(i).getIsUpdate()==1){
							// Unlike the update path, isUpdate 1 maps to state 3 here.
							state=3;
						}
						values.put("updateState", state);
						values.put("isUpdate", 0);
						if(dbManger.updateData("ACCOUNTBOOK", values, "_id=?", new String[]{mBookList.get(i).get_id()+""})){
							if(mBookList.get(i).getUuid().equals("11111111")||mBookList.get(i).getUuid().equals("22222222")||mBookList.get(i).getUuid().equals("33333333")||mBookList.get(i).getUuid().equals("44444444")){
								JSONObject obj=new JSONObject();
								try {
									obj.put("uuid",values.getAsString("bugsetuuid"));
									obj.put("bookUuid",mBookList.get(i).getUuid()+"");
									obj.put("budget",values.getAsString("bugset"));
								} catch (JSONException e) {
									e.printStackTrace();
								}
								new BugsetDbManger(this).insertOrUpdate(obj);
							}
							showToast("设置成功");
							MobclickAgent.onEvent(this, "budget");
							// Writes the twelve monthly history rows before the cache reload on
							// the next line.
							setHistoryBugset(values, mBookList.get(i));
							// Reloads by the current book's name, where the update path calls
							// initAccountBook with no argument; this path also does not open
							// MainActivity on success.
							MeApplication.initAccountBook(MeApplication.CURRECTACCOUNTBOOK.getName());
							AccountMainActivity.INSTENCE.initCircleView();
							if(UserInfo.getCurUserInfo(this)!=null){
								RequestData requestData=new RequestData(RequestData.SET_BUGSET);
								requestData.addNVP("budget", values.getAsString("bugset"));
								requestData.addNVP("insertTime", values.getAsLong("updateDate"));
								requestData.addNVP("accountBookUuid", mBookList.get(i).getUuid());
								requestData.addNVP("token", UserInfo.getCurUserInfo(this).getUserToken());
								requestData.addNVP("uuid", values.getAsString("bugsetuuid"));
								request(requestData);
							}

							finish();
						}else{
							showToast("设置失败，请稍后再试");
							startActivity(new Intent(this,MainActivity.class).putExtra("showpage", 1));
							finish();
						}
					}
				}
			}
			// Also reached when no row changed, so the screen closes either way.
			finish();
		}break;
		case R.id.bugetset_tv_money:{
			// Finds the input in the row whose index was stored as the tag in initDate.
			EditText tv_input=(EditText)mLin_main.getChildAt((Integer)v.getTag()).findViewById(R.id.bugetset_et_input);
			tv_input.findFocus();
			tv_input.requestFocus();
			InputMethodManager inputManager =
					(InputMethodManager)tv_input.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager.showSoftInput(tv_input, 0);
			// Clears both text and hint so the user types a new value over an empty field.
			tv_input.setText("");
			tv_input.setHint("");
		}break;
		default:
			break;
		}
	}
	/**
	 * Acts only for the book named 日常: inserts one BUGSET row per month 1 to 12, each holding the
	 * new budget. personId is 8888 when no user is logged in.
	 */
	private void setHistoryBugset(ContentValues values,AccountBookInfo mInfo){
		BugsetDbManger dbManger=new BugsetDbManger(this);
		if(mInfo.getName().equals("日常")){
			for(int i=0;i<12;i++){
				ContentValues values2=new ContentValues();
				values2.put("personId", UserInfo.getCurUserInfo(this)==null?8888:UserInfo.getCurUserInfo(this).getId());
				values2.put("bookUuid", mInfo.getUuid());
				values2.put("createDate", System.currentTimeMillis());
				values2.put("month", i+1);
				values2.put("budget", values.getAsString("bugset"));
				dbManger.insertData("BUGSET",values2);
			}
		}
	}
	/**
	 * For the 日常 book, overwrites the budget for the current month and later ones, keeping earlier
	 * months. In May (5), rows for months 5 through 12 change. The personId fallback of 8888
	 * matches setHistoryBugset.
	 */
	private void updateHistoryBugset(ContentValues values,AccountBookInfo mInfo){
		DbManger dbManger=DbManger.getInstence();
		if(mInfo.getName().equals("日常")){
			ContentValues values2=new ContentValues();
			values2.put("createDate", System.currentTimeMillis());
			values2.put("budget", values.getAsString("bugset"));
			dbManger.updateData("BUGSET",values2,"bookUuid=? and personId=? and month>=?", new String[]{mInfo.getUuid()+"",UserInfo.getCurUserInfo(this)==null?8888+"":UserInfo.getCurUserInfo(this).getId()+"",Utils.getCurMonth()+""} );
		}
	}
	/**
	 * Both request types are handled the same way: on result 0, the uuid in data is taken as a
	 * bugsetuuid and that ACCOUNTBOOK row gets isUpdate = 1. The response is then passed on to the
	 * base class.
	 */
	@Override
	public void requestSuccess(int requestId, JSONObject response) {
		try{
			JSONObject data;
			String uuid;
			if(requestId==RequestData.SET_BUGSET){
				if(response.getInt("result")==0){
					data=response.optJSONObject("data");
					uuid=data.optString("uuid");
					if(uuid!=null&&!"".equals(uuid)){
						ContentValues values=new ContentValues();
						values.put("isUpdate", 1);
						dbManger.updateData("ACCOUNTBOOK", values, "bugsetuuid=?", new String[]{uuid});
					}
				}
			}else if(requestId==RequestData.UPDATE_BUGSET){
				if(response.getInt("result")==0){
					data=response.optJSONObject("data");
					uuid=data.optString("uuid");
					if(uuid!=null&&!"".equals(uuid)){
						ContentValues values=new ContentValues();
						values.put("isUpdate", 1);
						dbManger.updateData("ACCOUNTBOOK", values, "bugsetuuid=?", new String[]{uuid});
					}
				}
			}
		}catch(JSONException e){
			e.printStackTrace();
		}

		super.requestSuccess(requestId, response);
	}
}
