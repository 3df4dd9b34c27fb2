/*
 * Shows a titleless dialog where the user types an account balance, validates it, and hands the
 * parsed number to a registered SendMoney callback. onCreate inflates the layout, asks for the
 * soft keyboard and calls initView, which routes both buttons to onClick. Cancel hides the
 * keyboard and dismisses. OK rejects empty, non-numeric or out-of-range text with a toast and
 * keeps the dialog open; otherwise it dismisses and calls back. The listener is read only when OK
 * succeeds, so setCallBack may be called at any point before that.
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
import com.lanvolin.squirrelaccountbook.utils.Utils;

/**
 * 余额修改Dialog
 *
 */
public class YueEditDialog extends Dialog implements View.OnClickListener {
    private EditText mEt_main;
    private View view;
    private TextView mTv_tishi;
    private InputMethodManager inputManager;
    private Button mBtn_quxiao;
    private Button mBtn_ok;

    public YueEditDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // Inflated with a null parent, so the WRAP_CONTENT params passed to addContentView on the
        // next line decide the dialog's size.
        view = ((LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_yueedit, null);
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Requests a visible keyboard and lets the window resize so the input field is not covered
        // by it.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
        initView();
        inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // This is a toggle, not a plain show. Each close path hides the keyboard from the
        // field's window.
        inputManager.toggleSoftInput(2, 0);
    }


    private void initView() {
        mBtn_quxiao = (Button) view.findViewById(R.id.yueedit_btn_quxiao);
        mBtn_ok = (Button) view.findViewById(R.id.yueedit_btn_ok);
        mTv_tishi = (TextView) view.findViewById(R.id.yueedit_tv_hint);
        mEt_main = (EditText) view.findViewById(R.id.yueedit_et_main);
        mTv_tishi.setText("请输入账户余额");
        mBtn_quxiao.setOnClickListener(this);
        mBtn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yueedit_btn_quxiao:
                inputManager.hideSoftInputFromWindow(mEt_main.getWindowToken(), 0); // 隐藏键盘
                dismiss();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

                break;
            case R.id.yueedit_btn_ok:
                // Checks run in order: empty, then Utils.isNumber, then range. Each failure shows
                // a toast and returns early, leaving the dialog and keyboard up.
                String money = mEt_main.getText().toString().trim();
                if(money.length()==0){
                    Toast.makeText(getContext(), "金额不能为空", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(!Utils.isNumber(money)){
                    Toast.makeText(getContext(), "金额输入有误", Toast.LENGTH_SHORT).show();
                    return;
                }
                double m= Double.parseDouble(money);
                // Both bounds are inclusive: 999999999 passes, while 1000000000 shows 金额输入过大 and
                // -1000000000 shows 金额输入过小.
                if(m>999999999D){
                    Toast.makeText(getContext(), "金额输入过大", Toast.LENGTH_SHORT).show();
                    return;
                }
                if(m<-999999999D){
                    Toast.makeText(getContext(), "金额输入过小", Toast.LENGTH_SHORT).show();
                    return;
                }
                inputManager.hideSoftInputFromWindow(mEt_main.getWindowToken(), 0); // 隐藏键盘
                dismiss();
                getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                // The callback runs after dismiss, so the receiver sees the dialog already closed.
                // With no listener set, OK validates and closes but delivers nothing.
                if (listener != null) {
                    listener.date(m);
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

    //数据回调

    public interface SendMoney {
        public void date(double money);
    }

    /**
     * Stays null until setCallBack is called.
     */
    private SendMoney listener;

    public void setCallBack(SendMoney listener) {
        this.listener = listener;
    }

}
