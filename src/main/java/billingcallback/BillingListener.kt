package billingcallback

/** The billing client wrapper's listener. */
typealias BillingListener = billingcallbacks.BillingListener
