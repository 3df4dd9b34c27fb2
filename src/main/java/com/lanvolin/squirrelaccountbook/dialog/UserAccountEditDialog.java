/*
 * Shows a title-less dialog with edit and delete buttons for one UserAccountDetailListInfo, and
 * forwards that record to an EditClick on either press. The caller sets the record through
 * setmInfo and the handler through setOnEditClick; both are read only at click time. onCreate
 * inflates the layout and wires both buttons to onClick.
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

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.UserAccountDetailListInfo;

public class UserAccountEditDialog extends Dialog implements View.OnClickListener {
    private View view;

    private Button mBtn_edit;//修改
    private Button mBtn_del;//删除
    private EditClick mEditClick;
    /**
     * Passed through untouched; it stays null if setmInfo is never called, and the handler then
     * receives null.
     */
    private UserAccountDetailListInfo mInfo;

    public UserAccountDetailListInfo getmInfo() {
        return mInfo;
    }

    public void setmInfo(UserAccountDetailListInfo mInfo) {
        this.mInfo = mInfo;
    }

    /**
     * Takes a caller-chosen theme; the one-argument constructor uses R.style.Dialog.
     */
    public UserAccountEditDialog(Context context, int theme) {
        super(context, theme);
    }

    public UserAccountEditDialog(Context context) {
        super(context, R.style.Dialog);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requested before addContentView, as window features must be.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        LayoutInflater layoutInflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        view = layoutInflater.inflate(R.layout.dialog_accountedit, null);
        addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        initView();
    }

    private void initView() {
        mBtn_edit = view.findViewById(R.id.accountedit_edit);
        mBtn_del = view.findViewById(R.id.accountedit_del);
        mBtn_edit.setOnClickListener(this);
        mBtn_del.setOnClickListener(this);
    }


    @Override
    public void onClick(View v) {
        // Each button dismisses, then hands mInfo to the matching handler method if a handler is
        // set.
        switch (v.getId()) {
            case R.id.accountedit_edit:
                dismiss();
                if (mEditClick != null) {
                    mEditClick.onEditButtonClick(mInfo);
                }
                break;
            case R.id.accountedit_del:
                dismiss();
                if (mEditClick != null) {
                    mEditClick.onDelButtonClick(mInfo);
                }
                break;
        }
    }

    public void setOnEditClick(EditClick editClick) {
        mEditClick = editClick;
    }

    /**
     * Both methods get the record as it is at click time.
     */
    public interface EditClick {
        void onEditButtonClick(UserAccountDetailListInfo mInfo);

        void onDelButtonClick(UserAccountDetailListInfo mInfo);
    }

}
