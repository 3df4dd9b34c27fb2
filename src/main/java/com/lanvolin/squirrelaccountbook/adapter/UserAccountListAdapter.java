/*
 * Drives a RecyclerView of user accounts in which each UserAccountDetailListInfo chooses its own
 * row type. An entry whose headIndex is -1 becomes a header bound by UserAccountHeadView. Any
 * other entry becomes a UserAccountView wrapped in a new FoldableLayout and given the edit
 * callback. Rows map one to one onto list entries, with no offset for headers. A counter tracks
 * edit state, and closeEdieState clears it and every entry's state before redrawing.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.UserAccountDetailListInfo;
import com.lanvolin.squirrelaccountbook.dialog.UserAccountEditDialog;
import com.lanvolin.squirrelaccountbook.myview.FoldableLayout;
import com.lanvolin.squirrelaccountbook.myview.UserAccountHeadView;
import com.lanvolin.squirrelaccountbook.myview.UserAccountView;

import java.util.List;

public class UserAccountListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final int ACCOUNT_TYPE_HEAD = 0 ;

    private static final int ACCOUNT_TYPE_NOMAL = 1 ;

    /**
     * Incremented by setAdapterState and returned as is by getAdapterState; only closeEdieState
     * sets it back to 0.
     */
    private int mEditStateCount = 0 ;

    private List<UserAccountDetailListInfo> mDateList ;

    private Context mContext ;

    private UserAccountEditDialog.EditClick mEditClick;

    public UserAccountListAdapter(Context context , List<UserAccountDetailListInfo> list , UserAccountEditDialog.EditClick editClick){
        this.mContext = context ;
        this.mDateList = list;
        this.mEditClick = editClick;
    }

    public void setAdapterState(){
        mEditStateCount++ ;
    }

    public int getAdapterState(){
        return mEditStateCount ;
    }
    public void closeEdieState(){
        mEditStateCount = 0 ;
        for(UserAccountDetailListInfo info : mDateList){
            // Every entry gets state 0 before the full redraw below, so each row is rebound with
            // that state.
            info.setState(0);
        }
        this.notifyDataSetChanged();
    }
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        RecyclerView.ViewHolder vh = null ;
        if(viewType == ACCOUNT_TYPE_HEAD){
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_rv_useraccountlist_head,null) ;
            vh = new UserAccountHeadView(v,mContext) ;
        }else{
            vh = new UserAccountView(new FoldableLayout(parent.getContext()),mContext,mEditClick);
        }
        return vh ;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {
        if(viewHolder.getItemViewType() == ACCOUNT_TYPE_HEAD){
            UserAccountHeadView headView = (UserAccountHeadView) viewHolder ;
            headView.init(mDateList.get(position));
        }else {
            UserAccountView userAccountView = (UserAccountView) viewHolder ;
            userAccountView.init(mDateList.get(position));
        }

    }




    @Override
    public int getItemCount() {
        // A null list counts as empty, giving 0 rows.
        return mDateList == null ? 0 : mDateList.size();
    }

    @Override
    public int getItemViewType(int position) {
        // For example, entries with headIndex -1, 0, 0 produce a header followed by two normal
        // rows.
        return mDateList.get(position).getHeadIndex() != -1 ? ACCOUNT_TYPE_NOMAL : ACCOUNT_TYPE_HEAD ;
    }


}
