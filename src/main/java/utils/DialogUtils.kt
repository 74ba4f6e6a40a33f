package utils

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import com.zentenix.notchscreenview.R
import localization.LanguageResolver

/** Confirmation dialogs of the call blocklist. */
object DialogUtils {

    /** Asks before unblocking every number; onConfirm runs on "Unblock all". */
    @JvmStatic
    fun showUnblockAllDialog(activity: Activity, onConfirm: () -> Unit) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setTitle(LanguageResolver.getString(activity, R.string.unblock_all))
            .setPositiveButton(LanguageResolver.getString(activity, R.string.unblock_all)) { d, _ ->
                d.dismiss()
                onConfirm()
            }
            .setNegativeButton(LanguageResolver.getString(activity, R.string.cancel)) { d, _ -> d.dismiss() }
            .show()
    }

    /** Asks before unblocking one number, shown by name; onConfirm runs on confirmation. */
    @JvmStatic
    fun showUnblockDialog(activity: Activity, name: String, onConfirm: () -> Unit) {
        if (activity.isFinishing) return
        AlertDialog.Builder(activity)
            .setTitle(name)
            .setPositiveButton(android.R.string.ok) { d, _ ->
                d.dismiss()
                onConfirm()
            }
            .setNegativeButton(LanguageResolver.getString(activity, R.string.cancel)) { d, _ -> d.dismiss() }
            .show()
    }
}
