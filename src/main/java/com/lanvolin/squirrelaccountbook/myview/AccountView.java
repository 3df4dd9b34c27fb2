/*
 * Binds one account entry to a FoldableLayout list row that has a compact summary layout and an
 * expandable detail layout. The constructor installs both layouts and then looks up their child
 * views. init(info) fills both halves, restores the fold state kept on the entry, and attaches the
 * click handlers. Tapping the summary unfolds the row, tapping the detail folds it, and a long
 * press opens an AccountEditDialog. The dialog's delete action flags the database row as deleted,
 * notifies the application and starts SyncUploadService.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountListInfo;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.dialog.AccountEditDialog;
import com.lanvolin.squirrelaccountbook.synchronous.SyncUploadService;
import com.lanvolin.squirrelaccountbook.utils.BitmapUtil;
import com.lanvolin.squirrelaccountbook.utils.ToastUtils;
import com.lanvolin.squirrelaccountbook.utils.UniversalImageLoadTool;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

public class AccountView extends RecyclerView.ViewHolder {
    public FoldableLayout mFoldableLayout;
    private ImageView mIv_beizhu, mIv_type, mIv_detail;
    private RelativeLayout mRl_root, mRl_detailroot;
    private TextView mTv_money, mTv_type, mTv_info, mTv_detailinfo, mTv_detail_money, mTv_detail_type;
    /**
     * The entry currently bound; the listeners read this field at click time, so they always act
     * on the latest entry passed to init.
     */
    private AccountListInfo mInfo;
    private AccountEditDialog.EditClick mEditClick;
    private Context mContext;

    public AccountView(FoldableLayout itemView, Context context, AccountEditDialog.EditClick editClick) {
        super(itemView);
        this.mFoldableLayout = itemView;
        this.mEditClick = editClick;
        // Installs the summary and detail layouts before initView runs, since initView finds its
        // views by id inside itemView.
        mFoldableLayout.setupViews(R.layout.item_lv_listaccount, R.layout.item_lv_listaccountdetail,
                R.dimen.dimmen_50dp, itemView.getContext());
        // mContext is assigned only here, and init depends on it for colors, screen density and
        // the edit dialog.
        initView(itemView, context);
    }

    public void init(final AccountListInfo info) {
        mInfo = info;
        mIv_type.setVisibility(View.VISIBLE);
        mTv_type.setText(mInfo.getCategoryname());
        mTv_info.setText(mInfo.getTextInfo());
        mTv_money.setText(Utils.formatMoney(info.getMoney()));
        mIv_type.setImageBitmap(BitmapUtil.decodeBitmapFromAssets(Utils.getScannerDensity(mContext),
                mInfo.getCategoryImage()));
        // Type 0 draws the category name and amount in color_55; any other type uses color_60.
        if (info.getType() == 0) {
            mTv_type.setTextColor(ContextCompat.getColor(mContext, R.color.color_55));
            mTv_money.setTextColor(ContextCompat.getColor(mContext, R.color.color_55));
        } else {
            mTv_type.setTextColor(ContextCompat.getColor(mContext, R.color.color_60));
            mTv_money.setTextColor(ContextCompat.getColor(mContext, R.color.color_60));
        }
        setDetailInfo(info);
//        查看是否有备注
        if (Utils.isBlank(info.getLocalImagePath()) && Utils.isBlank(info.getRemoteImagePath())) {
            // The marker icon depends only on the two image paths, so an entry with text but no
            // image shows none; INVISIBLE keeps the row layout from shifting.
            mIv_beizhu.setVisibility(View.INVISIBLE);
        } else {
            mIv_beizhu.setVisibility(View.VISIBLE);
        }
        // A recycled holder must show this entry's own fold state at once, so state 1 unfolds and
        // any other value folds, both without animation.
        if (mInfo.getState() == 1) {
            mFoldableLayout.unfoldWithoutAnimation();
        } else {
            mFoldableLayout.foldWithoutAnimation();
        }
        mRl_root.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With no image path and no text there is nothing extra to show, so the tap is
                // ignored and the row stays folded.
                if (Utils.isBlank(mInfo.getLocalImagePath()) && Utils.isBlank(mInfo.getRemoteImagePath()) && Utils.isBlank(mInfo.getTextInfo())) {
                    return;
                }
                if (mFoldableLayout.isFolded()) {

                    mFoldableLayout.unfoldWithAnimation();
                    // The fold state is written to the entry so that init restores it when the row
                    // is rebound.
                    mInfo.setState(1);
                }
            }
        });
        mRl_detailroot.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mFoldableLayout.isFolded()) {
                    mFoldableLayout.foldWithAnimation();
                    mInfo.setState(0);
                }
            }
        });
        mRl_root.setOnLongClickListener(new View.OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The dialog gets the current entry and the edit callback passed to the
                // constructor; deletion is handled here through doDelect.
                AccountEditDialog editDialog = new AccountEditDialog(mContext);
                editDialog.show();
                editDialog.setmInfo(mInfo);
                editDialog.setOnEditClick(mEditClick);
                editDialog.setOnDelClick(new AccountEditDialog.DelClick() {
                    @Override
                    public void onDelButtonClick() {
                        doDelect(mInfo);
                    }
                });
                return true;
            }
        });
    }

    private void setDetailInfo(AccountListInfo info) {
        // Both an empty URI and a failed load fall back to the nopic drawable.
        DisplayImageOptions options2 = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.nopic).showImageOnFail(R.drawable.nopic)
                .build();
        if (!Utils.isBlank(info.getLocalImagePath())) {
            UniversalImageLoadTool.disPlay("file://" + info.getLocalImagePath(), mIv_detail, options2);
        } else if (!Utils.isBlank(info.getRemoteImagePath())) {
            UniversalImageLoadTool.disPlay(info.getRemoteImagePath(), mIv_detail, options2);
        } else {
            mIv_detail.setImageResource(R.drawable.nopic);
        }
        mTv_detailinfo.setText(info.getTextInfo());
        mTv_detail_money.setText(Utils.formatMoney(info.getMoney()));
        mTv_detail_type.setText(info.getCategoryname());
    }


    public void initView(View convertView, Context context) {
        mContext = context;
        mTv_money = (TextView) convertView.findViewById(R.id.account_tv_money);
        mTv_type = (TextView) convertView.findViewById(R.id.account_tv_type);
        mTv_info = (TextView) convertView.findViewById(R.id.account_tv_info);
        mTv_detailinfo = (TextView) convertView.findViewById(R.id.accountdetail_tv_info);
        mRl_root = (RelativeLayout) convertView.findViewById(R.id.account_rl_root);
        mRl_detailroot = (RelativeLayout) convertView.findViewById(R.id.accountdetail_rl_root);
        mIv_beizhu = (ImageView) convertView.findViewById(R.id.account_iv_beizhu);
        mIv_type = (ImageView) convertView.findViewById(R.id.account_iv_type);
        mIv_detail = (ImageView) convertView.findViewById(R.id.accountdetail_iv_info);
        mTv_detail_money = (TextView) convertView.findViewById(R.id.accountdetail_tv_money);
        mTv_detail_type = (TextView) convertView.findViewById(R.id.accountdetail_tv_type);

    }

    //删除
    private void doDelect(AccountListInfo info) {

        // The row is updated rather than removed, setting isDel to 1, updateState to 2, isUpdate
        // to 0 and updateTime to the current time.
        ContentValues values = new ContentValues();
        values.put("isDel", 1);
        values.put("updateState", 2);
        values.put("isUpdate", 0);
        values.put("updateTime", System.currentTimeMillis());
//        将该账目标记为已删除
        boolean isdel = DbManger.getInstence().updateData("ACCOUNT",
                values, "_id=?", new String[]{info.get_id() + ""});
        // Only a successful update notifies the application and starts the sync service; on
        // failure the row is left unchanged and a toast asks the user to retry later.
        if (isdel) {
//            通知账目已删除
            MeApplication.getApplication().notifyAccountDelect(info);
//            开启服务同步数据
            mContext.startService(new Intent(mContext, SyncUploadService.class));
        } else {
            ToastUtils.showToast("删除失败,请稍后再试...");
        }
    }

}
