package billingtype

/** The billing failure reasons. */
typealias PurchaseErrorReason = billingmodels.PurchaseErrorReason
