// Stand-in for GraphView's series as the legend sees it, in the shrunk form MainActivity calls.
package com.jjoe64.graphview.a;

public interface f {

    /** The title. */
    String e();

    /** The colour. */
    int f();
}
