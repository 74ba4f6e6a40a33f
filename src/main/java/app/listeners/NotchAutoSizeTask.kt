/*
 * Decides whether the small floating notch should be widened or brought back to its stored width,
 * using several settings stores and shared state on MyAccesibilityService. The check stops early
 * when the notch is disabled or its collapsed view does not exist yet. Otherwise it sets up the
 * shared time preferences if needed, then reads the auto-expand flag and two activity settings on
 * the IO dispatcher. With auto-expand on, any visible small layout starts the extra-width
 * animation; with it off, a notch wider than its stored width is animated back.
 */
package app.listeners

import android.content.Context
import android.os.UserManager
import android.view.View
import com.zentenix.notchscreenview.activity.OtherNotchSettingsActivity
import com.zentenix.notchscreenview.enumClass.SmallNotchAnimateSizeEnum
import com.zentenix.notchscreenview.service.MyAccesibilityService
import app.keywords.PreferenceStore
import keywords.ScreenOverlayManager
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.notch.AppConstants
import app.notch.NotchAnimator2
import app.notch.NotchBatteryController
import notch.NotchLifecycle

/**
 * Widens the small notch while one of its small layouts is shown when auto expand is on,
 * otherwise shrinks it back to the stored notch width.
 */
class NotchAutoSizeTask(private val settingsActivity: OtherNotchSettingsActivity) {

    /**
     * Any failure ends the run silently, and an early return leaves the notch size unchanged.
     */
    suspend fun run() {
        val activity = settingsActivity
        try {
            if (!NotchLifecycle.isNotchEnabled(activity)) return
            val collapsedIv = MyAccesibilityService.collapsed_iv ?: return
            try {
                // ScreenOverlayManager.timePrefs is shared and set up here only while it is null.
                // If the device-protected context gives no preferences, it stays null and the next
                // run tries again.
                if (ScreenOverlayManager.timePrefs == null) {
                    // A missing UserManager is handled like a locked user, so device-protected
                    // storage is used.
                    val userMgr = activity.getSystemService(Context.USER_SERVICE) as UserManager?
                    ScreenOverlayManager.timePrefs =
                        if (userMgr != null && userMgr.isUserUnlocked) {
                            activity.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                        } else {
                            // before the first unlock only device protected storage is readable
                            val deviceCtx = activity.createDeviceProtectedStorageContext()
                            deviceCtx?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                        }
                }
            } catch (e: Exception) { }

            // If timePrefs is still null, the !! throws and the default true is used, so
            // auto-expand counts as on whenever the preferences cannot be read.
            val autoSmallNotchAnimate = try {
                ScreenOverlayManager.timePrefs!!.getBoolean("key_auto_small_notch_expand", true)
            } catch (e: Exception) { true }

            // The stored width falls back to AppConstants.DEFAULT_NOTCH_WIDTH and is compared
            // directly with collapsedIv.width below.
            val notchWidth = PreferenceStore.getInt(
                MyAccesibilityService.context,
                AppConstants.DEFAULT_NOTCH_WIDTH, "notchWidth"
            )

            // Both activity settings are read off the main thread, and checkAndGetValue is given
            // false as the default for each.
            val isNotchOpenFromMusic = withContext(Dispatchers.IO) {
                activity.checkAndGetValue(
                    OtherNotchSettingsActivity.HIDE_NOTCH_AS_CHARGING, false
                )
            }
            val isNotch_when_screen_off = withContext(Dispatchers.IO) {
                activity.checkAndGetValue(
                    OtherNotchSettingsActivity.DISABLE_ISLAND_SCREEN_OFF, false
                )
            }
            // When both settings are on, a lastEventTime of -1 stops the run before any resizing.
            if (isNotchOpenFromMusic && isNotch_when_screen_off) {
                if (NotchLifecycle.lastEventTime == -1L) return
            }

            // This branch only ever widens the notch. If no small layout is visible, nothing
            // changes, even when the notch is already wide.
            if (autoSmallNotchAnimate) {
                if (MyAccesibilityService.imgScreenLock_visibility == View.VISIBLE ||
                    MyAccesibilityService.reSmallMapLayout_visibility == View.VISIBLE ||
                    MyAccesibilityService.relSmallMusicLayout_visibility == View.VISIBLE ||
                    MyAccesibilityService.relSmallAlarmLayout_visibility == View.VISIBLE ||
                    MyAccesibilityService.relSmallStopWatchLayout_visibility == View.VISIBLE ||
                    MyAccesibilityService.relSmallTimerLayout_visibility == View.VISIBLE ||
                    MyAccesibilityService.relSmallTorchLayout_visibility == View.VISIBLE ||
                    MyAccesibilityService.relSmallScreenRecordLayout_visibility == View.VISIBLE ||
                    NotchBatteryController.visibilityState == View.VISIBLE
                ) {
                    NotchAnimator2.animateSize(
                        SmallNotchAnimateSizeEnum.EXTRA_WIDTH, true
                    )
                }
            } else {
                // The notch shrinks only when the view is wider than the stored width. With a
                // stored width of 300, a view 360 wide is animated back, while a view 300 wide is
                // left as it is.
                if (collapsedIv.width > notchWidth) {
                    NotchAnimator2.animateSize(
                        SmallNotchAnimateSizeEnum.ORIGINAL_WIDTH, true
                    )
                }
            }
        } catch (e: Exception) { }
    }
}
