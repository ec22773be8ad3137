// Stand-in for GraphView's data point, in the shrunk form MainActivity calls.
package com.jjoe64.graphview.a;

public class b {

    public final double x;
    public final double y;

    public b(double x, double y) {
        this.x = x;
        this.y = y;
    }
}
