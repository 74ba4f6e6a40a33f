/*
 * Builds and shows the list of apps that can be chosen on the blocked-notifications screen.
 * loadInstalledApps fills activity.appList with launchable installed apps other than this one,
 * each with its label and icon. It then appends apps saved through AppPrefs that are not already
 * listed, and sorts the result. showAppList reads that list, so it belongs after
 * loadInstalledApps: it wraps the list in an adapter, attaches it to the RecyclerView, shows
 * either the add-manually layout or the filled state, sets the block-all switch, and swaps the
 * loading layout for the controls. loadInstalledApps never clears the list, so calling it twice
 * repeats the installed entries.
 */
package app.listeners

import android.content.pm.PackageManager
import android.graphics.drawable.Drawable
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import comparators.ComparatorFactory
import app.keywords.AppPrefs
import com.zentenix.notchscreenview.Models.AppsDataModel
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.BlockedNotificationAppsActivity
import com.zentenix.notchscreenview.activity.BlockedNotificationAppsActivity.Companion.NpaGridLayoutManager
import com.zentenix.notchscreenview.languageutils.MyLanguageTextView
import com.zentenix.notchscreenview.languageutils.MyUtils
import com.google.android.material.internal.l_2

fun loadInstalledApps(activity: BlockedNotificationAppsActivity) {
    val pm = activity.packageManager
    val packages = pm.getInstalledApplications(PackageManager.GET_META_DATA)
    for (packageInfo in packages) {
        try {
            // An exception for one package lands in the outer catch, so only that package is
            // skipped and the loop goes on.
            if (pm.getLaunchIntentForPackage(packageInfo.packageName) != null && packageInfo.packageName != activity.packageName) {
                val appName = pm.getApplicationLabel(packageInfo).toString()
                var icon: Drawable?
                try {
                    icon = pm.getApplicationIcon(packageInfo.packageName)
                } catch (e: Exception) {
                    // A missing icon falls back to i_apk_logo so the app is still listed.
                    icon = ContextCompat.getDrawable(activity, R.drawable.i_apk_logo)
                }
                val appList = activity.appList
                // When appList is null, entries are dropped silently.
                if (appList != null) {
                    appList.add(AppsDataModel(packageInfo.packageName, appName, icon))
                }
            }
        } catch (e: Exception) {
            // ignore
        }
    }

    val manualApps = AppPrefs.getManualAddedApps(activity)
    outer@ for ((packageName, name) in manualApps.entries) {
        val appList = activity.appList
        // This is a linear scan for each manual entry. A package that is already present, for
        // example one that is installed and launchable, keeps its first-loop entry, and the saved
        // name is ignored.
        if (appList != null && appList.isNotEmpty()) {
            for (existing in appList) {
                if ((existing as AppsDataModel).packageName == packageName) {
                    // skip duplicate
                    continue@outer
                }
            }
        }
        var icon: Drawable?
        try {
            icon = activity.packageManager.getApplicationIcon(packageName)
        } catch (e: Exception) {
            icon = ContextCompat.getDrawable(activity, R.drawable.i_apk_logo)
        }
        // An empty saved name falls back to the system label, and then to the package name itself
        // when the package is not installed.
        val displayName = if (name.length > 0) {
            name
        } else {
            try {
                val info = activity.packageManager.getApplicationInfo(packageName, 0)
                activity.packageManager.getApplicationLabel(info).toString()
            } catch (e: Exception) {
                packageName
            }
        }
        activity.appList?.add(AppsDataModel(packageName, displayName, icon))
    }

    val appList = activity.appList
    // Sorting is skipped for lists of zero or one entry.
    if (appList != null && appList.size > 1) {
        appList.sortWith(ComparatorFactory(17))
    }
}

fun showAppList(activity: BlockedNotificationAppsActivity) {
    try {
        val appList = activity.appList
        val adapter = l_2()
        adapter.n = activity
        adapter.l = appList
        activity.adapter = adapter
        val binding = activity.binding
        // With a null binding every view step is skipped, but the adapter is still stored on the
        // activity.
        if (binding != null) {
            (binding.rvAppList as RecyclerView).layoutManager = NpaGridLayoutManager(activity, 1, 1, false)
        }
        if (binding != null) {
            (binding.rvAppList as RecyclerView).adapter = activity.adapter
        }
        if (appList != null) {
            // A null list takes neither branch, leaving the empty-state views unchanged.
            if (appList.isEmpty()) {
                try {
                    if (binding != null) {
                        (binding.layoutAddManually as LinearLayout).visibility = View.VISIBLE
                    }
                } catch (e: Exception) {
                }
            } else {
                activity.hideEmptyState()
            }
        }
        // The stored flag picks the pair: true shows switch_on_new with unblock_all, and false
        // shows switch_off_new with block_all.
        adapter.m = adapter.d()
        if (adapter.m) {
            if (binding != null) {
                (binding.imgSwitchAll as ImageView).setImageResource(R.drawable.switch_on_new)
            }
            if (binding != null) {
                (binding.txtAppName as MyLanguageTextView).text =
                    MyUtils.getRealStringFromOtherLanguage(activity, R.string.unblock_all)
            }
        } else {
            if (binding != null) {
                (binding.imgSwitchAll as ImageView).setImageResource(R.drawable.switch_off_new)
            }
            if (binding != null) {
                (binding.txtAppName as MyLanguageTextView).text =
                    MyUtils.getRealStringFromOtherLanguage(activity, R.string.block_all)
            }
        }
        // These reveals come last, so an exception anywhere above, swallowed by the outer catch,
        // leaves the loading layout visible.
        if (binding != null) {
            (binding.etSearch as EditText).visibility = View.VISIBLE
        }
        if (binding != null) {
            (binding.imgSwitchAll as ImageView).visibility = View.VISIBLE
        }
        if (binding != null) {
            (binding.txtAppName as MyLanguageTextView).visibility = View.VISIBLE
        }
        if (binding != null) {
            (binding.loadingLayout as LinearLayout).visibility = View.GONE
        }
    } catch (e: Exception) {
    }
}
