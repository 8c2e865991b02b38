/*
 * Robolectric tests for the barcode and MRZ scanner screens, run with JpegCameraShadow in place of
 * the camera. Each screen is opened with a HashMap passed as the "configuration" extra, after the
 * SDK is initialised with RxJava's io scheduler set to run work on the calling thread. The first
 * two tests check that colours, finder sizes and hint texts come from that map, and that a preview
 * frame reaches code that rejects it with the licence error. The third checks that both screens
 * request camera permission when it is missing and that cancel finishes them with RESULT_CANCELED.
 */
package io.gallero.sdk.ui.view;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.support.v7.app.AppCompatActivity;
import android.widget.TextView;

import io.gallero.sdk.GalleroSDKInitializer;
import io.gallero.sdk.R;
import io.gallero.sdk.barcode.entity.BarcodeFormat;
import io.gallero.sdk.ui.view.barcode.BarcodeScannerActivity;
import io.gallero.sdk.ui.view.mrz.MRZScannerActivity;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;

import net.syvodor.snap.camera.JpegCameraShadow;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegCameraShadow.class)
public class BarcodeAndMrzScreensTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void startSdk() {
        // The MRZ data is fetched on the calling thread, so a test can wait for it on the main looper.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The scheduler handler is installed first, so io work that initialize starts also runs
        // inline.
        new GalleroSDKInitializer().initialize(application);
    }

    @After
    public void resetSchedulers() {
        // Removes the trampoline handler so it does not carry over to later tests in the same JVM.
        RxJavaPlugins.reset();
    }

    private <T extends AppCompatActivity> T open(Class<T> screen, HashMap<String, Object> configuration, boolean cameraPermitted) {
        if (cameraPermitted) {
            // The permission must be granted before setup() runs the activity's lifecycle, where
            // the screen sees it; otherwise nothing is granted.
            shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        }
        Intent intent = new Intent(application, screen).putExtra("configuration", configuration);
        // setup() takes the activity through create, start, resume and visible.
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        // Runs tasks posted during setup before the test looks at the screen or the camera.
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** A preview frame of the open camera ends in the licence refusal. */
    private static void assertFrameRefused() {
        JpegCameraShadow camera = JpegCameraShadow.lastOpened();
        // The frame is built at the camera's configured preview size so it matches the buffer the
        // callback expects.
        Camera.Size size = camera.parameters().getPreviewSize();
        // The refusal escapes the preview callback as a RuntimeException, and its exact message is
        // compared.
        RuntimeException refusal = assertThrows(RuntimeException.class,
                () -> camera.invokePreviewCallback(JpegCameraShadow.previewFrame(size.width, size.height)));
        assertEquals("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.", refusal.getMessage());
    }

    @Test
    public void barcodeScreenShowsItsConfigurationAndHandsFramesToTheDetector() {
        HashMap<String, Object> configuration = new HashMap<>();
        // Restricts detection to QR codes; successBeepEnabled is passed but not asserted.
        configuration.put("barcodeFormatsFilter", new ArrayList<>(Collections.singletonList(BarcodeFormat.QR_CODE)));
        configuration.put("successBeepEnabled", false);
        configuration.put("cameraOverlayColor", Color.MAGENTA);
        configuration.put("finderWidth", 300);
        configuration.put("finderHeight", 150);
        configuration.put("finderTextHint", "Scan the code");
        BarcodeScannerActivity activity = open(BarcodeScannerActivity.class, configuration, true);

        // cameraOverlayColor becomes the overlay's ColorDrawable background, and finderWidth and
        // finderHeight become the finder's layout size in the same units.
        assertEquals(Color.MAGENTA, ((ColorDrawable) activity.findViewById(R.id.topCameraOverlay).getBackground()).getColor());
        assertEquals(300, activity.findViewById(R.id.finder_overlay).getLayoutParams().width);
        assertEquals(150, activity.findViewById(R.id.finder_overlay).getLayoutParams().height);
        assertEquals("Scan the code", ((TextView) activity.findViewById(R.id.barcode_finder_description)).getText().toString());
        assertFrameRefused();
    }

    @Test
    public void mrzScreenShowsItsConfigurationAndHandsFramesToTheScanner() {
        HashMap<String, Object> configuration = new HashMap<>();
        configuration.put("cameraOverlayColor", Color.CYAN);
        configuration.put("finderHeight", 90);
        configuration.put("topBarButtonsColor", Color.GREEN);
        configuration.put("finderTextHint", "Show the passport");
        MRZScannerActivity activity = open(MRZScannerActivity.class, configuration, true);

        assertEquals(Color.CYAN, ((ColorDrawable) activity.findViewById(R.id.leftCameraOverlay).getBackground()).getColor());
        assertEquals(90, activity.findViewById(R.id.finder_overlay).getLayoutParams().height);
        // topBarButtonsColor becomes the cancel button's text colour.
        assertEquals(Color.GREEN, ((TextView) activity.findViewById(R.id.cancelBtn)).getCurrentTextColor());
        assertEquals("Show the passport", ((TextView) activity.findViewById(R.id.mrz_finder_description)).getText().toString());
        assertFrameRefused();
    }

    @Test
    public void withoutCameraPermissionBothScreensAskForItAndCancelReturnsCanceled() {
        for (Class<? extends AppCompatActivity> screen : Arrays.asList(BarcodeScannerActivity.class, MRZScannerActivity.class)) {
            // An empty configuration with no permission granted.
            Activity activity = open(screen, new HashMap<>(), false);
            ShadowActivity shadowActivity = shadowOf(activity);
            // The last request asks for the camera permission only.
            assertArrayEquals(new String[]{Manifest.permission.CAMERA}, shadowActivity.getLastRequestedPermission().requestedPermissions);

            activity.findViewById(R.id.cancelBtn).performClick();
            assertTrue(activity.isFinishing());
            // Cancel finishes the screen and sets RESULT_CANCELED.
            assertEquals(Activity.RESULT_CANCELED, shadowActivity.getResultCode());
        }
    }
}
