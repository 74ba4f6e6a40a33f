package config

import android.content.Context
import com.zentenix.notchscreenview.helpers.AnalyticsHelper

/** Settings of the older premium screen: each plan's free trial length, filled from the store. */
object AppConfig {
    @JvmStatic var weeklyTrialDays: Long = 0L
    @JvmStatic var monthlyTrialDays: Long = 0L
    @JvmStatic var yearlyTrialDays: Long = 0L

    @JvmStatic
    fun logEvent(context: Context?, event: String) = AnalyticsHelper.logEvent(context, event)
}
