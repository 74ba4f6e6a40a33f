/*
 * Lets the user pick an auto-hide duration on a SeekBar and saves it. Each progress change looks
 * up the chosen option, relabels the screen and keeps the value in milliseconds in the shared
 * LongRef. Only releasing the thumb writes that value to key_auto_hide_after, first creating
 * PopupSettingsStore's preferences if they are not set.
 */
package app.listeners

import android.content.Context
import android.content.SharedPreferences
import android.os.UserManager
import android.widget.SeekBar
import com.zentenix.notchscreenview.activity.OtherNotchSettingsActivity
import app.keywords.PopupSettingsStore
import kotlin.jvm.internal.Ref

class AutoHideSeekBarListener(
    val activity: OtherNotchSettingsActivity,
    val autoHideMillis: Ref.LongRef
) : SeekBar.OnSeekBarChangeListener {

    override fun onProgressChanged(bar: SeekBar, progress: Int, fromUser: Boolean) {
        // progress is used as an index, so the bar's max must stay below the size of
        // durationOptions or this throws.
        val selectedDurationSeconds = activity.durationOptions[progress].toInt()
        activity.durationLabel.text = activity.formatDuration(selectedDurationSeconds)
        // Multiplying by 1000L makes this Long arithmetic, so an option of 90 becomes 90000 and
        // large options cannot overflow Int.
        autoHideMillis.element = selectedDurationSeconds * 1000L
    }

    override fun onStartTrackingTouch(bar: SeekBar) {}

    override fun onStopTrackingTouch(bar: SeekBar) {
        val durationMillis = autoHideMillis.element
        val context: Context? = activity
        if (context != null) {
            try {
                if (PopupSettingsStore.getPermissionPrefs() == null) {
                    // Credential-protected preferences are opened only after the user has
                    // unlocked. Before that, or without the service, device-protected storage is
                    // used instead.
                    val userManager =
                        context.getSystemService("user") as UserManager?
                    val userPrefs: SharedPreferences?
                    if (userManager != null && userManager.isUserUnlocked) {
                        userPrefs =
                            context.getSharedPreferences("time_pref_key", 0)
                    } else {
                        val fallbackContext =
                            context.createDeviceProtectedStorageContext()
                        userPrefs =
                            fallbackContext?.getSharedPreferences("time_pref_key", 0)
                    }
                    PopupSettingsStore.setPermissionPrefs(userPrefs)
                }
            } catch (e: Exception) {
            }
        }
        // If the setup above failed, the preferences are still null and nothing is saved. Errors
        // from the write are dropped as well.
        try {
            PopupSettingsStore.getPermissionPrefs()?.edit()?.putLong("key_auto_hide_after", durationMillis)?.apply()
        } catch (e: Exception) {
        }
    }
}
