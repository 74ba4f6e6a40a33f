package utils

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import app.keywords.AppPrefs
import app.keywords.PopupSettingsStore
import com.zentenix.notchscreenview.utils.SharedPrefer

/** Purchase state and screen helpers used by the older premium and permission screens. */
object AppUtils {

    /** The "time_pref_key" settings store (shared with PopupSettingsStore). */
    var timePrefs: SharedPreferences?
        get() = PopupSettingsStore.permissionPrefs
        set(value) { PopupSettingsStore.permissionPrefs = value }

    @JvmStatic fun isAccessibilityServiceEnabled(context: Context): Boolean =
        PopupSettingsStore.isAccessibilityServiceEnabled(context)

    @JvmStatic fun isPremiumUser(context: Context?): Boolean = AppPrefs.isPremium(context)
    @JvmStatic fun isLifetimePurchased(context: Context?): Boolean = AppPrefs.isLifetimePremium(context)
    @JvmStatic fun setLifetimePurchased(context: Context?) = AppPrefs.setLifetimePremium(context)
    @JvmStatic fun isWeeklySubscribed(context: Context?): Boolean = AppPrefs.isWeeklySubscribed(context)
    @JvmStatic fun isMonthlySubscribed(context: Context?): Boolean = AppPrefs.isMonthlySubscribed(context)
    @JvmStatic fun isYearlySubscribed(context: Context?): Boolean = AppPrefs.isYearlySubscribed(context)

    /** Whole periods elapsed since the purchase, for the plan end date setters below. */
    @JvmStatic fun weeklyExpiry(purchaseTime: Long): Int = AppPrefs.weeksSince(purchaseTime)
    @JvmStatic fun monthlyExpiry(purchaseTime: Long): Int = AppPrefs.monthsSince(purchaseTime)
    @JvmStatic fun yearlyExpiry(purchaseTime: Long): Int = AppPrefs.yearsSince(purchaseTime)

    @JvmStatic fun setWeeklySubscription(context: Context?, weeks: Int, purchaseTime: Long) =
        AppPrefs.setWeeklyPlanEndDate(context, weeks, purchaseTime)
    @JvmStatic fun setMonthlySubscription(context: Context?, months: Int, purchaseTime: Long) =
        AppPrefs.setMonthlyPlanEndDate(context, months, purchaseTime)
    @JvmStatic fun setYearlySubscription(context: Context?, years: Int, purchaseTime: Long) =
        AppPrefs.setYearlyPlanEndDate(context, years, purchaseTime)

    @JvmStatic fun isPremium(context: Context?): Boolean = AppPrefs.isPremium(context)

    /** Whether the launch premium screen was already shown (it shows at most once). */
    @JvmStatic fun wasPremiumShown(context: Context?): Boolean =
        AppPrefs.getBoolean(context, "key_launch_premium_shown", false)

    @JvmStatic fun markPremiumShown(context: Context?) =
        AppPrefs.setBoolean(context, "key_launch_premium_shown", true)

    @JvmStatic fun setup(activity: Activity) = setupScreen(activity)

    /** Status and navigation bar icons that suit the current app theme. */
    @JvmStatic
    fun setupScreen(activity: Activity) {
        try {
            ui.WindowUtils.applySystemBarStyle(activity.window, !SharedPrefer.isCurrentThemeDark(activity))
        } catch (_: Exception) {
        }
    }
}
