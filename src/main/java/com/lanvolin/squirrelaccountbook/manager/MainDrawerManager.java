/*
 * Wraps the host activity's DrawerLayout so callers can open the left drawer or close all drawers.
 * init() must run after the activity's layout is set, because both methods use the view it finds.
 */
package com.lanvolin.squirrelaccountbook.manager;

import android.app.Activity;
import android.content.Context;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;

import com.lanvolin.squirrelaccountbook.R;

public class MainDrawerManager {
    private DrawerLayout mDrawerLayout;
    /**
     * When this is false, openDrawer closes the drawers instead of opening one.
     */
    private boolean isCanAccessFocus = true;
    private Context mContext;

    public MainDrawerManager(Context context) {
        mContext = context;
    }

    /**
     * 初始化统一方法
     */
    public void init() {
        initView();
    }

    private void initView() {
        Activity activity = (Activity) mContext;
        mDrawerLayout = (DrawerLayout) activity.findViewById(R.id.drawer_layout);
    }

    /**
     * 打开菜单
     */
    public void openDrawer() {
        if (isCanAccessFocus) {
            mDrawerLayout.openDrawer(Gravity.LEFT);
        } else {
            mDrawerLayout.closeDrawers();
        }
    }

    public void closeDrawer() {
        mDrawerLayout.closeDrawers();
    }

}
