/*
 * Two-button alert dialog using the Dialog style and shown as a system alert window. onCreate
 * inflates dialog_crash and wires both buttons. Either button dismisses the dialog and then calls
 * the single onOkClick callback, so the caller cannot tell which button was pressed.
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
import android.widget.Button;

import com.lanvolin.squirrelaccountbook.R;

/*错误提醒对话框*/
public class CrashDialog extends Dialog implements View.OnClickListener {
    private Button mBtn_quxiao, mBtn_ok;
    private View view;
    /**
     * May be null, in which case the buttons only dismiss the dialog.
     */
    private onOkClick listener;

    public CrashDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        view = ((LayoutInflater) getContext().getSystemService(
                Context.LAYOUT_INFLATER_SERVICE)).inflate(
                R.layout.dialog_crash, null);
        this.addContentView(view, new ViewGroup.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        initView();
    }

    private void initView() {
        mBtn_quxiao = (Button) view.findViewById(R.id.crash_btn_quxiao);
        mBtn_ok = (Button) view.findViewById(R.id.crash_btn_ok);
        mBtn_quxiao.setOnClickListener(this);
        mBtn_ok.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crash_btn_quxiao:
                CrashDialog.this.dismiss();
                if (listener != null) {
                    listener.onClick();
                }
                break;
            case R.id.crash_btn_ok:
                CrashDialog.this.dismiss();
                if (listener != null) {
                    listener.onClick();
                }
                break;
        }
    }

    @Override
    public void show() {
        /**
         * 设置为系统提示窗口类型，需在show之前设置
         */
        getWindow().setType(WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        // The TYPE_SYSTEM_ALERT type set above lets the dialog appear over other windows; Android
        // allows this only when the app holds the overlay permission.
        super.show();
    }

    public void setCallBack(onOkClick listener) {
        this.listener = listener;
    }

    /**
     * Callback fired after either button has dismissed the dialog.
     */
    public interface onOkClick {
        void onClick();
    }
}
