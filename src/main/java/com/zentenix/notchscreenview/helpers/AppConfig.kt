package com.zentenix.notchscreenview.helpers

/**
 * App-wide settings shared by the themed views and the offer screens: the dark-mode override,
 * the privacy policy address and the in-app products.
 */
object AppConfig {

    /** Forces the themed views dark (true) or light (false); null follows the saved theme. */
    @JvmStatic
    var forcedDark: Boolean?
        get() = MyAppIsland.cachedFlag
        set(value) { MyAppIsland.cachedFlag = value }

    @JvmStatic fun getDarkModeOverride(): Boolean? = forcedDark

    @JvmStatic fun forcedDarkMode(): Boolean? = forcedDark
    @JvmStatic fun getForcedDarkMode(): Boolean? = forcedDark
    @JvmStatic fun darkThemeOverride(): Boolean? = forcedDark
    @JvmStatic fun getDarkThemeOverride(): Boolean? = forcedDark
    @JvmStatic fun darkOverride(): Boolean? = forcedDark

    /** The privacy policy address from the remote app details, or "" when none is known. */
    @JvmStatic
    fun privacyPolicyUrl(): String = MyAppIsland.instance?.appDetails?.privacyUrl ?: ""

    @JvmStatic fun getPrivacyPolicyUrl(): String = privacyPolicyUrl()

    /** Subscription products. */
    @JvmStatic
    fun subscriptionProductIds(): ArrayList<String> = arrayListOf("weekly_premium", "monthly_premium", "yearly_premium")

    /** One-time products: the lifetime plan and its discounted offers. */
    @JvmStatic
    fun inAppProductIds(): ArrayList<String> = arrayListOf(
        "lifetime_premium", "lifetime_35_percent_premium", "lifetime_50_percent_premium", "lifetime_70_percent_premium"
    )

    @JvmStatic fun getInAppProductIds(): ArrayList<String> = inAppProductIds()
    @JvmStatic fun lifetimeProductIds(): ArrayList<String> = inAppProductIds()
    @JvmStatic fun getOfferProductIds(): ArrayList<String> = inAppProductIds()
    @JvmStatic fun getPurchaseProductIds(): ArrayList<String> = inAppProductIds()

    /** Every product whose purchase unlocks premium. */
    @JvmStatic
    fun premiumProductIds(): ArrayList<String> = ArrayList(inAppProductIds() + subscriptionProductIds())

    /** Products whose purchases are reported to analytics. */
    @JvmStatic fun trackedProductIds(): ArrayList<String> = premiumProductIds()

    /**
     * Prices in the store currency, filled from the store's product details once they load; a
     * product not loaded yet reports 0.
     */
    val productPrices: HashMap<String, Double> = HashMap()

    @JvmStatic fun productPrice(productId: String?): Double = productPrices[productId] ?: 0.0
    @JvmStatic fun getProductPrice(productId: String?): Double = productPrice(productId)
    @JvmStatic fun productValue(productId: String?): Double = productPrice(productId)
    @JvmStatic fun getProductValue(productId: String?): Double = productPrice(productId)

    /**
     * The store's public key that purchase signatures are checked against. None is configured
     * in this build, so no purchase verifies until one is set.
     */
    @JvmStatic
    var billingPublicKey: String = ""

    @JvmStatic fun licenseKey(): String = billingPublicKey
    @JvmStatic fun getLicenseKey(): String = billingPublicKey
    @JvmStatic fun billingLicenseKey(): String = billingPublicKey

    /** Whether offer screens show their countdown. */
    @JvmStatic fun isCountdownEnabled(): Boolean = true

    /** End of the running offer in ms since the epoch; 0 when none is configured. */
    @JvmStatic
    var offerEnd: Long = 0L

    @JvmStatic fun getOfferEndTime(): Long = offerEnd
}
