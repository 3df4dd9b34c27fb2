/*
 * Hosts the chart screen: a ViewPager of three chart fragments (category, label and the monthly
 * subtotal chart) linked to a TabLayout whose tabs get custom text views, plus a button that opens
 * the hosting HomeActivity's drawer. onCreateView runs initView before initDate, because initDate
 * uses the pager and tab layout that initView finds.
 */
package com.lanvolin.squirrelaccountbook.fragments;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.HomeActivity;
import com.lanvolin.squirrelaccountbook.adapter.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.List;

public class HomeChartFragment extends BaseFragment implements View.OnClickListener {
    private ViewPager mViewPager;
    private MeFragmentPagerAdapter mFragmentPagerAdapter;
    private TabLayout mTabLayout;
    private List<Fragment> mFragmentList = new ArrayList<>();
    private ImageButton mUserButton;

    public static HomeChartFragment newInstance( Bundle bundle ) {
        HomeChartFragment fragment = new HomeChartFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView( LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState ) {
        View view = inflater.inflate(R.layout.fragment_home_chart, null);
        initView(view);
        initDate(inflater);
        return view;
    }

    private void initView( View view ) {
        this.mViewPager = (ViewPager) view.findViewById(R.id.chart_vp_main);
        this.mTabLayout = (TabLayout) view.findViewById(R.id.chart_tb_main);
        mUserButton = (ImageButton) view.findViewById(R.id.homechart_ib_zhanghu);
        mUserButton.setOnClickListener(this);
    }

    /**
     * Fragment order sets tab order and must match the three titles set below.
     */
    private void initDate( LayoutInflater inflater ) {
        mFragmentList.add(ChartCategoryFragment.newInstance(null));
        mFragmentList.add(ChartLabelFragment.newInstance(null));
        mFragmentList.add(ChartSubTotalFragment.newInstance(null));

        // The adapter is given the activity's fragment manager and returns these same instances by
        // position.
        mFragmentPagerAdapter = new MeFragmentPagerAdapter(getActivity().getSupportFragmentManager(), mFragmentList);

        this.mViewPager.setAdapter(mFragmentPagerAdapter);

        // A limit of 3 is more than the two neighbours any of the three pages can have, so no page
        // is destroyed when switching tabs.
        this.mViewPager.setOffscreenPageLimit(3);
        this.mTabLayout.setupWithViewPager(this.mViewPager);
        // setupWithViewPager creates one tab per adapter page, so the custom titles are applied
        // after it. Tabs 0 to 2 get category, label and overview, and a missing tab is skipped.
        for (int i = 0; i < 3; i++) {
            TextView textView = (TextView) inflater.inflate(R.layout.item_chart_title, null);
            if (i == 0) {
                textView.setText("类别");
            } else if (i == 1) {
                textView.setText("标签");
            } else if (i == 2) {
                textView.setText("总览");
            }
            TabLayout.Tab tab = mTabLayout.getTabAt(i);
            if (tab != null) {
                tab.setCustomView(textView);
            }
        }
    }

    @Override
    public void setMenuVisibility( boolean menuVisible ) {
        super.setMenuVisibility(menuVisible);
        // Shows or hides this fragment's root view along with its menu visibility, so the view is
        // hidden whenever the host toggles it. Before onCreateView there is no view, and only the
        // base call runs.
        if (getView() != null) {
            getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }

    private class MeFragmentPagerAdapter extends FragmentPagerAdapter {

        private List<Fragment> mFragmentList;

        public MeFragmentPagerAdapter( FragmentManager fm, List<Fragment> fragmentList ) {
            super(fm);
            mFragmentList = fragmentList;
        }

        @Override
        public Fragment getItem( int position ) {
            return mFragmentList.get(position);
        }

        @Override
        public int getCount() {
            return mFragmentList.size();
        }
    }

    @Override
    public void onClick( View v ) {
        switch (v.getId()) {
        // Casts the host to HomeActivity to open its drawer, so this fragment must be placed in
        // that activity.
        case R.id.homechart_ib_zhanghu:
            ((HomeActivity) getActivity()).openDrawer();
            break;
        }
    }
}
