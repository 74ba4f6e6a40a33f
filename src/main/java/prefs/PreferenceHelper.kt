package prefs

import android.content.Context
import android.content.SharedPreferences
import android.preference.PreferenceManager

/** Opens the app's default preferences for a screen; null when they can't be opened. */
class PreferenceHelper(context: Context) {
    @JvmField
    val preferences: SharedPreferences? = try {
        @Suppress("DEPRECATION")
        PreferenceManager.getDefaultSharedPreferences(context)
    } catch (e: Exception) {
        null
    }
}
