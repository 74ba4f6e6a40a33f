/*
 * Runs one of two app-colour jobs for the by-app colour screen, chosen by mode.
 */
package app.listeners

import android.view.View
import app.keywords.AppPrefs
import com.zentenix.notchscreenview.Models.AppsWiseColorModel
import com.zentenix.notchscreenview.activity.NotchByAppColorActivity
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun AppColorLoadLambda(
    mode: Int,
    activity: NotchByAppColorActivity
) {
    when (mode) {
        // Hides the toggle and status text, shows the info view and clears the list, then runs
        // AppColorListTask step 1 on the IO dispatcher and step 2 on the main thread.
        0 -> {
            activity.toggleImage.visibility = View.INVISIBLE
            activity.statusText.visibility = View.INVISIBLE
            activity.infoView?.visibility = View.VISIBLE
            activity.colorApps = ArrayList()
            withContext(Dispatchers.IO) {
                AppColorListTask(1, activity)
            }
            withContext(Dispatchers.Main) {
                AppColorListTask(2, activity)
            }
        }
        else -> {
            val items = activity.colorApps
            if (items != null) {
                // Any mode other than 0 deletes the saved custom colour of every listed app, then
                // runs NotchColorResetJob on the main thread.
                for (i in items.indices) {
                    AppPrefs.removeCustomAppColor(activity, (items[i] as AppsWiseColorModel).appPackageName)
                }
            }
            withContext(Dispatchers.Main) {
                NotchColorResetJob(activity)
            }
        }
    }
}
