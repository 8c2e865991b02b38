/*
 * On each draw, builds a rounded frame inset by half the stroke width, fills the area between the
 * view bounds and that frame with the overlay paint, then strokes the frame on top. The setters
 * change a paint and invalidate, so the next draw uses the new colour or width.
 */
package io.gallero.sdk.ui.view.base

import android.content.Context
import android.graphics.Canvas
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.support.v4.content.ContextCompat
import android.util.AttributeSet
import android.view.View
import io.gallero.sdk.R

/**
 * The finder of the barcode and MRZ screens: a stroked rounded frame, its outer corners filled
 * with the overlay colour so they match the overlays around it.
 */
class FinderOverlayView(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    private val cornerRadius = resources.getDimension(R.dimen.finder_corner_radius)
    private val frame = RectF()
    private val outside = Path()

    private val overlayPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.FILL
        color = ContextCompat.getColor(context, R.color.camera_overlay)
    }

    private val strokePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        style = Paint.Style.STROKE
        color = ContextCompat.getColor(context, R.color.finder_stroke)
        strokeWidth = resources.getDimension(R.dimen.finder_stroke_width)
    }

    fun setOverlayColor(color: Int) {
        overlayPaint.color = color
        invalidate()
    }

    fun setStrokeColor(color: Int) {
        strokePaint.color = color
        invalidate()
    }

    fun setStrokeWidth(width: Int) {
        strokePaint.strokeWidth = width.toFloat()
        invalidate()
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val half = strokePaint.strokeWidth / 2
        // Insetting by half the stroke keeps the line inside the view: with width 8, a 200-pixel
        // view gets a frame from 4 to 196, and the stroke spans 0 to 200.
        frame.set(half, half, width - half, height - half)
        outside.reset()
        // Even-odd fill paints only where exactly one of the two shapes lies, the edge strip and
        // rounded corners, leaving the frame's interior clear.
        outside.fillType = Path.FillType.EVEN_ODD
        outside.addRect(0f, 0f, width.toFloat(), height.toFloat(), Path.Direction.CW)
        outside.addRoundRect(frame, cornerRadius, cornerRadius, Path.Direction.CW)
        canvas.drawPath(outside, overlayPaint)
        canvas.drawRoundRect(frame, cornerRadius, cornerRadius, strokePaint)
    }
}
