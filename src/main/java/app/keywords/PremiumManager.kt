/*
 * Records Play purchases as premium entitlements in AppPrefs and opens a fresh billing connection
 * when the device is online. savePurchases and savePurchase map the four product IDs onto a
 * lifetime flag, or onto a weekly, monthly or yearly end date, plus the purchase time. Both do
 * nothing once lifetime premium is stored. syncPremiumIfOnline replaces the shared billingClient,
 * and getFreeTrialDays with parsePeriodDays turns offer pricing phases into a trial length. Every
 * method swallows its exceptions, so callers see no failure.
 */
package app.keywords

import android.content.Context
import android.net.ConnectivityManager
import app.billing.PremiumRecord
import app.billing.PurchaseDetails
import billing.BillingHelper
import com.android.billingclient.api.BillingClient
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object PremiumManager {

    @JvmField
    var billingClient: BillingClient? = null
    @JvmField
    var lastCheckTime = 0L

    @JvmField
    val pendingPurchases = ArrayList<PremiumRecord?>()
    @JvmField
    var lastSyncTime = 0L
    @JvmField
    var lastPurchaseTime = 0L

    @JvmStatic
    fun savePurchases(context: Context, list: ArrayList<PremiumRecord?>) {
        try {
            // A stored lifetime purchase outranks subscriptions, so the whole list is ignored in
            // that case.
            if (!AppPrefs.isLifetimePremium(context)) {
                for (record in list) {
                    // Null records, null product IDs and IDs other than the four known ones are
                    // skipped.
                    if (record != null) {
                        val productId = record.productId
                        if (productId != null) {
                            when (productId) {
                                "lifetime_premium" -> {
                                    AppPrefs.setLifetimePremium(context)
                                    AppPrefs.setPurchaseTime(context, "lifetime_premium", record.purchaseTime)
                                }
                                "yearly_premium" -> try {
                                    // Each plan has its own try, so a failing record is dropped
                                    // and the loop moves on to the next; an exception reaching the
                                    // outer catch would end the loop instead.
                                    val pt = record.purchaseTime
                                    AppPrefs.setYearlyPlanEndDate(context, AppPrefs.yearsSince(pt), pt)
                                    AppPrefs.setPurchaseTime(context, "yearly_premium", pt)
                                } catch (_: Exception) { }
                                "weekly_premium" -> try {
                                    val pt = record.purchaseTime
                                    AppPrefs.setWeeklyPlanEndDate(context, AppPrefs.weeksSince(pt), pt)
                                    AppPrefs.setPurchaseTime(context, "weekly_premium", record.purchaseTime)
                                } catch (_: Exception) { }
                                "monthly_premium" -> try {
                                    val pt = record.purchaseTime
                                    AppPrefs.setMonthlyPlanEndDate(context, AppPrefs.monthsSince(pt), pt)
                                    AppPrefs.setPurchaseTime(context, "monthly_premium", record.purchaseTime)
                                } catch (_: Exception) { }
                            }
                        }
                    }
                }
            }
        } catch (_: Exception) { }
    }

    // Length in days of the first free pricing phase, or 0 when there is none.
    @JvmStatic
    fun getFreeTrialDays(details: PurchaseDetails): Long {
        try {
            val offers = details.subscriptionOfferDetails
            if (offers != null) {
                // Returns on the first zero-priced phase found, scanning offers and their phases
                // in order; for example, a free "P1W" phase yields 7.
                for (offer in offers) {
                    val phases = offer.pricingPhases
                    for (phase in phases) {
                        if (phase.priceAmountMicros == 0L) {
                            return parsePeriodDays(phase.billingPeriod)
                        }
                    }
                }
            }
        } catch (_: Exception) { }
        return 0L
    }

    @JvmStatic
    fun syncPremiumIfOnline(context: Context, source: String?) {
        try {
            val connectivityManager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val activeNetworkInfo = connectivityManager.activeNetworkInfo
            // Needs an active or connecting network and no lifetime premium; otherwise nothing
            // happens.
            if (activeNetworkInfo != null && activeNetworkInfo.isConnectedOrConnecting && !AppPrefs.isLifetimePremium(context)) {
                // Connects to Play with the lifetime product and the three subscriptions; the
                // owned purchases it reads are stored as premium.
                CoroutineScope(Dispatchers.Main).launch {
                    // Launched on the main dispatcher, so the old client is closed and the new one
                    // built on the UI thread.
                    try { billingClient?.endConnection() } catch (_: Exception) { }
                    val helper = BillingHelper(context)
                    helper.inAppIds = arrayListOf("lifetime_premium")
                    helper.subscriptionIds = arrayListOf("weekly_premium", "monthly_premium", "yearly_premium")
                    helper.autoAcknowledge = true
                    helper.pendingPurchasesEnabled = true
                    billingClient = helper.build().billingClient
                }
            }
        } catch (_: Exception) { }
    }

    // Converts an ISO-8601 period such as "P7D" or "P1M" into days.
    @JvmStatic
    fun parsePeriodDays(period: String): Long {
        try {
            // find searches anywhere in the string and reads only the first unit, so "P1Y6M" gives
            // 365 and the months are ignored.
            val match = Regex("P(\\d+)([DWMY])").find(period)
            if (match != null) {
                val count = match.groupValues[1].toLong()
                // Months count as 30 days and years as 365, so "P2W" gives 14 and "P3M" gives 90;
                // a period with no match, such as "PT5M", gives 0.
                return when (match.groupValues[2]) {
                    "D" -> count
                    "W" -> count * 7L
                    "M" -> count * 30L
                    "Y" -> count * 365L
                    else -> 0L
                }
            }
        } catch (_: Exception) { }
        return 0L
    }

    @JvmStatic
    fun savePurchase(context: Context, productName: String, purchaseTime: Long) {
        try {
            // Same mapping as savePurchases for one product, but without per-plan try blocks, so
            // any exception ends the call through the outer catch.
            if (!AppPrefs.isLifetimePremium(context)) {
                when (productName) {
                    "lifetime_premium" -> {
                        AppPrefs.setLifetimePremium(context)
                        AppPrefs.setPurchaseTime(context, "lifetime_premium", purchaseTime)
                    }
                    "yearly_premium" -> {
                        AppPrefs.setYearlyPlanEndDate(context, AppPrefs.yearsSince(purchaseTime), purchaseTime)
                        AppPrefs.setPurchaseTime(context, "yearly_premium", purchaseTime)
                    }
                    "weekly_premium" -> {
                        AppPrefs.setWeeklyPlanEndDate(context, AppPrefs.weeksSince(purchaseTime), purchaseTime)
                        AppPrefs.setPurchaseTime(context, "weekly_premium", purchaseTime)
                    }
                    "monthly_premium" -> {
                        AppPrefs.setMonthlyPlanEndDate(context, AppPrefs.monthsSince(purchaseTime), purchaseTime)
                        AppPrefs.setPurchaseTime(context, "monthly_premium", purchaseTime)
                    }
                }
            }
        } catch (_: Exception) { }
    }
}
