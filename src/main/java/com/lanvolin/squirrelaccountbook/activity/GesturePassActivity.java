/*
 * Handles the gesture password screen: depending on the "type" extra it checks for a stored
 * pattern, forwards to the home screen, starts setting or changing a pattern, or deletes it.
 * Setting takes two draws: the first, of at least four cells, is saved as a test pattern, and the
 * second must match it before the pattern is stored and the static show flag is turned off. The
 * back key is ignored, so the screen is left only through the finish calls.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.synchronous.AppUploadService;
import com.lanvolin.squirrelaccountbook.view.LockPatternUtils;
import com.lanvolin.squirrelaccountbook.view.LockPatternView;

import java.util.List;

import org.json.JSONObject;

/**
 * 手势密码界面
 */
public class GesturePassActivity extends BaseActivity implements
		View.OnClickListener {

	private LockPatternView lockPatternView;
	private LockPatternUtils lockPatternUtils;
	private TextView mTv_hint, mTv_hint1;
	private TextView mTv_fp;
	/**
	 * 0 means checking an existing pattern and 1 means recording a new one; onResume sets it from
	 * type.
	 */
	private int opFLag = 0;
	/**
	 * True until the first valid draw is recorded; a failed confirmation leaves it false, so
	 * retries are compared against the same first draw.
	 */
	boolean first = true;

	private int type = -1;  //type : 1->设置手势密码，2->setting中的，3-> 但没有登入时，点击锁屏时候跳转页面
	
	/**
	 * Static, so it is shared by every instance in the process; this class only ever sets it to 0,
	 * after a pattern is saved.
	 */
	public static int IS_NEED_SHOW_GUSPASS = 1; //是否需要显示手势密码的开关（退出手势密码页面时需设置此空值），1：显示，0：不显示
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gesturepass);
		initView();
		type = getIntent().getIntExtra("type", -1);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		
        String grpPass = lockPatternUtils.getLockPaternString();
        
        // Type 0 with a non-empty stored pattern and the flag at 1 prompts for the pattern; a
        // missing or empty pattern, or the flag at 0, goes straight to the home screen.
        if(type!=-1 && type == 0){
        	if(grpPass!=null ){
            	if(!grpPass.equals("")){
            		if(IS_NEED_SHOW_GUSPASS == 1){
            			opFLag = 0;
            			removeTitle();
            			mTv_hint.setText("请输入手势密码");
            		}else{
            			startActivity(new Intent(GesturePassActivity.this,HomeActivity.class));
            			finish();
            		}
            		
            	}else{
            		startActivity(new Intent(GesturePassActivity.this,HomeActivity.class));
            		finish();
            	}
            	
        	}else{
        		startActivity(new Intent(GesturePassActivity.this,HomeActivity.class));
        		finish();
        	}
        	
        }else if(type!=-1 && type == 1){
        	// Type 1 deletes any stored pattern before recording a new one; type 2 records without
        	// deleting, because a successful confirmation deletes the old pattern anyway.
        	lockPatternUtils.delectLockPattern();
        	setTitle("设置手势密码",0);
    		mTv_hint.setText("请设置手势密码");
    		mTv_hint1.setText("(最少连接4个点)");
    		opFLag = 1;
        }else if(type!=-1 && type == 2){
        	opFLag = 1;
        	setTitle("修改手势密码",0);
        	mTv_hint.setText("请输入新手势密码");
        	mTv_hint1.setText("(最少连接4个点)");
        }else if(type!=-1 && type == 3){
        	lockPatternUtils.delectLockPattern();
            finish(); //删除手势密码后直接关闭
        }else{
        	startActivity(new Intent(GesturePassActivity.this,HomeActivity.class));
        	finish();
        }
        
		lockPatternView.setOnPatternListener(new LockPatternView.OnPatternListener() {
			int errCount = 0;

			@Override
			public void onPatternStart() {
			}

			@Override
			public void onPatternDetected(List<LockPatternView.Cell> pattern) {
				if (opFLag == 0) {

				} else if (opFLag == 1) {
					if (first) {
						// More than 3 cells means at least 4, so a 3-cell draw is cleared with a
						// toast and first stays true.
						if (lockPatternView.mPattern.size() > 3) {
							lockPatternUtils
									.saveTestLockPattern(lockPatternView.mPattern);
							lockPatternView.clearPattern();
							first = false;
							mTv_hint.setText("请再次输入手势密码");
							mTv_hint1.setText("");
						} else {
							lockPatternView.clearPattern();
							Toast.makeText(GesturePassActivity.this, "请输入合法的手势",
									Toast.LENGTH_LONG).show();
							return;
						}
					} else {
						int result = lockPatternUtils
								.checkTestPattern(pattern);
						// checkTestPattern returns 1 when the second draw matches the saved test
						// pattern.
						if (result == 1) {
			                  
							lockPatternUtils.delectLockPattern();
							lockPatternUtils
									.saveLockPattern(lockPatternView.mPattern);
							
							if(UserInfo.getCurUserInfo(GesturePassActivity.this)!=null){
								// Starts AppUploadService with the id array {1024}, and only when
								// a user is logged in.
								startService(new Intent(GesturePassActivity.this,
										AppUploadService.class)
										.putExtra("id",
												new int[] { 1024 }));
							}
							
							IS_NEED_SHOW_GUSPASS = 0;
							
							showToast("手势密码设置成功！");
							finish();
						} else {
							lockPatternView.clearPattern();
							lockPatternView
									.setDisplayMode(LockPatternView.DisplayMode.Wrong);
							mTv_hint.setText("您两次输入的密码不一致");
							mTv_hint1.setText("(请重新输入)");
						}
					}
				}
			}

			@Override
			public void onPatternCleared() {
			}

			@Override
			public void onPatternCellAdded(List<LockPatternView.Cell> pattern) {

			}

		});
		
	}
	
	private void initView() {
		mTv_hint = (TextView) findViewById(R.id.gesture_tv_hint);
		mTv_hint1 = (TextView) findViewById(R.id.gesture_tv_hint1);
		mTv_fp = (TextView) findViewById(R.id.gesture_tv_fp);
		lockPatternView = (LockPatternView) findViewById(R.id.lpv_lock);
		lockPatternUtils = new LockPatternUtils(this);	
	}


	@Override
	public void onBackPressed() {}

	@Override
	public void onClick(View v) {
	}
	
	@Override
	public void requestSuccess(int requestId, JSONObject response) {
		super.requestSuccess(requestId, response);
	}
}
