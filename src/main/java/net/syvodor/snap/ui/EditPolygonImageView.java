/*
 * Shows an image with a four-corner polygon over it, which the user reshapes by dragging corner
 * handles or edge-midpoint handles, and which turns in 90-degree steps. The polygon passed in by
 * callers is turned into view-space `corners` by the helper in setPolygon and onImageSizeUpdated,
 * and getPolygon turns it back. On touch, ACTION_DOWN picks a handle, ACTION_MOVE moves it, and
 * ACTION_UP clears the pick; a dragged edge can snap to lines given through setLines. dispatchDraw
 * draws edges and handles shifted by offsetX/offsetY, the margins around the fitted image.
 */
package net.syvodor.snap.ui;

import android.animation.Animator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.view.MotionEvent;

import io.gallero.sdk.GalleroSDKInitializer;
import io.gallero.sdk.util.ImageViewScaleUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.PriorityQueue;

import net.syvodor.snap.R;
import net.syvodor.snap.licensing.LicenseManager;
import net.syvodor.snap.lib.detector.Line2D;
import net.syvodor.snap.util.bitmap.BitmapUtils;
import net.syvodor.snap.util.snap.PolygonHelper;

import org.jetbrains.annotations.Nullable;

public class EditPolygonImageView extends AppCompatImageView {

    /**
     * The edge wiring and all corner loops use this count with modulo arithmetic, so every index
     * stays within 0..3.
     */
    private static final int CORNERS_COUNT = 4;
    /**
     * The whole image as fractions from 0 to 1, listed top-left, top-right, bottom-right,
     * bottom-left with y pointing down; this is the same order the angle sort gives.
     */
    public static final List<PointF> DEFAULT_POLYGON = new ArrayList<PointF>() {{
        add(new PointF(0f, 0f));
        add(new PointF(1f, 0f));
        add(new PointF(1f, 1f));
        add(new PointF(0f, 1f));
    }};

    private final int edgeColor;
    private final int edgeColorOnLine;
    private final Drawable cornerDrawable;
    private final Drawable edgeDrawable;
    private Bitmap cornerBitmap;
    private Bitmap edgeBitmap;
    // Tolerance in pixels for magnetic lines.
    private final float magneticLineTreshold;
    private float polygonStrokeWidth;
    private int handleSize;

    /**
     * Empty until setPolygon gets a non-empty list, and while empty nothing is drawn. The caller's
     * list is kept by reference, and getPolygon writes the edited corners back into it.
     */
    private List<PointF> polygon;
    @Nullable
    private MagnifierView magnifierView;

    private Paint paint;
    private Paint paintOnLine;
    private Paint handlePaint;
    private PolygonHelper polygonHelper;
    /**
     * One of the PointF objects in corners, not a copy, so moving it also moves both edges that
     * share it. ACTION_DOWN sets it and ACTION_UP or ACTION_CANCEL clears it.
     */
    private PointF selectedCorner;
    private Edge selectedEdge;
    /**
     * Four PointF objects in coordinates relative to the fitted image's top-left corner. The Edge
     * objects hold these same instances, so the sorting in ensureCornersOrder must be followed by
     * ensureEdgesOrder.
     */
    private List<PointF> corners;

    /**
     * Centroid of the corners, read by the pointsQueue comparator; calculateMean must refresh it
     * before each sort.
     */
    private float meanX;
    private float meanY;

    /**
     * Margin between the view border and the centred image. Touch coordinates subtract it and
     * drawing adds it back through canvas.translate.
     */
    private float offsetX;
    private float offsetY;

    private List<Edge> edges;
    @Nullable
    private EditPolygonAnimationEndListener editPolygonAnimationEndListener = null;

    private float rotationScale = 1.0f;

    /**
     * All four lists are rebuilt together in setLines, so index i in a Line2D list and in its
     * matching LineEquation list come from the same input line; the touch code depends on this
     * pairing.
     */
    private final List<Line2D> horizontalLines2D = new ArrayList<>();
    private final List<Line2D> verticalLines2D = new ArrayList<>();
    private final List<LineEquation> horizontalLines = new ArrayList<>();
    private final List<LineEquation> verticalLines = new ArrayList<>();

    /**
     * Hold the selected edge's endpoints from before the current move event, so
     * restoreSelectedEdge can undo a move that found no intersection.
     */
    private PointF tmpPointA = new PointF();
    private PointF tmpPointB = new PointF();

    /**
     * Sorts corners by angle around the mean. With screen y pointing down, a rising atan2 goes
     * clockwise: for mean (50,50), the corners (0,0), (100,0), (100,100) and (0,100) get -3pi/4,
     * -pi/4, pi/4 and 3pi/4, so they come out top-left, top-right, bottom-right, bottom-left.
     */
    private PriorityQueue<PointF> pointsQueue = new PriorityQueue<>(CORNERS_COUNT, new Comparator<PointF>() {
        @Override
        public int compare(PointF lhs, PointF rhs) {
            return compareByAngle(lhs, rhs);
        }

        public int compareByAngle(PointF pointA, PointF pointB) {
            return Double.compare(Math.atan2(pointA.y - meanY, pointA.x - meanX),
                    Math.atan2(pointB.y - meanY, pointB.x - meanX));
        }
    });

    private float[] imageMatrix = new float[9];
    /**
     * Square of side handleSize centred on the touch, in corner coordinates; a handle counts as
     * hit when its point lies inside.
     */
    private RectF touchRect = new RectF();
    /**
     * Fractions of the fitted image area that handles are clamped into by keepInsideView.
     */
    private final RectF innerBounds = new RectF(0f, 0f, 1f, 1f);

    /**
     * Starting at -1 means the first drawable with a real intrinsic size counts as a change in
     * checkWhetherImageSizeUpdated.
     */
    private int lastKnownImageWidth = -1;
    private int lastKnownImageHeight = -1;

    /**
     * onImageSizeUpdated sets scalePortrait to 1 and scaleLandscape to the landscape fit divided
     * by the portrait fit, so these are view scales relative to the unrotated fit.
     */
    private float scaleLandscape = 1.0f;
    private float scalePortrait = 1.0f;

    /**
     * Throws unless an SDK initializer has run and the license is active, so the view cannot be
     * inflated before both. It then reads styled attributes and builds the four edges over shared
     * corner objects.
     */
    public EditPolygonImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        if (!GalleroSDKInitializer.isInitialized() && !net.syvodor.snap.GalleroSDKInitializer.isInitialized()) {
            throw new IllegalStateException("Gallero SDK is not initialized. Please use GalleroSDKInitializer.class for the first SDK initialization.");
        }

        if (!LicenseManager.getInstance().isLicenseActive()) {
            throw new RuntimeException("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.");
        }

        // The finally block recycles the TypedArray even if a read throws. edgeColorOnLine falls
        // back to edgeColor when that attribute is not set.
        final TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.EditPolygonImageView, 0, 0);
        try {
            edgeColor = typedArray.getColor(R.styleable.EditPolygonImageView_edgeColor, 0);
            edgeColorOnLine = typedArray.getColor(R.styleable.EditPolygonImageView_edgeColorOnLine, edgeColor);
            cornerDrawable = typedArray.getDrawable(R.styleable.EditPolygonImageView_cornerImageSrc);
            edgeDrawable = typedArray.getDrawable(R.styleable.EditPolygonImageView_edgeImageSrc);
            magneticLineTreshold = typedArray.getDimension(R.styleable.EditPolygonImageView_magneticLineTreshold, getResources().getDimension(R.dimen.magnetic_line_treshold));
            polygonStrokeWidth = typedArray.getDimension(R.styleable.EditPolygonImageView_editPolygonStrokeWidth, getResources().getDimension(R.dimen.polygon_stroke_width));
            handleSize = typedArray.getDimensionPixelSize(R.styleable.EditPolygonImageView_editPolygonHandleSize, getResources().getDimensionPixelSize(R.dimen.edit_polygon_handle_size));
        } finally {
            typedArray.recycle();
        }

        // An empty list makes dispatchDraw and getPolygon skip polygon work until setPolygon
        // supplies corners.
        polygon = Collections.emptyList();

        paint = new Paint();
        paint.setColor(edgeColor);
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(polygonStrokeWidth);
        paint.setAntiAlias(true);
        paint.setStrokeCap(Paint.Cap.SQUARE);

        paintOnLine = new Paint();
        paintOnLine.setColor(edgeColorOnLine);
        paintOnLine.setStyle(Paint.Style.STROKE);
        paintOnLine.setStrokeWidth(polygonStrokeWidth);
        paintOnLine.setAntiAlias(true);
        paintOnLine.setStrokeCap(Paint.Cap.SQUARE);

        handlePaint = new Paint();
        handlePaint.setAntiAlias(true);
        handlePaint.setFilterBitmap(true);

        polygonHelper = new PolygonHelper();

        corners = new ArrayList<>();

        for (int i = 0; i < CORNERS_COUNT; i++) {
            corners.add(new PointF());
        }

        // For edge i, start is corner i and end is corner i+1, previousCorner is the other
        // neighbour of start and oppositeCorner the other neighbour of end. For example, edge 0
        // runs from corner 0 to corner 1, with corner 3 as previous and corner 2 as opposite;
        // these neighbours later define the lines its endpoints slide along.
        edges = new ArrayList<>();
        for (int i = 0; i < corners.size(); i++) {
            final Edge edge = new Edge();
            edge.start = corners.get(i);
            edge.end = corners.get((i + 1) % CORNERS_COUNT);
            edge.previousCorner = corners.get((i + 3) % CORNERS_COUNT);
            edge.oppositeCorner = corners.get((i + 2) % CORNERS_COUNT);
            edges.add(edge);
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // The handle bitmaps exist only while the view is attached: they are created here and
        // recycled on detach, so drawing relies on attachment.
        cornerBitmap = BitmapUtils.drawableToBitmap(cornerDrawable);
        edgeBitmap = BitmapUtils.drawableToBitmap(edgeDrawable);
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        cornerBitmap.recycle();

        edgeBitmap.recycle();
        editPolygonAnimationEndListener = null;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // A new view size changes the fit scales and centring offsets, so they are recomputed
        // after every measure.
        onImageSizeUpdated();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
    }

    /**
     * The work is posted to the UI thread queue and runs after calls already waiting there. An
     * empty list is ignored and the old polygon stays; otherwise the corners are recomputed and
     * the view redrawn.
     */
    public void setPolygon(final List<PointF> polygon) {
        post(new Runnable() {
            @Override
            public void run() {
                if (!polygon.isEmpty()) {
                    EditPolygonImageView.this.polygon = polygon;
                    if (!corners.isEmpty()) {
                        polygonHelper.getDrawingPolygon(polygon, corners);
                    }
                    invalidate();
                }
            }
        });
    }

    /**
     * Writes the current corners back into the stored list in place and returns that same list,
     * which is also the one the caller passed to setPolygon.
     */
    public List<PointF> getPolygon() {
        if (!corners.isEmpty() && !polygon.isEmpty()) {
            polygonHelper.getPolygonFromDrawingPolygon(corners, polygon);
        }

        return polygon;
    }

    @Override
    public void setRotation(float rotation) {
        // Angles that are not a multiple of 90 are ignored entirely; the view does not turn.
        if (rotation % 90.0f != 0) {
            return;
        }
        final float currentRotation = getRotation();
        final float rotationDiff = currentRotation - rotation;
        // Picks the portrait or landscape scale for the target. Going from 0 to 90 gives a
        // difference of -90, and getRotationScale(0, -90) yields 90, which is an odd quarter-turn,
        // so the landscape scale is used.
        final float scale = getRotationScale(getRotation(), rotationDiff);
        if (magnifierView != null) {
            magnifierView.setImageRotation(rotation);
        }
        setScaleX(scale);
        setScaleY(scale);
        invalidate();
        super.setRotation(rotation);
    }

    /**
     * Posted like setPolygon. Each line's points are copied into new PointF objects, so later
     * changes to the caller's lines do not reach the view. Each call replaces both sets of snap
     * lines completely.
     */
    public void setLines(final List<Line2D> horizontalLines, final List<Line2D> verticalLines) {
        post(new Runnable() {
            @Override
            public void run() {
                List<Line2D> lines = new ArrayList<>(horizontalLines.size());
                for (Line2D line : horizontalLines) {
                    lines.add(new Line2D(new PointF(line.getStart().x, line.getStart().y),
                            new PointF(line.getEnd().x, line.getEnd().y)));
                }
                horizontalLines2D.clear();
                horizontalLines2D.addAll(polygonHelper.scaleLines(lines));
                EditPolygonImageView.this.horizontalLines.clear();

                for (Line2D line : lines) {
                    final LineEquation lineEquation = new LineEquation();
                    lineEquation.setFromPoints(line.getStart(), line.getEnd());
                    EditPolygonImageView.this.horizontalLines.add(lineEquation);
                }

                lines = new ArrayList<>(verticalLines.size());

                for (Line2D line : verticalLines) {
                    lines.add(new Line2D(new PointF(line.getStart().x, line.getStart().y),
                            new PointF(line.getEnd().x, line.getEnd().y)));
                }
                verticalLines2D.clear();
                verticalLines2D.addAll(polygonHelper.scaleLines(lines));
                EditPolygonImageView.this.verticalLines.clear();

                for (Line2D line : lines) {
                    final LineEquation lineEquation = new LineEquation();
                    lineEquation.setFromPoints(line.getStart(), line.getEnd());
                    EditPolygonImageView.this.verticalLines.add(lineEquation);
                }
            }
        });
    }

    /**
     * Only changes the paint; the new colour shows on the next redraw.
     */
    public void setEdgeColor(int color) {
        paint.setColor(color);
    }

    public void setEdgeColorOnLine(int color) {
        paintOnLine.setColor(color);
    }

    /**
     * Both paints get the same width, so a snapped edge is drawn as thick as a free one.
     */
    public void setEdgeWidth(float stroke) {
        polygonStrokeWidth = stroke;
        paint.setStrokeWidth(stroke);
        paintOnLine.setStrokeWidth(polygonStrokeWidth);
    }

    /**
     * Works only from a multiple of 90. It animates a 90-degree turn together with the scale for
     * the new orientation, so the rotated image still fits the view. For example, from 0,
     * getRotationScale(0, 90) gives a quarter-turn count of 1, which selects the landscape scale.
     */
    public void rotateClockwise() {
        final float rotation = getRotation();
        if (rotation % 90.0f != 0.0f) {
            return;
        }
        final float rotationScale = getRotationScale(rotation, 90f);
        animate().rotationBy(90).scaleX(rotationScale).scaleY(rotationScale).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (magnifierView != null) {
                    magnifierView.setImageRotation(getRotation());
                }
                if (editPolygonAnimationEndListener != null) {
                    editPolygonAnimationEndListener.onAnimationEnded();
                }
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();
    }

    /**
     * Mirror of rotateClockwise with -90; from 0 the target is -90, which also selects the
     * landscape scale.
     */
    public void rotateCounterClockwise() {
        final float rotation = getRotation();
        if (rotation % 90.0f != 0.0f) {
            return;
        }
        final float rotationScale = getRotationScale(rotation, -90f);
        animate().rotationBy(-90).scaleX(rotationScale).scaleY(rotationScale).setListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                if (magnifierView != null) {
                    magnifierView.setImageRotation(getRotation());
                }
                if (editPolygonAnimationEndListener != null) {
                    editPolygonAnimationEndListener.onAnimationEnded();
                }
                invalidate();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        }).start();
    }

    /**
     * Counts quarter-turns in the target angle: an even count means portrait and an odd count
     * means landscape. For example, 270 + 90 gives 360 % 360 = 0, which is portrait, and 180 - 90
     * gives 90, which is landscape. Java's % keeps the sign of the dividend, so Math.abs turns -90
     * into 90.
     */
    private float getRotationScale(float currentRotation, float rotationDelta) {
        final float newRotation = Math.abs((currentRotation + rotationDelta) % 360.0f);
        final float transformedRotation = newRotation / 90.0f;
        if (transformedRotation % 2.0f == 0.0f) {
            return scalePortrait;
        } else {
            return scaleLandscape;
        }
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Runs before drawing, so a drawable swapped since the last frame gets fresh offsets and
        // corners before the polygon is drawn.
        checkWhetherImageSizeUpdated();
        if (polygon.isEmpty()) {
            return;
        }

        canvas.save();
        // Corners are relative to the image's top-left corner, so shifting the canvas by the
        // margins lines them up with the image on screen.
        canvas.translate(offsetX, offsetY);

        for (Edge edge : edges) {
            // Edges snapped to a detected line are drawn with the on-line colour.
            final Paint currentPaint = edge.onLine ? paintOnLine : paint;
            canvas.drawLine(edge.start.x, edge.start.y, edge.end.x, edge.end.y, currentPaint);
        }

        // While a corner is dragged, only that corner's handle and the magnifier are drawn; while
        // an edge is dragged, only its midpoint handle; when nothing is selected, every handle is
        // drawn.
        if (selectedCorner != null) {
            drawHandle(canvas, selectedCorner, cornerBitmap, 0);
            canvas.save();
            canvas.translate(-offsetX, -offsetY);
            if (magnifierView != null) {
                // Converts the corner into a fraction of the image area. For example, x = 150 in a
                // 400-wide view with offsetX 50 gives 150 / 300 = 0.5.
                final PointF touchPoint = new PointF(selectedCorner.x / (getWidth() - 2 * offsetX), selectedCorner.y / (getHeight() - 2 * offsetY));
                magnifierView.drawMagnifier(touchPoint);
            }

            canvas.restore();
        } else if (selectedEdge != null) {
            drawHandle(canvas, selectedEdge.getMidpoint(), edgeBitmap, selectedEdge.getAngle());
        } else {
            for (Edge edge : edges) {
                drawHandle(canvas, edge.getMidpoint(), edgeBitmap, edge.getAngle());
            }
            for (PointF corner : corners) {
                drawHandle(canvas, corner, cornerBitmap, 0);
            }
        }

        canvas.restore();
    }

    /**
     * Compares intrinsic sizes with the last seen ones and calls onImageSizeUpdated only when they
     * differ. With no drawable, nothing is done.
     */
    private void checkWhetherImageSizeUpdated() {
        final Drawable drawable = getDrawable();
        if (drawable == null) {
            return;
        }
        if (drawable.getIntrinsicWidth() != lastKnownImageWidth || drawable.getIntrinsicHeight() != lastKnownImageHeight) {
            lastKnownImageWidth = drawable.getIntrinsicWidth();
            lastKnownImageHeight = drawable.getIntrinsicHeight();
            onImageSizeUpdated();
        }
    }

    /**
     * Centres the bitmap on the point, turns it by rotation degrees around that point, and scales
     * it by the inverse of the current view scale. For example, a landscape scale of 0.75 draws
     * the bitmap at about 1.33, so the handle keeps about the same size on screen.
     */
    private void drawHandle(Canvas canvas, PointF point, Bitmap bitmap, float rotation) {
        canvas.save();
        if (rotation != 0) {
            canvas.rotate(rotation, point.x, point.y);
        }
        // A delta of 0 makes getRotationScale return the scale for the current angle.
        final float scale = 1.0f / getRotationScale(getRotation(), 0);
        canvas.scale(scale, scale, point.x, point.y);
        canvas.drawBitmap(bitmap, point.x - (bitmap.getWidth() >> 1), point.y - (bitmap.getHeight() >> 1), handlePaint);
        canvas.restore();
    }

    /**
     * Clamps the point into innerBounds, scaled to the image area. For example, with a 400-wide
     * view and offsetX 50 the area is 300 wide, so with bounds 0..1 an x of 320 becomes 300.
     */
    private void keepInsideView(PointF point) {
        final float width = getWidth() - 2 * offsetX;
        final float height = getHeight() - 2 * offsetY;
        point.set(Math.max(innerBounds.left * width, Math.min(point.x, innerBounds.right * width)), Math.max(innerBounds.top * height, Math.min(point.y, innerBounds.bottom * height)));
    }

    /**
     * Keeps the handles within these fractions of the image (the whole image until set).
     */
    public void setInnerBounds(RectF bounds) {
        innerBounds.set(bounds);
    }

    /**
     * Tracks the finger in corner coordinates during an edge drag. It starts at the edge midpoint
     * and moves by each touch delta, so snapping distances and free moves follow the finger even
     * after the edge was clamped or snapped.
     */
    private PointF finger = new PointF();
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                // Half the handle size on each side of the touch, so the hit square is handleSize
                // wide.
                int handleSizeHalf = handleSize >> 1;
                touchRect.set(event.getX() - offsetX - handleSizeHalf, event.getY() - offsetY - handleSizeHalf, event.getX() - offsetX + handleSizeHalf, event.getY() - offsetY + handleSizeHalf);

                // Check corners first.
                for (PointF corner : corners) {
                    // Corners are checked before edges, so when both are within reach, the first
                    // corner in list order wins.
                    if (touchRect.contains(corner.x, corner.y)) {
                        selectedCorner = corner;
                        invalidate();
                        return true;
                    }
                }

                // Check edges.
                for (Edge edge : edges) {
                    final PointF middle = edge.getMidpoint();
                    if (touchRect.contains(middle.x, middle.y)) {
                        selectedEdge = edge;
                        // Raw view coordinates are fine here, because only differences between
                        // touches are used and the offset cancels out.
                        edge.lastTouchX = event.getX();
                        edge.lastTouchY = event.getY();

                        // The bound lines run along the two neighbouring edges and are fixed once
                        // at touch-down. During the drag, the endpoints slide along them, so the
                        // neighbours keep their direction.
                        edge.startBound.setFromPoints(edge.start, edge.previousCorner);
                        edge.endBound.setFromPoints(edge.end, edge.oppositeCorner);

                        finger.set(middle.x, middle.y);

                        invalidate();
                        return true;
                    }
                }
                return false;
            }
            // A move with nothing selected is still consumed and returns true.
            case MotionEvent.ACTION_MOVE:
                if (selectedCorner != null) {
                    selectedCorner.set(event.getX() - offsetX, event.getY() - offsetY);
                    keepInsideView(selectedCorner);
                    ensureNoPolygonIntersection();
                    invalidate();
                } else if (selectedEdge != null) {
                    final float deltaX = event.getX() - selectedEdge.lastTouchX;
                    final float deltaY = event.getY() - selectedEdge.lastTouchY;

                    finger.offset(deltaX, deltaY);

                    // Saves the endpoints so that a failed intersection can put the edge back.
                    tmpPointA.set(selectedEdge.start);
                    tmpPointB.set(selectedEdge.end);

                    double minDistance = Double.MAX_VALUE;
                    Line2D bestLine = null;
                    // Picks the line set from the edge's direction. For example, dx 100 and dy 20
                    // means mostly horizontal, so only horizontal lines are candidates.
                    if (selectedEdge.isMostlyHorizontal()) {
                        for (int i = 0; i < horizontalLines.size(); i++) {
                            // Finds the line nearest to the finger by perpendicular distance, then
                            // takes the Line2D at the same index as the snap target.
                            final double currentDistance = horizontalLines.get(i).distanceTo(finger);
                            if (currentDistance < minDistance) {
                                minDistance = currentDistance;
                                bestLine = horizontalLines2D.get(i);
                            }
                        }
                    } else {
                        for (int i = 0; i < verticalLines.size(); i++) {
                            final double currentDistance = verticalLines.get(i).distanceTo(finger);
                            if (currentDistance < minDistance) {
                                minDistance = currentDistance;
                                bestLine = verticalLines2D.get(i);
                            }
                        }
                    }

                    // Within the threshold, the edge takes the snap line's endpoints, and the
                    // intersections below then trim them to the neighbouring edges. Otherwise the
                    // edge is shifted so its midpoint lands on the finger.
                    if (bestLine != null && minDistance < magneticLineTreshold) {
                        selectedEdge.start.set(bestLine.getStart());
                        selectedEdge.end.set(bestLine.getEnd());
                        selectedEdge.onLine = true;
                    } else {
                        selectedEdge.onLine = false;
                        final PointF middle = selectedEdge.getMidpoint();
                        // For example, finger (120,80) and midpoint (100,80) give a shift of
                        // (20,0) applied to both endpoints.
                        final float shiftX = finger.x - middle.x;
                        final float shiftY = finger.y - middle.y;
                        selectedEdge.start.offset(shiftX, shiftY);
                        selectedEdge.end.offset(shiftX, shiftY);
                    }

                    // At this point point A and B are fixed for sure and we have to find the best
                    // movement direction for them.
                    selectedEdge.line.setFromPoints(selectedEdge.start, selectedEdge.end);
                    // intersect returns the shared intersectionPoint of selectedEdge.line, so its
                    // value is copied into start before the second call overwrites it.
                    PointF intersection = selectedEdge.line.intersect(selectedEdge.startBound);
                    // A NaN or infinite coordinate means there is no usable intersection. The edge
                    // goes back to where it was before this move event, and the event is not
                    // consumed.
                    if (Float.isNaN(intersection.x) || Float.isNaN(intersection.y)
                            || Float.isInfinite(intersection.x) || Float.isInfinite(intersection.y)) {
                        restoreSelectedEdge();
                        return false;
                    }
                    // start is a shared corner object, so this also moves the end of the
                    // neighbouring edge.
                    selectedEdge.start.set(intersection);

                    intersection = selectedEdge.line.intersect(selectedEdge.endBound);
                    if (Float.isNaN(intersection.x) || Float.isNaN(intersection.y)
                            || Float.isInfinite(intersection.x) || Float.isInfinite(intersection.y)) {
                        restoreSelectedEdge();
                        return false;
                    }
                    selectedEdge.end.set(intersection);

                    // Clamping comes after the intersections, so it can pull an endpoint off its
                    // bound line near the image border.
                    keepInsideView(selectedEdge.start);
                    keepInsideView(selectedEdge.end);
                    // Updated only after a successful move; after a failed one, the next delta is
                    // measured from the last successful event.
                    selectedEdge.lastTouchX = event.getX();
                    selectedEdge.lastTouchY = event.getY();
                    invalidate();
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // Ends any drag and erases the magnifier, so the idle handles are drawn again.
                selectedCorner = null;
                selectedEdge = null;
                if (magnifierView != null) {
                    magnifierView.eraseMagnifier();
                }
                invalidate();
                return true;
        }
        // Other actions, such as multi-touch pointer actions whose getAction value carries index
        // bits, go to the base class.
        return super.onTouchEvent(event);
    }

    /**
     * Puts back the endpoints saved in tmpPointA and tmpPointB and rebuilds the edge's line;
     * finger is left where it is.
     */
    private void restoreSelectedEdge() {
        selectedEdge.start.set(tmpPointA);
        selectedEdge.end.set(tmpPointB);
        selectedEdge.line.setFromPoints(selectedEdge.start, selectedEdge.end);
    }

    /**
     * Called after each corner move. When a corner is dragged past another, re-sorting by angle
     * keeps the quadrilateral from crossing itself. The edges are rewired only if the order
     * actually changed.
     */
    private void ensureNoPolygonIntersection() {
        // The comparator reads meanX and meanY, so the mean must be current before corners are
        // sorted.
        calculateMean();

        final boolean changedCorners = ensureCornersOrder();
        if (!changedCorners) {
            return;
        }

        ensureEdgesOrder();
    }

    /**
     * Reorder the currently displayed polygon in a clock wise manner.
     *
     * @return <code>true</code> if corners order was changed
     */
    private boolean ensureCornersOrder() {
        // remove() is called exactly four times below, so the queue is empty again before each
        // sort.
        pointsQueue.addAll(corners);

        boolean changedCorners = false;
        for (int i = 0; i < CORNERS_COUNT; i++) {
            final PointF corner = pointsQueue.remove();
            // PointF.equals compares coordinates, so a change counts when the corner now at index
            // i differs in position from the one that was there.
            if (!corner.equals(corners.get(i))) {
                changedCorners = true;
            }
            // The same PointF objects are only reordered, so selectedCorner still refers to the
            // corner being dragged.
            corners.set(i, corner);
        }
        return changedCorners;
    }

    /**
     * Plain average of the four corners, for example (0,0), (100,0), (100,100) and (0,100) give
     * (50,50).
     */
    private void calculateMean() {
        float sumX = 0;
        float sumY = 0;
        for (int i = 0; i < CORNERS_COUNT; i++) {
            final PointF corner = corners.get(i);
            sumX += corner.x;
            sumY += corner.y;
        }

        meanX = sumX / CORNERS_COUNT;
        meanY = sumY / CORNERS_COUNT;
    }

    /**
     * Uses the same index wiring as the constructor, so each edge again spans two neighbouring
     * corners after a re-sort.
     */
    private void ensureEdgesOrder() {
        for (int i = 0; i < CORNERS_COUNT; i++) {
            final Edge edge = edges.get(i);
            edge.start = corners.get(i);
            edge.end = corners.get((i + 1) % CORNERS_COUNT);
            edge.previousCorner = corners.get((i + 3) % CORNERS_COUNT);
            edge.oppositeCorner = corners.get((i + 2) % CORNERS_COUNT);
        }
    }

    /**
     * Resets the offsets, computes fit scales for 0 and 90 degrees from the drawable size times
     * the current view scale, centres the fitted image, and passes its pixel size to the helper.
     * It then makes the scales relative to portrait and recomputes the corners from the polygon.
     */
    private void onImageSizeUpdated() {
        if (getDrawable() == null) {
            return;
        }

        offsetX = 0;
        offsetY = 0;

        getImageMatrix().getValues(imageMatrix);

        final Drawable drawable = getDrawable();

        final int bitmapWidth = drawable.getIntrinsicWidth();
        final int bitmapHeight = drawable.getIntrinsicHeight();
        final RectF scaledDrawableRect = new RectF(0, 0, bitmapWidth * getScaleX(), bitmapHeight * getScaleY());
        scalePortrait = ImageViewScaleUtils.getFitScale(this, 0, scaledDrawableRect) * getScaleX();
        scaleLandscape = ImageViewScaleUtils.getFitScale(this, 90, scaledDrawableRect) * getScaleY();

        if (scalePortrait * bitmapWidth < getWidth()) {
            // For example, a 1080-wide view showing a 2000-wide bitmap at 0.5 gives (1080 - 1000)
            // >> 1 = 40 on each side.
            offsetX = (getWidth() - (int) (scalePortrait * bitmapWidth)) >> 1;
        }

        if (scalePortrait * bitmapHeight < getHeight()) {
            offsetY = (getHeight() - (int) (scalePortrait * bitmapHeight)) >> 1;
        }

        polygonHelper.setImageSize((int) (bitmapWidth * scalePortrait), (int) (bitmapHeight * scalePortrait));
        // For example, a portrait fit of 0.5 and a landscape fit of 0.375 become 1 and 0.75, so
        // the unrotated view runs at scale 1 and a rotated one shrinks by 0.75.
        scaleLandscape = scaleLandscape / scalePortrait;
        scalePortrait = 1.0f;
        // At 90 or 270 degrees, either way round, the view is currently landscape, so the new
        // landscape scale is applied right away.
        if (Math.abs((getRotation() / 90.0f) % 2.0f) == 1.0f) {
            setScaleX(scaleLandscape);
            setScaleY(scaleLandscape);
        }

        if (!polygon.isEmpty()) {
            polygonHelper.getDrawingPolygon(polygon, corners);
        }
    }

    /**
     * Package-private; the magnifier is told the rotation and the selected corner position while a
     * corner is dragged.
     */
    void setMagnifier(MagnifierView magnifier) {
        this.magnifierView = magnifier;
        invalidate();
    }

    /**
     * start, end and the two neighbours refer to objects in corners, so an edge reads and moves
     * the shared corners directly.
     */
    private class Edge {
        private PointF start;
        private PointF end;

        private PointF previousCorner;
        private PointF oppositeCorner;

        private float lastTouchX;
        private float lastTouchY;
        /**
         * Reused on every move so that no LineEquation objects are created per touch event.
         */
        private LineEquation line = new LineEquation();
        private LineEquation startBound = new LineEquation();
        private LineEquation endBound = new LineEquation();

        /**
         * getMidpoint overwrites and returns this one object, so callers copy it or use it before
         * the next call.
         */
        private PointF midpoint = new PointF();
        private boolean onLine = false;

        /**
         * Direction of the edge in degrees plus 90, used to turn the edge handle. For example, a
         * left-to-right horizontal edge gives 90 and a top-to-bottom vertical edge gives 180.
         */
        float getAngle() {
            return (float) (Math.toDegrees(Math.atan2(end.y - start.y, end.x - start.x)) + 90);
        }

        PointF getMidpoint() {
            midpoint.x = (start.x + end.x) / 2.0f;
            midpoint.y = (start.y + end.y) / 2.0f;
            return midpoint;
        }

        boolean isMostlyHorizontal() {
            final float dx = end.x - start.x;
            final float dy = end.y - start.y;
            // A tie, such as a 45-degree edge, counts as vertical.
            return Math.abs(dx) > Math.abs(dy);
        }
    }

    /**
     * Stores a line as A*x + B*y + C = 0, built from two points.
     */
    private class LineEquation {
        private double coeffA;
        private double coeffB;
        private double coeffC;
        private PointF intersectionPoint = new PointF();

        /**
         * @param other the line to intersect current one
         * @return the intersection point of two given lines
         */
        PointF intersect(LineEquation other) {
            // Solves the two equations with Cramer's rule. Parallel lines give a zero denominator
            // and so an infinite or NaN result, which the touch code checks for.
            intersectionPoint.x = (float) ((coeffC * other.coeffB - coeffB * other.coeffC) / (coeffB * other.coeffA - coeffA * other.coeffB));
            intersectionPoint.y = (float) ((other.coeffC * coeffA - coeffC * other.coeffA) / (coeffB * other.coeffA - coeffA * other.coeffB));
            return intersectionPoint;
        }

        void setFromPoints(PointF start, PointF end) {
            // For example, start (0,5) and end (10,5) give A = 0, B = 10 and C = -50, that is 10y
            // - 50 = 0, or y = 5.
            coeffA = start.y - end.y;
            coeffB = end.x - start.x;
            coeffC = start.x * (end.y - start.y) + start.y * (start.x - end.x);
        }

        double distanceTo(PointF point) {
            // If both points were the same, A and B are 0 and the distance is reported as 0.
            if (coeffA == 0 && coeffB == 0) {
                return 0.0;
            }
            final double lineSquaredNorm = coeffA * coeffA + coeffB * coeffB;
            // Perpendicular distance. For example, y = 5 stored as (0, 10, -50) and the point
            // (3,8) give |80 - 50| / 10 = 3.
            return Math.abs(coeffA * point.x + coeffB * point.y + coeffC) / Math.sqrt(lineSquaredNorm);
        }
    }

    /**
     * onDetachedFromWindow clears this listener, so it must be set again after the view is
     * reattached.
     */
    public void setEditPolygonAnimationEndListener(EditPolygonAnimationEndListener editPolygonAnimationEndListener) {
        this.editPolygonAnimationEndListener = editPolygonAnimationEndListener;
    }

    /**
     * Called after each rotateClockwise or rotateCounterClockwise animation finishes, once the
     * magnifier has the new angle.
     */
    public interface EditPolygonAnimationEndListener {
        void onAnimationEnded();
    }
}
