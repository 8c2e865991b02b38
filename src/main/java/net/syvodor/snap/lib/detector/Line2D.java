/*
 * Holds a segment's two end points by reference: the PointF objects are stored as given, so
 * changing them later moves the segment.
 */
package net.syvodor.snap.lib.detector;

import android.graphics.PointF;

/**
 * A line segment from start to end.
 */
public class Line2D {
    private final PointF start;
    private final PointF end;

    public Line2D(PointF start, PointF end) {
        this.start = start;
        this.end = end;
    }

    public PointF getStart() {
        return start;
    }

    public PointF getEnd() {
        return end;
    }
}
