// Stand-in for the MPAndroidChart library, written for this project from the app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.RectF;
import android.util.AttributeSet;

import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarDataSet;
import com.github.mikephil.charting.data.BarEntry;
import com.github.mikephil.charting.data.CombinedData;
import com.github.mikephil.charting.data.DataSet;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineDataSet;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws the bars, then the lines, of its data scaled into the view in the sets' colours, with the
 * x axis labels below them.
 */
public class CombinedChart extends Chart<CombinedData> {

    public enum DrawOrder { BAR, LINE }

    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();
    /**
     * Stored but never read: drawData always draws bars before lines, whereas the library draws
     * the data types in this order.
     */
    private DrawOrder[] drawOrder;
    /**
     * This and the two flags below are stored and never read, so no grid background, bar shadow or
     * full-bar highlight is drawn, though the library honours them.
     */
    private boolean drawGridBackground = true;
    private boolean drawBarShadow;
    private boolean highlightFullBarEnabled;

    public CombinedChart(Context context) {
        super(context);
    }

    public CombinedChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CombinedChart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    /** The axis the values are scaled on. */
    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setDrawOrder(DrawOrder[] drawOrder) {
        this.drawOrder = drawOrder;
    }

    public void setDrawGridBackground(boolean drawGridBackground) {
        this.drawGridBackground = drawGridBackground;
    }

    public void setDrawBarShadow(boolean drawBarShadow) {
        this.drawBarShadow = drawBarShadow;
    }

    public void setHighlightFullBarEnabled(boolean highlightFullBarEnabled) {
        this.highlightFullBarEnabled = highlightFullBarEnabled;
    }

    /**
     * Unlike the library, this draws no axis lines, grid lines, y labels, value texts or circles
     * at line points; every set is scaled on the left axis alone.
     */
    @Override
    protected void drawData(Canvas canvas, RectF area) {
        CombinedData data = getData();
        List<DataSet<? extends Entry>> sets = new ArrayList<>();
        if (data.getBarData() != null) sets.addAll(data.getBarData().getDataSets());
        if (data.getLineData() != null) sets.addAll(data.getLineData().getDataSets());
        float minX = Float.MAX_VALUE, maxX = -Float.MAX_VALUE, minY = 0, maxY = 0;
        for (DataSet<? extends Entry> set : sets) {
            for (Entry entry : set.getEntries()) {
                minX = Math.min(minX, entry.getX());
                maxX = Math.max(maxX, entry.getX());
                minY = Math.min(minY, entry.getY());
                maxY = Math.max(maxY, entry.getY());
            }
        }
        if (minX > maxX) return;
        if (axisLeft.getAxisMinValue() != null) minY = axisLeft.getAxisMinValue();
        if (maxY <= minY) maxY = minY + 1;

        // x labels below the plot, about labelCount of them, on whole steps of the granularity
        textPaint(Color.DKGRAY, 10f, xAxis.getTypeface(), Paint.Align.CENTER);
        float bottom = area.bottom - paint.getTextSize() * 1.5f;
        // one x unit; half a unit stays free at both ends for the outer bars
        float unit = area.width() / (maxX - minX + 1);
        float yScale = (bottom - area.top) / (maxY - minY);
        float granularity = Math.max(xAxis.getGranularity(), 1e-3f);
        float step = (float) Math.ceil((maxX - minX) / Math.max(1, xAxis.getLabelCount()) / granularity) * granularity;
        step = Math.max(step, granularity);
        for (float x = minX; x <= maxX; x += step) {
            canvas.drawText(xAxis.getValueFormatter().getFormattedValue(x, xAxis),
                    area.left + (x - minX + 0.5f) * unit, area.bottom - paint.getTextSize() * 0.3f, paint);
        }

        paint.setStyle(Paint.Style.FILL);
        if (data.getBarData() != null) {
            float half = data.getBarData().getBarWidth() * unit / 2;
            float base = bottom - (Math.max(minY, 0f) - minY) * yScale;
            for (BarDataSet set : data.getBarData().getDataSets()) {
                List<BarEntry> entries = set.getEntries();
                for (int i = 0; i < entries.size(); i++) {
                    float x = area.left + (entries.get(i).getX() - minX + 0.5f) * unit;
                    float y = bottom - (entries.get(i).getY() - minY) * yScale;
                    paint.setColor(set.getColor(i));
                    canvas.drawRect(x - half, Math.min(y, base), x + half, Math.max(y, base), paint);
                }
            }
        }
        if (data.getLineData() != null) {
            paint.setStyle(Paint.Style.STROKE);
            for (LineDataSet set : data.getLineData().getDataSets()) {
                Path path = new Path();
                List<Entry> entries = set.getEntries();
                for (int i = 0; i < entries.size(); i++) {
                    float x = area.left + (entries.get(i).getX() - minX + 0.5f) * unit;
                    float y = bottom - (entries.get(i).getY() - minY) * yScale;
                    if (i == 0) path.moveTo(x, y);
                    else path.lineTo(x, y);
                }
                paint.setColor(set.getColor(0));
                paint.setStrokeWidth(set.getLineWidth() * dp);
                canvas.drawPath(path, paint);
            }
            paint.setStyle(Paint.Style.FILL);
        }
    }
}
