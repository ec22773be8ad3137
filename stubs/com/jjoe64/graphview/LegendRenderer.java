// Stand-in for GraphView's LegendRenderer, in the shrunk form MainActivity calls.
package com.jjoe64.graphview;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.util.TypedValue;

import com.jjoe64.graphview.a.f;

import java.util.ArrayList;
import java.util.List;

public class LegendRenderer {

    public static class Styles {
        /** Text size. */
        public float a;
        /** Spacing between rows. */
        public int b = 5;
        /** Padding. */
        public int c = 5;
        /** Width, 0 for auto. */
        public int d;
        /** Background colour. */
        public int e = Color.argb(150, 0, 0, 0);
        /** Margin. */
        public int g = 10;
        /** Align: 1 top, 2 middle, other bottom. */
        public int h = 2;
        /** Fixed position. */
        public Point i;
    }

    /** Whether the legend is shown. */
    public boolean b;
    public final Styles a = new Styles();
    private final GraphView graphView;

    public LegendRenderer(GraphView graphView) {
        this.graphView = graphView;
        a.a = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 15f,
                graphView.getResources().getDisplayMetrics());
    }

    /** The graph's series. */
    public List<f> a() {
        return new ArrayList<f>(graphView.series);
    }

    public void draw(Canvas canvas) {
    }
}
