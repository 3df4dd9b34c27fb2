/*
 * Shows one month of account entries in a list with a budget header, and lets the user step the
 * month back or forward. The month is held in mCalendar, and the query bounds mStartTime and
 * mEndTime are always recomputed from it before a reload. Each reload asks HomeDataManager for
 * entries in those bounds, refills mDateList in place, notifies the adapter and refreshes the
 * header text. The app-wide account observer also triggers reloads after an add, edit, delete or
 * book change. onCreateView must bind the views before the adapter and text manager are built, and
 * build those before the first load runs.
 */
package com.lanvolin.squirrelaccountbook.fragments;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.AccountInputActivity;
import com.lanvolin.squirrelaccountbook.activity.BudgetSetActivity;
import com.lanvolin.squirrelaccountbook.activity.CalendarActivity;
import com.lanvolin.squirrelaccountbook.activity.FindActivity;
import com.lanvolin.squirrelaccountbook.activity.HomeActivity;
import com.lanvolin.squirrelaccountbook.adapter.AccountListAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.AccountListInfo;
import com.lanvolin.squirrelaccountbook.dialog.AccountEditDialog;
import com.lanvolin.squirrelaccountbook.interfaces.AccountChangeListener;
import com.lanvolin.squirrelaccountbook.interfaces.DataCallBack;
import com.lanvolin.squirrelaccountbook.manager.HomeDataManager;
import com.lanvolin.squirrelaccountbook.manager.HomeTextManager;
import com.lanvolin.squirrelaccountbook.myview.CircleRingView;
import com.lanvolin.squirrelaccountbook.myview.MoneyTextView;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

/**
 * Acts as the click handler for all six header controls and as the observer that receives account
 * changes.
 */
public class HomeListFragment extends BaseFragment implements View.OnClickListener, AccountChangeListener {

    private RecyclerView mRv_main;
    private ImageButton mIv_menu;
    private ImageButton mIv_leftmonth;
    private ImageButton mIv_rightmonth;
    private TextView mTv_time;
    private ImageButton mIv_fx;
    private ImageView mIv_songshu;
    private MoneyTextView mTv_budget;
    private CircleRingView mCicleRing;
    private LinearLayout mLin_budget;
    private AccountListAdapter mAdapter;
    /**
     * Taken from the manager's getInstence accessor, so every reload in this fragment goes through
     * that one instance.
     */
    private HomeDataManager mDatemanaget = HomeDataManager.getInstence();
    private HomeTextManager mHomeTextManager;
    /**
     * Every refresh clears and refills this same list object and then calls notifyDataSetChanged;
     * the list is never replaced.
     */
    private List<AccountListInfo> mDateList = new ArrayList<>();
    //时间筛选--当前默认时间
    private Calendar mCalendar = Calendar.getInstance(TimeZone.getTimeZone("GMT+8:00"));
    //开始时间--默认是当前月 第一天，可以翻月
    private long mStartTime = Utils.getMonthFirst(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH));
    //结束时间--默认是 当前月 最后一天
    private long mEndTime = Utils.getMonthEnd(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH));

    /**
     * Opens the input screen with the tapped entry under the extra key "info", so AccountListInfo
     * has to be an intent-extra type for this to compile.
     */
    private AccountEditDialog.EditClick mEditClick = new AccountEditDialog.EditClick() {
        @Override
        public void onEditButtonClick(AccountListInfo mInfo) {
            startActivity(new Intent(getActivity(), AccountInputActivity.class)
                    .putExtra("info", mInfo));
        }
    };

    /**
     * Stores the given bundle as the fragment's arguments; nothing in this class reads them.
     */
    public static HomeListFragment newInstance(Bundle bundle) {
        HomeListFragment fragment = new HomeListFragment();
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // After registration, onAccountAdd, onAccountEdit, onAccountDelect and onBookChange are
        // called by the application.
        MeApplication.getApplication().registerAccountChangeObserver(this);
    }

    @Override
    @Nullable
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_listaccount, null);
        // The order matters: initDate uses mRv_main and mTv_time bound here, and it creates
        // mHomeTextManager, which initInfos calls. Any other order throws a NullPointerException.
        initView(view);
        initDate();
        initInfos();
        return view;
    }

    private void initView(View view) {
        mRv_main = (RecyclerView) view.findViewById(R.id.home_rv_main);
        mIv_menu = (ImageButton) view.findViewById(R.id.home_ib_zhanghu);
        mIv_leftmonth = (ImageButton) view.findViewById(R.id.home_iv_leftmonth);
        mIv_fx = (ImageButton) view.findViewById(R.id.home_iv_fengche);
        mIv_rightmonth = (ImageButton) view.findViewById(R.id.home_iv_rightmonth);
        mIv_songshu = (ImageView) view.findViewById(R.id.home_iv_songshu);
        mTv_time = (TextView) view.findViewById(R.id.home_tv_month);
        mTv_budget = (MoneyTextView) view.findViewById(R.id.home_tv_yusuanshengyu);
        mCicleRing = (CircleRingView) view.findViewById(R.id.home_mv_ring);
        mLin_budget = (LinearLayout) view.findViewById(R.id.home_lin_budget);
        mTv_time.setOnClickListener(this);
        mIv_fx.setOnClickListener(this);
        mIv_menu.setOnClickListener(this);
        mIv_leftmonth.setOnClickListener(this);
        mIv_rightmonth.setOnClickListener(this);
        mLin_budget.setOnClickListener(this);

    }

    private void initDate() {
        mRv_main.setLayoutManager(new LinearLayoutManager(getActivity()));
        mRv_main.setItemAnimator(new DefaultItemAnimator());
        // The adapter is given mDateList, which the reload callbacks fill later.
        mAdapter = new AccountListAdapter(getActivity(), mDateList, mEditClick);
        mRv_main.setAdapter(mAdapter);
        setTimeText();
        // The manager receives this fragment's own mCalendar instance, which is the one the month
        // buttons move with add.
        mHomeTextManager = new HomeTextManager(getActivity(), mIv_songshu, mTv_budget, mCicleRing, mCalendar);
    }


    private void initInfos() {
        // Loads entries between the current month bounds. A null result keeps the rows already
        // shown, and a non-null result, even an empty one, replaces them.
        mDatemanaget.getHomeListFragmentList(mStartTime, mEndTime, new DataCallBack.ListCallBack<List<AccountListInfo>>() {
            @Override
            public void onResultListData(List<AccountListInfo> data) {
                if (data != null) {
                    mDateList.clear();
                    mDateList.addAll(data);
                    mAdapter.notifyDataSetChanged();
                }

            }
        });
        // This runs right after the request is made, not inside the callback, so the header
        // refresh doesn't wait for the list data.
        mHomeTextManager.initLinText();
    }

    @Override
    public void setMenuVisibility(boolean menuVisible) {
        super.setMenuVisibility(menuVisible);
        // getView is null before onCreateView has returned, so the check avoids a crash. Otherwise
        // the root view is shown or fully collapsed with the menu visibility flag.
        if (getView() != null) {
            getView().setVisibility(menuVisible ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Clicks from views whose ids aren't listed here fall through and are ignored.
        switch (v.getId()) {
            case R.id.home_tv_month:
                openActivity(CalendarActivity.class);
                break;
            case R.id.home_ib_zhanghu:
                ((HomeActivity) getActivity()).openDrawer();
                break;
            case R.id.home_iv_leftmonth:
                // Adding -1 to month 0 rolls back to December of the previous year, and the year
                // read below follows it.
                mCalendar.add(Calendar.MONTH, -1);
                // Before a reload, the label and both bounds are updated from the moved calendar,
                // so initInfos queries the new month.
                setTimeText();
                mStartTime = Utils.getMonthFirst(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH));
                mEndTime = Utils.getMonthEnd(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH));
                initInfos();
                break;
            case R.id.home_iv_rightmonth:
                // Here the rollover goes forward: December, month 11, plus 1 becomes January,
                // month 0, of the next year.
                mCalendar.add(Calendar.MONTH, 1);
                setTimeText();
                mStartTime = Utils.getMonthFirst(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH));
                mEndTime = Utils.getMonthEnd(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH));
                initInfos();
                break;
            case R.id.home_iv_fengche:
                // Any running spin is stopped and the button is reset before FindActivity is
                // opened with request code 13.
                endAnim();
                startActivityForResult(new Intent(getActivity(), FindActivity.class), 13);
                break;
            case R.id.home_lin_budget:
                openActivity(BudgetSetActivity.class);
                break;
        }
    }


    /**
     * A public entry point so code outside this fragment can start the spin animation.
     */
    public void fengcheStart() {
        startAnim();
    }


    private void setTimeText() {
        // The label is built from the calendar's year and its zero-based month, as Calendar
        // returns it.
        mTv_time.setText(Utils.getMonthText(mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH)));
    }

    private void startAnim() {
        mIv_fx.setImageResource(R.drawable.home_fx_sel);
        // The pivot is the button's current centre in pixels. -1080 degrees is three full turns
        // anticlockwise, spread over 3000 ms.
        RotateAnimation animation = new RotateAnimation(0, -1080, mIv_fx.getWidth() / 2, mIv_fx.getHeight() / 2);
        animation.setDuration(3000);
        // Fill-after keeps the final rotation applied once the animation ends.
        animation.setFillAfter(true);
        mIv_fx.startAnimation(animation);
        // The listener is attached after the start, but it still receives the end callback, which
        // puts back the unselected image.
        animation.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                mIv_fx.setImageResource(R.drawable.home_fx_unsel);

            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }

    private void endAnim() {
        // This does nothing if no animation was ever started on the button. Otherwise it resets
        // the image first and then cancels the animation.
        if (mIv_fx.getAnimation() != null) {
            mIv_fx.setImageResource(R.drawable.home_fx_unsel);
            mIv_fx.getAnimation().cancel();
        }
    }

    @Override
    public void onAccountAdd(AccountListInfo info) {
        // A new entry isn't inserted directly; the whole current month is reloaded, so the list
        // always matches the manager's data.
        mDatemanaget.getHomeListFragmentList(mStartTime, mEndTime, new DataCallBack.ListCallBack<List<AccountListInfo>>() {
            @Override
            public void onResultListData(List<AccountListInfo> data) {
                if (data != null) {
                    mDateList.clear();
                    mDateList.addAll(data);
                    mAdapter.notifyDataSetChanged();
                }

            }
        });
        mHomeTextManager.initLinText();
    }

    @Override
    public void onAccountEdit(AccountListInfo info) {
        mDatemanaget.getHomeListFragmentList(mStartTime, mEndTime, new DataCallBack.ListCallBack<List<AccountListInfo>>() {
            @Override
            public void onResultListData(List<AccountListInfo> data) {
                if (data != null) {
                    mDateList.clear();
                    mDateList.addAll(data);
                    mAdapter.notifyDataSetChanged();
                }

            }
        });
        mHomeTextManager.initLinText();
    }

    @Override
    public void onAccountDelect(AccountListInfo info) {
        // The delete path calls the overload with a trailing false argument, unlike the other
        // reloads, and handles the result the same way.
        mDatemanaget.getHomeListFragmentList(mStartTime, mEndTime, new DataCallBack.ListCallBack<List<AccountListInfo>>() {
            @Override
            public void onResultListData(List<AccountListInfo> data) {
                if (data != null) {
                    mDateList.clear();
                    mDateList.addAll(data);
                    mAdapter.notifyDataSetChanged();
                }

            }
        }, false);
        mHomeTextManager.initLinText();
    }

    @Override
    public void onBookChange(AccountBookInfo info) {
        // The base-class handling runs first, and then the current month is reloaded and the
        // header refreshed.
        super.onBookChange(info);
        mDatemanaget.getHomeListFragmentList(mStartTime, mEndTime, new DataCallBack.ListCallBack<List<AccountListInfo>>() {
            @Override
            public void onResultListData(List<AccountListInfo> data) {
                if (data != null) {
                    mDateList.clear();
                    mDateList.addAll(data);
                    mAdapter.notifyDataSetChanged();
                }

            }
        });
        mHomeTextManager.initLinText();
    }


}
