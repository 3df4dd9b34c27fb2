/*
 * Shows a book's categories as a RecyclerView grid of icon cells, with a normal mode where a tap
 * selects a category and an edit mode where cells show a delete icon and can be dragged to
 * reorder. A long press enters edit mode. A tap in edit mode calls setType(TYPE_NOMAL), which
 * reports the change through OnTypeViewEditListener, saves the new order on a background thread
 * and then reloads the owning AccountTypeView. The adapter works on the caller's list object, and
 * it reads and writes typeView.selInfoId to mark the selected category. A deleted category leaves
 * the list at once, but its database rows are marked deleted only after the undo Snackbar closes
 * without undo.
 */
package com.lanvolin.squirrelaccountbook.adapter;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.EditCategoryActivity;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.interfaces.ItemTouchHelperAdapter;
import com.lanvolin.squirrelaccountbook.interfaces.ItemTouchHelperViewHolder;
import com.lanvolin.squirrelaccountbook.interfaces.OnAccountTypeViewClickListener;
import com.lanvolin.squirrelaccountbook.interfaces.OnStartDragListener;
import com.lanvolin.squirrelaccountbook.myview.AccountTypeView;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtil;
import com.lanvolin.squirrelaccountbook.utils.ToastUtils;
import com.lanvolin.squirrelaccountbook.utils.Utils;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.Subscriber;
import rx.android.schedulers.AndroidSchedulers;
import rx.schedulers.Schedulers;

public class AccountTypeAdapter extends RecyclerView.Adapter<AccountTypeAdapter.ViewHolder> implements ItemTouchHelperAdapter {
    /**
     * Mode constants; setType accepts only these two values, and mEditType starts in normal mode.
     */
    public final static int TYPE_EDIT = 1;
    public final static int TYPE_NOMAL = 0;
    private int mEditType = TYPE_NOMAL;
    private Context mContext;
    private List<CategoryInfo> mList;
    private OnAccountTypeViewClickListener listener;
    /**
     * Rows per page. getItemCount pads the grid in steps of mHangCount * 6 cells, with six cells
     * to a row.
     */
    private int mHangCount = 2;
    private OnStartDragListener mDragStartListener;
    /**
     * The pending-delete Snackbar. While it is shown, doDelect refuses to start another delete.
     */
    private Snackbar mDelSnackbar = null;
    private AccountTypeView typeView;
    private OnTypeViewEditListener mOntypeviewedit;
    private EditBookAdapter.OnItemSortListener onItemSortListener;

    /**
     * Told true when edit mode starts and false when it ends.
     */
    public  interface OnTypeViewEditListener {
        public void isEdit(boolean edit);
    }

    public AccountTypeAdapter(Context mContext, List<CategoryInfo> mList, AccountTypeView typeView, OnStartDragListener mListener, OnTypeViewEditListener editListener, EditBookAdapter.OnItemSortListener onItemSortListener) {
        this.mList = mList;
        this.mContext = mContext;
        this.typeView = typeView;
        this.mDragStartListener = mListener;
        this.mOntypeviewedit = editListener;
        this.onItemSortListener = onItemSortListener;
    }

    public void setmHangCount(int mHangCount) {
        this.mHangCount = mHangCount;
    }

    public void setListener(OnAccountTypeViewClickListener listener) {
        this.listener = listener;
    }

    /**
     * Other values are ignored. Leaving edit mode saves the order only when an edit listener was
     * given, because saveCategoryOrder sits inside that null check. No notify call is made here,
     * so callers refresh the grid themselves.
     */
    public void setType(int type) {
        if (type == TYPE_EDIT || type == TYPE_NOMAL) {
            mEditType = type;
            if (mOntypeviewedit != null) {
                if (mEditType == TYPE_NOMAL) {
                    mOntypeviewedit.isEdit(false);
                    saveCategoryOrder();
                } else {
                    mOntypeviewedit.isEdit(true);
                }
            }
        }
    }

    public boolean getEditType() {
        return mEditType == TYPE_EDIT;
    }


    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(mContext).inflate(R.layout.item_gv_type, parent, false);
        // Each cell is square, one sixth of the width returned by Utils.getScannerWidth, so six
        // cells fit across that width.
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(Utils.getScannerWidth(mContext) / 6, Utils.getScannerWidth(mContext) / 6);
        lp.gravity = Gravity.CENTER;
        view.setLayoutParams(lp);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final ViewHolder holder, final int position) {
        // Positions at or past the list size are padding cells added by getItemCount in normal
        // mode. They keep their place in the layout but are hidden.
        if (position >= mList.size()) {
            holder.itemView.setVisibility(View.INVISIBLE);
        } else {
            holder.itemView.setVisibility(View.VISIBLE);
            holder.tv.setText(mList.get(position).getName());
            holder.tv.setTextColor(ContextCompat.getColor(mContext, R.color.color_63));
            int den = Utils.getScannerDensity(mContext);
            // The plain icon is set first. If the item's id equals typeView.selInfoId, the
            // selected icon replaces it, and the text colour depends on getType, with 0 taking
            // color_55 and anything else color_60. A selInfoId of -1 skips this check.
            holder.iv.setImageBitmap(BitmapUtil.decodeBitmapFromAssets(den, mList.get(position).getImageRes()));
            if (typeView.selInfoId != -1) {
                if (mList.get(position).getId() == typeView.selInfoId) {
                    holder.iv.setImageBitmap(BitmapUtil.decodeBitmapFromAssets(den, mList.get(position).getImageSelRes()));
                    if (mList.get(position).getType() == 0) {
                        holder.tv.setTextColor(ContextCompat.getColor(mContext, R.color.color_55));
                    } else {
                        holder.tv.setTextColor(ContextCompat.getColor(mContext, R.color.color_60));
                    }
                }
            }
            //如果是编辑状态可以删除
            if (mEditType != TYPE_NOMAL && mList.get(position).getUsertype() != 2) {
                // The delete icon appears only in edit mode, and never on the usertype 2 cell,
                // which opens EditCategoryActivity instead of being selected.
                holder.deliv.setVisibility(View.VISIBLE);
            } else {
                holder.deliv.setVisibility(View.INVISIBLE);
            }
        }
        //删除某栏目
        holder.deliv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // getAdapterPosition is read at click time because removals use notifyItemRemoved,
                // which shifts items without rebinding them, so the bound position can be stale.
                doDelect(mList.get(holder.getAdapterPosition()), holder.getAdapterPosition());
            }
        });
        //点击事件
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // In edit mode any tap only leaves edit mode, which triggers the order save; no
                // selection happens.
                if (mEditType == TYPE_EDIT) {
                    setType(TYPE_NOMAL);
                    notifyDataSetChanged();
                } else if (mList.get(position).getUsertype() != 2) {
                    if (listener != null) {
                        // A category is selected only when a click listener is set. Its id goes
                        // into typeView.selInfoId so the full rebind draws it with the selected
                        // icon.
                        listener.OnAccountTypeViewClick(mList.get(position));
                        typeView.selInfoId = mList.get(position).getId();
                        notifyItemChanged(position);
                        notifyDataSetChanged();
                    }
                } else {//用户自定义
                    // The usertype 2 cell opens EditCategoryActivity with the current book, type 1
                    // and openfrom 1.
                    mContext.startActivity(new Intent(mContext, EditCategoryActivity.class).putExtra("bookinfo", MeApplication.CURRECT_BOOK).putExtra("type", 1).putExtra("openfrom", 1));
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View view) {
                // The first long press switches to edit mode. Later long presses start a drag
                // through mDragStartListener, except on usertype 2 items.
                if (mEditType == TYPE_NOMAL) {//切换两种状态
                    setType(TYPE_EDIT);
                    notifyDataSetChanged();
                } else {
                    if (mDragStartListener != null) {//编辑状态拖拽
                        if (mList.get(holder.getAdapterPosition()).getUsertype() != 2) {
                            mDragStartListener.onStartDrag(holder);
                        }
                    }
                }
                return false;
            }
        });
    }

    @Override
    public long getItemId(int position) {
        // The position serves as the item id.
        return position;
    }

    @Override
    public int getItemCount() {
        // In normal mode the count is rounded up to a full page of mHangCount * 6 cells. With
        // mHangCount 2 a page is 12 cells: 14 items give mod 2 and blank 10, so the count is 24.
        // 12 items give mod 0 and blank 12, which equals a page, so the count stays 12, and an
        // empty list gives 0. Edit mode uses no padding, so dragging covers real items only.
        int size = 0;
        if (mEditType == TYPE_NOMAL) {
            int mod = mList.size() % (mHangCount * 6);
            int blankInfo = (mHangCount * 6) - mod;
            if (blankInfo == mHangCount * 6) {
                size = mList.size();
            } else {
                size = mList.size() + blankInfo;
            }
        } else {
            size = mList.size();
        }
        return size;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // A move happens only when both positions are below size - 1, so the last item can be
        // neither source nor target. true is returned either way.
        if (fromPosition < mList.size() - 1 && toPosition < mList.size() - 1) {
            sortList(fromPosition, toPosition);
            notifyItemMoved(fromPosition, toPosition);
        }
        return true;
    }

    /**
     * The item is removed first and then inserted at toPosition in the shortened list. Moving 1 to
     * 3 in [A,B,C,D,E] gives [A,C,D,B,E].
     */
    private void sortList(int fromPosition, int toPosition) {
        CategoryInfo map = mList.get(fromPosition);
        mList.remove(fromPosition);
        mList.add(toPosition, map);
    }

    @Override
    public void onItemDismiss(int position) {

    }

    class ViewHolder extends RecyclerView.ViewHolder implements ItemTouchHelperViewHolder {
        TextView tv;
        ImageView iv, deliv;

        public ViewHolder(View itemView) {
            super(itemView);
            tv = (TextView) itemView.findViewById(R.id.mytype_tv_name);
            iv = (ImageView) itemView.findViewById(R.id.mytype_iv_iamge);
            deliv = (ImageView) itemView.findViewById(R.id.mytype_iv_del);
        }

        @Override
        public void onItemSelected() {

        }

        @Override
        public void onItemClear() {

        }
    }

    /**
     * An ACCOUNT row that is not deleted and points at this category in the current book blocks
     * the delete and shows an error Snackbar. Otherwise the item leaves the list at once and an
     * undo Snackbar is shown.
     */
    private void doDelect(final CategoryInfo info, final int positon) {
        if (mDelSnackbar != null && mDelSnackbar.isShown()) {
            ToastUtils.showToast("请稍等");
            return;
        }
        DbManger dbManger = DbManger.getInstence();
        //先查看是否有关联的账目
        Cursor cursor = dbManger.selctorDate("ACCOUNT", "categoryId=? and accountBookId=? and isDel=0", new String[]{info.getId() + "", MeApplication.CURRECT_BOOK.get_id() + ""});
        if (cursor == null || cursor.getCount() == 0) {
            if (cursor != null) {
                cursor.close();
            }
            //可以删除
            mList.remove(positon);
            notifyItemRemoved(positon);
            // The undo action puts info back at the same index.
            mDelSnackbar = Snackbar.make(typeView, "类别 “" + info.getName() + "” 将被删除", Snackbar.LENGTH_LONG).
                    setAction("撤销", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            mList.add(positon, info);
                            notifyItemInserted(positon);
                        }
                    });
            mDelSnackbar.setActionTextColor(ContextCompat.getColor(mContext, R.color.color_60));
            setSnackbarMessageTextColor(mDelSnackbar, ContextCompat.getColor(mContext, R.color.write));
            mDelSnackbar.show();
            // onDismissed runs on every dismissal, undo included, so the indexOf check tells an
            // undone delete from a real one. A real delete sets isDel 1, updateState 2, isUpdate 0
            // and the current time on this user's BOOKCATEGORY row for the current book.
            mDelSnackbar.setCallback(new Snackbar.Callback() {
                @Override
                public void onDismissed(Snackbar snackbar, int event) {
                    super.onDismissed(snackbar, event);
                    //如果没有被添加回去
                    if (mList.indexOf(info) == -1) {
                        DbManger dbManger = DbManger.getInstence();
                        //从账本中删除此条分类
                        ContentValues values = new ContentValues();
                        values.put("isUpdate", 0);
                        values.put("isDel", 1);
                        values.put("updateTime", System.currentTimeMillis());
                        values.put("updateState", 2);
                        dbManger.updateData("BOOKCATEGORY", values, "bookId=? and userId=? and categoryId=?", new String[]{MeApplication.CURRECT_BOOK.get_id() + "", Utils.getUserId() + "", info.getId() + ""});
                        //判断此分类是否还属于别的账本
                        Cursor cursor1 = dbManger.selctorDate("BOOKCATEGORY", "userId=? and categoryId=? and isDel=?", new String[]{Utils.getUserId() + "", info.getId() + "", "0"});
                        if (cursor1 == null || cursor1.getCount() == 0 || cursor1.getCount() == -1) {
                            dbManger.updateData("CATEGORY", values, "userId=? and _id=?", new String[]{Utils.getUserId() + "", info.getId() + ""});
                            if (cursor1 != null) {
                                cursor1.close();
                            }
                        } else {
                            cursor1.close();
                        }
                        notifyDataSetChanged();
                        Snackbar doneSnackbar = Snackbar.make(typeView, "删除成功", Snackbar.LENGTH_LONG).setAction("好", new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {

                            }
                        });
                        doneSnackbar.setActionTextColor(ContextCompat.getColor(mContext, R.color.color_60));
                        setSnackbarMessageTextColor(doneSnackbar, ContextCompat.getColor(mContext, R.color.write));
                        doneSnackbar.show();
                    }
                }
            });

        } else {
            //有账目无法删除
            //提示
            Snackbar snackbar = Snackbar.make(typeView, "删除错误，此类别下有关联的账目，请先删除此类别下的账目", Snackbar.LENGTH_LONG).
                    setAction("知道了", new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {

                        }
                    });
            snackbar.setActionTextColor(ContextCompat.getColor(mContext, R.color.color_60));
            setSnackbarMessageTextColor(snackbar, ContextCompat.getColor(mContext, R.color.write));
            snackbar.show();
            cursor.close();
        }
    }

    /**
     * The message TextView is found by R.id.snackbar_text inside the Snackbar's view, and nothing
     * changes if it is absent.
     */
    public static void setSnackbarMessageTextColor(Snackbar snackbar, int color) {
        TextView tv = (TextView) snackbar.getView().findViewById(R.id.snackbar_text);
        if (tv != null) {
            tv.setTextColor(color);
        }
    }

    private void saveCategoryOrder() {
        // The loop runs on a copy taken now, so later changes to mList on the main thread do not
        // alter what is saved.
        final List<CategoryInfo> orderList = new ArrayList<>(mList);
        Observable.create(new Observable.OnSubscribe<String>() {
            @Override
            public void call(Subscriber<? super String> subscriber) {
                DbManger dbManger = DbManger.getInstence();
                for (int i = 0; i < orderList.size(); i++) {
                    //不保存自定义的
                    if (orderList.get(i).getUsertype() != 2) {
                        try {
                            ContentValues values = new ContentValues();
                            // categoryIndex is the position in the full list, usertype 2 entries
                            // included, so the stored indices can have gaps. A failed update is
                            // caught and printed, the loop goes on, and onCompleted still reports
                            // success.
                            values.put("categoryIndex", i);
                            dbManger.updateData("BOOKCATEGORY", values, "bookId=? and categoryId=? and isDel=0", new String[]{MeApplication.CURRECT_BOOK.get_id() + "", orderList.get(i).getId() + ""});
                        } catch (Exception e) {
                            e.printStackTrace();
                        }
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
                        typeView.initView(MeApplication.CURRECT_BOOK, MeApplication.CURRECT_INPUT_TYPE);
                        if (onItemSortListener != null) {
                            onItemSortListener.onItemSort("排序成功");
                        }
                    }

                    @Override
                    public void onError(Throwable e) {
                        typeView.initView(MeApplication.CURRECT_BOOK, MeApplication.CURRECT_INPUT_TYPE);
                        if (onItemSortListener != null) {
                            onItemSortListener.onItemSort("排序失败");
                        }
                    }

                    @Override
                    public void onNext(String list) {
                    }
                });
    }
}
