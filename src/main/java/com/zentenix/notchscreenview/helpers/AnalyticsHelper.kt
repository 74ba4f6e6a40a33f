package com.zentenix.notchscreenview.helpers

import android.content.Context
import android.os.Bundle
import com.google.firebase.Firebase
import com.google.firebase.analytics.analytics

/**
 * Sends the app's analytics events. An event carries its action (or item name) under
 * "item_name" plus any extra parameters. Failures are swallowed so logging never breaks a screen.
 */
object AnalyticsHelper {

    @JvmStatic
    @JvmOverloads
    fun logEvent(context: Context?, event: String, action: String? = null, params: Map<String, Any?>? = null) {
        if (context == null) return
        try {
            val bundle = Bundle()
            if (action != null) bundle.putString("item_name", action)
            params?.forEach { (key, value) ->
                when (value) {
                    null -> {}
                    is Int -> bundle.putInt(key, value)
                    is Long -> bundle.putLong(key, value)
                    is Double -> bundle.putDouble(key, value)
                    is Float -> bundle.putDouble(key, value.toDouble())
                    is Boolean -> bundle.putString(key, value.toString())
                    else -> bundle.putString(key, value.toString())
                }
            }
            Firebase.analytics.logEvent(event, bundle)
        } catch (_: Exception) {
        }
    }

    /** An action taken on a screen. */
    @JvmStatic
    fun logScreenEvent(context: Context?, screen: String, action: String) = logEvent(context, screen, action)

    /** A completed purchase: its product and the token (or order id) it came with. */
    @JvmStatic
    fun trackPurchase(productId: String?, token: String?, context: Context?) =
        logEvent(context, "purchase_completed", productId, mapOf("product_id" to productId, "token" to token))

    /** A completed purchase, by product and token; the same event as trackPurchase. */
    @JvmStatic
    fun logPurchase(productId: String?, token: String?, context: Context?) = trackPurchase(productId, token, context)

    /** A purchase made from an offer screen, with its price. */
    @JvmStatic
    fun logPurchase(context: Context?, screen: String, productId: String?, price: Double) =
        logEvent(context, screen, "Purchased_$productId", mapOf("product_id" to productId, "value" to price))

    @JvmStatic
    fun logOfferPurchase(context: Context?, screen: String, productId: String?, price: Double) =
        logPurchase(context, screen, productId, price)

    @JvmStatic
    fun logPurchaseSource(context: Context?, screen: String, productId: String?, price: Double) =
        logPurchase(context, screen, productId, price)
}
