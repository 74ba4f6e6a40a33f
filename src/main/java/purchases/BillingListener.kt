package purchases

/** The billing connector's listener. */
typealias BillingListener = app.billing.PurchaseListener
