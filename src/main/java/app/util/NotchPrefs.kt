package app.util

import android.content.Context
import android.content.SharedPreferences
import app.keywords.AppPrefs
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.service.MyAccesibilityService

/** Whether holding a volume key adjusts the volume from the notch. */
fun isAdjustVolumePressHold(context: Context?): Boolean = AppPrefs.isAdjustVolumePressHold(context)

/**
 * Checked before the small notification layout is shown: true while the service still holds
 * notifications to show.
 */
fun clearNotifications(service: MyAccesibilityService.Companion): Boolean =
    !service.latestNotificationList.isNullOrEmpty()

/** The "time_pref_key" settings store, shared with PopupSettingsStore. */
object AppPrefsStore {
    var prefs: SharedPreferences?
        get() = PopupSettingsStore.permissionPrefs
        set(value) { PopupSettingsStore.permissionPrefs = value }
}

object ListUtils {
    /** A new ArrayList holding the list's items in order. */
    fun <T> toArrayList(list: Collection<T>): ArrayList<T> = ArrayList(list)
}

object BitMath {
    /** The colour with its alpha replaced (0-255). */
    fun withAlpha(color: Int, alpha: Int): Int = (color and 0x00FFFFFF) or ((alpha and 0xFF) shl 24)
}
