/*
 * Draws a line chart: dashed horizontal grid lines with Y labels, X labels along the baseline,
 * orange segments between neighbouring data points and a small circle bitmap on each point. The
 * geometry is fixed in the constructor from the screen width and dimension resources, and SetInfo
 * supplies the labels and data and triggers a redraw. Until all three arrays are set, only the
 * background is painted. Any exception during drawing is swallowed, so arrays shorter than the
 * grid end the drawing where the first missing index is reached.
 */
package com.lanvolin.squirrelaccountbook.myview;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.util.AttributeSet;
import android.view.View;

import com.lanvolin.squirrelaccountbook.R;
import com.lanvolin.squirrelaccountbook.utils.Utils;

public class ChartView extends View {

	private Paint mPaint_line;
	private Paint mPaint_line1;
	private Paint mPaint_text;
	private Context mContext;
	// 标签元素
	private String[] XLabel;
	private String[] YLabel;
	// 标签数值
	private int[] YData;

	// 字体大小
	private int mTextSize = (int) getResources().getDimension(R.dimen.dimmen_10dp);
	// 起点坐标，长度
	private int XPoint, YPoint, XScale, YScale, XLength, YLength;
	// 设备宽度
	private int scaWidth;

	private Bitmap mCrcleBitmap;

	public ChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mContext = context;
		initPaint();
		initCoordinateParmas();
	}

	// 设置数据
	public void SetInfo(String[] XLabels, String[] YLabels, int[] AllData) {
		XLabel = XLabels;
		YLabel = YLabels;
		YData = AllData;
		invalidate();
	}

	@SuppressLint("NewApi")
	private void initPaint() {
		setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mPaint_line = new Paint();
		mPaint_line.setStyle(Paint.Style.FILL);
		mPaint_line.setStrokeWidth(4);
		mPaint_line.setAntiAlias(true);
		mPaint_line.setColor(mContext.getResources().getColor(R.color.orange_tongyi));

		mPaint_line1 = new Paint(Paint.ANTI_ALIAS_FLAG);
		mPaint_line1.setStyle(Paint.Style.STROKE);
		mPaint_line1.setStrokeWidth(2);
		mPaint_line1.setAntiAlias(true);
		mPaint_line1.setColor(mContext.getResources().getColor(R.color.color_8));
		// The dash pattern is 10 px on and 10 px off, with a phase of 1.
		PathEffect pe = new DashPathEffect(new float[] { 10, 10, 10, 10 }, 1);
		mPaint_line1.setPathEffect(pe);
		mPaint_text = new Paint();
		mPaint_text.setStyle(Paint.Style.FILL);
		mPaint_text.setStrokeWidth(2);
		mPaint_text.setAntiAlias(true);
		mPaint_text.setColor(mContext.getResources().getColor(R.color.color_1));
		mPaint_text.setTextSize(mTextSize);
		mCrcleBitmap = BitmapFactory.decodeResource(mContext.getResources(), R.drawable.smallcircle);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		try {
			canvas.drawColor(mContext.getResources().getColor(R.color.color_2));
			if (XLabel == null || YLabel == null || YData == null) {
				return;
			}
			// There is one row for each multiple of YScale below YLength. At density 1, YScale is
			// 150/4 = 37, giving rows at 0, 37, 74 and 111 below the 120 px limit, so YLabel needs
			// at least four entries.
			for (int i = 0; YScale * i < YLength; i++) {
				canvas.drawLine(XPoint, YPoint - YScale * i, XPoint + XLength + mTextSize, YPoint - YScale * i,
						mPaint_line1);
				canvas.drawText(YLabel[i], 10, YPoint - YScale * i + mTextSize / 2, mPaint_text);
			}
			// The point count depends on the remainder of XLength / 6. For example, a 480 px
			// screen with 10 px text gives XLength 419 and XScale 69; since 414 < 419, seven
			// points are drawn and XLabel and YData each need seven entries.
			for (int i = 0; XScale * i < XLength; i++) {
				canvas.drawText(XLabel[i], XPoint + XScale * i - mTextSize, YPoint + mTextSize, mPaint_text);
				// A segment is drawn only when both of its endpoints map to a y pixel.
				if (i > 0 && YCoord(YData[i - 1]) != -1 && YCoord(YData[i]) != -1) {
					canvas.drawLine(XPoint + (i - 1) * XScale, YCoord(YData[i - 1]), XPoint + XScale * i, YCoord(YData[i]),
							mPaint_line);
				}
			}
			// The circles are drawn after all the segments so they sit on top. Both offsets use
			// half the bitmap width to centre it on the point.
			for (int i = 0; XScale * i < XLength; i++) {
				canvas.drawBitmap(mCrcleBitmap, XPoint + XScale * i - mCrcleBitmap.getWidth() / 2,
						YCoord(YData[i]) - mCrcleBitmap.getWidth() / 2, mPaint_line);
			}
		} catch (Exception e) {
		}
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = getMeasuredSize(widthMeasureSpec, true);
		int height = getMeasuredSize(heightMeasureSpec, false);
		setMeasuredDimension(width, height);
	}

	/**
	 * EXACTLY specs are used as given; otherwise the preferred width is the screen width and the
	 * preferred height is 120dp plus vertical padding.
	 */
	private int getMeasuredSize(int length, boolean isWidth) {
		int spacMode = MeasureSpec.getMode(length);
		int spacSize = MeasureSpec.getSize(length);
		int padding = isWidth ? getPaddingLeft() + getPaddingRight() : getPaddingTop() + getPaddingBottom();
		int retSize;

		if (spacMode == MeasureSpec.EXACTLY) {
			retSize = spacSize;
		} else {
			// The ternary binds first, so padding is added only to the 120dp height, never to
			// scaWidth. AT_MOST caps this preferred size at the parent limit.
			retSize = (int) (isWidth ? scaWidth : getContext().getResources().getDimension(R.dimen.dimmen_120dp) + padding);
			if (spacMode == MeasureSpec.AT_MOST) {
				retSize = Math.min(retSize, spacSize);
			}
		}
		return retSize;
	}

	// maps a data value to a y pixel, -1 when it cannot be computed
	private int YCoord(int Y) {
		try {
			// YLabel[1] is taken as the value of one grid step. With YPoint 120, YScale 37 and
			// YLabel[1] "100", a value of 250 maps to 120 - 9250/100 = 28. A non-numeric label or
			// "0" throws and gives -1.
			return YPoint - YScale * (Y) / Integer.parseInt(YLabel[1]);
		} catch (Exception e) {
			return -1;
		}
	}

	/**
	 * The origin sits three text sizes in from the left, leaving room for the Y labels, and 120dp
	 * down, so larger values are drawn higher. XLength leaves about three text sizes on each side.
	 */
	private void initCoordinateParmas() {
		scaWidth = Utils.getScannerWidth(getContext());
		XPoint = mTextSize*3;
		YPoint = (int) getContext().getResources().getDimension(R.dimen.dimmen_120dp);
		XLength = scaWidth - mTextSize * 6 - 1;
		YLength = (int) getContext().getResources().getDimension(R.dimen.dimmen_120dp);
		XScale = XLength / 6;
		YScale = (int) getContext().getResources().getDimension(R.dimen.dimmen_150dp)/4;
	}
}
