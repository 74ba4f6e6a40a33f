package yandexads

/** The Yandex interstitial state. */
typealias YandexInterstitialHolder = yandex.InterstitialManager
