/*
 * Robolectric tests that drive the document scanner activity through JpegCameraShadow, whose
 * pictures and preview frames show a light quadrilateral on a dark ground. Every test opens the
 * screen through open. open can grant the camera permission, passes the configuration map as an
 * intent extra and then runs the main looper for 500 ms. idle is called again after each click so
 * that delayed work has run before the assertions. The IO scheduler is swapped for the trampoline
 * before the SDK starts and is restored after each test. The tests cover multi-page snapping and
 * saving, configuration and toggles, and the path without camera permission.
 */
package io.gallero.sdk.ui.view.camera;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.hardware.Camera;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.TextView;

import io.gallero.sdk.GalleroSDKInitializer;
import io.gallero.sdk.R;
import io.gallero.sdk.persistence.Page;
import io.gallero.sdk.persistence.PageStorage;
import io.gallero.sdk.ui.utils.CheckableFrameLayout;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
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
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegCameraShadow.class)
public class DocumentScannerScreenTest {

    private final Application application = RuntimeEnvironment.getApplication();

    @Before
    public void startSdk() {
        // Pages are stored on the calling thread, so a test can wait for them on the main looper.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());
        // The hook is set first, so an IO scheduler that the SDK obtains while starting is already
        // the trampoline.
        new GalleroSDKInitializer().initialize(application);
    }

    @After
    public void resetSchedulers() {
        // Clears the scheduler hook so it does not carry over into later tests that share RxJava's
        // static plugin state.
        RxJavaPlugins.reset();
    }

    /**
     * Builds the activity through create, start, resume and visible with the given configuration,
     * and returns it after its delayed startup has run.
     */
    private DocumentScannerActivity open(HashMap<String, Object> configuration, boolean cameraPermitted) {
        // Without the grant, the activity asks for the permission itself, which the permission
        // test relies on.
        if (cameraPermitted) {
            shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        }
        Intent intent = new Intent(application, DocumentScannerActivity.class)
                .putExtra(DocumentScannerActivity.CONFIGURATION_EXTRA, configuration);
        DocumentScannerActivity activity = Robolectric.buildActivity(DocumentScannerActivity.class, intent).setup().get();
        idle();
        return activity;
    }

    /** Runs the main looper past the camera view's start delay. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }

    @Test
    public void snappedPagesAreStoredCountedAndReturnedOnSave() throws IOException {
        DocumentScannerActivity activity = open(new HashMap<>(), true);
        View startupMessage = activity.findViewById(R.id.startup_massage);
        // The startup message is hidden once the camera has started, which the 500 ms idle in open
        // allows.
        assertEquals(View.GONE, startupMessage.getVisibility());

        // Multi-page mode is switched on first, and the test then expects both shutter presses to
        // be kept and counted.
        activity.findViewById(R.id.multiPageBtn).performClick();
        idle();
        for (int i = 0; i < 2; i++) {
            activity.findViewById(R.id.shutterBtn).performClick();
            // Idling after each press lets that shot's handling finish before the next press and
            // before the count is read.
            idle();
        }
        TextView saveBtn = activity.findViewById(R.id.saveBtn);
        assertEquals(View.VISIBLE, saveBtn.getVisibility());
        // The save button appears once pages exist and shows their count.
        assertEquals("2 pages", saveBtn.getText().toString());

        // Saving finishes the activity with RESULT_OK and puts the snapped pages in a parcelable
        // list extra.
        saveBtn.performClick();
        ShadowActivity shadowActivity = shadowOf(activity);
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowActivity.getResultCode());
        ArrayList<Page> pages = shadowActivity.getResultIntent().getParcelableArrayListExtra(DocumentScannerActivity.SNAPPED_PAGES_EXTRA);
        assertEquals(2, pages.size());
        // The page storage comes from the SDK started in startSdk. Each returned page must have
        // its original and document images on disk and a four-corner polygon.
        PageStorage pageStorage = GalleroSDKInitializer.getSDKUIComponent().pageStorage();
        for (Page page : pages) {
            assertTrue(pageStorage.getOriginalImage(page.getPageId()).isFile());
            assertTrue(pageStorage.getDocumentImage(page.getPageId()).isFile());
            assertEquals(4, page.getPolygon().size());
        }
    }

    /**
     * Each configuration key is checked on the view it should change, and then the flash and
     * auto-snap toggles are driven by clicks.
     */
    @Test
    public void configurationShowsOnTheViewsAndControlsToggle() {
        HashMap<String, Object> configuration = new HashMap<>();
        configuration.put("topBarBackgroundColor", Color.BLUE);
        configuration.put("topBarButtonsActiveColor", Color.YELLOW);
        configuration.put("cancelButtonTitle", "Back");
        configuration.put("multiPageButtonHidden", true);
        // With auto-snapping off, the auto-snap toggle starts unchecked, like the flash toggle.
        configuration.put("autoSnappingEnabled", false);
        DocumentScannerActivity activity = open(configuration, true);

        assertEquals(Color.BLUE, ((ColorDrawable) activity.findViewById(R.id.cameraTopToolbar).getBackground()).getColor());
        assertEquals("Back", ((TextView) activity.findViewById(R.id.cancelBtn)).getText().toString());
        assertEquals(View.GONE, activity.findViewById(R.id.multiPageBtn).getVisibility());
        CheckableFrameLayout autoSnapBtn = activity.findViewById(R.id.autoSnapBtn);
        CheckableFrameLayout flashBtn = activity.findViewById(R.id.flashBtn);
        assertFalse(autoSnapBtn.isChecked());
        assertFalse(flashBtn.isChecked());

        autoSnapBtn.performClick();
        flashBtn.performClick();
        // The idle lets the flash change reach the camera parameters before they are read.
        idle();
        assertTrue(autoSnapBtn.isChecked());
        assertTrue(flashBtn.isChecked());
        // While the flash is on, its label takes the configured active colour.
        assertEquals(Color.YELLOW, ((TextView) activity.findViewById(R.id.flash_text_view)).getCurrentTextColor());
        // This is the shadow of the camera the activity opened, and its parameters show the flash
        // mode set by the toggle.
        JpegCameraShadow camera = JpegCameraShadow.lastOpened();
        assertEquals(Camera.Parameters.FLASH_MODE_ON, camera.parameters().getFlashMode());

        // With auto-snapping on, preview frames reach the contour detection, which is licence-gated.
        Camera.Size size = camera.parameters().getPreviewSize();
        // The frame is built at the camera's current preview size and fed through the preview
        // callback, and the call throws instead of returning.
        RuntimeException refusal = assertThrows(RuntimeException.class,
                () -> camera.invokePreviewCallback(JpegCameraShadow.previewFrame(size.width, size.height)));
        assertEquals("GalleroSDK: ERROR - GalleroSDK license is not valid or expired.", refusal.getMessage());

        // A second click turns the flash off again, and the camera parameters follow.
        flashBtn.performClick();
        idle();
        assertFalse(flashBtn.isChecked());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, camera.parameters().getFlashMode());
    }

    /**
     * open is called without granting the camera permission, so the activity requests it at
     * startup.
     */
    @Test
    public void withoutCameraPermissionTheScreenAsksForItAndCancelReturnsCanceled() {
        DocumentScannerActivity activity = open(new HashMap<>(), false);
        ShadowActivity shadowActivity = shadowOf(activity);
        ShadowActivity.PermissionsRequest request = shadowActivity.getLastRequestedPermission();
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, request.requestedPermissions);

        // Denied with a rationale due: the permission panel shows and leads to the app's settings.
        shadowOf(application.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        // The denial is delivered by hand, using the request code and permissions of the recorded
        // request.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_DENIED});
        idle();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.cameraPermissionView).getVisibility());
        activity.findViewById(R.id.enableCameraBtn).performClick();
        // The enable button opens the system's application details settings screen.
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowActivity.getNextStartedActivity().getAction());

        // Cancelling finishes the activity with RESULT_CANCELED even though no page was taken.
        activity.findViewById(R.id.cancelBtn).performClick();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowActivity.getResultCode());
    }
}
