package com.bumptech.glide

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.VibrationEffect
import android.os.Vibrator
import android.telephony.TelephonyManager
import android.view.View
import androidx.core.app.NotificationManagerCompat
import app.keywords.AppPrefs
import app.keywords.PreferenceStore
import java.util.Locale
import java.util.concurrent.TimeUnit

/**
 * Small app helpers kept under this name: the notification-access check, a lazy view lookup,
 * the click vibration, preference reads, time text, the country code, the open bottom sheet and
 * the banner slots (no ad network here, so banners stay hidden).
 */
object d_2 {

    /** Whether the app's notification listener has been granted notification access. */
    @JvmStatic
    fun C(context: Context?): Boolean {
        context ?: return false
        return NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)
    }

    /** A view (or value) looked up on first use. */
    @JvmStatic
    fun <T> E(initializer: () -> T): Lazy<T> = lazy(initializer)

    /** A short vibration on a click, when the user turned "vibrate on touch" on. */
    @JvmStatic
    fun O(context: Context?) {
        context ?: return
        if (!AppPrefs.isVibrateOnTouch(context)) return
        try {
            val vibrator = context.getSystemService(Context.VIBRATOR_SERVICE) as? Vibrator ?: return
            if (Build.VERSION.SDK_INT >= 26) {
                vibrator.vibrate(VibrationEffect.createOneShot(30L, VibrationEffect.DEFAULT_AMPLITUDE))
            } else {
                @Suppress("DEPRECATION")
                vibrator.vibrate(30L)
            }
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    fun s(context: Context?, key: String, def: String): String = PreferenceStore.getString(context, key, def) ?: def

    @JvmStatic
    fun r(context: Context?, def: Int, key: String): Int = PreferenceStore.getInt(context, def, key)

    @JvmStatic
    fun n(context: Context?, key: String, def: Boolean): Boolean = PreferenceStore.getBoolean(context, key, def)

    /** A track time as "m:ss" (or "h:mm:ss" from one hour on). */
    @JvmStatic
    fun h(ms: Long): String {
        val hours = TimeUnit.MILLISECONDS.toHours(ms)
        val minutes = TimeUnit.MILLISECONDS.toMinutes(ms) % 60
        val seconds = TimeUnit.MILLISECONDS.toSeconds(ms) % 60
        return if (hours > 0) String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds)
        else String.format(Locale.US, "%d:%02d", minutes, seconds)
    }

    /** Country code of the network or SIM, else of the device locale. */
    @JvmStatic
    fun y(context: Context?): String {
        val tm = context?.getSystemService(Context.TELEPHONY_SERVICE) as? TelephonyManager
        val code = tm?.networkCountryIso?.takeIf { it.isNotEmpty() } ?: tm?.simCountryIso?.takeIf { it.isNotEmpty() }
        return code ?: Locale.getDefault().country
    }

    /** The bottom sheet currently open, so it can be dismissed from elsewhere. */
    @JvmField
    var a_3: Dialog? = null

    /** The banner slots of a screen; no ad fills here, so every slot stays hidden. */
    @JvmStatic
    fun a(activity: Activity, vararg slots: View?) {
        for (slot in slots) slot?.visibility = View.GONE
    }
}
