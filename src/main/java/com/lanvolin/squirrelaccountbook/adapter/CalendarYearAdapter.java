/*
 * Grid adapter that shows one TextView per year from a list it shares with its caller. Tapping a
 * cell sends the cell's text to an OnYearClickListener. CalendarYearActivity refills the list in
 * place and calls notifyDataSetChanged to page between decades.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;

import java.util.List;

/**
 * 年份选择网格，点击年份回调OnYearClick
 */
public class CalendarYearAdapter extends BaseAdapter {

    private Context mContext;
    private List<Integer> mList;
    private OnYearClickListener mListener;

    public CalendarYearAdapter(Context context, List<Integer> list) {
        this.mContext = context;
        // Keeps a reference to the caller's list, not a copy. Edits the caller makes appear after
        // notifyDataSetChanged.
        this.mList = list;
    }

    public interface OnYearClickListener {
        /**
         * The year arrives as text, for example "2015", so the receiver must parse it.
         */
        void OnYearClick(String year);
    }

    public void setOnYearClickListener(OnYearClickListener listener) {
        this.mListener = listener;
    }

    @Override
    public int getCount() {
        return mList.size();
    }

    @Override
    public Object getItem(int position) {
        return mList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // The cast on the next line requires the root of item_gv_year to be a TextView.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.item_gv_year, parent, false);
        }
        final TextView tv = (TextView) convertView;
        tv.setText(String.valueOf(mList.get(position)));
        // A fresh listener is set on every bind. It reads the cell's text at click time, so a
        // recycled cell reports the year it shows now.
        tv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // If no listener is set, the click is ignored.
                if (mListener != null) {
                    mListener.OnYearClick(tv.getText().toString());
                }
            }
        });
        return convertView;
    }
}
