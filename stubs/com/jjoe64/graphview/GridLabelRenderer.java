// Stand-in for GraphView's GridLabelRenderer, in the shrunk form MainActivity calls.
package com.jjoe64.graphview;

public class GridLabelRenderer {

    /** The width of the vertical label area, left of the plot. */
    public Integer c;
    /** Whether that width is fixed. */
    public boolean d;
    /** The vertical axis title, drawn in the label area when set. */
    public String h;
    public boolean i;
    public boolean j;
}
