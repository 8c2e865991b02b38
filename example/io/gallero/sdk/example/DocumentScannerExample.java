/*
 * Drives the document scanner screen end to end under Robolectric. The SDK is started and camera
 * permission granted, then a plain host activity requests the scanner for a result, and the
 * scanner is built from the recorded intent. Multi-page mode is switched on and the shutter
 * clicked twice, with the main looper idled after each shot, then save is clicked. The result
 * code, each returned page's polygon and the sizes of its stored original and document images are
 * printed. The IO scheduler is replaced by the trampoline while this runs and restored at the end.
 */
package io.gallero.sdk.example;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import io.gallero.sdk.GalleroSDKInitializer;
import io.gallero.sdk.R;
import io.gallero.sdk.persistence.Page;
import io.gallero.sdk.persistence.PageStorage;
import io.gallero.sdk.ui.view.camera.DocumentScannerActivity;
import io.reactivex.plugins.RxJavaPlugins;
import io.reactivex.schedulers.Schedulers;

import java.io.File;
import java.time.Duration;

import net.syvodor.snap.camera.JpegCameraShadow;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static org.robolectric.Shadows.shadowOf;

/** A host app starts the document scanner for a result, snaps two pages and saves them. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegCameraShadow.class)
public class DocumentScannerExample {

    @Test
    public void snapTwoPagesAndSave() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // getSDKUIComponent() below returns null unless this call has run first, so the page
        // storage lookup at the end depends on it.
        new GalleroSDKInitializer().initialize(application);   // the host's Application.onCreate()
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        // Under Robolectric: store pages on the calling thread, so the main looper can wait for them.
        RxJavaPlugins.setIoSchedulerHandler(scheduler -> Schedulers.trampoline());

        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        // Under Robolectric nothing is actually launched; the intent is only recorded, so the next
        // line takes it back and the scanner activity is built from it by hand.
        host.startActivityForResult(new Intent(host, DocumentScannerActivity.class), 1);
        Intent request = shadowOf(host).getNextStartedActivity();
        DocumentScannerActivity scanner = Robolectric.buildActivity(DocumentScannerActivity.class, request).setup().get();
        idle();

        scanner.findViewById(R.id.multiPageBtn).performClick();
        // Two clicks make two pages; idling after each lets the main-looper work posted by one
        // shot finish before the next click.
        for (int i = 0; i < 2; i++) {
            scanner.findViewById(R.id.shutterBtn).performClick();
            idle();
        }
        TextView saveBtn = scanner.findViewById(R.id.saveBtn);
        System.out.println("save button: " + saveBtn.getText());
        saveBtn.performClick();

        // The scanner sets its result when save is clicked; the shadow exposes the code and intent
        // it set.
        int resultCode = shadowOf(scanner).getResultCode();
        System.out.println("result code: " + resultCode + (resultCode == Activity.RESULT_OK ? " (RESULT_OK)" : ""));
        PageStorage storage = GalleroSDKInitializer.getSDKUIComponent().pageStorage();
        for (Page page : shadowOf(scanner).getResultIntent().<Page>getParcelableArrayListExtra(DocumentScannerActivity.SNAPPED_PAGES_EXTRA)) {
            System.out.println("page " + page.getPageId() + " polygon " + page.getPolygon());
            for (File file : new File[]{storage.getOriginalImage(page.getPageId()), storage.getDocumentImage(page.getPageId())}) {
                System.out.println("  stored " + file.getName() + ", " + file.length() + " bytes");
            }
        }
        RxJavaPlugins.reset();
    }

    /**
     * Advances the main looper's clock by 500 ms and runs every task due by then, so delayed posts
     * are carried out and not just those already due.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
    }
}
