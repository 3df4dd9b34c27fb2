/*
 * Shows one row of a monthly summary: category name, formatted amount, ratio text and a bar image
 * stretched sideways by an animation. The one-argument constructor inflates the row layout, and
 * initView(info) must follow to look up the widgets and fill them. The bar length in pixels is
 * screen height divided by the maximum amount, times the ratio. The ratio text sits inside the bar
 * in white, or just past the bar's end in the base text color when the bar is shorter than 80dp.
 * The three-argument constructor adds no child.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.bean.AccountInfo;
import com.lanvolin.squirrelaccountbook.bean.MonthCollectInfo;
import com.lanvolin.squirrelaccountbook.utils.Utils;

public class HistogramView extends LinearLayout {

	private TextView mTv_type;
	private ImageView mIv_chart;
	private TextView mTv_money;
	private TextView mTv_radio;
	private Animation mImageAnim;
	private int[] images = new int[] { R.drawable.a01, R.drawable.a02, R.drawable.a03, R.drawable.a04,
			R.drawable.a05, R.drawable.a06, R.drawable.a07, R.drawable.a08, R.drawable.a09 };
	private Context mContext;

	public HistogramView(Context context) {
		super(context);
		mContext = context;
		RelativeLayout layout = (RelativeLayout) LayoutInflater.from(context).inflate(R.layout.item_ac_histogram, null);
		addView(layout);
	}

	public HistogramView(Context context, RelativeLayout layout, AccountInfo info) {
		super(context);
	}
	@Override
	public void setLayoutParams(ViewGroup.LayoutParams params) {
		params.width = LayoutParams.MATCH_PARENT;
		params.height = LayoutParams.WRAP_CONTENT;
		super.setLayoutParams(params);
	}
	
	public void initView(MonthCollectInfo info) {
		mTv_type = (TextView) findViewById(R.id.histogram_tv_type);
		mIv_chart = (ImageView) findViewById(R.id.histogram_iv_chart);
		mTv_money = (TextView) findViewById(R.id.histogram_tv_num);
		mTv_radio = (TextView) findViewById(R.id.histogram_tv_chartredio);
		initDate(info);
	}
	
	private void initDate(MonthCollectInfo info) {
		initAnimation(info);
		mTv_type.setText(info.getType());
		mTv_money.setText(Utils.formatMoney(info.getMoney() + ""));
		mTv_radio.setText(Utils.formatDouble(info.getRotio()));
		// imageType indexes the nine bar drawables, so it must be between 0 and 8.
		mIv_chart.setImageResource(images[info.getImageType()]);
		mIv_chart.startAnimation(mImageAnim);
		int width = (int) getResources().getDimension(R.dimen.dimmen_80dp);
		// With a screen height of 1000, a maximum of 500 and a ratio of 30, this is 60 px. That is
		// below 80dp at density 1, so the text moves to a margin of 120dp plus 60.
		int maxwidth = (int) (Utils.getScannerHeight(mContext) / info.getMaxMoney() * info.getRotio());
		// ratio text goes beside the bar when the bar is too short to hold it
		if (width > maxwidth) {
			RelativeLayout.LayoutParams chartparams = (RelativeLayout.LayoutParams) mTv_radio.getLayoutParams();
			chartparams.setMargins((int) getResources().getDimension(R.dimen.dimmen_120dp) + maxwidth, 0, 0, 0);
			mTv_radio.setLayoutParams(chartparams);
			mTv_radio.setTextColor(getResources().getColor(R.color.color_1));
		} else {
			RelativeLayout.LayoutParams chartparams = (RelativeLayout.LayoutParams) mTv_radio.getLayoutParams();
			chartparams.setMargins((int) getResources().getDimension(R.dimen.dimmen_120dp), 0, 0, 0);
			mTv_radio.setLayoutParams(chartparams);
			mTv_radio.setTextColor(getResources().getColor(R.color.write));
		}
	}
	
	private void initAnimation(MonthCollectInfo info) {
		int width = (int) (Utils.getScannerHeight(mContext) / info.getMaxMoney() * info.getRotio());
		// A zero length is raised to 1 px, so the bar still grows to a visible sliver.
		if (width == 0) {
			width = 1;
		}
		// Only X is scaled, from 0 up to length / 200dp, about the default top-left pivot, so the
		// bar grows rightward; 100 px against 200dp at density 1 ends at 0.5.
		mImageAnim = new ScaleAnimation(0, width
				/ getResources().getDimension(R.dimen.dimmen_200dp), 1, 1);
		mImageAnim.setDuration(2000);// 设置动画持续时间
		mImageAnim.setFillAfter(true);
		mImageAnim.setRepeatCount(0);
		mImageAnim.setRepeatMode(Animation.REVERSE);
	}
	
}
