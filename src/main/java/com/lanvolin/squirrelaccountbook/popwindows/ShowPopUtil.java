/*
 * Static helpers that show small popups anchored to a tapped view. One shows an account's note and
 * image, and the other shows a message's date and text. Each builds a focusable,
 * outside-dismissable window at full width and fixed height. Each places it below the anchor, or
 * above it when the window would run past the screen height from Utils.
 */
package com.lanvolin.squirrelaccountbook.popwindows;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.bean.MessageInfo;
import com.lanvolin.squirrelaccountbook.thread.StoreAccountImageFromNetToLocal;
import com.lanvolin.squirrelaccountbook.thread.StoreAccountImageFromNetToLocal.StoreImageFromNetToLocalListener;
import com.lanvolin.squirrelaccountbook.utils.UniversalImageLoadTool;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

import java.util.Date;

public class ShowPopUtil {
	
	/**
	 * 显示账目备注和图片的PopWindow
	 */
	public static PopupWindow showAccountInfo(Activity activity, final AccountInfo info,View v) {
		// getLocationOnScreen fills [x, y]. Only y, the anchor's top on screen, is used for
		// placement.
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int bottomy = v.getBottom();
		int topy = location[1];
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
		View popView = inflater.inflate(R.layout.dialog_accountinfo, null, false);
		final PopupWindow popupWindow = new PopupWindow(activity);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		popupWindow.setHeight(Utils.dp2px(80));
		// A non-null background drawable lets outside touches and the back key dismiss the window
		// on older platform versions.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setContentView(popView);
		
		popView.findViewById(R.id.blank).setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				popupWindow.dismiss();
			}
		});
		
		ImageView mIv_image = (ImageView) popView.findViewById(R.id.accountinfo_iv_image);
		TextView mTv_text = (TextView) popView.findViewById(R.id.accountinfo_tv_text);

		// Notes longer than 30 characters are cut. For example, a 45-character note shows its
		// first 30 characters followed by "...". A blank note leaves the layout's default text.
		if(!Utils.isBlank(info.getTextInfo())){
			if (info.getTextInfo().length() <= 30) {
				mTv_text.setText(info.getTextInfo());
			}else{
				String textinfo=info.getTextInfo().substring(0, 30)+"...";
				mTv_text.setText(textinfo);
			}
		}
		

		// The default account image stands in when the URI is empty or loading fails.
		DisplayImageOptions options2 = new DisplayImageOptions.Builder()
		.showImageForEmptyUri(R.drawable.account_def_image)
		.showImageOnFail(R.drawable.account_def_image).build();

		if (!Utils.isBlank(info.getLocalImagePath())) {// 图片存在于本地
			UniversalImageLoadTool.disPlay("file://"+info.getLocalImagePath(), mIv_image, options2);
		}  else if(!Utils.isBlank(info.getRemoteImagePath())){
			UniversalImageLoadTool.disPlay(info.getRemoteImagePath(), mIv_image, options2);
			// The remote image is also saved locally in the background. On success the path is
			// written into info, so later displays of this same object take the local branch.
			StoreAccountImageFromNetToLocal storeImgLocalTask = new StoreAccountImageFromNetToLocal();
			storeImgLocalTask.execute(info.getRemoteImagePath(),info.getUuid());
			storeImgLocalTask.setStoreImageFromNetToLocalListener(new StoreImageFromNetToLocalListener() {
				
				@Override
				public void onSuccess(String localImagePath) {
					info.setLocalImagePath(localImagePath);
				}
			});
		} else {// 本地和网络图片均不存在
			mIv_image.setImageResource(R.drawable.account_def_image);
		}
		popupWindow.update();
		// If the anchor's top plus 80dp passes the screen height, the window is drawn 80dp above
		// the anchor's top with the bg2 background. Example: with 80dp at 240px, topy 1800 on a
		// 1920px screen gives 2040, so y becomes 1560. Otherwise it drops down below the anchor
		// with bg9.
		if((topy+Utils.dp2px(80))>Utils.getScannerHeight(activity)){
			popView.findViewById(R.id.accountinfo_rl_bg).setBackgroundResource(R.drawable.zhuye_beizhu_bg2);
			popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, topy
					- Utils.dp2px(80));
		}else{
			popView.findViewById(R.id.accountinfo_rl_bg).setBackgroundResource(R.drawable.zhuye_beizhu_bg9);
			popupWindow.showAsDropDown(v);
		}
		
		return popupWindow;
	}
	
	
	/**
	 * 消息弹出框
	 */
	public static PopupWindow showMessage(Activity activity, MessageInfo info,View v) {
		int[] location = new int[2];
		v.getLocationOnScreen(location);
		int topy = location[1];
		LayoutInflater inflater = (LayoutInflater) activity.getSystemService("layout_inflater");
		View popView = inflater.inflate(R.layout.pop_message, null, false);
		final PopupWindow popupWindow = new PopupWindow(activity);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setFocusable(true);
		popupWindow.setWidth(LayoutParams.MATCH_PARENT);
		// The window height is fixed at 180dp regardless of message length.
		popupWindow.setHeight(Utils.dp2px(180));
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setContentView(popView);
		
		LinearLayout demo=(LinearLayout)popView.findViewById(R.id.demo);
		// Tapping the demo container closes the popup, guarded so a window that is already closed
		// is not dismissed again.
		demo.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (popupWindow.isShowing()) {
					popupWindow.dismiss();
				}
			}
		});
		
		TextView mTimeTV = (TextView) popView.findViewById(R.id.messagedialog_tv_time);
		TextView mContentTV = (TextView) popView.findViewById(R.id.messagedialog_tv_content);
		
		// getCreateDate is treated as epoch milliseconds and formatted with the shared Utils.ymd
		// formatter.
		mTimeTV.setText(Utils.ymd.format(new Date(info.getCreateDate())));
		mContentTV.setText(info.getContent());
		
		popupWindow.update();
		// The fit test uses the full 180dp height. When it fails, the window is drawn with its top
		// 150dp above the anchor's top; otherwise it drops down below the anchor.
		if((topy+Utils.dp2px(180))>Utils.getScannerHeight(activity)){
			popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, 0, topy
					- Utils.dp2px(150));
		}else{
			popupWindow.showAsDropDown(v);
		}
		
		return popupWindow;
	}
	
}
