package com.google.android.material.navigation

import android.view.ViewTreeObserver
import com.zentenix.notchscreenview.activity.TextSettingsActivity

/**
 * One-shot layout listener of the text settings screen (type 3): once the font row is laid out it
 * scrolls the row so the selected font sits in the middle, then removes itself.
 */
class p_2(private val activity: TextSettingsActivity, private val type: Int) :
    ViewTreeObserver.OnGlobalLayoutListener {

    override fun onGlobalLayout() {
        val scroll = activity.binding?.scrollFontView ?: return
        try {
            scroll.viewTreeObserver.removeOnGlobalLayoutListener(this)
        } catch (_: Exception) {
        }
        val selected = activity.fontViews.getOrNull(activity.selectedFontPosition) ?: return
        val x = selected.left - (scroll.width - selected.width) / 2
        scroll.smoothScrollTo(maxOf(0, x), 0)
    }
}
