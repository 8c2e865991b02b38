package io.gallero.sdk;

import android.app.Application;

import io.gallero.sdk.ui.di.components.DaggerSDKUIComponent;
import io.gallero.sdk.ui.di.components.SDKUIComponent;

import net.syvodor.snap.injection.DefaultSdkComponent;

/**
 * Starts the SDK. The host app's {@link Application} calls
 * {@code new GalleroSDKInitializer().initialize(this)} in its {@code onCreate()}; the first call builds
 * the SDK's object graph and the UI graph over it, later calls keep them.
 */
public class GalleroSDKInitializer {

    private static SDKUIComponent sdkUIComponent;

    public static boolean isInitialized() {
        return sdkUIComponent != null;
    }

    /**
     * The UI graph of the started SDK, null before the start.
     */
    public static SDKUIComponent getSDKUIComponent() {
        return sdkUIComponent;
    }

    public void initialize(Application application) {
        if (sdkUIComponent == null) {
            sdkUIComponent = DaggerSDKUIComponent.builder()
                    .sdkComponent(new DefaultSdkComponent(application))
                    .build();
        }
    }
}
