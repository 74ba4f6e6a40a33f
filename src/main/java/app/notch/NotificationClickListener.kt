/*
 * Handles clicks on notification items shown in the notch. The outer listener toggles an item
 * between collapsed and expanded. NotchController.bCurrentState picks the branch, the notch
 * notification layout's height is animated over 200 ms to a scaled size, the item's sections fade
 * in or out, and the arrow icon is swapped and rotated. The nested NotificationClickListener2
 * serves the close button: it removes the item from MyAccesibilityService.latestNotificationList,
 * removes it from the status bar and posts a PagerUpdateTask to the pager. All state is shared
 * through NotchController, NotchViewHolder, NotchFlags and PendingClickHolder.
 */
package app.notch

import config.AdConfig
import android.animation.ValueAnimator
import android.os.Handler
import android.os.Looper
import android.view.View
import android.widget.RelativeLayout
import androidx.core.view.updateLayoutParams
import com.zentenix.notchscreenview.Models.NotificationData
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.FloatingNotifService
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.intuit.sdp.R.dimen
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * holder supplies the clicked item's views. callback is wrapped into the runnable stored in
 * PendingClickHolder at the end of onClick.
 */
class NotificationClickListener(
    private val notification: NotificationData,
    private val holder: NotchTextHost,
    private val callback: Worker2
) : View.OnClickListener {

    /**
     * Close-button listener. callback is passed on to PagerUpdateTask once the item has been
     * removed.
     */
    class NotificationClickListener2(
        private val holder: NotchTextHost,
        private val notification: NotificationData,
        private val callback: Worker2
    ) : View.OnClickListener {
        override fun onClick(
            v: View?
        ) {
            // The click time is recorded first, so it is set even when the list turns out to be
            // empty.
            NotchFlags.lastClickTime = System.currentTimeMillis()
            AdConfig.logEvent(
                MyAccesibilityService.context,
                "Notch",
                "NotifCloseButton"
            )
            com.bumptech.glide.d_2.O(
                MyAccesibilityService.context
            )
            // Clears the busy flag on every close click, including the empty-list return.
            NotchController.setBusy(false)
            // toMutableList makes a separate copy, so the stored list changes only when this copy
            // is assigned back below.
            val currentNotifications =
                MyAccesibilityService.latestNotificationList?.toMutableList()

            // Guard against null or empty list
            if (currentNotifications == null || currentNotifications.isEmpty()) {
                CoroutineScope(Dispatchers.Main).launch {

                }
                return
            }

            // A negative or too-large index makes currentNotifications[index] throw. The catch
            // swallows it, and the stored list stays untouched.
            try {
                // Get the current index from the viewHolder
                val index = holder.bindingAdapterPosition

                // The element was just read from the list, so contains is true and the outcome
                // rests on remove, which drops the first equal element. For example, with 3 items
                // and index 1, 2 items remain.
                if (!currentNotifications.contains(currentNotifications[index]) ||
                    currentNotifications.remove(currentNotifications[index])
                ) {
                    // Update the stored list
                    MyAccesibilityService.latestNotificationList = currentNotifications

                    // Cancel the notification from the system tray
                    try {
                        // A missing StatusBarNotification or key skips the tray removal.
                        // Exceptions here are printed but do not stop the pager update.
                        val sbn = notification.statusBarNotification
                        val key = sbn?.key
                        key?.let { FloatingNotifService.removeNotificationFromBar(it) }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }

                    // A null pager counts as page 0.
                    val currentPosition = NotchViewHolder.notifPager?.currentItem ?: 0
                    // The clamp range is 0 to size-1, with an upper bound of 0 when the list is
                    // empty. For example, page 4 with 3 items left becomes 2, and page 2 with 0
                    // items becomes 0.
                    val newListSize = currentNotifications.size

                    // Clamp the current page to the bounds of the new list
                    val safePosition = currentPosition.coerceIn(
                        0,
                        if (newListSize - 1 < 0) 0 else newListSize - 1
                    )

                    // Defers PagerUpdateTask to the pager's message queue instead of running it
                    // inside the click. It receives the clamped page, 1, the callback, the
                    // shortened list and the removed notification. A null pager means no update
                    // runs.
                    NotchViewHolder.notifPager?.post(
                        Runnable {
                            PagerUpdateTask(
                                safePosition,
                                1,
                                callback,
                                currentNotifications,
                                notification
                            ).run()
                        }
                    )
                }
            } catch (e: Exception) {
                // ignore
            }


        }
    }


    /**
     * Whichever branch runs, every click marks the notification as expanded in NotchController and
     * clears isSpotifyExpanded.
     */
    override fun onClick(v: View) {
        NotchController.notificationExpanded = true
        NotchController.isSpotifyExpanded = false
        com.bumptech.glide.d_2.O(MyAccesibilityService.context)
        // true marks the expanded state, so this branch collapses. Each branch flips the flag at
        // its end, so the next click takes the other branch.
        if (NotchController.bCurrentState) {
            NotchController.notificationArrowClicked = false
            AdConfig.logEvent(
                MyAccesibilityService.context,
                "Notch",
                "Notification_ArrowCollapse"
            )
            // contentLayout is shown only when there is a large icon to put in it.
            if (notification.largeIcon != null) {
                holder.contentLayout?.let { NotchAnimHelper.fadeInView(it, 20) }
                holder.largeIconView?.setImageBitmap(notification.largeIcon)
            } else {
                holder.contentLayout?.let { NotchAnimHelper.fadeOutView(it, 20) }
            }

            // This cast sits outside any try, so a null or non-RelativeLayout notifLayout throws
            // and ends the click here.
            val notifView = NotchViewHolder.notifLayout as RelativeLayout
            // scaleSize covers the chosen height plus the 30sdp margin, as in the expand path.
            // Without a context the first term is 0.
            val notifHeightOpen =
                DimenUtils.scaleSize(
                    (MyAccesibilityService.context?.resources?.getDimensionPixelSize(
                        (if (MyAccesibilityService.context != null) DimenUtils.pickDimen(
                            MyAccesibilityService.context!!,
                            dimen._115sdp,
                            dimen._100sdp,
                            dimen._140sdp,
                            100,
                            140
                        ) else dimen._115sdp)
                    ) ?: 0) + (NotchViewHolder.notifLayout?.context?.resources?.getDimensionPixelSize(dimen._30sdp)
                    ?: 0)
                )


            try {
                // Missing LayoutParams count as height 0. The animator starts only when the height
                // differs, so a click at the target size does nothing. Otherwise each frame writes
                // the value into the height, for example 200 up to 350 px over 200 ms. Any
                // exception is swallowed.
                val startHeight1 = (notifView.layoutParams?.height ?: 0)
                if (startHeight1 != notifHeightOpen) {
                    val animator1 = ValueAnimator.ofInt(startHeight1, notifHeightOpen)
                    animator1.addUpdateListener { animation ->
                        val value = animation.animatedValue as Int
                        notifView.updateLayoutParams {
                            height = value
                        }
                    }
                    animator1.duration = 200
                    animator1.start()
                }
            } catch (e: Exception) {
                // ignore
            }


            // Collapsing hides the expanded section and limits the title to two lines. The expand
            // branch restores four.
            holder.expandedLayout?.let { NotchAnimHelper.fadeOutView(it, 20) }
            holder.titleView?.maxLines = 2

            NotchController.bCurrentState = false
            holder.arrowView?.setImageResource(R.drawable.ic_downarrow)
            // Both branches rotate from 180 to 0 degrees; only the icon differs, down here and up
            // when expanding.
            NotchController.rotateArrow(
                holder.arrowView,
                180f,
                0f
            )
        } else {
            NotchController.notificationArrowClicked = true
            AdConfig.logEvent(
                MyAccesibilityService.context,
                "Notch",
                "Notification_ArrowExpand"
            )
            // The height resource depends on the large icon: pickDimen chooses among 250, 240 and
            // 300 sdp with an icon, and among 140, 125 and 178 sdp without one. Without a context,
            // the first of each set is used directly.
            val notifHeightRes =
                if (notification.largeIcon != null) {
                    (if (MyAccesibilityService.context != null) DimenUtils.pickDimen(
                        MyAccesibilityService.context!!,
                        dimen._250sdp,
                        dimen._240sdp,
                        dimen._300sdp,
                        240,
                        300
                    ) else dimen._250sdp)

                } else {
                    (if (MyAccesibilityService.context != null) DimenUtils.pickDimen(
                        MyAccesibilityService.context!!,
                        dimen._140sdp,
                        dimen._125sdp,
                        dimen._178sdp,
                        125,
                        178
                    ) else dimen._140sdp)

                }

            // With a large icon, both sections show and the icon fills both the large and the
            // small image views. Without one, both sections are hidden.
            if (notification.largeIcon != null) {
                holder.expandedLayout?.let { NotchAnimHelper.fadeInView(it, 20) }
                holder.contentLayout?.let { NotchAnimHelper.fadeInView(it, 20) }
                holder.largeIconView?.setImageBitmap(notification.largeIcon)
                holder.smallIconView?.setImageBitmap(notification.largeIcon)
            } else {
                holder.expandedLayout?.let { NotchAnimHelper.fadeOutView(it, 20) }
                holder.contentLayout?.let { NotchAnimHelper.fadeOutView(it, 20) }
            }

            val notifView = NotchViewHolder.notifLayout as RelativeLayout
            // Same formula as the collapse branch: the chosen height plus 30sdp, then scaleSize.
            // Each term becomes 0 when its context is missing.
            val notifHeightOpen =
                DimenUtils.scaleSize(
                    (MyAccesibilityService.context?.resources?.getDimensionPixelSize(notifHeightRes) ?: 0) +
                        (NotchViewHolder.notifLayout?.context?.resources?.getDimensionPixelSize(dimen._30sdp)
                            ?: 0)
                )


            try {
                val startHeight1 = (notifView.layoutParams?.height ?: 0)
                if (startHeight1 != notifHeightOpen) {
                    val animator1 = ValueAnimator.ofInt(startHeight1, notifHeightOpen)
                    animator1.addUpdateListener { animation ->
                        val value = animation.animatedValue as Int
                        notifView.updateLayoutParams {
                            height = value
                        }
                    }
                    animator1.duration = 200
                    animator1.start()
                }
            } catch (e: Exception) {
                // ignore
            }

            // Set to true so that the next click collapses.
            NotchController.bCurrentState = true
            holder.titleView?.maxLines = 4
            holder.arrowView?.setImageResource(R.drawable.ic_uparrow)
            NotchController.rotateArrow(
                holder.arrowView,
                180f,
                0f
            )
        }
        // A runnable left from a previous click is removed from the old handler. Then a new
        // main-thread handler and a new runnable that calls callback when run replace both stored
        // values.
        PendingClickHolder.animationHelper?.let {
            PendingClickHolder.mainHandler?.removeCallbacks(
                it
            )
        }
        PendingClickHolder.mainHandler = Handler(Looper.getMainLooper())

        PendingClickHolder.animationHelper = Runnable {
            callback.invoke()
        }
    }
}
