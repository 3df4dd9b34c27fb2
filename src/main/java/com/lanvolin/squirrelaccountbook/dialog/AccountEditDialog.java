/*
 * A title-less popup with edit and delete buttons for one account item. Each button first
 * dismisses the dialog, then calls its listener if one is set. The edit listener receives the
 * AccountListInfo stored through setmInfo; the delete listener receives nothing.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.app.ActionBar;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.AccountListInfo;

public class AccountEditDialog extends Dialog implements View.OnClickListener {
	private Button mBtn_edit;
	private Button mBtn_del;
	// 编辑菜单监听器
	private EditClick mEditClick;
	// 删除菜单监听器
	private DelClick mDelClick;
	private View view;
	/**
	 * Passed to the edit listener at click time and stays null unless setmInfo was called first.
	 */
	private AccountListInfo   mInfo;

	public AccountListInfo getmInfo() {
		return mInfo;
	}

	public void setmInfo(AccountListInfo mInfo) {
		this.mInfo = mInfo;
	}

	public AccountEditDialog(Context context, int theme) {
		super(context, theme);
	}

	/**
	 * Uses the R.style.Dialog theme.
	 */
	public AccountEditDialog(Context context) {
		super(context, R.style.Dialog);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 去掉 dialog 的标题
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with no parent, so the root's layout params are dropped; addContentView below
		// supplies WRAP_CONTENT instead.
		view = inflater.inflate(R.layout.dialog_accountedit, null);
		this.addContentView(view, new ViewGroup.LayoutParams(
				ActionBar.LayoutParams.WRAP_CONTENT,
				ActionBar.LayoutParams.WRAP_CONTENT));
		// Must run after inflation, since it looks the buttons up in view.
		initView();
	}

	private void initView() {
		mBtn_edit = (Button) view.findViewById(R.id.accountedit_edit);
		mBtn_del = (Button) view.findViewById(R.id.accountedit_del);
		mBtn_edit.setOnClickListener(this);
		mBtn_del.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The dialog is dismissed before the listener runs, so a listener that opens another
		// dialog does not stack it on this one.
		switch (v.getId()) {
		case R.id.accountedit_edit:// 编辑
			this.dismiss();
			if (mEditClick != null) {
				mEditClick.onEditButtonClick(mInfo);
			}
			break;

		case R.id.accountedit_del:// 删除
			dismiss();
			if (mDelClick != null) {
				mDelClick.onDelButtonClick();
			}
			break;
		}
	}

	public interface EditClick {
		public void onEditButtonClick(AccountListInfo info);
	}

	public interface DelClick {
		public void onDelButtonClick();
	}

	public void setOnEditClick(EditClick editClick) {
		mEditClick = editClick;
	}

	public void setOnDelClick(DelClick delClick) {
		mDelClick = delClick;
	}
}
