/*
 * Holds a checked flag and exposes it only through the drawable state. setChecked stores a changed
 * value and refreshes the state, and onCreateDrawableState reserves one extra slot and merges
 * state_checked into it while checked. Unlike the frame layout, children are not involved, and
 * toggle reuses setChecked.
 */
package io.gallero.sdk.ui.utils

import android.content.Context
import android.support.v7.widget.AppCompatTextView
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable

/**
 * A text view with a checked state, so a [android.content.res.ColorStateList] text colour follows it.
 */
class CheckableTextView(context: Context, attrs: AttributeSet?) : AppCompatTextView(context, attrs), Checkable {

    private var checked = false

    override fun isChecked(): Boolean = checked

    override fun setChecked(checked: Boolean) {
        if (this.checked == checked) return
        this.checked = checked
        refreshDrawableState()
    }

    override fun toggle() {
        isChecked = !checked
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val state = super.onCreateDrawableState(extraSpace + 1)
        if (checked) View.mergeDrawableStates(state, CheckableFrameLayout.CHECKED_STATE)
        return state
    }
}
