package net.syvodor.snap.camera;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.WindowManager;
import android.widget.FrameLayout;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import net.syvodor.snap.util.log.Logger;
import net.syvodor.snap.util.log.LoggerProvider;
import net.syvodor.snap.util.snap.Utils;

/**
 * Shows the preview of the back camera, hands its frames to the frame handlers of the
 * {@link PreviewBuffer} and takes pictures. The camera is opened by {@link #onResume()} and
 * released by {@link #onPause()}.
 */
public class GalleroCameraView extends FrameLayout {

    private final Logger logger = LoggerProvider.getLogger();

    private final SurfaceView surfaceView;
    private final PreviewBuffer previewBuffer = new PreviewBuffer();

    private final List<PictureCallback> pictureCallbacks = new CopyOnWriteArrayList<>();
    private final List<CameraStateCallback> cameraStateCallbacks = new CopyOnWriteArrayList<>();
    private final List<TakePictureCallback> takePictureCallbacks = new CopyOnWriteArrayList<>();
    private CameraOpenCallback cameraOpenCallback;

    private CameraPreviewMode previewMode = CameraPreviewMode.FIT_IN;

    private Camera camera;
    private Camera.Size previewSize;
    /**
     * Degrees the frames and pictures of the open camera must be turned clockwise to stand upright.
     */
    private int cameraOrientation;
    private SurfaceHolder surfaceHolder;

    public GalleroCameraView(Context context) {
        this(context, null);
    }

    public GalleroCameraView(Context context, AttributeSet attrs) {
        super(context, attrs);
        surfaceView = new SurfaceView(context);
        surfaceView.getHolder().addCallback(new SurfaceHolder.Callback() {
            @Override
            public void surfaceCreated(SurfaceHolder holder) {
                surfaceHolder = holder;
                if (camera != null) {
                    setPreviewDisplay();
                }
            }

            @Override
            public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
            }

            @Override
            public void surfaceDestroyed(SurfaceHolder holder) {
                surfaceHolder = null;
            }
        });
        addView(surfaceView);
    }

    /**
     * Opens the back camera, sizes its picture and preview, and starts the preview.
     */
    public void onResume() {
        logger.logMethod();
        if (camera != null) {
            return;
        }
        int cameraId = 0;
        Camera.CameraInfo cameraInfo = new Camera.CameraInfo();
        for (int i = Camera.getNumberOfCameras() - 1; i >= 0; i--) {
            Camera.getCameraInfo(i, cameraInfo);
            if (cameraInfo.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                cameraId = i;
            }
        }
        Camera.getCameraInfo(cameraId, cameraInfo);
        camera = Camera.open(cameraId);

        int displayDegrees = ((WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay().getRotation() * 90;
        cameraOrientation = (cameraInfo.orientation - displayDegrees + 360) % 360;
        camera.setDisplayOrientation(cameraOrientation);

        Camera.Parameters parameters = camera.getParameters();
        Camera.Size pictureSize = Utils.getBestA4PictureSize(parameters);
        parameters.setPictureSize(pictureSize.width, pictureSize.height);
        // The preview shows the same part of the scene as the picture.
        previewSize = Utils.getLargestSizeWithAspectRatioMatch(parameters.getSupportedPreviewSizes(), (double) pictureSize.width / pictureSize.height);
        parameters.setPreviewSize(previewSize.width, previewSize.height);
        camera.setParameters(parameters);

        previewBuffer.attach(camera, previewSize.width, previewSize.height, cameraOrientation);
        // The preview may start before the surface exists; the surface is set once it is created.
        if (surfaceHolder != null) {
            setPreviewDisplay();
        }
        camera.startPreview();
        requestLayout();

        if (cameraOpenCallback != null) {
            cameraOpenCallback.onCameraOpened();
        }
        for (CameraStateCallback cameraStateCallback : cameraStateCallbacks) {
            cameraStateCallback.onCameraOpen();
        }
    }

    /**
     * Stops the preview and releases the camera.
     */
    public void onPause() {
        logger.logMethod();
        if (camera == null) {
            return;
        }
        camera.stopPreview();
        camera.setPreviewCallbackWithBuffer(null);
        camera.release();
        camera = null;
        for (CameraStateCallback cameraStateCallback : cameraStateCallbacks) {
            cameraStateCallback.onCameraClose();
        }
    }

    /**
     * Restarts the preview, which stops when a picture is taken.
     */
    public void startPreview() {
        if (camera != null) {
            camera.startPreview();
        }
    }

    /**
     * Takes a picture and hands its JPEG to the picture callbacks.
     *
     * @param acquireFocus true to focus before the picture is taken.
     */
    public void takePicture(boolean acquireFocus) {
        logger.logMethod();
        if (camera == null) {
            return;
        }
        for (TakePictureCallback takePictureCallback : takePictureCallbacks) {
            takePictureCallback.onTakePictureStarted();
        }
        if (acquireFocus) {
            Camera.Parameters parameters = camera.getParameters();
            Utils.enableAutoFocus(parameters);
            camera.setParameters(parameters);
            camera.autoFocus(new Camera.AutoFocusCallback() {
                @Override
                public void onAutoFocus(boolean success, Camera focusedCamera) {
                    shoot();
                }
            });
        } else {
            shoot();
        }
    }

    private void shoot() {
        camera.takePicture(null, null, new Camera.PictureCallback() {
            @Override
            public void onPictureTaken(byte[] data, Camera takingCamera) {
                for (PictureCallback pictureCallback : pictureCallbacks) {
                    pictureCallback.onPictureTaken(data, cameraOrientation);
                }
                for (TakePictureCallback takePictureCallback : takePictureCallbacks) {
                    takePictureCallback.onTakePictureFinished();
                }
            }
        });
    }

    /**
     * Focuses continuously, where the camera can.
     */
    public void continuousFocus() {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        Utils.enableContinuousFocus(parameters);
        camera.setParameters(parameters);
        // Releases a focus locked by takePicture(true).
        camera.cancelAutoFocus();
    }

    /**
     * Turns the light on (torch where the camera has one) or off, where the camera has a flash.
     * Boxed, as the screens hand over the value of their flash state.
     */
    public void useFlash(Boolean flash) {
        if (camera == null) {
            return;
        }
        Camera.Parameters parameters = camera.getParameters();
        if (!Utils.isFlashSupported(parameters)) {
            return;
        }
        String onMode = parameters.getSupportedFlashModes().contains(Camera.Parameters.FLASH_MODE_TORCH)
                ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_ON;
        parameters.setFlashMode(flash ? onMode : Camera.Parameters.FLASH_MODE_OFF);
        camera.setParameters(parameters);
    }

    public void setPreviewMode(CameraPreviewMode previewMode) {
        this.previewMode = previewMode;
        requestLayout();
    }

    public void setCameraOpenCallback(CameraOpenCallback cameraOpenCallback) {
        this.cameraOpenCallback = cameraOpenCallback;
    }

    /**
     * Locks the screen of the view's activity to portrait, or unlocks it.
     */
    public void lockToPortrait(boolean lock) {
        ((Activity) getContext()).setRequestedOrientation(lock ? ActivityInfo.SCREEN_ORIENTATION_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    /**
     * Locks the screen of the view's activity to landscape, or unlocks it.
     */
    public void lockToLandscape(boolean lock) {
        ((Activity) getContext()).setRequestedOrientation(lock ? ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE : ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED);
    }

    public void addPictureCallback(PictureCallback pictureCallback) {
        pictureCallbacks.add(pictureCallback);
    }

    public void addCameraStateCallback(CameraStateCallback cameraStateCallback) {
        cameraStateCallbacks.add(cameraStateCallback);
    }

    public void addTakePictureCallback(TakePictureCallback takePictureCallback) {
        takePictureCallbacks.add(takePictureCallback);
    }

    public PreviewBuffer getPreviewBuffer() {
        return previewBuffer;
    }

    private void setPreviewDisplay() {
        try {
            camera.setPreviewDisplay(surfaceHolder);
        } catch (IOException e) {
            logger.logException(e);
        }
    }

    /**
     * Sizes the preview surface to the preview's aspect ratio: covering the view in
     * {@link CameraPreviewMode#FILL_IN}, inside it otherwise, centred either way.
     */
    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        int width = right - left;
        int height = bottom - top;
        if (previewSize == null || width == 0 || height == 0) {
            return;
        }
        // The preview size is the sensor's; turned upright, its sides swap at 90 and 270 degrees.
        int previewWidth = cameraOrientation % 180 == 0 ? previewSize.width : previewSize.height;
        int previewHeight = cameraOrientation % 180 == 0 ? previewSize.height : previewSize.width;
        boolean viewWider = width * previewHeight > height * previewWidth;
        int surfaceWidth = width;
        int surfaceHeight = height;
        if (viewWider == (previewMode == CameraPreviewMode.FILL_IN)) {
            surfaceHeight = width * previewHeight / previewWidth;
        } else {
            surfaceWidth = height * previewWidth / previewHeight;
        }
        int surfaceLeft = (width - surfaceWidth) / 2;
        int surfaceTop = (height - surfaceHeight) / 2;
        surfaceView.layout(surfaceLeft, surfaceTop, surfaceLeft + surfaceWidth, surfaceTop + surfaceHeight);
    }
}
