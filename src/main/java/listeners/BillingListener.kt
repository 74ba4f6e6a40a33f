package listeners

import billing.BillingClientWrapper
import com.zentenix.notchscreenview.iapmodels.BillingResponse
import com.zentenix.notchscreenview.iapmodels.ProductInfo
import com.zentenix.notchscreenview.iapmodels.PurchaseInfo

/**
 * Events of the billing client wrapper for the discount screens. Every event has an empty default,
 * so a screen overrides only the ones it handles.
 */
interface BillingListener {
    /** Product details arrived (connect + query done). */
    fun onProductsLoaded(products: List<ProductInfo>) {}

    /** Same event under the name the newer screens use. */
    fun onProductsFetched(productInfoList: List<ProductInfo>) {}

    fun onPurchaseAcknowledged(purchaseInfo: PurchaseInfo) {}

    fun onPurchaseRestored(purchaseInfo: PurchaseInfo) {}

    fun onPurchaseFailed(errorType: billingmodels.PurchaseErrorReason, responses: List<BillingResponse>) {}

    fun onBillingError(errorReason: errors.PurchaseErrorReason, myProducts: List<ProductInfo>) {}

    fun onPurchasesUpdated(purchases: List<PurchaseInfo>) {}

    fun onBillingResponse(billingClient: BillingClientWrapper, item: BillingResponse) {}
}
