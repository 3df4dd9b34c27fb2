/*
 * Supplies tag views for a flow layout from a list of LabelInfo, drawing each label shortened and
 * styled by its state, and remembers the content of the selected one. getView writes mSelLabel as
 * a side effect whenever it renders an entry whose state is 1. getSelLabel therefore reports the
 * last selected tag drawn, or a fixed fallback text when nothing non-blank has been stored.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.LabelInfo;
import com.lanvolin.squirrelaccountbook.myview.FlawLayout.FlowLayout;
import com.lanvolin.squirrelaccountbook.myview.FlawLayout.TagAdapter;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.List;

public class TextInfoLabelAdapter extends TagAdapter<LabelInfo> {

    private Context mContext;

    private List<LabelInfo> mList;

    /**
     * Set by setSelLabel or by getView; it keeps its previous value when no entry with state 1 is
     * drawn.
     */
    private String mSelLabel ;

    public TextInfoLabelAdapter( Context context, List<LabelInfo> list) {
        super(list);
        mContext = context ;
        mList = list ;
    }

    public String getSelLabel() {
        if(!Utils.isBlank(mSelLabel)){
            return mSelLabel;
        }else {
            return "其它" ;
        }
    }

    public void setSelLabel(String Label) {
        mSelLabel = Label ;
    }

    @Override public View getView(FlowLayout parent, int position, LabelInfo userLabelInfo) {
        View convertView = LayoutInflater.from(mContext).inflate(R.layout.item_rv_textinfolabel,parent,false);
        TextView tv = (TextView) convertView.findViewById(R.id.inputcenter_tv_lable);
        String label = mList.get(position).getContent();
        if(!Utils.isBlank(label)){
            // Labels longer than 8 characters show their first 8 followed by "...", so a
            // 10-character label keeps characters 0 to 7.
            if(label.length() > 8){
                tv.setText(label.substring(0,8)+"...");
            }else {
                tv.setText(label);
            }
        }else{
            tv.setText(label);
        }
        if(mList.get(position).getState() == 1){
            tv.setBackgroundResource(R.drawable.textinfo_biaoqian_selected);
            tv.setTextColor(mContext.getResources().getColor(R.color.color_6));
            mSelLabel = mList.get(position).getContent();
        }else{
            tv.setBackgroundResource(R.drawable.textinfo_biaoqian);
            tv.setTextColor(mContext.getResources().getColor(R.color.color_56));
        }
        return convertView;
    }

}
