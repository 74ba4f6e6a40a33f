package com.zentenix.notchscreenview.Models

/**
 * A known screen recorder: its package and the id (or part of the id) of the channel its
 * recording notification uses.
 */
data class ScreenRecordingNotifiDataClass(
    val packageName: String,
    val channelId: String,
) {
    companion object {
        private val recorders = listOf(
            // The system UI recorder of Android 11 and later.
            ScreenRecordingNotifiDataClass("com.android.systemui", "screen_record"),
        )

        fun getAppList(): List<ScreenRecordingNotifiDataClass> = recorders

        fun getScreenRecorderApps(): List<ScreenRecordingNotifiDataClass> = recorders
    }
}
