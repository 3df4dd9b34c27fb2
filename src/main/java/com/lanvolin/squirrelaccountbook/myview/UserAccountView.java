/*
 * Expandable bill row. A FoldableLayout holds a cover face, with category icon, category name,
 * note and signed amount, and a detail face, with picture, note, category and amount. init binds
 * one UserAccountDetailListInfo each time the holder is reused, restores that item's fold state
 * without animation, and reattaches the listeners. Tapping the cover unfolds it and tapping the
 * detail folds it, and the result is written back to the item's state so it survives recycling. A
 * long press opens UserAccountEditDialog for the item, with the edit callback given to the
 * constructor.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.UserAccountDetailListInfo;
import com.lanvolin.squirrelaccountbook.dialog.UserAccountEditDialog;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtil;
import com.lanvolin.squirrelaccountbook.utils.UniversalImageLoadTool;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 账单列表中可展开的 item<br/>
 */

public class UserAccountView extends RecyclerView.ViewHolder {
    private Context mContext;
    public FoldableLayout mFoldableLayout;

    private UserAccountDetailListInfo mInfo;

    /**
     * 日账单中的金额和 内容
     */
    private TextView mTv_money;
    private TextView mTv_info;
    private RelativeLayout mRl_root;

    private TextView mTv_type;//消费类型 收入类型
    private ImageView mIv_type;//消费类型图片


    /**
     * 展开的详情的views
     */
    private RelativeLayout mRl_detailroot;
    private ImageView mIv_detail;
    private TextView mTv_detailinfo;
    private TextView mTv_detail_type;
    private TextView mTv_detail_money;

    /**
     * 备注图标
     */
    private ImageView mIv_beizhu;

    /**
     * 编辑回调
     */
    private UserAccountEditDialog.EditClick mEditClick;

    public UserAccountView(FoldableLayout itemView, Context context, UserAccountEditDialog.EditClick eClick) {
        super(itemView);
        mFoldableLayout = itemView;
        mEditClick = eClick;
        // initView is called only after setupViews because it looks up both the cover views and
        // the detail views inside itemView by id.
        mFoldableLayout.setupViews(R.layout.item_lv_listuseraccount,
                R.layout.item_lv_listuseraccountdetail, R.dimen.dimmen_50dp,
                itemView.getContext());
        initView(itemView, context);
    }

    /**
     * Called on every bind. It sets every view it touches, because the holder may still be showing
     * a previous item.
     */
    public void init(UserAccountDetailListInfo info) {

        mInfo = info;

        //前面的大类图标
        mIv_type.setVisibility(View.VISIBLE);
        mTv_type.setText(mInfo.getCategoryname());
        mTv_info.setText(mInfo.getTextInfo());

        // 从assets中获取对应的图标
        mIv_type.setImageBitmap(BitmapUtil.decodeBitmapFromAssets(Utils.getScannerDensity(mContext), mInfo.getCategoryImage()));

        // For userType 0, type 0 gets color_55 and no sign, and any other type gets color_60 and a
        // leading "+". For other user types, a negative amount or type 6 gets color_55 and no
        // sign, and anything else gets color_60 with "+". For example, userType 1, money "35" and
        // type 2 show "+" before the formatted 35, in color_60.
        if (info.getUserType() == 0) {
            if (info.getType() == 0) {
                mTv_type.setTextColor(ContextCompat.getColor(mContext, R.color.color_55));
                mTv_money.setTextColor(ContextCompat.getColor(mContext, R.color.color_55));
                mTv_money.setText(Utils.formatMoney(info.getMoney()));
            } else {
                mTv_type.setTextColor(ContextCompat.getColor(mContext, R.color.color_60));
                mTv_money.setTextColor(ContextCompat.getColor(mContext, R.color.color_60));
                mTv_money.setText("+" + Utils.formatMoney(info.getMoney()));
            }
        } else if (Double.parseDouble(info.getMoney()) < 0 || info.getType() == 6) {
            mTv_type.setTextColor(ContextCompat.getColor(mContext, R.color.color_55));
            mTv_money.setTextColor(ContextCompat.getColor(mContext, R.color.color_55));
            mTv_money.setText(Utils.formatMoney(info.getMoney()));
        } else {
            mTv_type.setTextColor(ContextCompat.getColor(mContext, R.color.color_60));
            mTv_money.setTextColor(ContextCompat.getColor(mContext, R.color.color_60));
            mTv_money.setText("+" + Utils.formatMoney(info.getMoney()));
        }

        /**
         * 设置详情中的内容
         */
        setDetailInfo(info);

        // The note icon marks only that a picture path exists; note text alone does not show it.
        if (Utils.isBlank(info.getLocalImagePath())
                && Utils.isBlank(info.getRemoteImagePath())) {
            mIv_beizhu.setVisibility(View.INVISIBLE);
        } else {
            mIv_beizhu.setVisibility(View.VISIBLE);
        }
        /**
         * 保留上次展开状态
         */
        if (mInfo.getState() == 1) {
            // 展开
            mFoldableLayout.unfoldWithoutAnimation();
        } else {
            // 缩回
            mFoldableLayout.foldWithoutAnimation();
        }

        /**
         * 添加监听
         */
        mRl_root.setOnClickListener(new View.OnClickListener() {

            // The listeners are replaced on each bind and read the mInfo field, so they act on the
            // item currently bound. A row with no picture path and a blank note never unfolds, and
            // a tap on an already unfolded cover does nothing.
            @Override
            public void onClick(View v) {
                // 没有详细信息，则不用展开显示
                if (Utils.isBlank(mInfo.getLocalImagePath())
                        && Utils.isBlank(mInfo.getRemoteImagePath())
                        && Utils.isBlank(mInfo.getTextInfo())) {
                    return;
                }
                if (mFoldableLayout.isFolded()) {
                    mFoldableLayout.unfoldWithAnimation();
                    // Recording 1 on the item makes the next bind, after recycling, restore the
                    // row unfolded; any other state value is restored folded.
                    mInfo.setState(1);
                }
            }
        });
        mRl_detailroot.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!mFoldableLayout.isFolded()) {
                    mFoldableLayout.foldWithAnimation();
                    // Writing 0 makes the next bind restore the row folded.
                    mInfo.setState(0);
                }
            }
        });
        /**
         * 长按编辑
         */
        mRl_root.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // Returning true consumes the long press, so releasing the finger does not
                // also fire the row's click listener.
                UserAccountEditDialog editDialog = new UserAccountEditDialog(mContext);
                editDialog.show();
                // The dialog receives the currently bound item and the callback passed to the
                // constructor.
                editDialog.setmInfo(mInfo);
                editDialog.setOnEditClick(mEditClick);
                return true;
            }
        });
    }


    /**
     * 设置详情中的内容
     *
     * @param info
     */
    private void setDetailInfo(UserAccountDetailListInfo info) {
        DisplayImageOptions options2 = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.nopic) // 设置图片Uri为空或是错误的时候显示的图片
                .showImageOnFail(R.drawable.nopic) // 设置图片加载/解码过程中错误时候显示的图片
                .build();
        // The local path is displayed first, else the remote one; a row with neither shows nopic.
        if (!Utils.isBlank(info.getLocalImagePath())) {
            UniversalImageLoadTool.disPlay("file://"
                            + info.getLocalImagePath(), mIv_detail, options2);
        } else if (!Utils.isBlank(info.getRemoteImagePath())) {
            UniversalImageLoadTool.disPlay(info.getRemoteImagePath(), mIv_detail, options2);
        } else {
            mIv_detail.setImageResource(R.drawable.nopic);
        }

        // 展开时详情中的内容
        mTv_detailinfo.setText(info.getTextInfo());
        // The detail amount never gets the "+" sign or the colour that the cover amount uses.
        mTv_detail_money.setText(Utils.formatMoney(info.getMoney()));
        mTv_detail_type.setText(info.getCategoryname());
    }

    public void initView(View convertView, Context context) {
        mContext = context;

        // Views for both faces, the useraccount_* ids and the useraccountdetail_* ids, are looked
        // up from the same itemView.
        mTv_money = (TextView) convertView
                .findViewById(R.id.useraccount_tv_money);
        mTv_type = (TextView) convertView
                .findViewById(R.id.useraccount_tv_type);
        mTv_info = (TextView) convertView.findViewById(R.id.useraccount_tv_info);
        mTv_detailinfo = (TextView) convertView
                .findViewById(R.id.useraccountdetail_tv_info);

        mRl_root = (RelativeLayout) convertView
                .findViewById(R.id.useraccount_rl_root);
        mRl_detailroot = (RelativeLayout) convertView
                .findViewById(R.id.useraccountdetail_rl_root);

        mIv_beizhu = (ImageView) convertView
                .findViewById(R.id.useraccount_iv_beizhu);

        mIv_type = (ImageView) convertView
                .findViewById(R.id.useraccount_iv_type);

        mIv_detail = (ImageView) convertView
                .findViewById(R.id.useraccountdetail_iv_info);

        mTv_detail_money = (TextView) convertView
                .findViewById(R.id.useraccountdetail_tv_money);
        mTv_detail_type = (TextView) convertView
                .findViewById(R.id.useraccountdetail_tv_type);
    }
}
