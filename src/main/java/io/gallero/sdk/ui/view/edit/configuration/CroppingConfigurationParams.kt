package io.gallero.sdk.ui.view.edit.configuration

/**
 * Keys of the cropping screen's configuration map, with the type each value must have.
 */
enum class CroppingConfigurationParams(val key: String) {
    /** Page: the page to edit. */
    PAGE("page"),
    /** Int colour of the polygon. */
    POLYGON_COLOR("polygonColor"),
    /** Int colour of an edge snapped to a detected line. */
    POLYGON_COLOR_MAGNETIC("polygonColorMagnetic"),
    /** Int width of the polygon lines, in pixels. */
    POLYGON_LINE_WIDTH("polygonLineWidth"),
    /** Int colour. */
    TOP_BAR_BACKGROUND_COLOR("topBarBackgroundColor"),
    /** Int colour. */
    TOP_BAR_BUTTONS_COLOR("topBarButtonsColor"),
    /** Int colour. */
    BOTTOM_BAR_BACKGROUND_COLOR("bottomBarBackgroundColor"),
    /** Int colour. */
    BOTTOM_BAR_BUTTONS_COLOR("bottomBarButtonsColor"),
    /** Int colour. */
    BACKGROUND_COLOR("backgroundColor"),
    /** String. */
    CANCEL_BUTTON_TITLE("cancelButtonTitle"),
    /** String. */
    ROTATE_BUTTON_TITLE("rotateButtonTitle"),
    /** String. */
    DONE_BUTTON_TITLE("doneButtonTitle")
}
