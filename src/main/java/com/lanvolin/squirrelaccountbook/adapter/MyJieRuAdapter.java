/*
 * Lists borrowed records in a RecyclerView, grouped by day like the lending list: view type 1
 * marks the first row of each day and shows a date header there. Unlike the lending list, the
 * amount is shown as stored, without negation. A negative shown amount reveals a warning icon that
 * opens the borrowing explanation dialog. Row taps go to the optional listener.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.Context;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.MyJieRuListInfo;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.Date;
import java.util.List;

public class MyJieRuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<MyJieRuListInfo> mDatelist;
    /**
     * May be null; row taps are then ignored.
     */
    private OnItemClickListener onItemClickListener;

    public MyJieRuAdapter(Context context, List<MyJieRuListInfo> datelist, OnItemClickListener onItemClickListener) {
        this.mContext = context;
        this.mDatelist = datelist;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_rv_myjierulist, parent, false);
        return new MyJieRuView(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        MyJieRuView vh = (MyJieRuView) viewHolder;
        // Only the first row of a day shows the header. This relies on records from the same day
        // being next to each other in the list.
        if (vh.getItemViewType() == 1) {
            vh.mTv_time.setVisibility(View.VISIBLE);
            vh.mTv_time.setText(Utils.md.format(new Date(mDatelist.get(position).getTime())));
        } else {
            vh.mTv_time.setVisibility(View.GONE);
        }
        vh.mTv_bindname.setText(mDatelist.get(position).getBindName());
        // The amount is passed to formatMoney as stored. A stored "-50" therefore stays negative,
        // which makes the check below show the icon.
        vh.mTv_money.setText(Utils.formatMoney(mDatelist.get(position).getMoney()));
        vh.mTv_textinfo.setText(mDatelist.get(position).getTextinfo());
        // The formatted text is parsed again, so it must be a plain number; otherwise parseDouble
        // throws.
        if (Double.parseDouble(vh.mTv_money.getText().toString().trim()) < 0) {
            vh.mIv_tanhao.setVisibility(View.VISIBLE);
        } else {
            vh.mIv_tanhao.setVisibility(View.GONE);
        }
        vh.mIv_tanhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Passing "借入" makes showHintDialog take its else branch, the borrowing message.
                showHintDialog("借入");
            }
        });
        // Uses the position from bind time to fetch the record when the row is tapped.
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
     * Returns 1 when a row starts a new day, comparing its Utils.ymd string with the previous
     * row's. Position 0 always returns 1.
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
        void onItemClick(MyJieRuListInfo list);
    }

    /**
     * Caches one row's views when it is created so binding skips lookups.
     */
    class MyJieRuView extends RecyclerView.ViewHolder {
        private TextView mTv_time;
        private TextView mTv_bindname;
        private TextView mTv_money;
        private TextView mTv_textinfo;
        private ImageView mIv_tanhao;

        public MyJieRuView(View itemView) {
            super(itemView);
            initView(itemView);
        }

        public void initView(View convertView) {
            mTv_time = (TextView) convertView.findViewById(R.id.myjierulist_tv_time);
            mTv_bindname = (TextView) convertView.findViewById(R.id.myjierulist_tv_bindname);
            mTv_money = (TextView) convertView.findViewById(R.id.myjierulist_tv_money);
            mTv_textinfo = (TextView) convertView.findViewById(R.id.myjierulist_tv_textinfo);
            mIv_tanhao = (ImageView) convertView.findViewById(R.id.myjierulist_iv_tanhao);
        }
    }

    /**
     * Same text choice as in the lending list: "借出" selects the lending message and anything else
     * the borrowing message. The close button only dismisses the dialog.
     */
    private void showHintDialog(String type) {
        AlertDialog.Builder buildr = new AlertDialog.Builder(mContext);
        buildr.setTitle("为什么出现负数");
        if (type.equals("借出")) {
            buildr.setMessage("当借出金额出现负数，说明您收款金额已多于借出金额，如多出部分为借款利息，建议您修改收款金额为借出金额，并另计一笔收入为“利息”");
        } else {
            buildr.setMessage("当借入金额出现负数，说明您还款金额已多于借入金额，如多出部分为借款利息，建议您修改还款金额为借入金额，并另计一笔支出为“利息”");
        }
        buildr.setPositiveButton("关闭", null).create().show();
    }
}
