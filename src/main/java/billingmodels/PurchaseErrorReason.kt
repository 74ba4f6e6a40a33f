package billingmodels

/** Why a purchase step did not go through (NONE when it did). */
enum class PurchaseErrorReason {
    NONE,
    USER_CANCELED,
    ITEM_ALREADY_OWNED,
    PURCHASE_FAILED,
    QUERY_FAILED,
    ACKNOWLEDGE_FAILED
}
