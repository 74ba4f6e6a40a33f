package billing

import android.app.Activity
import android.content.Context
import app.billing.PremiumRecord
import app.billing.PurchaseDetails
import app.keywords.PremiumManager
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams

/**
 * The premium products on Google Play: set the product ids, build() to connect, then read the
 * owned purchases and product details, or launch a purchase. Every purchase that goes through
 * (new or already owned) is stored as premium by PremiumManager; a new one is also reported to
 * purchaseListener with reason 1.
 */
class BillingHelper(val context: Context) {

    var inAppProductIds: List<String> = ArrayList()
    var subscriptionProductIds: List<String> = ArrayList()
    var inAppIds: List<String>
        get() = inAppProductIds
        set(value) { inAppProductIds = value }
    var subscriptionIds: List<String>
        get() = subscriptionProductIds
        set(value) { subscriptionProductIds = value }

    var enableInAppQuery = true
    var enableSubscriptionQuery = true
    var autoAcknowledge = true
    var pendingPurchasesEnabled = true

    /** Extra observer kept for the caller; not called by the helper. */
    var listener: Any? = null

    /** Told (productId, reason) when a purchase completes; reason 1 is a new purchase. */
    var purchaseListener: ((String, Int) -> Unit)? = null

    var billingClient: BillingClient? = null

    private val products = LinkedHashMap<String, ProductDetails>()
    private val purchases = LinkedHashMap<String, PremiumRecord>()

    fun build(): BillingHelper {
        try {
            val builder = BillingClient.newBuilder(context.applicationContext)
                .setListener { result, list -> onPurchasesUpdated(result, list) }
            if (pendingPurchasesEnabled) builder.enablePendingPurchases()
            val client = builder.build()
            billingClient = client
            client.startConnection(object : BillingClientStateListener {
                override fun onBillingSetupFinished(billingResult: BillingResult) {
                    if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                        if (enableInAppQuery) query(BillingClient.ProductType.INAPP, inAppProductIds)
                        if (enableSubscriptionQuery) query(BillingClient.ProductType.SUBS, subscriptionProductIds)
                    }
                }

                override fun onBillingServiceDisconnected() {
                }
            })
        } catch (_: Exception) {
        }
        return this
    }

    private fun query(productType: String, ids: List<String>) {
        val client = billingClient ?: return
        if (ids.isNotEmpty()) {
            val productList = ids.map {
                QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(productType).build()
            }
            client.queryProductDetailsAsync(
                QueryProductDetailsParams.newBuilder().setProductList(productList).build()
            ) { result, details ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    synchronized(products) { for (d in details) products[d.productId] = d }
                }
            }
        }
        client.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build()) { result, owned ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                for (purchase in owned) handlePurchase(purchase, false)
            }
        }
    }

    private fun onPurchasesUpdated(result: BillingResult, list: List<Purchase>?) {
        if (result.responseCode != BillingClient.BillingResponseCode.OK || list == null) return
        for (purchase in list) handlePurchase(purchase, true)
    }

    private fun handlePurchase(purchase: Purchase, isNew: Boolean) {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return
        for (productId in purchase.products) {
            val record = PremiumRecord(productId, purchase.purchaseTime, purchase.purchaseToken, purchase.isAcknowledged)
            synchronized(purchases) { purchases[productId] = record }
            PremiumManager.savePurchase(context, productId, purchase.purchaseTime)
            if (isNew) purchaseListener?.invoke(productId, 1)
        }
        if (autoAcknowledge && !purchase.isAcknowledged) {
            billingClient?.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            ) { }
        }
    }

    /** The owned purchase of productId, if Play reported one. */
    fun getPurchase(productId: String?): PremiumRecord? {
        if (productId == null) return null
        return synchronized(purchases) { purchases[productId] }
    }

    /** Store details of productId, once they have been read. */
    fun findProduct(productId: String?): PurchaseDetails? {
        if (productId == null) return null
        val details = synchronized(products) { products[productId] } ?: return null
        return PurchaseDetails(
            details.productId,
            details.oneTimePurchaseOfferDetails?.formattedPrice,
            details.subscriptionOfferDetails?.map { offer ->
                PurchaseDetails.OfferDetails(
                    offer.offerToken,
                    offer.pricingPhases.pricingPhaseList.map {
                        PurchaseDetails.PricingPhase(it.formattedPrice, it.priceAmountMicros, it.billingPeriod)
                    }
                )
            }
        )
    }

    /** Opens Play's purchase sheet for productId (a subscription uses its first offer). */
    fun launchPurchase(activity: Activity, productId: String) {
        val client = billingClient ?: return
        val details = synchronized(products) { products[productId] } ?: return
        val params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
        val offerToken = details.subscriptionOfferDetails?.firstOrNull()?.offerToken
        if (offerToken != null) params.setOfferToken(offerToken)
        client.launchBillingFlow(
            activity,
            BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params.build())).build()
        )
    }
}
