package com.zentenix.notchscreenview.aimodule.userdatabase.models

import com.google.gson.annotations.SerializedName

/**
 * purchaseTime travels as a string; the secondary constructor turns a Long such as 1700000000000
 * into "1700000000000".
 */
data class PremiumPlanDetails(
    @SerializedName("product_name")
    val productName: String? = null,

    @SerializedName("purchase_time")
    val purchaseTime: String? = null,

    @SerializedName("subscription_count")
    val subscriptionCount: Int = 1,

    @SerializedName("order_id")
    val orderId: String? = null,

    @SerializedName("purchase_token")
    val purchaseToken: String? = null
) {
    // Takes the purchase time as a Long and stores it as a string
    constructor(
        productName: String, purchaseTime: Long?, subscriptionCount: Int = 1,
        orderId: String? = null, purchaseToken: String? = null
    ) : this(
        productName = productName,
        purchaseTime = purchaseTime?.toString(),
        subscriptionCount = subscriptionCount,
        orderId = orderId,
        purchaseToken = purchaseToken
    )

    // Helper method to get purchase time as long
    fun getPurchaseTimestamp(): Long? {
        // Gives null both when purchaseTime is null and when it is not a whole number, such as
        // "12.5".
        return purchaseTime?.let {
            it.toLongOrNull()
        }
    }
}
