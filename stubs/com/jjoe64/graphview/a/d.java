// Stand-in for GraphView's line series, in the shrunk form MainActivity calls.
package com.jjoe64.graphview.a;

import com.jjoe64.graphview.GraphView;

import java.util.ArrayList;
import java.util.List;

public class d<E extends b> implements f {

    /** The title. */
    public String c;
    /** The colour. */
    public int d = 0xff0077cc;
    public final List<E> points = new ArrayList<>();
    private GraphView graph;

    /** Called by the graph that shows this series. */
    public void attach(GraphView graph) {
        this.graph = graph;
    }

    /** Appends a point and redraws the graph that shows it. */
    public void a(E point) {
        points.add(point);
        if (graph != null) {
            graph.getViewport().follow(point.x);
            graph.invalidate();
        }
    }

    @Override
    public String e() {
        return c;
    }

    @Override
    public int f() {
        return d;
    }
}
