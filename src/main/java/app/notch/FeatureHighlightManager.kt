/*
 * Chooses which feature highlight the notch overlay shows next, and renders it. findNextFeature
 * waits 23 hours after a stored timestamp and reads timing, trial and feature-toggle values from
 * PopupSettingsStore.permissionPrefs. It puts the survey first once a trial is seven days old, and
 * otherwise walks a fixed feature order, passing any feature the user has already turned on to
 * AppPrefs instead of returning it. showFeatureHighlight binds the panel, stores the chosen ID in
 * currentFeature, loads the notch style off the caller's thread and then runs the internal
 * renderer, which reads currentFeature to pick backgrounds, tints, text and animation and to log
 * an analytics event. Exceptions on both paths are swallowed, giving null or no display.
 */
package app.notch

import config.AdConfig
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.os.UserManager
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.languageutils.MyUtils
import com.zentenix.notchscreenview.service.MyAccesibilityService
import app.keywords.AppPrefs
import app.keywords.PopupSettingsStore
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import androidx.core.content.ContextCompat

/**
 * A singleton, so currentFeature and highlightEnabled are process-wide state shared by every
 * caller.
 */
object FeatureHighlightManager {

    /**
     * ID of the highlight being rendered; empty until showFeatureHighlight sets it. The renderer
     * and the event logging read it rather than taking the ID as a parameter.
     */
    var currentFeature = ""
    /**
     * Starts true and is set to false once a highlight has been rendered; nothing in this object
     * sets it back to true.
     */
    var highlightEnabled = true

    /**
     * Lazily fills PopupSettingsStore.permissionPrefs with the "time_pref_key" preferences. It
     * does nothing when the context is null or the field is already set, so the first successful
     * call decides which storage the rest of the process uses.
     */
    private fun ensureTimePrefs(context: Context?) {
        if (context != null && PopupSettingsStore.permissionPrefs == null) {
            // Credential-encrypted storage can't be read until the user unlocks the device after
            // boot, so isUserUnlocked chooses between ordinary preferences and device-protected
            // ones.
            val um = context.getSystemService(Context.USER_SERVICE) as UserManager?
            PopupSettingsStore.permissionPrefs = if (um != null && um.isUserUnlocked) {
                context.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
            } else {
                // Device-protected storage is readable before unlock; a null storage context
                // leaves the field null.
                context.createDeviceProtectedStorageContext()?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
            }
        }
    }

    /** Returns the ID of the next feature to highlight, or null when none is due. */
    @Suppress("SpellCheckingInspection")
    fun findNextFeature(): String? {
        try {
            val context = MyAccesibilityService.context
            // A failure here is ignored. appPrefs is then null and every read below falls back to
            // its default.
            try { ensureTimePrefs(context) } catch (_: Exception) {}
            val appPrefs = PopupSettingsStore.permissionPrefs

            val currentTime = System.currentTimeMillis()
            // With no preferences available this is 0L. The branch below then returns null on
            // every call, and no highlight is ever chosen.
            val lastShownTime = appPrefs?.getLong("key_feature_last_shown_time", 0L) ?: 0L

            // The first call only starts the clock: it stores the current time as the last-shown
            // time and reports nothing, so the earliest highlight comes 23 hours later.
            if (lastShownTime == 0L) {
                appPrefs?.edit()?.putLong("key_feature_last_shown_time", currentTime)?.apply()
                return null
            }

            // Example: last shown at 10:00, a call at 08:00 the next day is 22 hours later and
            // returns null, while a call at 09:00 or later goes on. This method writes the
            // timestamp only in the branch above, never when it returns an ID.
            val minDelayMs = 23 * 60 * 60 * 1000L // 23 hours
            if (currentTime - lastShownTime < minDelayMs) {
                return null
            }

            // IDs already highlighted. If the read fails the set is empty, so every feature counts
            // as not yet shown.
            val shownIds: Set<String> = try {
                AppPrefs.ensurePrefs(context)
                PopupSettingsStore.permissionPrefs?.getStringSet("key_shown_highlighted_features", emptySet()) ?: emptySet()
            } catch (_: Exception) {
                emptySet()
            }

            // This order is the order of presentation: the first entry that is neither shown nor
            // already enabled is returned.
            val allFeatures = listOf(
                "feature_auto_color", "feature_weather", "feature_small_charging",
                "feature_text_customization", "feature_hide_system_popup", "feature_quick_control",
                "feature_bluetooth", "feature_call_enhance", "feature_map_navigation", "feature_live_alerts"
            )
            
            // The survey is checked before the other features, once the trial is a week old.
            if (!shownIds.contains("feature_survey")) {
                try {
                    AppPrefs.ensurePrefs(context)
                    val appPrefs = PopupSettingsStore.permissionPrefs
                    // The -1 default, or any value of zero or less, means no trial start is
                    // stored, so the survey is skipped.
                    val startDate = appPrefs?.getLong("trial_start_date", -1L) ?: -1L
                    if (startDate > 0) {
                        val daysElapsed = System.currentTimeMillis() - startDate
                        val sevenDaysMillis = 7L * 24 * 60 * 60 * 1000L
                        // Example: a trial started 8 days ago gives 691,200,000 ms, which is at
                        // least 604,800,000 ms, so the survey is returned ahead of every list
                        // feature; one started 6 days ago falls through to the loop.
                        if (daysElapsed >= sevenDaysMillis) {
                            return "feature_survey" // Trigger immediately!
                        }
                    }
                } catch (_: Exception) {}
            }

            // Shown IDs are skipped; for the rest, a feature counts as unlocked when its own
            // toggle is already on.
            for (id in allFeatures) {
                if (shownIds.contains(id)) continue
                
                var isUnlocked = false

                // Only five IDs have a toggle check. Text customization, hide system popup, call
                // enhance, map navigation and live alerts keep isUnlocked false and are returned
                // as soon as the loop reaches them unshown.
                when (id) {
                    "feature_small_charging" -> {
                        try {
                            ensureTimePrefs(context)
                            val appPrefs = PopupSettingsStore.permissionPrefs
                            // Each check calls ensureTimePrefs again, which does nothing once the
                            // preferences are set. A read failure leaves the feature treated as
                            // locked.
                            isUnlocked = appPrefs?.getBoolean("key_small_charging_connect_popup", false) ?: false
                        } catch (e: Exception) {}
                    }
                    "feature_bluetooth" -> {
                        try {
                            ensureTimePrefs(context)
                            val appPrefs = PopupSettingsStore.permissionPrefs
                            // "== true" gives the same result as "?: false" in the other branches:
                            // a missing preferences object counts as disabled.
                            isUnlocked = appPrefs?.getBoolean("key_show_bluetooth", false) == true
                        } catch (e: Exception) {}
                    }
                    "feature_weather" -> {
                        try {
                            ensureTimePrefs(context)
                            val appPrefs = PopupSettingsStore.permissionPrefs
                            isUnlocked = appPrefs?.getBoolean("key_weather_in_notch", false) ?: false
                        } catch (e: Exception) {}
                    }
                    "feature_auto_color" -> {
                        try {
                            ensureTimePrefs(context)
                            val appPrefs = PopupSettingsStore.permissionPrefs
                            isUnlocked = appPrefs?.getBoolean("key_auto_color_app_wise", false) ?: false
                        } catch (e: Exception) {}
                    }
                    "feature_quick_control" -> {
                        try {
                            ensureTimePrefs(context)
                            val appPrefs = PopupSettingsStore.permissionPrefs
                            isUnlocked = appPrefs?.getBoolean("key_show_control_panel", false) ?: false
                        } catch (e: Exception) {}
                    }
                }
                
                // Example: the shown set holds only feature_auto_color, key_weather_in_notch is
                // true and key_small_charging_connect_popup is false. Weather goes to
                // addHighlightedFeature with trackTime = false and is skipped, and
                // "feature_small_charging" is returned.
                if (isUnlocked) {
                    // Track it silently if it's already unlocked
                    AppPrefs.addHighlightedFeature(context, id, trackTime = false)
                    continue
                }
                
                return id // This is our next valid feature to show!
            }
        } catch (_: Exception) {}
        // Reached when every feature is shown or already enabled, or when an exception aborts the
        // search.
        return null
    }

    /** Binds the highlight panel, loads the notch style in the background and shows the given feature. */
    suspend fun showFeatureHighlight(context: Context, featureId: String) {
        try {
            NotchViewHolder.bindFeatureHighlightsPanel(context)
            // This must be assigned before the internal call, which reads currentFeature, not
            // featureId, to choose its config and its event.
            currentFeature = featureId

            // Only the style read runs on the IO dispatcher. withContext then returns to the
            // caller's dispatcher, where the view updates that follow are made.
            val notchStyle = withContext(Dispatchers.IO) {
                AppPrefs.getNotchStyle(context)
            }
            // An exception from binding, loading or rendering is dropped. If it happens before
            // rendering completes, highlightEnabled keeps its old value.
            showFeatureHighlightInternal(context, notchStyle)
        } catch (_: Exception) {}
    }

            /**
             * Each config entry is a six-item list in fixed positions: normal background, monobrow
             * background, raw animation, bottom bar tint, explore button tint and description
             * text. The map is rebuilt, and all eleven descriptions resolved, on every call.
             */
            private suspend fun showFeatureHighlightInternal(context: Context, notchStyle: Int) {
                // Configure Colors & Animation based on Feature ID
                val config = mapOf(
                    "feature_map_navigation" to listOf(
                        R.drawable.bg_feature_map_gradient,             // normal bg
                        R.drawable.bg_feature_map_gradient_monobrow,    // monobrow bg
                        R.raw.feature_hl_01_map_nav,           // animation
                        ColorStateList.valueOf(Color.parseColor("#033857")), // bottom bar bg
                        ColorStateList.valueOf(Color.parseColor("#3478F6")), // explore btn tint
                        MyUtils.getRealStringFromOtherLanguage(context, R.string.live_map_navigation_in_island)                            // text desc
                    ),
                    "feature_bluetooth" to listOf(
                        R.drawable.bg_feature_bluetooth_gradient,
                        R.drawable.bg_feature_bluetooth_gradient_monobrow,
                        R.raw.feature_hl_02_bluetooth,     // animation
                        ColorStateList.valueOf(Color.parseColor("#001E57")), // bottom bar bg
                        ColorStateList.valueOf(Color.parseColor("#8F64F5")), // explore btn tint
                        MyUtils.getRealStringFromOtherLanguage(context, R.string.bluetooth_status_in_island)                           // text desc
                    ),
                    "feature_text_customization" to listOf(
                        R.drawable.bg_feature_textcustomize_gradient,
                        R.drawable.bg_feature_textcustomize_gradient_monobrow,
                        R.raw.feature_hl_03_text_customize,     // animation
                        ColorStateList.valueOf(Color.parseColor("#414D83")), // bottom bar bg
                        ColorStateList.valueOf(Color.parseColor("#3382FF")), // explore btn tint
                        MyUtils.getRealStringFromOtherLanguage(context, R.string.text_customization_of_notification)     // text desc
                    ),
                    "feature_auto_color" to listOf(
                        R.drawable.bg_feature_autocolor_gradient,
                        R.drawable.bg_feature_autocolor_gradient_monobrow,
                        R.raw.feature_hl_04_auto_color,     // animation
                        ColorStateList.valueOf(Color.parseColor("#414D83")), // bottom bar bg
                        ColorStateList.valueOf(Color.parseColor("#3382FF")), // explore btn tint
                        MyUtils.getRealStringFromOtherLanguage(context, R.string.app_wise_auto_bg_color)           // text desc
                    ),
                    "feature_weather" to listOf(
                        R.drawable.bg_feature_weather_gradient,
                        R.drawable.bg_feature_weather_gradient_monobrow,
                        R.raw.feature_hl_05_weather,  // animation
                        ColorStateList.valueOf(Color.parseColor("#033857")), // bottom bar bg
                        ColorStateList.valueOf(Color.parseColor("#3382FF")), // explore btn tint
                        MyUtils.getRealStringFromOtherLanguage(context, R.string.live_weather_in_island)                            // text desc
                    ),
                        "feature_small_charging" to listOf(
                        R.drawable.bg_feature_smallcharging_gradient,
                        R.drawable.bg_feature_smallcharging_gradient_monobrow,
                        R.raw.feature_hl_06_small_charging_anim,     // animation
                        ColorStateList.valueOf(Color.parseColor("#414D83")), // bottom bar bg
                        ColorStateList.valueOf(Color.parseColor("#3382FF")), // explore btn tint
                        MyUtils.getRealStringFromOtherLanguage(context, R.string.small_notch_charge_animation)            // text desc
                    ),
                    "feature_call_enhance" to listOf(
                        R.drawable.bg_feature_call_gradient,
                        R.drawable.bg_feature_call_gradient_monobrow,
                        R.raw.feature_hl_07_call,                 // animation
                        ColorStateList.valueOf(Color.parseColor("#122427")), // bottom bar bg
                        ColorStateList.valueOf(Color.parseColor("#00AAC8")), // explore btn tint
                        MyUtils.getRealStringFromOtherLanguage(context, R.string.enhanced_calling_features)            // text desc
                    ),
                    "feature_live_alerts" to listOf(
                        R.drawable.bg_feature_system_alert_gradient,
                        R.drawable.bg_feature_system_alert_gradient_monobrow,
                        R.raw.feature_hl_08_system_alert,    // animation
                        ColorStateList.valueOf(Color.parseColor("#001E57")), // bottom bar bg
                        ColorStateList.valueOf(Color.parseColor("#8F64F5")), // explore btn tint
                        MyUtils.getRealStringFromOtherLanguage(context, R.string.system_live_alerts)                        // text desc
                    ),
                    "feature_hide_system_popup" to listOf(
                        R.drawable.bg_feature_hide_system_popup_gradient,
                        R.drawable.bg_feature_hide_system_popup_gradient_monobrow,
                        R.raw.feature_hl_09_hide_system_popup,                     // animation
                        ColorStateList.valueOf(Color.parseColor("#1A373C")), // bottom bar bg
                        ColorStateList.valueOf(Color.parseColor("#33AF96")), // explore btn tint
                        MyUtils.getRealStringFromOtherLanguage(context, R.string.disable_double_popup)              // text desc
                    ),
                    "feature_quick_control" to listOf(
                        R.drawable.bg_feature_quick_control_gradient,
                        R.drawable.bg_feature_quick_control_gradient_monobrow,
                        R.raw.feature_hl_10_quick_controls,  // animation
                        ColorStateList.valueOf(Color.parseColor("#274172")), // bottom bar bg
                        ColorStateList.valueOf(Color.parseColor("#6D98EB")), // explore btn tint
                        MyUtils.getRealStringFromOtherLanguage(context, R.string.quick_controls_at_glance)          // text desc
                    ),
                    "feature_survey" to listOf(
                        R.drawable.bg_feature_survey_gradient,
                        R.drawable.bg_feature_survey_gradient_monobrow,
                        R.raw.feature_hl_11_survey,   // animation
                        ColorStateList.valueOf(Color.parseColor("#274172")), // bottom bar bg
                        ColorStateList.valueOf(Color.parseColor("#6D98EB")), // explore btn tint
                        MyUtils.getRealStringFromOtherLanguage(context, R.string.fill_out_this_short_survey)          // text desc
                    )
                )


                // An ID missing from the map, including the initial empty string, falls back to
                // the auto color entry. The safe casts with defaults below guard each position
                // against a wrong type or a short list.
                val data = config[currentFeature] ?: config["feature_auto_color"] ?: emptyList()
                var bgRes = (data.getOrNull(0) as? Int) ?: R.drawable.bg_feature_autocolor_gradient
                val bgResMono = (data.getOrNull(1) as? Int) ?: R.drawable.bg_feature_autocolor_gradient_monobrow
                val animRes = (data.getOrNull(2) as? Int) ?: R.raw.feature_hl_04_auto_color
                val bottomBarTint = (data.getOrNull(3) as? ColorStateList) ?: ColorStateList.valueOf(Color.parseColor("#FFFFFF"))
                val exploreBtnTint = (data.getOrNull(4) as? ColorStateList) ?: ColorStateList.valueOf(Color.parseColor("#3478F6"))
                val descText = (data.getOrNull(5) as? String) ?: MyUtils.getRealStringFromOtherLanguage(context, R.string.app_wise_auto_bg_color)

                // Apply mono/multi bg drawable
                if (notchStyle == 2) {
                    // Notch style 2 selects the monobrow variant of the background; every other
                    // style keeps the normal one.
                    bgRes = bgResMono
                }
                // Each view below gets its own drawable instance. mutate() keeps its state apart
                // from other drawables loaded from the same resource.
                val bgDrawable = ContextCompat.getDrawable(context, bgRes)?.mutate()
                NotchViewHolder.featureHighlightsBgCard?.background = bgDrawable
                NotchViewHolder.featureHighlightsVisibleLayout?.background = ContextCompat.getDrawable(context, bgRes)?.mutate()

                // Apply static UI properties
                NotchViewHolder.featureHighlightBottomBar?.backgroundTintList = bottomBarTint
                NotchViewHolder.featureHighlightExploreButton?.backgroundTintList = exploreBtnTint
                NotchViewHolder.featureHighlightDescView?.text = descText
                NotchViewHolder.featureHighlightsBgCard?.let {
                    it.applyPremiumDynamicRadius(notchStyle, false)
                }

                // The panel is shown only after its background, tints and text are set from the
                // current entry.
                NotchAnimator.showFeatureHighlights()

                // Restart the feature animation from the beginning
                NotchViewHolder.featureHighlightsAnimation?.let { anim ->
                    anim.setAnimation(animRes)
                    // Cancel, pause and clear stop whatever the view was running and progress 0
                    // rewinds it, so the newly set animation plays from its first frame.
                    anim.cancelAnimation()
                    anim.pauseAnimation()
                    anim.clearAnimation()
                    anim.progress = 0f
                    
                    // Loop the animation indefinitely
                    anim.repeatCount = -1
                    
                    anim.playAnimation()
                }
            // Cleared only once rendering reaches this point; an exception earlier leaves it as it
            // was.
            highlightEnabled = false

            // Event names follow currentFeature. An ID with no entry here, which the renderer
            // showed with the auto color visuals, logs nothing. The events use the service
            // context, not the context passed in.
            when (currentFeature) {
                "feature_map_navigation" -> AdConfig.logEvent(MyAccesibilityService.context, "Notch", "FeatureHLShow_Map")
                "feature_bluetooth" -> AdConfig.logEvent(MyAccesibilityService.context, "Notch", "FeatureHLShow_Bluetooth")
                "feature_text_customization" -> AdConfig.logEvent(MyAccesibilityService.context, "Notch", "FeatureHLShow_TextCustom")
                "feature_auto_color" -> AdConfig.logEvent(MyAccesibilityService.context, "Notch", "FeatureHLShow_AutoColor")
                "feature_weather" -> AdConfig.logEvent(MyAccesibilityService.context, "Notch", "FeatureHLShow_Weather")
                "feature_small_charging" -> AdConfig.logEvent(MyAccesibilityService.context, "Notch", "FeatureHLShow_ChargingAnim")
                "feature_call_enhance" -> AdConfig.logEvent(MyAccesibilityService.context, "Notch", "FeatureHLShow_Call")
                "feature_live_alerts" -> AdConfig.logEvent(MyAccesibilityService.context, "Notch", "FeatureHLShow_LiveAlerts")
                "feature_hide_system_popup" -> AdConfig.logEvent(MyAccesibilityService.context, "Notch", "FeatureHLShow_HideDoublePopup")
                "feature_quick_control" -> AdConfig.logEvent(MyAccesibilityService.context, "Notch", "FeatureHLShow_QuickControl")
                "feature_survey" -> AdConfig.logEvent(MyAccesibilityService.context, "Notch", "FeatureHLShow_Survey")
            }
    }
}
