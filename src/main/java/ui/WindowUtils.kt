package ui

import android.graphics.drawable.ColorDrawable
import android.os.Build
import android.view.View
import android.view.Window

/** Window helpers for dialogs and full-screen activities. */
object WindowUtils {

    /** Paints the window background with color (0 = transparent, so only the content shows). */
    @JvmStatic
    fun setWindowBackground(color: Int, window: Window) {
        window.setBackgroundDrawable(ColorDrawable(color))
    }

    @JvmStatic
    fun setBackgroundColor(color: Int, window: Window) = setWindowBackground(color, window)

    @JvmStatic
    fun applyFlags(color: Int, window: Window) = setWindowBackground(color, window)

    @JvmStatic
    fun applyWindowMode(color: Int, window: Window) = setWindowBackground(color, window)

    /** Dark status and navigation bar icons when lightBars, light ones otherwise. */
    @JvmStatic
    @Suppress("DEPRECATION")
    fun applySystemBarStyle(window: Window, lightBars: Boolean) {
        val decor = window.decorView
        var flags = decor.systemUiVisibility
        var mask = View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) mask = mask or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
        flags = if (lightBars) flags or mask else flags and mask.inv()
        decor.systemUiVisibility = flags
    }
}
