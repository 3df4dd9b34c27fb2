/*
 * Builds and shows three popups: a share panel, an account-book picker and a floating message
 * card. Each is a focusable PopupWindow shown as a drop-down under an anchor view and returned so
 * the caller can dismiss it. showShare and showBookSelect record the activity in a static field
 * that performShare later reads, so the share buttons post from whichever activity last opened one
 * of those two popups. Sharing goes through the controller held statically by SettingActivity, and
 * a success toast is shown on MainActivity.INSTENCE.
 */
package com.lanvolin.squirrelaccountbook.utils;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.SettingActivity;
import com.lanvolin.squirrelaccountbook.bean.MessageInfo;
import com.lanvolin.squirrelaccountbook.myview.AccountBookSelectPop;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.weixin.controller.UMWXHandler;

import java.util.Date;

public class ShowPopUtil {
	/**
	 * Written by showShare and showBookSelect and read by performShare; it stays set after the
	 * popup closes, so it holds the last activity passed in.
	 */
	private static Activity currentActivity;
	
    /**
     * 显示分享弹出框
     * @param activity
     * @param mLin_update
     * @return
     */
    public static PopupWindow showShare(final Activity activity ,LinearLayout mLin_update) {
        currentActivity=activity;
        LayoutInflater mLayoutInflater = (LayoutInflater) activity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.layout_share, null, false);
        final PopupWindow popupWindow = new PopupWindow(activity);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LayoutParams.MATCH_PARENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setContentView(view);
        
        LinearLayout demo = (LinearLayout) view.findViewById(R.id.demo);
        // A tap on the demo view dismisses the popup; the isShowing check guards against
        // dismissing it twice.
        demo.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        ImageView share1 = (ImageView) view.findViewById(R.id.share1);
        ImageView share2 = (ImageView) view.findViewById(R.id.share2);
        ImageView share3 = (ImageView) view.findViewById(R.id.share3);
        ImageView share4 = (ImageView) view.findViewById(R.id.share4);
        share1.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				String appId = "YOUR_WECHAT_APP_ID";
				String appSecret = "YOUR_WECHAT_APP_SECRET";
				// Only this button registers the chat and moments handlers with the social SDK,
				// both built from the same two credentials, before it shares; the other buttons
				// post without registering anything here.
				UMWXHandler wxHandler = new UMWXHandler(activity, appId, appSecret);
				wxHandler.addToSocialSDK();
				
				// 支持微信朋友圈
				UMWXHandler wxCircleHandler = new UMWXHandler(activity, appId, appSecret);
				// Marked with setToCircle so this second handler serves the moments target, as the
				// comment above says.
				wxCircleHandler.setToCircle(true);
				wxCircleHandler.addToSocialSDK();

				performShare(SHARE_MEDIA.WEIXIN);
			}
		});
        share2.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				performShare(SHARE_MEDIA.WEIXIN_CIRCLE);
			}
		});
        share3.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				performShare(SHARE_MEDIA.QQ);
			}
		});
        share4.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				performShare(SHARE_MEDIA.SINA);
			}
		});
        
        popupWindow.showAsDropDown(mLin_update);
        popupWindow.update();
        return popupWindow;
    }

    private static void performShare(SHARE_MEDIA platform) {
		// Posts to the given platform from currentActivity; onStart does nothing, and only a
		// completion code of 200 produces any feedback.
		SettingActivity.mController.postShare(currentActivity, platform, new SocializeListeners.SnsPostListener() {
			
			@Override
			public void onStart() {
				
			}
			
			@Override
			public void onComplete(SHARE_MEDIA platform, int eCode,SocializeEntity entity) {
				String showText = platform.toString();
				// Any other code ends silently; on 200 the toast shows the platform's toString
				// followed by the success text.
				if (eCode == 200) {
					showText += "平台分享成功";
					Toast.makeText(MainActivity.INSTENCE, showText, Toast.LENGTH_SHORT).show();
				}
			}
		});
		
	}
    
    
    /**
     * 账本选择
     * @param activity
     * @param mLin_update
     * @return
     */
    public static PopupWindow showBookSelect(final Activity activity ,View mLin_update) {
    	currentActivity=activity;
		LayoutInflater mLayoutInflater = (LayoutInflater) activity
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The layout's root must be an AccountBookSelectPop or this cast fails; initView runs
		// before the view becomes the window's content.
		AccountBookSelectPop view = (AccountBookSelectPop) mLayoutInflater.inflate(R.layout.dialog_accountbook, null, false);
		view.initView();
		final PopupWindow popupWindow = new PopupWindow(activity);
		popupWindow.setOutsideTouchable(true);
		// The window wraps its content height rather than filling the screen, so the picker drops
		// down under the anchor at its natural size.
		popupWindow.setHeight(LayoutParams.WRAP_CONTENT);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setFocusable(true);
		
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setContentView(view);
        popupWindow.showAsDropDown(mLin_update);
        popupWindow.update();
		return popupWindow;
	}
    
    
    /**
     * 消息心情站浮层显示
     * @param activity
     * @param info
     * @param v
     * @return
     */
    public static PopupWindow showMessage(final Activity activity ,MessageInfo info,View v) {
    	// pp receives the view's on-screen x and y; only y is used.
    	int[] pp = new int[2]; // 初始化一个长度为2的数组  
		v.getLocationOnScreen(pp); // 获得控件在屏幕上的位置  
		int y = pp[1]; // 控件纵坐标值 
    	// Returns null and shows nothing when the view sits too low for the card. For example, if
    	// Utils.getScannerHeight gives 1920 px, dimmen_150dp is 450 px and the view is 100 px
    	// tall, any y above 1370 is refused. Callers must handle the null.
    	if(y>Utils.getScannerHeight(activity)-v.getResources().getDimension(R.dimen.dimmen_150dp)-v.getHeight()){
			return null;
		}
		LayoutInflater mLayoutInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View view = mLayoutInflater.inflate(R.layout.dialog_message, null, false);
        final PopupWindow popupWindow = new PopupWindow(activity);
        popupWindow.setOutsideTouchable(true);  
        popupWindow.setFocusable(true);
        popupWindow.setWidth(LayoutParams.MATCH_PARENT);
        popupWindow.setHeight(LayoutParams.MATCH_PARENT); 
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.setContentView(view);
        
        LinearLayout demo = (LinearLayout) view.findViewById(R.id.demo);
        demo.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
            }
        });
        TextView time = (TextView) view.findViewById(R.id.messagedialog_tv_time);
        TextView content = (TextView) view.findViewById(R.id.messagedialog_tv_content);
        // getCreateDate is wrapped in a Date, so it is read as epoch milliseconds, then formatted
        // with Utils.ymd.
        time.setText(Utils.ymd.format(new Date(info.getCreateDate())));
		content.setText(info.getContent());
        // The card is anchored under v itself, the same view whose position was checked above.
        popupWindow.showAsDropDown(v);
        popupWindow.update();
        return popupWindow;
    }
	
	
    
}
