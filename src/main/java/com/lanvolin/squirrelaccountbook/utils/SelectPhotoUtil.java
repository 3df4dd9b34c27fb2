/*
 * Lets the user get a photo from a bottom popup, either by taking one with the camera or by
 * choosing one in the app's own picker activity. Both paths start an activity for result on the
 * given Context, which must be an Activity. The camera uses request code 2 and the gallery uses 1,
 * so results come back to that activity's onActivityResult under those codes. Before launching the
 * camera, the target file path is stored in static fields of three activities, so the receiving
 * activity can find the image that the camera writes there.
 */
package com.lanvolin.squirrelaccountbook.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.AccountEditActivity;
import com.lanvolin.squirrelaccountbook.activity.FeedBackActivity;
import com.lanvolin.squirrelaccountbook.activity.ImageActivity;
import com.lanvolin.squirrelaccountbook.activity.SelectPhotoActivity;
import com.lanvolin.squirrelaccountbook.myview.TitleBarView;

import java.io.File;

/**
 * 图片选取工具类
 */
public class SelectPhotoUtil {
	
	public static void getImageFromCamera(Context mContext, int type) {
        Intent it = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
    	// A millisecond timestamp keeps the names distinct, e.g. Temp_camera12345.jpg.
    	String fileName = "Temp_camera" + System.currentTimeMillis() + ".jpg";
    	File mCurrentPhotoFile = FileHelper.getSDCardFile("/Songshu/Image", fileName);
		Uri uri = Uri.fromFile(mCurrentPhotoFile);
		// With EXTRA_OUTPUT set, the captured image goes to this file, so its path is stored where
		// each of these activities can read it when the result arrives.
		MainActivity.backPath = uri.getPath();
		AccountEditActivity.backPath = uri.getPath();
		FeedBackActivity.backPath = uri.getPath();
        
        it.putExtra(MediaStore.EXTRA_OUTPUT, uri);
        ((Activity) mContext).startActivityForResult(it, type);  
    }
	
	public static void showPop(final Context mContext,View mView){
		final PopupWindow mpopupWindow;
		TextView tv_shoot,tv_gallery,tv_cancel;
		mpopupWindow = new PopupWindow(mContext);
		final LinearLayout blank;
		// 加载popupWindow的布局文件
		View contentView = View.inflate(mContext, R.layout.popwindow, null);
		tv_shoot = (TextView)contentView.findViewById(R.id.tv_shoot);
		tv_gallery = (TextView)contentView.findViewById(R.id.tv_gallery);
		tv_cancel = (TextView)contentView.findViewById(R.id.tv_cancel);
		blank = (LinearLayout)contentView.findViewById(R.id.pop_blank);
        
        
        tv_shoot.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                // Each option closes the popup before it launches anything, so the popup is gone
                // when the launched activity returns.
                if (mpopupWindow != null ) {
    				mpopupWindow.dismiss();
    			}
                getImageFromCamera(mContext,2);
			}
		});
        tv_gallery.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                if (mpopupWindow != null ) {
    				mpopupWindow.dismiss();
    			}
              Intent intent = new Intent(mContext, SelectPhotoActivity.class);
              ((Activity) mContext).startActivityForResult(intent,1);
			}
		});
        tv_cancel.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                if (mpopupWindow != null ) {
    				mpopupWindow.dismiss();
    			}
                if(mpopupWindow.isShowing()){
					mpopupWindow.dismiss();
				}
			}
		});
        blank.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
                if (mpopupWindow != null ) {
    				mpopupWindow.dismiss();
    			}
                if(mpopupWindow.isShowing()){
					mpopupWindow.dismiss();
				}
			}
		});
				
		// The whole content fades in while the ll_pop panel inside it gets its own slide-up
		// animation, so the two run together.
		contentView.startAnimation(AnimationUtils.loadAnimation(mContext, R.anim.fade_in));//渐变
		
		LinearLayout ll_popup = (LinearLayout) contentView.findViewById(R.id.ll_pop);
		Animation slideanim_up = AnimationUtils.loadAnimation(mContext,R.anim.push_bottom_in);//底部向上滑动效果
				
		ll_popup.startAnimation(slideanim_up);
         
		mpopupWindow.setWidth(LinearLayout.LayoutParams.MATCH_PARENT);
		mpopupWindow.setHeight(LinearLayout.LayoutParams.MATCH_PARENT);
		mpopupWindow.setBackgroundDrawable(null);

		// Focusable so the window takes touch and key input while shown; touches outside it are
		// allowed too.
		mpopupWindow.setFocusable(true);
		//设置可触摸弹出框以外的区域
		mpopupWindow.setOutsideTouchable(true);
		mpopupWindow.setContentView(contentView);
		mpopupWindow.showAtLocation(mView, 80, 0, 0);
		mpopupWindow.update();
	}

	public static void showPop(MainActivity activity, TitleBarView mTitle,
			ImageActivity imageActivity) {
		// Ignores activity and imageActivity and always uses the static MainActivity.INSTENCE as
		// context, so the popup's results go to that activity.
		showPop(MainActivity.INSTENCE, mTitle);
	}
}
