package app.keywords

import android.content.Context
import android.content.SharedPreferences
import android.os.UserManager

/**
 * The charging-animation settings in the "Dynamic_Island" file: which screen is applied ("type":
 * "cs_anim" or "newTheme"), whether the charging service shows it ("service"), and the custom
 * animation's shape, font, amplitude and colours. Device-protected storage is used while the
 * user is locked.
 */
class DynamicPreferenceStore(context: Context) {

    val sharedPrefs: SharedPreferences? = try {
        val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager?
        if (userManager?.isUserUnlocked == true) {
            context.getSharedPreferences("Dynamic_Island", Context.MODE_PRIVATE)
        } else {
            context.createDeviceProtectedStorageContext()?.getSharedPreferences("Dynamic_Island", Context.MODE_PRIVATE)
        }
    } catch (_: Exception) {
        null
    }

    val prefs: SharedPreferences?
        get() = sharedPrefs

    private fun edit(block: SharedPreferences.Editor.() -> Unit) {
        sharedPrefs?.edit()?.apply { block() }?.apply()
    }

    fun getCurrentTheme(): String? = sharedPrefs?.getString("type", null)

    fun setCurrentTheme(type: String) = edit { putString("type", type) }

    /** The applied charging screen type, or "" when none. */
    fun savedScreenType(): String = sharedPrefs?.getString("type", "") ?: ""

    /** Marks the charging screen as switched on, so the service shows it. */
    fun setPending(value: Boolean) = edit { putBoolean("service", value) }

    /** Switches the charging screen service flag (same "service" key as setPending). */
    fun setServiceEnabled(value: Boolean) = setPending(value)

    fun saveBatteryLevel(level: Int) = edit { putInt("last_battery_level", level) }

    /** The level saved by saveBatteryLevel, 50 when none was saved. */
    fun lastBatteryLevel(): Int = sharedPrefs?.getInt("last_battery_level", 50) ?: 50

    /** Same as lastBatteryLevel (name used by the wave theme screen). */
    fun getSavedBatteryLevel(): Int = lastBatteryLevel()

    fun saveShapeType(value: Int) = edit { putInt("shapeType", value) }

    fun saveFontStyle(value: String?) = edit { putString("fontStyle", value) }

    fun saveAmplitude(value: Int) = edit { putInt("amplitude", value) }

    fun saveWaveColor(value: Int) = edit { putInt("waveColor", value) }

    fun saveTextColor(value: Int) = edit { putInt("textColor", value) }

    fun saveTextColorFrom(value: Boolean) = edit { putBoolean("textColorFrom", value) }

    fun saveWaveColorFrom(value: Boolean) = edit { putBoolean("waveColorFrom", value) }
}
