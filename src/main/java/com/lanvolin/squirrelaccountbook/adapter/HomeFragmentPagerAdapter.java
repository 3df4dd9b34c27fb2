/*
 * Pager adapter that adds each fragment once, under a fixed tag, and never recreates it. Pages
 * added in one update are queued on a single shared transaction, which finishUpdate commits.
 * setPrimaryItem turns on the menu of the page in view and turns off the menu of the one it
 * replaces.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import com.lanvolin.squirrelaccountbook.utils.Constants;

import java.util.List;

/**
 * 首页的列表页和图表页；页面以Constants.FragmentTag的标签加在同一容器中，主页面显示、其余页面通过setMenuVisibility(false)隐藏
 */
public class HomeFragmentPagerAdapter extends PagerAdapter {

    /**
     * Tags are looked up by position, so the fragment list may hold at most two entries. A third
     * position would fall outside this array.
     */
    private static final String[] TAGS = {Constants.FragmentTag.HOME_FRAGMENT_LIST, Constants.FragmentTag.HOME_FRAGMENT_CHART};

    private FragmentManager mFragmentManager;
    private List<Fragment> mFragmentList;
    private FragmentTransaction mCurTransaction;
    private Fragment mCurrentPrimaryItem;

    public HomeFragmentPagerAdapter(FragmentManager fm, List<Fragment> fragmentList) {
        this.mFragmentManager = fm;
        this.mFragmentList = fragmentList;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // Looking up the tag first reuses a fragment the FragmentManager already holds, such as
        // one restored with the activity, instead of adding a duplicate.
        Fragment fragment = mFragmentManager.findFragmentByTag(TAGS[position]);
        if (fragment == null) {
            // Opened lazily and shared by every instantiateItem call until finishUpdate commits
            // it.
            if (mCurTransaction == null) {
                mCurTransaction = mFragmentManager.beginTransaction();
            }
            fragment = mFragmentList.get(position);
            mCurTransaction.add(container.getId(), fragment, TAGS[position]);
        }
        if (fragment != mCurrentPrimaryItem) {
            // A page that is not the primary one starts with its menu hidden.
            fragment.setMenuVisibility(false);
        }
        return fragment;
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mCurrentPrimaryItem) {
            if (mCurrentPrimaryItem != null) {
                mCurrentPrimaryItem.setMenuVisibility(false);
            }
            fragment.setMenuVisibility(true);
            mCurrentPrimaryItem = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            // commitNow adds the fragments right away, so their views exist when the pager calls
            // isViewFromObject. Allowing state loss avoids an exception if the state has already
            // been saved.
            mCurTransaction.commitNowAllowingStateLoss();
            mCurTransaction = null;
        }
    }

    @Override
    public int getCount() {
        return mFragmentList.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Matches on the fragment's own view. This needs the fragment's view to have been created
        // by the commit in finishUpdate.
        return ((Fragment) object).getView() == view;
    }
}
