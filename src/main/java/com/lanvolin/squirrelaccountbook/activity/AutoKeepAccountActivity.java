/*
 * Lists the user's automatic bookkeeping rules and lets the user add or delete them. Each onResume
 * rebuilds the list from the AUTOACCOUNT table, so rules added in CreateAutoAccountActivity show
 * up on return. The title's right text switches the rows' delete buttons on and off. A successful
 * server delete reply marks the local row with isUpdate=1.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.AutoKeepAccountInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.myview.AutoKeepAccountView;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 自动记账
 */
public class AutoKeepAccountActivity extends BaseActivity implements
		View.OnClickListener, TitleBarView.RightTextClick {
	private LinearLayout mLin_main;
	private ImageView mIv_add;
	private TitleBarView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_autoaccount);
		initView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		initDate();
	}

	private void initView() {
		mTitle = (TitleBarView) findViewById(R.id.titlebar);
		mTitle.initTitle(true, "自动记账", true, "修改");
		mTitle.setRightTextClickListener(this);
		mLin_main = (LinearLayout) findViewById(R.id.autoaccount_lin_main);

		mIv_add = (ImageView) findViewById(R.id.autoaccount_iv_add);
		mIv_add.setOnClickListener(this);
	}

	private void initDate() {
		// Clears old rows first so that repeated onResume calls do not add duplicate views.
		mLin_main.removeAllViews();
		List<AutoKeepAccountInfo> list = getAutoKeepAccountInfos();
		for (int i = 0; i < list.size(); i++) {
			AutoKeepAccountView view = new AutoKeepAccountView(this);
			view.initView(list.get(i));
			mLin_main.addView(view);
		}
	}

	private List<AutoKeepAccountInfo> getAutoKeepAccountInfos() {
		List<AutoKeepAccountInfo> list = new ArrayList<AutoKeepAccountInfo>();
		DbManger dbManger = DbManger.getInstence();
		// Selects rows that are not deleted and belong to the current user, with the user id
		// passed as a string.
		Cursor cursor = dbManger.selctorDate("AUTOACCOUNT", "isDel=? and personId=?", new String[]{"0",Utils.getUserId()+""});
		while (cursor.moveToNext()) {
			AutoKeepAccountInfo info = new AutoKeepAccountInfo();
			info.set_id(cursor.getInt(cursor.getColumnIndex("_id")));
			int type = cursor.getInt(cursor.getColumnIndex("timetype"));
			int date = cursor.getInt(cursor.getColumnIndex("timedate"));
			// timetype 0 gives "每月" and 1 gives "每季度". Any other value keeps the default "每月". For
			// example, type 1 with timedate 15 gives "每季度15日".
			String typestr = "每月";
			switch (type) {
			case 0:
				typestr = "每月";
				break;
			case 1:
				typestr =  "每季度";
				break;
			default:
				break;
			}
			info.setTime(typestr + date + "日");
			info.setType_text(cursor.getString(cursor.getColumnIndex("type")));
			info.setType_uuid(cursor.getString(cursor.getColumnIndex("typeUuid")));
			info.setMoney(cursor.getString(cursor.getColumnIndex("money")));
			info.setUuid(cursor.getString(cursor.getColumnIndex("uuid")));
			list.add(info);
		}
		// The cursor is closed only after every row has been read into the list.
		cursor.close();
		return list;
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.autoaccount_iv_add:
			startActivity(new Intent(this, CreateAutoAccountActivity.class));
			break;
		default:
			break;
		}
	}

	@Override
	public void requestSuccess(int requestId, JSONObject jsonObject) {
		try {
			if (requestId == RequestData.DELETE_AUTO_ACCOUNT) {
				if (jsonObject.getInt("result") == 0) {
					String uuid = jsonObject.optJSONObject("data").optString(
							"uuid");
					// An absent uuid comes back from optString as "", so the update is skipped.
					if (uuid != null && !"".equals(uuid)) {
						DbManger dbManger = DbManger.getInstence();
						ContentValues values = new ContentValues();
						values.put("isUpdate", 1);
						dbManger.updateData("AUTOACCOUNT", values, "uuid=?",
								new String[] { uuid });
					}
				}

			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		super.requestSuccess(requestId, jsonObject);
	}

	public void rightTextClick() {
		// Toggles edit mode by the current label: "修改" enables the delete buttons and becomes
		// "完成", and "完成" reverses this. Any other text does nothing.
		if (mTitle.getRightText().equals("修改")) {
			for (int i = 0; i < mLin_main.getChildCount(); i++) {
				((AutoKeepAccountView) mLin_main.getChildAt(i))
						.setDeleteBtnEnabled(true);
			}
			mTitle.setRightText("完成");
		} else if(mTitle.getRightText().equals("完成")){
			for (int i = 0; i < mLin_main.getChildCount(); i++) {
				((AutoKeepAccountView) mLin_main.getChildAt(i))
						.setDeleteBtnEnabled(false);
			}
			mTitle.setRightText("修改");
		}
	}

	@Override
	public void right2TextClick() {
		
	}
}
