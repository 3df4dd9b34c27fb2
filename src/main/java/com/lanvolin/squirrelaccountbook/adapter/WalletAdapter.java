/*
 * Lays out two groups of wallet entries in one RecyclerView and lets the first group be reordered
 * by dragging. The rows run in this order: a title, one row per entry of mWalletlist, an
 * add-account row, a second title, then one row per entry of mWalletDetaillist. getItemViewType
 * and every index calculation in onBindViewHolder depend on that fixed order. Clicks go to an
 * OnItemClickListener, and a warning icon on a negative detail amount opens an explanatory dialog.
 * The ItemTouchHelperAdapter methods move entries within mWalletlist only. When a dragged holder
 * is cleared, the new order of mWalletlist is written to the UserAccount table.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.WalletInfo;
import com.lanvolin.squirrelaccountbook.db.DatabaseManager;
import com.lanvolin.squirrelaccountbook.interfaces.ItemTouchHelperAdapter;
import com.lanvolin.squirrelaccountbook.interfaces.ItemTouchHelperViewHolder;
import com.lanvolin.squirrelaccountbook.interfaces.OnStartDragListener;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.List;

public class WalletAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchHelperAdapter {

    private Context mContext ;

    private List<WalletInfo> mWalletlist ;
    private List<WalletInfo> mWalletDetaillist ;
    /**
     * View types. The two titles share a layout and holder, and the wallet, detail and add-account
     * rows all use WalletView.
     */
    private static final int Wallet_type_title1 = 0 ;
    private static final int Wallet_type_wallet = 1 ;
    private static final int Wallet_type_title2 = 2 ;
    private static final int Wallet_type_walletdetail = 3 ;
    private static final int Wallet_type_addaccount = 4 ;
    private OnItemClickListener onItemClickListener ;

    private OnStartDragListener mDragStartListener;

    public WalletAdapter(Context context,List<WalletInfo> list,List<WalletInfo> list2,OnItemClickListener itemClickListener,OnStartDragListener dragListener){
        this.mContext = context ;
        this.mWalletlist = list ;
        this.mWalletDetaillist = list2 ;
        this.onItemClickListener = itemClickListener ;
        this.mDragStartListener = dragListener ;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // Stays null only for an unknown type, which getItemViewType never returns because it
        // falls back to 0.
        RecyclerView.ViewHolder vh = null ;
        if(viewType == Wallet_type_title1){
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_rv_wallet_title,parent,false);
            vh = new WalletTitleView(v);
        }else if(viewType == Wallet_type_wallet){
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_rv_wallet,parent,false);
            vh = new WalletView(v);
        }else if(viewType == Wallet_type_title2){
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_rv_wallet_title,parent,false);
            vh = new WalletTitleView(v);
        }else if(viewType == Wallet_type_walletdetail){
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_rv_wallet,parent,false);
            vh = new WalletView(v);
        }else if(viewType == Wallet_type_addaccount) {
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_rv_wallet_addaccount,parent,false);
            vh = new WalletView(v);
        }
        return vh ;
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
        if(viewHolder != null){
            int viewType = viewHolder.getItemViewType();
            if(viewType == Wallet_type_title1){
                WalletTitleView titleView = (WalletTitleView) viewHolder ;
                titleView.mTv_Title.setText("我的账户");
            }else if(viewType == Wallet_type_wallet){
                final WalletView walletView = (WalletView) viewHolder ;
                walletView.mTv_hint.setVisibility(View.GONE);
                // Wallet rows start at position 1, so entry i of mWalletlist sits at position i+1.
                // The stored image string is parsed as an int and used directly as a drawable
                // resource id.
                walletView.mIv_image.setImageResource(Integer.parseInt(mWalletlist.get(position-1).getImage()));
                walletView.mTv_name.setText(mWalletlist.get(position-1).getName());
                walletView.mTv_money.setText(mWalletlist.get(position-1).getMoney());
                walletView.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if(onItemClickListener != null){
                            // The position is read at click time, so after a drag the click still
                            // reports the entry now shown in this row. A holder with no current
                            // adapter position reports NO_POSITION, and that click is dropped.
                            int current = walletView.getAdapterPosition();
                            if(current == RecyclerView.NO_POSITION){
                                return;
                            }
                            onItemClickListener.onItemClick(mWalletlist.get(current-1));
                        }
                    }
                });
            }else if(viewType == Wallet_type_title2){
                WalletTitleView titleView = (WalletTitleView) viewHolder ;
                titleView.mTv_Title.setText("我的借款");
            }else if(viewType == Wallet_type_walletdetail){
                final WalletView walletView = (WalletView) viewHolder ;
                walletView.mTv_hint.setVisibility(View.VISIBLE);

                // detail rows follow the title, the wallet rows, the add row and the second title
                walletView.mIv_image.setImageResource(Integer.parseInt(mWalletDetaillist.get(position-mWalletlist.size()-3).getImage()));
                // With n wallet entries the detail rows begin at n+3, so position n+3 maps to
                // detail index 0; with n=2, positions 5 and 6 show detail entries 0 and 1.
                walletView.mTv_name.setText(mWalletDetaillist.get(position-mWalletlist.size()-3).getName());
                walletView.mTv_hint.setText(mWalletDetaillist.get(position-mWalletlist.size()-3).getHint());
                walletView.mTv_money.setText(mWalletDetaillist.get(position-mWalletlist.size()-3).getMoney());
                // The amount is read back from the TextView, so getMoney must yield text that
                // parses as a double or parseDouble throws NumberFormatException. A negative value
                // shows the mIv_tanhao icon.
                if(Double.parseDouble(walletView.mTv_money.getText().toString().trim()) < 0) {
                    walletView.mIv_tanhao.setVisibility(View.VISIBLE);
                }else{
                    walletView.mIv_tanhao.setVisibility(View.GONE);
                }
                walletView.mIv_tanhao.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        // A name equal to "借入" gets that dialog message, and any other name gets
                        // the "借出" one.
                        if(walletView.mTv_name.getText().toString().equals("借入")){
                            showHintDialog("借入");
                        }else{
                            showHintDialog("借出");
                        }
                    }
                });
                walletView.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(onItemClickListener != null){
                            // This listener uses the position given to this bind, not the holder's
                            // current adapter position, to pick the detail entry.
                            onItemClickListener.onItemClick(mWalletDetaillist.get(position-mWalletlist.size()-3));
                        }
                    }
                });
            }else if(viewType == Wallet_type_addaccount){
                final WalletView walletView = (WalletView) viewHolder ;
                // The add-account row fills none of the WalletView fields and only forwards the
                // tap to onAddItemClick.
                walletView.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override public void onClick(View v) {
                        if(onItemClickListener != null){
                            onItemClickListener.onAddItemClick();
                        }
                    }
                });

            }
        }
    }

    @Override
    public int getItemCount() {
        // The three fixed rows are both titles and the add-account row, so 2 wallets and 2 details
        // give 7 rows.
        return mWalletlist.size()+mWalletDetaillist.size()+3;
    }

    @Override
    public int getItemViewType(int position) {
        // Positions beyond the last detail row fall through to type 0, the first title.
        int type = 0 ;
        if(position == 0){
            type = Wallet_type_title1 ;
        }else if(position > 0 && position <= mWalletlist.size()){
            type = Wallet_type_wallet ;
        }else if(position == mWalletlist.size()+1){
            type = Wallet_type_addaccount;
        }else if(position == mWalletlist.size()+2){
            type = Wallet_type_title2 ;
        }else if(position > mWalletlist.size()+2 && position < mWalletlist.size()+1+mWalletDetaillist.size()+2){
            type = Wallet_type_walletdetail ;
        }
        return type;
    }

    class WalletTitleView extends RecyclerView.ViewHolder {

        private TextView mTv_Title ;

        public WalletTitleView(View itemView) {
            super(itemView);
            initView(itemView);
        }
        public void initView(View convertView){
            mTv_Title = (TextView) convertView.findViewById(R.id.item_wallet_tv_title);
        }
    }

    class WalletView extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {

        private ImageView mIv_image ;
        private TextView mTv_name ;
        private TextView mTv_hint ;
        private TextView mTv_money ;
        private ImageView mIv_tanhao ;
        public WalletView(View itemView) {
            super(itemView);
            initView(itemView );
        }

        public void initView(View convertView){
            mIv_image = (ImageView) convertView.findViewById(R.id.item_wallet_iv_image);
            mTv_name = (TextView) convertView.findViewById(R.id.item_wallet_tv_name);
            mTv_hint = (TextView) convertView.findViewById(R.id.item_wallet_tv_hint);
            mTv_money = (TextView) convertView.findViewById(R.id.item_wallet_tv_money);
            mIv_tanhao = (ImageView) convertView.findViewById(R.id.item_wallet_iv_tanhao);
        }

        @Override public void onItemSelected() {
        }

        @Override public void onItemClear() {
            // persist the current order of the accounts
            SQLiteDatabase db = DatabaseManager.getInstance().openDatabase();
            // All rows are updated inside one transaction, so the new indices are committed
            // together by setTransactionSuccessful and endTransaction.
            db.beginTransaction();
            for(int i = 0 ; i < mWalletlist.size() ; i++){
                ContentValues values = new ContentValues();
                // accountIndex receives the entry's list index, so the first account gets 0. Each
                // row is matched by both its _id and the current user id from Utils.getUserId.
                values.put("accountIndex", i);
                db.update("UserAccount", values, "_id=? and userId=?", new String[]{mWalletlist.get(i).get_id()+"",Utils.getUserId()+""});
            }
            db.setTransactionSuccessful();
            db.endTransaction();
        }
    }
    public interface OnItemClickListener {
        void onItemClick(WalletInfo walletInfo);
        void onAddItemClick();
    }


    private void showHintDialog(String type){
        AlertDialog.Builder buildr = new AlertDialog.Builder(mContext);
        buildr.setTitle("为什么出现负数");
        // Only "借出" selects the first message; every other type gets the second.
        if(type.equals("借出")){
            buildr.setMessage("当借出金额出现负数，说明您收款金额已多于借出金额，如多出部分为借款利息，建议您修改收款金额为借出金额，并另计一笔收入为“利息”");
        }else{
            buildr.setMessage("当借入金额出现负数，说明您还款金额已多于借入金额，如多出部分为借款利息，建议您修改还款金额为借入金额，并另计一笔支出为“利息”");
        }
        // The close button has no listener, so tapping it just dismisses the dialog.
        buildr.setPositiveButton("关闭",null).create().show();
    }

    @Override public boolean onItemMove(int fromPosition, int toPosition) {
        Utils.debug(fromPosition+"------"+toPosition);
        // Only moves whose source and target both lie among the wallet rows 1..n are applied.
        // Dragging onto a title, the add row or a detail row changes nothing, yet true is still
        // returned.
        if (fromPosition > 0 && fromPosition < mWalletlist.size()+1 && toPosition > 0 && toPosition < mWalletlist.size()+1) {
            // Rows sit one place after their list index, so a move from row 1 to row 3 reorders
            // mWalletlist from index 0 to 2 before the view is told of the move.
            sortList(fromPosition - 1, toPosition - 1);
            notifyItemMoved(fromPosition, toPosition);
        }
        return true;
    }

    private void sortList(int fromPosition,int toPosition){
        // Removing then inserting shifts the entries between the two indices by one place, so with
        // [A,B,C], moving 0 to 2 yields [B,C,A].
        WalletInfo from = mWalletlist.get(fromPosition) ;
        mWalletlist.remove(fromPosition) ;
        mWalletlist.add(toPosition,from) ;
    }
    @Override public void onItemDismiss(int position) {
        // No entry is removed; each wallet's toString is only passed to Utils.debug.
        for(WalletInfo info : mWalletlist){
            Utils.debug(info.toString());
        }
    }
}
