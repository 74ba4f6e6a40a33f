package products

/** A premium purchase from the purchase history. */
typealias PurchaseRecord = app.billing.PremiumRecord
