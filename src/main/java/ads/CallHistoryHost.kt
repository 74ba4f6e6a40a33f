package ads

/** The Facebook interstitial host: the same shared state as AdManager. */
typealias CallHistoryHost = AdManager
