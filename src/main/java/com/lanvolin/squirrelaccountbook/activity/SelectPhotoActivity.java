/*
 * Lets the user pick a photo in two steps, first a folder-list fragment and then a photo grid for
 * the chosen folder. It returns the absolute path of the first chosen photo with RESULT_OK. Folder
 * picks arrive in onPageLodingClickListener and photo picks in onPhotoSelectClickListener. backInt
 * records whether the grid is open, so the back key either finishes or returns to the folder list.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.Window;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.PhotoInfo;
import com.lanvolin.squirrelaccountbook.bean.PhotoSerializable;
import com.lanvolin.squirrelaccountbook.fragments.PhotoFolderFragment;
import com.lanvolin.squirrelaccountbook.fragments.PhotoFolderFragment.OnPageLodingClickListener;
import com.lanvolin.squirrelaccountbook.fragments.PhotoFragment;
import com.lanvolin.squirrelaccountbook.fragments.PhotoFragment.OnPhotoSelectClickListener;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;

import java.util.ArrayList;
import java.util.List;

public class SelectPhotoActivity extends FragmentActivity implements
		OnPageLodingClickListener,OnPhotoSelectClickListener {
	
	private FragmentManager manager;
	private PhotoFolderFragment mPhotoFragment;
	private TitleBarView mTitle;
	private List<PhotoInfo> mImgList=new ArrayList<PhotoInfo>();
	private int count;
	/**
	 * 0 while the folder list shows, 1 while a photo grid is open.
	 */
	private int backInt=0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_selectphoto);
		initView();
	}

	private void initView(){
		DisplayMetrics dm =new DisplayMetrics();  
        getWindowManager().getDefaultDisplay().getMetrics(dm);  
		manager=getSupportFragmentManager();
		mTitle=(TitleBarView) findViewById(R.id.titlebar);
		mTitle.initTitle(true, "选择相册", 0, null);
		mPhotoFragment=new PhotoFolderFragment();
		FragmentTransaction transaction=manager.beginTransaction();
		transaction.add(R.id.body,
				mPhotoFragment);
		transaction.addToBackStack(null);
		transaction.commit();


	}

	@Override
	public void onPageLodingClickListener(List<PhotoInfo> list) {
		mTitle.setTitleText("选择相册");
		FragmentTransaction transaction=manager.beginTransaction();
		PhotoFragment frag=new PhotoFragment();
		Bundle bundle=new Bundle();
		PhotoSerializable serializableMap=new PhotoSerializable();
		// Clears earlier choices so the grid starts with nothing selected; the list is wrapped in
		// PhotoSerializable to travel in the fragment arguments.
		for (PhotoInfo p:list) {
			p.setChoose(false);
		}
		serializableMap.setList(list);
		bundle.putInt("count", count);
		bundle.putSerializable("list",serializableMap);
		frag.setArguments(bundle);
		transaction=manager.beginTransaction();
		// The folder fragment is hidden, not removed, so it can be shown again unchanged when back
		// returns to it.
		transaction.hide(mPhotoFragment).commit();
		transaction=manager.beginTransaction();
		transaction.add(R.id.body,frag );
		transaction.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
		transaction.addToBackStack(null);
		transaction.commit();
		backInt++;

	}

	@Override
	public void onPhotoSelectClickListener(List<PhotoInfo> list) {
		mImgList.clear();
		// Keeps only the chosen photos; the result carries just the path of the first one in list
		// order.
		for (PhotoInfo photoInfoBean : list) {
			if (photoInfoBean.isChoose()) {
				mImgList.add(photoInfoBean);
			}
			
		}
		Intent intent=new Intent();
		intent.putExtra("path", mImgList.get(0).getPath_absolute());
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Any key sets the title. Back at depth 1 shows the folder list again and pops back-stack
		// entries down to the one with id 0, leaving that entry. The method returns false for
		// every key.
		mTitle.setTitleText("最近照片");
		if (keyCode==KeyEvent.KEYCODE_BACK&&backInt==0) {
			finish();
		}else if (keyCode==KeyEvent.KEYCODE_BACK&&backInt==1) {
			backInt--;
			mImgList.clear();
			FragmentTransaction transaction=manager.beginTransaction();
			transaction.show(mPhotoFragment).commit();
			getSupportFragmentManager().popBackStack(0, 0);
			}
		return false;
	}




}
