/*
 * Tab bar that inflates a row of ImageButtons, tags each with its index and sends clicks to
 * selectTab. Button 1 is an action button: it fires onBtnSelect and never becomes selected. Any
 * other button becomes the single selected tab. The listener gets its position with button 1
 * skipped, so button 2 reports 1.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;

import com.lanvolin.squirrelaccountbook.R;

public class ABTabLayout extends LinearLayout{
	private int mCurrentIndex;
	private LinearLayout mLinlayoutContent;
	private OnTabSelectListener mOnTabSelectListener;

	public ABTabLayout(Context context, AttributeSet attrs) {
		super(context, attrs);

		View view = LayoutInflater.from(context).inflate(R.layout.view_tablayout, this,true);
		mLinlayoutContent = (LinearLayout)view.findViewById(R.id.view_tablayoutroot);

		initTab();
		// Runs before any listener can be set, so the first tab is marked selected without a
		// callback.
		selectTab(0);
	}

	private void selectTab(int index) {
		ImageButton btn = (ImageButton)mLinlayoutContent.getChildAt(index);
		ImageButton mcurrButton = (ImageButton)mLinlayoutContent.getChildAt(mCurrentIndex);
		if (btn != null) {
			if(index==1) {
				if(mOnTabSelectListener!=null){
					mOnTabSelectListener.onBtnSelect();
				}
			}else {
				if (mcurrButton != null) {
					mcurrButton.setSelected(false);
					mCurrentIndex=0;
				}
				if(index==0){
					btn.setSelected(true);
					mCurrentIndex=index;
					if(mOnTabSelectListener!=null){
						mOnTabSelectListener.onTabSelect(mCurrentIndex);
					}
				}else{
					btn.setSelected(true);
					mCurrentIndex=index;
					if(mOnTabSelectListener!=null){
						mOnTabSelectListener.onTabSelect(mCurrentIndex-1);
					}
				}
			}
		}
	}

	private void initTab() {
		for(int i=0;i<mLinlayoutContent.getChildCount();i++){
			ImageButton btn = (ImageButton)mLinlayoutContent.getChildAt(i);
			if (btn != null) {
				// The tag holds the child index so the shared click handler can tell buttons
				// apart; the Integer cast in onClick depends on it.
				btn.setTag(i);
				btn.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View view) {
						selectTab((Integer) view.getTag());
					}
				});
			}
		}

		mCurrentIndex=0;
	}


	public interface OnTabSelectListener{
		void onTabSelect(int position);
		void onBtnSelect();
	}

	public void setOnTabSelectListener(OnTabSelectListener l){
		mOnTabSelectListener=l;
	}
}
