/*
 * Overlays the detected document outline on the camera preview. handleResult takes each detected
 * frame, turns its corner fractions by the frame orientation, then swaps the list and the OK flag
 * in under the view's lock and requests a redraw. onDraw reads both under the same lock, scales
 * the fractions to the view's size, fills the closed path and then strokes it. The setters change
 * colours or stroke width and redraw at once.
 */
package net.syvodor.snap.ui;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PointF;
import android.support.v4.content.ContextCompat;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import net.syvodor.snap.R;
import net.syvodor.snap.camera.ContourDetectorFrameHandler;
import net.syvodor.snap.lib.detector.DetectionResult;

/**
 * Draws the polygon the contour detector found in the last preview frame, in its OK colours when
 * the frame's result is OK.
 */
public class PolygonView extends View implements ContourDetectorFrameHandler.ResultHandler {

    private final Paint strokePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused on every draw and reset first, so no Path is allocated per frame.
     */
    private final Path path = new Path();

    private int strokeColor = Color.WHITE;
    /**
     * Defaults to the accent colour in the constructor; the other colours have field defaults, and
     * the fill stays transparent unless set.
     */
    private int strokeColorOK;
    private int fillColor = Color.TRANSPARENT;
    private int fillColorOK = Color.TRANSPARENT;

    // Corners in view fractions (0..1), already turned by the frame orientation.
    private List<PointF> polygon = new ArrayList<>();
    /**
     * Chooses the OK colour pair in onDraw; it is written together with polygon so the two always
     * come from the same frame.
     */
    private boolean ok;

    public PolygonView(Context context, AttributeSet attrs) {
        super(context, attrs);
        strokeColorOK = ContextCompat.getColor(context, R.color.colorAccent);
        strokePaint.setStyle(Paint.Style.STROKE);
        // Dimension resources resolve to pixels, the same unit setStrokeWidth takes.
        strokePaint.setStrokeWidth(getResources().getDimension(R.dimen.polygon_stroke_width));
        fillPaint.setStyle(Paint.Style.FILL);
    }

    public void setStrokeColor(int color) {
        strokeColor = color;
        invalidate();
    }

    public void setStrokeColorOK(int color) {
        strokeColorOK = color;
        invalidate();
    }

    public void setStrokeWidth(int width) {
        strokePaint.setStrokeWidth(width);
        invalidate();
    }

    public void setFillColor(int color) {
        fillColor = color;
        invalidate();
    }

    public void setFillColorOK(int color) {
        fillColorOK = color;
        invalidate();
    }

    @Override
    public boolean handleResult(ContourDetectorFrameHandler.DetectedFrame detectedFrame) {
        // A new list replaces the old one rather than changing it, so a draw already holding the
        // previous list never sees half-turned points.
        final List<PointF> turned = new ArrayList<>(detectedFrame.polygon.size());
        for (PointF point : detectedFrame.polygon) {
            turned.add(turn(point, detectedFrame.frameOrientation));
        }
        synchronized (this) {
            polygon = turned;
            ok = detectedFrame.detectionResult == DetectionResult.OK;
        }
        // postInvalidate, unlike invalidate, may be called from threads other than the UI thread.
        postInvalidate();
        return false;
    }

    // The preview shows the frame turned clockwise by its orientation.
    private static PointF turn(PointF point, int orientation) {
        // Normalises to 0..359, so -90 becomes 270. Values that are not multiples of 90 fall to
        // the default and are left unturned. Example at 90: (0.2, 0.1) becomes (0.9, 0.2).
        switch ((orientation % 360 + 360) % 360) {
            case 90:
                return new PointF(1 - point.y, point.x);
            case 180:
                return new PointF(1 - point.x, 1 - point.y);
            case 270:
                return new PointF(point.y, 1 - point.x);
            default:
                return new PointF(point.x, point.y);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        final List<PointF> polygon;
        final boolean ok;
        synchronized (this) {
            polygon = this.polygon;
            ok = this.ok;
        }
        // An empty polygon draws nothing, which clears the previous outline.
        if (polygon.isEmpty()) {
            return;
        }
        path.reset();
        for (int i = 0; i < polygon.size(); i++) {
            // Fraction times view size: x 0.5 in a 1080-pixel-wide view gives 540.
            final float x = polygon.get(i).x * getWidth();
            final float y = polygon.get(i).y * getHeight();
            if (i == 0) {
                path.moveTo(x, y);
            } else {
                path.lineTo(x, y);
            }
        }
        // Joins the last corner back to the first.
        path.close();
        fillPaint.setColor(ok ? fillColorOK : fillColor);
        strokePaint.setColor(ok ? strokeColorOK : strokeColor);
        // The fill goes first so the stroke stays visible on top of it.
        canvas.drawPath(path, fillPaint);
        canvas.drawPath(path, strokePaint);
    }
}
