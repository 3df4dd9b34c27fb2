/*
 * A single text-entry dialog that asks for an account book name, a squirrel nickname or a custom
 * category name, depending on its type. onCreate inflates the layout, forces the soft keyboard
 * open, and calls initView to set the input filters and the hint for that type. Both buttons hide
 * the keyboard and dismiss the dialog. OK then checks the trimmed text and either shows a toast
 * for that type or passes the text to the SendAccountBook callback. The callback must be set with
 * setCallBack before OK is tapped, or the entered text goes nowhere.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.InputFilter;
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
import com.lanvolin.squirrelaccountbook.utils.Utils;

public class AddAccountBookDialog extends Dialog implements
        android.view.View.OnClickListener {
    private SendAccountBook listener;
    private EditText mEt_main ;
    private TextView mTv_tishi;
    private Button mBtn_quxiao ,mBtn_ok ;
    private View view;
    /**
     * Selects the hint and the empty-input message. 0 means an account book, 2 means a nickname,
     * and any other value means a custom category.
     */
    private int mType;
    private InputMethodManager inputManager ;
    public AddAccountBookDialog(Context context,int type) {
        super(context, R.style.Dialog);
        mType=type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This call comes before addContentView, because a window feature cannot be requested once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = ((LayoutInflater) this.getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dialog_addaccountbook, null);
        this.addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        this.getWindow()
                .setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                                | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView();
        inputManager = (InputMethodManager) getContext().getSystemService(
                Activity.INPUT_METHOD_SERVICE);
        // The keyboard is forced open here, and the hideSoftInputFromWindow calls in onClick close
        // it again.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
    }

    private void initView() {
        mBtn_quxiao = (Button) view
                .findViewById(R.id.addaccount_btn_quxiao);
        mBtn_ok = (Button) view
                .findViewById(R.id.addaccount_btn_ok);
        mTv_tishi = (TextView) view.findViewById(R.id.addaccount_tv_hint);
        mEt_main = (EditText) view.findViewById(R.id.addaccount_et_main);
        // Input is passed through emojiFilter and capped at 5 characters, so pasting "Groceries"
        // keeps only "Groce".
        mEt_main.setFilters(new InputFilter[]{Utils.emojiFilter, new InputFilter.LengthFilter(5)});
        if(mType==0){
            mTv_tishi.setText("请输入账本名称");
        }else if(mType==2){
            mTv_tishi.setText("您可以给您的松鼠起个昵称");
        }else{
            mTv_tishi.setText("请输入自定义类别名称");
        }
        mBtn_quxiao.setOnClickListener(this);
        mBtn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addaccount_btn_quxiao:
                inputManager.hideSoftInputFromWindow(mEt_main.getWindowToken(), 0); // 隐藏键盘
                AddAccountBookDialog.this.dismiss();
                // The keyboard is hidden and the soft input mode set to hidden, to undo the
                // forced show from onCreate.
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                break;
            case R.id.addaccount_btn_ok:
                inputManager.hideSoftInputFromWindow(mEt_main.getWindowToken(), 0); // 隐藏键盘
                // The dialog closes before the input is checked, so an empty entry still closes it
                // and the user has to open it again.
                AddAccountBookDialog.this.dismiss();
                getWindow().setSoftInputMode(
                        WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                // Text made only of spaces trims to length 0 and counts as empty. It produces the
                // toast and the callback is not called.
                if (mEt_main.getText().toString().trim().length() == 0) {
                    if(mType==0){
                        Toast.makeText(getContext(), "请输入账本名称", Toast.LENGTH_SHORT)
                                .show();
                    }else if(mType==2){
                        Toast.makeText(getContext(), "昵称不能为空", Toast.LENGTH_SHORT)
                                .show();
                    }else{
                        Toast.makeText(getContext(), "类别名字不能为空", Toast.LENGTH_SHORT)
                                .show();
                    }
                } else {
                    // The trimmed text is delivered, so " Food" becomes "Food". Nothing is sent if
                    // no callback was set.
                    if (listener != null)
                        listener.date(mEt_main.getText().toString().trim());
                }
                break;
            default:
                break;
        }
    }
    @Override
    public void show(){
        super.show();
    }
    public void setCallBack(SendAccountBook listener) {
        this.listener = listener;
    }

    /**
     * Callback that receives the trimmed, non-empty name entered by the user.
     */
    public interface SendAccountBook {
        void date(String accountbook);
    }
}
