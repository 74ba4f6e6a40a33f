package common

import android.content.Context
import com.zentenix.notchscreenview.helpers.AnalyticsHelper

/** Analytics events by name, or by category and action. */
object Analytics {
    @JvmStatic
    fun logEvent(context: Context?, event: String) = AnalyticsHelper.logEvent(context, event)

    @JvmStatic
    fun logEventInsight(context: Context?, category: String, action: String?) =
        AnalyticsHelper.logEvent(context, category, action)
}
