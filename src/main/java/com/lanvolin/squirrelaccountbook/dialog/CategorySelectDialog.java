/*
 * Bottom sheet that lists the categories of one account book for a given kind and reports the
 * tapped one through a callback. The constructor stores the book, the kind and the preselected id,
 * then builds a RecyclerView whose adapter reads its rows from AccountCategoryDbManger once. Each
 * row shows its normal or its selected asset image, depending on whether its id equals mSelId. A
 * tap dismisses the sheet and then passes that CategoryInfo to the listener set with setListener.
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
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;
import com.lanvolin.squirrelaccountbook.db.AccountCategoryDbManger;
import com.lanvolin.squirrelaccountbook.interfaces.DataCallBack;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtil;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.List;

/*类别选择对话框*/
public class CategorySelectDialog extends BottomSheetDialog {
    private RecyclerView mRv_main;
    private MeAdapter mAdapter;
    /**
     * Kind passed to the category query; the constructor accepts only 0 and 1.
     */
    private int mSelFangshi;
    private AccountBookInfo mSelBookInfo;///账本信息
    /**
     * -1 means nothing is preselected, as long as no category has id -1.
     */
    private int mSelId=-1;///选中id
    /**
     * Must be set before the user taps a row; if it is null, a tap just closes the sheet.
     */
    private DataCallBack.InfoCallBack<CategoryInfo> mListener;
    public void setListener( DataCallBack.InfoCallBack<CategoryInfo> mListener) {
        this.mListener = mListener;
    }

    public CategorySelectDialog(Context context, AccountBookInfo mbookInfo,int selfangshi,int selId) {
        super(context);
        // With a null book or any other kind, no content view is set and the sheet has nothing to
        // show.
        if (mbookInfo!=null&&(selfangshi==0||selfangshi==1)) {
            this.mSelId=selId;
            mSelBookInfo=mbookInfo;
            mSelFangshi=selfangshi;
            setContentView(initView());
        }
    }

    private View initView() {
        LinearLayout timeselLin = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.bottomsheet_bookselect, null);
        mRv_main = (RecyclerView) timeselLin.findViewById(R.id.book_rv_main);
        mRv_main.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRv_main.setItemAnimator(new DefaultItemAnimator());
        // The category list is read only once, here, so database changes made while the sheet is
        // open do not appear in it.
        mAdapter = new MeAdapter(getContext(), AccountCategoryDbManger.getInstence().getAllCategoryInfoToBookId(mSelBookInfo.get_id(),mSelFangshi));
        mRv_main.setAdapter(mAdapter);
        return timeselLin;
    }

    class MeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;
        private List<CategoryInfo> mdatelist;

        public MeAdapter(Context context, List<CategoryInfo> list) {
            this.mContext = context;
            this.mdatelist = list;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_rv_useraccountselect, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            ViewHolder vh = (ViewHolder) viewHolder;
            // Screen density is passed so the asset bitmaps are decoded for this device; decoding
            // runs again on every bind.
            int den=Utils.getScannerDensity(mContext);
            // The selected row gets the tick, the getImageSelRes image and color_60 text. Every
            // other row gets the plain image, a hidden tick and color_55, and each of these is set
            // explicitly because holders are recycled.
            if (mSelId==mdatelist.get(position).getId()) {
                vh.mIv_sel.setVisibility(View.VISIBLE);
                vh.mIv_image.setImageBitmap(BitmapUtil.decodeBitmapFromAssets(den, mdatelist.get(position).getImageSelRes()));
                vh.mTv_name.setTextColor(ContextCompat.getColor(mContext,R.color.color_60));
            } else {
                vh.mIv_image.setImageBitmap(BitmapUtil.decodeBitmapFromAssets(den, mdatelist.get(position).getImageRes()));
                vh.mIv_sel.setVisibility(View.GONE);
                vh.mTv_name.setTextColor(ContextCompat.getColor(mContext,R.color.color_55));
            }
            vh.mTv_name.setText(mdatelist.get(position).getName());
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet is dismissed before the callback runs, so the listener receives
                    // the category after the sheet has started closing.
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
