/*
 * Logs a purchase-success analytics event, then shows the success dialog for one premium tier
 * chosen by mode. Mode 0 is lifetime, 1 weekly, 2 monthly, and any other value yearly. The event
 * name is "PurchaseSuccess_" followed by the string in ref, and each tier passes its own parameter
 * set from AdConfig.
 */
package app.listeners

import config.AdConfig
import com.zentenix.notchscreenview.activity.PremiumActivity
import kotlin.jvm.internal.Ref

// Logs the purchase event for the bought tier and shows the success dialog. Mode 0-3 per tier.
class PurchaseSuccessRunnable(
    private val ref: Ref.ObjectRef<*>,
    private val activity: PremiumActivity,
    private val mode: Int
) : Runnable {

    override fun run() {
        when (mode) {
            0 -> {
                try {
                    // `as` binds tighter than `+`, so ref.element is cast itself. A non-String
                    // element, or any logging failure, is caught. Only the event is lost; the
                    // dialog below still shows.
                    AdConfig.logEvent(
                        "PurchaseSuccess_" + ref.element as String,
                        AdConfig.getLifetimeParams()
                    )
                } catch (_: Exception) { }
                activity.showSuccessDialog("lifetime_premium", 1)
            }
            1 -> {
                try {
                    AdConfig.logEvent(
                        "PurchaseSuccess_" + ref.element as String,
                        AdConfig.getWeeklyParams()
                    )
                } catch (_: Exception) { }
                activity.showSuccessDialog("weekly_premium", 1)
            }
            2 -> {
                try {
                    AdConfig.logEvent(
                        "PurchaseSuccess_" + ref.element as String,
                        AdConfig.getMonthlyParams()
                    )
                } catch (_: Exception) { }
                activity.showSuccessDialog("monthly_premium", 1)
            }
            else -> {
                try {
                    AdConfig.logEvent(
                        "PurchaseSuccess_" + ref.element as String,
                        AdConfig.getYearlyParams()
                    )
                } catch (_: Exception) { }
                activity.showSuccessDialog("yearly_premium", 1)
            }
        }
    }
}
