/*
 * Picks the photo attached to a bill and hands its path back to the caller. The incoming "path"
 * extra is shown as a local file if that file exists, otherwise it is handed to the image loader
 * as an address. The album button and the camera button each start another activity for a result,
 * and onActivityResult loads what came back into mPath. Delete returns an empty path, and the
 * title's right text returns the current mPath, both with result code 1. The camera's target path
 * is kept in the saved state so it is still known if the activity is recreated while the camera is
 * open.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtil;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;

/**
 * 设置账单照片
 */
public class ImageActivity extends BaseActivity implements View.OnClickListener, TitleBarView.RightTextClick {
	private TextView mIv_del;
	private TextView mIv_pz;
	private TextView mIv_xc;
	private ImageView mImageContent;
	/**
	 * Null when no "path" extra was given; set to "" by delete.
	 */
	private String mPath;// 1.网络 2.路径
	private ImageLoader imageLoader = ImageLoader.getInstance();
	private String mCamerPath; // 用于存储照相后照片路径地址

	public static final int GETPICTURE_FROM_CAMER = 3;
	public static final int GETPICTURE_FROM_ALBUM = 4;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_image);

		initView();
		initDate();
		// Restored after initDate, since only the camera result reads mCamerPath.
		if (savedInstanceState != null) {
			mCamerPath = savedInstanceState.getString("camerPath");
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("camerPath", mCamerPath);
	}

	private void initView() {

		mIv_del = (TextView) findViewById(R.id.image_tv_del);
		mIv_pz = (TextView) findViewById(R.id.image_tv_pz);
		mIv_xc = (TextView) findViewById(R.id.image_tv_xc);
		mImageContent = (ImageView) findViewById(R.id.image_iv_main);
		setTitle("修改照片", 2, "完成");
		mIv_del.setOnClickListener(this);
		mIv_pz.setOnClickListener(this);
		mIv_xc.setOnClickListener(this);
		mTitle.setRightTextClickListener(this);
		
		mPath = getIntent().getStringExtra("path");
	}

	private void initDate() {
		if (mPath != null) {
			//路径
			File file = new File(mPath);
			if (file.exists()) {
				imageLoader.displayImage("file://" + mPath, mImageContent,MeApplication.options2);
			} else {
				//网络
				imageLoader.displayImage(mPath, mImageContent, MeApplication.options2);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.image_tv_xc:
			startActivityForResult(new Intent(this, SelectPhotoActivity.class), GETPICTURE_FROM_ALBUM);
			break;

		case R.id.image_tv_pz:
			Intent intent1 = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
			// The name is "Temp_camera", then the current time in milliseconds, then ".jpg", so
			// each capture gets a new file.
			String f = "Temp_camera" + String.valueOf((System.currentTimeMillis()) + ".jpg");
			File path1 = new File(Utils.getSdCardRoot(ImageActivity.this) + "/Songshu/Image");
			if (!path1.exists())
				path1.mkdirs();
			File f1 = new File(Utils.getSdCardRoot(ImageActivity.this) + "/Songshu/Image", f);
			// A failed createNewFile is only logged; the capture is launched with this Uri
			// regardless.
			if (!f1.exists())
				try {
					f1.createNewFile();
				} catch (IOException e) {
					e.printStackTrace();
				}
			Uri fileUri = Uri.fromFile(f1);
			intent1.putExtra(MediaStore.EXTRA_OUTPUT, fileUri);
			// Kept in a field so onActivityResult knows where the camera wrote, because the result
			// intent is not read for this request.
			mCamerPath = fileUri.getPath();
			startActivityForResult(intent1, GETPICTURE_FROM_CAMER);
			break;
		case R.id.image_tv_del:
			// Deleting returns "" under the same result code 1 as the done button, so the caller
			// tells the two apart only by the path.
			mPath = "";
			Intent data0 = new Intent();
			Bundle bundle0 = new Bundle();
			bundle0.putString("path", mPath);
			data0.putExtras(bundle0);
			setResult(1, data0);
			finish();
			break;
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// resultCode is never checked. If the album pick comes back with null data, the exception
		// is caught below and mPath is left as it was.
		try {
			// 相册获取图片
			if (requestCode == GETPICTURE_FROM_ALBUM) {
				Bundle bundle = data.getExtras();
				String path = (String) bundle.getString("path");
				if (!Utils.isBlank(path)) {
					mPath = bundle.getString("path");
					imageLoader.displayImage("file://" + mPath, mImageContent, MeApplication.options2);
				}
			} else if (requestCode == GETPICTURE_FROM_CAMER) {
				// 照相获取图片
				if (!Utils.isBlank(mCamerPath)) {
					// The path returned by compressBySize, with limits 480 and 800, replaces
					// mCamerPath.
					mCamerPath = BitmapUtil.compressBySize(mCamerPath, 480, 800);
					File cruuentFile = new File(mCamerPath);
					// A file under 1000 bytes is ignored, leaving mPath and the shown image
					// unchanged.
					if (cruuentFile.length() < 1000) {
						return;
					}
					mPath = mCamerPath;
					imageLoader.displayImage("file://" + mPath, mImageContent, MeApplication.options2);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void rightTextClick() {
		Intent data = new Intent();
		Bundle bundle = new Bundle();
		// mPath may still be null here if no path extra was given and nothing was picked.
		bundle.putString("path", mPath);
		data.putExtras(bundle);
		setResult(1, data);
		finish();
	}
}
