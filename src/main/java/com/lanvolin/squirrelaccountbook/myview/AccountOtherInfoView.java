/*
 * Shows one account-book entry as a list row and lets the user edit its note, attach or remove a
 * picture, open it for editing and soft-delete it, writing each change to the local ACCOUNT table.
 * initView must run after the one-argument constructor has inflated the row layout: it binds the
 * child views, picks colours and icons from the entry's type and the caller's colour mode, and
 * then initDate fills in the time, note, picture and amount. Clicks, long presses and a horizontal
 * swipe that pulls out a delete button drive everything after that. Open and swiped rows are kept
 * in step with sibling rows through the static openViewOrder, deleteViewOrder and refesh fields of
 * AccountListManager and through the OnAccountInfoChangeListener the list installs, while picture
 * results come back through static callbacks on MainActivity.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lanvolin.squirrelaccountbook.MainActivity;
import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.activity.AccountEditActivity;
import com.lanvolin.squirrelaccountbook.activity.AccountMainActivity;
import com.lanvolin.squirrelaccountbook.activity.ImageActivity;
import com.lanvolin.squirrelaccountbook.anim.AppearScalaAnim;
import com.lanvolin.squirrelaccountbook.anim.DeleteScalaAnim;
import com.lanvolin.squirrelaccountbook.anim.HonDeleteScalaAnim;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.bean.OtherAccountInfo;
import com.lanvolin.squirrelaccountbook.bean.UserInfo;
import com.lanvolin.squirrelaccountbook.db.AccountDbManger;
import com.lanvolin.squirrelaccountbook.db.DbManger;
import com.lanvolin.squirrelaccountbook.dialog.AccountEditDialog;
import com.lanvolin.squirrelaccountbook.interfaces.OnPictureDeleteBackListener;
import com.lanvolin.squirrelaccountbook.interfaces.OnPictureSelectBackListener;
import com.lanvolin.squirrelaccountbook.net.RequestData;
import com.lanvolin.squirrelaccountbook.thread.AccountListManager;
import com.lanvolin.squirrelaccountbook.utils.CompressBitmapHelper;
import com.lanvolin.squirrelaccountbook.utils.FileHelper;
import com.lanvolin.squirrelaccountbook.utils.SelectPhotoUtil;
import com.lanvolin.squirrelaccountbook.utils.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

import java.io.File;
import java.util.Date;

/**
 * 账目item信息
 */
public class AccountOtherInfoView extends LinearLayout implements View.OnClickListener, View.OnTouchListener, View.OnLongClickListener {

    private ImageView mIv_type;
    private ImageView mIv_image;
    /**
     * Placeholder shown instead of the picture frame when the entry has neither a local nor a
     * remote image path; tapping it opens the photo picker.
     */
    private ImageView mIv_default;
    /**
     * Info indicator whose drawable encodes state: gray when the entry has no picture and no note,
     * green for type-1 entries with content, otherwise the normal or blue icon.
     */
    private ImageView mBtn_info;
    private ImageView mBtn_ok;

    /**
     * Expandable panel holding the note and picture; its visibility is kept in step with infoState
     * by every path that opens or closes it.
     */
    private RelativeLayout mRl_info;
    /**
     * Main area of the row (id accountitem_rl_main): a tap toggles the info panel and a long press
     * opens the edit/delete dialog.
     */
    private RelativeLayout mRl_date;

    private EditText mEt_content;

    private TextView mTv_type;
    /**
     * Integer part of the amount, including the decimal point; mTv_money2 holds the digits after
     * it.
     */
    private TextView mTv_money1;
    private TextView mTv_money2;
    private TextView mTv_time;

    private FrameLayout mFl_image;

    /**
     * Delete button whose width is driven directly by the swipe in onTouch, between 0 and
     * endWidth.
     */
    private Button mBtn_delete;

    private Context mContext;

    private DbManger dbManger;

    private OnAccountInfoChangeListener onAccountInfoChangeListener;

    /**
     * Entry being shown; the click handlers change it in memory alongside their database writes so
     * later icon checks see the new paths and note.
     */
    private OtherAccountInfo mInfo;

    /**
     * True while the info panel is open; while it is true a horizontal swipe forces the delete
     * button's width to 0 instead of revealing it.
     */
    private boolean infoState = false;

    /**
     * Set to true for type-1 (income) entries by initView and initDate.
     */
    private boolean moneyType = false;

    //保存后延时收起info框
    private Handler handler = new Handler() {
        // Runs when the message posted after a successful note save arrives, one second later, and
        // ignores the message's what code. The Handler was created with no looper argument, so it
        // runs on the thread that built the view. openViewOrder is cleared only if it still points
        // at this row, so a row opened in the meantime stays recorded.
        @Override
        public void handleMessage(Message msg) {
            mRl_info.setVisibility(View.GONE);
            infoState = false;
            if (AccountListManager.openViewOrder == mInfo.getOrder())
                AccountListManager.openViewOrder = -1;
            AccountListManager.refesh = true;
        }
    };

    /**
     * Inflates item_lv_account and adds it as this layout's only child, so getChildAt(0) later
     * refers to that inflated row when the delete animation runs.
     */
    public AccountOtherInfoView(Context context) {
        super(context);
        //加载条目布局
        RelativeLayout view = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_lv_account, null);
        this.addView(view);
        this.mContext = context;
        dbManger = DbManger.getInstence();
    }

    public AccountOtherInfoView(Context context, RelativeLayout view, AccountInfo info) {
        super(context);
    }

    /**
     * Forces width -1 (MATCH_PARENT) and height -2 (WRAP_CONTENT) on whatever params the parent
     * supplies, changing that same params object before passing it on.
     */
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        params.width = -1;
        params.height = -2;
        super.setLayoutParams(params);
    }

    /**
     * 初始化数据
     *
     * @param info
     */
    @SuppressLint("ClickableViewAccessibility")
    public void initView(OtherAccountInfo info, int colortype) {
        // findViewById searches the layout inflated by the one-argument constructor, so this
        // lookup depends on that constructor having run first.
        mEt_content = (EditText) this.findViewById(R.id.accountitem_et_content);
        mTv_money1 = (TextView) this.findViewById(R.id.accountitem_tv_money1);
        mTv_money2 = (TextView) this.findViewById(R.id.accountitem_tv_money2);
        mTv_type = (TextView) this.findViewById(R.id.accountitem_tv_type);

        mIv_type = (ImageView) this.findViewById(R.id.accountitem_iv_type);
        mIv_image = (ImageView) this.findViewById(R.id.accountitem_iv_image);
        mIv_default = (ImageView) this.findViewById(R.id.accountitem_iv_default);

        mFl_image = (FrameLayout) this.findViewById(R.id.accountitem_fl_info);
        mBtn_info = (ImageView) this.findViewById(R.id.accountitem_iv_info);
        mBtn_ok = (ImageView) this.findViewById(R.id.accountitem_btn_ok);

        mRl_info = (RelativeLayout) this.findViewById(R.id.accountitem_rl_info);
        mRl_date = (RelativeLayout) this.findViewById(R.id.accountitem_rl_main);

        mBtn_delete = (Button) this.findViewById(R.id.accountitem_btn_delete);
        mTv_time = (TextView) this.findViewById(R.id.accountitem_tv_time);

        // The row area takes both click and long click, while the note field only gets a
        // long-click listener, so an ordinary tap on it is handled by the EditText itself.
        mIv_default.setOnClickListener(this);
        mIv_image.setOnClickListener(this);
        mRl_date.setOnLongClickListener(this);
        mRl_date.setOnClickListener(this);
        mBtn_delete.setOnClickListener(this);
        mBtn_ok.setOnClickListener(this);
        mEt_content.setOnLongClickListener(this);

        // mInfo must be stored before the colour branch and before initDate, because both read
        // from it.
        this.mInfo = info;

        // Type 1 gets green text, the green info icon, yellow panel and delete backgrounds and an
        // icon from the income array. Other types use blue text and the highlighted expense icons
        // when colortype is 2, and otherwise keep the layout's colours and use the default expense
        // icons.
        if (mInfo.getType() == 1) {
            moneyType = true;
            mTv_money1.setTextColor(getResources().getColor(R.color.color_15));
            mTv_money2.setTextColor(getResources().getColor(R.color.color_15));
            mTv_type.setTextColor(getResources().getColor(R.color.color_15));
            mBtn_info.setImageResource(R.drawable.i_green);
            mRl_info.setBackgroundResource(R.drawable.back_yl);
            mBtn_delete.setBackgroundResource(R.drawable.delet_btn_y);
            // For example, category "工资" with array selector 1 returns icons_g[0].
            setTypeImage(selectCategory(mInfo.getCategory(), 1));
        } else {
            if (colortype == 2) {
                mTv_money1.setTextColor(getResources().getColor(R.color.color_14));
                mTv_money2.setTextColor(getResources().getColor(R.color.color_14));
                mTv_type.setTextColor(getResources().getColor(R.color.color_14));
                mBtn_info.setImageResource(R.drawable.i_blue);
                setTypeImage(selectCategory(mInfo.getCategory(), 2));
            } else setTypeImage(selectCategory(mInfo.getCategory(), 0));
        }

        // Gray only when all three of local path, remote path and note are blank. For type 1 the
        // green set on the next line is replaced by i_icon in the following else, because that
        // condition needs type 0; initDate then sets green again, so an income entry with content
        // ends up green.
        if (Utils.isBlank(mInfo.getLocalImagePath()) && Utils.isBlank(mInfo.getRemoteImagePath())
                && Utils.isBlank(mInfo.getTextDetail())) {
            mBtn_info.setImageResource(R.drawable.i_gray_icon);
        } else {
            if (mInfo.getType() == 1) mBtn_info.setImageResource(R.drawable.i_green);

            if (colortype == 2 && mInfo.getType() == 0) mBtn_info.setImageResource(R.drawable.i_blue);
            else mBtn_info.setImageResource(R.drawable.i_icon);

        }

        // Called last so that every view reference and mInfo are already in place.
        initDate(info);

    }

    private void initDate(OtherAccountInfo info) {

        // The time is stored as a string of epoch milliseconds and parsed with Long.parseLong. A
        // null or empty value hides the date label.
        if ((mInfo.getTime() == null) || ("".equals(mInfo.getTime()))) mTv_time.setVisibility(View.GONE);
        else {
            // The date label is hidden when the entry falls on today and has order 0. For example,
            // today's entry at order 0 shows no date, while a same-day entry at order 3, or any
            // entry from an earlier day, shows its day formatted with Utils.ymd.
            if ((Utils.ymd.format(new Date(Long.parseLong(mInfo.getTime()))))
                    .equals(((Utils.ymd.format(new Date()))))
                    && (mInfo.getOrder() == 0)) mTv_time.setVisibility(View.GONE);
            else {
                mTv_time.setVisibility(View.VISIBLE);
                mTv_time.setText(Utils.ymd.format(new Date(Long.parseLong(mInfo.getTime()))));
            }
        }

        // Repeats the income styling and settles the info icon as green or gray. This undoes the
        // i_icon that initView's else branch left on type-1 entries.
        if (info.getType() == 1) {
            moneyType = true;
            mTv_money1.setTextColor(this.getResources().getColor(R.color.color_15));
            mTv_money2.setTextColor(this.getResources().getColor(R.color.color_15));
            mTv_type.setTextColor(this.getResources().getColor(R.color.color_15));
            if (Utils.isBlank(mInfo.getLocalImagePath()) && Utils.isBlank(mInfo.getRemoteImagePath())
                    && Utils.isBlank(mInfo.getTextDetail()))
                mBtn_info.setImageResource(R.drawable.i_gray_icon);
            else mBtn_info.setImageResource(R.drawable.i_green);

        }

        // The note is written only when it is non-empty; otherwise the field keeps whatever text
        // the layout or an earlier bind gave it.
        if (info.getTextDetail() != null && !info.getTextDetail().equals("")) {
            setTextViewContent(info.getTextDetail());
        }

        // With no path at all the placeholder shows and the frame hides. When both paths exist,
        // the local path wins and the remote one is ignored.
        if (Utils.isBlank(info.getLocalImagePath()) && Utils.isBlank(info.getRemoteImagePath())) {
            mIv_default.setVisibility(View.VISIBLE);
            mFl_image.setVisibility(View.GONE);
            mIv_default.setOnClickListener(this);
        } else {

            mIv_default.setVisibility(View.GONE);
            mFl_image.setVisibility(View.VISIBLE);
            if (!Utils.isBlank(info.getLocalImagePath())) {
                setInfoImage(info.getLocalImagePath());
            } else if (!Utils.isBlank(info.getRemoteImagePath())) {
                // displayImage shows the remote picture straight away. loadImage fetches the same
                // URI again, and its listener writes a compressed JPEG to storage and records that
                // file's path in this row's localImagePath column, so a later bind takes the local
                // branch. mInfo itself keeps its blank local path.
                ImageLoader imageLoader = ImageLoader.getInstance();
                imageLoader.displayImage(info.getRemoteImagePath(), mIv_image, MeApplication.options2);
                imageLoader.loadImage(info.getRemoteImagePath(), new SimpleImageLoadingListener() {
                    @Override
                    public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                        super.onLoadingComplete(imageUri, view, loadedImage);
                        // The file name carries System.currentTimeMillis, so each completed
                        // download writes a new file.
                        File file = FileHelper.getCommonStorageFile("/Songshu/Image",
                                "songshu", "Photo_" + System.currentTimeMillis() + ".jpg");
                        CompressBitmapHelper.commonBitmapToFile(loadedImage, file);

                        Uri outputUri = Uri.fromFile(file);

                        ContentValues values = new ContentValues();
                        values.put("localImagePath", outputUri.getPath());
                        AccountDbManger mAccountDbManger = new AccountDbManger(MainActivity.INSTENCE);
                        mAccountDbManger.updateData(values, "_id=?", new String[]{mInfo.get_id() + ""});

                    }


                });
                // Drops ImageLoader's in-memory bitmap cache after queuing the requests; the same
                // step follows every display call in this class.
                imageLoader.clearMemoryCache();

                mFl_image.setVisibility(View.VISIBLE);
            }
        }

        // Category text and amount are filled last. The panel is hidden at the end, so every
        // freshly bound row starts collapsed.
        setTextViewType(info.getCategory());
        setTextViewMoney(info.getMoney());
        mRl_info.setVisibility(View.GONE);
    }

    public void setInfoImage(String path) {
        ImageLoader imageLoader = ImageLoader.getInstance();
        imageLoader.displayImage("file://" + path, mIv_image, MeApplication.options2);
        imageLoader.clearMemoryCache();
        mFl_image.setVisibility(View.VISIBLE);
    }

    public void setTypeImage(int rsourceid) {
        mIv_type.setImageResource(rsourceid);
    }

    public void setTextViewContent(CharSequence content) {
        mEt_content.setText(content);
    }

    public void setTextViewType(CharSequence type) {
        mTv_type.setText(type);
    }

    /**
     * Splits the amount at its first '.' into two labels. A value without a dot gets ".00"
     * appended first. For example, "30" becomes "30.00", giving mTv_money1 "30." and mTv_money2
     * "00", and "12.345" gives "12." and "345" with no rounding.
     */
    public void setTextViewMoney(CharSequence money) {
        String moneyStr = money.toString();
        StringBuffer sb = new StringBuffer();

        if (moneyStr.indexOf(".") == -1) {
            moneyStr = moneyStr + ".00";
        }
        // Copies characters up to and including the first '.' into mTv_money1 (both branches of
        // the moneyType test set the same text), then keeps only the part after the dot in
        // moneyStr.
        for (int i = 0; i < moneyStr.length(); i++) {
            char item = moneyStr.charAt(i);
            sb.append(item);
            if (item == '.') {
                if (moneyType) mTv_money1.setText(sb.toString());
                else mTv_money1.setText(sb.toString());

                sb.delete(0, sb.length());
                moneyStr = moneyStr.substring(i + 1, moneyStr.length());
                break;
            }
        }

        // Each pass sets a longer prefix, so the last pass leaves the whole remainder in
        // mTv_money2. If nothing follows the dot, as in "12.", the loop never runs and mTv_money2
        // keeps its previous text.
        for (int i = 0; i < (moneyStr.length()); i++) {
            char item = moneyStr.charAt(i);
            sb.append(item);

            mTv_money2.setText(sb.toString());
        }

    }

    /**
     * Does nothing until initView has bound mIv_image. Otherwise it shows the picture, hides the
     * placeholder, stores the path on mInfo and in this row's database record, and toasts the
     * outcome of that update.
     */
    private void draw(String path) {
        if (mIv_image != null) {
            ImageLoader imageLoader = ImageLoader.getInstance();
            imageLoader.displayImage("file://" + path, mIv_image, MeApplication.options2);
            imageLoader.clearMemoryCache();
            mFl_image.setVisibility(View.VISIBLE);

            // updateState 1 with isUpdate 0 and a fresh updateDate are written with every edit in
            // this class; deletions use updateState 2 instead.
            ContentValues values = new ContentValues();
            values.put("localImagePath", path);
            values.put("updateState", 1);
            values.put("isUpdate", 0);
            values.put("updateDate", System.currentTimeMillis());
            mIv_default.setVisibility(View.GONE);
            mInfo.setLocalImagePath(path);
            // The path was just stored, so the icon turns gray only when the path itself and the
            // note are both blank.
            if (Utils.isBlank(mInfo.getLocalImagePath()) && Utils.isBlank(mInfo.getTextDetail()))
                mBtn_info.setImageResource(R.drawable.i_gray_icon);
            else if (mInfo.getType() == 0) mBtn_info.setImageResource(R.drawable.i_icon);
            else mBtn_info.setImageResource(R.drawable.i_green);
            // A new AccountDbManger is built on MainActivity.INSTENCE for each write.
            AccountDbManger mAccountDbManger = new AccountDbManger(MainActivity.INSTENCE);
            boolean mb = mAccountDbManger.updateData(values, "_id=?",
                    new String[]{mInfo.get_id() + ""});
            if (mb) Toast.makeText(MainActivity.INSTENCE, "插入成功", Toast.LENGTH_SHORT).show();
            else Toast.makeText(MainActivity.INSTENCE, "插入失败请稍后再试", Toast.LENGTH_SHORT).show();

        }
    }

    /**
     * Collapses the panel and asks for a refresh. Unlike the delayed handler and the row tap, it
     * leaves openViewOrder unchanged.
     */
    public void closeInfoView() {
        mRl_info.setVisibility(View.GONE);
        infoState = false;
        AccountListManager.refesh = true;
    }

    public void onClick(View v) {
        // Every action except the row toggle does nothing while AccountMainActivity.mdrawer is
        // open.
        switch (v.getId()) {
            case R.id.accountitem_rl_main://弹出info框
                // On opening, the listener is given openViewOrder before it is updated, which is
                // the order of the row that was open before this tap. The listener is called
                // without a null check, so setOnAccountInfoChangeListener must run before the
                // first tap.
                if (mRl_info.getVisibility() == View.GONE) {
                    mRl_info.setVisibility(View.VISIBLE);
                    infoState = true;
                    onAccountInfoChangeListener.OnAccountInfoChange(AccountListManager.openViewOrder);
                    AccountListManager.refesh = true;
                    // Toggles the shared record: it becomes this row's order, or -1 if it already
                    // held it. For example, tapping row 3 while row 5 is recorded stores 3.
                    if (AccountListManager.openViewOrder == mInfo.getOrder())
                        AccountListManager.openViewOrder = -1;
                    else AccountListManager.openViewOrder = mInfo.getOrder();
                } else {
                    // Closing always clears openViewOrder to -1, whichever row it pointed at.
                    mRl_info.setVisibility(View.GONE);
                    infoState = false;
                    AccountListManager.refesh = true;
                    AccountListManager.openViewOrder = -1;
                }
                break;
            case R.id.accountitem_iv_image://跳转至图片界面
                // The select and delete callbacks are static fields on MainActivity, so the last
                // row to install them receives the result. Installing them just before
                // startActivityForResult (request code 10) ties the outcome to this row. The
                // intent carries the current local path, which may be null.
                if (!AccountMainActivity.mdrawer.isOpened()) {
                    Utils.hideKey((Activity) mContext);
                    MainActivity.mOnPictureSelectBackListener = new OnPictureSelectBackListener() {
                        @Override
                        public void OnPictureSelectBack(String path) {
                            // draw stores the same path again; this earlier assignment only
                            // matters if draw skips its body because mIv_image is null.
                            mInfo.setLocalImagePath(path);
                            draw(path);
                        }
                    };
                    MainActivity.mOnPictureDeleteBackListener = new OnPictureDeleteBackListener() {
                        @Override
                        public void OnPictureDeleteBack() {
                            // Clears both paths to "" in the database but only the local path on
                            // mInfo; the remote path stays in memory. The icon test after this
                            // looks only at the local path and the note.
                            mIv_image.setImageBitmap(null);
                            mIv_default.setVisibility(View.VISIBLE);
                            mFl_image.setVisibility(View.GONE);
                            mInfo.setLocalImagePath(null);
                            ContentValues values = new ContentValues();
                            values.put("localImagePath", "");
                            values.put("remoteImagePath", "");
                            values.put("updateState", 1);
                            values.put("isUpdate", 0);
                            values.put("updateDate", System.currentTimeMillis());
                            if (Utils.isBlank(mInfo.getLocalImagePath()) && Utils.isBlank(mInfo.getTextDetail()))
                                mBtn_info.setImageResource(R.drawable.i_gray_icon);
                            else if (mInfo.getType() == 0)
                                mBtn_info.setImageResource(R.drawable.i_icon);
                            else mBtn_info.setImageResource(R.drawable.i_green);
                            AccountDbManger mAccountDbManger = new AccountDbManger(MainActivity.INSTENCE);
                            mAccountDbManger.updateData(values, "_id=?", new String[]{mInfo.get_id() + ""});


                        }
                    };
                    Intent intent = new Intent(getContext(), ImageActivity.class);
                    intent.putExtra("path", mInfo.getLocalImagePath());
                    MainActivity.INSTENCE.startActivityForResult(intent, 10);

                }

                break;
            case R.id.accountitem_btn_delete://刪除
                // Soft delete: the record stays in ACCOUNT with isDel 1 and updateState 2. Only
                // when that update succeeds does the remote request go out and the row animate
                // away. Once the animation ends, removeAllViews empties this row and the activity
                // rebuilds its circle view and list.
                if (!AccountMainActivity.mdrawer.isOpened()) {
                    ContentValues values = new ContentValues();
                    values.put("isDel", 1);
                    values.put("updateState", 2);
                    values.put("isUpdate", 0);
                    values.put("updateDate", System.currentTimeMillis());
                    boolean isdel = dbManger.updateData("ACCOUNT", values, "_id=?",
                            new String[]{mInfo.get_id() + ""});
                    if (isdel) {
                        deleteAccount();
                        Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                        final DeleteScalaAnim anim = new DeleteScalaAnim(getChildAt(0));
                        getChildAt(0).startAnimation(anim);
                        anim.setAnimationListener(new Animation.AnimationListener() {
                            @Override
                            public void onAnimationStart(Animation animation) {

                            }

                            @Override
                            public void onAnimationRepeat(Animation animation) {

                            }

                            @Override
                            public void onAnimationEnd(Animation animation) {
                                removeAllViews();
                                AccountMainActivity.INSTENCE.initCircleView();
                                AccountListManager.refesh = true;
                                AccountMainActivity.INSTENCE.initListView();
                            }
                        });
                    } else {
                        Toast.makeText(getContext(), "删除失败请稍后再试", Toast.LENGTH_SHORT).show();
                    }

                }

                break;
            case R.id.accountitem_btn_ok://保存
                // When both the field and the stored note are blank, the field only loses focus
                // and nothing is written. Otherwise the note is saved only while the field is
                // visible.
                if (!AccountMainActivity.mdrawer.isOpened()) {
                    Utils.hideKey((Activity) mContext);
                    if (Utils.isBlank(mEt_content.getText().toString()) && Utils.isBlank(mInfo.getTextDetail())) {
                        mEt_content.clearFocus();

                    } else {
                        if (mEt_content.getVisibility() == View.VISIBLE) {
                            mInfo.setTextDetail(mEt_content.getText().toString());
                            if (Utils.isBlank(mInfo.getLocalImagePath()) && Utils.isBlank(mInfo.getRemoteImagePath())
                                    && Utils.isBlank(mInfo.getTextDetail()))
                                mBtn_info.setImageResource(R.drawable.i_gray_icon);
                            else if (mInfo.getType() == 0)
                                mBtn_info.setImageResource(R.drawable.i_icon);
                            else mBtn_info.setImageResource(R.drawable.i_green);
                            // The field's text is written even when empty, which clears a
                            // previously stored note.
                            ContentValues values = new ContentValues();
                            values.put("textDetail", mEt_content.getText().toString());
                            values.put("updateState", 1);
                            values.put("isUpdate", 0);
                            values.put("updateDate", System.currentTimeMillis());

                            boolean mb = dbManger.updateData("ACCOUNT", values, "_id=?",
                                    new String[]{mInfo.get_id() + ""});
                            if (mb) {
                                // An empty saved note means the note was removed, so the delete
                                // toast shows. For example, clearing the stored note "abc" and
                                // pressing save shows the delete message, while saving "abc" shows
                                // the insert message.
                                if (values.getAsString("textDetail").length() == 0)
                                    Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                                else Toast.makeText(getContext(), "插入成功", Toast.LENGTH_SHORT).show();
                                mEt_content.clearFocus();
                                Utils.hideKey((Activity) mContext);
                                // After 1000 ms the handler collapses the panel; the what value of
                                // 1 is not read by handleMessage.
                                handler.sendEmptyMessageDelayed(1, 1000);
                            } else {
                                Toast.makeText(getContext(), "插入失败请稍后再试", Toast.LENGTH_SHORT).show();
                            }
                        }
                    }
                }
                break;
            case R.id.accountitem_iv_default://选择图片
                // Unlike the picture tap, this path marks the entry with setIsReUploadPhoto(true)
                // when a picture comes back. The picker popup is anchored on mIv_image.
                if (!AccountMainActivity.mdrawer.isOpened()) {
                    Utils.hideKey((Activity) mContext);
                    MainActivity.mOnPictureSelectBackListener = new OnPictureSelectBackListener() {

                        @Override
                        public void OnPictureSelectBack(String path) {
                            mInfo.setLocalImagePath(path);
                            mInfo.setIsReUploadPhoto(true);
                            draw(path);
                        }
                    };
                    SelectPhotoUtil.showPop(MainActivity.INSTENCE, mIv_image);
                }

                break;
            default:
                break;
        }
    }

    /**
     * 删除账目远程
     */
    private void deleteAccount() {
        // Runs only when a current user exists. It sends the update time, the user's token and the
        // entry's uuid through MainActivity.INSTENCE. The local soft delete has already happened
        // before this call, whether or not the user is logged in.
        if (UserInfo.getCurUserInfo(mContext) != null) {
            RequestData request = new RequestData(RequestData.DELETE_INFO);
            request.addNVP("updateTime", System.currentTimeMillis());
            request.addNVP("token", UserInfo.getCurUserInfo(mContext).getUserToken());
            request.addNVP("uuid", mInfo.getUuid());
            MainActivity.INSTENCE.request(request);
        }
    }

    /**
     * The container never consumes touches that reach it directly; child views handle their own.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return false;
    }

    /**
     * Gesture state shared across one touch sequence: set on ACTION_DOWN and read on later moves
     * and on ACTION_UP, which depends on lp having been captured by a preceding down event.
     */
    int lastX;
    boolean istouch;
    int mBtn_deleteWidth;
    ViewGroup.LayoutParams lp;
    int dx;

    //横向滑动拉出删除按钮,纵向滑动交给父控件
    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouch(View v, MotionEvent event) {
        // Records the start position, snapshots the delete button's current width and layout
        // params, and tells the listener which row currently shows a delete button so the list can
        // close it.
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            lastX = (int) event.getRawX();
            lp = mBtn_delete.getLayoutParams();
            mBtn_deleteWidth = mBtn_delete.getWidth();
            InterceptstartX = (int) event.getRawX();
            InterceptstartY = (int) event.getRawY();
            onAccountInfoChangeListener.OnAccountInfoDeleteChange(AccountListManager.deleteViewOrder);
        }
        // Action 2 is ACTION_MOVE. Nothing happens until the finger has moved more than 5 px both
        // horizontally and vertically from the start.
        if (2 == event.getAction()) {
            InterceptDx = Math.abs((int) event.getRawX() - InterceptstartX);
            InterceptDy = Math.abs((int) event.getRawY() - InterceptstartY);
            if (InterceptDx > 5 && InterceptDy > 5) {

                // Locks the direction for the rest of the gesture by moving the stored start far
                // away. After a vertical lock, a finger at y=300 gives Dy=1300, so later moves
                // keep returning false and the parent scrolls. After a horizontal lock,
                // startX=-1000 keeps Dx large in the same way.
                if (InterceptDy > InterceptDx) {
                    InterceptstartY = -1000;
                    return false;
                } else {
                    InterceptstartX = -1000;
                }

                if (!infoState) {
                    // Moving left makes dx positive and widens the button. For example, a snapshot
                    // width of 0 and a finger moving from x=500 to x=440 gives a width of 60 px,
                    // clamped to the range 0..endWidth.
                    dx = lastX - (int) event.getRawX();
                    lp.width = mBtn_deleteWidth + dx;
                    if (lp.width > endWidth) lp.width = endWidth;
                    if (lp.width < 0) lp.width = 0;
                } else {
                    lp.width = 0;
                }

                mBtn_delete.setLayoutParams(lp);
                mBtn_delete.postInvalidate();
                // Stops the parent from intercepting the rest of this horizontal drag.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }
        }

        // Action 1 is ACTION_UP. A width at or below centerWidth animates closed and clears
        // deleteViewOrder; a width above it, up to endWidth, animates fully open and records this
        // row's order. The start fields are reset to 0 for the next gesture.
        if (1 == event.getAction()) {
            if (lp.width <= centerWidth) {
                HonDeleteScalaAnim anim = new HonDeleteScalaAnim(mBtn_delete);
                mBtn_delete.startAnimation(anim);
                AccountListManager.deleteViewOrder = -1;
            } else if (lp.width > centerWidth && lp.width <= endWidth) {
                AppearScalaAnim anim = new AppearScalaAnim(mBtn_delete, endWidth);
                mBtn_delete.startAnimation(anim);
                AccountListManager.deleteViewOrder = mInfo.getOrder();
            }
            lastX = (int) event.getRawX();
            InterceptstartY = 0;
            InterceptstartX = 0;
        }

        return istouch;
    }

    /**
     * Animates the delete button closed and clears the shared record of which row shows one.
     */
    public void closeDelecteBtn() {
        HonDeleteScalaAnim anim = new HonDeleteScalaAnim(mBtn_delete);
        mBtn_delete.startAnimation(anim);
        AccountListManager.deleteViewOrder = -1;
    }

    /**
     * Full delete-button width (80dp) and snap threshold (40dp) in pixels, read from the
     * application's resources when the view is constructed.
     */
    int endWidth = MeApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.dimmen_80dp);
    int centerWidth = MeApplication.getApplication().getResources().getDimensionPixelSize(R.dimen.dimmen_40dp);
    int InterceptstartY = 0;
    int InterceptstartX = 0;
    int InterceptDy = 0;
    int InterceptDx = 0;

    /**
     * A long press on the row is consumed, so the row's ordinary click does not also fire when
     * the finger lifts. On the text field it is left unconsumed.
     */
    public boolean onLongClick(View v) {
        switch (v.getId()) {
            // Gives the note field focus and shows the keyboard, then falls through to return
            // false.
            case R.id.accountitem_et_content://输入框
                mEt_content.requestFocus();
                Utils.showKey((Activity) mContext, mEt_content);
                break;

            case R.id.accountitem_rl_main://编辑或删除
                // The dialog's edit button opens AccountEditActivity with mInfo under the extra
                // "info". Its delete button repeats the soft delete, remote request and removal
                // animation of the delete button.
                AccountEditDialog editDialog = new AccountEditDialog(mContext);
                editDialog.show();
                editDialog.setOnEditClick(new AccountEditDialog.EditClick() {

                    @Override
                    public void onEditButtonClick() {
                        mContext.startActivity(new Intent(mContext, AccountEditActivity.class).putExtra("info", mInfo));
                    }
                });
                editDialog.setOnDelClick(new AccountEditDialog.DelClick() {

                    @Override
                    public void onDelButtonClick() {
                        ContentValues values = new ContentValues();
                        values.put("isDel", 1);
                        values.put("updateState", 2);
                        values.put("isUpdate", 0);
                        values.put("updateDate", System.currentTimeMillis());
                        boolean isdel = dbManger.updateData("ACCOUNT", values, "_id=?",
                                new String[]{mInfo.get_id() + ""});
                        if (isdel) {
                            deleteAccount();
                            Toast.makeText(getContext(), "删除成功", Toast.LENGTH_SHORT).show();
                            final DeleteScalaAnim anim = new DeleteScalaAnim(getChildAt(0));
                            getChildAt(0).startAnimation(anim);
                            anim.setAnimationListener(new Animation.AnimationListener() {
                                @Override
                                public void onAnimationStart(Animation animation) {

                                }

                                @Override
                                public void onAnimationRepeat(Animation animation) {

                                }

                                @Override
                                public void onAnimationEnd(Animation animation) {
                                    removeAllViews();
                                    AccountMainActivity.INSTENCE.initCircleView();
                                    AccountListManager.refesh = true;
                                    AccountMainActivity.INSTENCE.initListView();
                                }
                            });
                        } else {
                            Toast.makeText(getContext(), "删除失败请稍后再试", Toast.LENGTH_SHORT).show();
                        }
                    }
                });
                return true;

            default:
                break;
        }
        return false;
    }

    /**
     * Callbacks the list uses to close sibling rows: the first receives the order that was open
     * before a tap, the second the deleteViewOrder at the start of a touch.
     */
    public interface OnAccountInfoChangeListener {
        void OnAccountInfoChange(int openOrder);

        void OnAccountInfoDeleteChange(int deleteOrder);
    }

    /**
     * Must be set before the first tap or touch, because onClick and onTouch call the listener
     * without a null check.
     */
    public void setOnAccountInfoChangeListener(OnAccountInfoChangeListener onAccountInfoChangeListener) {
        this.onAccountInfoChangeListener = onAccountInfoChangeListener;
    }

    //支出类别图层
    private int[] icons = {
            R.drawable.hamburger,//餐饮0
            R.drawable.lingshi,//零食1
            R.drawable.jiaotong,//外快2
            R.drawable.cloth,//服饰3
            R.drawable.jianshen,//补助4
            R.drawable.yiyao,//医疗5
            R.drawable.meirong,//美容6
            R.drawable.shopping,//购物7
            R.drawable.jujia,//居家8
            R.drawable.phone,//通讯9
            R.drawable.yanjiu,//烟酒10
            R.drawable.study,//学习11
            R.drawable.riyong,//日用12
            R.drawable.tour,//旅游13
            R.drawable.lanzhang,//烂账14
            R.drawable.guanxi,//关系15
            R.drawable.yule,//娱乐16
            R.drawable.chongwu,//宠物17
            R.drawable.other,//其它18
            R.drawable.fanka,//饭卡19
            R.drawable.fubai,//腐败20
            R.drawable.shuidian,//水电21
            R.drawable.wangfei,//网费22
            R.drawable.huodong,//活动23
            R.drawable.dianying,//电影24
            R.drawable.tushu,//图书25
            R.drawable.microphone,//KTV26
            R.drawable.lipin,//礼品27
            R.drawable.jiudian,//酒店28
            R.drawable.jiaotong,//打车29
            R.drawable.huoche,//火车30
            R.drawable.jipiao,//机票31
            R.drawable.keche,//客车32
            R.drawable.gongguan,//公关33
            R.drawable.shafa,//沙发34
            R.drawable.chuang,//床35
            R.drawable.dianshigui, //电视柜36
            R.drawable.yigui, //衣柜37
            R.drawable.bingxiang, //冰箱38
            R.drawable.xiyiji, //洗衣机39
            R.drawable.kongtiao, //空调40
            R.drawable.dianshi, //电视41
            R.drawable.zhuoyi, //桌椅42
            R.drawable.menchuang, //门窗43
            R.drawable.diban, //地板44
            R.drawable.cizhuan, //瓷砖45
            R.drawable.dengju, //灯具46
            R.drawable.chuju, //厨具47
            R.drawable.qingfu, //轻辅48
            R.drawable.qiangqi, //墙漆49
            R.drawable.jieju, //洁具50
            R.drawable.zaoju, //灶具51
            R.drawable.dianzi //电子52
    };
    //支出高亮图层
    private int[] icons_e = {
            R.drawable.hamburger_e,//餐饮0
            R.drawable.lingshi_e,//零食1
            R.drawable.jiaotong_e,//外快2
            R.drawable.cloth_e,//服饰3
            R.drawable.jianshen_e,//补助4
            R.drawable.yiyao_e,//医疗5
            R.drawable.meirong_e,//美容6
            R.drawable.shopping_e,//购物7
            R.drawable.jujia_e,//居家8
            R.drawable.phone_e,//通讯9
            R.drawable.yanjiu_e,//烟酒10
            R.drawable.study_e,//学习11
            R.drawable.riyong_e,//日用12
            R.drawable.tour_e,//旅游13
            R.drawable.lanzhang_e,//烂账14
            R.drawable.guanxi_e,//关系15
            R.drawable.yule_e,//娱乐16
            R.drawable.chongwu_e,//宠物17
            R.drawable.other_e,//其它18
            R.drawable.fanka_e,//饭卡19
            R.drawable.fubai_e,//腐败20
            R.drawable.shuidian_e,//水电21
            R.drawable.wangfei_e,//网费22
            R.drawable.huodong_e,//活动23
            R.drawable.dianying_e,//电影24
            R.drawable.tushu_e,//图书25
            R.drawable.microphone_e,//KTV26
            R.drawable.lipin_e,//礼品27
            R.drawable.jiudian_e,//酒店28
            R.drawable.jiaotong_e,//打车29
            R.drawable.huoche_e,//火车30
            R.drawable.jipiao_e,//机票31
            R.drawable.keche_e,//客车32
            R.drawable.gongguan_e,//公关33
            R.drawable.shafa_e,//沙发34
            R.drawable.chuang_e,//床35
            R.drawable.dianshigui_e, //电视柜36
            R.drawable.yigui_e, //衣柜37
            R.drawable.bingxiang_e, //冰箱38
            R.drawable.xiyiji_e, //洗衣机39
            R.drawable.kongtiao_e, //空调40
            R.drawable.dianshi_e, //电视41
            R.drawable.zhuoyi_e, //桌椅42
            R.drawable.menchuang_e, //门窗43
            R.drawable.diban_e, //地板44
            R.drawable.cizhuan_e, //瓷砖45
            R.drawable.dengju_e, //灯具46
            R.drawable.chuju_e, //厨具47
            R.drawable.qingfu_e, //轻辅48
            R.drawable.qiangqi_e, //墙漆49
            R.drawable.jieju_e, //洁具50
            R.drawable.zaoju_e, //灶具51
            R.drawable.dianzi_e //电子52
    };
    //收入类别图层
    private int[] icons_g = {
            R.drawable.gongzi,//工资
            R.drawable.jiangjin,//奖金
            R.drawable.waikuai,//外快
            R.drawable.fenhong,//分红
            R.drawable.buzhu//补助
    };

    /**
     * 按类别名取图标
     * type: 1 收入, 2 支出高亮, 其他 支出默认
     */
    private int selectCategory(String category, int type) {
        // A result of 0 means no match, since generated resource ids are never 0. The array is
        // chosen by type: 1 income, 2 highlighted expense, anything else default expense.
        int result = 0;
        int[] icon;
        switch (type) {
            case 1: //收入图片
                icon = icons_g;
                break;
            case 2://支出高亮图片
                icon = icons_e;
                break;
            default: //默认图片
                icon = icons;
                break;
        }

        // Maps a category name to an array index. icons and icons_e are parallel, with 53 entries
        // each, so one index works for both. Income names use indices 0 to 4 of the five-entry
        // icons_g. "交通" and "外快" share index 2. A null category makes the String switch throw
        // NullPointerException.
        switch (category) {
            case "工资":
                result = icon[0];
                break;
            case "奖金":
                result = icon[1];
                break;
            case "分红":
                result = icon[3];
                break;
            case "补助":
                result = icon[4];
                break;
            case "餐饮":
                result = icon[0];
                break;
            case "零食":
                result = icon[1];
                break;
            case "服饰":
                result = icon[3];
                break;
            case "购物":
                result = icon[7];
                break;
            case "居家":
                result = icon[8];
                break;
            case "通讯":
                result = icon[9];
                break;
            case "学习":
                result = icon[11];
                break;
            case "日用":
                result = icon[12];
                break;
            case "水电":
                result = icon[21];
                break;
            case "网费":
                result = icon[22];
                break;
            case "活动":
                result = icon[23];
                break;
            case "电影":
                result = icon[24];
                break;
            case "图书":
                result = icon[25];
                break;
            case "烂账":
                result = icon[14];
                break;
            case "其它":
                result = icon[18];
                break;
            case "医疗":
                result = icon[5];
                break;
            case "美容":
                result = icon[6];
                break;
            case "健身":
                result = icon[4];
                break;
            case "旅游":
                result = icon[13];
                break;
            case "烟酒":
                result = icon[10];
                break;
            case "宠物":
                result = icon[17];
                break;
            case "娱乐":
                result = icon[16];
                break;
            case "关系":
                result = icon[15];
                break;
            case "腐败":
                result = icon[20];
                break;
            case "饭卡":
                result = icon[19];
                break;
            case "外快":
                result = icon[2];
                break;
            case "公关":
                result = icon[33];
                break;
            case "KTV":
                result = icon[26];
                break;
            case "礼品":
                result = icon[27];
                break;
            case "酒店":
                result = icon[28];
                break;
            case "交通":
                result = icon[2];
                break;
            case "打车":
                result = icon[29];
                break;
            case "火车":
                result = icon[30];
                break;
            case "机票":
                result = icon[31];
                break;
            case "客车":
                result = icon[32];
                break;
            case "洗衣机":
                result = icon[39];
                break;
            case "电视柜":
                result = icon[36];
                break;
            case "沙发":
                result = icon[34];
                break;
            case "空调":
                result = icon[40];
                break;
            case "电视":
                result = icon[41];
                break;
            case "床":
                result = icon[35];
                break;
            case "桌椅":
                result = icon[42];
                break;
            case "门窗":
                result = icon[43];
                break;
            case "地板":
                result = icon[44];
                break;
            case "衣柜":
                result = icon[37];
                break;
            case "瓷砖":
                result = icon[45];
                break;
            case "冰箱":
                result = icon[38];
                break;
            case "灯具":
                result = icon[46];
                break;
            case "厨具":
                result = icon[47];
                break;
            case "墙漆":
                result = icon[49];
                break;
            case "轻辅":
                result = icon[48];
                break;
            case "洁具":
                result = icon[50];
                break;
            case "灶具":
                result = icon[51];
                break;
            case "电子":
                result = icon[52];
                break;
            default:
                break;
        }
        // An unmatched name falls back to R.drawable.add; all three branches pick the same
        // drawable.
        if (result == 0) {
            if (type == 0) result = R.drawable.add;
            else if (type == 1) result = R.drawable.add;
            else result = R.drawable.add;

        }
        return result;
    }

}
