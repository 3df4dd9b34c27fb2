/*
 * Shows a bottom sheet that lists every account book, marks the one whose id was passed in, and
 * reports the tapped book through a DataCallBack.InfoCallBack. Unlike the account selector, the
 * books are read synchronously on the calling thread during construction, and the adapter is
 * installed at once. There is no loading state. The row layout is the same one the account
 * selector uses, with its icon hidden. Tapping a row dismisses the sheet and then calls the
 * listener, if one is set.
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
import com.lanvolin.squirrelaccountbook.db.AccountBookDbManger;
import com.lanvolin.squirrelaccountbook.interfaces.DataCallBack;

import java.util.List;

public class BookSelectDialog extends BottomSheetDialog {
    private RecyclerView mRv_main;

    private MeAdapter mAdapter;
    private DataCallBack.InfoCallBack<AccountBookInfo> mListener;
    /**
     * Id of the book to mark; with the default of -1 only a book whose id is -1 would be marked.
     */
    private int mSelBookId=-1;

    public BookSelectDialog(Context context,int selid) {
        super(context);
        mSelBookId=selid;
        setContentView(initView());
    }
    public void setListener(DataCallBack.InfoCallBack<AccountBookInfo> listener) {
        mListener = listener;
    }

    private View initView() {
        LinearLayout timeselLin = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.bottomsheet_bookselect, null);
        mRv_main = (RecyclerView) timeselLin.findViewById(R.id.book_rv_main);
        mRv_main.setLayoutManager(new LinearLayoutManager(getContext(),LinearLayoutManager.VERTICAL,
                false));
        mRv_main.setItemAnimator(new DefaultItemAnimator());
        // The query runs here during construction, and the list is not reloaded while the sheet is
        // open.
        mAdapter = new MeAdapter(getContext(),  AccountBookDbManger.getInstece().getAllAccountBook());
        mRv_main.setAdapter(mAdapter);
        return timeselLin;
    }

    class MeAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;
        private List<AccountBookInfo> mdatelist;

        public MeAdapter(Context context, List<AccountBookInfo> mdatelist) {
            mContext = context;
            this.mdatelist = mdatelist;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // Reuses the account-selection row layout, so the view ids below are that layout's
            // ids.
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_rv_useraccountselect, parent, false);
            return new ViewHolder(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            ViewHolder vh = (ViewHolder) viewHolder;
            // INVISIBLE rather than GONE keeps the icon's space, so book names sit where account
            // names sit in the other selector.
            vh.mIv_image.setVisibility(View.INVISIBLE);
            // Both branches set the check mark and the text color, so recycled holders do not keep
            // a stale selection.
            if(mSelBookId==mdatelist.get(position).get_id()){
                vh.mIv_sel.setVisibility(View.VISIBLE);
                vh.mTv_name.setTextColor(ContextCompat.getColor(mContext,R.color.color_60));
            }else{
                vh.mIv_sel.setVisibility(View.GONE);
                vh.mTv_name.setTextColor(ContextCompat.getColor(mContext,R.color.color_55));
            }
            vh.mTv_name.setText(mdatelist.get(position).getName());
            // The handler captures the bound position, closes the sheet, and then passes that book
            // to mListener.
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    BookSelectDialog.this.dismiss();
                    if(mListener!=null)
                        mListener.onResultInfo(mdatelist.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            // The row count comes from the list fetched in initView.
            return mdatelist.size();
        }

        /**
         * Caches the icon, check mark and name views of one row.
         */
        class ViewHolder extends RecyclerView.ViewHolder {
            private ImageView mIv_image,mIv_sel;
            private TextView mTv_name;

            public ViewHolder(View itemView) {
                super(itemView);
                initView(itemView);
            }

            public void initView(View convertView) {
                mIv_image=(ImageView) convertView.findViewById(R.id.item_accountsel_iv_image);
                mIv_sel=(ImageView) convertView.findViewById(R.id.item_accountsel_iv_sel);
                mTv_name=(TextView) convertView.findViewById(R.id.item_accountsel_tv_name);
            }
        }
    }
}
