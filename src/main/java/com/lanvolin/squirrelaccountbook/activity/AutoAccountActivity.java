/*
 * Lists the current user's non-deleted periodic bookkeeping entries and lets the user add, edit or
 * delete them. initDate reads AUTOACCOUNT joined with CATEGORY into mDateList, which the adapter
 * shows. The title bar button and the edit action both open AutoAccountSetActivity with request
 * code 14, and a returned result code of 14 reloads the list. Deleting soft-deletes the entry,
 * removes its TASK rows, reloads the list and starts the upload service.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.AutoAccountListAdapter;
import com.lanvolin.squirrelaccountbook.bean.AutoAccountInfo;
import com.lanvolin.squirrelaccountbook.bean.AutoAccountListInfo;
import com.lanvolin.squirrelaccountbook.bean.UserAccountDetailListInfo;
import com.lanvolin.squirrelaccountbook.db.AutoAccountDbManger;
import com.lanvolin.squirrelaccountbook.dialog.UserAccountEditDialog;
import com.lanvolin.squirrelaccountbook.interfaces.DataCallBack;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AutoAccountActivity extends BaseActivity implements DataCallBack.onItemLongClickListener<AutoAccountListInfo>, TitleBarView.RightTextClick{
	private RecyclerView mRecycleView;													
	private AutoAccountListAdapter mAdapter;
	/**
	 * Shared with the adapter. initDate refills this same list rather than replacing it.
	 */
	private List<AutoAccountListInfo> mDateList = new ArrayList<>();
	
	@Override										
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_autoaccount);
		initView();
		initDate();
	}

	private void initView() {
		setTitle("周期记账", 2,"新建");
		mRecycleView = (RecyclerView) findViewById(R.id.autoaccount_rv_main);
		mRecycleView.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		mRecycleView.setItemAnimator(new DefaultItemAnimator());
		mAdapter = new AutoAccountListAdapter(this, mDateList,this);
		mRecycleView.setAdapter(mAdapter);
		mTitle.setRightTextClickListener(this);
	}

	private void initDate() {
		mDateList.clear();
		
		// Columns are read by position: 0 category name, 1 image name, 2 money, 3 timeType, 4
		// entry _id, 5 bindId. Only rows whose categoryId matches a CATEGORY row appear.
		String sql = "select c.name,c.imageclickname,a.money,a.timeType,a._id,a.bindId from AUTOACCOUNT as a,CATEGORY as c "
				+ "where a.userId=? and a.isDel=0 and a.categoryId=c._id";
		Cursor cursor = dbManger.selctorDate(sql, new String[]{Utils.getUserId()+""});
		// On a null cursor the list stays empty, but the adapter is still notified.
		if(cursor!= null){
			while (cursor.moveToNext()) {
				AutoAccountListInfo info = new AutoAccountListInfo();
				info.set_id(cursor.getInt(4));
				info.setUserId(Utils.getUserId());
				info.setBindId(cursor.getInt(5));
				info.setCategoryName(cursor.getString(0));
				info.setMoney(cursor.getString(2));
				info.setTimeType(setChongfu(cursor.getInt(3)));
				info.setCategotyImage(cursor.getString(1));
				mDateList.add(info);	
			}
			cursor.close();
		}
		mAdapter.notifyDataSetChanged();
		
	}

	@Override
	public void rightTextClick() {
		startActivityForResult(new Intent(AutoAccountActivity.this, AutoAccountSetActivity.class), 14);
	}

	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only the result code is checked, so AutoAccountSetActivity must return 14 for the list
		// to reload.
		if(resultCode == 14){
			initDate();
		}
	}
	
	@Override
	public void onItemLongClick(final AutoAccountListInfo info) {
		final UserAccountEditDialog dialog = new UserAccountEditDialog(this);
		dialog.show();
		dialog.setOnEditClick(new UserAccountEditDialog.EditClick() {

			@Override
			public void onEditButtonClick(UserAccountDetailListInfo mInfo) {
				// The list item holds only display fields, so the full record is reloaded by _id
				// before editing. If the record is missing, an error toast is shown instead.
				AutoAccountInfo autoInfp = AutoAccountDbManger.getInstece().getAutoAccountInfoById(info.get_id());
				if(autoInfp!= null){
					startActivityForResult(new Intent(AutoAccountActivity.this, AutoAccountSetActivity.class).putExtra("info", autoInfp), 14);
				}else{
					showToast("数据错误");
				}
			}

			@Override
			public void onDelButtonClick(
					UserAccountDetailListInfo mInfo) {
				//弹出警示框确认是否删除
				new AlertDialog.Builder(AutoAccountActivity.this)
				.setTitle("删除条目")
				.setMessage("您将要删除此条自动记账设置，未来的帐目将不会为您继续记录，已经记录的账目将为您保留，要继续吗？")
				.setPositiveButton("确定",new DialogInterface.OnClickListener() {  
		               @Override  
		               public void onClick(DialogInterface dialog, int which) {  
		            	   dialog.dismiss();
		            	   // The delete runs first so that the reload no longer finds the row. The
		            	   // upload service is then started to send the change.
		            	   doDelect(info);	
		            	   initDate();
		            	   startService(new Intent(AutoAccountActivity.this,SyncUploadService.class));
		            	   showToast("删除成功！");
		               }  
		           }).setNegativeButton("取消",new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					}).create()  
		           .show(); 
			}
	    });
	}
	
	/**
	 * Soft-deletes the entry: isDel 1 hides it from initDate, while isUpdate 0 and updateState 2
	 * mark it as a pending change for upload. TASK rows with the same bindId are removed outright,
	 * matching the dialog's promise that future records stop while existing ones are kept.
	 */
	private void doDelect(AutoAccountListInfo  info) {
		//软删除
		ContentValues values = new ContentValues();
    	values.put("isDel",1);
    	values.put("isUpdate",0);
    	values.put("updateTime",System.currentTimeMillis());
    	values.put("updateState",2);
    	dbManger.updateData("AUTOACCOUNT",values, "_id=?",new String[]{info.get_id()+""});
    	
    	dbManger.deleteDate("TASK", "bindId=?", new String[]{info.getBindId()+""});
	}
	
	/**
	 * Maps timeType to a repeat label: 1 daily, 2 weekly, 3 monthly, 4 quarterly. Any other value,
	 * e.g. 0 or 5, keeps the no-repeat default.
	 */
	public  String setChongfu(int type) {
		String s = "不重复";
		switch (type) {
		case 1:
			s =  "每天";
			break;
		case 2:
			s =  "每周";
			break;
		case 3:
			s =  "每月";
			break;
		case 4:
			s =  "每季度";
			break;
		}
		return s;
	}
}
