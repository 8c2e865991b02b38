package io.gallero.sdk.process

/**
 * Filter applied to a page's document image. filterName names the filtered preview file; code is
 * the detector's filter code (the same as OptimizationType's).
 */
enum class ImageFilterType(val filterName: String, val code: Int) {
    NONE("none", 0),
    COLOR_ENHANCED("color_enhanced", 1),
    GRAYSCALE("grayscale", 2),
    BLACK_AND_WHITE("black_and_white", 3)
}
