/*
 * Wraps one SecureNativePreferences file in an app-wide singleton. The typed getters pass straight
 * through to it. Writes go through update, which opens an editor, runs the caller's block on it,
 * and then commits or applies it. Instances come only from getInstance, which holds the
 * application context.
 */
package com.zentenix.notchscreenview.aimodule.nativepreference

import android.content.Context
import org.json.JSONException

internal class SecureAppConfig private constructor(context: Context) {

    private val prefs = SecureNativePreferences.getInstance(context, PREF_FILE_NAME)

    fun getBoolean(key: String, defValue: Boolean = false): Boolean =
        prefs.getBoolean(key, defValue)

    fun getInt(key: String, defValue: Int = 0): Int =
        prefs.getInt(key, defValue)

    fun getLong(key: String, defValue: Long = 0L): Long =
        prefs.getLong(key, defValue)

    fun getMap(key: String, defValue: Map<String, String>? = null): Map<String, String>? =
        prefs.getMap(key, defValue)

    @Throws(JSONException::class)
    fun getString(key: String, defValue: String? = null): String? =
        prefs.getString(key, defValue)

    /**
     * The reified T::class.java is captured at the call site, so getArrayList<Foo>(key) passes
     * Foo's class to the Class-based overload.
     */
    inline fun <reified T> getArrayList(key: String): ArrayList<T>? =
        getArrayList(key, T::class.java)

    fun <T> getArrayList(key: String, clazz: Class<T>): ArrayList<T>? =
        prefs.getArrayList(key, clazz)

    inline fun <reified T> getList(key: String): ArrayList<T>? =
        getList(key, T::class.java)

    fun <T> getList(key: String, clazz: Class<T>): ArrayList<T>? =
        prefs.getList(key, clazz)

    fun update(sync: Boolean = false, block: (SecureNativePreferences.Editor) -> Unit): Boolean {
        val editor = prefs.edit()
        block.invoke(editor)
        // apply() returns Unit, so the asynchronous path always reports true, and only sync = true
        // returns the real commit result.
        return if (sync) editor.commit() else editor.apply().let { true }
    }

    fun clearAll(sync: Boolean = false): Boolean {
        val editor = prefs.edit().clear()
        return if (sync) editor.commit() else editor.apply().let { true }
    }

    companion object {
        private const val PREF_FILE_NAME = "app_secure_config"

        @Volatile
        private var INSTANCE: SecureAppConfig? = null

        @JvmStatic
        fun getInstance(context: Context): SecureAppConfig =
            INSTANCE ?: synchronized(this) {
                // Keeping applicationContext means the singleton never holds on to the Activity or
                // Service context that was passed in.
                INSTANCE ?: SecureAppConfig(context.applicationContext)
                    .also { INSTANCE = it }
            }
    }
}
