package keywords

import android.content.SharedPreferences
import app.keywords.PopupSettingsStore

/**
 * Holder of the "time_pref_key" preferences the overlay settings read. It is the same cached store
 * as PopupSettingsStore.permissionPrefs, so whichever side opens it first serves both.
 */
object ScreenOverlayManager {

    var timePrefs: SharedPreferences?
        get() = PopupSettingsStore.permissionPrefs
        set(value) {
            PopupSettingsStore.permissionPrefs = value
        }
}
