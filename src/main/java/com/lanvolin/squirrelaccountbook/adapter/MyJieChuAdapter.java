/*
 * Lists lent-out records in a RecyclerView, grouped by day. getItemViewType returns 1 for the
 * first row of each day, and onBindViewHolder shows a date header only on those rows. Each stored
 * amount is shown negated. When that shown amount is negative, a warning icon appears that opens a
 * dialog about negative balances. Row taps go to the optional listener with the record.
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
import com.lanvolin.squirrelaccountbook.bean.MyJieChuListInfo;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.Date;
import java.util.List;

public class MyJieChuAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<MyJieChuListInfo> mDatelist;
    /**
     * May be null; row taps are then ignored.
     */
    private OnItemClickListener onItemClickListener;

    public MyJieChuAdapter(Context context, List<MyJieChuListInfo> datelist, OnItemClickListener onItemClickListener) {
        this.mContext = context;
        this.mDatelist = datelist;
        this.onItemClickListener = onItemClickListener;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_rv_myjiechulist, parent, false);
        return new MyJieChuView(v);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        MyJieChuView vh = (MyJieChuView) viewHolder;
        // View type 1 marks the first record of a day, so only that row shows the header. The
        // check compares a row only with the row before it, so records from the same day must be
        // next to each other to share one header.
        if (vh.getItemViewType() == 1) {
            vh.mTv_time.setVisibility(View.VISIBLE);
            vh.mTv_time.setText(Utils.md.format(new Date(mDatelist.get(position).getTime())));
        } else {
            vh.mTv_time.setVisibility(View.GONE);
        }
        vh.mTv_bindname.setText(mDatelist.get(position).getBindName());
        // The stored money string is parsed and negated before formatting. For example, "250"
        // becomes -250.0, so "-250.0" is passed to Utils.formatMoney. A string that does not parse
        // throws NumberFormatException.
        vh.mTv_money.setText(Utils.formatMoney("" + (0 - Double.parseDouble(mDatelist.get(position).getMoney()))));
        vh.mTv_textinfo.setText(mDatelist.get(position).getTextinfo());
        // The shown text is parsed again, so formatMoney's output must parse as a double. Tracing
        // "250" from above: the shown text is negative, so the icon is visible.
        if (Double.parseDouble(vh.mTv_money.getText().toString().trim()) < 0) {
            vh.mIv_tanhao.setVisibility(View.VISIBLE);
        } else {
            vh.mIv_tanhao.setVisibility(View.GONE);
        }
        // The listener is set on every bind, but it can only be tapped while the icon is visible.
        vh.mIv_tanhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showHintDialog("借出");
            }
        });
        // The position is captured when the row is bound, and the record is looked up again at tap
        // time.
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
     * Two records are on the same day when their times format to equal strings under Utils.ymd.
     * Example: if rows 0 and 1 differ and row 2 matches row 1, the types are 1, 1, 0.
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
        void onItemClick(MyJieChuListInfo list);
    }

    /**
     * Holds the views of one row, looked up once when it is created, so binding skips
     * findViewById.
     */
    class MyJieChuView extends RecyclerView.ViewHolder {
        private TextView mTv_time;
        private TextView mTv_bindname;
        private TextView mTv_money;
        private TextView mTv_textinfo;
        private ImageView mIv_tanhao;

        public MyJieChuView(View itemView) {
            super(itemView);
            initView(itemView);
        }

        public void initView(View convertView) {
            mTv_time = (TextView) convertView.findViewById(R.id.myjiechulist_tv_time);
            mTv_bindname = (TextView) convertView.findViewById(R.id.myjiechulist_tv_bindname);
            mTv_money = (TextView) convertView.findViewById(R.id.myjiechulist_tv_money);
            mTv_textinfo = (TextView) convertView.findViewById(R.id.myjiechulist_tv_textinfo);
            mIv_tanhao = (ImageView) convertView.findViewById(R.id.myjiechulist_iv_tanhao);
        }
    }

    /**
     * "借出" selects the lending message; any other value selects the borrowing message. The close
     * button has a null listener, so tapping it only dismisses the dialog.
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
