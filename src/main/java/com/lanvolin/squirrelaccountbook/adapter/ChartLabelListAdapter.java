/*
 * Shows a month's per-label totals as RecyclerView rows, reusing the category row layout. Each row
 * has a formatted amount, a formatted ratio, a color swatch and the label text. A click on a row
 * hands its MonthCollectLabelInfo to the listener registered with setOnItemClickListener.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.Context;
import android.graphics.Color;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.MonthCollectLabelInfo;
import com.lanvolin.squirrelaccountbook.utils.Constants;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.List;

public class ChartLabelListAdapter extends RecyclerView.Adapter<ChartLabelListAdapter.ViewHolder> {


    private Context mContext;
    /**
     * The caller's list is used directly; changes to it need a notify call on this adapter.
     */
    private List<MonthCollectLabelInfo> mList;
    private OnItemClickListener onItemClickListener;
    public interface  OnItemClickListener{
        void OnItemClick(MonthCollectLabelInfo info);
    }

    public ChartLabelListAdapter(Context context, List<MonthCollectLabelInfo> list) {
        mContext = context;
        mList=list;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {
        View v= LayoutInflater.from(mContext).inflate(R.layout.item_lv_in_type,null);
        return new ViewHolder(v);
    }

    @Override
    public void onBindViewHolder(final ViewHolder vh,final int position) {
        vh.money.setText(Utils.formatMoney(""+mList.get(position).getMoney()));
        vh.rotio.setText(Utils.formatDouble(mList.get(position).getRotio()));
        // The swatch color comes from Constants.colors by position, matching the order the rows
        // are shown in.
        vh.v.setBackgroundColor(Color.parseColor(Constants.colors[position]));
        // The label string fills the same TextView that the category adapter uses for the type
        // name.
        vh.type.setText(mList.get(position).getLabel());
        // The bound position is fixed in the closure, and the item is looked up only when the row
        // is tapped.
        vh.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                    if (onItemClickListener!=null){
                        onItemClickListener.OnItemClick(mList.get(position));
                    }
            }
        });
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class ViewHolder extends RecyclerView.ViewHolder {
        TextView rotio,type,money;
        View v;



        public ViewHolder(View convertView) {
            super(convertView);
            rotio= (TextView) convertView.findViewById(R.id.in_tv_bili);
            v=convertView.findViewById(R.id.in_v_color);
            type= (TextView) convertView.findViewById(R.id.in_tv_type);
            money= (TextView) convertView.findViewById(R.id.in_tv_money);
        }
    }
    public void  setOnItemClickListener(OnItemClickListener l){
        this.onItemClickListener=l;
    }
}
