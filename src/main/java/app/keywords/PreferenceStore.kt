/*
 * Reads and writes app settings in one lazily opened SharedPreferences file, opened through
 * initPreferences. Each accessor first opens the store from the given context, or the app instance
 * when that is null, and then reads or writes. If the store can't be opened, reads return the
 * caller's default and writes do nothing. The call-enabled flag is also mirrored into
 * AudioManagerHolder, and enabling it registers the phone listener.
 */
package app.keywords

import android.content.Context
import android.content.SharedPreferences
import android.os.UserManager
import app.call.notification.CallNotificationMonitor
import app.notch.AudioManagerHolder
import com.zentenix.notchscreenview.helpers.MyAppIsland

object PreferenceStore {
    /**
     * Stays null until initPreferences succeeds; after that it is reused for the life of the
     * process.
     */
    var preferences: SharedPreferences? = null
    /**
     * Captured once, when the object is first touched.
     */
    var startTime: Long = System.currentTimeMillis()

    /** The same store under the names other callers use. */
    val prefs: SharedPreferences?
        get() = preferences

    /**
     * Renamed on the JVM so it does not clash with the getter generated for the preferences
     * property.
     */
    @JvmName("currentPreferences")
    fun getPreferences(): SharedPreferences? = preferences

    /**
     * These three methods only forward to the put methods below, keeping the argument order they
     * use.
     */
    fun setBoolean(context: Context?, key: String, value: Boolean) = putBoolean(context, key, value)

    fun saveInt(context: Context?, value: Int, key: String?) = putInt(context, value, key)

    fun saveNotchRadius(context: Context?, radius: Float) = putNotchCorner(context, radius)


    /**
     * A null context falls back to MyAppIsland.instance. Edits use apply(), so the write is queued
     * and the method returns before it reaches disk.
     */
    fun putBoolean(context: Context?, key: String, value: Boolean) {
        initPreferences(context ?: MyAppIsland.instance)
        val edit = preferences?.edit()
        edit?.putBoolean(key, value)
        edit?.apply()

    }

    fun putNotchCorner(context: Context?, corner: Float) {
        initPreferences(context ?: MyAppIsland.instance)
        val prefs = preferences
        if (prefs != null) {
            val edit = prefs.edit()
            // prefs.edit() does not return null here, so the assertion holds.
            edit!!.putFloat("notchCorner", corner)
            edit?.apply()
        }
    }

    fun putInt(context: Context?, value: Int, key: String?) {
        initPreferences(context ?: MyAppIsland.instance)
        val prefs: SharedPreferences? = preferences
        if (prefs != null) {
            val edit: SharedPreferences.Editor? = prefs.edit()
            edit?.putInt(key, value)
            edit?.apply()
        }
    }

    fun putString(context: Context?, key: String?, value: String) {
        initPreferences(context ?: MyAppIsland.instance)
        val edit = preferences?.edit()
        edit?.putString(key, value)
        edit?.apply()
    }

    /**
     * Returns the passed value as the default both when the key is absent and when the store could
     * not be opened.
     */
    fun getBoolean(context: Context?, key: String, value: Boolean): Boolean {
        initPreferences(context ?: MyAppIsland.instance)
        val prefs = preferences
        return if (prefs != null) prefs.getBoolean(key, value) else value
    }

    fun getInt(context: Context?, value: Int, key: String?): Int {
        initPreferences(context ?: MyAppIsland.instance)
        val prefs = preferences
        return if (prefs != null) prefs.getInt(key, value) else value
    }

    /**
     * Returns the default when the store is missing or when the stored value is null.
     */
    fun getString(context: Context?, key: String?, default: String?): String? {
        initPreferences(context ?: MyAppIsland.instance)
        val prefs = preferences
        if (prefs != null) {
            val string = prefs.getString(key, default)
            if (string != null) {
                return string
            }
        }
        return default
    }

    /**
     * Opens the store only while preferences is null, so the first successful call fixes which
     * storage is used for the rest of the process. Any exception is swallowed, which leaves
     * preferences null so that the next call tries again.
     */
    fun initPreferences(context: Context?) {
        try {
            if (preferences == null) {
                // A null context gives a null UserManager, so the check fails and the else branch
                // also yields null.
                preferences =
                    if (((if (context != null) context.getSystemService(Context.USER_SERVICE) else null) as UserManager?)?.isUserUnlocked == true) {
                        // The user is unlocked, so normal credential-protected storage is
                        // readable.
                        context?.getSharedPreferences("mySmartPreference", 4)
                    } else {
                        // Before unlock, only device-protected storage can be read. A store opened
                        // here stays in use after the user unlocks.
                        context?.createDeviceProtectedStorageContext()?.getSharedPreferences("mySmartPreference", 4)
                    }
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Refreshes AudioManagerHolder.callEnabled on every read, so the holder follows the stored
     * value. A missing store reads as false.
     */
    fun isCallEnabled(context: Context?): Boolean {
        val enabled: Boolean
        initPreferences(context ?: MyAppIsland.instance)
        val prefs = preferences
        enabled = prefs?.getBoolean("isCallEnabled", false) == true
        AudioManagerHolder.callEnabled = enabled
        return enabled
    }

    /**
     * Unlike the other methods, this one has no fallback to the app instance when context is null.
     */
    fun setCallEnabled(context: Context?, value: Boolean) {
        initPreferences(context)
        // The in-memory flag is updated even when the store can't be opened, so the holder and the
        // stored value can differ.
        AudioManagerHolder.callEnabled = value
        val edit: SharedPreferences.Editor? = preferences?.edit()
        edit?.putBoolean("isCallEnabled", value)
        edit?.apply()
        // Only enabling registers the listener; disabling does not unregister it here.
        if (value) {
            CallNotificationMonitor.registerPhoneListener(context)
        }
    }
}
