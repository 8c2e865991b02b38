/*
 * Checks the camera helpers in Utils against the Camera.Parameters of a Robolectric camera. Each
 * case sets the supported values with unflatten before calling a helper. The parameters object is
 * an instance field, so each test method gets its own. The text helper turns a chosen size into
 * "WxH" so that assertions compare plain strings.
 */
package net.syvodor.snap.util.snap;

import android.hardware.Camera;

import java.util.NoSuchElementException;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class UtilsTest {

    private final Camera.Parameters parameters = Camera.open().getParameters();

    @Test
    public void picksPictureSizes() {
        // A4_AREA is 8699840 pixels; 3264x2448 has 7990272, 4000x3000 12000000.
        parameters.unflatten("picture-size-values=4000x3000,2448x3264,3264x2448,1600x1200");
        assertEquals("4000x3000", text(Utils.getBestA4PictureSize(parameters)));
        parameters.unflatten("picture-size-values=3264x2448,2448x3264,1600x1200");
        // No size reaches the A4 area here, and of the two sizes with equal area the expected pick
        // is the portrait 2448x3264, which is listed second.
        assertEquals("2448x3264", text(Utils.getBestA4PictureSize(parameters)));
        // By area, 3264x2448 and 2448x3264 tie; the expected largest is the landscape one, a
        // different pick from the A4 helper on the same list.
        assertEquals("3264x2448", text(Utils.getLargestPictureSize(parameters)));
        assertEquals("1600x1200", text(Utils.findByWidthAndHeight(parameters, 1600, 1200)));
        // Width and height must match in order: 1200x1600 differs from the listed 1600x1200, so
        // the lookup gives null.
        assertNull(Utils.findByWidthAndHeight(parameters, 1200, 1600));
        // A 1080x1920 display reads 1.78 at 90 degrees and 0.56 at 0.
        assertEquals("3264x2448", text(Utils.getBestAspectPictureSize(90, 1080, 1920, parameters, 0.01)));
        assertEquals("2448x3264", text(Utils.getBestAspectPictureSize(0, 1080, 1920, parameters, 0.01)));
        // 3264/2448 = 1.333 matches 4/3. No listed size is 16:9 (about 1.78), so that search must
        // throw NoSuchElementException rather than return null.
        assertEquals("3264x2448", text(Utils.getLargestSizeWithAspectRatioMatch(parameters.getSupportedPictureSizes(), 4.0 / 3)));
        assertThrows(NoSuchElementException.class, () -> Utils.getLargestSizeWithAspectRatioMatch(parameters.getSupportedPictureSizes(), 16.0 / 9));
    }

    @Test
    public void picksFocusAndFlash() {
        // continuous-picture must win over continuous-video when both are offered; with only
        // continuous-video offered, that mode is chosen.
        parameters.unflatten("focus-mode-values=auto,continuous-video,continuous-picture;focus-mode=fixed");
        Utils.enableContinuousFocus(parameters);
        assertEquals("continuous-picture", parameters.getFocusMode());
        parameters.unflatten("focus-mode-values=auto,continuous-video;focus-mode=fixed");
        Utils.enableContinuousFocus(parameters);
        assertEquals("continuous-video", parameters.getFocusMode());
        // Switching to autofocus is expected to replace the continuous mode with auto, since auto
        // is listed.
        Utils.enableAutoFocus(parameters);
        assertEquals("auto", parameters.getFocusMode());
        // With no focus modes listed, both calls must leave the current mode, fixed, unchanged.
        parameters.unflatten("focus-mode=fixed");
        Utils.enableContinuousFocus(parameters);
        Utils.enableAutoFocus(parameters);
        assertEquals("fixed", parameters.getFocusMode());

        // Null parameters give false, and a flash list holding only off does not count as support;
        // adding torch makes it count.
        assertFalse(Utils.isFlashSupported(null));
        assertFalse(Utils.isFlashSupported(parameters));
        parameters.unflatten("flash-mode-values=off");
        assertFalse(Utils.isFlashSupported(parameters));
        parameters.unflatten("flash-mode-values=off,torch");
        assertTrue(Utils.isFlashSupported(parameters));
    }

    private static String text(Camera.Size size) {
        return size.width + "x" + size.height;
    }
}
