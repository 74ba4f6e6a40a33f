package ads

import android.app.Activity
import billing.BillingClientWrapper
import billingcallbacks.BillingListener
import billingmodels.PurchaseErrorReason
import com.zentenix.notchscreenview.iapmodels.BillingResponse
import com.zentenix.notchscreenview.iapmodels.PurchaseInfo
import purchases.PurchaseRepository

/**
 * "Restore purchases" of the offer screens: reads the purchases the user owns on Google Play,
 * stores them as premium, then calls onDone once (also when the store can't be reached).
 */
object ActionRunner {

    @JvmStatic
    fun restorePurchases(activity: Activity, onDone: () -> Unit) {
        val client = BillingClientWrapper(activity, null)
            .setInAppProductIds(listOf("lifetime_premium", "lifetime_70_percent_premium", "lifetime_50_percent_premium"))
            .setSubscriptionIds(listOf("weekly_premium", "monthly_premium", "yearly_premium"))
            .build()
        var done = false
        var lists = 0
        client.setBillingListener(object : BillingListener {
            override fun onPurchasedProductsFetched(reason: PurchaseErrorReason, purchases: List<PurchaseInfo>) {
                PurchaseRepository.restoreOwnedPurchases(activity, purchases)
                // One list comes for the one-time products and one for the subscriptions.
                if (++lists >= 2 && !done) {
                    done = true
                    client.release()
                    onDone()
                }
            }

            override fun onBillingError(client: BillingClientWrapper, response: BillingResponse) {
                if (!done) {
                    done = true
                    client.release()
                    onDone()
                }
            }
        })
        client.connect()
    }

    @JvmStatic fun execute(activity: Activity, onDone: () -> Unit) = restorePurchases(activity, onDone)

    @JvmStatic fun run(activity: Activity, onDone: () -> Unit) = restorePurchases(activity, onDone)
}
