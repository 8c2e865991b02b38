package io.gallero.sdk.ui.utils.navigator

/**
 * A screen part that owns a [Navigator].
 */
interface Navigable {
    fun getNavigator(): Navigator
}
