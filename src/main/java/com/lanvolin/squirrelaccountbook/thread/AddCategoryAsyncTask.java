/*
 * Adds a user-made category to the current account book. The background step writes a row to the
 * BOOKCATEGORY table. The UI step then inserts the category into the shown type list, refreshes
 * it, sends it to the server when a user is signed in, and logs an analytics event. The returned
 * ContentValues carry the generated uuid and timestamp from the first step to the second, so the
 * local row and the request share them.
 */
package com.lanvolin.squirrelaccountbook.thread;

import android.content.ContentValues;
import android.content.Context;
import android.os.AsyncTask;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.adapter.AccountTypeAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;

/**
 * 添加类别
 */
public class AddCategoryAsyncTask extends AsyncTask<Void, Void, ContentValues>{
	private Context mContext;
	private String name;
	private List<CategoryInfo> mList;
	private AccountTypeAdapter mAdapter;
	public AddCategoryAsyncTask(Context context,String name,List<CategoryInfo> list,AccountTypeAdapter adapter) {
		this.mContext = context;
		this.name = name;
		this.mList = list;
		this.mAdapter = adapter;
	}
	@Override
	protected ContentValues doInBackground(Void... params) {
		ContentValues values = new ContentValues();
		values.put("categoryname", name);
		values.put("bookname", MeApplication.CURRECTACCOUNTBOOK.getName());
		values.put("bookuuid", MeApplication.CURRECTACCOUNTBOOK.getUuid());
		values.put("personId",
				(UserInfo.getCurUserInfo(mContext) == null ? 8888
						: UserInfo.getCurUserInfo(mContext).getId()));
		values.put("isUserCreate", 1);
		values.put("updateState", 0);
		values.put("isUpdate", 0);
		values.put("updateDate", System.currentTimeMillis());
		values.put("uuid", Utils.createUuid());
		DbManger.getInstence().insertData(
				"BOOKCATEGORY", values);
		return values;
	}
	@Override
	protected void onPostExecute(ContentValues result) {
		CategoryInfo info = new CategoryInfo();
		info.setName(name);
		info.setResId(R.drawable.type_bg_study);
		info.setIsUserCreate(1);
		info.setUuId(result.getAsString("uuid"));
		// Inserts before the last item so that item stays at the end; mList must not be empty, or
		// the index is -1 and add throws IndexOutOfBoundsException.
		mList.add(mList.size() - 1, info);
		String bookname = MeApplication.CURRECTACCOUNTBOOK.getName();
		// For these four books the list is capped: for example, 9 items grow to 10 on insert, and
		// the last item is then removed, leaving 9.
		if (bookname.equals("日常") || bookname.equals("校园")
				|| bookname.equals("装修") || bookname.equals("出差")) {
			if (mList.size() < 10) {
				mAdapter.notifyDataSetChanged();
			} else {
				mList.remove(mList.size() - 1);
				mAdapter.notifyDataSetChanged();
			}
		} else {
			// Other books refresh in place up to 10 items; beyond that, the type view of the input
			// screen is rebuilt, so AccountInputActivity.INSTENCE must exist.
			if (mList.size() <= 10) {
				mAdapter.notifyDataSetChanged();
			} else {
				AccountInputActivity.INSTENCE.initTypeView();
			}
		}

		if (UserInfo.getCurUserInfo(mContext) != null) {
			RequestData requestData = new RequestData(
					RequestData.ADD_CATEGORY);
			requestData.addNVP("name", result.getAsString("categoryname"));
			requestData.addNVP("bookUuid",
					MeApplication.CURRECTACCOUNTBOOK.getUuid());
			requestData.addNVP("insertTime",
					result.getAsLong("updateDate"));
			requestData.addNVP("token", UserInfo
					.getCurUserInfo(mContext).getUserToken());
			requestData.addNVP("uuid", result.getAsString("uuid"));
			// Sends the same uuid and updateDate that were written locally, through
			// MainActivity.INSTENCE, which must exist.
			MainActivity.INSTENCE.request(requestData);
		}
		Toast.makeText(mContext, "新增类别成功", Toast.LENGTH_SHORT)
				.show();
		HashMap<String, String> map = new HashMap<String, String>();
		map.put("categoryname", name);
		MobclickAgent.onEvent(mContext,
				"addcategory", map);
		super.onPostExecute(result);
	}
	
}
