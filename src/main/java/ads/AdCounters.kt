package ads

/** The interstitial frequency counter is shared by the Google and Yandex interstitials. */
typealias AdCounters = InterstitialManager
