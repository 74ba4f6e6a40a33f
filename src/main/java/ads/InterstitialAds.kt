package ads

/** The splash interstitial units set from remote config. */
class InterstitialAds {
    companion object {
        @JvmField
        var instance: InterstitialAds? = null
        @JvmField
        var primaryAdId: String? = null
        @JvmField
        var secondaryAdId: String? = null
    }
}
