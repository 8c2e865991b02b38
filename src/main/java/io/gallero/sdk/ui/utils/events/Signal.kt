package io.gallero.sdk.ui.utils.events

/**
 * An event that carries nothing but its arrival.
 */
class Signal private constructor() {
    companion object {
        private val SIGNAL = Signal()

        @JvmStatic
        fun signal(): Signal = SIGNAL
    }
}
