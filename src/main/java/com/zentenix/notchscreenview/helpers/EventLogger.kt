package com.zentenix.notchscreenview.helpers

import android.content.Context

/** Category/action events, sent through AnalyticsHelper. */
object EventLogger {

    @JvmStatic
    fun logEvent(context: Context?, category: String, action: String?) =
        AnalyticsHelper.logEvent(context, category, action)
}
