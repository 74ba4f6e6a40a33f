/*
 * Maps an integer task id to one action against the application context: toggling the
 * silent-notification flag, reading notch and notification display settings with fallback
 * defaults, checking orientation and visibility, fetching a mutable drawable, or rebuilding the
 * notification panel's selected-app list. Each call to run evaluates exactly one branch and
 * returns its result untyped, so callers must know which type each id yields. Ids 0 to 28 have
 * their own branches, and any other id, negative ones included, falls to the lock-screen click
 * setting.
 */
package app.notch

import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import ads.AdManager2
import app.keywords.AppPrefs
import app.keywords.PopupSettingsStore
import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.Models.AppItem
import com.zentenix.notchscreenview.R
import com.intuit.ssp.R as SspR

/**
 * Runs one of several preference reads, preference updates or resource lookups,
 * selected by [taskId], against the captured [appContext].
 */
class SettingsLoader(
    private val taskId: Int,
    private val appContext: Context
) {
    fun run(): Any? {
        val context = appContext;
        return when (taskId) {
            0 -> AppPrefs.setSilentNotification(context, false)
            1 -> AppPrefs.setSilentNotification(context, true)
            2 -> PopupSettingsStore.getSilentNotification(context)
            3 -> {
                val isPremiumUser = AppPrefs.isPremium(context) || AppPrefs.isSubscribed(context) ||
                    AppPrefs.isPurchased(context);
                val hasAds = PopupSettingsStore.isNetworkConnected(context) ||
                    AdManager2.adPool.isNotEmpty();
                // True only for a non-paying user who is offline and has no preloaded ad. For
                // example, an offline user with an empty ad pool and no purchase gives true, while
                // any paid flag or a connection gives false.
                !isPremiumUser && !hasAds;
            }
            4 -> PopupSettingsStore.getAutoHideAtUnused(context);
            5 -> PopupSettingsStore.getClickableWhileAutoHide(context);
            6 -> PopupSettingsStore.getShowNotchinLandscape(context);
            // Reads the notch style, defaulting to 1 when unset; in these calls the default comes
            // before the key.
            7 -> PreferenceStore.getInt(context, 1, "keyNotchStyle");
            8 -> PreferenceStore.getInt(context, 0, "x_coordinate");
            9 -> NotchController.isLandscape(context);
            10 -> NotchController.isLandscape(context);
            // When no size is stored, the default is the scaled-sp dimension resource in pixels,
            // and either value then passes through DimenUtils.convertPixelSize. Cases 13 and 14 do
            // the same for title and text sizes with larger defaults.
            11 -> DimenUtils.convertPixelSize(
                PreferenceStore.getInt(
                    context,
                    context.getResources().getDimensionPixelSize(SspR.dimen._8ssp),
                    "key_notif_actionbtn_size"
                )
            );
            12 -> PreferenceStore.getString(context, "key_font_style", "System");
            13 -> DimenUtils.convertPixelSize(
                PreferenceStore.getInt(
                    context,
                    context.getResources().getDimensionPixelSize(SspR.dimen._12ssp),
                    "key_notif_title_size"
                )
            );
            14 -> DimenUtils.convertPixelSize(
                PreferenceStore.getInt(
                    context,
                    context.getResources().getDimensionPixelSize(SspR.dimen._10ssp),
                    "key_notif_text_size"
                )
            );
            15 -> PreferenceStore.getString(
                context,
                "notchExpandedBorderColorKey",
                "#FFFF00FF"
            );
            16 -> PreferenceStore.getString(
                context,
                "flashyBorderColorKey",
                "#FFFFFF00"
            );
            17 -> PreferenceStore.getBoolean(context, "isBigNotchBorderEnabled", false);
            18 -> PreferenceStore.getBoolean(context, "isNotchBorderEnabled", false);
            19 -> PreferenceStore.getString(context, "NotchColor", "#000000");
            20 -> PreferenceStore.getInt(context, 1, "keyNotchStyle");
            21 -> PreferenceStore.getString(context, "NotchTextColor", "#FFFFFF");
            // Calling mutate gives this drawable its own state, so tinting or scaling it does not
            // change other drawables loaded from the same resource.
            22 -> ContextCompat.getDrawable(
                context,
                R.drawable.progress_scale_drawable
            )?.mutate();
            23 -> PreferenceStore.getString(
                context,
                "notchBorderColorKey",
                "#FFFF00FF"
            );
            24 -> {
                // Prefs are initialized before the panel data is rebuilt, and the shared
                // preferences handle is opened only when it is not already set.
                if (!AppPrefs.isPrefsInitialized(context)) AppPrefs.initPrefs(context);
                // the panel reads the list QuickSettingsActivity / AppShortcutActivity store
                if (NotifList.prefs == null) NotifList.prefs = context.getSharedPreferences("QuickSettingsPrefs", Context.MODE_PRIVATE)
                // Read comma-separated package names from NotifList.prefs
                val selected = NotifList.prefs?.getString("selected_apps", "") ?: ""
                val list = ArrayList<AppItem>()
                try {
                    // An empty setting skips parsing and leaves the list empty.
                    if (selected.length != 0) {
                        val pkgList = selected.split(",".toRegex())
                        // Drop trailing empty entries
                        val listOfpkgs = pkgList.dropLastWhile {
                            it.isEmpty() }
                        listOfpkgs.mapNotNull { pkg ->
                            try {
                                // Load AppItem for each package
                                val info = context.packageManager
                                    ?.getApplicationInfo(pkg, 0)
                                info?.let {
                                    val name = context.packageManager
                                        ?.getApplicationLabel(it)
                                        ?.toString()
                                    name?.let { label ->
                                        AppItem(
                                            label,
                                            info.packageName
                                        )
                                    }
                                }
                            } catch (e: PackageManager.NameNotFoundException) {
                                // A package that is no longer installed throws here and is left
                                // out, rather than aborting the whole list.
                                null // return value of mapNotNull
                            } catch (e: Exception) {
                                null
                            }
                        }.forEach {// skip failures
                                p-> list.add(p)
                        }
                    }
                } catch (e: Exception) {
                }
                // The panel list is replaced even when it is empty, and the quick settings are
                // then reloaded.
                NotifList.appItems = list;
                NotifList.quickSettings = NotifList.loadQuickSettings();
            }
            25 -> PreferenceStore.isCallEnabled(context)
            26 -> NotchController.isNotchVisible(context)
            27 -> NotchController.isLandscape(context)
            28 -> AppPrefs.isAllowSmallNotifInLock(context)
            else -> AppPrefs.isAllowClickNotifInLock(context);
        }
    }
}
