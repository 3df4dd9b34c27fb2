/*
 * Shows the user agreement screen under the title set in initDate. Its single bottom button is
 * relabelled when the screen is created, and tapping it finishes the activity, returning to the
 * screen that opened it.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;

public class RegistDocActivity extends BaseActivity implements View.OnClickListener {
    private TextView mBtn_ok;

    @Override
    protected void onCreate(Bundle arg0) {
        super.onCreate(arg0);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.setContentView(R.layout.activity_registdoc);
        initView();
        initDate();
    }

    private void initView() {
        mBtn_ok = (TextView) findViewById(R.id.bottom_ok);
        mBtn_ok.setText("我已仔细阅读");
        mBtn_ok.setOnClickListener(this);
    }

    private void initDate() {
        this.setTitle("用户协议", 0);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.bottom_ok:
                finish();
                break;
            default:
                break;
        }
    }


}
