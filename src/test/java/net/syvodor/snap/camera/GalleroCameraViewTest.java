package net.syvodor.snap.camera;

import android.app.Activity;
import android.graphics.BitmapFactory;
import android.view.View;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = JpegCameraShadow.class)
public class GalleroCameraViewTest {

    @Test
    public void openedViewDeliversFramesToEveryHandlerAndPicturesToCallbacks() {
        GalleroCameraView view = new GalleroCameraView(Robolectric.buildActivity(Activity.class).setup().get());
        final List<String> events = new ArrayList<>();
        final List<byte[]> frames = new ArrayList<>();
        final List<byte[]> pictures = new ArrayList<>();
        for (final String name : Arrays.asList("a", "b")) {
            view.getPreviewBuffer().addFrameHandler((data, width, height, orientation, finderRect) -> {
                frames.add(data);
                events.add(name + " " + width + "x" + height + " " + orientation + " " + finderRect);
                return true;
            });
        }
        view.setCameraOpenCallback(() -> events.add("opened"));
        view.addCameraStateCallback(new CameraStateCallback() {
            @Override
            public void onCameraOpen() {
                events.add("open");
            }

            @Override
            public void onCameraClose() {
                events.add("close");
            }
        });
        view.addTakePictureCallback(new TakePictureCallback() {
            @Override
            public void onTakePictureStarted() {
                events.add("started");
            }

            @Override
            public void onTakePictureFinished() {
                events.add("finished");
            }
        });
        view.addPictureCallback((image, orientation) -> {
            pictures.add(image);
            events.add("picture " + orientation);
        });

        view.onResume();
        JpegCameraShadow camera = JpegCameraShadow.lastOpened();
        assertTrue(camera.isPreviewing());
        byte[] frame = JpegCameraShadow.previewFrame(640, 480);
        camera.invokePreviewCallback(frame);
        assertSame(frame, frames.get(0));
        assertSame(frame, frames.get(1));

        // The default camera has "on" but no torch.
        view.useFlash(true);
        assertEquals("on", camera.parameters().getFlashMode());
        view.useFlash(false);
        assertEquals("off", camera.parameters().getFlashMode());

        view.takePicture(false);
        // takePicture(true) waits for the focus.
        view.takePicture(true);
        assertEquals(1, pictures.size());
        assertTrue(camera.hasRequestedAutoFocus());
        camera.invokeAutoFocusCallback(true, null);
        BitmapFactory.Options bounds = new BitmapFactory.Options();
        bounds.inJustDecodeBounds = true;
        BitmapFactory.decodeByteArray(pictures.get(1), 0, pictures.get(1).length, bounds);
        // The A4-nearest picture size of the camera: 800x600; a preview of its aspect ratio: 640x480.
        assertEquals(800, bounds.outWidth);
        assertEquals(600, bounds.outHeight);

        view.onPause();
        view.takePicture(false);
        assertTrue(camera.isReleased());
        assertEquals(Arrays.asList("opened", "open", "a 640x480 90 null", "b 640x480 90 null",
                "started", "picture 90", "finished", "started", "picture 90", "finished", "close"), events);
    }

    @Test
    public void previewModeFillsOrFitsTheView() {
        GalleroCameraView view = new GalleroCameraView(Robolectric.buildActivity(Activity.class).setup().get());
        view.onResume();
        View surface = view.getChildAt(0);
        // The 640x480 preview stands upright as 480x640 in the 1000x1000 view.
        view.setPreviewMode(CameraPreviewMode.FILL_IN);
        layOut(view);
        assertEquals(Arrays.asList(0, -166, 1000, 1167), Arrays.asList(surface.getLeft(), surface.getTop(), surface.getRight(), surface.getBottom()));
        view.setPreviewMode(CameraPreviewMode.FIT_IN);
        layOut(view);
        assertEquals(Arrays.asList(125, 0, 875, 1000), Arrays.asList(surface.getLeft(), surface.getTop(), surface.getRight(), surface.getBottom()));
    }

    private static void layOut(View view) {
        int exactly = View.MeasureSpec.makeMeasureSpec(1000, View.MeasureSpec.EXACTLY);
        view.measure(exactly, exactly);
        view.layout(0, 0, 1000, 1000);
    }
}
