package billing

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.util.Base64
import billingcallbacks.BillingListener
import billingmodels.PurchaseErrorReason
import com.android.billingclient.api.AcknowledgePurchaseParams
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.BillingClientStateListener
import com.android.billingclient.api.BillingFlowParams
import com.android.billingclient.api.BillingResult
import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase
import com.android.billingclient.api.QueryProductDetailsParams
import com.android.billingclient.api.QueryPurchasesParams
import com.zentenix.notchscreenview.iapmodels.BillingResponse
import com.zentenix.notchscreenview.iapmodels.ProductInfo
import com.zentenix.notchscreenview.iapmodels.PurchaseInfo
import com.zentenix.notchscreenview.inapppurchaselibrary.enums.ErrorType
import java.security.KeyFactory
import java.security.Signature
import java.security.spec.X509EncodedKeySpec

/**
 * Play Billing for the offer screens: set the one-time and subscription product ids and the app's
 * licence key, build(), set a listener, connect(). The listener then gets the product details,
 * the purchases already owned, new purchases (each acknowledged to the store) and failures.
 * With a licence key set, only purchases whose store signature verifies against it count.
 */
class BillingClientWrapper(val context: Context, private var licenseKey: String?) {

    private var inAppIds: List<String> = emptyList()
    private var subscriptionIds: List<String> = emptyList()
    private var listener: BillingListener? = null
    private var screenListener: listeners.BillingListener? = null
    private var client: BillingClient? = null
    private val handler = Handler(Looper.getMainLooper())

    private val products = LinkedHashMap<String, ProductDetails>()
    private val owned = LinkedHashMap<String, PurchaseInfo>()

    fun setInAppProductIds(ids: List<String>): BillingClientWrapper {
        inAppIds = ids
        return this
    }

    fun setInAppIds(ids: List<String>) = setInAppProductIds(ids)

    fun setSubscriptionIds(productIds: List<String>): BillingClientWrapper {
        subscriptionIds = productIds
        return this
    }

    fun withSubscriptionIds(productIds: List<String>) = setSubscriptionIds(productIds)

    fun setLicenseKey(key: String?): BillingClientWrapper {
        licenseKey = key
        return this
    }

    fun withAppConfig(key: String?) = setLicenseKey(key)

    fun build(): BillingClientWrapper {
        client = BillingClient.newBuilder(context.applicationContext)
            .setListener { result, list -> onPurchasesUpdated(result, list) }
            .enablePendingPurchases()
            .build()
        return this
    }

    fun setBillingListener(listener: BillingListener) {
        this.listener = listener
    }

    fun setListener(listener: BillingListener) = setBillingListener(listener)

    fun setBillingListener(listener: listeners.BillingListener) {
        screenListener = listener
    }

    fun setListener(listener: listeners.BillingListener) = setBillingListener(listener)

    /** Connects, then reads the product details and the purchases already owned. */
    fun connect() {
        val c = client ?: return
        c.startConnection(object : BillingClientStateListener {
            override fun onBillingSetupFinished(billingResult: BillingResult) {
                if (billingResult.responseCode == BillingClient.BillingResponseCode.OK) {
                    query(BillingClient.ProductType.INAPP, inAppIds)
                    query(BillingClient.ProductType.SUBS, subscriptionIds)
                } else {
                    notifyError(response(ErrorType.BILLING_UNAVAILABLE, billingResult))
                }
            }

            override fun onBillingServiceDisconnected() {
                notifyError(BillingResponse(ErrorType.CLIENT_DISCONNECTED, 99, 2, "Billing service: disconnected"))
            }
        })
    }

    fun startConnection() = connect()

    private fun query(productType: String, ids: List<String>) {
        val c = client ?: return
        if (ids.isNotEmpty()) {
            val productList = ids.map {
                QueryProductDetailsParams.Product.newBuilder().setProductId(it).setProductType(productType).build()
            }
            c.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(productList).build()) { result, details ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    val infos = ArrayList<ProductInfo>()
                    synchronized(products) {
                        for (d in details) {
                            products[d.productId] = d
                            infos.add(productInfo(d))
                        }
                    }
                    post {
                        listener?.onProductsFetched(infos)
                        listener?.onProductsLoaded(infos)
                        screenListener?.onProductsLoaded(infos)
                        screenListener?.onProductsFetched(infos)
                    }
                } else {
                    notifyError(response(ErrorType.BILLING_UNAVAILABLE, result))
                }
            }
        }
        c.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(productType).build()) { result, purchases ->
            if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                val infos = ArrayList<PurchaseInfo>()
                for (purchase in purchases) infos.addAll(accept(purchase))
                post {
                    listener?.onPurchasedProductsFetched(PurchaseErrorReason.NONE, infos)
                    for (info in infos) {
                        listener?.onPurchaseRestored(info)
                        screenListener?.onPurchaseRestored(info)
                    }
                }
            }
        }
    }

    private fun onPurchasesUpdated(result: BillingResult, purchases: List<Purchase>?) {
        when (result.responseCode) {
            BillingClient.BillingResponseCode.OK -> {
                val infos = ArrayList<PurchaseInfo>()
                if (purchases != null) for (purchase in purchases) infos.addAll(accept(purchase))
                post {
                    listener?.onProductsPurchased(infos)
                    listener?.onPurchasesLoaded(infos)
                    listener?.onPurchasesUpdated(infos)
                    screenListener?.onPurchasesUpdated(infos)
                }
            }
            BillingClient.BillingResponseCode.USER_CANCELED ->
                notifyFailed(PurchaseErrorReason.USER_CANCELED, purchases, response(ErrorType.PURCHASE_FAILED, result))
            BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED ->
                notifyFailed(PurchaseErrorReason.ITEM_ALREADY_OWNED, purchases, response(ErrorType.PURCHASE_FAILED, result))
            else ->
                notifyFailed(PurchaseErrorReason.PURCHASE_FAILED, purchases, response(ErrorType.PURCHASE_FAILED, result))
        }
    }

    /** The purchased, verified products of purchase; unacknowledged ones are acknowledged. */
    private fun accept(purchase: Purchase): List<PurchaseInfo> {
        if (purchase.purchaseState != Purchase.PurchaseState.PURCHASED) return emptyList()
        if (!isSignatureValid(purchase)) return emptyList()
        val infos = purchase.products.map {
            PurchaseInfo(it, purchase.purchaseToken, purchase.orderId, purchase.purchaseTime)
        }
        synchronized(owned) { for (info in infos) owned[info.productId] = info }
        if (!purchase.isAcknowledged) {
            client?.acknowledgePurchase(
                AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase.purchaseToken).build()
            ) { result ->
                if (result.responseCode == BillingClient.BillingResponseCode.OK) {
                    post {
                        for (info in infos) {
                            listener?.onPurchaseAcknowledged(info)
                            screenListener?.onPurchaseAcknowledged(info)
                        }
                    }
                }
            }
        }
        return infos
    }

    /** Play signs each purchase with the app's key; without a key set nothing is rejected. */
    private fun isSignatureValid(purchase: Purchase): Boolean {
        val key = licenseKey
        if (key.isNullOrEmpty()) return true
        return try {
            val publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(X509EncodedKeySpec(Base64.decode(key, Base64.DEFAULT)))
            val verifier = Signature.getInstance("SHA1withRSA")
            verifier.initVerify(publicKey)
            verifier.update(purchase.originalJson.toByteArray())
            verifier.verify(Base64.decode(purchase.signature, Base64.DEFAULT))
        } catch (_: Exception) {
            false
        }
    }

    /** Opens the store's purchase sheet (a subscription uses its first offer). */
    fun purchase(activity: Activity, productId: String) {
        val c = client
        val details = synchronized(products) { products[productId] }
        if (c == null || details == null) {
            notifyFailed(
                PurchaseErrorReason.PURCHASE_FAILED, null,
                BillingResponse(ErrorType.PURCHASE_FAILED, 6, 0, "Product not loaded: $productId"), productId
            )
            return
        }
        val params = BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(details)
        val offerToken = details.subscriptionOfferDetails?.firstOrNull()?.offerToken
        if (offerToken != null) params.setOfferToken(offerToken)
        c.launchBillingFlow(activity, BillingFlowParams.newBuilder().setProductDetailsParamsList(listOf(params.build())).build())
    }

    fun launchPurchase(activity: Activity, productId: String) = purchase(activity, productId)

    /** The owned purchase of product, if the store reported one. */
    fun getPurchase(product: ProductInfo?): PurchaseInfo? {
        val id = product?.productId ?: return null
        return synchronized(owned) { owned[id] }
    }

    fun getPurchaseInfo(product: ProductInfo?) = getPurchase(product)

    fun findPurchase(product: ProductInfo?) = getPurchase(product)

    fun purchaseFor(product: ProductInfo?) = getPurchase(product)

    fun release() {
        try {
            client?.endConnection()
        } catch (_: Exception) {
        }
        client = null
    }

    private fun productInfo(d: ProductDetails): ProductInfo {
        val subscriptionPrice = d.subscriptionOfferDetails?.firstOrNull()?.pricingPhases?.pricingPhaseList?.firstOrNull()?.formattedPrice
        return ProductInfo(
            d.productId,
            d.oneTimePurchaseOfferDetails?.formattedPrice ?: subscriptionPrice,
            d.productType == BillingClient.ProductType.SUBS
        )
    }

    private fun response(type: ErrorType, result: BillingResult) =
        BillingResponse(type, result.responseCode, 0, result.debugMessage ?: "")

    private fun notifyError(response: BillingResponse) {
        post {
            listener?.onBillingError(this, response)
            listener?.onBillingResponse(this, response)
            screenListener?.onBillingResponse(this, response)
        }
    }

    private fun notifyFailed(
        reason: PurchaseErrorReason,
        purchases: List<Purchase>?,
        response: BillingResponse,
        productId: String? = null
    ) {
        val ids = ArrayList<String>()
        if (productId != null) ids.add(productId)
        purchases?.forEach { ids.addAll(it.products) }
        val infos = synchronized(products) { ids.mapNotNull { products[it] }.map { productInfo(it) } }
        post {
            listener?.onPurchaseFailed(reason, ids)
            listener?.onBillingError(reason, infos)
            screenListener?.onPurchaseFailed(reason, listOf(response))
            screenListener?.onBillingError(reason, infos)
        }
    }

    private fun post(action: () -> Unit) {
        handler.post { action() }
    }
}
