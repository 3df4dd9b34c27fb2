/*
 * Dialog for editing the nickname. It pre-fills the field with the current name and opens the
 * keyboard on creation. On OK it checks that the trimmed text is 1 to 10 characters long before
 * returning it through SendName. Input that is too long is cut to its first 10 characters in the
 * field and the dialog stays open, so the user must confirm again; Cancel hides the keyboard and
 * closes without a callback.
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
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;

/**
 * 修改昵称弹窗
 */
public class InputNameDialog extends Dialog implements View.OnClickListener {

    /**
     * Current nickname from the caller; null, empty or the placeholder 昵称 leave the field blank.
     */
    private String oldName;
    private View view;

    private Button mBtn_quxiao;
    private Button mBtn_ok;
    private TextView mTv_tishi;
    private EditText mEt_main;
    private InputMethodManager inputManager; // 键盘


    public InputNameDialog(Context context, String oldName) {
        super(context, R.style.Dialog);
        this.oldName = oldName;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_addaccountbook, null);
        this.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        // Asks for a visible keyboard and a resizing window before the views are wired.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView();

        inputManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); // 显示键盘
    }


    private void initView() {
        mBtn_quxiao = (Button) view.findViewById(R.id.addaccount_btn_quxiao);
        mBtn_ok = (Button) view.findViewById(R.id.addaccount_btn_ok);
        mTv_tishi = (TextView) view.findViewById(R.id.addaccount_tv_hint);
        mEt_main = (EditText) view.findViewById(R.id.addaccount_et_main);
        mTv_tishi.setText(getContext().getString(R.string.nicheng_tishi));
        mBtn_quxiao.setOnClickListener(this);
        mBtn_ok.setOnClickListener(this);
        if (oldName != null) {
            // Treats the placeholder 昵称 like no name, so the user starts from an empty field
            // instead of editing the placeholder.
            if (oldName.equals("") || oldName.equals("昵称")) {
                mEt_main.setText("");
            } else {
                mEt_main.setText(oldName);
                // Puts the cursor after the pre-filled name; e.g. for "Tom" it lands at index 3.
                mEt_main.setSelection(mEt_main.getText().toString().length());
            }
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addaccount_btn_quxiao:
                inputManager.hideSoftInputFromWindow(mEt_main.getWindowToken(), 0); // 隐藏键盘
                dismiss();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                break;
            case R.id.addaccount_btn_ok:
                String name = mEt_main.getText().toString().trim();
                // Length is counted after trim, in chars; e.g. "  abc  " counts as 3.
                if (name.length() == 0) {
                    Toast.makeText(getContext(), "昵称不能为空", Toast.LENGTH_SHORT).show();
                } else if (name.length() > 10) {
                    Toast.makeText(getContext(), "昵称最多输入10个字哦亲", Toast.LENGTH_SHORT).show();
                    mEt_main.setText(name.substring(0, 10));
                    mEt_main.setSelection(10);
                } else {
                    inputManager.hideSoftInputFromWindow(mEt_main.getWindowToken(), 0); // 隐藏键盘
                    dismiss();
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    if (listener != null) {
                        // Reads the field again instead of using name; both hold the same trimmed
                        // text at this point.
                        listener.date(mEt_main.getText().toString().trim());// 回调
                    }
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

    // 回调
    private SendName listener;

    public void setCallBack(SendName listener) {
        this.listener = listener;
    }

    /**
     * Receives the accepted nickname, 1 to 10 characters after trimming.
     */
    public interface SendName {

        void date(String name);// 修改昵称
    }
}
