package billingresult

/** The billing failure reasons. */
typealias PurchaseErrorReason = billingmodels.PurchaseErrorReason
