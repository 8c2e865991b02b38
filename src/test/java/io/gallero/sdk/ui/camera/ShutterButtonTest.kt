/*
 * A single Robolectric test for ShutterButton. It builds the button from attribute colours in a
 * started activity and checks the backgrounds and SRC_ATOP tints of the manual and auto parts. It
 * then checks that the auto inner colour setter tints both auto images, that switching to auto
 * starts the images turning and swaps visibility once the looper has run, and that switching back
 * to manual takes effect at once.
 */
package io.gallero.sdk.ui.camera

import android.app.Activity
import android.graphics.PorterDuff
import android.graphics.PorterDuffColorFilter
import android.graphics.drawable.GradientDrawable
import android.os.Looper
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import io.gallero.sdk.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
class ShutterButtonTest {

    @Test
    fun switchesBetweenManualAndSpinningAutoWithItsColours() {
        val controller = Robolectric.buildActivity(Activity::class.java).create()
        // Manual outer blue, manual inner green, auto outer red, all as ARGB hex; the auto inner
        // colour is set later through its setter.
        val attrs = Robolectric.buildAttributeSet()
                .addAttribute(R.attr.shutterButtonManualOuterColor, "#ff0000ff")
                .addAttribute(R.attr.shutterButtonManualInnerColor, "#ff00ff00")
                .addAttribute(R.attr.shutterButtonAutoOuterColor, "#ffff0000")
                .build()
        val button = ShutterButton(controller.get(), attrs)
        // A host may pick the mode before the button is attached.
        button.showManualButton()
        controller.get().setContentView(button)
        // Makes the activity visible so the button is attached and laid out before its children
        // are checked.
        controller.start().resume().visible()

        val manual = button.findViewById<FrameLayout>(R.id.takePictureManualBtn)!!
        val auto = button.findViewById<FrameLayout>(R.id.takePictureAutoBtn)!!
        val inner = button.findViewById<ImageView>(R.id.take_picture_auto_inner)!!
        val outer = button.findViewById<ImageView>(R.id.take_picture_auto_outer)!!
        // Outer colours appear as the GradientDrawable backgrounds of the two frames.
        assertEquals(0xff0000ff.toInt(), (manual.background as GradientDrawable).color!!.defaultColor)
        assertEquals(0xffff0000.toInt(), (auto.background as GradientDrawable).color!!.defaultColor)
        // The manual inner colour is a colour filter on the manual image, not a background.
        assertEquals(PorterDuffColorFilter(0xff00ff00.toInt(), PorterDuff.Mode.SRC_ATOP),
                button.findViewById<ImageView>(R.id.take_picture_manual)!!.colorFilter)
        // One setter tints both the inner and the outer auto image.
        button.setShutterButtonAutoInnerColor(0xff123456.toInt())
        assertEquals(PorterDuffColorFilter(0xff123456.toInt(), PorterDuff.Mode.SRC_ATOP), inner.colorFilter)
        assertEquals(PorterDuffColorFilter(0xff123456.toInt(), PorterDuff.Mode.SRC_ATOP), outer.colorFilter)

        button.showAutoButton()
        // The outer image turns backwards, from a full turn down; the inner one up from 0.
        assertEquals(360f, outer.rotation)
        // Advances the main looper by 500 ms so the animations and the mode switch can run.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500))
        assertEquals(View.GONE, manual.visibility)
        assertEquals(View.VISIBLE, auto.visibility)
        assertTrue(inner.rotation > 0f)
        // Below 360 shows that the outer image has moved backwards.
        assertTrue(outer.rotation < 360f)

        button.showManualButton()
        // Asserted without idling the looper, so going back to manual takes effect immediately.
        assertEquals(View.VISIBLE, manual.visibility)
        assertEquals(View.GONE, auto.visibility)
    }
}
