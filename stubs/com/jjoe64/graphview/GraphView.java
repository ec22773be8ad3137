// Stand-in for GraphView, in the shrunk form MainActivity calls: draws each series as a line.
package com.jjoe64.graphview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.AttributeSet;
import android.view.View;

import com.jjoe64.graphview.a.b;
import com.jjoe64.graphview.a.d;

import java.util.ArrayList;
import java.util.List;

/**
 * Draws each series as a stroked line, with x scaled to the viewport's bounds and y scaled to the
 * range of the visible points, widened by one each way when that range is flat. Unlike GraphView,
 * it draws no grid lines or axis labels, only the vertical title, and its legend draws nothing.
 */
public class GraphView extends View {

    final List<d<?>> series = new ArrayList<>();
    private final Viewport viewport = new Viewport();
    private final GridLabelRenderer gridLabelRenderer = new GridLabelRenderer();
    private LegendRenderer legendRenderer = new LegendRenderer(this);
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public GraphView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Adds a series. */
    public void a(d<?> s) {
        series.add(s);
        s.attach(this);
        invalidate();
    }

    public Viewport getViewport() {
        return viewport;
    }

    public GridLabelRenderer getGridLabelRenderer() {
        return gridLabelRenderer;
    }

    public LegendRenderer getLegendRenderer() {
        return legendRenderer;
    }

    public void setLegendRenderer(LegendRenderer legendRenderer) {
        this.legendRenderer = legendRenderer;
    }

    public int getGraphContentLeft() {
        return getPaddingLeft() + (gridLabelRenderer.c == null ? 0 : gridLabelRenderer.c);
    }

    public int getGraphContentTop() {
        return getPaddingTop();
    }

    public int getGraphContentWidth() {
        return getWidth() - getPaddingRight() - getGraphContentLeft();
    }

    public int getGraphContentHeight() {
        return getHeight() - getPaddingBottom() - getGraphContentTop();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        double minX = viewport.minX, maxX = viewport.maxX;
        double minY = Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (d<?> s : series)
            for (b p : s.points)
                if (p.x >= minX && p.x <= maxX) {
                    minY = Math.min(minY, p.y);
                    maxY = Math.max(maxY, p.y);
                }
        if (minY == maxY) {
            minY -= 1;
            maxY += 1;
        }
        float left = getGraphContentLeft(), top = getGraphContentTop();
        float width = getGraphContentWidth(), height = getGraphContentHeight();
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(4f);
        for (d<?> s : series) {
            Path path = new Path();
            boolean first = true;
            for (b p : s.points) {
                if (p.x < minX || p.x > maxX) continue;
                float x = left + (float) ((p.x - minX) / (maxX - minX)) * width;
                float y = top + height - (float) ((p.y - minY) / (maxY - minY)) * height;
                if (first) path.moveTo(x, y);
                else path.lineTo(x, y);
                first = false;
            }
            paint.setColor(s.d);
            canvas.drawPath(path, paint);
        }
        if (gridLabelRenderer.h != null) {
            paint.setStyle(Paint.Style.FILL);
            paint.setColor(Color.DKGRAY);
            paint.setTextSize(30f);
            paint.setTextAlign(Paint.Align.CENTER);
            canvas.save();
            canvas.rotate(-90f, left / 2, top + height / 2);
            canvas.drawText(gridLabelRenderer.h, left / 2, top + height / 2, paint);
            canvas.restore();
            paint.setTextAlign(Paint.Align.LEFT);
        }
        legendRenderer.draw(canvas);
    }
}
