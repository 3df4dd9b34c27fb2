/*
 * Collects a feedback text, an optional contact string and an optional picked image, and uploads
 * them as request 1042. Tapping the image opens a photo picker with request code 11, and the
 * returned path is stored in backPath and shown as an 80dp preview. Submitting sends the fields
 * and the file through uploadFile, and the BaseActivity callbacks requestSuccess or requestError
 * end the flow.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputFilter;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;

import org.json.JSONObject;

/**
 * 设置中的意见反馈
 */
public class FeedBackActivity extends BaseActivity implements
		View.OnClickListener {

	private EditText mEt_text, mEt_qq;
	private ImageView mIv_image;
	private Button mBtn_commit;
	/**
	 * Path of the chosen image; it stays empty until the picker returns one and is cleared again
	 * after an upload answer.
	 */
	private String backPath = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting_feedback);
		setTitle("意见反馈", 0);
		initView();
	}

	private void initView() {
		mEt_qq = (EditText) findViewById(R.id.feedback_et_qq);
		mEt_text = (EditText) findViewById(R.id.feedback_et_feed);
		mIv_image = (ImageView) findViewById(R.id.feedback_iv_feedimg);
		mBtn_commit = (Button) findViewById(R.id.feedback_btn_commit);

		mBtn_commit.setOnClickListener(this);
		mIv_image.setOnClickListener(this);

		mEt_text.addTextChangedListener(new TextChange(0));
		mEt_qq.addTextChangedListener(new TextChange(1));
		// The length filters cap input at 500 and 50 characters, and the TextChange watchers only
		// warn once a field reaches that cap.
		mEt_text.setFilters(new InputFilter[]{Utils.emojiFilter,new InputFilter.LengthFilter(500)});
		mEt_qq.setFilters(new InputFilter[]{Utils.emojiFilter,new InputFilter.LengthFilter(50)});
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.feedback_iv_feedimg: // 上传图片
			Utils.hideKey(FeedBackActivity.this);
			startActivityForResult(new Intent(FeedBackActivity.this,
					SelectPhotoActivity.class), 11);
			// Resets the preview to the upload placeholder while the picker is open;
			// onActivityResult replaces it only if the returned file exists.
			mIv_image.setImageResource(R.drawable.photo_upload);
			break;
		case R.id.feedback_btn_commit: // 提交
			// Content that is empty or only whitespace is rejected; the contact field may be left
			// blank.
			if (Utils.isBlank(mEt_text.getText().toString().trim())) {
				showToast("请把您的不爽告诉我吧...");
			} else {
				showProgress("正在上传您的吐槽...");

				RequestData data = new RequestData(1042);
				data.addNVP("mobileId", Utils.getImei());
				// A logged-out user sends an empty token, so in that case the device id is the
				// only identifier.
				data.addNVP("token",UserInfo.getCurUserInfo(FeedBackActivity.this)==null ? "":UserInfo.getCurUserInfo(FeedBackActivity.this).getUserToken());
				data.addNVP("content", mEt_text.getText().toString().trim());
				data.addNVP("contact", mEt_qq.getText().toString().trim());
				data.addNVP("insertTime", System.currentTimeMillis());
				data.addFile("file", new File(backPath));
				uploadFile(data);
			}
			break;
		default:
			break;
		}
	}

	@Override
	public void requestSuccess(int requestId, JSONObject response) {
		closeProgress();
		if (requestId == 1042) {
			closeProgress();
			// Only result 0 counts as success; any other value gets the failure toast, and both
			// paths clear the image path and close the screen.
			int result = response.optInt("result");
			if (result == 0) {
				showToast("上传成功，感谢您的建议！");
				backPath="";
				finish();
			} else {
				showToast("上传失败，请检查网络");
				backPath="";
				finish();
			}
		}
	}

	@Override
	public void requestError(int requestId, JSONObject response) {
		closeProgress();
		// Unlike a non-zero result, a transport error leaves the screen open with the entered
		// text, so the user can submit again.
		showToast("上传失败，请检查网络");
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (requestCode == 11 && data != null) {
			try {
				// A missing path makes new File throw NullPointerException, which the catch below
				// absorbs, leaving the placeholder image.
				backPath = data.getStringExtra("path");
				File file = new File(backPath);
				if (file.exists()) {
					draw(backPath);
				} else {
					mIv_image.setImageResource(R.drawable.photo_upload);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	public void draw(String path) {
		ImageLoader imageLoader = ImageLoader.getInstance();
		imageLoader.displayImage("file://" + path, mIv_image, MeApplication.options2);
		LinearLayout.LayoutParams linearParams = (LinearLayout.LayoutParams) mIv_image
				.getLayoutParams();
		linearParams.height = (int) getResources().getDimension(
				R.dimen.dimmen_80dp);
		linearParams.width = (int) getResources().getDimension(
				R.dimen.dimmen_80dp);
		mIv_image.setLayoutParams(linearParams);
		imageLoader.clearMemoryCache();
	}

	/**
	 * Warns about the length cap of one field: type 0 is the content field with 500 characters,
	 * and any other type is the contact field with 50.
	 */
	private class TextChange implements TextWatcher {
		private int type;

		public TextChange(int type) {
			this.type = type;
		}

		public void afterTextChanged(Editable s) {
		}

		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
			if (type == 0) {
				if (s.length() >= 500) {
					showToast("亲，只能输入500个字...");
				}
			} else {
				if (s.length() >= 50) {
					showToast("亲，只能输入50个字...");
				}
			}
		}

		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
			if (type == 0) {
				if (s.length() >= 500) {
					showToast("亲，只能输入500个字...");
				}
			} else {
				if (s.length() >= 50) {
					showToast("亲，只能输入50个字...");
				}
			}
		}

	}

}
