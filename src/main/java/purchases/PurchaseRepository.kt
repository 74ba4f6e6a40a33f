package purchases

import android.app.Activity
import android.content.Context
import app.keywords.PremiumManager
import billing.BillingClientWrapper
import billingcallbacks.BillingListener
import com.zentenix.notchscreenview.iapmodels.BillingResponse
import com.zentenix.notchscreenview.iapmodels.ProductInfo
import com.zentenix.notchscreenview.iapmodels.PurchaseInfo
import config.AdConfig

/**
 * The offer screens' store data: the product details read so far, and the step that turns a
 * purchase into premium (a discounted lifetime product counts as lifetime premium). The many
 * names are the same few operations as the screens call them.
 */
object PurchaseRepository {

    private val products = LinkedHashMap<String, ProductInfo>()

    // ---- Product cache ----

    @JvmStatic
    fun cacheProduct(productId: String?, info: ProductInfo) {
        if (productId == null) return
        synchronized(products) { products[productId] = info }
    }

    @JvmStatic fun putProduct(productId: String?, info: ProductInfo) = cacheProduct(productId, info)
    @JvmStatic fun saveProduct(productId: String?, info: ProductInfo) = cacheProduct(productId, info)
    @JvmStatic fun addProduct(productId: String?, info: ProductInfo) = cacheProduct(productId, info)

    @JvmStatic
    fun getProducts(): List<ProductInfo> = synchronized(products) { ArrayList(products.values) }

    @JvmStatic fun products(): List<ProductInfo> = getProducts()

    /**
     * Reads the premium products from the store into the cache, then calls onLoaded(success,
     * products) once. Without refresh a filled cache is used as it is.
     */
    @JvmStatic
    fun loadProducts(activity: Activity, refresh: Boolean, onLoaded: ((Boolean, List<ProductInfo>) -> Unit)? = null) {
        if (!refresh && getProducts().isNotEmpty()) {
            onLoaded?.invoke(true, getProducts())
            return
        }
        val client = BillingClientWrapper(activity, null)
            .setInAppProductIds(listOf("lifetime_premium", "lifetime_70_percent_premium", "lifetime_50_percent_premium"))
            .setSubscriptionIds(listOf("weekly_premium", "monthly_premium", "yearly_premium"))
            .build()
        var done = false
        client.setBillingListener(object : BillingListener {
            override fun onProductsFetched(products: List<ProductInfo>) {
                for (info in products) cacheProduct(info.productId, info)
                if (!done) {
                    done = true
                    onLoaded?.invoke(true, getProducts())
                    client.release()
                }
            }

            override fun onBillingError(client: BillingClientWrapper, response: BillingResponse) {
                if (!done) {
                    done = true
                    onLoaded?.invoke(false, getProducts())
                    client.release()
                }
            }
        })
        client.connect()
    }

    @JvmStatic
    fun fetchProducts(activity: Activity, refresh: Boolean, onLoaded: ((Boolean, List<ProductInfo>) -> Unit)? = null) =
        loadProducts(activity, refresh, onLoaded)

    // ---- Purchases become premium ----

    /** Stores purchase as premium; the discounted lifetime offers count as lifetime premium. */
    @JvmStatic
    fun savePurchase(context: Context, purchase: PurchaseInfo?, restored: Boolean = false) {
        val productId = purchase?.productId ?: return
        val premiumId = if (productId.contains("lifetime", true)) "lifetime_premium" else productId
        PremiumManager.savePurchase(context, premiumId, purchase.purchaseTime)
    }

    @JvmStatic fun updatePurchase(context: Context, purchase: PurchaseInfo?) = savePurchase(context, purchase)
    @JvmStatic fun handlePurchase(context: Context, purchase: PurchaseInfo?, restored: Boolean = false) = savePurchase(context, purchase, restored)
    @JvmStatic fun handleAcknowledgedPurchase(context: Context, purchase: PurchaseInfo?, handleRestoreSuccess: Boolean) = savePurchase(context, purchase, handleRestoreSuccess)
    @JvmStatic fun handleRestoredPurchase(context: Context, purchase: PurchaseInfo?, restored: Boolean) = savePurchase(context, purchase, restored)
    @JvmStatic fun acknowledgePurchase(context: Context, purchase: PurchaseInfo?, restored: Boolean) = savePurchase(context, purchase, restored)

    @JvmStatic
    fun handleRestoredPurchases(context: Context, purchases: List<PurchaseInfo>) {
        for (purchase in purchases) savePurchase(context, purchase, true)
    }

    @JvmStatic fun restoreOwnedPurchases(context: Context, purchases: List<PurchaseInfo>) = handleRestoredPurchases(context, purchases)

    // ---- Failures are only recorded ----

    @JvmStatic
    fun handleBillingError(context: Context, response: BillingResponse) {
        AdConfig.logEvent(context, "Billing", "Error_" + response.errorType.name + "_" + response.responseCode)
    }

    @JvmStatic fun handleBillingResponse(context: Context, response: BillingResponse) = handleBillingError(context, response)

    @JvmStatic
    fun handlePurchaseErrors(context: Context, responses: List<BillingResponse>) {
        for (response in responses) handleBillingError(context, response)
    }

    @JvmStatic
    fun handleFailedPurchase(context: Context, productIds: List<String>) {
        for (id in productIds) AdConfig.logEvent(context, "Billing", "PurchaseFailed_$id")
    }

    @JvmStatic
    fun handleBillingError(context: Context, failedProducts: List<ProductInfo>) =
        handleFailedPurchase(context, failedProducts.mapNotNull { it.productId })
}
