package io.gallero.sdk.ui.utils.navigator

/**
 * Takes the navigation events a presenter raises and turns them into screen actions.
 */
interface Navigator {
    /**
     * @return true if a node handled the event
     */
    fun navigate(navigationEvent: Any): Boolean
}
