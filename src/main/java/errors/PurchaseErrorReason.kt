package errors

/** The billing failure reasons. */
typealias PurchaseErrorReason = billingmodels.PurchaseErrorReason
