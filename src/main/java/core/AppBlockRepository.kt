package core

import adapters.AppListItem
import android.content.Context
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenview.Models.AppsDataModel
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.serviceutils.OverlayServiceHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Apps for the block-apps screens. The block state of one app is kept in AppPrefs under
 * "<type prefix>_<package>" (see AppListAdapter).
 */
object AppBlockRepository {

    enum class AppBlockType(val prefix: String) {
        MUSIC("music")
    }

    /** The rows the block-apps list last reported. */
    var appItems: ArrayList<AppListItem> = ArrayList()
        private set

    /** Launchable apps other than this one, sorted by name. */
    fun getInstalledApps(context: Context): List<AppsDataModel?> {
        val packageManager = context.packageManager
        val apps = ArrayList<AppsDataModel?>()
        for (applicationInfo in packageManager.getInstalledApplications(PackageManager.GET_META_DATA)) {
            try {
                if (packageManager.getLaunchIntentForPackage(applicationInfo.packageName) == null) continue
                if (applicationInfo.packageName == context.packageName) continue
                val icon = try {
                    packageManager.getApplicationIcon(applicationInfo.packageName)
                } catch (e: Exception) {
                    ContextCompat.getDrawable(context, R.drawable.i_apk_logo)
                }
                apps.add(
                    AppsDataModel(
                        applicationInfo.packageName,
                        packageManager.getApplicationLabel(applicationInfo).toString(),
                        icon
                    )
                )
            } catch (ignored: Exception) {
            }
        }
        apps.sortBy { it?.appName?.lowercase() }
        return apps
    }

    fun saveAppItems(items: ArrayList<AppListItem>) {
        appItems = items
    }

    /** Lets the running island pick up the block list of [type] as it is stored now. */
    suspend fun syncBlockedApps(context: Context, type: AppBlockType) {
        withContext(Dispatchers.Main) {
            if (OverlayServiceHelper.isServiceRunning() && OverlayServiceHelper.getNotchView() != null) {
                if (type == AppBlockType.MUSIC) MusicSessionSync.sync()
                NotchLayoutUpdater.refresh()
            }
        }
    }
}
