/*
 * Confirmation dialog for deleting a label: it shows the label's content in a question and passes
 * the same LabelInfo back through onOkClick when the user confirms. The view is inflated and wired
 * in onCreate, so the text shown is taken from the info given to the constructor.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.LabelInfo;

/**
 * 删除标签确认弹窗
 */
public class InfoLongClickDialog extends Dialog implements View.OnClickListener {

    private View view;

    private Button mBtn_quxiao;
    private Button mBtn_ok;
    private TextView text;

    private LabelInfo info;

    /**
     * Optional; without a callback, confirming only closes the dialog.
     */
    public void setCallBack(onOkClick listener) {
        this.listener = listener;
    }

    /**
     * 确定
     */
    private onOkClick listener;

    public interface onOkClick {
        public void onClick(LabelInfo info);
    }

    public InfoLongClickDialog(Context context, LabelInfo info) {
        super(context, R.style.Dialog);
        this.info = info;
    }

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE); // 去掉标题栏
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflated without a parent and added at wrap_content size, after the title bar has been
        // removed.
        view = inflater.inflate(R.layout.dialog_crash, null);
        this.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initView();
    }

    private void initView() {
        mBtn_quxiao = (Button) view.findViewById(R.id.crash_btn_quxiao);
        mBtn_ok = (Button) view.findViewById(R.id.crash_btn_ok);
        text = (TextView) view.findViewById(R.id.addaccount_tv_hint);
        // The text is cleared first, so a null info leaves the prompt empty instead of showing the
        // layout's own text.
        text.setText("");
        if (info != null) {
            text.setText("您确定删除“" + info.getContent() + "”标签吗？");
        }
        mBtn_quxiao.setOnClickListener(this);
        mBtn_ok.setOnClickListener(this);
    }

    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.crash_btn_quxiao:
                dismiss();
                break;
            // Dismisses first, then calls back only when both a listener and a label exist; the
            // label passed back is the one given to the constructor.
            case R.id.crash_btn_ok:
                dismiss();
                if (listener != null) {
                    if (info != null) {
                        listener.onClick(info);
                    }
                }
                break;
            default:
                break;
        }
    }
}
