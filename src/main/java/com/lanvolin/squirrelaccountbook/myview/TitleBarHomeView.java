/*
 * Home screen title bar with a round avatar on the left, a month label between previous and next
 * arrows, and a right slot that shows either an image or a text over a background image.
 * onFinishInflate looks up the children by id and sends their clicks to this view's onClick, which
 * passes each one to the TitleBarClick given to setTitleBarClickListener. Until that listener is
 * set, taps do nothing. Each setter changes only the text, image, enabled state or visibility of
 * one or more children, so the setters must run after inflation. setRightType chooses which of the
 * two right-hand forms is visible.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.application.MeApplication;
import com.lanvolin.squirrelaccountbook.utils.UniversalImageLoadTool;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 首页自定义title bar
 * 头像 月份 右侧按钮
 */
public class TitleBarHomeView extends RelativeLayout implements
        View.OnClickListener {

    /**
     * Null until setTitleBarClickListener is called. onClick checks it before every callback, so
     * taps made earlier are dropped rather than queued.
     */
    private TitleBarClick mClick;// title栏上按钮的点击监听

    private RoundImageView mIv_left;// 左侧 头像
    private ImageView mIv_right;// 右侧 图片按钮
    private FrameLayout mFl_right;// 右侧 按钮组合
    private ImageView mIv_rightbg;// 右侧 背景图
    private TextView mTv_righttext;// 右侧 tv控件
    private ImageView mIv_leftmonth;// 左侧 月份减号
    private ImageView mIv_rightmonth;// 右侧 月份加号
    private TextView mTv_month;// 月份显示

    public TitleBarHomeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public TitleBarHomeView(Context context) {
        super(context);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // All eight ids must exist in the inflated layout. findViewById returns null for a missing
        // id, and the setOnClickListener calls below would then throw.
        mIv_left = (RoundImageView) findViewById(R.id.titlebarhome_iv_left);
        mIv_right = (ImageView) findViewById(R.id.titlebarhome_iv_right);
        mFl_right = (FrameLayout) findViewById(R.id.titlebarhome_fl_right);
        mIv_rightbg = (ImageView) findViewById(R.id.titlebarhome_iv_rightimageblank);
        mTv_righttext = (TextView) findViewById(R.id.titlebarhome_tv_righttext);
        mIv_leftmonth = (ImageView) findViewById(R.id.titlebarhome_iv_leftmonth);
        mIv_rightmonth = (ImageView) findViewById(R.id.titlebarhome_iv_rightmonth);
        mTv_month = (TextView) findViewById(R.id.titlebarhome_tv_month);

        mIv_left.setOnClickListener(this);
        // The click target on the right is the whole FrameLayout, not the image inside it, so a
        // tap on either right-hand form reports rightImageClick.
        mFl_right.setOnClickListener(this);
        mIv_leftmonth.setOnClickListener(this);
        mIv_rightmonth.setOnClickListener(this);
        mTv_month.setOnClickListener(this);

        // 注册观察者
        MeApplication.getApplication().registerDataSetObserver(
                mTv_righttext);
    }

    /**
     * 初始化title bar（暂无实现）
     *
     * @param leftImageId       左侧图片
     * @param righImageId       右侧图片
     * @param month             月份
     * @param isFlMonth         月份两侧加减按钮可否点击
     * @param isFlRightEditshow
     */
    public void initTitleHome(int leftImageId, int righImageId, String month,
                              boolean isFlMonth, boolean isFlRightEditshow) {
    }

    public static class RightImage {
        public static int BIAOQIAN = 2130837591;// 标签按钮
        public static int FENLEI = 2130837592;// 分类按钮
    }

    /**
     * @param leftImageId       左侧图片
     * @param righImageId       右侧图片
     * @param month             月份
     */
    public void initTitleHome(int leftImageId, int righImageId, String month) {
        initTitleHome(leftImageId, righImageId, month, true, true);
    }

    @Override
    public void setLayoutParams(ViewGroup.LayoutParams params) {
        // Whatever size the caller asks for, the bar always fills the parent's width and wraps its
        // content's height. The params object passed in is itself overwritten before the base
        // class stores it.
        params.width = LayoutParams.MATCH_PARENT;
        params.height = LayoutParams.WRAP_CONTENT;

        super.setLayoutParams(params);
    }

    /**
     * 上一月 是否可点击
     */
    public void setLeftMonthEnabled(boolean enable) {
        mIv_leftmonth.setEnabled(enable);
    }

    /**
     * 下一月 是否可点击
     */
    public void setRightMonthEnabled(boolean enable) {
        mIv_rightmonth.setEnabled(enable);
    }

    /**
     * 设置头像图片
     *
     * @param ResId
     */
    public void setLeftImageView(int ResId) {
        mIv_left.setImageResource(ResId);
    }

    /**
     * 设置头像图片
     *
     * @param localImagePath
     */
    public void setLeftImageView(String localImagePath) {
        DisplayImageOptions options2 = new DisplayImageOptions.Builder()
                .showImageForEmptyUri(R.drawable.beizhu_biaoqian)
                .showImageOnFail(R.drawable.add).build();
        UniversalImageLoadTool.disPlay("file://" + localImagePath, mIv_left,
                MeApplication.options2);
    }

    /**
     * 设置最右侧图片
     *
     * @param ResId
     */
    public void setRightImageView(int ResId) {
        mIv_right.setImageResource(ResId);
    }

    /**
     * 设置右侧文字
     *
     * @param name
     */
    public void setRightTextView(String name) {
        mTv_righttext.setText(name);
    }

    /**
     * 设置年月
     *
     * @param month
     */
    public void setMonthText(String month) {
        mTv_month.setText(month);
    }

    /**
     * 标题栏按钮的监听接口
     */
    public interface TitleBarClick {
        void leftImageClick();

        void leftMonthImageClick();

        void monthClick();

        void rightMonthImageClick();

        void rightImageClick();
    }

    public void setTitleBarClickListener(TitleBarClick click) {
        mClick = click;
    }

    /**
     * 设置右侧imageorText
     *
     * @param i 1.text 其他img
     */
    public void setRightType(int i) {
        // The value 1 selects the text form and any other value selects the image form. For
        // example, setRightType(1) shows the background and the text and hides the image, while
        // setRightType(2) shows only the image.
        if (i == 1) {
            mIv_rightbg.setVisibility(VISIBLE);
            mTv_righttext.setVisibility(VISIBLE);
            // INVISIBLE rather than GONE keeps the image's space in the layout while the text form
            // is shown.
            mIv_right.setVisibility(INVISIBLE);
        } else {
            mIv_rightbg.setVisibility(GONE);
            mTv_righttext.setVisibility(GONE);
            mIv_right.setVisibility(VISIBLE);
        }
    }

    @Override
    public void onClick(View v) {
        // Each case matches one of the five children given this listener in onFinishInflate.
        switch (v.getId()) {
            case R.id.titlebarhome_iv_left:
                if (mClick != null) {
                    mClick.leftImageClick();
                }
                break;
            case R.id.titlebarhome_tv_month:
                if (mClick != null) {
                    mClick.monthClick();
                }
                break;
            case R.id.titlebarhome_iv_leftmonth:
                if (mClick != null) {
                    mClick.leftMonthImageClick();
                }
                break;
            case R.id.titlebarhome_iv_rightmonth:
                if (mClick != null) {
                    mClick.rightMonthImageClick();
                }
                break;
            case R.id.titlebarhome_fl_right:
                if (mClick != null) {
                    mClick.rightImageClick();
                }
                break;
        }
    }

}
