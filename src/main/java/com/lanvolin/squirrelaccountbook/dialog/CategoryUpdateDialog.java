/*
 * A dialog that asks for a new name for a category: it inflates the add-account-book layout, puts
 * the old name into the hint text and opens the soft keyboard. Either button hides the keyboard
 * and dismisses; OK then passes the entered text to the SendNewCategory callback registered
 * through setCallBack.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;

public class CategoryUpdateDialog extends Dialog implements
		android.view.View.OnClickListener {
	private Button mBtn_quxiao;
	private Button mBtn_ok;
	private TextView mTv_tishi;
	private EditText mEt_main;
	private InputMethodManager inputManager;
	private String oldCategoryname;

	private View view;

	/**
	 * The old name is stored here for initView, which fills the hint during onCreate.
	 */
	public CategoryUpdateDialog(Context context,String oldname) {
		super(context, R.style.Dialog);
		this.oldCategoryname=oldname;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		LayoutInflater inflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		view = inflater.inflate(R.layout.dialog_addaccountbook, null);
		addContentView(view,
				new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT));
		// Resizes the window for the keyboard and asks for it to be shown as the dialog opens.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE
				| WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE);
		initView();
		inputManager = (InputMethodManager) getContext().getSystemService(
				Context.INPUT_METHOD_SERVICE);
		// Forces the soft keyboard open as the dialog appears. Both buttons hide it again.
		inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);

	}

	private void initView() {
		mBtn_quxiao = (Button) view.findViewById(R.id.addaccount_btn_quxiao);
		mBtn_ok = (Button) view.findViewById(R.id.addaccount_btn_ok);
		mTv_tishi = (TextView) view.findViewById(R.id.addaccount_tv_hint);
		mEt_main= (EditText) view.findViewById(R.id.addaccount_et_main);
		// An empty old name keeps the layout's own hint text.
		if (!"".equals(oldCategoryname)) {
			mTv_tishi.setText("您将要‘"+oldCategoryname+"’类别修改为");
		}

		mBtn_quxiao.setOnClickListener(this);
		mBtn_ok.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.addaccount_btn_quxiao:
			inputManager.hideSoftInputFromWindow(mEt_main.getWindowToken(), 0); // 隐藏键盘
			this.dismiss();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			break;
		case R.id.addaccount_btn_ok:
			inputManager.hideSoftInputFromWindow(mEt_main.getWindowToken(), 0); // 隐藏键盘
			this.dismiss();
			getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
			// The text goes out after dismiss, exactly as typed and possibly empty; with no
			// callback set, OK only closes the dialog.
			if (listener!=null) {
				listener.date(mEt_main.getText().toString());
				
			}
			
			break;

		default:
			break;
		}
	}

	@Override
	public void show() {
		super.show();
	}
	
	
	private SendNewCategory listener;
	public void setCallBack(SendNewCategory listener){
		this.listener=listener;
	}
	
	/**
	 * Receives the edit field's raw text when OK is tapped.
	 */
	public interface SendNewCategory{
		public void date(String content);
	}
}
