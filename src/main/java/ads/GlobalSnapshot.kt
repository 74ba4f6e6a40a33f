package ads

/** The pooled Google banners: AdManager2's state. */
typealias GlobalSnapshot = AdManager2
