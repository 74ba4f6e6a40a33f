package app.keywords

import android.content.SharedPreferences

/** Another entry to the "time_pref_key" settings store kept by PopupSettingsStore. */
object StorageModule {
    var permissionPrefs: SharedPreferences?
        get() = PopupSettingsStore.permissionPrefs
        set(value) { PopupSettingsStore.permissionPrefs = value }
}
