/*
 * Draws a circular 2x zoom of a document bitmap around a point given as fractions of that bitmap's
 * width and height, with a frame image laid over the circle. setupMagnifier copies the image
 * view's drawable into the inner MagnifierRenderer and links the two views. drawMagnifier and
 * eraseMagnifier then store or clear the point and request a redraw, which dispatchDraw renders.
 * Layout passes the padded view size to the renderer so it can map bitmap pixels to view pixels,
 * and attach and detach create and recycle the frame bitmap.
 */
package net.syvodor.snap.ui;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PointF;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;

import net.syvodor.snap.R;
import net.syvodor.snap.util.bitmap.BitmapUtils;

public class MagnifierView extends View {

    private final Drawable magnifierDrawable;
    private final float magnifierRaduis;
    private final float magnifierMargin;
    private MagnifierRenderer magnifier = new MagnifierRenderer();
    private PointF zoomPoint;
    private Bitmap magnifierFrameBitmap;
    private boolean enableBounding;

    /**
     * Constructor
     *
     * @param context Context used for resources
     * @param attrs   Attributes passed from view creation
     */
    public MagnifierView(Context context, AttributeSet attrs) {
        super(context, attrs);

        // Radius and margin fall back to dimension resources, and bounding defaults to on; recycle
        // runs in finally so the TypedArray is returned even if a lookup throws.
        TypedArray typedArray = context.getTheme().obtainStyledAttributes(attrs, R.styleable.MagnifierView, 0, 0);
        try {
            magnifierDrawable = typedArray.getDrawable(R.styleable.MagnifierView_magnifierImageSrc);
            magnifierRaduis = typedArray.getDimension(R.styleable.MagnifierView_magnifierRadius,
                    getResources().getDimension(R.dimen.magnifier_raduis));
            magnifierMargin = typedArray.getDimension(R.styleable.MagnifierView_magnifierMargin,
                    getResources().getDimension(R.dimen.magnifier_margin));
            enableBounding = typedArray.getBoolean(R.styleable.MagnifierView_magnifierEnableBounding, true);
        } finally {
            typedArray.recycle();
        }
    }

    void drawMagnifier(final PointF zoomPoint) {
        this.zoomPoint = zoomPoint;
        invalidate();
    }

    void eraseMagnifier() {
        zoomPoint = null;
        invalidate();
    }

    /**
     * Use this method to rotate magnifier image
     *
     * @param rotation - degrees of rotation
     */
    public void setImageRotation(float rotation) {
        magnifier.setRotation(rotation);
        invalidate();
    }

    public void setupMagnifier(EditPolygonImageView docImageView) {
        Bitmap bitmapToZoom = BitmapUtils.drawableToBitmap(docImageView.getDrawable());
        magnifier.setBitmap(bitmapToZoom, docImageView.getRotation(), Color.BLACK);
        docImageView.setMagnifier(this);
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        // Reads the field once, so the null check and the draw use the same point.
        PointF zoomPoint = this.zoomPoint;
        if (zoomPoint != null) {
            magnifier.drawMagnified(canvas, zoomPoint);
        } else {
            canvas.drawColor(Color.TRANSPARENT);
        }
    }

    @Override
    public void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Created here and recycled on detach, so the frame bitmap is valid only while the view is
        // attached.
        magnifierFrameBitmap = BitmapUtils.drawableToBitmap(magnifierDrawable);
    }

    @Override
    public void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        magnifierFrameBitmap.recycle();
        magnifierFrameBitmap = null;

        // After this the renderer holds no bitmap, shader or paint until setupMagnifier gives it a
        // bitmap again.
        magnifier.recycle();
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        magnifier.setViewSize(getWidth() - getPaddingLeft() - getPaddingRight(),
                getHeight() - getPaddingTop() - getPaddingBottom());
    }

    public void setEnableBounding(boolean isEnabled) {
        this.enableBounding = isEnabled;
    }

    private class MagnifierRenderer {

        private final float zoomFactor = 2.0f;
        private Paint paint;
        private Bitmap bitmap;
        private BitmapShader shader;
        private Matrix matrix = new Matrix();
        private float scale;
        private float offsetX;
        private float offsetY;
        private int viewWidth;
        private int viewHeight;
        private float rotation; // rotation in degrees

        void setViewSize(int width, int height) {
            this.viewWidth = width;
            this.viewHeight = height;
            // Skipped when no bitmap is set or a side is zero, which avoids dividing by zero;
            // setBitmap calls this again, so layout and setup may happen in either order.
            if (this.bitmap != null && width != 0 && height != 0) {
                // Scale is the larger of the two bitmap-to-view ratios, which fits the whole
                // bitmap inside the view and centres it; a 2000x1000 bitmap in a 500x500 view
                // gives scale 4, a 500x250 image, offsetX 0 and offsetY 125.
                this.scale = Math.max((float) bitmap.getWidth() / (float) viewWidth,
                        (float) bitmap.getHeight() / (float) viewHeight);
                this.offsetX = (viewWidth - bitmap.getWidth() / scale) / 2;
                this.offsetY = (viewHeight - bitmap.getHeight() / scale) / 2;
            }
        }

        void setBitmap(final Bitmap inputBitmap, float rotation, int strokeColor) {
            if (!BitmapUtils.isBitmapValid(inputBitmap)) {
                return;
            }
            if (this.shader != null) {
                recycle();
            }
            // drawOutline paints onto the input bitmap itself, and with CLAMP tiling the edge
            // pixels, now in the stroke colour, fill everything the zoom shows beyond the image.
            this.bitmap = drawOutline(inputBitmap, strokeColor);
            this.shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            this.paint = new Paint();
            this.paint.setShader(shader);
            this.rotation = rotation;
            setViewSize(getWidth() - getPaddingLeft() - getPaddingRight(),
                    getHeight() - getPaddingTop() - getPaddingBottom());
        }

        void recycle() {
            if (bitmap != null) {
                bitmap.recycle();
            }
            bitmap = null;
            paint = null;
            shader = null;
        }

        private Bitmap drawOutline(Bitmap bitmap, int strokeColor) {
            final Canvas canvas = new Canvas(bitmap);
            final Paint paint = new Paint();
            paint.setColor(strokeColor);
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(0);
            // Stroke width 0 gives a one-pixel hairline; the right and bottom edges use size minus
            // one so the line stays inside the bitmap.
            canvas.drawRect(0, 0, bitmap.getWidth() - 1, bitmap.getHeight() - 1, paint);
            return bitmap;
        }

        void drawMagnified(final Canvas canvas, final PointF zoomPointF) {
            // The incoming point is fractional and is converted to bitmap pixels here.
            PointF zoomPoint = new PointF(zoomPointF.x * bitmap.getWidth(), zoomPointF.y * bitmap.getHeight());
            float centerX = magnifierMargin;
            float centerY = magnifierMargin;

            // centerX and centerY are the top-left corner of the magnifier box, not its centre;
            // when the point lies in the default top-left area, the box moves to the right edge.
            if (enableBounding && isPointInBoundingQuadrant(zoomPoint)) {
                centerX = getWidth() - magnifierRaduis * zoomFactor - magnifierMargin;
            }

            matrix.setScale(zoomFactor, zoomFactor);
            // After scaling by zoomFactor, the point is shifted onto the circle centre, which is
            // the corner plus the radius; point (100,50), radius 60 and margin 10 give centre
            // (70,70) and translation (-130,-30).
            matrix.postTranslate(-zoomPoint.x * zoomFactor + magnifierRaduis + centerX,
                    -zoomPoint.y * zoomFactor + magnifierRaduis + centerY);

            shader.setLocalMatrix(matrix);
            canvas.save();
            // Only the zoomed circle is rotated, around its own centre; the frame bitmap is drawn
            // after restore and stays unrotated.
            canvas.rotate(rotation, magnifierRaduis + centerX, magnifierRaduis + centerY);
            canvas.drawCircle(magnifierRaduis + centerX, magnifierRaduis + centerY, magnifierRaduis, paint);
            canvas.restore();
            canvas.drawBitmap(magnifierFrameBitmap, centerX, centerY, null);
        }

        private boolean isPointInBoundingQuadrant(final PointF point) {
            // Quadrants run clockwise in view halves: 1 top-left, 2 top-right, 3 bottom-right, 4
            // bottom-left. The point is in bitmap pixels, so it is brought to view pixels first.
            int pointQuadrant = 0;

            if (point.x / scale + offsetX < viewWidth >> 1) {
                if (point.y / scale + offsetY < viewHeight >> 1) {
                    pointQuadrant = 1;
                } else {
                    pointQuadrant = 4;
                }
            } else {
                if (point.y / scale + offsetY < viewHeight >> 1) {
                    pointQuadrant = 2;
                } else {
                    pointQuadrant = 3;
                }
            }

            // Shifts the quadrant by the whole 90 degree steps in 360 minus rotation; rotation 0
            // gives no shift, while rotation 270 gives one step, so quadrant 2 counts as 1.
            pointQuadrant -= (360 - rotation) % 360 / 90;

            return pointQuadrant == 1;
        }

        void setRotation(float rotation) {
            this.rotation = rotation;
        }
    }
}
