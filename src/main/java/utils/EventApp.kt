package utils

import android.app.Dialog
import android.content.Context
import app.keywords.AppPrefs
import com.zentenix.notchscreenview.helpers.MyAppIsland

/** Notch switches reached from the click dispatcher; stored through AppPrefs. */
object EventApp {

    var updateDialog: Dialog?
        get() = AppPrefs.updateDialog
        set(value) { AppPrefs.updateDialog = value }

    fun isSilentMode(context: Context?): Boolean = AppPrefs.getValue(context, MyAppIsland.silentModeKey, false)

    fun setSilentMode(context: Context?, value: Boolean) = AppPrefs.setValue(context, MyAppIsland.silentModeKey, value)

    /** Adds a package typed by the user to the hand-added apps. */
    fun addBlockedPackage(context: Context?, packageName: String, label: String) =
        AppPrefs.addManualApp(context, packageName, label)
}
