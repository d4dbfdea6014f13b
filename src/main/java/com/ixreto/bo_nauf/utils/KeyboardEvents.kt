/*
 * Reports when the soft keyboard opens or closes by watching a view's layout passes. The listener
 * calls onKeyboardVisibility only when the shown state flips. It is stored per view in a map
 * shared by all implementers, so removeKeyboardListener can detach it.
 */
package com.ixreto.bo_nauf.utils

import android.graphics.Rect
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.view.ViewTreeObserver

interface KeyboardEvents {
    fun onKeyboardVisibility(isVisible: Boolean, keyboardHeight: Int)

    fun setKeyboardListener(view: View? = null) {
        // Nothing is registered unless the view has a ViewGroup parent.
        val topView = view?.parent as? ViewGroup ?: return
        view?.viewTreeObserver?.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
            val rect = Rect()
            var alreadyOpen: Boolean = false
            val defaultKeyboardHeightDP = 100
            val EstimatedKeyboardDP = defaultKeyboardHeightDP + 48
            override fun onGlobalLayout() {
                val estimatedKeyboardHeight = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP.toFloat(), view.resources.displayMetrics).toInt()
                topView.getWindowVisibleDisplayFrame(rect)
                // For example, at density 2 the 148 dp threshold is 296 px; with a 2000 px root
                // and a 1200 px visible frame, heightDiff is 800, so the keyboard counts as shown.
                val heightDiff = topView.rootView.height - (rect.bottom - rect.top)
                val isShown = heightDiff >= estimatedKeyboardHeight
                // alreadyOpen starts false, so a layout pass with the keyboard hidden reports
                // nothing.
                if (isShown == alreadyOpen) {
                    return
                }
                alreadyOpen = isShown
                onKeyboardVisibility(isShown, heightDiff)
            }
        }.also { keyboardListeners[view] = it })
    }

    fun removeKeyboardListener(view: View? = null) {
        val topView = view?.parent as? ViewGroup ?: return
        view?.viewTreeObserver?.removeOnGlobalLayoutListener(keyboardListeners.remove(view) ?: return)
    }

    companion object {
        // The listener setKeyboardListener added to each view, for removeKeyboardListener to remove.
        private val keyboardListeners = mutableMapOf<View, ViewTreeObserver.OnGlobalLayoutListener>()
    }
}
