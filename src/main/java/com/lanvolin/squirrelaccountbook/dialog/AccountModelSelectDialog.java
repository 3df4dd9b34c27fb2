/*
 * A bottom sheet that lets the user pick one of the model accounts.
 * WalletDateManager.getModelAccounts runs on an IO thread while a progress bar shows. On the main
 * thread the bar is then swapped for a RecyclerView, or the sheet is dismissed if the result is
 * null. The row whose id equals mSelUserAccountId is drawn highlighted. Tapping a row dismisses
 * the sheet, then passes that UserAccountInfo to the listener.
 */
package com.lanvolin.squirrelaccountbook.dialog;

import android.content.Context;
import android.support.annotation.NonNull;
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
import com.lanvolin.squirrelaccountbook.bean.UserAccountInfo;
import com.lanvolin.squirrelaccountbook.manager.WalletDateManager;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtil;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class AccountModelSelectDialog extends BottomSheetDialog {

	private RecyclerView mRv_main;
	private ProgressBar  mPeogressBar;
	private SelectAccountAdapter mAdapter;
	private List<UserAccountInfo> mDateList = new ArrayList<>();
	/**
	 * -1 means nothing preselected; onBindViewHolder compares it with each get_id, so no row is
	 * highlighted unless an account has id -1.
	 */
	private int mSelUserAccountId = -1;

	public AccountModelSelectDialog(@NonNull Context context,int selId) {
		super(context);
		this.mSelUserAccountId = selId;
		// The view, and so the data load, starts when the dialog is constructed, not when it is
		// shown.
		setContentView(initView());
	}
	public AccountModelSelectDialog(@NonNull Context context,UserAccountInfo msel) {
		super(context);
		// A null account falls back to -1, so no row is highlighted.
		this.mSelUserAccountId = msel != null ? msel.get_id() : -1;
		setContentView(initView());
	}

	private OnUserAccountSelectListener onUserAccountSelectListener;

	public void setOnUserAccountSelectListener(
			OnUserAccountSelectListener l) {
		this.onUserAccountSelectListener = l;
	}

	public interface OnUserAccountSelectListener {
		void onUserAccountSelect(UserAccountInfo info);
	}

	private View initView() {
		LinearLayout timeselLin = (LinearLayout) LayoutInflater.from(
				getContext()).inflate(R.layout.bottomsheet_useraccountselect, null);
        mRv_main = (RecyclerView) timeselLin.findViewById(R.id.bs_rv_main);
		mPeogressBar = (ProgressBar)timeselLin.findViewById(R.id.bs_pb_main);
		// Hidden until the data arrives; the progress bar shows in the meantime.
		mRv_main.setVisibility(View.GONE);
		mRv_main.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
		mRv_main.setItemAnimator(new DefaultItemAnimator());
		// just(1) only triggers the chain: map does the database read on Schedulers.io(), and the
		// list arrives on the main thread, where views may be changed.
		Observable.just(1)
				.map(new Func1<Integer,List<UserAccountInfo>>(){
					@Override
					public List<UserAccountInfo> call(Integer integer) {
						WalletDateManager manager = WalletDateManager.getInstence();
						return manager.getModelAccounts();
					}
				}).subscribeOn(Schedulers.io())
				.observeOn(AndroidSchedulers.mainThread())
				.subscribe(new Subscriber<List<UserAccountInfo>>() {
					@Override
					public void onCompleted() {

					}
					@Override
					public void onError(Throwable e) {
						// Only logs; the progress bar stays up and the list stays hidden.
						Utils.debug(e.toString());
					}

					@Override
					public void onNext(List<UserAccountInfo> mlis) {
						// A non-null empty list is still shown, as an empty RecyclerView.
						if(mlis != null) {
							mAdapter = new SelectAccountAdapter(getContext(), mlis);
							mRv_main.setAdapter(mAdapter);
							mRv_main.setVisibility(View.VISIBLE);
							mPeogressBar.setVisibility(View.GONE);
						}else{
							AccountModelSelectDialog.this.dismiss();
						}
					}
				});
		return timeselLin;
	}

	class SelectAccountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
		private Context mContext;
		private List<UserAccountInfo> mdatelist;

		public SelectAccountAdapter(Context mContext, List<UserAccountInfo> mdatelist) {
			this.mContext = mContext;
			this.mdatelist = mdatelist;
		}

		@Override
		public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
			View v = LayoutInflater.from(mContext).inflate(R.layout.item_rv_useraccountselect, parent, false);
			return new UserAccountSelectView(v);
		}

		@Override
		public void onBindViewHolder(RecyclerView.ViewHolder holder, final int position) {
			UserAccountSelectView vh = (UserAccountSelectView) holder;
			// Screen density from Utils is passed to decodeBitmapFromAssets with each image name.
			int den = Utils.getScannerDensity(mContext);
			// The selected row uses the getImage_s asset, a visible check mark and color_60;
			// others use getImage, a hidden mark and color_55. Both branches set all three, so a
			// recycled holder keeps no state from its last row.
			if (mSelUserAccountId == mdatelist.get(position).get_id()) {
				vh.mIv_image.setImageBitmap(BitmapUtil.decodeBitmapFromAssets(den,mdatelist.get(position).getImage_s()));
				vh.mIv_sel.setVisibility(View.VISIBLE);
				vh.mTv_name.setTextColor(ContextCompat.getColor(mContext, R.color.color_60));
			}else{
				vh.mIv_image.setImageBitmap(BitmapUtil.decodeBitmapFromAssets(den,mdatelist.get(position).getImage()));
				vh.mIv_sel.setVisibility(View.GONE);
				vh.mTv_name.setTextColor(ContextCompat.getColor(mContext, R.color.color_55));
			}
			vh.mTv_name.setText(mdatelist.get(position).getName() );
			// position is captured when bound; the item is looked up in mdatelist only when the
			// row is clicked.
			vh.itemView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Dismissed before the listener runs, matching AccountEditDialog's order.
					AccountModelSelectDialog.this.dismiss();
					if (onUserAccountSelectListener != null)
						onUserAccountSelectListener.onUserAccountSelect(mdatelist.get(position));
				}
			});
		}

		@Override
		public int getItemCount() {
			return mdatelist.size();
		}
		/**
		 * Caches the three child views of one row so binding avoids repeated findViewById calls.
		 */
		class UserAccountSelectView extends RecyclerView.ViewHolder {

			private ImageView mIv_image;
			private ImageView mIv_sel;
			private TextView  mTv_name;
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
