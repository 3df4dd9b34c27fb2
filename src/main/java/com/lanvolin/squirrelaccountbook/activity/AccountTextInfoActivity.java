/*
 * Lets the user type a note of at most 50 characters or pick one of their saved labels, and
 * returns the choice to the calling screen with result code 3. Labels are loaded from the LABLE
 * table for the current user with Count summed per Content; typing replaces the label header with
 * matching Contents, and tapping one fills the input. Confirming a long-press deletion
 * soft-deletes the label and sets isDelLabel, after which leaving by back, OK or a tag tap reports
 * "isdel" and starts SyncUploadService. Results carry "label", "type" (0 for an existing label, 1
 * otherwise) and "isdel", or "isdel" and "back" when going back.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.TextInfoLabelAdapter;
import com.lanvolin.squirrelaccountbook.adapter.TextInfoTextAdapter;
import com.lanvolin.squirrelaccountbook.bean.LabelInfo;
import com.lanvolin.squirrelaccountbook.dialog.InfoLongClickDialog;
import com.lanvolin.squirrelaccountbook.myview.FlawLayout.FlowLayout;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.List;

/**
 * 标签选择
 */
public class AccountTextInfoActivity extends BaseActivity implements View.OnClickListener, TextWatcher {
	private ImageView mIv_back;
	private EditText mEt_main;
	private TextView mTv_ok;
	private RecyclerView mRv_main;
	private TextInfoLabelAdapter mLabelAdapter;
	private TextInfoTextAdapter mTextAdapter;
	/**
	 * Labels shown by mLabelAdapter; onTagClick and onTagLongClick index into this list by
	 * position.
	 */
	private List<LabelInfo> mList = new ArrayList<LabelInfo>();
	/**
	 * Contents matching the typed text, filled by afterTextChanged and shown by mTextAdapter.
	 */
	private List<String> list = new ArrayList<String>();
	/**
	 * Set only after a confirmed delete and never cleared; every exit path then reports it and
	 * starts the upload.
	 */
	private boolean isDelLabel = false;// 是否删除过标签

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_textinfo);
		initView();
		initDate();
	}

	private void initView() {
		mIv_back = (ImageView) findViewById(R.id.textinfo_iv_back);
		mEt_main = (EditText) findViewById(R.id.textinfo_et_input);
		mTv_ok = (TextView) findViewById(R.id.textinfo_tv_ok);
		mRv_main = (RecyclerView) findViewById(R.id.textinfo_rv_main);
		mRv_main.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false));
		mRv_main.setItemAnimator(new DefaultItemAnimator());
		mRv_main.setHasFixedSize(true);
		mIv_back.setOnClickListener(this);
		mTv_ok.setOnClickListener(this);
		mEt_main.addTextChangedListener(this);
		// The filter stops input at 50 characters, and afterTextChanged shows the warning toast
		// once the length reaches that cap.
		mEt_main.setFilters(new InputFilter[] { new InputFilter.LengthFilter(50) });

		mLabelAdapter = new TextInfoLabelAdapter(this, mList);
		// mTextAdapter receives mLabelAdapter and controls the header through showHead/hideHead,
		// so changes to mList are refreshed by notifying mTextAdapter.
		mTextAdapter = new TextInfoTextAdapter(this, list, mLabelAdapter);
		mRv_main.setAdapter(mTextAdapter);
		mTextAdapter.setOnItemClickListener(new TextInfoTextAdapter.OnItemClickListener() {

			@Override
			public void OnItemClick(String text) {
				mEt_main.setText(text);
				mEt_main.setSelection(text.length());
			}

			@Override
			public void onTagClick(View view, int position, FlowLayout parent) {
				// 拿到标签内容
				LabelInfo info = mList.get(position);
				if (info == null || Utils.isBlank(info.getContent())) {
					return;
				}
				Intent intent = new Intent();
				intent.putExtra("label", info.getContent());
				intent.putExtra("type", 0);
				intent.putExtra("isdel", isDelLabel);
				// Type 0 because the tapped label comes from the stored list.
				setResult(3, intent);
				finish();

				if (isDelLabel) {
					// finish only schedules the close, so this call still runs and starts the
					// upload service.
					uploadLabel();
				}
			}

			/**
			 * 标签长按删除
			 */
			@Override
			public void onTagLongClick(View view, int position, final FlowLayout parent) {
				final LabelInfo info = mList.get(position);
				if (info == null || Utils.isBlank(info.getContent())) {
					return; 
				}
				InfoLongClickDialog dialog = new InfoLongClickDialog(AccountTextInfoActivity.this, info);
				dialog.show();

				dialog.setCallBack(new InfoLongClickDialog.onOkClick() {

					@Override
					public void onClick(LabelInfo info2) {
						ContentValues values = new ContentValues();
						// Soft delete of every row with this Content for the user: Count 0 keeps
						// it out of initDate's Count>1 query, and the update fields record the
						// change.
						values.put("Count", 0);
						values.put("isUpdate", 0);
						values.put("updateTime", System.currentTimeMillis());
						values.put("updateState", 1);
						dbManger.updateData("LABLE", values, "Content=? and userId=?", new String[] { info2.getContent(), Utils.getUserId() + "" });

						// 从集合中移除
						mList.remove(info2);
						mTextAdapter.notifyDataSetChanged();
						// If the deleted label is the current input, the input and the label
						// adapter's selection are cleared as well.
						if (mEt_main.getText().toString().equals(info2.getContent())) {
							mEt_main.setText("");
							mLabelAdapter.setSelLabel("");
						}
						showToast("删除成功");

						// 需要更新
						isDelLabel = true;
					}
				});
			}
		});
	}

	private void initDate() {
		// 初始化标签(对Count进行叠加，删去count==0和content='其它'的标签)
		String sql = "select sum(Count) as sc,* from LABLE where userId=? and Count>? and content != '其它' and updateState!=2 group by Content order by sc desc limit 0,50";
		Cursor cursor = dbManger.selctorDate(sql, new String[] { Utils.getUserId() + "", 1 + "" });
		if (cursor != null) {
			mList.clear();
			while (cursor.moveToNext()) {
				LabelInfo info = new LabelInfo();
				info.setContent(cursor.getString(cursor.getColumnIndex("Content")));
				info.setCount(cursor.getInt(cursor.getColumnIndex("sc")));
				info.setState(0);
				if (info.getContent() == null || info.getContent().equals("其它")) {
					// 空内容和“其它”不添加进去
					continue;
				}
				mList.add(info);
			}
			cursor.close();
		}
		mTextAdapter.notifyDataSetChanged();

		String text = getIntent().getStringExtra("beizhu");
		if (!Utils.isBlank(text)) {
			// setText fires afterTextChanged, so a prefilled note immediately runs the search and
			// hides the label header.
			mEt_main.setText(text);
			mEt_main.setSelection(text.length());
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count) {
	}

	@Override
	public void afterTextChanged(Editable s) {
		if (s.length() >= 50) {
			showToast("只能输入50个字哦亲...");
		}
		// Unlike initDate, this search has no Count filter and no limit.
		if (s.length() != 0) {
			String sql = "select sum(Count) as sc,* from LABLE where userId=? and updateState!=2 and Content like ? group by Content order by sc desc";
			Cursor cursor = dbManger.selctorDate(sql, new String[] { Utils.getUserId() + "", "%" + s.toString() + "%" });
			// 搜索结果为空时保留原列表
			if (cursor != null && cursor.getCount() != 0) {
				list.clear();
				while (cursor.moveToNext()) {
					list.add(cursor.getString(cursor.getColumnIndex("Content")));
				}
				cursor.close();
			} else if (cursor != null) {
				cursor.close();
			}
			mTextAdapter.notifyDataSetChanged();
		} else {
			list.clear();
			mTextAdapter.notifyDataSetChanged();
		}

		// The label header is shown only while the input is empty.
		if (s.length() > 0) {
			mTextAdapter.hideHead();
		} else {
			mTextAdapter.showHead();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.textinfo_iv_back:
			Intent intent1 = new Intent();
			intent1.putExtra("isdel", isDelLabel);
			intent1.putExtra("back", 1);
			setResult(3, intent1);
			finish();

			if (isDelLabel) {
				uploadLabel();
			}
			break;
		case R.id.textinfo_tv_ok:
			String lable = mEt_main.getText().toString();
			Intent intent = new Intent();
			intent.putExtra("label", lable);
			// 已存在的标签Type为0，否则为1
			String sql = "select sum(Count) as sc,* from LABLE where userId=? and Count>? and Content=? and updateState!=2 and Content!='其它' group by Content order by sc desc limit 0,20";
			Cursor cursor = dbManger.selctorDate(sql, new String[] { Utils.getUserId() + "", 1 + "", lable });
			if (cursor != null) {
				if (cursor.getCount() != 0) {
					intent.putExtra("type", 0);
				} else {
					intent.putExtra("type", 1);
				}
				cursor.close();
			} else {
				// A null cursor is treated as a new label.
				intent.putExtra("type", 1);
			}
			intent.putExtra("isdel", isDelLabel);
			setResult(3, intent);
			finish();// 结束资源

			if (isDelLabel) {
				uploadLabel();
			}
			break;

		default:
			break;
		}
	}

	private void uploadLabel() {
		// 上传服务器
		startService(new Intent(AccountTextInfoActivity.this, SyncUploadService.class));
	}

}
