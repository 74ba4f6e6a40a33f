package com.zentenix.notchscreenview.app_uses_data

object UtilsAU {

    /** A duration in seconds as "1h 5m", "12m" or "40s". */
    @JvmStatic
    fun formatTime(seconds: Int): String {
        val hours = seconds / 3600
        val minutes = (seconds % 3600) / 60
        return when {
            hours > 0 -> "${hours}h ${minutes}m"
            minutes > 0 -> "${minutes}m"
            else -> "${seconds}s"
        }
    }
}
