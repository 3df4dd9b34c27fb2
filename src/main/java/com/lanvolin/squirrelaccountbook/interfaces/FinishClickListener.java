/*
 * Click listener that finishes the Activity passed to its constructor; when that Activity is null,
 * a click does nothing.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

import android.app.Activity;
import android.view.View;

public class FinishClickListener implements View.OnClickListener {

    private Activity mActivity;
    public  FinishClickListener(Activity activity){
        mActivity=activity;
    }
    @Override
    public void onClick(View v) {
        if (mActivity!=null)
            mActivity.finish();
    }
}
