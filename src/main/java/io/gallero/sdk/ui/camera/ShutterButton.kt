/*
 * A camera shutter control that holds a manual button and an auto button and shows one at a time.
 * showManualButton and showAutoButton swap their visibility, and the auto one also starts two
 * endlessly looping rotations that showManualButton or a detach cancels. The init block inflates
 * the layout, builds the animators, then passes each optional XML attribute that is set to the
 * matching public setter, which callers may also use later.
 */
package io.gallero.sdk.ui.camera

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.support.annotation.ColorInt
import android.support.v7.widget.AppCompatImageView
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import net.syvodor.snap.R

class ShutterButton constructor(context: Context, attrs: AttributeSet) : FrameLayout(context, attrs) {
    /**
     * Milliseconds for one full turn of the auto button's outer image, which works out to 100
     * degrees a second.
     */
    private val TAKE_PICTURE_OUTER_DURATION_MS: Int = 3600
    /**
     * One full turn of the inner image takes 2500 ms, about 144 degrees a second, so the two
     * images drift against each other.
     */
    private val TAKE_PICTURE_INNER_DURATION_MS: Int = 2500

    /**
     * Assigned in init right after inflation, so every later method, onDetachedFromWindow
     * included, can read them without a check.
     */
    private lateinit var innerAnimator: ObjectAnimator
    private lateinit var outerAnimator: ObjectAnimator

    init {
        // The layout must be attached first, because every findViewById here and in the setters
        // looks up its children.
        LayoutInflater.from(context).inflate(R.layout.shutter_button, this, true)
        // The animators exist from the start, so either button can be shown before the first
        // attach.
        initTakePictureAnimations()

        context.theme.obtainStyledAttributes(
                attrs,
                R.styleable.ShutterButton,
                0, 0).apply {
            // The finally recycles the TypedArray even when a setter throws, for example on a
            // background that is not a GradientDrawable.
            try {
                val buttonImage = getDrawable(R.styleable.ShutterButton_shutterButtonManualImage)
                if (buttonImage != null) setManualButtonDrawable(buttonImage)

                // A colour of 0 means the attribute was not set
                val outerManualColor = getColor(R.styleable.ShutterButton_shutterButtonManualOuterColor, 0)
                // As a result, a fully transparent colour given in XML is ignored and the layout's
                // own colour stays.
                if (outerManualColor != Color.TRANSPARENT) setShutterButtonManualOuterColor(outerManualColor)

                val innerManualColor = getColor(R.styleable.ShutterButton_shutterButtonManualInnerColor, 0)
                if (innerManualColor != Color.TRANSPARENT) setShutterButtonManualInnerColor(innerManualColor)

                val outerAutoColor = getColor(R.styleable.ShutterButton_shutterButtonAutoOuterColor, 0)
                if (outerAutoColor != Color.TRANSPARENT) setShutterButtonAutoOuterColor(outerAutoColor)

                val innerAutoColor = getColor(R.styleable.ShutterButton_shutterButtonAutoInnerColor, 0)
                if (innerAutoColor != Color.TRANSPARENT) setShutterButtonAutoInnerColor(innerAutoColor)

            } finally {
                recycle()
            }
        }
    }

    fun setShutterButtonAutoInnerColor(@ColorInt color: Int) {
        // Tints both spinning images of the auto button with one colour; the ring behind them is
        // coloured by setShutterButtonAutoOuterColor.
        findViewById<AppCompatImageView>(R.id.take_picture_auto_outer).setColorFilter(color)
        findViewById<AppCompatImageView>(R.id.take_picture_auto_inner).setColorFilter(color)
    }

    fun setShutterButtonAutoOuterColor(@ColorInt color: Int) {
        // The background must be a GradientDrawable or the cast throws; mutate gives this view its
        // own drawable state, so recolouring does not reach other views using the same resource.
        val background = findViewById<FrameLayout>(R.id.takePictureAutoBtn).background
        ((background as GradientDrawable).mutate() as GradientDrawable).setColor(color)
    }

    fun setShutterButtonManualInnerColor(@ColorInt color: Int) {
        findViewById<AppCompatImageView>(R.id.take_picture_manual).setColorFilter(color)
    }

    fun setShutterButtonManualOuterColor(@ColorInt color: Int) {
        val background = findViewById<FrameLayout>(R.id.takePictureManualBtn).background
        ((background as GradientDrawable).mutate() as GradientDrawable).setColor(color)
    }

    fun setManualButtonDrawable(drawable: Drawable) {
        findViewById<AppCompatImageView>(R.id.take_picture_manual).setImageDrawable(drawable)
    }

    private fun initTakePictureAnimations() {
        // The inner image turns from 0 to 360 degrees and restarts endlessly; the linear
        // interpolator keeps the speed even, so the wrap from 360 back to 0 shows no pause.
        innerAnimator = ObjectAnimator.ofFloat(
                findViewById<AppCompatImageView>(R.id.take_picture_auto_inner),
                "rotation",
                0f,
                360f
        )
        innerAnimator.repeatCount = ObjectAnimator.INFINITE
        innerAnimator.repeatMode = ObjectAnimator.RESTART
        innerAnimator.duration = TAKE_PICTURE_INNER_DURATION_MS.toLong()
        innerAnimator.interpolator = LinearInterpolator()

        // The outer image runs from 360 down to 0, the opposite way to the inner one.
        outerAnimator = ObjectAnimator.ofFloat(
                findViewById<AppCompatImageView>(R.id.take_picture_auto_outer),
                "rotation",
                360f,
                0f
        )
        outerAnimator.repeatCount = ObjectAnimator.INFINITE
        outerAnimator.repeatMode = ObjectAnimator.RESTART
        outerAnimator.duration = TAKE_PICTURE_OUTER_DURATION_MS.toLong()
        outerAnimator.interpolator = LinearInterpolator()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // After a reattach the animators stay idle until showAutoButton is called again.
        if (innerAnimator.isRunning) innerAnimator.cancel()
        if (outerAnimator.isRunning) outerAnimator.cancel()
    }

    private fun startAnimation() {
        innerAnimator.start()
        outerAnimator.start()
    }

    private fun stopAnimation() {
        // Cancelling an idle animator does nothing, so showManualButton may run before the auto
        // button was ever shown.
        innerAnimator.cancel()
        outerAnimator.cancel()
    }

    fun showManualButton() {
        findViewById<FrameLayout>(R.id.takePictureManualBtn).visibility = VISIBLE
        findViewById<FrameLayout>(R.id.takePictureAutoBtn).visibility = GONE
        stopAnimation()
    }

    fun showAutoButton() {
        findViewById<FrameLayout>(R.id.takePictureManualBtn).visibility = GONE
        findViewById<FrameLayout>(R.id.takePictureAutoBtn).visibility = VISIBLE
        startAnimation()
    }

}
