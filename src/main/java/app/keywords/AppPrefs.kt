package app.keywords

import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.os.UserManager
import com.google.android.play.core.appupdate.e_2
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zentenix.notchscreenview.helpers.MyAppIsland
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale

/**
 * The app's main settings and purchase-state store. Values live in the "time_pref_key" file,
 * opened into PopupSettingsStore.permissionPrefs (device-protected storage while the user is
 * locked, reopened from normal storage once unlocked), which other classes also read directly.
 */
object AppPrefs {

    private const val PREFS_NAME = "time_pref_key"
    private const val DAY_MS = 24L * 60 * 60 * 1000

    private var prefsOpenedLocked = false

    /** The in-app update dialog currently shown, if any. */
    var updateDialog: Dialog? = null

    /** The app update manager used to re-check an update while its dialog is open. */
    var appUpdateManager: e_2? = null

    // ---- storage ----

    fun ensurePrefs(context: Context?) {
        initPreferences(context)
    }

    fun initPrefs(context: Context?) {
        initPreferences(context)
    }

    fun isPrefsInitialized(context: Context?): Boolean = PopupSettingsStore.permissionPrefs != null

    /**
     * Opens the store once, and again after the user unlocks. A null context falls back to the application instance; on failure
     * the store stays null, getters return defaults and writes are dropped.
     */
    fun initPreferences(context: Context?) {
        if (PopupSettingsStore.permissionPrefs != null && !prefsOpenedLocked) return
        val ctx = context ?: MyAppIsland.instance ?: return
        try {
            val userManager = ctx.getSystemService(Context.USER_SERVICE) as UserManager?
            val unlocked = userManager?.isUserUnlocked == true
            if (!unlocked && PopupSettingsStore.permissionPrefs != null) return
            PopupSettingsStore.permissionPrefs = if (unlocked) {
                ctx.getSharedPreferences(PREFS_NAME, 0)
            } else {
                ctx.createDeviceProtectedStorageContext()?.getSharedPreferences(PREFS_NAME, 0)
            }
            prefsOpenedLocked = !unlocked
        } catch (_: Exception) {
        }
    }

    private fun prefs(context: Context?): SharedPreferences? {
        initPreferences(context)
        return PopupSettingsStore.permissionPrefs
    }

    private fun bool(context: Context?, key: String, def: Boolean): Boolean =
        try { prefs(context)?.getBoolean(key, def) ?: def } catch (_: Exception) { def }

    private fun putBool(context: Context?, key: String, value: Boolean) {
        prefs(context)?.edit()?.putBoolean(key, value)?.apply()
    }

    private fun long(context: Context?, key: String, def: Long): Long =
        try { prefs(context)?.getLong(key, def) ?: def } catch (_: Exception) { def }

    private fun putLong(context: Context?, key: String, value: Long) {
        prefs(context)?.edit()?.putLong(key, value)?.apply()
    }

    private fun string(context: Context?, key: String, def: String?): String? =
        try { prefs(context)?.getString(key, def) ?: def } catch (_: Exception) { def }

    private fun putString(context: Context?, key: String, value: String?) {
        prefs(context)?.edit()?.putString(key, value)?.apply()
    }

    fun getBoolean(context: Context?, key: String, def: Boolean): Boolean = bool(context, key, def)

    fun setBoolean(context: Context?, key: String, value: Boolean) = putBool(context, key, value)

    fun putBoolean(context: Context?, key: String, value: Boolean) = putBool(context, key, value)

    fun getValue(context: Context?, key: String, def: Boolean): Boolean = bool(context, key, def)

    fun setValue(context: Context?, key: String, value: Boolean) = putBool(context, key, value)

    // ---- purchases and premium ----

    fun setLifetimePremium(context: Context?) = putBool(context, "lifetime_premium", true)

    fun isLifetimePremium(context: Context?): Boolean = bool(context, "lifetime_premium", false)

    /** Purchase time of one product, stored as "purchase_time_<productId>". */
    fun setPurchaseTime(context: Context?, productId: String, purchaseTime: Long) =
        putLong(context, "purchase_time_$productId", purchaseTime)

    /** Whole weeks between the purchase and now (0 during the first week). */
    fun weeksSince(purchaseTime: Long): Int {
        val elapsed = System.currentTimeMillis() - purchaseTime
        return if (elapsed <= 0) 0 else (elapsed / (7 * DAY_MS)).toInt()
    }

    /** Whole calendar months between the purchase and now. */
    fun monthsSince(purchaseTime: Long): Int = periodsSince(purchaseTime, Calendar.MONTH)

    /** Whole calendar years between the purchase and now. */
    fun yearsSince(purchaseTime: Long): Int = periodsSince(purchaseTime, Calendar.YEAR)

    private fun periodsSince(purchaseTime: Long, field: Int): Int {
        val now = System.currentTimeMillis()
        var count = 0
        val cal = Calendar.getInstance()
        while (true) {
            cal.timeInMillis = purchaseTime
            cal.add(field, count + 1)
            if (cal.timeInMillis > now) return count
            count++
        }
    }

    /**
     * The subscription renews every period: the current period ends [periods] + 1 periods after
     * the purchase.
     */
    fun setWeeklyPlanEndDate(context: Context?, weeks: Int, purchaseTime: Long) =
        putLong(context, "weekly_plan_end_date", purchaseTime + (weeks + 1) * 7 * DAY_MS)

    fun setMonthlyPlanEndDate(context: Context?, months: Int, purchaseTime: Long) {
        val cal = Calendar.getInstance()
        cal.timeInMillis = purchaseTime
        cal.add(Calendar.MONTH, months + 1)
        putLong(context, "monthly_plan_end_date", cal.timeInMillis)
    }

    fun setYearlyPlanEndDate(context: Context?, years: Int, purchaseTime: Long) {
        val cal = Calendar.getInstance()
        cal.timeInMillis = purchaseTime
        cal.add(Calendar.YEAR, years + 1)
        putLong(context, "yearly_plan_end_date", cal.timeInMillis)
    }

    fun isWeeklySubscribed(context: Context?): Boolean = long(context, "weekly_plan_end_date", 0L) > System.currentTimeMillis()

    fun isMonthlySubscribed(context: Context?): Boolean = long(context, "monthly_plan_end_date", 0L) > System.currentTimeMillis()

    fun isYearlySubscribed(context: Context?): Boolean = long(context, "yearly_plan_end_date", 0L) > System.currentTimeMillis()

    /** True while any weekly, monthly or yearly plan period is running. */
    fun isSubscribed(context: Context?): Boolean {
        val now = System.currentTimeMillis()
        return long(context, "weekly_plan_end_date", 0L) > now ||
            long(context, "monthly_plan_end_date", 0L) > now ||
            long(context, "yearly_plan_end_date", 0L) > now
    }

    /** Premium granted through an activated device key. */
    fun setManualPremium(context: Context?, value: Boolean) = putBool(context, "manual_premium", value)

    fun isPremium(context: Context?): Boolean =
        isLifetimePremium(context) || isSubscribed(context) || bool(context, "manual_premium", false)

    fun isPremiumActive(context: Context?): Boolean = isPremium(context)

    fun isPremiumUser(context: Context?): Boolean = isPremium(context)

    fun isPremiumPurchased(context: Context?): Boolean = isPremium(context)

    fun isPurchased(context: Context?): Boolean = isLifetimePremium(context)

    fun isAdFree(context: Context?): Boolean = isPremium(context)

    fun isAdRemoved(context: Context?): Boolean = isPremium(context)

    fun hasRemovedAds(context: Context?): Boolean = isPremium(context)

    /** The ad-rewarded premium grant, ending at "limited_premium_end_time". */
    fun isLimitedPremiumActive(context: Context?): Boolean =
        long(context, "limited_premium_end_time", -1L) > System.currentTimeMillis()

    fun isTrialActive(context: Context?): Boolean = isLimitedPremiumActive(context)

    fun isPremiumOrExtended(context: Context?): Boolean =
        isPremium(context) || isLimitedPremiumActive(context)

    /** Adds one day to a running grant, or grants one day from now; the trial start is kept. */
    fun extendTrialByDay(context: Context?) {
        val prefs = prefs(context) ?: return
        val now = System.currentTimeMillis()
        val end = prefs.getLong("limited_premium_end_time", -1L)
        val newEnd = if (end > now) end + DAY_MS else now + DAY_MS
        val edit = prefs.edit().putLong("limited_premium_end_time", newEnd)
        if (prefs.getLong("trial_start_date", -1L) <= 0L) edit.putLong("trial_start_date", now)
        edit.apply()
    }

    /**
     * The text for the limited premium status and the number of started two-day blocks left
     * (the caller logs twice that as days added).
     */
    fun getLimitedPremiumLabel(context: Context?, withDays: Boolean): Pair<String, Int> {
        val remaining = long(context, "limited_premium_end_time", -1L) - System.currentTimeMillis()
        if (remaining <= 0) return Pair("", 0)
        val days = ((remaining + DAY_MS - 1) / DAY_MS).toInt()
        val hours = ((remaining + 60 * 60 * 1000L - 1) / (60 * 60 * 1000L)).toInt()
        val blocks = (days + 1) / 2
        val text = if (withDays && days > 1) "$days days" else "$hours hours"
        return Pair(text, blocks)
    }

    /** Whether a purchase token was already logged. */
    fun isLoggedIn(context: Context?, purchaseToken: String): Boolean =
        prefs(context)?.getStringSet("logged_purchase_tokens", emptySet())?.contains(purchaseToken) == true

    fun setLoggedIn(context: Context?, purchaseToken: String) {
        val prefs = prefs(context) ?: return
        val set = HashSet(prefs.getStringSet("logged_purchase_tokens", emptySet()) ?: emptySet())
        set.add(purchaseToken)
        prefs.edit().putStringSet("logged_purchase_tokens", set).apply()
    }

    /** Set when the remote app details mark this build as blocked. */
    fun isAppBlocked(context: Context?): Boolean = bool(context, "key_app_blocked", false)

    // ---- dates shown once a day ----

    private fun today(): String = SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date())

    fun savePremiumShownDate(context: Context?) = putString(context, "key_premium_shown_date", today())

    fun isBeginPremShow(context: Context?): Boolean = string(context, "key_premium_shown_date", "") == today()

    fun saveSummaryShownDate(context: Context?) = putString(context, "key_summary_shown_date", today())

    fun isSummaryShownToday(context: Context?): Boolean = string(context, "key_summary_shown_date", "") == today()

    fun setWelcomePopupShown(context: Context?) = putBool(context, "key_welcome_popup", true)

    fun getSavedVersionCode(context: Context?): Int =
        try { prefs(context)?.getInt("key_saved_version_code", 0) ?: 0 } catch (_: Exception) { 0 }

    /** Ids of highlighted features already shown; trackTime also stamps the last shown time. */
    fun addHighlightedFeature(context: Context?, id: String?, trackTime: Boolean) {
        if (id == null) return
        val prefs = prefs(context) ?: return
        val set = HashSet(prefs.getStringSet("key_shown_highlighted_features", emptySet()) ?: emptySet())
        set.add(id)
        val edit = prefs.edit().putStringSet("key_shown_highlighted_features", set)
        if (trackTime) edit.putLong("key_feature_last_shown_time", System.currentTimeMillis())
        edit.apply()
    }

    // ---- app lists and colors ----

    /** Custom notch color of an app, as "#AARRGGBB", or null. */
    fun getCustomAppColor(context: Context?, packageName: String?): String? =
        if (packageName == null) null else string(context, "app_color_$packageName", null)

    /** An app's icon colour, kept apart from the custom colour the user picks for it. */
    fun saveAppIconColor(context: Context?, packageName: String, color: String) =
        putString(context, "app_icon_color_$packageName", color)

    fun saveCustomAppColor(context: Context?, packageName: String, color: String) =
        putString(context, "app_color_$packageName", color)

    fun removeCustomAppColor(context: Context?, packageName: String?) {
        if (packageName == null) return
        prefs(context)?.edit()?.remove("app_color_$packageName")?.apply()
    }

    private fun stringMap(context: Context?, key: String): Map<String, String> = try {
        val json = string(context, key, null)
        if (json.isNullOrEmpty()) emptyMap()
        else Gson().fromJson<Map<String, String>>(json, object : TypeToken<Map<String, String>>() {}.type) ?: emptyMap()
    } catch (_: Exception) {
        emptyMap()
    }

    /** Apps added by hand: package name to label. */
    fun getManualAddedApps(context: Context?): Map<String, String> = stringMap(context, "key_manual_added_apps")

    /** Adds an app by hand (package name to label; an empty label means the installed one). */
    fun addManualApp(context: Context?, packageName: String, label: String) {
        val apps = HashMap(getManualAddedApps(context))
        apps[packageName] = label
        putString(context, "key_manual_added_apps", Gson().toJson(apps))
    }

    /** Apps saved for the color list: package name to custom label. */
    fun getSavedApps(context: Context?): Map<String, String> = stringMap(context, "key_saved_apps")

    // ---- notch settings ----

    fun getNotchStyle(context: Context?): Int = PreferenceStore.getInt(context, 1, "keyNotchStyle")

    fun getNotifImgHeight(context: Context?): Int =
        try { prefs(context)?.getInt("key_notif_img_height", 0) ?: 0 } catch (_: Exception) { 0 }

    fun setNotifImgHeight(value: Int, context: Context?) {
        prefs(context)?.edit()?.putInt("key_notif_img_height", value)?.apply()
    }

    fun isAutoHideAtUnused(context: Context?): Boolean = bool(context, "key_auto_hide_at_unused", false)

    fun isAutoHideEnabled(context: Context?): Boolean = isAutoHideAtUnused(context)

    /** Idle time before the notch hides, in ms (default 5 s). */
    fun getAutoHideAfter(context: Context?): Long = long(context, "key_auto_hide_after", 5000L)

    fun getAutoHidePeriod(context: Context?): Long = getAutoHideAfter(context)

    fun setAutoHideAfter(context: Context?, value: Long) = putLong(context, "key_auto_hide_after", value)

    fun isClickableWhileAutoHide(context: Context?): Boolean = bool(context, "key_clickable_while_auto_hide", false)

    fun isAutoSmallNotchExpand(context: Context?): Boolean = bool(context, "key_auto_small_notch_expand", true)

    fun isMultipleNotch(context: Context?): Boolean = bool(context, "key_multiple_notch", true)

    fun isHideInLockscreen(context: Context?): Boolean = bool(context, "key_hide_in_lockscreen", false)

    fun isShowNotchInLandscape(context: Context?): Boolean = bool(context, "key_show_notch_in_landscape", false)

    fun isShowWhenDnd(context: Context?): Boolean = bool(context, "key_show_when_dnd", false)

    fun isVibrateOnTouch(context: Context?): Boolean = bool(context, "key_vibrate_on_touch", false)

    fun isVolumeAdjustEnabled(context: Context?): Boolean = isAdjustVolumePressHold(context)

    fun isAdjustVolumePressHold(context: Context?): Boolean = bool(context, "key_adjust_volume_press_hold", false)

    fun setAdjustVolumePressHold(context: Context?, value: Boolean) = putBool(context, "key_adjust_volume_press_hold", value)

    fun isRotationEnabled(context: Context?): Boolean = bool(context, "key_rotation_enabled", false)

    fun isRotationOn(context: Context?): Boolean = isRotationEnabled(context)

    fun setRotationEnabled(context: Context?, value: Boolean) = putBool(context, "key_rotation_enabled", value)

    fun isFlashyBorderEnabled(context: Context?): Boolean = bool(context, "key_flashy_border", false)

    fun setFlashyBorderEnabled(context: Context?, value: Boolean) = putBool(context, "key_flashy_border", value)

    fun isAutoColorAppWise(context: Context?): Boolean = bool(context, "key_auto_color_app_wise", false)

    fun isShowControlPanel(context: Context?): Boolean = bool(context, "key_show_control_panel", false)

    fun setShowControlPanel(context: Context?, value: Boolean) = putBool(context, "key_show_control_panel", value)

    fun isControlPanelInLockScreen(context: Context?): Boolean = bool(context, "key_controlpanel_in_lock_screen", true)

    fun setControlPanelInLockScreen(context: Context?, value: Boolean) = putBool(context, "key_controlpanel_in_lock_screen", value)

    fun setSwipeToRemoveNotif(context: Context?, value: Boolean) = putBool(context, "key_swipe_to_remove_notif", value)

    fun isSilentNotification(context: Context?): Boolean = bool(context, "key_silent_notification", false)

    fun setSilentNotification(context: Context?, value: Boolean) = putBool(context, "key_silent_notification", value)

    fun isPlayClearallSound(context: Context?): Boolean = bool(context, "key_play_clearall_sound", false)

    fun isPlayAnimationEnabled(context: Context?): Boolean = bool(context, "key_play_animation", true)

    // ---- lock screen ----

    fun isAllowNotifInLock(context: Context?): Boolean = bool(context, "key_allow_notif_in_lock", false)

    fun isNotifAllowedInLock(context: Context?): Boolean = isAllowNotifInLock(context)

    fun isAllowSmallNotifInLock(context: Context?): Boolean = bool(context, "key_allow_small_notif_in_lock", false)

    fun isSmallNotifAllowedInLock(context: Context?): Boolean = isAllowSmallNotifInLock(context)

    fun isAllowClickNotifInLock(context: Context?): Boolean = bool(context, "key_allow_click_notif_in_lock", false)

    // ---- music ----

    fun isAlbumAsMusicBg(context: Context?): Boolean = bool(context, "key_album_as_music_bg", false)

    fun isAlbumAsBgEnabled(context: Context?): Boolean = isAlbumAsMusicBg(context)

    fun setAlbumAsMusicBg(context: Context?, value: Boolean) = putBool(context, "key_album_as_music_bg", value)

    fun isMusicAnimationEnabled(context: Context?): Boolean = bool(context, "key_music_animation", true)

    fun isIdleMusicEnabled(context: Context?): Boolean = bool(context, "key_idle_music", false)

    fun isIdleMusicAlwaysEnabled(context: Context?): Boolean = bool(context, "key_idle_music_always", false)

    // ---- feature notches ----

    fun isAlarmNotch(context: Context?): Boolean = bool(context, "key_alarm_notch", false)

    fun setAlarmNotch(context: Context?, value: Boolean) = putBool(context, "key_alarm_notch", value)

    fun isStopwatchNotch(context: Context?): Boolean = bool(context, "key_stopwatch_notch", false)

    fun setStopwatchNotch(context: Context?, value: Boolean) = putBool(context, "key_stopwatch_notch", value)

    fun isFlashlightEnabled(context: Context?): Boolean = bool(context, "key_flashlight_enable", false)

    fun setFlashlightEnabled(context: Context?, value: Boolean) = putBool(context, "key_flashlight_enable", value)

    fun isLowBatteryEnabled(context: Context?): Boolean = bool(context, "key_low_battery_enable", false)

    fun setLowBatteryEnabled(context: Context?, value: Boolean) = putBool(context, "key_low_battery_enable", value)

    fun isMapNavigationEnabled(context: Context?): Boolean = bool(context, "key_map_navigation_enable", false)

    fun setMapNavigationEnabled(context: Context?, value: Boolean) = putBool(context, "key_map_navigation_enable", value)

    fun isScreenRecorderEnabled(context: Context?): Boolean = bool(context, "key_screen_recorder_enable", false)

    fun setScreenRecorderEnabled(context: Context?, value: Boolean) = putBool(context, "key_screen_recorder_enable", value)

    fun isRingAlertEnabled(context: Context?): Boolean = bool(context, "key_ring_alert_enable", false)

    fun setRingAlertEnabled(context: Context?, value: Boolean) = putBool(context, "key_ring_alert_enable", value)

    fun isVibrateAlertEnabled(context: Context?): Boolean = bool(context, "key_vibrate_alert_enable", false)

    fun setVibrateAlertEnabled(context: Context?, value: Boolean) = putBool(context, "key_vibrate_alert_enable", value)

    fun isSilentAlertEnabled(context: Context?): Boolean = bool(context, "key_silent_alert_enable", false)

    fun setSilentAlertEnabled(context: Context?, value: Boolean) = putBool(context, "key_silent_alert_enable", value)

    // ---- calls ----

    /** Whether the ongoing-call layout shows in the notch. */
    fun SHOWONGOINGLAYOUT(context: Context?): Boolean = bool(context, "key_show_ongoing_layout", true)

    fun setCallLayout(context: Context?, value: Boolean) = putBool(context, "key_show_ongoing_layout", value)

    /** Whether the end-call screen is shown. */
    fun SHOWENDCALLLAYOUT(context: Context?): Boolean = bool(context, "key_show_end_call_layout", true)

    fun setCallScreenLayout(context: Context?, value: Boolean) = putBool(context, "key_show_end_call_layout", value)

    fun setShowCutcallOptionsForSmall(context: Context?, value: Boolean) =
        putBool(context, "key_show_cutcall_small_ongoing", value)

    // ---- weather ----

    fun isWeatherAutoDetect(context: Context?): Boolean = bool(context, "key_weather_auto_detect", false)

    fun setWeatherAutoDetect(context: Context?, value: Boolean) = putBool(context, "key_weather_auto_detect", value)

    fun isWeatherInNotch(context: Context?): Boolean = bool(context, "key_weather_in_notch", false)

    fun setWeatherInNotch(context: Context?, value: Boolean) = putBool(context, "key_weather_in_notch", value)

    fun setCurrentLocation(context: Context?, value: Boolean) = putBool(context, "key_weather_in_notch", value)

    fun getCurrentWeatherLatitude(context: Context?): String? = string(context, "current_weather_latitude", "0.0")

    fun setCurrentWeatherLatitude(context: Context?, value: String?) = putString(context, "current_weather_latitude", value)

    fun getCurrentWeatherLongitude(context: Context?, def: String?): String? = string(context, "current_weather_longitude", def)

    fun setCurrentWeatherLongitude(context: Context?, value: String?) = putString(context, "current_weather_longitude", value)

    fun getWeatherManualLatitude(context: Context?, def: String?): String? = string(context, "weather_manual_latitude", def)

    fun getWeatherManualLongitude(context: Context?, def: String?): String? = string(context, "weather_manual_longitude", def)

    /** Stores a manually chosen weather location (name, address, coordinates as text). */
    fun setWeatherManualLocation(context: Context?, name: String?, address: String?, latitude: String?, longitude: String?) {
        prefs(context)?.edit()
            ?.putString("weather_manual_location", name)
            ?.putString("weather_manual_address", address)
            ?.putString("weather_manual_latitude", latitude)
            ?.putString("weather_manual_longitude", longitude)
            ?.apply()
    }

    private val permissionRequestCount = java.util.concurrent.atomic.AtomicInteger()

    /**
     * Asks for [permissions] through [registry] (so it works from any point of the activity's
     * life) and hands the answer, a map of permission to granted, to [callback]. The launcher is
     * unregistered once the answer is in.
     */
    fun requestPermissions(
        activity: android.app.Activity,
        permissions: Array<String>,
        registry: androidx.activity.result.ActivityResultRegistry,
        callback: util.result.ResultCallback<Any?>
    ) {
        var launcher: androidx.activity.result.ActivityResultLauncher<Array<String>>? = null
        launcher = registry.register(
            "app_prefs_permissions_" + permissionRequestCount.incrementAndGet(),
            androidx.activity.result.contract.ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            callback.onResult(result)
        }
        launcher.launch(permissions)
    }
}
