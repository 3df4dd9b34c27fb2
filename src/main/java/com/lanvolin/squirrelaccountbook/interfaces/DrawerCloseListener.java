/*
 * A drawer listener that reacts only to the drawer closing, when it puts the given
 * HomeMenuFragment back into its normal state.
 */
package com.lanvolin.squirrelaccountbook.interfaces;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import com.lanvolin.squirrelaccountbook.fragments.HomeMenuFragment;

/**
 * 抽屉关闭时让账本列表退出编辑状态
 */
public class DrawerCloseListener extends DrawerLayout.SimpleDrawerListener {

    private HomeMenuFragment mMenuFragment;

    /**
     * The fragment must not be null, because it is used on every close.
     */
    public DrawerCloseListener(HomeMenuFragment menuFragment) {
        this.mMenuFragment = menuFragment;
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        super.onDrawerClosed(drawerView);
        // Called on every close, whether or not the list was being edited.
        mMenuFragment.setEditState(HomeMenuFragment.STATE_NOMAL);
    }
}
