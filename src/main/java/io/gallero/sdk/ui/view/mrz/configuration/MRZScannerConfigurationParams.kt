/*
 * Each constant carries the exact string a host puts in the map passed to MRZScannerActivity as
 * CONFIGURATION_EXTRA, which hands that map on to MRZCameraFragment.setConfiguration.
 */
package io.gallero.sdk.ui.view.mrz.configuration

/**
 * Keys of the configuration map a host passes to the MRZ scanner screen.
 */
enum class MRZScannerConfigurationParams(val key: String) {
    SUCCESS_BEEP_ENABLED("successBeepEnabled"),
    FLASH_ENABLED("flashEnabled"),
    TOP_BAR_BACKGROUND_COLOR("topBarBackgroundColor"),
    TOP_BAR_BUTTONS_COLOR("topBarButtonsColor"),
    CAMERA_OVERLAY_COLOR("cameraOverlayColor"),
    FINDER_LINE_COLOR("finderLineColor"),
    FINDER_TEXT_HINT_COLOR("finderTextHintColor"),
    FINDER_LINE_WIDTH("finderLineWidth"),
    CANCEL_BUTTON_TITLE("cancelButtonTitle"),
    FINDER_TEXT_HINT("finderTextHint"),
    ENABLE_CAMERA_BUTTON_TITLE("enableCameraButtonTitle"),
    ENABLE_CAMERA_EXPLANATION_TEXT("enableCameraExplanationText"),
    ORIENTATION_LOCK_MODE("orientationLockMode"),
    FINDER_HEIGHT("finderHeight"),
    FINDER_WIDTH("finderWidth")
}
