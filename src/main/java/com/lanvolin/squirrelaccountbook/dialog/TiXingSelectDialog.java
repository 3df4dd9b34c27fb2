/*
 * Presents a bottom sheet listing eight fixed repeat choices, every day followed by Monday through
 * Sunday, and returns the tapped label through an InfoCallBack. It reuses the same sheet and row
 * layouts as the photo chooser. The constructor records which label to mark and builds the list at
 * once. MeAdapter consults the dialog's mSel when binding rows and its mListener when a row is
 * clicked.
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

public class TiXingSelectDialog extends BottomSheetDialog {
    private DataCallBack.InfoCallBack<String> mListener;
    private RecyclerView mRv_main;
    private MeAdapter mAdapter;
    private String mSel;

    public TiXingSelectDialog(@NonNull Context context, String sel) {
        super(context);
        // Passing null keeps mSel null, so every row binds as unselected.
        if (sel != null) {
            mSel = sel;
        }
        // Content is set in the constructor, so the sheet can be shown straight after
        // construction.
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
            // Labels are both shown and returned verbatim, so a caller that stored "周三" earlier
            // can pass it back as sel to mark that row again.
            mdatelist.add("每天");
            mdatelist.add("周一");
            mdatelist.add("周二");
            mdatelist.add("周三");
            mdatelist.add("周四");
            mdatelist.add("周五");
            mdatelist.add("周六");
            mdatelist.add("周日");
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_rv_useraccountselect, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(final RecyclerView.ViewHolder viewHolder, final int position) {
            ViewHolder vh = (ViewHolder) viewHolder;
            // The icon slot stays INVISIBLE, not GONE, so its width still offsets the label.
            vh.mIv_image.setVisibility(View.INVISIBLE);
            // Each bind resets visibility and colour for both outcomes, since a recycled holder
            // may carry a previous row's state; for example, sel "每天" marks position 0 only.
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
                    // Dismissal happens first; without a listener the tap just closes the sheet.
                    dismiss();
                    if (mListener != null) {
                        mListener.onResultInfo(mdatelist.get(position));
                    }
                }
            });
        }

        @Override
        public int getItemCount() {
            // Always eight; the list is filled once in the constructor and never changed.
            return mdatelist.size();
        }

        class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView mIv_image;
            private TextView mTv_name;
            private ImageView mIv_sel;

            public ViewHolder(View itemView) {
                super(itemView);
                initView(itemView);
            }

            /**
             * Binds the holder to the icon, check mark and label views of
             * item_rv_useraccountselect.
             */
            public void initView(View convertView) {
                mIv_image = convertView.findViewById(R.id.item_accountsel_iv_image);
                mIv_sel = convertView.findViewById(R.id.item_accountsel_iv_sel);
                mTv_name = convertView.findViewById(R.id.item_accountsel_tv_name);
            }
        }
    }

}
