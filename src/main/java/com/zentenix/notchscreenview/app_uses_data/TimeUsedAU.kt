package com.zentenix.notchscreenview.app_uses_data

import android.graphics.drawable.Drawable

/** One app's foreground time today: label, package, time in seconds and icon. */
class TimeUsedAU {
    var label: String? = null
    var packageName: String? = null

    /** Foreground time in seconds. */
    var time: Long = 0L
    var icon: Drawable? = null

    val appName: String?
        get() = label

    val usageTime: Long
        get() = time

    val appIcon: Drawable?
        get() = icon

    companion object {
        /** Longest use first; null entries (and anything else) last. */
        @JvmField
        val comparator: Comparator<Any?> = Comparator { x, y ->
            val a = x as? TimeUsedAU
            val b = y as? TimeUsedAU
            when {
                a == null && b == null -> 0
                a == null -> 1
                b == null -> -1
                else -> b.time.compareTo(a.time)
            }
        }

        @JvmField
        val totalTimeComparator: Comparator<Any?> = comparator
    }
}
