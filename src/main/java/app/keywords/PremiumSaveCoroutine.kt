/*
 * Wraps a single purchase save as a suspend block that can be handed to a coroutine launch. mode
 * chooses the plan: 0 is lifetime, 1 weekly, 2 monthly and any other value yearly.
 */
package app.keywords

import android.content.Context
import app.billing.PremiumRecord
import kotlinx.coroutines.CoroutineScope

class PremiumSaveCoroutine(
    private val mode: Int,
    private val purchase: PremiumRecord,
    private val context: Context,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        val pt = purchase.purchaseTime
        when (mode) {
            0 -> {
                // Unlike the plans below, this branch has no try, so a failure in the lifetime
                // writes propagates to the coroutine. It writes even when lifetime premium is
                // already stored.
                AppPrefs.setLifetimePremium(context)
                AppPrefs.setPurchaseTime(context, "lifetime_premium", pt)
            }
            1 -> try {
                val iDays = AppPrefs.weeksSince(pt)
                AppPrefs.setWeeklyPlanEndDate(context, iDays, pt)
                AppPrefs.setPurchaseTime(context, "weekly_premium", pt)
            } catch (_: Exception) { }
            2 -> try {
                val months = AppPrefs.monthsSince(pt)
                AppPrefs.setMonthlyPlanEndDate(context, months, pt)
                AppPrefs.setPurchaseTime(context, "monthly_premium", pt)
            } catch (_: Exception) { }
            else -> try {
                val years = AppPrefs.yearsSince(pt)
                AppPrefs.setYearlyPlanEndDate(context, years, pt)
                AppPrefs.setPurchaseTime(context, "yearly_premium", pt)
            } catch (_: Exception) { }
        }
    }
}
