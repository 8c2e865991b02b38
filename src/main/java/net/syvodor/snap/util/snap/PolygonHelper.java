package net.syvodor.snap.util.snap;

import android.graphics.Point;
import android.graphics.PointF;

import java.util.List;

import net.syvodor.snap.lib.detector.Line2D;

/**
 * Maps polygons and lines between fractions (0..1) of the image and pixels of the image as drawn,
 * whose size is given by setImageSize. Points are changed in place, as views hold them.
 */
public class PolygonHelper {

    // Shortest side, in pixels, of a polygon worth keeping.
    private static final int MIN_SIDE_LENGTH = 10;

    private int imageWidth;
    private int imageHeight;

    /**
     * @return true if the polygon is a quadrilateral whose every side is at least 10 pixels long
     */
    public static boolean checkPolygonSize(List<Point> polygon) {
        if (polygon.size() != 4) {
            return false;
        }
        for (int i = 0; i < 4; i++) {
            final Point a = polygon.get(i);
            final Point b = polygon.get((i + 1) % 4);
            if (Math.hypot(a.x - b.x, a.y - b.y) < MIN_SIDE_LENGTH) {
                return false;
            }
        }
        return true;
    }

    public void setImageSize(int imageWidth, int imageHeight) {
        this.imageWidth = imageWidth;
        this.imageHeight = imageHeight;
    }

    /**
     * Sets each drawing point to the pixel position of the matching polygon point.
     */
    public void getDrawingPolygon(List<PointF> polygon, List<PointF> drawingPolygon) {
        for (int i = 0; i < polygon.size(); i++) {
            drawingPolygon.get(i).set(polygon.get(i).x * imageWidth, polygon.get(i).y * imageHeight);
        }
    }

    /**
     * Sets each polygon point to the fraction of the matching drawing point.
     */
    public void getPolygonFromDrawingPolygon(List<PointF> drawingPolygon, List<PointF> polygon) {
        for (int i = 0; i < drawingPolygon.size(); i++) {
            polygon.get(i).set(drawingPolygon.get(i).x / imageWidth, drawingPolygon.get(i).y / imageHeight);
        }
    }

    /**
     * Scales the lines, given in fractions, to pixels in place.
     *
     * @return the same lines
     */
    public List<Line2D> scaleLines(List<Line2D> lines) {
        for (Line2D line : lines) {
            line.getStart().set(line.getStart().x * imageWidth, line.getStart().y * imageHeight);
            line.getEnd().set(line.getEnd().x * imageWidth, line.getEnd().y * imageHeight);
        }
        return lines;
    }
}
