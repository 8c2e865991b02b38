package io.gallero.sdk.ui.view.base

import android.support.v4.app.Fragment
import io.gallero.sdk.GalleroSDKInitializer

/**
 * Base of the SDK's screens: gives them the UI graph of the started SDK; without a start there is none.
 */
abstract class BaseFragment : Fragment() {

    protected fun <T> getSDKUIComponent(componentType: Class<T>): T = componentType.cast(GalleroSDKInitializer.getSDKUIComponent()
            ?: throw IllegalStateException("Gallero SDK is not initialized. Please use GalleroSDKInitializer.class for the first SDK initialization."))
}
