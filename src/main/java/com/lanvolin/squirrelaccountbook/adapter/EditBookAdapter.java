/*
 * Shows an account book's categories as square grid cells that can be reordered by dragging. A
 * long press asks OnStartDragListener to start a drag. ItemTouchHelper callbacks then call
 * onItemMove for each step, which moves the item in mList and animates the change. When the drag
 * ends, the holder's onItemClear writes each category's new list index to the BOOKCATEGORY table
 * on a background thread. It then reports the outcome through OnItemSortListener on the main
 * thread.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.ContentValues;
import android.content.Context;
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
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.interfaces.ItemTouchHelperAdapter;
import com.lanvolin.squirrelaccountbook.interfaces.ItemTouchHelperViewHolder;
import com.lanvolin.squirrelaccountbook.interfaces.OnItemClickListener;
import com.lanvolin.squirrelaccountbook.interfaces.OnStartDragListener;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtil;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class EditBookAdapter extends RecyclerView.Adapter<EditBookAdapter.Vh> implements ItemTouchHelperAdapter{
    private Context mContext;
    private List<CategoryInfo> mList;
    private OnItemSortListener onItemSortListener;
    private OnItemClickListener onItemClickListener;
    private final OnStartDragListener mDragStartListener;
    /**
     * Null means the order changes only in memory; the index write in onItemClear runs only when a
     * book is set.
     */
    private AccountBookInfo mAccountBookInfo;

    public EditBookAdapter(Context context, List<CategoryInfo> list,OnStartDragListener dragListener,AccountBookInfo accountBookInfo) {
        mList=list;
        mContext=context;
        this.mDragStartListener=dragListener;
        this.mAccountBookInfo=accountBookInfo;
    }

    public interface OnItemSortListener{
        void onItemSort(String msg);
    }
    public void setOnItemSortListener(OnItemSortListener l){
        this.onItemSortListener=l;
    }
    
    @Override
    public Vh onCreateViewHolder(ViewGroup parent, int viewType) {
        View v= LayoutInflater.from(mContext).inflate(R.layout.item_gv_type,parent,false);
        // Cell side is the screen width minus the dimmen_20dp dimension in pixels, divided by 5.
        // For example, a 1080 px screen with a 60 px dimension gives (1080 - 60) / 5 = 204 px
        // squares.
        int w= (int) ((Utils.getScannerWidth(mContext)-mContext.getResources().getDimension(R.dimen.dimmen_20dp))/5f);
        v.setLayoutParams(new LinearLayout.LayoutParams(w,w));
        return new Vh(v);
    }

    @Override
    public void onBindViewHolder( Vh holder, int position) {
        holder.tv.setText(mList.get(position).getName());
        int den=Utils.getScannerDensity(mContext);
        // The selected-state icon is decoded from assets at the screen density on every bind.
        holder.iv.setImageBitmap(BitmapUtil.decodeBitmapFromAssets(den,mList.get(position).getImageSelRes()));
        holder.setOnclick(mList.get(position));
    }

    /**
     * Ids equal positions, so an item's id changes when it is moved.
     */
    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemCount() {
        return mList.size();
    }

    class Vh extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder{
        ImageView iv;
        TextView tv;
        public Vh(View itemView) {
            super(itemView);
            iv= (ImageView) itemView.findViewById(R.id.mytype_iv_iamge);
            tv= (TextView) itemView.findViewById(R.id.mytype_tv_name);
        }
        /**
         * Called on every bind with the current item, so the click reports the item now shown in
         * this cell.
         */
        public void setOnclick(final Object o){
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener!=null){
                        onItemClickListener.OnItemClick(o);
                    }
                }
            });
            itemView.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (mDragStartListener!=null){
                        mDragStartListener.onStartDrag(Vh.this);
                    }
                    // Returning false leaves the long press unconsumed after starting the drag.
                    return false;
                }
            });
        }

        @Override
        public void onItemSelected() {
            // Partial transparency marks the cell being dragged; onItemClear restores full
            // opacity.
            itemView.setAlpha(0.8f);
        }

        @Override
        public void onItemClear() {
            itemView.setAlpha(1f);
            // Persists the whole current order, not just the moved item: each category's
            // categoryIndex becomes its list position for this book.
            if (mAccountBookInfo!=null){
                Observable.create(new Observable.OnSubscribe<String>() {
                    @Override
                    public void call(Subscriber<? super String> subscriber) {
                        DbManger dbManger=DbManger.getInstence();
                        for (int i=0;i<mList.size();i++){
                            // A failure on one row is printed and the loop continues, so later
                            // rows are still written and onCompleted still reports success.
                            try {
                                ContentValues values=new ContentValues();
                                values.put("categoryIndex", i);
                                dbManger.updateData("BOOKCATEGORY", values, "bookId=? and categoryId=?", new String[]{mAccountBookInfo.get_id()+"",mList.get(i).getId()+""});
                            }catch (Exception e){
                                e.printStackTrace();
                            }
                        }
                        subscriber.onNext("排序成功");
                        subscriber.onCompleted();
                    }
                }).subscribeOn(Schedulers.newThread())
                        .observeOn(AndroidSchedulers.mainThread())
                        .subscribe(new Subscriber<String>() {
                            @Override
                            public void onCompleted() {
                                if (onItemSortListener!=null){
                                    // The success message is sent from onCompleted; the value
                                    // passed to onNext is ignored.
                                    onItemSortListener.onItemSort("排序成功");
                                }
                            }
                            @Override
                            public void onError(Throwable e) {
                                if (onItemSortListener!=null){
                                    // Reached only when something outside the per-row try fails,
                                    // such as getting the DbManger instance.
                                    onItemSortListener.onItemSort("排序失败");
                                }
                            }
                            @Override
                            public void onNext(String list) {

                            }
                        });
            }

        }
    }
    public void  setOnItemClickListener(OnItemClickListener l){
        this.onItemClickListener=l;
    }
    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // The list is changed before notifyItemMoved so the adapter's data already matches the
        // animated order.
        sortList(fromPosition,toPosition);
        notifyItemMoved(fromPosition,toPosition);
        // Always returns true, reporting every move as applied.
        return true;
    }

    private void sortList(int fromPosition, int toPosition) {
        CategoryInfo from=mList.get(fromPosition);
        // Removing first shifts later items down, so inserting at toPosition leaves the item at
        // that final index. For example, moving 0 to 2 in [A,B,C,D] gives [B,C,D] and then
        // [B,C,A,D].
        mList.remove(fromPosition);
        mList.add(toPosition,from);
    }

    @Override
    public void onItemDismiss(int position) {

    }
}
