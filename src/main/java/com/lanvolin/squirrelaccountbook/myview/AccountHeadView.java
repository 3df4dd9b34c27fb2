/*
 * View holder for an account-list header row that shows a day's date and total money, colored by
 * the total's sign.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.AccountListInfo;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.Date;

/**
 * 功  能: 账目列表 头部 显示当天总花费
 */

public class AccountHeadView extends RecyclerView.ViewHolder{

    private TextView mTv_time;
    private TextView mTv_money;
    private Context mContext;
    private AccountListInfo mInfo;// 账目实体

    public AccountHeadView(View itemView,Context context) {
        super(itemView);
        initView(itemView,context);
    }

    /**
     * A total below zero takes color_59 and zero or above takes color_60. It then writes the
     * formatted amount and the header time as a date.
     */
    public void init(AccountListInfo info) {
        mInfo = info;
        if(info.getHeadmonry()<0) {
            mTv_money.setTextColor(ContextCompat.getColor(mContext, R.color.color_59));
        }else {
            mTv_money.setTextColor(ContextCompat.getColor(mContext, R.color.color_60));
        }
        mTv_money.setText(Utils.formatMoney("" + info.getHeadmonry()));
        mTv_time.setText(Utils.md.format(new Date(info.getHeadTime())));
    }

    /**
     * Must run before init, which writes into the two TextViews found here; the constructor calls
     * it.
     */
    public void initView(View convertView,Context context) {
        mContext = context;
        mTv_money = (TextView) convertView.findViewById(R.id.accounthead_tv_todaymoney);
        mTv_time = (TextView) convertView.findViewById(R.id.accounthead_tv_time);
    }
}
