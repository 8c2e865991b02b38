package io.gallero.sdk.ui.view.edit

import android.graphics.RectF
import net.syvodor.snap.lib.detector.Line2D

object LineUtils {

    /**
     * The largest upright rectangle inside the quadrilateral that the outermost lines enclose:
     * between the leftmost and rightmost vertical lines and the topmost and bottommost horizontal
     * ones, in the same units as the lines (fractions of the image). A direction without lines
     * spans 0..1; a single line in a direction gives an empty (zero or negative) extent.
     */
    @JvmStatic
    fun getInnerQuadrilateralBounds(vertical: List<Line2D>, horizontal: List<Line2D>): RectF {
        val bounds = RectF(0f, 0f, 1f, 1f)
        if (vertical.isNotEmpty()) {
            val left = vertical.minByOrNull { it.start.x + it.end.x }!!
            val right = vertical.maxByOrNull { it.start.x + it.end.x }!!
            bounds.left = maxOf(left.start.x, left.end.x)
            bounds.right = minOf(right.start.x, right.end.x)
        }
        if (horizontal.isNotEmpty()) {
            val top = horizontal.minByOrNull { it.start.y + it.end.y }!!
            val bottom = horizontal.maxByOrNull { it.start.y + it.end.y }!!
            bounds.top = maxOf(top.start.y, top.end.y)
            bounds.bottom = minOf(bottom.start.y, bottom.end.y)
        }
        return bounds
    }
}
