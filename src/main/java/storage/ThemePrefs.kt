package storage

import android.content.Context
import android.content.SharedPreferences
import android.os.UserManager

/**
 * The wave theme settings, kept in the same "Dynamic_Island" file as the other charging screen
 * settings: the theme drawable ("ntTheme"), its font and colours, and whether the charging
 * service shows it ("service").
 */
class ThemePrefs(context: Context) {

    val preferences: SharedPreferences? = try {
        val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager?
        if (userManager?.isUserUnlocked == true) {
            context.getSharedPreferences("Dynamic_Island", Context.MODE_PRIVATE)
        } else {
            context.createDeviceProtectedStorageContext()?.getSharedPreferences("Dynamic_Island", Context.MODE_PRIVATE)
        }
    } catch (_: Exception) {
        null
    }

    /** A new editor on each read; callers apply() what they put. */
    val editor: SharedPreferences.Editor?
        get() = preferences?.edit()

    /** The applied theme drawable, or 0 when none was saved. */
    fun getThemeRes(): Int = preferences?.getInt("ntTheme", 0) ?: 0

    fun setEnabled(value: Boolean) {
        preferences?.edit()?.putBoolean("service", value)?.apply()
    }
}
