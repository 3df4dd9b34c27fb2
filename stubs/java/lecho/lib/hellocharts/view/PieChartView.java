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

import java.util.List;

import lecho.lib.hellocharts.listener.PieChartOnValueSelectListener;
import lecho.lib.hellocharts.model.PieChartData;
import lecho.lib.hellocharts.model.SliceValue;

/**
 * Draws each slice with a positive value as an arc sized by its share of the total, clockwise
 * from twelve o'clock, with an optional filled circle in the middle. A tap on a slice reports it;
 * a tap outside the ring reports a deselection.
 */
public class PieChartView extends AbstractChartView {

    /** Radius of the center circle as a part of the pie's radius. */
    private static final float CENTER_CIRCLE_SCALE = 0.6f;
    /**
     * Hellocharts lets the user turn the pie with a circular drag and starts it at its own
     * rotation angle. Here the first slice always starts at twelve o'clock and the pie never
     * turns.
     */
    private static final float START_ANGLE = -90;

    private PieChartData data;
    private PieChartOnValueSelectListener listener;
    private int selectedIndex = -1;
    private final Paint slicePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint labelPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public PieChartView(Context context) {
        this(context, null);
    }

    public PieChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        labelPaint.setColor(Color.DKGRAY);
        labelPaint.setTextAlign(Paint.Align.CENTER);
        labelPaint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    public void setPieChartData(PieChartData data) {
        this.data = data;
        selectedIndex = -1;
        invalidate();
    }

    public void setOnValueTouchListener(PieChartOnValueSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected void finishValues() {
        if (data == null) {
            return;
        }
        for (SliceValue value : data.getValues()) {
            value.finish();
        }
    }

    private float total() {
        float total = 0;
        for (SliceValue value : data.getValues()) {
            if (value.getValue() > 0) {
                total += value.getValue();
            }
        }
        return total;
    }

    private float radius() {
        float r = Math.min(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
        // Room for labels written outside the ring.
        return data.hasLabelsOutside() ? r * 0.8f : r;
    }

    private float centerX() {
        return getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight()) / 2f;
    }

    private float centerY() {
        return getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            return;
        }
        float total = total();
        float cx = centerX();
        float cy = centerY();
        float r = radius();
        if (total > 0) {
            oval.set(cx - r, cy - r, cx + r, cy + r);
            List<SliceValue> values = data.getValues();
            float angle = START_ANGLE;
            for (SliceValue value : values) {
                if (value.getValue() <= 0) {
                    continue;
                }
                float sweep = value.getValue() / total * 360;
                slicePaint.setColor(value.getColor());
                canvas.drawArc(oval, angle, sweep, true, slicePaint);
                angle += sweep;
            }
        }
        if (data.hasCenterCircle()) {
            slicePaint.setColor(data.getCenterCircleColor());
            canvas.drawCircle(cx, cy, r * CENTER_CIRCLE_SCALE, slicePaint);
        }
        if (total > 0) {
            float labelRadius = data.hasLabelsOutside() ? r * 1.1f
                    : data.hasCenterCircle() ? r * (1 + CENTER_CIRCLE_SCALE) / 2 : r * 0.6f;
            float angle = START_ANGLE;
            List<SliceValue> values = data.getValues();
            for (int i = 0; i < values.size(); i++) {
                SliceValue value = values.get(i);
                if (value.getValue() <= 0) {
                    continue;
                }
                float sweep = value.getValue() / total * 360;
                if (data.hasLabels() || (data.hasLabelsOnlyForSelected() && i == selectedIndex)) {
                    double middle = Math.toRadians(angle + sweep / 2);
                    canvas.drawText(String.valueOf(value.getLabelAsChars()),
                            cx + (float) (labelRadius * Math.cos(middle)),
                            cy + (float) (labelRadius * Math.sin(middle)), labelPaint);
                }
                angle += sweep;
            }
        }
    }

    @Override
    protected void onTap(float x, float y) {
        if (data == null) {
            return;
        }
        float dx = x - centerX();
        float dy = y - centerY();
        double distance = Math.sqrt(dx * dx + dy * dy);
        float r = radius();
        float total = total();
        if (total > 0 && distance <= r && (!data.hasCenterCircle() || distance >= r * CENTER_CIRCLE_SCALE)) {
            // Angle of the tap measured clockwise from where the first slice starts.
            double angle = Math.toDegrees(Math.atan2(dy, dx)) - START_ANGLE;
            angle = (angle % 360 + 360) % 360;
            float start = 0;
            List<SliceValue> values = data.getValues();
            for (int i = 0; i < values.size(); i++) {
                if (values.get(i).getValue() <= 0) {
                    continue;
                }
                float sweep = values.get(i).getValue() / total * 360;
                if (angle >= start && angle < start + sweep) {
                    selectedIndex = valueSelectionEnabled ? i : -1;
                    invalidate();
                    if (listener != null) {
                        listener.onValueSelected(i, values.get(i));
                    }
                    return;
                }
                start += sweep;
            }
        }
        selectedIndex = -1;
        invalidate();
        if (listener != null) {
            listener.onValueDeselected();
        }
    }
}
