/*
 * Lets the user remove or change the gesture password. Delete writes 0 into a per-user preference,
 * and change hands off to GesturePassActivity.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.utils.SharePreferenceHelp;

/**
 * 手势密码选择删除或修改
 **/
public class GestureSelectActivity extends Activity {

	private TitleBarView mTitle;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesture_select);

		mTitle = (TitleBarView) findViewById(R.id.titlebar);
		mTitle.initTitle(true, "手势密码", 0, "");

		LinearLayout ll_delete = (LinearLayout) findViewById(R.id.delete);
		LinearLayout ll_chenge = (LinearLayout) findViewById(R.id.chenge);
		ll_delete.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
                // The preference key is the current user's id, or 9999 when no user is logged in.
                // Deletion here means writing 0 under that key, followed by a toast and closing
                // the screen.
                String pass;
                if (UserInfo.getCurUserInfo(GestureSelectActivity.this)!=null) {
                	pass = String.valueOf(UserInfo.getCurUserInfo(GestureSelectActivity.this).getId());
                }else {
                	pass = "9999";
				}
                SharePreferenceHelp.getInstance(GestureSelectActivity.this).setIntValue(pass,0);

				Toast.makeText(GestureSelectActivity.this, "删除成功！", Toast.LENGTH_SHORT).show();
				finish();
			}
		});

		ll_chenge.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// Passes type 2 to GesturePassActivity and finishes, so pressing back from there
				// does not return to this screen.
				Intent intent = new Intent(GestureSelectActivity.this, GesturePassActivity.class);
				intent.putExtra("type", 2);
				startActivity(intent);
				finish();
			}
		});
	}

	/**
	 * Inflates the gesture_select menu resource into the options menu.
	 */
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.gesture_select, menu);
		return true;
	}

}
