/*
 * Shows one message in a list: the inflated row holds its content, its time, an unread dot and a
 * delete button. initView must be called after construction; it stores the MessageInfo that both
 * click handlers use and sets the unread or read look. Tapping the row opens a popup through
 * ShowPopUtil, and if one appears the row turns to the read look and isRead is set to 1 in the
 * MESSAGE table. Tapping delete sets isDel to 1, shows a toast and shrinks the row, then empties
 * this layout. setDeleteBtnEnabled animates the delete button in or out.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.anim.AppearScalaAnim;
import com.lanvolin.squirrelaccountbook.anim.DeleteScalaAnim;
import com.lanvolin.squirrelaccountbook.anim.HonDeleteScalaAnim;
import com.lanvolin.squirrelaccountbook.bean.MessageInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.popwindows.ShowPopUtil;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.Date;

public class MessageView extends LinearLayout implements
		android.view.View.OnClickListener {
	private TextView mTv_content, mTv_time, mTv_delete;
	private ImageView mIv_image;
	private MessageInfo mInfo;
	private DbManger dbManger;

	private Context mContext;

	public MessageView(Context context) {
		super(context);
		mContext = context;
		LinearLayout view =(LinearLayout)LayoutInflater.from(context)
				.inflate(R.layout.item_lv_message, null);
		// An overload taking a View, not the framework override: it sets full-width,
		// content-height params on the inflated child before it is added.
		setLayoutParams(view);
		addView(view);
		dbManger = DbManger.getInstence();
	}

	public void setLayoutParams(View v) {
		LinearLayout.LayoutParams params=new LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		v.setLayoutParams(params);
	}
	/**
	 * 此view代表的实体类数据表中的一条
	 * 
	 * @param bean
	 */
	public void initView(MessageInfo bean) {
		mInfo = bean;
		mIv_image = (ImageView) findViewById(R.id.message_iv_point);
		mTv_delete = (TextView) findViewById(R.id.message_tv_delect);
		mTv_time = (TextView) findViewById(R.id.message_tv_time);
		mTv_content = (TextView) findViewById(R.id.message_tv_content);
		// Only 0 counts as unread; any other value gets the grey, read look with the dot and time
		// hidden.
		if (bean.getIsRead() == 0) {
			mIv_image.setVisibility(VISIBLE);
			mTv_time.setVisibility(VISIBLE);
			mTv_content.setTextColor(Color.BLACK);
		} else {
			mIv_image.setVisibility(INVISIBLE);
			mTv_content.setTextColor(getResources().getColor(R.color.color_8));
			mTv_time.setVisibility(INVISIBLE);
		}
		mTv_delete.setOnClickListener(this);
		initDate(bean);
	}

	private void initDate(MessageInfo bean) {
		// The create date is read as milliseconds for java.util.Date, then formatted with
		// Utils.sdfS1.
		mTv_time.setText(Utils.sdfS1.format(new Date(bean.getCreateDate())));
		mTv_content.setText(bean.getContent());
		this.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Needs the view's context to be an Activity, or the cast throws
				// ClassCastException; a null popup leaves the row and the database unchanged.
				PopupWindow popup = ShowPopUtil.showMessage((Activity) mContext, mInfo, v);
				if (popup != null) {
					mIv_image.setVisibility(INVISIBLE);
					mTv_content.setTextColor(v.getResources().getColor(
							R.color.color_8));
					mTv_time.setVisibility(INVISIBLE);
					ContentValues values = new ContentValues();
					values.put("isRead", 1);
					// Only the row whose _id matches this message is marked read.
					dbManger.updateData("MESSAGE", values, "_id=?",
							new String[] { mInfo.get_id() + "" });
				}
			}
		});
	}

	@Override
	public void onClick(View v) {
		// Registered only on the delete button in initView; row taps go to the anonymous listener
		// set in initDate.
		switch (v.getId()) {
		case R.id.message_tv_delect: {
			ContentValues values=new ContentValues();
			// The record is kept and flagged with isDel = 1, not removed from the table.
			values.put("isDel", 1);
			dbManger.updateData("MESSAGE", values, "_id=?", 
					new String[]{mInfo.get_id()+""});
			Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
			// Child 0 is the inflated row, the only child added in the constructor.
			DeleteScalaAnim anim=new DeleteScalaAnim(getChildAt(0));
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
					// Clears the inflated row once the shrink ends; this MessageView itself stays
					// in its parent, now empty.
					removeAllViews();
				}
			});
			break;
		}
		default:
			break;
		}
	}

	public void setDeleteBtnEnabled(boolean enabled) {
		if (enabled) {
			// Needs initView to have run first, since mTv_delete is set there; the 70dp dimension
			// is passed already converted to pixels for the screen density.
			AppearScalaAnim anim = new AppearScalaAnim(mTv_delete,
					mContext.getResources().getDimensionPixelSize(R.dimen.dimmen_70dp));
			mTv_delete.startAnimation(anim);
		} else {
			HonDeleteScalaAnim anim=new HonDeleteScalaAnim(mTv_delete);
			mTv_delete.startAnimation(anim);

		}

	}

}
