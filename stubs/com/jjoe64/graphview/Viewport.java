// Stand-in for GraphView's Viewport, in the shrunk form MainActivity calls.
package com.jjoe64.graphview;

public class Viewport {

    double minX;
    double maxX;

    /** Sets the x bounds by hand: the window is always the one set here. */
    public void c() {
    }

    /** Sets the smallest x. */
    public void d(double minX) {
        this.minX = minX;
    }

    /** Sets the largest x. */
    public void c(double maxX) {
        this.maxX = maxX;
    }

    /** Moves the window, keeping its width, so that a point past its right edge stands at it. */
    public void follow(double x) {
        if (x > maxX) {
            minX += x - maxX;
            maxX = x;
        }
    }
}
