/*
 * Applies the small weather notch toggle: it records the choice on the activity's view model,
 * refreshes or hides the notch, then saves the choice. When enabling with remoteLocation set, an
 * enabled small notch on BannerController's view model triggers a state update; otherwise an
 * attached animation view is animated, or shouldAnimate is cleared. The saved value goes to the
 * shared permissionPrefs through apply, so the write finishes after run returns.
 */
package app.listeners

import android.content.Context
import android.os.UserManager
import app.keywords.PopupSettingsStore
import app.notch.BannerController
import app.notch.NotchStateManager
import app.notch.ViewAnimator
import com.zentenix.notchscreenview.activity.WeatherActivity

class WeatherToggleJob(
    private val activity: WeatherActivity,
    private val enabled: Boolean
) {
    suspend fun run() {
        activity.weatherViewModel.smallNotchEnabled = enabled
        
        if (enabled && activity.weatherViewModel.remoteLocation) {
            val largeNotchController = BannerController.weatherViewModel
            
            if (largeNotchController != null && largeNotchController.smallNotchEnabled) {
                NotchStateManager.updateNotifState()
            } else {
                val notchView = BannerController.animationView
                // All four conditions must hold before ViewAnimator is posted to run on the view's
                // thread; if any fails, shouldAnimate is cleared instead.
                if (notchView != null && notchView.isAttachedToWindow && notchView.context != null && BannerController.shouldAnimate) {
                    // Animate visibility
                    notchView.post(ViewAnimator(notchView, 1))
                } else {
                    // Reset stale state
                    BannerController.shouldAnimate = false
                }
            }
        } else {
            // Hide the notch
            NotchStateManager.hideRoundNotif()
        }

        // Initialize permission prefs if needed
        try {
            // Unlocked users get the normal time_pref_key prefs and others get device-protected
            // storage; on failure permissionPrefs stays null and the save below is skipped.
            if (PopupSettingsStore.permissionPrefs == null) {
                val userManager = activity.getSystemService(Context.USER_SERVICE) as UserManager?
                PopupSettingsStore.permissionPrefs =
                    if (userManager?.isUserUnlocked == true) {
                        activity.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    } else {
                        activity.createDeviceProtectedStorageContext()
                            ?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    }
            }
        } catch (e: Exception) {
            // Ignore
        }

        // Save preference
        try {
            val prefs = PopupSettingsStore.permissionPrefs
            if (prefs != null) {
                val editor = prefs.edit()
                if (editor != null) {
                    val putResult = editor.putBoolean("key_is_small_notch_weather_enabled", enabled)
                    if (putResult != null) {
                        putResult.apply()
                    }
                }
            }
        } catch (e: Exception) {
            // Ignore
        }
    }
}
