package app.billing

import com.zentenix.notchscreenview.iapmodels.BillingResponse
import com.zentenix.notchscreenview.inapppurchaselibrary.enums.ProductType

/** Events of the billing connector: product details, purchases and failures. */
interface PurchaseListener {
    fun storeProductDetails(productDetails: List<ProductDetailItem>)

    fun onPurchaseAcknowledged(purchase: Purchase)

    fun restorePurchase(purchase: Purchase)

    fun handlePurchasesNew(productType: ProductType, purchases: ArrayList<Purchase>)

    fun handleExistingPurchases(purchases: ArrayList<Purchase>)

    fun onBillingError(billingConnector: BillingConnector, result: BillingResponse)
}

typealias BillingConnector = billing.BillingConnector
