package repository

/** The offer screens' store data. */
typealias PurchaseRepository = purchases.PurchaseRepository
