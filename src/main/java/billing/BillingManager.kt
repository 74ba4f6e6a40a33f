package billing

/** The billing helper as the purchase-history restore reads it. */
typealias BillingManager = BillingHelper
