/*
 * Bottom sheet that lets the user pick one of two entries, 支出 or 收入, and reports the pick through
 * a listener. The constructor turns the current selection string into an index (0, 1 or -1), then
 * builds the content view: a vertical RecyclerView fed with two FangshiBean rows assembled from
 * three parallel arrays. While binding, each row compares its id with the stored index to choose
 * either the highlighted icon, check mark and text color or the plain ones. Tapping a row
 * dismisses the sheet first and then calls the listener with that row's name and id.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 收支方式选择（支出/收入）
 */
public class FangshiSelectDialog extends BottomSheetDialog {
    /**
     * Plain (unselected) icons, indexed by row id; ivIds, ivselIds and names are parallel arrays
     * read at the same index, so they must keep the same order and hold at least two entries for
     * the loop in initView.
     */
    private int[] ivIds = {R.drawable.sel_zhichu_h, R.drawable.sel_shouru_h};
    private int[] ivselIds = {R.drawable.sel_zhichu, R.drawable.sel_shouru};
    private String[] names = {"支出", "收入"};
    /**
     * Stays -1 when sel is null or matches neither label, so no row id equals it and every row
     * renders unselected; e.g. sel "收入" gives 1 and only the second row is highlighted.
     */
    private int mSelfangshi = -1;//选中的方式

    private FangshiSelectListener mListener;


    public FangshiSelectDialog(Context context, String sel) {
        super(context);
        // The comparison is exact, so a string with extra spaces or any other text leaves the
        // index at -1.
        if (sel != null) {
            if (sel.equals("支出")) {
                mSelfangshi = 0;
            } else if (sel.equals("收入")) {
                mSelfangshi = 1;
            } else {
                mSelfangshi = -1;
            }
        }
        // initView runs last, after the selection index has been resolved, because the adapter
        // reads mSelfangshi whenever it binds rows.
        setContentView(initView());
    }

    /**
     * Optional; with no listener set, a tap only closes the sheet.
     */
    public void setOnFangshiSelectListener(FangshiSelectListener l) {
        this.mListener = l;
    }

    private View initView() {
        LinearLayout mRootView = (LinearLayout) LayoutInflater.from (getContext()).inflate(R.layout.bottomsheet_fangshisel, null);
        RecyclerView mRv_main = (RecyclerView) mRootView.findViewById(R.id.fangshisel_rv_main);
        //LinearLayoutManager是线性布局的意思，第二个参数意思为方向，方法中显示RecyclerView是横向还是竖向的
        mRv_main.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        mRv_main.setItemAnimator(new DefaultItemAnimator());// 设置增加的动画
        List<FangshiBean> list = new ArrayList<>();
        // Builds exactly two rows to match the arrays, and each bean's id equals its array index,
        // which is the value the selection check compares against.
        for (int i = 0; i < 2; i++) {
            FangshiBean bean = new FangshiBean();
            bean.id = i;
            bean.ivid = ivIds[i];
            bean.selivid = ivselIds[i];
            bean.name = names[i];
            list.add(bean);
        }
        FangshiAdapter mAdapter = new FangshiAdapter(getContext(), list);
        mRv_main.setAdapter(mAdapter);
        return mRootView;
    }

    /**
     * Inner class, not static, because binding reads the dialog's mSelfangshi and mListener and
     * calls its dismiss.
     */
    class FangshiAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private Context mContext;//上下文
        private List<FangshiBean> mdatelist;

        public FangshiAdapter(Context context, List<FangshiBean> list) {
            this.mContext = context;
            this.mdatelist = list;
        }


        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            //创建视图
            View v = LayoutInflater.from(mContext).inflate(R.layout.item_rv_useraccountselect, parent, false);
            //创建ViewHolder
            return new UserAccountSelectView(v);
        }

        @Override
        public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, final int position) {
            final UserAccountSelectView vh = (UserAccountSelectView) viewHolder;
            // Selected row: highlighted icon from selivid, visible check mark and color_60; all
            // others get ivid, a hidden mark and color_55. Both branches set every view, so a
            // recycled holder never keeps the previous row's look.
            if (mSelfangshi == mdatelist.get(position).id) {
                vh.mIv_image.setImageResource(mdatelist.get(position).selivid);
                vh.mIv_sel.setVisibility(View.VISIBLE);
                vh.mTv_name.setTextColor(ContextCompat.getColor(mContext, R.color.color_60));
            } else {
                vh.mIv_image.setImageResource(mdatelist.get(position).ivid);
                vh.mIv_sel.setVisibility(View.GONE);
                vh.mTv_name.setTextColor(ContextCompat.getColor(mContext, R.color.color_55));
            }
            vh.mTv_name.setText(mdatelist.get(position).name);
            vh.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The sheet closes before the callback, so the listener gets the chosen name
                    // and id (e.g. 收入 and 1) after dismissal, and the sheet never redraws its own
                    // highlight.
                    dismiss();
                    if (mListener != null) {
                        mListener.onFangshiSelect(mdatelist.get(position).name, mdatelist.get(position).id);
                    }
                }
            });
        }


        @Override
        public int getItemCount() {
            return mdatelist.size();
        }


        //自定义ViewHolder类
        class UserAccountSelectView extends RecyclerView.ViewHolder {

            private ImageView mIv_image;
            private ImageView mIv_sel;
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


    /**
     * One row: id is both the list position and the selection index; ivid and selivid are the
     * drawable ids for the plain and selected states.
     */
    class FangshiBean {
        public int id;
        public int ivid;
        public int selivid;
        public String name;
    }

    /**
     * Receives the tapped row's label and index, 0 for 支出 and 1 for 收入.
     */
    public interface FangshiSelectListener {
        void onFangshiSelect(String name, int id);
    }
}
