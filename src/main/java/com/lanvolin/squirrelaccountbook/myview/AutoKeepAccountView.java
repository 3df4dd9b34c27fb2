/*
 * Renders one automatic bookkeeping entry as a list row. The constructor inflates the row layout
 * as the view's only child and takes the shared DbManger instance, and initView(info) must then be
 * called to bind the widgets, fill them and open the edit screen when the row is tapped. Tapping
 * the delete label flags the database row as deleted, removes its TASK rows, animates the row away
 * and, when a user is logged in, sends a delete request through the hosting BaseActivity.
 * setDeleteBtnEnabled switches the row between showing its image and showing the delete label.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.BaseActivity;
import com.lanvolin.squirrelaccountbook.activity.CreateAutoAccountActivity;
import com.lanvolin.squirrelaccountbook.anim.AppearScalaAnim;
import com.lanvolin.squirrelaccountbook.anim.DeleteScalaAnim;
import com.lanvolin.squirrelaccountbook.anim.HonDeleteScalaAnim;
import com.lanvolin.squirrelaccountbook.bean.AutoKeepAccountInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.net.RequestData;

public class AutoKeepAccountView extends LinearLayout implements View.OnClickListener {

	private TextView mTv_type;
	private ImageView mIv_image;
	private TextView  mTv_delete;
	private TextView mTv_time;
	private TextView mTv_money;
	private Context mContext;
	private AutoKeepAccountInfo mInfo;
	private DbManger dbManger;
	
	
	public AutoKeepAccountView(Context context) {
		super(context);
		mContext = context;
		// The layout is inflated without a parent, so it gets no layout params until the
		// setLayoutParams(View) call below supplies them.
		LinearLayout layout = (LinearLayout) LayoutInflater.from(context).inflate(R.layout.item_lv_autoaccount, null);
		setLayoutParams(layout);
		addView(layout);
		dbManger = DbManger.getInstence();
	}
	
	/**
	 * This is an overload taking a View, not the ViewGroup.setLayoutParams override; it makes the
	 * given child fill the width and wrap its height.
	 */
	public void setLayoutParams(View v) {
		LayoutParams  params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(params);
	}
	
	public void initView(AutoKeepAccountInfo info) {
		mInfo = info;
		mTv_type = (TextView) findViewById(R.id.autoitem_tv_type);
		mIv_image = (ImageView) findViewById(R.id.autoitem_iv_image);
		mTv_delete = (TextView) findViewById(R.id.autoitem_tv_delete);
		mTv_time = (TextView) findViewById(R.id.autoitem_tv_time);
		mTv_money = (TextView) findViewById(R.id.autoitem_tv_money);
		mTv_delete.setOnClickListener(this);
		initDate(info);
	}
	
	
	private void initDate(final AutoKeepAccountInfo info) {
		mTv_money.setText("¥ " + info.getMoney());
		mTv_time.setText(info.getTime());
		mTv_type.setText(info.getType_text());
		// Tapping anywhere on the row opens CreateAutoAccountActivity with the bound entry under
		// the extra key "info".
		setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mContext.startActivity(new Intent(mContext, CreateAutoAccountActivity.class).putExtra("info", mInfo));
			}
		});
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.autoitem_tv_delete:
			// soft delete, marked for later sync
			ContentValues values = new ContentValues();
			values.put("isDel", 1);
			values.put("updateState", 2);
			values.put("isUpdate", 0);
			values.put("updateDate", System.currentTimeMillis());
			// The update matches the local _id, converted to a string for the selection argument.
			final boolean isdel = dbManger.updateData("AUTOACCOUNT", values, "_id=?", new String[] {mInfo.get_id() + ""});
			if (isdel) {
				Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
				// Child 0 is the inflated row layout; once the shrink animation ends, all children
				// are removed and an empty item is left.
				DeleteScalaAnim anim = new DeleteScalaAnim(getChildAt(0));
				getChildAt(0).startAnimation(anim);
				anim.setAnimationListener(new Animation.AnimationListener() {
					
					@Override
					public void onAnimationStart(Animation animation) {
					}
					
					@Override
					public void onAnimationRepeat(Animation animation) {
					}
					
					@Override
					public void onAnimationEnd(Animation animation) {
						removeAllViews();
					}
				});
				// The TASK rows tied to this entry's uuid are deleted whether or not a server
				// request follows.
				dbManger.deleteDate("TASK", "autoUuid=?", new String[] {mInfo.getUuid()});
				// The server is told only when a current user exists; the cast requires the
				// context to be a BaseActivity.
				if (UserInfo.getCurUserInfo(mContext) != null) {
					RequestData request = new RequestData(RequestData.DELETE_AUTO_ACCOUNT);
					request.addNVP("updateTime", System.currentTimeMillis());
					request.addNVP("token", UserInfo.getCurUserInfo(mContext).getUserToken());
					request.addNVP("uuid", mInfo.getUuid());
					((BaseActivity) mContext).request(request);
				}
			} else {
				Toast.makeText(getContext(), "删除失败请稍后再试", Toast.LENGTH_SHORT).show();
			}
			break;
		}
	}
	
	/**
	 * initView must have run first, because the widgets are looked up there. true hides the image
	 * and expands the delete label to 70dp; false collapses the label and shows the image again
	 * only after that animation ends.
	 */
	public void setDeleteBtnEnabled(boolean b) {
		if (b) {
			mIv_image.setVisibility(View.GONE);
			AppearScalaAnim anim = new AppearScalaAnim(mTv_delete, mContext.getResources()
					.getDimensionPixelSize(R.dimen.dimmen_70dp));
			mTv_delete.startAnimation(anim);
		} else {
			HonDeleteScalaAnim anim = new HonDeleteScalaAnim(mTv_delete);
			mTv_delete.startAnimation(anim);
			anim.setAnimationListener(new Animation.AnimationListener() {
				
				@Override
				public void onAnimationStart(Animation animation) {
				}
				
				@Override
				public void onAnimationRepeat(Animation animation) {
				}
				
				@Override
				public void onAnimationEnd(Animation animation) {
					mIv_image.setVisibility(View.VISIBLE);
				}
			});
		}
	}

}
