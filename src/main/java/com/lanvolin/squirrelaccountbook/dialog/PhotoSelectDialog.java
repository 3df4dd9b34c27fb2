/*
 * Offers a bottom sheet with three fixed rows (take photo, gallery, cancel) and hands the tapped
 * row's label to an InfoCallBack. The constructor stores the label to mark as selected and builds
 * the RecyclerView right away, so the sheet is ready before show(). MeAdapter reads the outer mSel
 * while binding and the outer mListener when a row is tapped.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
import android.support.design.widget.BottomSheetDialog;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.OrientationHelper;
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

public class PhotoSelectDialog extends BottomSheetDialog {
    private DataCallBack.InfoCallBack<String> mListener;
    private RecyclerView mRv_main;
    private MeAdapter mAdapter;
    private String mSel;

    public PhotoSelectDialog(@NonNull Context context, String sel) {
        super(context);
        // A null sel leaves mSel null, so no row is marked; otherwise labels are compared with
        // equals, so only an exact match is highlighted.
        if (sel != null) {
            mSel = sel;
        }
        setContentView(initView());
    }

    public void setListener(DataCallBack.InfoCallBack<String> listener) {
        this.mListener = listener;
    }

    private View initView() {
        LinearLayout timeselLin = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.bottomsheet_choufuselect, null);
        mRv_main = (RecyclerView) timeselLin.findViewById(R.id.zhouqi_rv_main);
        mRv_main.setLayoutManager(new LinearLayoutManager(getContext(), OrientationHelper.VERTICAL, false));
        mRv_main.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new MeAdapter(getContext());
        mRv_main.setAdapter(mAdapter);
        return timeselLin;
    }

    class MeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;
        private List<String> mdatelist;

        public MeAdapter(Context context) {
            mContext = context;
            this.mdatelist = new ArrayList<>();
            // This order is the on-screen order, and these strings are exactly what the listener
            // receives, including the cancel row.
            mdatelist.add("拍照");
            mdatelist.add("图库");
            mdatelist.add("取消");
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_rv_useraccountselect, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            ViewHolder vh = (ViewHolder) viewHolder;
            // INVISIBLE rather than GONE keeps the leading icon's space, so the label stays at the
            // same indent.
            vh.mIv_image.setVisibility(View.INVISIBLE);
            // Both branches set the check mark and the colour because holders are recycled.
            // Example: with sel "图库", only the second row shows the check mark in color_60; the
            // other two get GONE and color_55.
            if (mSel != null && mSel.equals(mdatelist.get(position))) {
                vh.mIv_sel.setVisibility(View.VISIBLE);
                vh.mTv_name.setTextColor(ContextCompat.getColor(mContext, R.color.color_60));
            } else {
                vh.mIv_sel.setVisibility(View.GONE);
                vh.mTv_name.setTextColor(ContextCompat.getColor(mContext, R.color.color_55));
            }
            vh.mTv_name.setText(mdatelist.get(position));
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet closes before the callback, whichever row was tapped; position
                    // comes from bind time, and the list never changes after construction.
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

        /**
         * Finds the three row views once per holder so each bind reuses them.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView mIv_image;
            private TextView mTv_name;
            private ImageView mIv_sel;

            public ViewHolder(View itemView) {
                super(itemView);
                initView(itemView);
            }

            public void initView(View convertView) {
                mIv_image = convertView.findViewById(R.id.item_accountsel_iv_image);
                mIv_sel = convertView.findViewById(R.id.item_accountsel_iv_sel);
                mTv_name = convertView.findViewById(R.id.item_accountsel_tv_name);
            }
        }
    }

}
