package interstitial

/** The Yandex interstitial state, as the application pauses it. */
typealias InterstitialManager = yandex.InterstitialManager
