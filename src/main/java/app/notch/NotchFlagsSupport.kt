package app.notch

import android.app.Activity
import android.app.Notification
import android.content.Context
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RelativeLayout
import app.keywords.AppPrefs
import com.zentenix.notchscreenview.Models.NotificationData
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import com.intuit.sdp.R as SdpR

/*
 * Small helpers of NotchFlags' notification flow (pager updates, the expanded card's sizes, the
 * small notification icon).
 */

/**
 * Posted to the notification pager: hands [list] to the pager adapter. Kind 6 (a new notification)
 * then keeps the pager on [page]; kinds 1 and 2 (entries removed) just show the new list.
 */
class UiUpdateTask(
    private val list: List<NotificationData>?,
    private val kind: Int,
    private val page: Int = -1,
) : Runnable {
    override fun run() {
        val adapter = MyAccesibilityService.notifPagerAdapter ?: return
        adapter.submitList(list?.let { ArrayList(it) }) {
            if (kind == 6 && page >= 0) {
                NotchViewHolder.notifPager?.setCurrentItem(page, false)
            }
        }
    }
}

/** Heights of the expanded notification card. */
object NotchDimensions {
    /** Base height of the card, the collapsed notch size (100sdp, as AppConstants uses). */
    fun heightRes(): Int = SdpR.dimen._100sdp

    /** Card height with a big picture: sized by its content. */
    fun pictureHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    /** Card height without a picture: sized by its content. */
    fun defaultHeight(): Int = ViewGroup.LayoutParams.WRAP_CONTENT

    fun setHeight(px: Int) {
        val container = NotchViewHolder.notchContainer ?: return
        val params = container.layoutParams ?: return
        params.height = px
        container.layoutParams = params
    }
}

/** Posted to the card content: applies the height chosen for the shown notification. */
class HeightUpdateRunnable(private val height: Int, private val kind: Int) : Runnable {
    override fun run() {
        val content = NotchViewHolder.notifContent ?: return
        val params = content.layoutParams ?: return
        if (params.height != height) {
            params.height = height
            content.layoutParams = params
        }
    }
}

/**
 * Posted after the card's texts are set. Kind 26: the body text is selected so a long single
 * line scrolls (marquee), as the music title does.
 */
class DataRunnable(private val data: NotificationData?, private val kind: Int) : Runnable {
    override fun run() {
        if (kind == 26) NotchViewHolder.txtText?.isSelected = true
    }
}

/** The small round notification icon (with its counter) beside the collapsed notch. */
object SmallIconController {
    /** Shows the round icon when the service is up (VisibilityUpdateLambda). */
    suspend fun showSmallIcon() = coroutineScope { VisibilityUpdateLambda(2, null).invoke(this) }

    /** The lock icon replaces the notification icon while the screen is locked. */
    suspend fun showLockIcon() = NotchStateManager.updateScreenLock()

    /** Counter follows the list; with no notification left the round icon goes away. */
    fun refresh() {
        val list = MyAccesibilityService.latestNotificationList
        if (list.isNullOrEmpty()) {
            NotchStateManager.hideBack2SmallRoundNotif()
        } else {
            MyAccesibilityService.txtNumberNotif2Round?.text = list.size.toString()
        }
    }
}

/** elapsedRealtime of the last unlock animation start; 0 until one ran. */
object LockStateTimer {
    @JvmField var lastUnlockAt = 0L
}

/** Alarm notifications reaching the expanded card are handed to the alarm island too. */
object AlarmSupport {
    suspend fun handleNotification(data: NotificationData?) {
        val sbn = data?.statusBarNotification ?: return
        val ctx = MyAccesibilityService.context ?: return
        if (sbn.notification?.category == Notification.CATEGORY_ALARM) {
            app.navigation.NotificationHandler.processAlarmNotification(ctx, sbn)
        }
    }
}

/**
 * Ad at the bottom of the expanded card. NativeAdManager can only show it in an Activity; the
 * overlay's service context is not one, so there the bottom stays hidden.
 */
object BottomViewLoader {
    fun load(context: Context, layout: RelativeLayout?, frame: FrameLayout?, placeholder: View?) {
        val activity = context as? Activity ?: return
        ads.NativeAdManager.showNativeAd(activity, layout, frame, null, null)
    }
}

/** Press on the expanded card (content, premium button or card): runs the notification press. */
class NotificationClickListener2(
    private val context: Context,
    private val data: NotificationData,
    private val kind: Int,
) : View.OnClickListener {
    override fun onClick(v: View?) {
        CoroutineScope(Dispatchers.Main).launch { NotificationPressHandler(1, context, data)() }
    }
}

/**
 * End of the battery marker's one-time slide (NotchBatteryController.slideNotch): the marker
 * settles at its resting offset, the same place the non-animated path puts it directly.
 */
class SlideEndAction(private val targetTranslation: Float, private val endOffset: Float) : Runnable {
    override fun run() {
        NotchBatteryController.progressLayout?.translationX = -endOffset
    }
}
