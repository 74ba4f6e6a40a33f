package app.billing

/** A purchase of one of the premium products, as Play Billing reported it. */
data class PremiumRecord(
    val productId: String?,
    val purchaseTime: Long,
    val purchaseToken: String?,
    val isAcknowledged: Boolean = false
)

typealias Purchase = PremiumRecord
