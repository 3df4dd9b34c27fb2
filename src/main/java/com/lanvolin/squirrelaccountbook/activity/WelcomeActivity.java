/*
 * Splash screen that waits 1.5 seconds through a delayed Handler message, then replaces itself
 * with either the update screen or the account input screen.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Window;

import com.lanvolin.squirrelaccountbook.R;

public class WelcomeActivity extends BaseActivity{
	@SuppressLint("HandlerLeak")
	private Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			 // The count defaults to -1 when unset, which counts as below 5. Unless the success
			 // flag is set, UpdateActivity opens while the count is 0 to 4 or missing; at 5 or
			 // more it goes to AccountInputActivity.
			 if(!mSpHelp.getBooleanValue("upldatesuccess2.0") && mSpHelp.getIntValue("upldatecount2.0",-1) < 5){
				finish();
				startActivity(new Intent(WelcomeActivity.this,UpdateActivity.class));
				 
			 }else{
				 finish();
				 startActivity(new Intent(WelcomeActivity.this,AccountInputActivity.class));
			 }
		}
	};
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_welcome);
		handler.sendEmptyMessageDelayed(1, 1500);
	}
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Drops the pending delayed message so that no navigation fires after the activity is
		// destroyed.
		handler.removeCallbacksAndMessages(null);
	}
	
}
