/*
 * Full-screen, non-cancelable dialog fragment that asks for the gesture password before the user
 * can go on. onCreateView inflates the layout, wires the views and a LockPatternUtils, then
 * installs a pattern listener that acts only when a pattern is finished. A correct pattern resets
 * GesturePassActivity.IS_NEED_SHOW_GUSPASS and closes the dialog; a wrong one clears the drawing,
 * shows a toast and counts the failure. On the fifth failure a forgot-password link appears; after
 * confirmation it closes the dialog and opens LoginActivity with type 1.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.GesturePassActivity;
import com.lanvolin.squirrelaccountbook.activity.LoginActivity;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.lanvolin.squirrelaccountbook.view.LockPatternUtils;
import com.lanvolin.squirrelaccountbook.view.LockPatternView;

import java.util.List;

/**
 * 手势密码验证
 */
public class GesturePassDialog extends DialogFragment {

    private LockPatternView lockPatternView;
    private LockPatternUtils lockPatternUtils;
    private TextView mTv_fp;
    private TextView mTv_hint;

    @Override
    public Dialog onCreateDialog(Bundle savedInstanceState) {
        // The style is set before the superclass builds the Dialog, so the no-frame full_dialog1
        // theme applies to it.
        setStyle(STYLE_NO_FRAME, R.style.full_dialog1);//设置style
        return super.onCreateDialog(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_gesturepass, container, false);
        initView(view);
        initDate();
        return view;
    }

    private void initView(View view) {
        mTv_hint = (TextView) view.findViewById(R.id.gesture_tv_hint);
        mTv_fp = (TextView) view.findViewById(R.id.gesture_tv_fp);
        lockPatternView = (LockPatternView) view.findViewById(R.id.lpv_lock);
        lockPatternUtils = new LockPatternUtils(getActivity());
        mTv_hint.setText("请输入手势密码");
        // Back press and outside touches cannot close the dialog, so it goes away only after a
        // correct pattern or through the login route.
        setCancelable(false);
    }

    private void initDate() {
        lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {

            // The failure counter lives in the anonymous listener, so it belongs to this dialog
            // instance and starts at 0 each time onCreateView installs a new listener.
            int errCount = 0;

            @Override
            public void onPatternStart() {
            }

            @Override
            public void onPatternCleared() {
            }

            @Override
            public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {
            }

            @Override
            public void onPatternDetected(List<LockPatternView.Cell> pattern) {
                // Only results 1 and 0 are handled; any other value neither counts as a failure
                // nor closes the dialog.
                int result = lockPatternUtils.checkPattern(pattern);
                // 1：密码正确，0：密码错误
                if (result == 1) {
                    // Reset to 0 when the pattern matches, just before the dialog closes.
                    GesturePassActivity.IS_NEED_SHOW_GUSPASS = 0;
                    dismiss();
                } else if (result == 0) {
                    errCount++;
                    lockPatternView.setDisplayMode(LockPatternView.DisplayMode.Wrong);
                    lockPatternView.clearPattern();
                    Toast.makeText(getActivity(), "密码错误", Toast.LENGTH_LONG).show();
                    // Checked with ==, so the link and its click handler are set up once, on
                    // exactly the fifth failure; later failures keep counting and the link stays
                    // visible.
                    if (errCount == 5) {
                        mTv_fp.setVisibility(View.VISIBLE);
                        mTv_fp.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                Utils.showMsgWithCancel(getActivity(), "您是否忘记了手势密码？试试常规登录吧，登录验证成功可自动清除手势密码。", "确定", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        // The confirmation dialog closes first, then this
                                        // fragment, and only then does the login screen start,
                                        // with 1 as its type extra.
                                        dialog.dismiss();
                                        dismiss();
                                        Intent intent = new Intent(getActivity(), LoginActivity.class).putExtra("type", 1);
                                        startActivity(intent);
                                    }
                                });
                            }
                        });
                    }
                }
            }
        });
    }
}
