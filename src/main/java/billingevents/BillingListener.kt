package billingevents

/** The billing client wrapper's listener. */
typealias BillingListener = billingcallbacks.BillingListener
