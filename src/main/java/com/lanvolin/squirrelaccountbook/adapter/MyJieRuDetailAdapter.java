/*
 * Lists the single entries under one borrowing record, grouped by day: getItemViewType gives 1 to
 * the first row of each day, and only those rows show a date header. Each entry is shown as a
 * repayment or a borrowing, with a label, icon and signed amount. Row taps pass the entry to the
 * optional listener.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.MyJieRuDetailListInfo;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.Date;
import java.util.List;

public class MyJieRuDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<MyJieRuDetailListInfo> mDatelist;
    /**
     * May be null; row taps are then ignored.
     */
    private OnItemClickListener onItemClickListener;

    public MyJieRuDetailAdapter(Context context, List<MyJieRuDetailListInfo> datelist, OnItemClickListener onItemClickListener) {
        this.mContext = context;
        this.mDatelist = datelist;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_rv_myjierudetail, parent, false);
        return new MyJieRuDetailView(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        MyJieRuDetailView vh = (MyJieRuDetailView) viewHolder;
        // The header appears only on rows of view type 1. Same-day entries must be next to each
        // other to share it.
        if (vh.getItemViewType() == 1) {
            vh.mTv_time.setVisibility(View.VISIBLE);
            vh.mTv_time.setText(Utils.md.format(new Date(mDatelist.get(position).getTime())));
        } else {
            vh.mTv_time.setVisibility(View.GONE);
        }
        vh.mTv_textinfo.setText(mDatelist.get(position).getTextinfo());
        // Here type 1 is a repayment: it uses the jiechu icon and a negated amount ("300" becomes
        // "-300.0" before formatting). Every other type is a borrowing with the shoukuan icon and
        // the amount as stored. In the lending detail list it is type 0 that is negated.
        if (mDatelist.get(position).getType() == 1) {
            vh.mTv_label.setText("还款");
            vh.mIv_image.setImageResource(R.drawable.jiechu);
            vh.mTv_money.setText(Utils.formatMoney("" + (0 - Double.parseDouble(mDatelist.get(position).getMoney()))));
        } else {
            vh.mTv_label.setText("借入");
            vh.mIv_image.setImageResource(R.drawable.shoukuan);
            vh.mTv_money.setText(Utils.formatMoney(mDatelist.get(position).getMoney()));
        }
        // The position is captured at bind time and used to look up the entry on tap.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (onItemClickListener != null) {
                    onItemClickListener.onItemClick(mDatelist.get(position));
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDatelist.size();
    }

    /**
     * Position 0 always returns 1. Other rows return 1 only when their Utils.ymd date string
     * differs from the previous row's.
     */
    @Override
    public int getItemViewType(int position) {
        if (position == 0) {
            return 1;
        } else {
            String oldTime = Utils.ymd.format(new Date(mDatelist.get(position - 1).getTime()));
            String curTime = Utils.ymd.format(new Date(mDatelist.get(position).getTime()));
            return oldTime.equals(curTime) ? 0 : 1;
        }
    }

    public interface OnItemClickListener {
        void onItemClick(MyJieRuDetailListInfo list);
    }

    /**
     * Caches the row's views once, when the holder is created.
     */
    class MyJieRuDetailView extends RecyclerView.ViewHolder {
        private TextView mTv_time;
        private ImageView mIv_image;
        private TextView mTv_label;
        private TextView mTv_textinfo;
        private TextView mTv_money;

        public MyJieRuDetailView(View itemView) {
            super(itemView);
            initView(itemView);
        }

        public void initView(View convertView) {
            mTv_time = (TextView) convertView.findViewById(R.id.myjierudetail_tv_time);
            mIv_image = (ImageView) convertView.findViewById(R.id.myjierudetail_iv_image);
            mTv_label = (TextView) convertView.findViewById(R.id.myjierudetail_tv_label);
            mTv_textinfo = (TextView) convertView.findViewById(R.id.myjierudetail_tv_textinfo);
            mTv_money = (TextView) convertView.findViewById(R.id.myjierudetail_tv_money);
        }
    }
}
