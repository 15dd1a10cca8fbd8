// Stand-in for MPAndroidChart's LineChart, written for this project.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import com.github.mikephil.charting.components.AxisBase;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LimitLine;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.highlight.Highlight;
import com.github.mikephil.charting.listener.OnChartValueSelectedListener;
import java.util.List;

/**
 * Draws line data over the whole view: x runs from xAxis min (left) to max (right), y from
 * axisLeft min (bottom) to max (top). A tap selects the nearest entry within TAP_RADIUS pixels.
 */
public class LineChart extends View {
    public static final float TAP_RADIUS = 40f;

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis(), axisRight = new YAxis();
    private final Legend legend = new Legend();
    private LineData data;
    private OnChartValueSelectedListener listener;
    private boolean drawBorders, dragEnabled = true;
    private float borderWidth = 1f;
    private int borderColor = Color.BLACK;
    // Viewport: pixel = base mapping * zoom + pan. fitScreen() restores the identity.
    private float zoomX = 1f, zoomY = 1f, panX, panY;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Path path = new Path();

    public LineChart(Context context) { super(context); }
    public LineChart(Context context, AttributeSet attrs) { super(context, attrs); }
    public LineChart(Context context, AttributeSet attrs, int defStyle) { super(context, attrs, defStyle); }

    public XAxis getXAxis() { return xAxis; }
    public YAxis getAxisLeft() { return axisLeft; }
    public YAxis getAxisRight() { return axisRight; }
    public Legend getLegend() { return legend; }
    public LineData getData() { return data; }
    /**
     * Only stores the data, whereas the library also recomputes the axis ranges from it; here the
     * axes keep whatever minimum and maximum were set, 0 to 1 by default.
     */
    public void setData(LineData data) { this.data = data; invalidate(); }
    public boolean isDragEnabled() { return dragEnabled; }
    public void setDragEnabled(boolean enabled) { dragEnabled = enabled; }
    public void setOnChartValueSelectedListener(OnChartValueSelectedListener l) { listener = l; }
    public void setDrawBorders(boolean b) { drawBorders = b; invalidate(); }
    public void setBorderWidth(float w) { borderWidth = w; invalidate(); }
    public void setBorderColor(int c) { borderColor = c; invalidate(); }

    /** Sets the viewport scale and pixel translation; fitScreen() undoes it. */
    public void zoom(float scaleX, float scaleY, float translateX, float translateY) {
        zoomX = scaleX; zoomY = scaleY; panX = translateX; panY = translateY;
        invalidate();
    }

    public float getViewPortScaleX() { return zoomX; }
    public float getViewPortScaleY() { return zoomY; }
    public float getViewPortTransX() { return panX; }
    public float getViewPortTransY() { return panY; }

    public void fitScreen() { zoom(1f, 1f, 0f, 0f); }

    private static float fraction(float v, AxisBase a) {
        float range = a.getAxisMaximum() - a.getAxisMinimum();
        if (range == 0f || Float.isNaN(range) || Float.isInfinite(range)) range = 1f;
        return (v - a.getAxisMinimum()) / range;
    }

    /**
     * Maps over the full view, with no room kept for axis labels or legend, unlike the library,
     * which draws data inside a content area inset by such offsets.
     */
    private float px(float x) { return fraction(x, xAxis) * getWidth() * zoomX + panX; }
    private float py(float y) { return getHeight() - fraction(y, axisLeft) * getHeight() * zoomY + panY; }

    private void text(Canvas c, String s, float x, float y, int color, float size, Paint.Align align) {
        if (s == null || s.isEmpty()) return;
        paint.reset();
        paint.setAntiAlias(true);
        paint.setColor(color);
        paint.setTextSize(size);
        paint.setTextAlign(align);
        c.drawText(s, x, y, paint);
    }

    private void stroke(int color, float width) {
        paint.reset();
        paint.setAntiAlias(true);
        paint.setStyle(Paint.Style.STROKE);
        paint.setColor(color);
        paint.setStrokeWidth(width);
    }

    @Override
    protected void onDraw(Canvas c) {
        super.onDraw(c);
        float w = getWidth(), h = getHeight();
        for (LimitLine l : axisLeft.getLimitLines()) {
            float y = py(l.getLimit());
            stroke(l.getLineColor(), l.getLineWidth());
            paint.setPathEffect(l.getDashPathEffect());
            c.drawLine(0f, y, w, y, paint);
            text(c, l.getLabel(), w - 4f, y - 4f, l.getTextColor(), l.getTextSize(), Paint.Align.RIGHT);
        }
        for (LimitLine l : xAxis.getLimitLines()) {
            float x = px(l.getLimit());
            stroke(l.getLineColor(), l.getLineWidth());
            paint.setPathEffect(l.getDashPathEffect());
            c.drawLine(x, 0f, x, h, paint);
            text(c, l.getLabel(), x + 4f, l.getTextSize() + 4f, l.getTextColor(), l.getTextSize(), Paint.Align.LEFT);
        }
        if (data != null) for (LineDataSet set : data.getDataSets()) drawSet(c, set);
        drawXLabels(c, w, h);
        if (axisLeft.isEnabled() && axisLeft.isDrawLabelsEnabled()) {
            int n = axisLeft.getLabelCount();
            for (int i = 0; i < n; i++) {
                float v = value(axisLeft, i, n);
                String s = axisLeft.getValueFormatter().getFormattedValue(v);
                // Above its value, clear of the top edge and of the bottom x labels.
                float y = Math.min(Math.max(py(v) - 2f, axisLeft.getTextSize()), h - xAxis.getTextSize() - 6f);
                text(c, s, 4f, y, axisLeft.getTextColor(), axisLeft.getTextSize(), Paint.Align.LEFT);
            }
        }
        if (axisLeft.isEnabled() && axisLeft.isDrawAxisLineEnabled()) {
            stroke(axisLeft.getTextColor(), 1f);
            c.drawLine(0f, 0f, 0f, h, paint);
        }
        if (axisRight.isEnabled() && axisRight.isDrawAxisLineEnabled()) {
            stroke(axisRight.getTextColor(), 1f);
            c.drawLine(w, 0f, w, h, paint);
        }
        if (legend.isEnabled() && data != null) drawLegend(c);
        if (drawBorders) {
            stroke(borderColor, borderWidth);
            float inset = borderWidth / 2f;
            c.drawRect(inset, inset, w - inset, h - inset, paint);
        }
    }

    private static float value(AxisBase a, int i, int n) {
        float min = a.getAxisMinimum();
        return n < 2 ? min : min + (a.getAxisMaximum() - min) * i / (n - 1);
    }

    private void drawSet(Canvas c, LineDataSet set) {
        List<Entry> entries = set.getEntries();
        path.reset();
        for (int i = 0; i < entries.size(); i++) {
            Entry e = entries.get(i);
            if (i == 0) path.moveTo(px(e.getX()), py(e.getY()));
            else path.lineTo(px(e.getX()), py(e.getY()));
        }
        stroke(set.getColor(), 2f);
        c.drawPath(path, paint);
        for (Entry e : entries) {
            float x = px(e.getX()), y = py(e.getY());
            if (set.isDrawCirclesEnabled()) {
                paint.reset();
                paint.setAntiAlias(true);
                paint.setColor(set.getColor());
                c.drawCircle(x, y, 4f, paint);
                if (set.isDrawCircleHoleEnabled()) {
                    paint.setColor(Color.WHITE);
                    c.drawCircle(x, y, 2f, paint);
                }
            }
            if (set.isDrawValuesEnabled()) {
                String s = set.getValueFormatter().getFormattedValue(e.getY());
                text(c, s, x, y - 6f, set.getValueTextColor(), set.getValueTextSize(), Paint.Align.CENTER);
            }
        }
    }

    private void drawXLabels(Canvas c, float w, float h) {
        if (!xAxis.isEnabled()) return;
        boolean top = xAxis.getPosition() == XAxis.XAxisPosition.TOP
                || xAxis.getPosition() == XAxis.XAxisPosition.TOP_INSIDE;
        float size = xAxis.getTextSize();
        if (xAxis.isDrawAxisLineEnabled()) {
            stroke(xAxis.getTextColor(), 1f);
            c.drawLine(0f, top ? 0f : h, w, top ? 0f : h, paint);
        }
        if (!xAxis.isDrawLabelsEnabled()) return;
        int n = xAxis.getLabelCount();
        for (int i = 0; i < n; i++) {
            float v = value(xAxis, i, n);
            String s = xAxis.getValueFormatter().getFormattedValue(v);
            if (s == null) continue;
            paint.reset();
            paint.setTextSize(size);
            float half = paint.measureText(s) / 2f;
            // Keep each label inside the view.
            float x = Math.max(half + 2f, Math.min(px(v), w - half - 2f));
            text(c, s, x, top ? size + 2f : h - 4f, xAxis.getTextColor(), size, Paint.Align.CENTER);
        }
    }

    /** Colour boxes and set labels in the top-right corner. */
    private void drawLegend(Canvas c) {
        // No alignment setting is read; the library places the legend by its alignment, bottom
        // left by default.
        float size = legend.getTextSize(), x = getWidth() - 4f, y = 4f;
        paint.reset();
        paint.setTextSize(size);
        for (LineDataSet set : data.getDataSets()) {
            String label = set.getLabel() == null ? "" : set.getLabel();
            x -= size + 4f + paint.measureText(label) + legend.getXEntrySpace();
        }
        x += legend.getXEntrySpace();
        for (LineDataSet set : data.getDataSets()) {
            paint.reset();
            paint.setColor(set.getColor());
            c.drawRect(x, y, x + size, y + size, paint);
            x += size + 4f;
            String label = set.getLabel() == null ? "" : set.getLabel();
            text(c, label, x, y + size, legend.getTextColor(), size, Paint.Align.LEFT);
            x += paint.measureText(label) + legend.getXEntrySpace();
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                return true;
            case MotionEvent.ACTION_UP:
                performClick();
                select(event.getX(), event.getY());
                return true;
            default:
                return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean performClick() { return super.performClick(); }

    private void select(float tx, float ty) {
        if (listener == null) return;
        Entry best = null;
        double bestDist = TAP_RADIUS;
        if (data != null) {
            for (LineDataSet set : data.getDataSets()) {
                for (Entry e : set.getEntries()) {
                    double d = Math.hypot(px(e.getX()) - tx, py(e.getY()) - ty);
                    if (d <= bestDist) { best = e; bestDist = d; }
                }
            }
        }
        // The Highlight is built with no arguments, while the library's names the selected entry's
        // x value and data set.
        if (best != null) listener.onValueSelected(best, new Highlight());
        else listener.onNothingSelected();
    }
}
