/*
 * Stand-in for NumberPickerView (cn.carbswang.android.numberpickerview.library), a number wheel
 * widget that no registry reachable from this build serves. Only what the app calls is here,
 * written from the app's call sites.
 */
package cn.carbswang.android.numberpickerview.library;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A vertical wheel of whole numbers from min to max. Three rows are shown, the picked value in
 * the middle. Dragging up or down moves the pick one value per row height (stopping at min and
 * max); when the finger lifts, a changed pick is reported to the listener. Each value is shown as
 * its own number, or as its entry of the string array given by the layout attribute npv_TextArray
 * (entry 0 for min).
 */
public class NumberPickerView extends View {

    private static final int SHOWN_COUNT = 3;

    private int minValue;
    private int maxValue;
    private int value;
    private OnValueChangeListenerRelativeToRaw onValueChangeListenerRelativeToRaw;
    private String[] textArray;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float textSize;
    private float downY;
    private int downValue;
    /** Drag distance not yet turned into a whole row, in pixels. */
    private float dragOffset;

    public NumberPickerView(Context context) {
        this(context, null);
    }

    public NumberPickerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        textSize = 16 * context.getResources().getDisplayMetrics().scaledDensity;
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; attrs != null && i < attrs.getAttributeCount(); i++) {
            if ("npv_TextArray".equals(attrs.getAttributeName(i))) {
                textArray = context.getResources().getStringArray(attrs.getAttributeResourceValue(i, 0));
            }
        }
    }

    private String content(int v) {
        return textArray == null ? String.valueOf(v) : textArray[v - minValue];
    }

    public interface OnValueChangeListenerRelativeToRaw {
        /**
         * The indexes point into displayedValues, which holds the content of every value from min
         * to max.
         */
        void onValueChangeRelativeToRaw(NumberPickerView picker, int oldPickedIndex, int newPickedIndex,
                String[] displayedValues);
    }

    public void setOnValueChangedListenerRelativeToRaw(OnValueChangeListenerRelativeToRaw listener) {
        this.onValueChangeListenerRelativeToRaw = listener;
    }

    /**
     * A value outside the new range is moved to the range's nearest end.
     */
    public void setMinValue(int minValue) {
        this.minValue = minValue;
        if (maxValue < minValue) {
            maxValue = minValue;
        }
        value = clamp(value);
        invalidate();
    }

    public void setMaxValue(int maxValue) {
        this.maxValue = maxValue;
        if (minValue > maxValue) {
            minValue = maxValue;
        }
        value = clamp(value);
        invalidate();
    }

    public int getMaxValue() {
        return maxValue;
    }

    /**
     * Picks value (moved into min..max) without telling the listener.
     */
    public void setValue(int value) {
        this.value = clamp(value);
        invalidate();
    }

    public int getValue() {
        return value;
    }

    /**
     * The text shown for the picked value.
     */
    public String getContentByCurrValue() {
        return content(value);
    }

    /**
     * Moves the pick from fromValue to toValue at once and tells the listener when the two
     * differ.
     */
    public void smoothScrollToValue(int fromValue, int toValue) {
        value = clamp(toValue);
        invalidate();
        notifyChange(fromValue);
    }

    private int clamp(int v) {
        return Math.max(minValue, Math.min(maxValue, v));
    }

    private void notifyChange(int oldValue) {
        if (oldValue != value && onValueChangeListenerRelativeToRaw != null) {
            String[] displayedValues = new String[maxValue - minValue + 1];
            for (int i = 0; i < displayedValues.length; i++) {
                displayedValues[i] = content(minValue + i);
            }
            onValueChangeListenerRelativeToRaw.onValueChangeRelativeToRaw(this,
                    clamp(oldValue) - minValue, value - minValue, displayedValues);
        }
    }

    private float rowHeight() {
        return Math.max(1, getHeight() / (float) SHOWN_COUNT);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (getParent() != null) {
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                downY = event.getY();
                downValue = value;
                return true;
            case MotionEvent.ACTION_MOVE: {
                // Dragging down brings smaller values into the middle, as on a wheel.
                float dy = event.getY() - downY;
                int rows = (int) (dy / rowHeight());
                value = clamp(downValue - rows);
                dragOffset = value == downValue - rows ? dy - rows * rowHeight() : 0;
                invalidate();
                return true;
            }
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                dragOffset = 0;
                invalidate();
                notifyChange(downValue);
                return true;
            default:
                return true;
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float row = rowHeight();
        float x = getWidth() / 2f;
        float middle = getHeight() / 2f + dragOffset;
        for (int i = -(SHOWN_COUNT / 2) - 1; i <= SHOWN_COUNT / 2 + 1; i++) {
            int v = value + i;
            if (v < minValue || v > maxValue) {
                continue;
            }
            boolean picked = i == 0;
            paint.setColor(picked ? Color.BLACK : Color.GRAY);
            paint.setTextSize(picked ? textSize * 1.25f : textSize);
            Paint.FontMetrics fm = paint.getFontMetrics();
            canvas.drawText(content(v), x, middle + i * row - (fm.ascent + fm.descent) / 2, paint);
        }
    }
}
