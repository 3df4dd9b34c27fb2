/*
 * Bottom sheet offering four fixed repeat periods (daily, weekly, monthly, quarterly) and
 * returning the tapped label through a callback. The constructor keeps the current selection
 * string and builds a RecyclerView with an adapter over the hard-coded labels. A row whose label
 * equals that string shows the tick in color_60. A tap dismisses the sheet and passes the label to
 * the listener set by setListener.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.content.Context;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.interfaces.DataCallBack;

import java.util.ArrayList;
import java.util.List;

/*重复周期选择对话框*/
public class ChongfuZhouqiSelectDialog extends BottomSheetDialog {
    private RecyclerView mRv_main;
    private MeAdapter mAdapter;
    /**
     * Label to mark as selected; it stays null when the constructor gets null, and then no row is
     * marked.
     */
    private String mSel;
    private DataCallBack.InfoCallBack<String> mListener;
    public void setListener( DataCallBack.InfoCallBack<String> mListener) {
        this.mListener = mListener;
    }

    /**
     * Unlike the category sheet, this one always builds its content view, whatever sel is.
     */
    public ChongfuZhouqiSelectDialog(Context context, String sel) {
        super(context);
            if (sel!=null) {
                mSel=sel;
            }
            setContentView(initView());
    }

    private View initView() {
        LinearLayout timeselLin = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.bottomsheet_choufuselect, null);
        mRv_main = (RecyclerView) timeselLin.findViewById(R.id.zhouqi_rv_main);
        mRv_main.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRv_main.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new MeAdapter(getContext());
        mRv_main.setAdapter(mAdapter);
        return timeselLin;
    }

    class MeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;
        private List<String> mdatelist;

        public MeAdapter(Context context) {
            this.mContext = context;
            mdatelist=new ArrayList<>();
            // These strings are both what is shown and what is returned, so callers must compare
            // against exactly these labels.
            mdatelist.add("每天");
            mdatelist.add("每周");
            mdatelist.add("每月");
            mdatelist.add("每季度");
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_rv_useraccountselect, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            ViewHolder vh = (ViewHolder) viewHolder;
            // The row layout is shared with the account selection list; the image is made
            // INVISIBLE rather than GONE, so the text keeps its position.
            vh.mIv_image.setVisibility(View.INVISIBLE);
            // Matching is by string equality, so a sel outside the four labels marks nothing. Both
            // branches set visibility and color because holders are recycled.
            if (mSel!=null&&mSel.equals(mdatelist.get(position))) {
                vh.mIv_sel.setVisibility(View.VISIBLE);
                vh.mTv_name.setTextColor(ContextCompat.getColor(mContext,R.color.color_60));
            } else {
                vh.mIv_sel.setVisibility(View.GONE);
                vh.mTv_name.setTextColor(ContextCompat.getColor(mContext,R.color.color_55));
            }
            vh.mTv_name.setText(mdatelist.get(position));
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // dismiss runs first, and then the listener gets the label of the tapped row.
                    dismiss();
                    if (mListener != null) {
                        mListener.onResultInfo(mdatelist.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            return mdatelist.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView mIv_image, mIv_sel;
            private TextView mTv_name;

            public ViewHolder(View itemView) {
                super(itemView);
                initView(itemView);
            }

            public void initView(View convertView) {
                mIv_image = (ImageView) convertView.findViewById(R.id.item_accountsel_iv_image);
                mIv_sel = (ImageView) convertView.findViewById(R.id.item_accountsel_iv_sel);
                mTv_name = (TextView) convertView.findViewById(R.id.item_accountsel_tv_name);
            }
        }
    }
}
