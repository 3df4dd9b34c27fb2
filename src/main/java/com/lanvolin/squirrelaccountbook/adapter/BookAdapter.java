/*
 * Drives a RecyclerView of account books followed by one extra add tile, with an edit mode, drag
 * reordering and deletion. The list handed in is shared and changed in place: onItemMove swaps
 * entries during a drag, and when the drag ends the ViewHolder writes each book's list index to
 * the database and tells the listener. setEditState switches edit mode, restyles the external edit
 * label and rebinds every row, and bound rows show or hide their edit and delete icons from that
 * state. Deleting goes through a confirmation dialog and the delBook task, which flags the book,
 * its categories and its accounts as deleted and then starts the upload sync service.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.BaseActivity;
import com.lanvolin.squirrelaccountbook.activity.EditBookActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.interfaces.ItemTouchHelperAdapter;
import com.lanvolin.squirrelaccountbook.interfaces.ItemTouchHelperViewHolder;
import com.lanvolin.squirrelaccountbook.interfaces.OnStartDragListener;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.io.Serializable;
import java.util.Collections;
import java.util.List;

public class BookAdapter extends RecyclerView.Adapter<BookAdapter.ViewHolder> implements ItemTouchHelperAdapter {

    private final OnStartDragListener mDragStartListener;
    private Context mContext;
    private List<AccountBookInfo> mList;
    private int[] images = {R.drawable.zhangben_z1_select, R.drawable.zhangben_z2_select, R.drawable.zhangben_z3_select, R.drawable.zhangben1, R.drawable.zhangben2};
    private TextView mTv_edit;    //编辑图标的textview
    /**
     * Edit mode flag: 1 means edit mode and any other value means normal mode; every bind and
     * every row click reads it.
     */
    private int curState;

    /**
     * Every book row uses type 0 and the single trailing add tile uses type 1, as decided by
     * getItemViewType.
     */
    public static final int VIEW_TYPE_NOMAL = 0;
    public static final int VIEW_TYPE_ADD = 1;
    private OnItemClickListener onItemClickListener;

    private int curSelPosition = 0; //当前选中的账本位置

    /**
     * Only refreshed when the current book's row is bound, so it starts at 0 and keeps its old
     * value until that row has gone through onBindViewHolder.
     */
    public int getCurrPositon(){
        return curSelPosition;
    }

    /**
     * The TextView is the external edit toggle that setEditState restyles; the drag listener is
     * called from a book row's long click.
     */
    public BookAdapter(Context context, List<AccountBookInfo> list, TextView tv, OnStartDragListener dragStartListener) {
        this.mContext = context;
        this.mList = list;
        mDragStartListener = dragStartListener;
        this.mTv_edit = tv;
    }

    /**
     * Rebinds size + 1 items so the add tile also switches between visible and invisible; with 3
     * books that is positions 0 to 3.
     */
    public void setEditState(int state) {
        this.curState = state;
        if (curState == 1) {
            mTv_edit.setText("完成");
            Drawable leftdr = ContextCompat.getDrawable(mContext, R.drawable.zhanghu_wc);
            // setCompoundDrawables draws with the bounds already set on the drawable, so they are
            // set here to its minimum size.
            leftdr.setBounds(0, 0, leftdr.getMinimumWidth(), leftdr.getMinimumHeight());
            mTv_edit.setCompoundDrawables(leftdr, null, null, null);
        } else {
            mTv_edit.setText("编辑");
            Drawable leftdr = ContextCompat.getDrawable(mContext, R.drawable.zhanghu_bj);
            leftdr.setBounds(0, 0, leftdr.getMinimumWidth(), leftdr.getMinimumHeight());
            mTv_edit.setCompoundDrawables(leftdr, null, null, null);
        }
        notifyItemRangeChanged(0, mList.size() + 1);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup viewGroup, int i) {
        // Both view types share one layout; binding decides which parts show.
        View v = LayoutInflater.from(mContext).inflate(R.layout.item_lv_book, viewGroup, false);
        ViewHolder vh = new ViewHolder(v);
        return vh;
    }

    @Override
    public void onBindViewHolder(final ViewHolder viewHolder, final int position) {
        if (viewHolder.getItemViewType() == VIEW_TYPE_NOMAL) {
            viewHolder.name.setVisibility(View.VISIBLE);
            viewHolder.add.setVisibility(View.GONE);
            viewHolder.name.setText(mList.get(position).getName());
            // Compares ids, not objects, against the app-wide current book, so a different
            // AccountBookInfo instance for the same book still matches.
            if (mList.get(position).get_id() == MeApplication.CURRECT_BOOK.get_id()) {
                viewHolder.name.setChecked(true);
                curSelPosition = position; //获取当前被选中的账本
            } else {
                viewHolder.name.setChecked(false);
            }
            if (curState == 1) {
                viewHolder.edit.setVisibility(View.VISIBLE);
                viewHolder.del.setVisibility(View.VISIBLE);
            } else {
                viewHolder.edit.setVisibility(View.GONE);
                viewHolder.del.setVisibility(View.GONE);
            }
            viewHolder.edit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The position is read at click time because dragging moves rows with
                    // notifyItemMoved and the bound position can be stale; NO_POSITION drops the
                    // click.
                    int pos = viewHolder.getAdapterPosition();
                    if (pos == RecyclerView.NO_POSITION) return;
                    // Opens the editor with the book passed as a Serializable extra and a type
                    // extra of 0.
                    mContext.startActivity(new Intent(mContext, EditBookActivity.class).putExtra("info", (Serializable) mList.get(pos)).putExtra("type", 0));
                }
            });
            viewHolder.del.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Utils.showMsgWithCancel(mContext, "确定要删除该账本？删除后该账本数据将无法恢复！", "删除", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            int pos = viewHolder.getAdapterPosition();
                            if (pos == RecyclerView.NO_POSITION) {
                                dialog.dismiss();
                                return;
                            }
                            // Books whose type is 0 are refused with a toast; any other book is
                            // handed to delBook, which does the database work off the main thread.
                            AccountBookInfo info = mList.get(pos);
                            if (info.getType() == 0) {
                                dialog.dismiss();
                                Toast.makeText(mContext, "默认账本不能删除！", Toast.LENGTH_SHORT).show();
                            } else {
                                dialog.dismiss();
                                new delBook().execute(info);
                            }
                        }
                    });
                }
            });
            viewHolder.name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.OnItemClick(viewHolder);
                    }
                }
            });
            // Tapping the row background while in edit mode leaves edit mode; in normal mode it
            // does nothing.
            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (curState == 1) {
                        setEditState(0);
                    }
                }
            });
        } else {
            // INVISIBLE rather than GONE keeps the add tile's space in edit mode; the name stays
            // GONE because this row has no book.
            if (curState == 1) {
                viewHolder.name.setVisibility(View.GONE);
                viewHolder.add.setVisibility(View.INVISIBLE);
            } else {
                viewHolder.name.setVisibility(View.GONE);
                viewHolder.add.setVisibility(View.VISIBLE);
            }

            // Name clicks and add clicks both reach OnItemClick; the listener gets the holder and
            // can tell the add tile by its view type.
            viewHolder.add.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (onItemClickListener != null) {
                        onItemClickListener.OnItemClick(viewHolder);
                    }
                }
            });
            viewHolder.root.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (curState == 1) {
                        setEditState(0);
                    }
                }
            });
        }
    }

    @Override
    public int getItemViewType(int position) {
        // Positions below the list size are books and the one position equal to it is the add
        // tile, e.g. with 3 books position 3.
        return position < mList.size() ? VIEW_TYPE_NOMAL : VIEW_TYPE_ADD;
    }

    @Override
    public int getItemCount() {
        // One more than the book count for the add tile, so an empty list still shows it.
        return mList.size() + 1;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Swaps the two entries in the shared list; the database is only written once the drag is
        // released, in onItemClear.
        Collections.swap(mList, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        return true;
    }

    @Override
    public void onItemDismiss(int position) {

    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    public class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        RadioButton name;
        ImageView edit;
        ImageView del;
        ImageView add;
        LinearLayout root;
        /**
         * Each holder takes the shared DbManger instance used to save the order.
         */
        DbManger dbManger = DbManger.getInstence();

        public ViewHolder(View view) {
            super(view);
            edit = (ImageView) view.findViewById(R.id.book_iv_edit);
            del = (ImageView) view.findViewById(R.id.book_iv_del);
            add = (ImageView) view.findViewById(R.id.book_iv_add);
            name = (RadioButton) view.findViewById(R.id.book_rb_name);
            root = (LinearLayout) view.findViewById(R.id.book_lin_root);
            // Long-pressing a book row starts a drag; the add tile never does. Returning false
            // leaves the long click unconsumed.
            view.setOnLongClickListener(new View.OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (getItemViewType() == VIEW_TYPE_NOMAL) {
                        mDragStartListener.onStartDrag(ViewHolder.this);
                    }
                    return false;
                }
            });
        }

        @Override
        public void onItemSelected() {

        }

        /**
         * Runs when a drag is released and rewrites the stored order of every book, not only the
         * moved ones, then notifies the listener.
         */
        @Override
        public void onItemClear() {
            //更新数据库中的账本排序
            for (int i = 0; i < mList.size(); i++) {
                // Each book is written in its own try so one failed update does not stop the rest;
                // bookIndex becomes the list position, e.g. the book at index 2 gets 2.
                try {
                    ContentValues values = new ContentValues();
                    values.put("bookIndex", i);
                    dbManger.updateData("ACCOUNTBOOK", values, "_id=?", new String[]{"" + mList.get(i).get_id()});
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            // OnOrderChange is called only after all rows have been written.
            if (onItemClickListener != null) {
                onItemClickListener.OnOrderChange();
            }
        }
    }

    public interface OnItemClickListener {
        public void OnItemClick(ViewHolder viewHolder);

        public void OnOrderChange();
    }


    /**
     * A soft delete: rows stay in the three tables and get the same deletion flags and a fresh
     * updateTime. mContext must be a BaseActivity, because the pre and post steps cast it to show
     * and close the progress dialog.
     */
    class delBook extends AsyncTask<AccountBookInfo, Void, Void> {
        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            ((BaseActivity) mContext).showProgress("正在删除您的账本,请稍候...");
        }

        @Override
        protected Void doInBackground(AccountBookInfo... params) {
            DbManger dbManger = DbManger.getInstence();
            // Only the first parameter is used.
            AccountBookInfo info = params[0];
            //标记账本为已删除
            ContentValues values = new ContentValues();
            values.put("updateState", 2);
            values.put("isUpdate", 0);
            values.put("isDel", 1);
            values.put("updateTime", System.currentTimeMillis());
            dbManger.updateData("ACCOUNTBOOK", values, "_id=?", new String[]{"" + info.get_id()});
            //标记该账本下的所有类目为已删除
            ContentValues values1 = new ContentValues();
            values1.put("updateState", 2);
            values1.put("isUpdate", 0);
            values1.put("updateTime", System.currentTimeMillis());
            values1.put("isDel", 1);
            // Categories and accounts are matched on both the book id and the current user id; the
            // book row itself is matched only on its id.
            dbManger.updateData("BOOKCATEGORY", values1, "bookId=? and userId=?", new String[]{"" + info.get_id(),Utils.getUserId()+""});
            //标记该账本下的所有账目为已删除
            ContentValues values2 = new ContentValues();
            values2.put("isUpdate", 0);
            values2.put("updateState", 2);
            values2.put("isDel", 1);
            values2.put("updateTime", System.currentTimeMillis());
            dbManger.updateData("ACCOUNT", values2, "accountBookId=? and userId=?", new String[]{"" + info.get_id(),Utils.getUserId()+""});
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            ((BaseActivity) mContext).closeProgress();
            //重新初始化主账本部分数据
            MeApplication.getApplication().initMainBook();
            // Resets the app-wide input type to 0 after the main book data is reloaded; the sync
            // service starts only after all local flags are written.
            MeApplication.CURRECT_INPUT_TYPE = 0;
            //开启同步服务
            mContext.startService(new Intent(mContext, SyncUploadService.class));
            Toast.makeText(mContext, "账本删除成功！", Toast.LENGTH_SHORT).show();
        }
    }
}
