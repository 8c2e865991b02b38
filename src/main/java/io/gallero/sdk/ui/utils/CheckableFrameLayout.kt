/*
 * Keeps a checked flag and reflects it in two ways: setChecked copies it to each direct child that
 * implements Checkable, then refreshes the drawable state so onCreateDrawableState adds
 * state_checked. An unchanged value returns early, and toggle goes through setChecked.
 */
package io.gallero.sdk.ui.utils

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import android.widget.FrameLayout

/**
 * A frame whose checked state is shown by its drawable state and handed to its checkable children.
 */
class CheckableFrameLayout(context: Context, attrs: AttributeSet?) : FrameLayout(context, attrs), Checkable {

    private var checked = false

    override fun isChecked(): Boolean = checked

    override fun setChecked(checked: Boolean) {
        if (this.checked == checked) return
        this.checked = checked
        for (i in 0 until childCount) {
            (getChildAt(i) as? Checkable)?.isChecked = checked
        }
        refreshDrawableState()
    }

    override fun toggle() {
        isChecked = !checked
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        // One extra slot is reserved for the state_checked entry merged in below.
        val state = super.onCreateDrawableState(extraSpace + 1)
        if (checked) View.mergeDrawableStates(state, CHECKED_STATE)
        return state
    }

    companion object {
        internal val CHECKED_STATE = intArrayOf(android.R.attr.state_checked)
    }
}
