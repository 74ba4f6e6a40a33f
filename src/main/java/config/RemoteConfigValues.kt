package config

import android.content.Context
import app.keywords.AppPrefs
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.zentenix.notchscreenview.activity.SplashActivity

/**
 * Launch settings read from remote config. A value that is missing or does not parse gives the
 * default noted on each getter (no ads provider, features off, counts 0).
 */
object RemoteConfigValues {

    /** 0 none, 1 Google and 2 Facebook app-open ads; set by the splash once it has decided. */
    @JvmStatic
    var adMode: Int = 0

    private fun text(key: String): String = try {
        FirebaseRemoteConfig.getInstance().getString(key)
    } catch (_: Exception) {
        ""
    }

    private fun flag(key: String): Boolean = text(key).trim().let { it == "1" || it.equals("true", true) }

    private fun count(key: String): Int = text(key).trim().toIntOrNull() ?: 0

    /** "google", "fb" or "" for none. */
    @JvmStatic fun adProvider(): String = text("ad_provider")

    @JvmStatic fun isPreloadDisabled(): Boolean = flag("preload_disabled")

    @JvmStatic fun isStartupJobEnabled(): Boolean = flag("startup_job_enabled")

    @JvmStatic fun isStartupJobAllowed(): Boolean = flag("startup_job_allowed")

    /** Remote start is never used for premium users. */
    @JvmStatic fun isRemoteStartEnabled(context: Context): Boolean =
        flag("remote_start_enabled") && !AppPrefs.isPremium(context)

    @JvmStatic fun isTopLeftIslandEnabled(): Boolean = flag("top_left_island_enabled")

    @JvmStatic fun startScreenCount(): Int = count("start_screen_count")

    @JvmStatic fun isPremiumOnLaunch(): Boolean = flag("premium_on_launch")

    /** The premium screen on launch, at most once a day. */
    @JvmStatic fun shouldShowPremium(context: Context): Boolean =
        flag("show_premium") && !AppPrefs.isBeginPremShow(context)

    @JvmStatic fun shouldShowPremiumAgain(context: Context): Boolean =
        flag("show_premium_again") && !AppPrefs.isBeginPremShow(context)

    /** Ad unit ids: the remote one if set, else the ids the app details provided. */
    @JvmStatic fun primaryAdId(): String? = text("primary_ad_id").ifEmpty { SplashActivity.adUnitId1 }

    @JvmStatic fun secondaryAdId(): String? = text("secondary_ad_id").ifEmpty { SplashActivity.adUnitId2 }

    @JvmStatic fun yandexAdId(): String = text("yandex_ad_id")
}
