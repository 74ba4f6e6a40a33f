package app.notch

import android.app.Application
import android.os.Handler
import android.service.notification.StatusBarNotification
import com.zentenix.notchscreenview.Models.NotificationData
import com.zentenix.notchscreenview.service.FloatingNotifService
import com.zentenix.notchscreenview.service.MyAccesibilityService

/**
 * Notification bookkeeping of the island (the shown notification, its OTP code, the pending
 * reset tasks) and the rewarded-ad state of the main screen.
 */
object AdHelper {

    @JvmField var app: Application? = null

    /** The rewarded ad that is loaded or being shown; null once it was used. */
    @JvmField var rewardedAd: Any? = null
    @JvmField var premiumChanged = false

    @JvmField var lastEventTime = 0L
    @JvmField var lastNotifTime = 0L
    @JvmField var isShowingNotif = false
    @JvmField var pendingReset = false
    @JvmField var clearing = false
    @JvmField var timerPending = false

    /** One-time code found in the shown notification, for the copy action. */
    @JvmField var otpCode: String? = null

    @JvmField var handler: Handler? = null
    @JvmField var pendingRunnable: Runnable? = null
    @JvmField var resetHandler: Handler? = null
    @JvmField var resetTask: Runnable? = null

    fun resetRewardedAd() {
        rewardedAd = null
    }

    fun release() {
        rewardedAd = null
    }

    /** The user was granted premium time; ads are checked again on the next screen. */
    fun onPremiumChanged() {
        premiumChanged = true
        rewardedAd = null
    }

    /** Drops the notification from the island list. */
    fun clearNotification(data: NotificationData?) {
        val key = data?.statusBarNotification?.key ?: return
        val list = MyAccesibilityService.latestNotificationList ?: return
        MyAccesibilityService.latestNotificationList =
            ArrayList(list.filter { it?.statusBarNotification?.key != key })
    }

    /** Hides the notification views of the island when they show [data]. */
    fun hideNotif(data: NotificationData?, sbn: StatusBarNotification?) {
        isShowingNotif = false
        otpCode = null
        if (sbn != null && sbn.key == NotificationTextHelper.key) {
            NotificationTextHelper.key = null
        }
    }

    /** Cancels the notification in the status bar and removes it from the island. */
    fun dismissNotification(data: NotificationData?, sbn: StatusBarNotification?) {
        try {
            sbn?.key?.let { FloatingNotifService.floatingNotifInstance?.cancelNotification(it) }
        } catch (e: Exception) {
        }
        clearNotification(data)
        hideNotif(data, sbn)
    }

    /** A notification left the status bar: it leaves the island list too. */
    fun handleRemovedNotification(sbn: StatusBarNotification?) {
        sbn ?: return
        val list = MyAccesibilityService.latestNotificationList ?: return
        val match = list.firstOrNull { it?.statusBarNotification?.key == sbn.key }
        if (match != null) clearNotification(match)
        if (sbn.key == NotificationTextHelper.key) {
            NotificationTextHelper.key = null
            NotificationTextHelper.isCallNotification = false
        }
    }

    suspend fun checkScreenRecordLayout() {
        NotchStateManager.checkScreenRecordLayout()
    }
}
