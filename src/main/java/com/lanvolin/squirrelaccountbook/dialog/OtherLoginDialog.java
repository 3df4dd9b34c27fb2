/*
 * Shows a title-less confirm/cancel dialog saying the account was logged in on another device, and
 * reports which button was pressed through the onOkClick callback. onCreate inflates the layout
 * and routes both buttons to onClick. show() checks the overlay permission first and either raises
 * a system-alert window or falls back to a toast. The listener is read only when a button is
 * pressed, so setCallBack can come before or after show().
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.Manifest;
import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.ToastUtils;

public class OtherLoginDialog extends Dialog implements View.OnClickListener {
    private View view;

    private Button mBtn_quxiao;
    private Button mBtn_ok;

    public OtherLoginDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Must run before any content is added to the window, so it comes ahead of addContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.dialog_otherlogin, null);
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initView();
    }

    private void initView() {
        mBtn_quxiao = view.findViewById(R.id.otherlogin_btn_quxiao);
        mBtn_ok = view.findViewById(R.id.otherlogin_btn_ok);
        mBtn_quxiao.setOnClickListener(this);
        mBtn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both branches dismiss first and then notify; with no listener set, a press only closes
        // the dialog.
        switch (v.getId()) {
            case R.id.otherlogin_btn_quxiao:
                dismiss();
                if (listener != null) {
                    listener.onCancalClick(OtherLoginDialog.this);
                }
                break;
            case R.id.otherlogin_btn_ok:
                dismiss();
                if (listener != null) {
                    listener.onOkClick();
                }
                break;
        }
    }

    @Override
    public void show() {
        int checkPermission = ContextCompat.checkSelfPermission(MeApplication.getApplication(), Manifest.permission.SYSTEM_ALERT_WINDOW);
        if (checkPermission != PackageManager.PERMISSION_GRANTED) {
            // Without the permission the dialog is never shown and neither callback fires; the
            // user gets only this toast.
            ToastUtils.showToast("您的松鼠在另一台设备登录，如非本人操作，请重新登录");
        } else {
            getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
            // Not cancelable, so back or an outside touch cannot close it; only the two buttons
            // can.
            setCancelable(false);
            super.show();
        }
    }

    private onOkClick listener;

    public void setCallBack(onOkClick listener) {
        this.listener = listener;
    }


    public interface onOkClick {
        void onCancalClick(Dialog dialog);

        void onOkClick();
    }

}
