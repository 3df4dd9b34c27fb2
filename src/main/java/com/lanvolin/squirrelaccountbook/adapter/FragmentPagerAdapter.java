/*
 * Only passes the FragmentManager to the support FragmentPagerAdapter. Subclasses supply getItem
 * and getCount.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.support.v4.app.FragmentManager;

/**
 * 图表页的Fragment分页适配器基类，页面由子类的getItem/getCount提供
 */
public abstract class FragmentPagerAdapter extends android.support.v4.app.FragmentPagerAdapter {

    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }
}
