/*
 * Binds a list of AccountListInfo to a RecyclerView with two row kinds: head rows drawn by
 * AccountHeadView and account rows drawn by AccountView in a FoldableLayout. The row kind comes
 * from each item's head index. An edit-state counter can be bumped and read by callers, and
 * closeEdieState resets it together with every item's state before redrawing.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.AccountListInfo;
import com.lanvolin.squirrelaccountbook.dialog.AccountEditDialog;
import com.lanvolin.squirrelaccountbook.myview.AccountHeadView;
import com.lanvolin.squirrelaccountbook.myview.AccountView;
import com.lanvolin.squirrelaccountbook.myview.FoldableLayout;

import java.util.List;

public class AccountListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder>{
	private static final int ACCOUNT_TYPE_HEAD = 0;
	private static final int ACCOUNT_TYPE_NOMAL = 1;
	private List<AccountListInfo> mDateList;
	private AccountEditDialog.EditClick mEditClick;
	private Context mContext;
	/**
	 * Increased by setAdapterState and reset to 0 only by closeEdieState. The adapter itself never
	 * reads it.
	 */
	private int mEditStateCount = 0;
	
	public AccountListAdapter(Context context,List<AccountListInfo> date, AccountEditDialog.EditClick editClick){
		mContext = context;
		mDateList = date;
		mEditClick = editClick;
	}
	
	public void setAdapterState(){mEditStateCount++;}
	
	public int getAdapterState(){return mEditStateCount;}

	/**
	 * Sets every item's state to 0 and then calls notifyDataSetChanged, so all rows rebind and
	 * leave edit mode together.
	 */
	public void closeEdieState(){
		mEditStateCount = 0;
		for (AccountListInfo info : mDateList) {
			info.setState(0);
		}
		notifyDataSetChanged();
	}
	
	@Override
	public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		RecyclerView.ViewHolder vh;
		if(viewType == ACCOUNT_TYPE_HEAD){
			View v = LayoutInflater.from(mContext).inflate(R.layout.item_lv_listaccounthead, null);
			vh = new AccountHeadView(v, mContext);
		}else{
			// Each account row gets a freshly built FoldableLayout rather than an inflated layout.
			// The edit callback is passed to every row.
			vh = new AccountView((new FoldableLayout(parent.getContext())),mContext, mEditClick);
		}
		return vh;
	}

	@Override
	public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
		if(viewHolder.getItemViewType() == ACCOUNT_TYPE_HEAD){
			((AccountHeadView)viewHolder).init(mDateList.get(position));
		}else{
			((AccountView)viewHolder).init(mDateList.get(position));
		}
	}

	@Override
	public int getItemCount() {
		// A null list is treated as empty.
		return mDateList == null ? 0 :mDateList.size();
	}

	@Override
	public int getItemViewType(int position) {
		// a head index of -1 marks a head row
	    return mDateList.get(position).getHeadIndex() != -1  ? ACCOUNT_TYPE_NOMAL : ACCOUNT_TYPE_HEAD;
	}
}
