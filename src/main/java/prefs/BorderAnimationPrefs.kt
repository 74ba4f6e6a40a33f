package prefs

import android.app.Activity
import android.content.Context
import app.keywords.AppPrefs
import app.keywords.PreferenceStore

/**
 * Small settings of the extra screens (live score, deal screens, clocks, standby counter) and the
 * premium checks those screens make. Every premium answer comes from the stored purchase state in
 * AppPrefs; nothing here grants premium.
 */
object BorderAnimationPrefs {

    /** Java-style access used by some screens. */
    @JvmStatic
    val instance: BorderAnimationPrefs get() = this

    // ---- premium, read from the stored purchases ----

    fun isPremium(context: Context?): Boolean = AppPrefs.isPremium(context)
    fun isPremiumUser(context: Context?): Boolean = AppPrefs.isPremiumUser(context)
    fun isPurchased(context: Context?): Boolean = AppPrefs.isPurchased(context)
    fun isSubscribed(context: Context?): Boolean = AppPrefs.isSubscribed(context)
    fun isLifetimeUser(context: Context?): Boolean = AppPrefs.isLifetimePremium(context)
    fun hasPremiumAccess(context: Context?): Boolean = AppPrefs.isPremiumOrExtended(context)

    /** The running limited-premium plans as (label, count); ("", 0) when none runs. */
    fun getActivePlans(context: Context?): Pair<String, Int> = AppPrefs.getLimitedPremiumLabel(context, true)

    /** (premium bought, premium or extended trial) for the live-score switch. */
    fun getPurchaseState(context: Context?): Pair<Boolean, Boolean> =
        Pair(AppPrefs.isPremium(context), AppPrefs.isPremiumOrExtended(context))

    fun isNotchEnabled(context: Context?): Boolean = AppPrefs.isLifetimePremium(context)
    fun isStatusEnabled(context: Context?): Boolean = AppPrefs.isSubscribed(context)

    fun setReferralPremium(context: Context?, value: Boolean) =
        PreferenceStore.putBoolean(context, "key_referral_premium", value)

    fun setReferralCodeApplied(context: Context?, value: Boolean) =
        PreferenceStore.putBoolean(context, "key_referral_code_applied", value)

    // ---- live score ----

    fun isScoreEnabled(context: Context?): Boolean = PreferenceStore.getBoolean(context, "key_live_score", false)
    fun setScoreEnabled(context: Context?, value: Boolean) = PreferenceStore.putBoolean(context, "key_live_score", value)
    fun setScoreMessage(context: Context?, value: String) = PreferenceStore.putString(context, "key_live_score_message", value)

    fun setFollowedMatchIds(context: Context?, ids: List<Long>) =
        PreferenceStore.putString(context, "key_followed_match_ids", ids.joinToString(","))

    /** There is no live-score service in this build, so nothing is started. */
    fun startGameService(activity: Activity) {
    }

    fun clearCachedLeagues(context: Context?) = PreferenceStore.putString(context, "key_cached_leagues", "")
    fun clearCachedTeams(context: Context?) = PreferenceStore.putString(context, "key_cached_teams", "")
    fun clearCachedFixtures(context: Context?) = PreferenceStore.putString(context, "key_cached_fixtures", "")

    // ---- island priority ----

    fun keepWeatherOverNotifications(context: Context?): Boolean =
        PreferenceStore.getBoolean(context, "key_keep_weather_over_notifications", false)

    private var keepCharging: Boolean? = null

    /** The last value read by keepChargingOverNotifications, or null before the first read. */
    fun cachedKeepChargingOverNotifications(): Boolean? = keepCharging

    fun keepChargingOverNotifications(context: Context?): Boolean =
        PreferenceStore.getBoolean(context, "key_keep_charging_over_notifications", false).also { keepCharging = it }

    // ---- deal screens ----

    fun isOfferSeen(context: Context?): Boolean = PreferenceStore.getBoolean(context, "key_offer_seen", false)
    fun markOfferSeen(context: Context?) = PreferenceStore.putBoolean(context, "key_offer_seen", true)
    fun recordOfferOpen(context: Context?) =
        PreferenceStore.putString(context, "key_offer_open_time", System.currentTimeMillis().toString())

    fun isOfferInitialized(context: Context?): Boolean = PreferenceStore.getBoolean(context, "key_offer_initialized", false)
    fun initOffer(context: Context?) = PreferenceStore.putBoolean(context, "key_offer_initialized", true)
    fun saveOfferStart(context: Context?) =
        PreferenceStore.putString(context, "key_offer_start_time", System.currentTimeMillis().toString())

    fun isSetupDone(context: Context?): Boolean = PreferenceStore.getBoolean(context, "key_offer_setup_done", false)
    fun markSetupDone(context: Context?) = PreferenceStore.putBoolean(context, "key_offer_setup_done", true)
    /** First opening of a deal screen: the offer starts now. */
    fun applyDefaultSetup(context: Context?) = saveOfferStart(context)

    /** Layout 1 or 2 of the exclusive-deal screen. */
    fun getOfferLayoutVariant(context: Context?): Int = PreferenceStore.getInt(context, 1, "key_offer_layout_variant")
    fun getOfferDiscountPercent(context: Context?): Int = PreferenceStore.getInt(context, 35, "key_offer_discount_percent")

    // ---- clocks and the standby counter ----

    fun getSelectedClockStyle(context: Context?): Int = PreferenceStore.getInt(context, 0, "key_selected_clock_style")
    fun loadPage(context: Context?): Int = PreferenceStore.getInt(context, 0, "key_digital_clock_page")

    fun isCounterEnabled(context: Context?): Boolean = PreferenceStore.getBoolean(context, "key_counter_enabled", false)
    fun getCounterValue(context: Context?): Int = PreferenceStore.getInt(context, 0, "key_counter_value")
    fun getCounterOffset(context: Context?): Int = PreferenceStore.getInt(context, 0, "key_counter_offset")

    /** Name the counter is synced under: the package of the showing context. */
    fun getCounterName(source: Context?): String = source?.packageName ?: ""
}
