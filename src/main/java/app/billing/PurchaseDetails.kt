package app.billing

/**
 * Store details of one premium product: its id and, for subscriptions, the offers with their
 * pricing phases (a free trial is a phase priced 0).
 */
data class PurchaseDetails(
    val productId: String?,
    val formattedPrice: String?,
    val subscriptionOfferDetails: List<OfferDetails>?,
    /** The store's product description (shown for the lifetime product), when known. */
    val description: String? = null
) {
    data class OfferDetails(val offerToken: String?, val pricingPhases: List<PricingPhase>)

    /** billingPeriod is ISO-8601, such as "P1W" or "P1M". */
    data class PricingPhase(val formattedPrice: String?, val priceAmountMicros: Long, val billingPeriod: String)
}

typealias ProductDetailItem = PurchaseDetails
