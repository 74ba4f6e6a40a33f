/*
 * Builds and shows the list of apps on the hide-notch screen, working through state held on
 * HideNotchAppActivity. Mode 0 fills activity.installedApps with every installed package that has
 * a launch intent, except this app itself. It then merges the user's manually added packages and
 * sorts the list by name. Any other mode wraps that shared list in an AppListAdapter and connects
 * it to the activity's list view. The loading mode must run before the display mode, and
 * installedApps must already be a non-null list, or nothing is added.
 */
package app.listeners

import android.content.pm.PackageManager
import android.view.View
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.Models.AppsModel
import com.zentenix.notchscreenview.activity.HideNotchAppActivity
import app.keywords.AppPrefs

/**
 * Mode 0 collects the launchable and the manually added apps into the activity's list,
 * any other mode binds that list to the activity's views.
 */
class HideNotchAppsLoader(
    private val activity: HideNotchAppActivity,
    private val mode: Int
) {
    /**
     * Returns what the chosen branch returns: sortBy gives Unit, or null when installedApps is
     * null, and showApps gives Unit. The function is marked suspend but never suspends itself, so
     * the caller decides which thread does the package scan.
     */
    suspend fun run(): Unit? {
        return when (mode) {
            0 -> loadInstalledApps()
            else -> showApps()
        }
    }

    private fun loadInstalledApps(): Unit? {
        var appName: String
        val packageManager = activity.packageManager
        // Gets every installed application; the launch-intent check below keeps only apps a user
        // can open.
        val packages = packageManager.getInstalledApplications(PackageManager.GET_META_DATA)
        for (applicationInfo in packages) {
            // A failure on one package is swallowed, so the scan goes on with the next one.
            try {
                if (packageManager.getLaunchIntentForPackage(applicationInfo.packageName) != null) {
                    if (applicationInfo.packageName != activity.packageName) {
                        appName = packageManager.getApplicationLabel(applicationInfo).toString()
                        // If the real icon cannot be loaded, the bundled generic logo is used
                        // instead.
                        val icon = try {
                            packageManager.getApplicationIcon(applicationInfo.packageName)
                        } catch (e: Exception) {
                            ContextCompat.getDrawable(
                                activity,
                                R.drawable.i_apk_logo
                            )
                        }
                        activity.installedApps?.add(
                            AppsModel(
                                applicationInfo.packageName, appName, icon
                            )
                        )
                    }
                }
            } catch (ignored: Exception) {
            }
        }
        // Manually added apps come as package-to-name pairs. They are merged after the scan, so a
        // package found by both keeps its scanned entry.
        val manualApks = AppPrefs.getManualAddedApps(activity)
        for ((key, value) in manualApks.entries) {
            val packageName = key // key is a String
            val manualAppName = value // value is a String
            try {
                // skip packages that are already in the list
                var isDuplicate = false
                // Each manual entry is checked against the list by a linear scan. With an empty
                // list, every manual entry is added.
                if (activity.installedApps?.isNotEmpty() ?: false) {
                    for (app in activity.installedApps!!) {
                        if (app.packageName == packageName) {
                            isDuplicate = true
                            break
                        }
                    }
                }
                if (!isDuplicate) {
                    val physicalIcon = try {
                        packageManager.getApplicationIcon(packageName)
                    } catch (e: Exception) {
                        ContextCompat.getDrawable(
                            activity,
                            R.drawable.i_apk_logo
                        )
                    }
                    // An empty stored name falls back to the system label. If the package is not
                    // installed, that lookup throws and the raw package name is shown instead. For
                    // example, an entry with an empty name for a package that is not installed is
                    // listed under its package name.
                    val finalAppName = if (manualAppName.isEmpty()) {
                        try {
                            val appInfo = packageManager.getApplicationInfo(packageName, 0)
                            packageManager.getApplicationLabel(appInfo).toString()
                        } catch (e: Exception) {
                            packageName
                        }
                    } else manualAppName
                    activity.installedApps?.add(
                        AppsModel(
                            packageName, finalAppName, physicalIcon
                        )
                    )
                }
            } catch (ignored: Exception) {
            }
        }
        // Sorting uses the natural String order, which is case-sensitive: "Zebra" sorts before
        // "apple".
        return activity.installedApps?.sortBy { it.appName }
    }

    private fun showApps() {
        try {
            val list = activity.installedApps
            // The adapter gets the activity and the list read above, and is also kept on the
            // activity as appAdapter.
            activity.appAdapter = AppListAdapter().apply {
                this.activity = this@HideNotchAppsLoader.activity
                this@apply.items = list
            }
            val listView = activity.appListView
            listView.layoutManager = HideNotchAppActivity.Companion.NpaGridLayoutManager(
                activity, 1, 1, false
            )
            listView.adapter = activity.appAdapter
            // A null list leaves the empty-state text as it was; otherwise the text shows only
            // when the list is empty.
            if (list != null) {
                val isEmpty = list.isEmpty()
                try {
                    if (isEmpty) {
                        activity.emptyStateText.visibility = View.VISIBLE
                    } else {
                        activity.emptyStateText.visibility = View.GONE
                    }
                } catch (ignored: Exception) {
                }
            }
            // The search field is shown and the promo view hidden only if binding succeeds; an
            // exception earlier in the block skips both.
            activity.searchField.visibility = View.VISIBLE
            activity.promoView?.visibility = View.GONE
        } catch (ignored: Exception) {
        }
    }
}
