package com.zentenix.notchscreenview.app_uses_data

/** Today's foreground use by package name. */
class UsageDaily(val usages: Map<String, AppUsage>?) {

    /** One package's foreground time today, in milliseconds. */
    class AppUsage(val packageName: String, var timeMillis: Long)
}
