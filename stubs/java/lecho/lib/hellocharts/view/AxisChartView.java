/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), which no registry reachable
 * from this build serves. Only what the app calls is here, written from the app's call sites.
 */
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;

import java.util.ArrayList;
import java.util.List;

import lecho.lib.hellocharts.model.Axis;
import lecho.lib.hellocharts.model.AxisChartData;
import lecho.lib.hellocharts.model.AxisValue;
import lecho.lib.hellocharts.model.Viewport;

/**
 * A chart drawn on x/y axes. The maximum viewport is the value range the data may take; the
 * current viewport is the range drawn. While viewport calculation is on, setting data makes both
 * fit the data.
 */
public abstract class AxisChartView extends AbstractChartView {

    private static final int AUTO_LABEL_STEPS = 4;

    private Viewport maximumViewport = new Viewport();
    private Viewport currentViewport = new Viewport();
    private boolean viewportCalculationEnabled = true;
    protected final RectF content = new RectF();
    protected final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint gridPaint = new Paint();

    public AxisChartView(Context context) {
        this(context, null);
    }

    public AxisChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
        gridPaint.setColor(Color.LTGRAY);
        gridPaint.setStrokeWidth(1);
    }

    protected abstract AxisChartData getAxisData();

    /**
     * Sets v to the smallest range holding all the data.
     */
    protected abstract void calculateViewport(Viewport v);

    protected abstract void drawData(Canvas canvas);

    public void setViewportCalculationEnabled(boolean enabled) {
        this.viewportCalculationEnabled = enabled;
    }

    public Viewport getMaximumViewport() {
        return maximumViewport;
    }

    public void setMaximumViewport(Viewport v) {
        maximumViewport = new Viewport(v);
        invalidate();
    }

    public Viewport getCurrentViewport() {
        return currentViewport;
    }

    public void setCurrentViewport(Viewport v) {
        currentViewport = new Viewport(v);
        invalidate();
    }

    /**
     * Shows v at once.
     */
    public void setCurrentViewportWithAnimation(Viewport v) {
        // Hellocharts animates from the old viewport to v; here the view jumps straight to v, with
        // no frames in between.
        setCurrentViewport(v);
    }

    /**
     * Called by the charts when they get new data or their values move.
     */
    protected void onDataChanged() {
        if (viewportCalculationEnabled && getAxisData() != null) {
            calculateViewport(maximumViewport);
            currentViewport = new Viewport(maximumViewport);
        }
        invalidate();
    }

    protected float computeX(float valueX) {
        float w = currentViewport.width();
        return content.left + (w == 0 ? 0 : (valueX - currentViewport.left) / w * content.width());
    }

    protected float computeY(float valueY) {
        float h = currentViewport.height();
        return content.bottom - (h == 0 ? 0 : (valueY - currentViewport.bottom) / h * content.height());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        AxisChartData data = getAxisData();
        if (data == null) {
            return;
        }
        // Only the bottom x axis and the left y axis are drawn here; hellocharts also draws a top
        // x axis and a right y axis when the data has them.
        Axis axisX = data.getAxisXBottom();
        Axis axisY = data.getAxisYLeft();
        float margin = 4 * density;
        Paint.FontMetrics fm = labelPaint.getFontMetrics();
        float textHeight = fm.descent - fm.ascent;
        float left = getPaddingLeft() + margin;
        if (axisY != null) {
            left += labelPaint.measureText("0") * axisY.getMaxLabelChars() + margin;
            if (axisY.getName() != null) {
                left += textHeight + margin;
            }
        }
        float bottom = getHeight() - getPaddingBottom() - margin;
        if (axisX != null) {
            bottom -= textHeight + margin;
        }
        content.set(left, getPaddingTop() + margin + textHeight / 2, getWidth() - getPaddingRight() - margin, bottom);

        if (axisX != null) {
            labelPaint.setTextAlign(Paint.Align.CENTER);
            for (AxisValue value : valuesOf(axisX, currentViewport.left, currentViewport.right)) {
                float x = computeX(value.getValue());
                if (x < content.left - 1 || x > content.right + 1) {
                    continue;
                }
                if (axisX.hasLines()) {
                    canvas.drawLine(x, content.top, x, content.bottom, gridPaint);
                }
                canvas.drawText(value.getLabel(), x, content.bottom + margin - fm.ascent, labelPaint);
            }
        }
        if (axisY != null) {
            labelPaint.setTextAlign(Paint.Align.RIGHT);
            for (AxisValue value : valuesOf(axisY, currentViewport.bottom, currentViewport.top)) {
                float y = computeY(value.getValue());
                if (y < content.top - 1 || y > content.bottom + 1) {
                    continue;
                }
                if (axisY.hasLines()) {
                    canvas.drawLine(content.left, y, content.right, y, gridPaint);
                }
                canvas.drawText(value.getLabel(), content.left - margin, y - (fm.ascent + fm.descent) / 2, labelPaint);
            }
            if (axisY.getName() != null) {
                labelPaint.setTextAlign(Paint.Align.CENTER);
                canvas.save();
                canvas.rotate(-90, getPaddingLeft() + margin - fm.ascent, content.centerY());
                canvas.drawText(axisY.getName(), getPaddingLeft() + margin - fm.ascent, content.centerY(), labelPaint);
                canvas.restore();
            }
        }
        drawData(canvas);
    }

    /**
     * The axis' own values, or evenly spaced whole-number labels from start to end when it has
     * none.
     */
    private List<AxisValue> valuesOf(Axis axis, float start, float end) {
        if (!axis.getValues().isEmpty()) {
            return axis.getValues();
        }
        List<AxisValue> values = new ArrayList<AxisValue>();
        for (int i = 0; i <= AUTO_LABEL_STEPS; i++) {
            float v = start + (end - start) * i / AUTO_LABEL_STEPS;
            values.add(new AxisValue(v).setLabel(String.valueOf(Math.round(v))));
        }
        return values;
    }
}
