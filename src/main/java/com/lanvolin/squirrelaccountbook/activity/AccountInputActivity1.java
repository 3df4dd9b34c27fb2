/*
 * Runs the account entry input screen on the activity_accountinput layout. It is the same as
 * AccountEditActivity except that it has no server-reply or image-result handling. onCreate reads
 * the "info" extra and hands it to an AccountEditInputManager. initTypeView and initBookSelect
 * replace the content of the input_tyv_main container.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.LinearLayout;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.OtherAccountInfo;
import com.lanvolin.squirrelaccountbook.manager.AccountEditInputManager;
import com.lanvolin.squirrelaccountbook.myview.AccountBookSelectView;
import com.lanvolin.squirrelaccountbook.myview.AccountTypeView;

/**
 * 记录收支
 */
public class AccountInputActivity1 extends BaseActivity {

    private AccountEditInputManager mInputmanager;


    /**
     * Set in onCreate and never cleared in this class, so it keeps the last created instance.
     */
    public static AccountInputActivity1 INSTENCE;

    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_accountinput);
        INSTENCE = this;

        initView();
    }

    public void initView() {
        OtherAccountInfo info = (OtherAccountInfo) getIntent()
                .getSerializableExtra("info");
        // Each call replaces the previous manager, so calling initView again restarts the form
        // from the intent extra.
        mInputmanager = null;
        mInputmanager = new AccountEditInputManager(this);
        mInputmanager.init(info);

    }

    /**
     * Shows the type view for the given type under the current book's name, then lets the manager
     * refresh its book selection.
     */
    public void initTypeView(int type) {
        ((LinearLayout) findViewById(R.id.input_tyv_main)).removeAllViews();
        AccountTypeView view = (AccountTypeView) LayoutInflater.from(this)
                .inflate(R.layout.view_accounttype, null);
        view.initView(MeApplication.CURRECTACCOUNTBOOK.getName(), type);
        ((LinearLayout) findViewById(R.id.input_tyv_main)).addView(view);
        initBookSel();
    }

    /**
     * Replaces the container content with the book picker and leaves the manager untouched.
     */
    public void initBookSelect() {
        ((LinearLayout) findViewById(R.id.input_tyv_main)).removeAllViews();
        AccountBookSelectView view = (AccountBookSelectView) LayoutInflater
                .from(this).inflate(R.layout.view_accountbook, null);
        view.initView();
        ((LinearLayout) findViewById(R.id.input_tyv_main)).addView(view);
    }

    public void initBookSel() {
        mInputmanager.setBookSel();
    }

}
