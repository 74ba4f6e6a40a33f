package com.zentenix.notchscreenview.helpers

import android.content.Context

/** Logs an analytics event from any screen; see AnalyticsHelper.logEvent. */
fun logEvent(context: Context?, event: String, action: String? = null, params: Map<String, Any?>? = null) =
    AnalyticsHelper.logEvent(context, event, action, params)

/** Logs a category/action event; callable on the (possibly null) application instance. */
fun MyAppIsland?.logEvent(context: Context?, category: String, action: String?) =
    AnalyticsHelper.logEvent(context, category, action)
