/*
 * General text-input dialog driven by an InputDialogInfo, which supplies the title, the initial
 * text, the maximum length and the two error messages. It opens the keyboard on creation. On OK it
 * applies the same checks as the nickname dialog but with the configured limit: empty text shows
 * the blank hint, and text that is too long is cut to the limit and shows the over-length hint.
 * Accepted text closes the dialog and is passed, trimmed, to SendName. The info must be set before
 * onCreate, because initView reads it.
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
 * 通用文字输入弹窗
 */
public class InputPulsDialog extends Dialog implements View.OnClickListener {
    private View view;

    private Button mBtn_quxiao;
    private Button mBtn_ok;
    private TextView mTv_tishi;
    private EditText mEt_main;
    private InputMethodManager inputManager; // 键盘

    /**
     * Must not be null: initView reads the title and old text from it, and every OK press reads
     * its limit and hints.
     */
    private InputDialogInfo mInfo;

    public InputPulsDialog(Context context, InputDialogInfo info) {
        super(context, R.style.Dialog);
        mInfo = info;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_input_plus, null);
        this.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView();

        inputManager = (InputMethodManager)getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); // 显示键盘
    }


    private void initView() {
        mBtn_quxiao = (Button) view.findViewById(R.id.inputdialogplus_btn_quxiao);
        mBtn_ok = (Button) view.findViewById(R.id.inputdialogplus_btn_ok);
        mTv_tishi = (TextView) view.findViewById(R.id.inputdialogplus_tv_hint);
        mEt_main = (EditText) view.findViewById(R.id.inputdialogplus_et_main);
        mTv_tishi.setText(mInfo.getmTitle());
        mBtn_quxiao.setOnClickListener(this);
        mBtn_ok.setOnClickListener(this);
        // The field is pre-filled only when the old text is non-null, with the cursor placed after
        // its last character; null starts the field empty.
        if(mInfo.getoLdText() != null){
            mEt_main.setText(mInfo.getoLdText());
            mEt_main.setSelection(mEt_main.getText().toString().length());
        }
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.inputdialogplus_btn_quxiao:
                inputManager.hideSoftInputFromWindow(mEt_main.getWindowToken(), 0); // 隐藏键盘
                dismiss();
                // Hidden mode plus hiding from the field's window before dismissing closes the
                // keyboard that onCreate opened.
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                break;
            case R.id.inputdialogplus_btn_ok:
                String name = mEt_main.getText().toString().trim();
                if (name.length() == 0) {
                    Toast.makeText(getContext(), mInfo.getmBlankErrorHint(), Toast.LENGTH_SHORT).show();
                } else if (name.length() > mInfo.getmLenth()) {
                    Toast.makeText(getContext(), mInfo.getmOverLenthHint(), Toast.LENGTH_SHORT).show();
                    mEt_main.setText(name.substring(0, mInfo.getmLenth()));
                    mEt_main.setSelection(mInfo.getmLenth());
                } else {
                    inputManager.hideSoftInputFromWindow(mEt_main.getWindowToken(), 0); // 隐藏键盘
                    dismiss();
                    getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                    if (listener != null) {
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
     * Receives the accepted text, trimmed, non-empty and no longer than mLenth.
     */
    public interface SendName {
        void date(String name);
    }
    /**
     * Settings filled in by the caller through setters before the dialog is created; unset strings
     * stay null and mLenth stays 0.
     */
    public static class InputDialogInfo{
        /**
         * Maximum trimmed length accepted on OK, also used as the cut point and cursor position
         * for text that is too long.
         */
        private int mLenth;
        private String mTitle;
        private String mBlankErrorHint;
        private String mOverLenthHint;
        /**
         * Initial text for the field; null means the field starts empty.
         */
        private String oLdText;

        public String getoLdText() {
            return oLdText;
        }

        public void setoLdText(String oLdText) {
            this.oLdText = oLdText;
        }

        public int getmLenth() {
            return mLenth;
        }

        public void setmLenth(int mLenth) {
            this.mLenth = mLenth;
        }

        public String getmTitle() {
            return mTitle;
        }

        public void setmTitle(String mTitle) {
            this.mTitle = mTitle;
        }

        public String getmBlankErrorHint() {
            return mBlankErrorHint;
        }

        public void setmBlankErrorHint(String mBlankErrorHint) {
            this.mBlankErrorHint = mBlankErrorHint;
        }

        public String getmOverLenthHint() {
            return mOverLenthHint;
        }

        public void setmOverLenthHint(String mOverLenthHint) {
            this.mOverLenthHint = mOverLenthHint;
        }
    }
}
