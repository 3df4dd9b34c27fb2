/*
 * A LinearLayout subclass whose constructor only passes its context and XML attributes to the
 * parent, so it can be declared in a layout file.
 */
package com.lanvolin.squirrelaccountbook.activity;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class LoadingActivity extends LinearLayout implements
		View.OnClickListener {

	
	public LoadingActivity(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	public void onClick(View v) {
	}

}
