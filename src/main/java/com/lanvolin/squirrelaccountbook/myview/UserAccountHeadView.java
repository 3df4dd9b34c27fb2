/*
 * Date header row of the bill list. It binds one UserAccountDetailListInfo and shows its day. For
 * each of the outgoing and incoming totals, it shows either both the amount and its label or
 * neither of them. The constructor looks up the child views once, and init is called for every
 * item the holder is bound to.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.UserAccountDetailListInfo;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.Date;

/**
 * 账单列表的日期头部 item<br/>
 */

public class UserAccountHeadView extends RecyclerView.ViewHolder {
    private Context mContext;

    private UserAccountDetailListInfo mInfo;

    /**
     * 头部的收入和支出
     */
    private TextView mTv_out;//流出
    private TextView mTv_liuchu;
    private TextView mTv_in;//流入
    private TextView mTv_liuru;
    /**
     * 日期
     */
    private TextView mTv_time;



    public UserAccountHeadView(View itemView, Context context) {
        super(itemView);

        initView(itemView, context);

    }

    public void init(UserAccountDetailListInfo info) {
        mInfo = info;

        /**
         * 设置头部的支出和收入
         */
        if (mInfo.getHeadmonryOut() == 0) {
            mTv_out.setVisibility(View.GONE);
            mTv_liuchu.setVisibility(View.GONE);
        } else {
            mTv_out.setVisibility(View.VISIBLE);
            mTv_liuchu.setVisibility(View.VISIBLE);
            // String concatenation turns the numeric total into text so it can be passed to
            // formatMoney.
            mTv_out.setText(Utils.formatMoney("" + mInfo.getHeadmonryOut()));
        }
        if (mInfo.getHeadmonryIn() == 0) {
            mTv_in.setVisibility(View.GONE);
            mTv_liuru.setVisibility(View.GONE);
        } else {
            mTv_in.setVisibility(View.VISIBLE);
            mTv_liuru.setVisibility(View.VISIBLE);
            mTv_in.setText(Utils.formatMoney("" + mInfo.getHeadmonryIn()));
        }
        // getHeadTime is read as milliseconds since the epoch and rendered with the shared
        // Utils.ymd format.
        mTv_time.setText(Utils.ymd.format(new Date(info.getHeadTime())));
    }

    public void initView(View convertView, Context context) {
        mContext = context;

        // mTv_out receives the amount view and mTv_liuchu its label view, and init shows or hides
        // each pair together. The same holds for mTv_in and mTv_liuru.
        mTv_out = (TextView) convertView
                .findViewById(R.id.useraccountlisthead_tv_liuchu);
        mTv_liuchu = (TextView) convertView
                .findViewById(R.id.useraccountlisthead_tv_heat1);
        mTv_in = (TextView) convertView
                .findViewById(R.id.useraccountlisthead_tv_liuru);
        mTv_liuru = (TextView) convertView
                .findViewById(R.id.useraccountlisthead_tv_heat2);
        mTv_time = (TextView) convertView
                .findViewById(R.id.useraccountlisthead_tv_time);

    }
}
