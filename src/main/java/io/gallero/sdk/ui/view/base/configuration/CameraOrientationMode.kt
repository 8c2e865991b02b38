package io.gallero.sdk.ui.view.base.configuration

/**
 * How a camera screen locks its orientation; NONE locks nothing.
 */
enum class CameraOrientationMode {
    PORTRAIT,
    LANDSCAPE,
    NONE
}
