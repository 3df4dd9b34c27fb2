/*
 * Title bar for sub-pages, with a title, an optional back button on the left, and a right slot
 * that is empty, a check mark, or text over a blank image. initTitle applies all three settings in
 * one call, and each part also has its own setter. Clicks reach onClick only after
 * setLeftEnabled(true) or setRight with 1 or 2 attaches this view as a listener. They are then
 * passed to the LeftClick or RightTextClick set by the caller, and with no LeftClick the left
 * button finishes the hosting Activity.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;

/**
 * app各个界面的子界面 顶部的titleBar <br/>
 * 该自定义title栏--1.标题 2.左侧点击按钮 3.右侧按钮 <br/>
 * <p>
 * 提供初始化方法 initTitle(){@link #initTitle(boolean, CharSequence, int, CharSequence) } <br/>
 * 提供标题text初始化方法 {@link #setTitleText(CharSequence)}} <br/>
 * 提供右侧text初始化方法 {@link #setRightText(CharSequence)} <br/>
 * 提供右侧button初始化方法{@link #setRight(int, CharSequence)} <br/>
 * 提供左侧button初始化方法 {@link #setLeftEnabled(boolean)}} <br/>
 * <p>
 * 点击事件提供监听方法：左侧按钮监听{@link #setLeftClickListener(LeftClick)}
 * 右侧按钮监听{@link #setRightTextClickListener(RightTextClick)}
 */
public class TitleBarView extends RelativeLayout implements View.OnClickListener {
    private TextView mTv_title;// title标题
    private ImageView mIv_left;// left按钮
    private TextView mTv_right;// 右侧按钮--text
    private RightTextClick mRightTextClick;// 右侧点击按钮监听

    private ImageView mIv_rightblank;// 空白按钮
    private ImageView mIv_rightok;// 对勾按钮
    private FrameLayout mFl_right;// 右侧点击区域
    private LeftClick mLeftClick;// 左侧按钮

    /**
     * Kept so that the default left click can finish it. If the left button is used without a
     * LeftClick, the view must have been created with an Activity as its context.
     */
    private Context mContext;

    public TitleBarView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
    }

    public TitleBarView(Context context) {
        super(context);
        mContext = context;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mTv_title = (TextView) findViewById(R.id.titlebar_tv_title);
        mIv_left = (ImageView) findViewById(R.id.titlebar_iv_leftImage);
        mTv_right = (TextView) findViewById(R.id.titlebar_tv_righttext);
        mIv_rightblank = (ImageView) findViewById(R.id.titlebar_iv_rightimageblank);
        mIv_rightok = (ImageView) findViewById(R.id.titlebar_iv_rightimageok);
        mFl_right = (FrameLayout) findViewById(R.id.titlebar_fl_right);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Forces full width and content height whatever the caller passes, writing the new values
        // into the given params object.
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;
        super.setLayoutParams(params);
    }

    /**
     * @param isLeftEnabled      左侧图片是否显示
     * @param title              标题
     * @param showRigntImageType 右侧类型 0无 1对勾 2文本
     * @param rightText          右侧按钮文本
     */
    public void initTitle(boolean isLeftEnabled, CharSequence title,
                          int showRigntImageType, CharSequence rightText) {
        // Each setter works on views found in onFinishInflate, so this must not be called before
        // inflation has finished.
        setLeftEnabled(isLeftEnabled);
        setTitleText(title);
        setRight(showRigntImageType, rightText);
    }

    /**
     * 设置标题
     */
    public void setTitleText(CharSequence text) {
        mTv_title.setText(text);
    }

    /**
     * 设置右侧文字
     */
    public void setRightText(CharSequence text) {
        mTv_right.setText(text);
    }

    /**
     * 0 右侧无内容 <br/>
     * 1 右侧仅对勾<br/>
     * 2 右侧文字<br/>
     *
     * @param id
     * @param text
     */
    public void setRight(int id, CharSequence text) {
        // Only the values 0, 1 and 2 change anything; any other value leaves the right slot as it
        // was. For example, setRight(2, "Save") shows the blank image and the text and sets the
        // text to "Save", while setRight(1, x) ignores x.
        if (id == 0) {
            //隐藏右侧
            mIv_rightblank.setVisibility(INVISIBLE);
            // Case 0 hides the views but does not detach the click listener, so a FrameLayout
            // enabled by an earlier call still reports taps.
            mIv_rightok.setVisibility(INVISIBLE);
            mTv_right.setVisibility(INVISIBLE);
        } else if (id == 1) {
            //显示右侧
            mIv_rightblank.setVisibility(INVISIBLE);
            mIv_rightok.setVisibility(VISIBLE);
            mTv_right.setVisibility(INVISIBLE);
            // The listener is attached here rather than in onFinishInflate, so the right area
            // ignores taps until a visible form has been chosen.
            mFl_right.setOnClickListener(this);
        } else if (id == 2) {
            //显示--右侧文本
            mIv_rightblank.setVisibility(VISIBLE);
            mIv_rightok.setVisibility(INVISIBLE);
            mTv_right.setVisibility(VISIBLE);
            mTv_right.setText(text);
            mFl_right.setOnClickListener(this);
        }
    }

    /**
     * 获取右侧text文字
     *
     * @return
     */
    public String getRightText() {
        // Surrounding whitespace is removed, so a text of " Done " is returned as "Done".
        return mTv_right.getText().toString().trim();
    }

    /**
     * 设置左侧图片是否显示并可点击
     *
     * @param enable
     */
    public void setLeftEnabled(boolean enable) {
        if (enable) {
            mIv_left.setVisibility(VISIBLE);
            mIv_left.setOnClickListener(this);
        } else {
            // The hidden button keeps any click listener attached by an earlier enable call.
            mIv_left.setVisibility(GONE);
        }
    }

    public interface RightTextClick {
        void rightTextClick();
    }

    public void setRightTextClickListener(RightTextClick click) {
        mRightTextClick = click;
    }

    public interface LeftClick {
        void leftClick();
    }

    public void setLeftClickListener(LeftClick click) {
        mLeftClick = click;
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.titlebar_iv_leftImage:
                // With no listener set, the context is cast to Activity; a context of any other
                // kind throws ClassCastException here.
                if (mLeftClick == null) {
                    // 退出当前界面
                    ((Activity) mContext).finish();
                } else {
                    mLeftClick.leftClick();
                }
                break;
            case R.id.titlebar_fl_right:
                // With no RightTextClick set, the tap is dropped.
                if (mRightTextClick != null) {
                    mRightTextClick.rightTextClick();
                }
                break;
        }
    }

}
