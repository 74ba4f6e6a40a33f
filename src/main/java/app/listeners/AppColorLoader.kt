/*
 * Runs one step of the color-by-app screen, picked by mode: 0 only refreshes alpha, 1 fills
 * activity.colorApps, and any other value binds that list to the RecyclerView. Loading takes
 * installed apps that have a launch intent, plus saved apps not already listed. For each
 * launchable app it stores the icon's dominant color. It also sets activity.autoColorEnabled when
 * any listed package has a custom color. setupViews reads the same colorApps list, so mode 1 must
 * run first for the list to show entries.
 */
package app.listeners

import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.view.View
import androidx.appcompat.content.res.AppCompatResources
import com.zentenix.notchscreenview.Models.AppsWiseColorModel
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.NotchByAppColorActivity
import app.keywords.AppPrefs
import app.keywords.PreferenceStore
import app.sorting.ListComparator
import java.util.Collections

/**
 * Coroutine work for NotchByAppColorActivity; the mode selects which step runs.
 */
class AppColorLoader(private val activity: NotchByAppColorActivity, private val mode: Int) {

    fun run() {
        when (mode) {
            0 -> activity.refreshAlpha()
            1 -> loadApps()
            else -> setupViews()
        }
    }

    // ── Load launchable and saved apps with their colors ──────────────────
    private fun loadApps() {
        // Cleared first so the flag reflects only this load; the loops below set it back to true
        // once any listed package has a custom color.
        activity.autoColorEnabled = false
        try {
            val pm = activity.packageManager
            val apps = pm.getInstalledApplications(PackageManager.GET_META_DATA)

            // Read default notch color
            val defaultColor: Int = try {
                // A stored string that fails to parse falls back to black; this color is the
                // fallback passed to getDominantColor for every icon.
                Color.parseColor(PreferenceStore.getString(activity, "NotchColor", "#000000"))
            } catch (_: Exception) { Color.BLACK }

            // Each app has its own try, so an app whose label, icon or color lookup throws is
            // skipped and the rest still load.
            for (appInfo in apps) {
                try {
                    val pkg = appInfo.packageName
                    // Only show apps with launch intent (user-visible apps)
                    if (pm.getLaunchIntentForPackage(pkg) == null) continue

                    val name = pm.getApplicationLabel(appInfo).toString()
                    val icon: Drawable = pm.getApplicationIcon(appInfo)

                    // Extract dominant color from icon
                    val baseColor = NotchByAppColorActivity.getDominantColor(icon, defaultColor)

                    // %08X writes all four ARGB bytes, so alpha is kept: opaque red 0xFFFF0000 is
                    // stored as "#FFFF0000".
                    AppPrefs.saveAppIconColor(activity, pkg, String.format("#%08X", baseColor))

                    // If colorApps is null nothing is added, although the icon color has already
                    // been saved above.
                    activity.colorApps?.add(AppsWiseColorModel(pkg, name, icon, baseColor))

                    // Enable auto color if any app has custom color
                    if (!activity.autoColorEnabled &&
                        AppPrefs.getCustomAppColor(activity, pkg) != null) {
                        // Once true, the short-circuit skips the custom-color lookup for the
                        // remaining apps.
                        activity.autoColorEnabled = true
                    }
                } catch (_: Exception) { /* ignore */ }
            }

            // Add saved apps that are not in the list yet
            val userApps = AppPrefs.getSavedApps(activity)
            // Adds saved packages the first loop did not list, which covers packages without a
            // launch intent or no longer installed.
            for ((pkg, customName) in userApps) {
                try {
                    // Skip if the package is already in the main list
                    val alreadyExists = activity.colorApps?.any { (it as? AppsWiseColorModel)?.appPackageName == pkg } == true
                    if (alreadyExists) continue

                    // Packages that are not installed get the bundled APK drawable instead of
                    // their own icon.
                    val icon: Drawable? = try { pm.getApplicationIcon(pkg) }
                    catch (_: Exception) { AppCompatResources.getDrawable(activity, R.drawable.i_apk_logo) }

                    // The name is the saved custom name if non-empty, else the installed label,
                    // else the package name itself.
                    val name = if (customName.isNotEmpty()) customName else try { pm.getApplicationLabel(pm.getApplicationInfo(pkg, 0)).toString() } catch (_: Exception) { pkg }
                    // These entries carry a null base color, unlike the extracted color given to
                    // launchable apps.
                    activity.colorApps?.add(AppsWiseColorModel(pkg, name, icon, null))

                    if (!activity.autoColorEnabled &&
                        AppPrefs.getCustomAppColor(activity, pkg) != null) {
                        activity.autoColorEnabled = true
                    }
                } catch (_: Exception) { /* ignore */ }
            }

            // Sort the list
            val apps2 = activity.colorApps
            // The list is sorted only when it has two or more entries.
            if (apps2 != null && apps2.size > 1) {
                Collections.sort(apps2, ListComparator(19))
            }

        } catch (_: Exception) { /* ignore */ }
    }

    // ── Set up the list and the empty-state views ─────────────
    private fun setupViews() {
        // The adapter wraps the same colorApps list that loadApps filled, so its rows are whatever
        // that step added.
        activity.colorAdapter = AppColorListAdapter(
            activity, activity, activity.colorApps
        )
        val rv = activity.getAppsRecyclerView()
        rv.layoutManager = NotchByAppColorActivity.Companion.NpaGridLayoutManager(activity, 1, 1)
        rv.adapter = activity.colorAdapter

        // Show/hide empty state
        val isEmpty = activity.colorApps?.isEmpty() == true
        // A null list counts as not empty, because null == true is false: the preview is hidden
        // and the toggle and status text stay visible.
        activity.previewView.visibility = if (isEmpty) View.VISIBLE else View.GONE
        activity.toggleImage.visibility = if (isEmpty) View.INVISIBLE else View.VISIBLE
        activity.statusText.visibility = if (isEmpty) View.INVISIBLE else View.VISIBLE
        activity.infoView?.visibility = View.GONE

        // Ends with the same alpha refresh that mode 0 runs alone.
        activity.refreshAlpha()
    }
}
