// Stand-in for the MPAndroidChart library, written for this project from the app's calls.
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.Legend;
import com.github.mikephil.charting.components.LegendEntry;
import com.github.mikephil.charting.data.Entry;

/**
 * A plain view that holds the data it is given and draws it simply, with its legend and
 * description; without data it shows the no-data text, if one is set.
 */
public abstract class Chart<T> extends View {

    protected final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    protected final float dp;
    private T data;
    private Description description = new Description();
    private final Legend legend = new Legend();
    private String noDataText;
    private int noDataTextColor = Color.BLACK;
    private Typeface noDataTextTypeface;

    public Chart(Context context) {
        this(context, null);
    }

    public Chart(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public Chart(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        dp = getResources().getDisplayMetrics().density;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
        invalidate();
    }

    /** Drops the data, so the chart shows no data. */
    public void clear() {
        data = null;
        invalidate();
    }

    public Description getDescription() {
        return description;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    public Legend getLegend() {
        return legend;
    }

    public void setNoDataText(String noDataText) {
        this.noDataText = noDataText;
        invalidate();
    }

    public void setNoDataTextColor(int noDataTextColor) {
        this.noDataTextColor = noDataTextColor;
    }

    public void setNoDataTextTypeface(Typeface noDataTextTypeface) {
        this.noDataTextTypeface = noDataTextTypeface;
    }

    /** Nothing is animated here: the chart is drawn at once in its final state. */
    public void animateXY(int durationMillisX, int durationMillisY) {
        invalidate();
    }

    /** Nothing is drawn highlighted here; null, the only value given, undoes every highlight. */
    public void highlightValues(Entry[] highlighted) {
        invalidate();
    }

    /** Draws the data into the area that the legend leaves free. */
    protected abstract void drawData(Canvas canvas, RectF area);

    /** Sets the paint up for text of the given size in dp and returns it. */
    protected Paint textPaint(int color, float size, Typeface typeface, Paint.Align align) {
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(color);
        paint.setTextSize(size * dp);
        paint.setTypeface(typeface);
        paint.setTextAlign(align);
        return paint;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (data == null) {
            if (noDataText != null) {
                textPaint(noDataTextColor, 12f, noDataTextTypeface, Paint.Align.CENTER);
                canvas.drawText(noDataText, getWidth() / 2f, getHeight() / 2f, paint);
            }
            return;
        }
        float pad = 4 * dp;
        RectF area = new RectF(getPaddingLeft() + pad, getPaddingTop() + pad,
                getWidth() - getPaddingRight() - pad, getHeight() - getPaddingBottom() - pad);
        drawLegend(canvas, area);
        drawData(canvas, area);
        if (description.isEnabled() && description.getText() != null) {
            textPaint(Color.DKGRAY, 9f, description.getTypeface(), Paint.Align.RIGHT);
            canvas.drawText(description.getText(),
                    description.getX() != null ? description.getX() : area.right,
                    description.getY() != null ? description.getY() : area.bottom, paint);
        }
    }

    /** A vertical legend takes a column at the left of the area, any other a row at its bottom. */
    private void drawLegend(Canvas canvas, RectF area) {
        LegendEntry[] entries = legend.getEntries();
        if (entries == null || entries.length == 0) return;
        float box = 10 * dp;
        float gap = legend.getXEntrySpace() * dp;
        textPaint(Color.DKGRAY, 11f, legend.getTypeface(), Paint.Align.LEFT);
        if (legend.getOrientation() == Legend.LegendOrientation.VERTICAL) {
            float right = area.left;
            for (int i = 0; i < entries.length; i++) {
                right = Math.max(right, drawLegendEntry(canvas, entries[i], area.left, area.top + (i + 1) * box * 2, box));
            }
            area.left = right + gap;
        } else {
            float width = 0;
            for (LegendEntry entry : entries) {
                width += box * 1.5f + paint.measureText(label(entry)) + gap;
            }
            float x = area.centerX() - width / 2;
            for (LegendEntry entry : entries) {
                x = drawLegendEntry(canvas, entry, x, area.bottom, box) + gap;
            }
            area.bottom -= box * 2;
        }
    }

    /** Draws the entry from its lower left corner at (x, bottom) and returns where it ends. */
    private float drawLegendEntry(Canvas canvas, LegendEntry entry, float x, float bottom, float box) {
        int textColor = paint.getColor();
        paint.setColor(entry.formColor);
        canvas.drawRect(x, bottom - box, x + box, bottom, paint);
        paint.setColor(textColor);
        canvas.drawText(label(entry), x + box * 1.5f, bottom, paint);
        return x + box * 1.5f + paint.measureText(label(entry));
    }

    private static String label(LegendEntry entry) {
        return entry.label == null ? "" : entry.label;
    }
}
