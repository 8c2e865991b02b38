/*
 * Holds a checked flag that adds state_checked to the drawable state, and an optional
 * ColorStateList that picks the tint. Whenever the drawable state changes, for checked or any
 * other state, drawableStateChanged looks up the colour for the new state and applies it as the
 * colour filter.
 */
package io.gallero.sdk.ui.utils

import android.content.Context
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import android.widget.Checkable
import android.widget.ImageButton

/**
 * An image button with a checked state; a [ColorStateList] filter follows its drawable state.
 */
class CheckableImageButton(context: Context, attrs: AttributeSet?) : ImageButton(context, attrs), Checkable {

    private var checked = false
    private var colorFilterList: ColorStateList? = null

    override fun isChecked(): Boolean = checked

    override fun setChecked(checked: Boolean) {
        if (this.checked == checked) return
        this.checked = checked
        refreshDrawableState()
    }

    override fun toggle() {
        isChecked = !checked
    }

    fun setColorFilter(colors: ColorStateList) {
        colorFilterList = colors
        // Applies the colour for the current state at once; later changes go through
        // drawableStateChanged, which uses the list's default colour when no state matches.
        setColorFilter(colors.getColorForState(drawableState, colors.defaultColor))
    }

    override fun onCreateDrawableState(extraSpace: Int): IntArray {
        val state = super.onCreateDrawableState(extraSpace + 1)
        if (checked) View.mergeDrawableStates(state, CheckableFrameLayout.CHECKED_STATE)
        return state
    }

    override fun drawableStateChanged() {
        super.drawableStateChanged()
        colorFilterList?.let { setColorFilter(it.getColorForState(drawableState, it.defaultColor)) }
    }
}
