/*
 * Bottom panel of the entry screen: a horizontal grid of category icons split into pages, with a
 * row of dots for the current page. initView loads the book's categories of the given type from
 * the database and appends an add entry. It counts pages at 6 columns by mHangCount rows each and
 * passes that count to ABRecyclerView. Page changes from the recycler move the red dot. Drag
 * sorting goes through an ItemTouchHelper, and a successful sort saves the category order.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.support.v7.widget.DefaultItemAnimator;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.helper.ItemTouchHelper;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.adapter.AccountTypeAdapter;
import com.lanvolin.squirrelaccountbook.adapter.EditBookAdapter;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountBookInfo;
import com.lanvolin.squirrelaccountbook.bean.CategoryInfo;
import com.lanvolin.squirrelaccountbook.db.AccountCategoryDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.interfaces.OnAccountTypeViewClickListener;
import com.lanvolin.squirrelaccountbook.interfaces.OnStartDragListener;
import com.lanvolin.squirrelaccountbook.interfaces.SimpleItemTouchHelperCallback;
import com.lanvolin.squirrelaccountbook.view.AutoGridLayoutManager;

import java.util.ArrayList;
import java.util.List;

/**
 * 录入列表的 底部显示
 *
 */
public class AccountTypeView extends LinearLayout implements ABRecyclerView.OnPageChangeListener, OnStartDragListener, EditBookAdapter.OnItemSortListener {
    private ABRecyclerView mRecycleView;
    /**
     * Rows per page, 2 by default; it is the grid span and also the divisor in initDate's page
     * count.
     */
    private int mHangCount= 2;
    private AccountTypeAdapter mAdapter;
    /**
     * Filled in place by initDate; this same list object is the one passed to the adapter.
     */
    private List<CategoryInfo> mDateList =new ArrayList<>();
    private Context mContext;
    private AccountBookInfo mBookInfo;
    private int mType;
    private int mTotalCount;
    private LinearLayout mPoints;
    public static boolean IS_UPDATE_CATEGORYLIST = false;//当前分类是否有更新
    /**
     * Id of the selected category; setSelCategoryInfo updates it and redraws the grid.
     */
    public int selInfoId;
    private ItemTouchHelper mItemTouchHelper;

    public AccountTypeView(Context context, AttributeSet attrs){
        super(context, attrs);
        mContext = context;
    }

    public void setSelCategoryInfo(int categoryid) {
        selInfoId=categoryid;
        mAdapter.notifyDataSetChanged();
    }

    /**
     * False before onFinishInflate has created the adapter, otherwise the adapter's edit flag.
     */
    public boolean isEdit() {
        return mAdapter!=null&&mAdapter.getEditType();
    }

    public void setEditType(int type) {
        mAdapter.setType(type);
    }

    public void setViews(MeSwipeRefreshLayout view) {
        mRecycleView.setView(view);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        //初始化控件
        mPoints = (LinearLayout) findViewById(R.id.accounttype_lin_point);
        mRecycleView = (ABRecyclerView) findViewById(R.id.accounttype_rv_main);
        // In a horizontal grid the span is the row count, so items fill a column of mHangCount
        // rows before moving right.
        GridLayoutManager manager = new AutoGridLayoutManager(mContext,mHangCount, GridLayoutManager.HORIZONTAL,false);
        mRecycleView.setLayoutManager(manager);
        mRecycleView.setItemAnimator(new DefaultItemAnimator());
        mAdapter = new AccountTypeAdapter(mContext, mDateList,this,this,mRecycleView,this);
        mRecycleView.setAdapter(mAdapter);
        mRecycleView.setOnPageChangeListener(this);
        // Attaching the ItemTouchHelper routes drag gestures on the grid to the adapter through
        // this callback.
        ItemTouchHelper.Callback callback = new SimpleItemTouchHelperCallback(mAdapter);
        mItemTouchHelper = new ItemTouchHelper(callback);
        mItemTouchHelper.attachToRecyclerView(mRecycleView);
    }

    /**
     * 初始化显示
     * @param bookinfo
     * @param type
     */
    public void initView(AccountBookInfo bookinfo,int type ) {
        mType = type;
        mBookInfo=bookinfo;
        initDate();
    }

    private void initDate() {
        // Old dots and items are removed first because initView can run again for another book or
        // type.
        mPoints.removeAllViews();
        mDateList.clear();
        // The call returns the list directly, so the lookup runs on the calling thread.
        List<CategoryInfo> cinfos = AccountCategoryDbManger.getInstence().getAllCategoryInfoToBookId(mBookInfo.get_id(),mType);
        mDateList.addAll(cinfos);
        // A trailing 新增 entry with usertype 2 and the add_h image for both states is always last,
        // so the list is never empty.
        CategoryInfo categoryInfo = new CategoryInfo();
        categoryInfo.setName("新增");
        categoryInfo.setUsertype(2);
        categoryInfo.setImageRes("add_h");
        categoryInfo.setImageSelRes("add_h");
        mDateList.add(categoryInfo);
        mAdapter.notifyDataSetChanged();
        // 每页 6 列 × mHangCount 行
        int i1 = (int) Math.ceil(mDateList.size() / (6.0F * mHangCount));
        mTotalCount = i1;
        for (int i = 0; i < mTotalCount; i++) {
            ImageView view = new ImageView(mContext);
            view.setLayoutParams(new LayoutParams(
                    LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
            view.setPadding(5, 0, 5, 0);
            view.setImageResource(R.drawable.dot_gray);
            mPoints.addView(view);
        }
        // Resets the recycler to page 0 with the new page count before the first dot is lit.
        mRecycleView.setDefaultInit(mTotalCount);
        setPoint(0);
    }

    //TODO 可封装成Viewpager使用
    private void setPoint(int position) {
        // Greys every dot, then lights the one at position; onPageChange keeps position below
        // mTotalCount.
        for (int i = 0; i < mTotalCount; i++) {
            ImageView view = (ImageView) mPoints.getChildAt(i);
            view.setImageResource(R.drawable.dot_gray);
        }
        // Dot 0 always exists because the add entry guarantees at least one page.
        ImageView view = (ImageView) mPoints.getChildAt(position);
        view.setImageResource(R.drawable.dot_red);
    }

    /**
     * Changes rows per page in the adapter and swaps in a new layout manager; the page count and
     * dots are only recomputed on the next initView.
     */
    public void setHangCount(int count) {
        mHangCount = count;
        mAdapter.setmHangCount(mHangCount);
        mRecycleView.setLayoutManager(new AutoGridLayoutManager(mContext, mHangCount, GridLayoutManager.HORIZONTAL, false));
        mAdapter.notifyDataSetChanged();
    }

    public void setOnAccountTypeViewClickListener(OnAccountTypeViewClickListener listener){
        mAdapter.setListener(listener);
    }

    @Override
    public void onPageChange(int currpage) {
        // Pages outside 0 to mTotalCount - 1 are ignored, so a page index can never reach for a
        // dot that does not exist.
        if (currpage >= 0 && currpage < mTotalCount) {
            setPoint(currpage);
        }
    }

    @Override
    public void onStartDrag(RecyclerView.ViewHolder viewHolder) {

    }

    @Override
    public void onItemSort(String state) {
        // Only the exact 排序成功 state saves the order, and it uses the current book from
        // MeApplication rather than mBookInfo.
        if(state.equals("排序成功")) {
            DbManger.getInstence().setCategoryOrder(MeApplication.CURRECT_BOOK.get_id(), MeApplication.CURRECT_BOOK.getUuid());
        }
    }
}
