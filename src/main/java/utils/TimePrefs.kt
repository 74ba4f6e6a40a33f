package utils

import android.content.SharedPreferences
import app.keywords.PopupSettingsStore

/** The "time_pref_key" settings store, shared with PopupSettingsStore. */
object TimePrefs {
    var preferences: SharedPreferences?
        get() = PopupSettingsStore.permissionPrefs
        set(value) { PopupSettingsStore.permissionPrefs = value }

    var prefs: SharedPreferences?
        get() = PopupSettingsStore.permissionPrefs
        set(value) { PopupSettingsStore.permissionPrefs = value }
}
