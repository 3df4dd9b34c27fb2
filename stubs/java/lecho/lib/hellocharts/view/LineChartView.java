/*
 * Stand-in for the hellocharts chart library (lecho.lib.hellocharts), which no registry reachable
 * from this build serves. Only what the app calls is here, written from the app's call sites.
 */
package lecho.lib.hellocharts.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;

import java.util.List;

import lecho.lib.hellocharts.model.AxisChartData;
import lecho.lib.hellocharts.model.Line;
import lecho.lib.hellocharts.model.LineChartData;
import lecho.lib.hellocharts.model.PointValue;
import lecho.lib.hellocharts.model.Viewport;

/**
 * Draws each line as a polyline (or a smooth curve through its points when cubic), with a dot on
 * every point when the line has points.
 */
public class LineChartView extends AxisChartView {

    private LineChartData data;
    private final Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint pointPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LineChartView(Context context) {
        this(context, null);
    }

    public LineChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setStrokeWidth(2 * density);
    }

    public void setLineChartData(LineChartData data) {
        this.data = data;
        onDataChanged();
    }

    public LineChartData getLineChartData() {
        return data;
    }

    @Override
    protected AxisChartData getAxisData() {
        return data;
    }

    @Override
    protected void calculateViewport(Viewport v) {
        boolean first = true;
        for (Line line : data.getLines()) {
            for (PointValue p : line.getValues()) {
                if (first || p.getX() < v.left) v.left = p.getX();
                if (first || p.getX() > v.right) v.right = p.getX();
                if (first || p.getY() < v.bottom) v.bottom = p.getY();
                if (first || p.getY() > v.top) v.top = p.getY();
                first = false;
            }
        }
        if (first) {
            v.left = 0;
            v.right = 1;
            v.bottom = 0;
            v.top = 1;
        }
    }

    @Override
    protected void finishValues() {
        if (data == null) {
            return;
        }
        for (Line line : data.getLines()) {
            for (PointValue p : line.getValues()) {
                p.finish();
            }
        }
        onDataChanged();
    }

    @Override
    protected void drawData(Canvas canvas) {
        canvas.save();
        canvas.clipRect(content);
        for (Line line : data.getLines()) {
            List<PointValue> values = line.getValues();
            path.reset();
            float prevX = 0;
            float prevY = 0;
            for (int i = 0; i < values.size(); i++) {
                float x = computeX(values.get(i).getX());
                float y = computeY(values.get(i).getY());
                if (i == 0) {
                    path.moveTo(x, y);
                } else if (line.isCubic()) {
                    // This curve is not the one hellocharts draws. Both the control points sit at
                    // the x halfway between the two points, one at each point's y. Hellocharts
                    // instead bases its smoothing on the neighbouring points, so curves here pass
                    // through the same points but bend differently.
                    float midX = (prevX + x) / 2;
                    path.cubicTo(midX, prevY, midX, y, x, y);
                } else {
                    path.lineTo(x, y);
                }
                prevX = x;
                prevY = y;
            }
            linePaint.setColor(line.getColor());
            canvas.drawPath(path, linePaint);
            if (line.hasPoints()) {
                pointPaint.setColor(line.getColor());
                for (PointValue p : values) {
                    canvas.drawCircle(computeX(p.getX()), computeY(p.getY()), 4 * density, pointPaint);
                }
            }
        }
        canvas.restore();
    }
}
