/*
 * Binds AutoAccountListInfo entries into rows that show a category name, time type, money and a
 * category icon decoded from assets. A long press hands the pressed entry to the callback given in
 * the constructor.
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
import com.lanvolin.squirrelaccountbook.bean.AutoAccountListInfo;
import com.lanvolin.squirrelaccountbook.interfaces.DataCallBack;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtil;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.List;

public class AutoAccountListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context mContext;
    private List<AutoAccountListInfo> mDateList;
    private DataCallBack.onItemLongClickListener<AutoAccountListInfo> mListener;

    /**
     * The list is kept by reference and may be null, which getItemCount treats as empty.
     */
    public AutoAccountListAdapter(Context mContext, List<AutoAccountListInfo> mDateList,DataCallBack.onItemLongClickListener<AutoAccountListInfo> l) {
        this.mContext = mContext;
        this.mDateList = mDateList;
        this.mListener = l;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_lv_autoaccount, parent, false);
        return new AutoAccountView(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        AutoAccountView vh = (AutoAccountView)viewHolder;
        vh.mTv_type.setText(mDateList.get(position).getCategoryName());
        vh.mTv_timeType.setText(mDateList.get(position).getTimeType());
        vh.mTv_money.setText(mDateList.get(position).getMoney());
        // The icon is decoded from assets for the screen density on every bind.
        vh.mIv_image.setImageBitmap(BitmapUtil.decodeBitmapFromAssets(Utils.getScannerDensity(mContext), mDateList.get(position).getCategotyImage()));
        // The listener uses the position captured at bind time. Returning false leaves the long
        // press unconsumed.
        vh.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                if(mListener != null) {
                    mListener.onItemLongClick(mDateList.get(position));
                }
                return false;
            }
        });
    }

    @Override
    public int getItemCount() {
        return mDateList == null ? 0:mDateList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // The view type equals the list size, so all rows share one type at any moment.
        // onCreateViewHolder ignores viewType and always inflates the same layout.
        return mDateList.size();
    }

    class AutoAccountView extends RecyclerView.ViewHolder{
        private ImageView mIv_image;
        private TextView mTv_type;
        private TextView mTv_timeType;
        private TextView mTv_money;
        public AutoAccountView(View itemView) {
            super(itemView);
            mIv_image = (ImageView) itemView.findViewById(R.id.autoaccount_iv_type);
            mTv_type = (TextView) itemView.findViewById(R.id.autoaccount_tv_type);
            mTv_timeType = (TextView) itemView.findViewById(R.id.autoaccount_tv_timetype);
            mTv_money = (TextView) itemView.findViewById(R.id.autoaccount_tv_money);
        }
    }
}
