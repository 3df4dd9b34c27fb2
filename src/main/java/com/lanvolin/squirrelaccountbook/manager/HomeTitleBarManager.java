/*
 * Stores the context, a home title bar view and an index passed to its constructor as fields.
 */
package com.lanvolin.squirrelaccountbook.manager;

import android.content.Context;

import com.lanvolin.squirrelaccountbook.myview.TitleBarHomeView;

public class HomeTitleBarManager {
    private Context mContext;
    private TitleBarHomeView mTitle;
    private int mIndex;
    public HomeTitleBarManager(Context context, TitleBarHomeView title,int index) {
        this.mContext = context;
        this.mTitle = title;
        this.mIndex=index;
    }

    private void initView(){
    }
}
