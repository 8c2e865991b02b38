package io.gallero.sdk.ui.utils

/**
 * A view that shows whatever state it is handed and keeps none of its own.
 */
interface StatelessView<S> {
    fun updateState(newState: S)
}
