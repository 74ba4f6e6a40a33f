package billingcallbacks

import billing.BillingClientWrapper
import billingmodels.PurchaseErrorReason
import com.zentenix.notchscreenview.iapmodels.BillingResponse
import com.zentenix.notchscreenview.iapmodels.ProductInfo
import com.zentenix.notchscreenview.iapmodels.PurchaseInfo

/**
 * Events of BillingClientWrapper. Each event is delivered under every name the screens use for
 * it, and every method has an empty default, so a screen overrides only the ones it handles.
 */
interface BillingListener {
    /** A store request failed. */
    fun onBillingError(client: BillingClientWrapper, response: BillingResponse) {}

    fun onBillingResponse(client: BillingClientWrapper, response: BillingResponse) {}

    /** Product details arrived. */
    fun onProductsFetched(products: List<ProductInfo>) {}

    fun onProductsLoaded(products: List<ProductInfo>) {}

    /** New purchases went through. */
    fun onProductsPurchased(purchases: List<PurchaseInfo>) {}

    fun onPurchasesLoaded(purchases: List<PurchaseInfo>) {}

    fun onPurchasesUpdated(purchases: List<PurchaseInfo>) {}

    /** The purchases the user already owns, read at connection. */
    fun onPurchasedProductsFetched(reason: PurchaseErrorReason, purchases: List<PurchaseInfo>) {}

    /** A purchase was acknowledged to the store. */
    fun onPurchaseAcknowledged(purchase: PurchaseInfo) {}

    fun onPurchaseRestored(purchase: PurchaseInfo) {}

    /** A purchase did not go through; the products involved. */
    fun onPurchaseFailed(reason: PurchaseErrorReason, productIds: List<String>) {}

    fun onBillingError(reason: PurchaseErrorReason, products: List<ProductInfo>) {}
}
