/*
 * Shows rows of date summary text (time, income, expense, month and total) in a RecyclerView. The
 * caller's list of DatesumInfo is used directly. Each row is forced to the full screen width.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.DatesumInfo;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.List;

public class DateSumAdapter extends RecyclerView.Adapter<DateSumAdapter.ViewHolder> {

    private Context mContext;
    private List<DatesumInfo> mList;

    public DateSumAdapter(Context context, List<DatesumInfo> list) {
        mContext = context;
        mList=list;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Inflated against the parent without attaching it, so RecyclerView can add the row
        // itself.
        View v= LayoutInflater.from(mContext).inflate(R.layout.item_lv_datesummer,parent,false);
        ViewHolder vh=new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(ViewHolder vh, int position) {
        // Each getter's value goes straight to setText with no formatting, so the strings must
        // already be display-ready.
        vh.time.setText(mList.get(position).getTime());
        vh.in.setText(mList.get(position).getIn());
        vh.out.setText(mList.get(position).getOut());
        vh.month.setText(mList.get(position).getMonth());
        vh.all.setText(mList.get(position).getAll());
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        public ViewHolder(View itemView) {
            super(itemView);
            // Runs once per holder, not per bind, so every recycled row keeps the screen width
            // from Utils.getScannerWidth and its natural height.
            itemView.setLayoutParams(new LinearLayout.LayoutParams(Utils.getScannerWidth(mContext), ViewGroup.LayoutParams.WRAP_CONTENT));
            time= (TextView) itemView.findViewById(R.id.datesum_tv_time);
            in= (TextView) itemView.findViewById(R.id.datesum_tv_in);
            out= (TextView) itemView.findViewById(R.id.datesum_tv_out);
            month= (TextView) itemView.findViewById(R.id.datesum_tv_month);
            all= (TextView) itemView.findViewById(R.id.datesum_tv_all);

        }

        TextView time,in,out,month,all;
    }
}
