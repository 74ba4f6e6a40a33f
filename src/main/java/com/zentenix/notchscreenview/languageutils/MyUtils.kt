/*
 * Resolves strings in the language saved under "my_languageCode", formats relative times with
 * them, and checks two app-op modes. getTimeAgo clamps stale times with sanitizeWhenTime and then
 * picks a string through the two getRealString helpers. Both helpers get their Resources from
 * getLocalizedResource and its per-language cache. The lock-screen check writes its results into
 * the two public flags, so those flags only mean something after it has run.
 */
package com.zentenix.notchscreenview.languageutils

import android.app.AppOpsManager
import android.content.Context
import android.content.res.Configuration
import android.content.res.Resources
import android.os.UserManager
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.utils.SharedPrefer
import java.lang.ref.WeakReference
import java.util.Locale

object MyUtils {

    /**
     * 24 * 20 hours is 480 hours (20 days), or 1,728,000,000 ms; sanitizeWhenTime treats anything
     * older than this as the current time.
     */
    private const val MAX_NOTIFICATION_AGE_MS = 24L * 20 * 60 * 60 * 1000
    /**
     * Keyed by the normalised language code. The values are weak, so the GC can drop a Resources,
     * and getLocalizedResource then rebuilds it on the next call.
     */
    private val cachedLocalizedRes = mutableMapOf<String, WeakReference<Resources?>>()

    /**
     * Only isShowOnLockScreenPermissionEnable writes these flags, and they stay false until it
     * runs.
     */
    var isLockScreenOpAllowed = false
    var isBackgroundStartActivityOpAllowed = false

    fun getLocalizedResource(context: Context, languageCode: String?): Resources? {
        // A null or blank code falls back to "en", so "" and "  " share the same cache entry as
        // "en".
        val code = (languageCode ?: "en").let { if (it.isBlank()) "en" else it }
        return cachedLocalizedRes[code]?.get() ?: run {
            try {
                val configuration = Configuration(context.resources.configuration)
                val locale = Locale(code)
                // On a cache miss this also changes the process-wide default Locale, not just the
                // returned Resources.
                Locale.setDefault(locale)
                configuration.setLocale(locale)
                val localizedContext = context.createConfigurationContext(configuration)
                val res = localizedContext.resources
                cachedLocalizedRes[code] = WeakReference(res)
                res
            } catch (e: Exception) {
                e.printStackTrace()
                null
            }
        }
    }

    fun getRealStringFromOtherLanguage(context: Context, resId: Int): String {
        return try {
            val languageCode = SharedPrefer(context).getStringValue("my_languageCode")
                ?.takeIf { !it.isBlank() } ?: "en"
            // If the localized Resources is null, this falls back to the context's current
            // language; if that also throws, the catch below returns an empty string.
            getLocalizedResource(context, languageCode)?.getString(resId) ?: context.getString(resId)
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                context.getString(resId)
            } catch (e: Exception) {
                ""
            }
        }
    }

    fun getRealStringFromOtherLanguageWithDigit(
        context: Context,
        resId: Int,
        digit: Long,
    ): String {
        return try {
            val languageCode = SharedPrefer(context).getStringValue("my_languageCode")
                ?.takeIf { !it.isBlank() }
                ?: "en"

            // Same lookup as above, but digit is formatted into the string; the final fallback
            // returns just the number, e.g. "5".
            getLocalizedResource(context, languageCode)?.getString(resId, digit) ?: context.getString(resId, digit)
        } catch (e: Exception) {
            e.printStackTrace()
            try {
                context.getString(resId, digit)
            } catch (e: Exception) {
                "$digit"
            }
        }
    }


    fun getTimeAgo(context: Context?, time: Long?): String {

        if (context == null) {
            return "Just now"
        }

        if (time == null) {
            return getRealStringFromOtherLanguage(context, R.string.just_now)
        }

        // Example: a time 30 days old is past the 20-day limit, so it becomes now and reads as
        // just now.
        val safeTime = sanitizeWhenTime(time)

        val now = System.currentTimeMillis()
        val diff = (now - safeTime) / 1000 // seconds

        val minutes = diff / 60
        val hours = minutes / 60
        val days = hours / 24

        return when {
            // A future time gives a negative diff and also lands here. Example: diff 7,500 s gives
            // minutes 125 and hours 2, so hours_ago is used with 2.
            diff < 60 -> getRealStringFromOtherLanguage(context, R.string.just_now)

            minutes < 60 -> getRealStringFromOtherLanguageWithDigit(context, R.string.minutes_ago, minutes)

            hours < 24 -> getRealStringFromOtherLanguageWithDigit(context, R.string.hours_ago, hours)

            else -> getRealStringFromOtherLanguageWithDigit(context, R.string.days_ago, days)
        }
    }

    /**
     * Returns true only when both ops count as allowed. A failed reflective check counts as
     * allowed, and the two flags mirror the two results.
     */
    fun isShowOnLockScreenPermissionEnable(context: Context): Boolean {
        return try {
            val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager?

            val isFlagFound = try {
                // Before the user unlocks, credential-protected storage is unavailable, so the
                // flag is read from device-protected storage instead.
                val sharedPref = if (userManager?.isUserUnlocked == true) {
                    context.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                } else {
                    context.createDeviceProtectedStorageContext()
                        ?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                }

                sharedPref?.getBoolean("islockperminotfound", false) ?: false
            } catch (e: Exception) {
                false
            }

            var isAllowed = false

            // A stored true flag skips the app-op query entirely.
            if (isFlagFound) {
                isAllowed = true
                isLockScreenOpAllowed = isAllowed
            } else {
                // The op codes are not public, so the mode is queried through the hidden method
                isAllowed = try {
                    val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                    val m = AppOpsManager::class.java.getDeclaredMethod(
                        "checkOpNoThrow",
                        Int::class.javaPrimitiveType,
                        Int::class.javaPrimitiveType,
                        String::class.java
                    )
                    val opStr = (10020)
                    val mode = m.invoke(
                        appOpsManager,
                        opStr,
                        android.os.Binder.getCallingUid(),
                        context.packageName
                    ) as Int
                    mode == AppOpsManager.MODE_ALLOWED
                } catch (e: Exception) {
                    // A missing hidden method or a failed invoke is treated as granted.
                    true
                }
                isLockScreenOpAllowed = isAllowed
            }

            val bgAllowed = try {
                val appOpsManager = context.getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
                val m = AppOpsManager::class.java.getDeclaredMethod(
                    "checkOpNoThrow",
                    Int::class.javaPrimitiveType,
                    Int::class.javaPrimitiveType,
                    String::class.java
                )
                val opStr = 10021
                 val mode = m.invoke(
                    appOpsManager,
                    opStr,
                    android.os.Binder.getCallingUid(),
                    context.packageName
                ) as Int
                mode == AppOpsManager.MODE_ALLOWED
            } catch (e: Exception) {
                isBackgroundStartActivityOpAllowed = true
                true
            }
            isBackgroundStartActivityOpAllowed = bgAllowed

            isAllowed && bgAllowed

        } catch (_: Exception) {
            // Any other failure also reports allowed, but leaves
            // isBackgroundStartActivityOpAllowed unchanged.
            isLockScreenOpAllowed = true
            true
        }
    }

    /**
     * Timestamps within the limit, including future ones, pass through unchanged.
     */
    fun sanitizeWhenTime(time: Long): Long {
        val now = System.currentTimeMillis()
        return if (time < now - MAX_NOTIFICATION_AGE_MS) {
            now
        } else {
            time
        }
    }

}
