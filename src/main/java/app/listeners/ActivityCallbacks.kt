package app.listeners

import android.app.Activity
import app.keywords.AppPrefs
import com.zentenix.notchscreenview.activity.LanguageActivity
import com.google.android.gms.tasks.OnSuccessListener
import com.google.android.play.core.appupdate.AppUpdateInfo

/**
 * Owner-bound callbacks of an activity.
 * - As OnSuccessListener: result of the update-info query made again in BaseActivity.onResume while
 *   the update dialog shows. When no update is offered any more (availability other than 2,
 *   UPDATE_AVAILABLE), the dialog is closed and its static reference cleared.
 * - As a function: the language list passes the picked language code, which becomes the code the
 *   language screen's apply button saves.
 */
class ActivityCallbacks(private val activity: Activity) : OnSuccessListener<Any?>, (Any?) -> Unit {

    override fun onSuccess(result: Any?) {
        val info = result as AppUpdateInfo?
        try {
            if (info == null || info.updateAvailability() != 2) {
                AppPrefs.updateDialog?.takeIf { it.isShowing }?.dismiss()
                AppPrefs.updateDialog = null
            }
        } catch (_: Exception) {
        }
    }

    override fun invoke(p1: Any?) {
        val code = p1 as String? ?: return
        (activity as? LanguageActivity)?.languageCode = code
    }
}
