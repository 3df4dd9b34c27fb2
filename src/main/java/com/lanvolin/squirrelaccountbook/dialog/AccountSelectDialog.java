/*
 * Shows a bottom sheet that lists the user's accounts and marks the currently selected one. The
 * accounts are loaded off the main thread. The constructor stores the selected id and builds the
 * view. initView hides the list behind a progress bar and reads the accounts from
 * WalletDateManager on an IO thread. Back on the main thread it installs SelectAccountAdapter and
 * swaps the progress bar for the list. Tapping a row dismisses the sheet and passes that account
 * to the listener. The settings icon opens WalletActivity and the close icon only dismisses. The
 * adapter reads the dialog's selected id and listener directly, so both are looked up when a row
 * is bound or tapped.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.content.Context;
import android.content.Intent;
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
import android.widget.ProgressBar;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.WalletActivity;
import com.lanvolin.squirrelaccountbook.bean.UserAccountInfo;
import com.lanvolin.squirrelaccountbook.manager.WalletDateManager;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtil;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AccountSelectDialog extends BottomSheetDialog {
    /**
     * Id of the account to highlight. Each row's get_id() is compared against it when the row is
     * bound, and it defaults to -1.
     */
    private int mSelUserAccountId = -1;
    private ImageView mIv_setting, mIv_close;
    private ProgressBar mPeogressBar;
    private RecyclerView mRv_main;
    private SelectAccountAdapter mAdapter;
    private OnUserAccountSelectListener onUserAccountSelectListener;
    /**
     * The content view, and with it the account query, is built right here in the constructor, so
     * loading starts before show() is called.
     */
    public AccountSelectDialog(Context context,int selId) {
        super(context);
        mSelUserAccountId=selId;
        setContentView(initView());
    }
    public AccountSelectDialog(Context context,UserAccountInfo msel) {
        super(context);
        // A null account becomes -1, so a row is marked only if some account's id equals -1.
        mSelUserAccountId=(msel==null)?-1:msel.get_id();
        setContentView(initView());
    }
    /**
     * The listener is read only when a row is tapped, so it can be set at any point before the
     * user picks an account.
     */
    public void setOnUserAccountSelectListener(OnUserAccountSelectListener l){
        onUserAccountSelectListener=l;
    }
    public interface OnUserAccountSelectListener{
        void onUserAccountSelect(UserAccountInfo useraccount);
    }
    private View initView() {
        LinearLayout timeselLin = (LinearLayout) LayoutInflater.from(getContext())
                .inflate(R.layout.bottomsheet_useraccountselect, null);
        mIv_setting = (ImageView) timeselLin.findViewById(R.id.bs_iv_setting);
        mIv_close = (ImageView) timeselLin.findViewById(R.id.bs_iv_close);
        mRv_main = (RecyclerView) timeselLin.findViewById(R.id.bs_rv_main);
        mPeogressBar = (ProgressBar) timeselLin.findViewById(R.id.bs_pb_main);
        // The list stays hidden and the progress bar stays visible until onNext delivers a
        // non-null list.
        mRv_main.setVisibility(View.GONE);
        mRv_main.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRv_main.setItemAnimator(new DefaultItemAnimator());
        // just(1) only triggers the chain and its value is ignored. Because of subscribeOn(io),
        // map runs getUserAccounts on a background thread. observeOn then moves the result to the
        // main thread, which the view updates in onNext need.
        Observable.just(1).map(new Func1<Integer, List<UserAccountInfo>>() {
            @Override
            public List<UserAccountInfo> call(Integer integer) {
                WalletDateManager manager = WalletDateManager.getInstence();
                return manager.getUserAccounts();
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Subscriber<List<UserAccountInfo>>() {
                    @Override
                    public void onCompleted() {

                    }

                    @Override
                    public void onError(Throwable e) {
                        // A failed load is only logged. The dialog stays open with the progress
                        // bar showing and no list.
                        Utils.debug(e.toString());
                    }

                    @Override
                    public void onNext(List<UserAccountInfo> list) {
                        // A null result closes the sheet. An empty list still goes to the else
                        // branch and shows a list with no rows.
                        if (list == null) {
                            AccountSelectDialog.this.dismiss();
                        } else {
                            mAdapter = new SelectAccountAdapter(getContext(),
                                    list);
                            mRv_main.setAdapter(mAdapter);
                            mRv_main.setVisibility(View.VISIBLE);
                            mPeogressBar.setVisibility(View.GONE);
                        }
                    }
                });
        mIv_setting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The sheet is dismissed first, and the wallet screen is then started from the
                // dialog's context.
                AccountSelectDialog.this.dismiss();
                getContext().startActivity(new Intent(getContext(),
                        WalletActivity.class));
            }
        });
        mIv_close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AccountSelectDialog.this.dismiss();
            }
        });
        return timeselLin;
    }
    /**
     * Adapter over the loaded accounts. The selected row uses the getImage_s icon, a visible check
     * mark and color_60. Every other row uses getImage, a hidden check and color_55.
     */
    class SelectAccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
        private Context mContext;
        private List<UserAccountInfo> mdatelist;

        public SelectAccountAdapter(Context context, List<UserAccountInfo> mdatelist) {
            mContext = context;
            this.mdatelist = mdatelist;
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_rv_useraccountselect, parent, false);
            return new UserAccountSelectView(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            UserAccountSelectView vh = (UserAccountSelectView) viewHolder;
            // The screen density is passed to the bitmap decoder together with each asset name.
            int den=Utils.getScannerDensity(mContext);
            // Both branches set the icon, the check visibility and the text color. A recycled
            // holder therefore never keeps the look of the row it showed before.
            if (mSelUserAccountId == mdatelist.get(position).get_id()) {
                vh.mIv_image.setImageBitmap(BitmapUtil.decodeBitmapFromAssets(den, mdatelist.get(position).getImage_s()));
                vh.mIv_sel.setVisibility(View.VISIBLE);
                vh.mTv_name.setTextColor(ContextCompat.getColor(mContext, R.color.color_60));
            } else {
                vh.mIv_image.setImageBitmap(BitmapUtil.decodeBitmapFromAssets(den, mdatelist.get(position).getImage()));
                vh.mIv_sel.setVisibility(View.GONE);
                vh.mTv_name.setTextColor(ContextCompat.getColor(mContext, R.color.color_55));
            }
            vh.mTv_name.setText(mdatelist.get(position).getName());
            // The click handler captures the position it was bound with. It closes the sheet and
            // then hands that account to the listener, if one is set.
            vh.itemView.setOnClickListener(new View.OnClickListener(){
                @Override
                public void onClick(View v) {
                    AccountSelectDialog.this.dismiss();
                    if(onUserAccountSelectListener!=null)
                        onUserAccountSelectListener.onUserAccountSelect(mdatelist.get(position));
                }
            });
        }

        @Override
        public int getItemCount() {
            // This adapter is only created in onNext with a non-null list, so mdatelist is not
            // null here.
            return mdatelist.size();
        }

        /**
         * Caches the icon, check mark and name views of one row so binding does not look them up
         * again.
         */
        class UserAccountSelectView extends RecyclerView.ViewHolder {
            private ImageView mIv_image, mIv_sel;
            private TextView mTv_name;

            public UserAccountSelectView(View itemView) {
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
