/*
 * Runs the screen for editing an existing account entry. onCreate builds an
 * AccountEditInputManager from the serialized "info" extra, and the manager then drives the input
 * form. initTypeView and initBookSelect swap the single child of the input_tyv_main container.
 * Server replies for add and delete mark the matching local ACCOUNT row with isUpdate=1.
 * Picked-image results go through the static backPath to the manager.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.ContentValues;
import android.content.Intent;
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
import com.lanvolin.squirrelaccountbook.net.RequestData;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 记录收支
 */
public class AccountEditActivity extends BaseActivity {

    /**
     * Created in initView, so initBookSel and onActivityResult work only after onCreate has run.
     */
    private AccountEditInputManager mInputmanager;
    /**
     * Set in onCreate. onDestroy clears it only while it still points at this instance, so an
     * older screen being destroyed cannot null out a newer one.
     */
    public static AccountEditActivity INSTENCE;
    /**
     * Static path of an image returned by another screen; empty means nothing is pending. It stays
     * set if the file is missing, so a later result can retry it.
     */
    public static String backPath = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires this call before setContentView; called after content is set, the
        // feature request is rejected.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_accountinput);
        INSTENCE = this;
        
        initView();
    }

    public void initView() {
        // A missing extra gives null, which is passed to the manager unchanged.
        OtherAccountInfo info = (OtherAccountInfo) getIntent()
                .getSerializableExtra("info");
        mInputmanager = null;
        mInputmanager = new AccountEditInputManager(this);
        mInputmanager.init(info);

    }

    /**
     * Clears the container first so that it only ever holds one child, then asks the manager to
     * refresh the book selection.
     */
    public void initTypeView(int type) {
        ((LinearLayout) findViewById(R.id.input_tyv_main)).removeAllViews();
        AccountTypeView view = (AccountTypeView) LayoutInflater.from(this)
                .inflate(R.layout.view_accounttype, null);
        // Reads the current book's name from MeApplication, so CURRECTACCOUNTBOOK must already be
        // set.
        view.initView(MeApplication.CURRECTACCOUNTBOOK.getName(), type);
        ((LinearLayout) findViewById(R.id.input_tyv_main)).addView(view);
        initBookSel();
    }

    /**
     * Unlike initTypeView, this does not call initBookSel afterwards.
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

    @Override
    public void requestSuccess(int requestId, JSONObject jsonObject) {
        try {
            // Both request branches act the same way. A "result" of 0 marks the row named by
            // data.uuid as synced, and a missing "result" throws JSONException, which is caught.
            if (requestId == RequestData.ADD_INFO) {
                if (jsonObject.getInt("result") == 0) {
                    String uuid = jsonObject.optJSONObject("data").optString(
                            "uuid");
                    // optString returns "" for an absent key, so this check skips the update when
                    // no uuid came back.
                    if (uuid != null && !"".equals(uuid)) {
                        ContentValues values = new ContentValues();
                        values.put("isUpdate", 1);
                        dbManger.updateData("ACCOUNT", values, "uuid=?",
                                new String[] { uuid });
                    }
                }

            } else if (requestId == RequestData.DELETE_INFO) {
                if (jsonObject.getInt("result") == 0) {
                    String uuid = jsonObject.optJSONObject("data").optString(
                            "uuid");
                    if (uuid != null && !"".equals(uuid)) {
                        ContentValues values = new ContentValues();
                        values.put("isUpdate", 1);
                        dbManger.updateData("ACCOUNT", values, "uuid=?",
                                new String[] { uuid });
                    }
                }

            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // Runs after local handling even when JSON parsing failed.
        super.requestSuccess(requestId, jsonObject);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        try {
            // Takes the path when either code is 1. Any other result falls through and uses
            // whatever backPath already holds.
            if (requestCode == 1 || resultCode == 1) {
                backPath = data.getExtras().getString("path");
            }
            // If the path is set and the file exists, it is shown and reset. If it is set but the
            // file is missing, nothing happens. If it is empty, the image is removed.
            if (backPath != null && !backPath.equals("")) {
                File f = new File(backPath);
                if (f.exists()) {
                    mInputmanager.setSelImage(backPath);
                    backPath = "";
                }
            } else {
                mInputmanager.setDelImage();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onDestroy() {
        // Clears the shared static path so that the next instance starts with no pending image.
        backPath = "";
        if (INSTENCE == this) {
            INSTENCE = null;
        }
        super.onDestroy();
    }
}
