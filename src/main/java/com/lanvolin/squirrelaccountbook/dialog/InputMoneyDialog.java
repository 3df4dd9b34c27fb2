/*
 * Dialog that reads an amount from a text field and opens the soft keyboard as soon as it is
 * created. OK validates the trimmed text in steps: it must be non-empty, accepted by
 * Utils.isNumber, then within ±999999999. The first failed step shows a toast and leaves the
 * dialog open. Only a valid value hides the keyboard, closes the dialog and passes the parsed
 * double to the SendMoney callback; Cancel only hides the keyboard and closes.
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
 * 输入金额
 */
public class InputMoneyDialog extends Dialog implements View.OnClickListener {
    private View view;
    private Button mBtn_quxiao;
    private Button mBtn_ok;
    private TextView mTv_tishi;
    private EditText mEt_main;
    /**
     * Assigned in onCreate; both buttons use it to hide the keyboard, and the buttons are wired in
     * the same method.
     */
    private InputMethodManager inputManager; // 键盘


    public InputMoneyDialog(Context context) {
        super(context, R.style.Dialog);
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        LayoutInflater inflater = (LayoutInflater) getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = inflater.inflate(R.layout.dialog_yueedit, null);
        this.addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        // Asks for a visible keyboard and lets the window resize, so the field and buttons stay
        // above the keyboard.
        getWindow().setSoftInputMode(
                WindowManager.LayoutParams.SOFT_INPUT_STATE_VISIBLE
                        | WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


        initView();
        inputManager = (InputMethodManager) getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        // toggleSoftInput flips the keyboard's state. Here it opens the keyboard; onClick hides
        // it from the field's window.
        inputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0); // 显示键盘

    }


    private void initView() {
        mBtn_quxiao = (Button) view.findViewById(R.id.yueedit_btn_quxiao);
        mBtn_ok = (Button) view.findViewById(R.id.yueedit_btn_ok);
        mTv_tishi = (TextView) view.findViewById(R.id.yueedit_tv_hint);
        mEt_main = (EditText) view.findViewById(R.id.yueedit_et_main);
        // The hint is set in code and replaces whatever text the layout holds.
        mTv_tishi.setText("请输入金额");
        mBtn_quxiao.setOnClickListener(this);
        mBtn_ok.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.yueedit_btn_quxiao:
                inputManager.hideSoftInputFromWindow(mEt_main.getWindowToken(), 0); // 隐藏键盘
                dismiss();
                // Hides the keyboard and sets hidden mode, so the keyboard opened in onCreate goes
                // away with the dialog.
                getWindow()
                        .setSoftInputMode(
                                WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                break;
            case R.id.yueedit_btn_ok:
                // Whitespace is trimmed before any check, so input made only of spaces counts as
                // empty.
                String money = mEt_main.getText().toString().trim();
                if (money.length() == 0) {
                    Toast.makeText(getContext(), "金额不能为空", Toast.LENGTH_SHORT).show();
                } else {
                    boolean isone = Utils.isNumber(money);
                    if (!isone) {
                        Toast.makeText(getContext(), "金额输入有误", Toast.LENGTH_SHORT).show();
                    } else {
                        // Parsing runs only after Utils.isNumber has accepted the string.
                        double m = Double.parseDouble(money);
                        // The limits themselves pass: 999999999 is accepted and 1000000000 shows
                        // 金额输入过大. Negative amounts down to -999999999 are accepted too.
                        if (m > 999999999) {
                            Toast.makeText(getContext(), "金额输入过大", Toast.LENGTH_SHORT).show();
                        } else if (m < -999999999) {
                            Toast.makeText(getContext(), "金额输入过小", Toast.LENGTH_SHORT).show();
                        } else {
                            inputManager.hideSoftInputFromWindow(mEt_main.getWindowToken(), 0); // 隐藏键盘
                            dismiss();
                            getWindow()
                                    .setSoftInputMode(
                                            WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
                            // The callback gets the parsed double, not the text; e.g. "12.50"
                            // arrives as 12.5.
                            if (listener != null) {
                                listener.date(m);// 回调
                            }
                        }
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
    private SendMoney listener;

    public void setCallBack(SendMoney listener) {
        this.listener = listener;
    }

    /**
     * Receives the validated amount after the dialog has closed.
     */
    public interface SendMoney {

        void date(double money);
    }
}
