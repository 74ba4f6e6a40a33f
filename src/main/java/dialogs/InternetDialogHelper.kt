package dialogs

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.zentenix.notchscreenview.R

/**
 * Tells the user that the action needs a network connection. Nothing is shown over a screen that
 * is already closing.
 */
object InternetDialogHelper {

    @JvmStatic
    fun show(activity: Activity) {
        if (activity.isFinishing || activity.isDestroyed) return
        try {
            AlertDialog.Builder(activity)
                .setMessage(activity.getString(R.string.check_internet_connection, ""))
                .setCancelable(true)
                .setPositiveButton(R.string.okay) { dialog, _ -> dialog.dismiss() }
                .show()
        } catch (_: Exception) {
        }
    }

    @JvmStatic
    fun showNoInternetDialog(activity: Activity) = show(activity)
}
