package com.zentenix.notchscreenview.utils

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Configuration
import android.os.UserManager

/**
 * The UI preferences: the chosen language ("my_languageCode") and theme mode
 * ("key_current_theme_mode"). Themed views listen to this file to restyle themselves.
 */
class SharedPrefer(context: Context) {

    private val prefs: SharedPreferences? = getPreferences(context)

    fun getStringValue(key: String): String? = try { prefs?.getString(key, null) } catch (_: Exception) { null }

    fun setStringValue(key: String, value: String?) {
        prefs?.edit()?.putString(key, value)?.apply()
    }

    companion object {
        private const val PREFS_NAME = "my_shared_prefer"

        /** Theme modes stored under key_current_theme_mode. */
        const val THEME_SYSTEM = 0
        const val THEME_LIGHT = 1
        const val THEME_DARK = 2

        private var preferences: SharedPreferences? = null

        /**
         * Opened once: credential storage when the user is unlocked, device-protected storage
         * before that. Null if neither can be opened.
         */
        @JvmStatic
        fun getPreferences(context: Context?): SharedPreferences? {
            if (preferences == null && context != null) {
                try {
                    val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager?
                    preferences = if (userManager?.isUserUnlocked == true) {
                        context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    } else {
                        context.createDeviceProtectedStorageContext()?.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE)
                    }
                } catch (_: Exception) {
                }
            }
            return preferences
        }

        /** Dark when the saved mode says so, or when it follows a system in night mode. */
        @JvmStatic
        fun isCurrentThemeDark(context: Context?): Boolean {
            if (context == null) return false
            val mode = try {
                getPreferences(context)?.getInt("key_current_theme_mode", THEME_SYSTEM) ?: THEME_SYSTEM
            } catch (_: Exception) {
                THEME_SYSTEM
            }
            return when (mode) {
                THEME_DARK -> true
                THEME_LIGHT -> false
                else -> (context.resources.configuration.uiMode and Configuration.UI_MODE_NIGHT_MASK) ==
                    Configuration.UI_MODE_NIGHT_YES
            }
        }
    }
}
