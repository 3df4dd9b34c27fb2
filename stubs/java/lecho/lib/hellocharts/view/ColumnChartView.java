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

import lecho.lib.hellocharts.listener.ColumnChartOnValueSelectListener;
import lecho.lib.hellocharts.model.AxisChartData;
import lecho.lib.hellocharts.model.Column;
import lecho.lib.hellocharts.model.ColumnChartData;
import lecho.lib.hellocharts.model.SubcolumnValue;
import lecho.lib.hellocharts.model.Viewport;

/**
 * Draws column i centred on x = i as rectangles, one per subcolumn, from 0 to the value (piled
 * on each other when the data is stacked). A tap on a subcolumn reports it; a tap elsewhere
 * reports a deselection.
 */
public class ColumnChartView extends AxisChartView {

    /** Half the width of a column, in x units. */
    private static final float HALF_WIDTH = 0.35f;

    private ColumnChartData data;
    private ColumnChartOnValueSelectListener listener;
    private int selectedColumn = -1;
    private int selectedSubcolumn = -1;
    private final Paint columnPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF rect = new RectF();

    public ColumnChartView(Context context) {
        this(context, null);
    }

    public ColumnChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setColumnChartData(ColumnChartData data) {
        this.data = data;
        selectedColumn = -1;
        selectedSubcolumn = -1;
        onDataChanged();
    }

    public void setOnValueTouchListener(ColumnChartOnValueSelectListener listener) {
        this.listener = listener;
    }

    @Override
    protected AxisChartData getAxisData() {
        return data;
    }

    @Override
    protected void calculateViewport(Viewport v) {
        List<Column> columns = data.getColumns();
        v.left = -0.5f;
        v.right = columns.size() - 0.5f;
        v.bottom = 0;
        v.top = 0;
        for (Column column : columns) {
            float positive = 0;
            float negative = 0;
            for (SubcolumnValue value : column.getValues()) {
                if (data.isStacked()) {
                    if (value.getValue() >= 0) {
                        positive += value.getValue();
                    } else {
                        negative += value.getValue();
                    }
                } else {
                    positive = Math.max(positive, value.getValue());
                    negative = Math.min(negative, value.getValue());
                }
            }
            v.top = Math.max(v.top, positive);
            v.bottom = Math.min(v.bottom, negative);
        }
        if (v.top == v.bottom) {
            v.top = v.bottom + 1;
        }
    }

    /**
     * Sets rect to where the subcolumn is drawn, in pixels.
     */
    private void subcolumnRect(int columnIndex, int subcolumnIndex) {
        List<SubcolumnValue> values = data.getColumns().get(columnIndex).getValues();
        float left = columnIndex - HALF_WIDTH;
        float right = columnIndex + HALF_WIDTH;
        float from = 0;
        float to = values.get(subcolumnIndex).getValue();
        if (data.isStacked()) {
            float positive = 0;
            float negative = 0;
            for (int j = 0; j <= subcolumnIndex; j++) {
                float v = values.get(j).getValue();
                if (v >= 0) {
                    from = positive;
                    positive += v;
                    to = positive;
                } else {
                    from = negative;
                    negative += v;
                    to = negative;
                }
            }
        } else {
            float width = 2 * HALF_WIDTH / values.size();
            left += subcolumnIndex * width;
            right = left + width;
        }
        rect.set(computeX(left), computeY(Math.max(from, to)), computeX(right), computeY(Math.min(from, to)));
    }

    @Override
    protected void drawData(Canvas canvas) {
        List<Column> columns = data.getColumns();
        labelPaint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            for (int j = 0; j < column.getValues().size(); j++) {
                SubcolumnValue value = column.getValues().get(j);
                subcolumnRect(i, j);
                boolean selected = i == selectedColumn && j == selectedSubcolumn;
                columnPaint.setColor(selected ? darken(value.getColor()) : value.getColor());
                canvas.drawRect(rect, columnPaint);
                // A value label is drawn only for the selected subcolumn when
                // labels-only-for-selected is on. A column set to label every value, as
                // hellocharts allows, shows no labels here.
                if (selected && column.hasLabelsOnlyForSelected()) {
                    canvas.drawText(String.valueOf(value.getValue()), rect.centerX(), rect.top - 4 * density, labelPaint);
                }
            }
        }
    }

    private static int darken(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.8f;
        return Color.HSVToColor(Color.alpha(color), hsv);
    }

    @Override
    protected void onTap(float x, float y) {
        if (data == null) {
            return;
        }
        List<Column> columns = data.getColumns();
        for (int i = 0; i < columns.size(); i++) {
            for (int j = 0; j < columns.get(i).getValues().size(); j++) {
                subcolumnRect(i, j);
                if (rect.contains(x, y)) {
                    if (valueSelectionEnabled) {
                        selectedColumn = i;
                        selectedSubcolumn = j;
                        invalidate();
                    }
                    if (listener != null) {
                        listener.onValueSelected(i, j, columns.get(i).getValues().get(j));
                    }
                    return;
                }
            }
        }
        selectedColumn = -1;
        selectedSubcolumn = -1;
        invalidate();
        if (listener != null) {
            listener.onValueDeselected();
        }
    }
}
