/*
 * Dispatches clicks for call-history rows, notch notifications, the torch, a weather switch and
 * several screens' back or close buttons through one listener class. The call-row branch updates
 * the adapter's expandedPosition and lastClickTime and asks for "expansion_change" partial
 * rebinds; the notification branches send PendingIntents from the posted notification; the torch
 * branch keeps NotchController.isTorchOn and FlashTimestampStore in step with the camera; the
 * remaining branches go back, finish or dismiss the target. Branches only share state held outside
 * this class, since each instance keeps just its target and type.
 */
package app.callhistory

import android.app.ActivityOptions
import android.app.PendingIntent
import android.os.Build
import android.service.notification.StatusBarNotification
import android.view.View

import androidx.recyclerview.widget.RecyclerView

import com.zentenix.notchscreenview.Models.NotificationData
import com.zentenix.notchscreenview.activity.AppShortcutActivity
import com.zentenix.notchscreenview.activity.BatteryInfoActivity
import com.zentenix.notchscreenview.activity.DrawOverPopupActivity
import com.zentenix.notchscreenview.activity.HideNotchAppActivity
import com.zentenix.notchscreenview.activity.ShowImageWhatsUseActivity
import com.zentenix.notchscreenview.activity.WhatsUseActivity
import com.zentenix.notchscreenview.service.MyAccesibilityService

import app.notch.AdHelper
import app.notch.FlashTimestampStore
import app.notch.NotchController
import app.notch.coroutines2.NotchCoroutine
import config.AdConfig
import compat.ActivityOptionsHelper
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * One listener class serves many views. `type` picks the branch, and `target` is cast to the class
 * that branch expects, so a mismatched pair throws ClassCastException on click. Any type other
 * than 0 and 14 to 23 falls through to the last branch.
 */
class ClickHandler(
    val target: Any?,
    val type: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (type) {
            // 0. Call history card: toggles the expanded row
            0 -> {
                val vh = target as CallViewHolder2
                val adapter = vh.adapter
                val position = vh.adapterPosition

                // adapterPosition is NO_POSITION while the item is removed or a layout is pending,
                // so the range check drops such clicks.
                if (position !in 0 until adapter.itemCount) return

                val now = System.currentTimeMillis()
                // Clicks within 300 ms of the last accepted one are dropped: with a click accepted
                // at 1000 ms, one at 1200 ms is ignored and one at 1350 ms is taken. The timestamp
                // lives on the adapter, so the debounce covers all rows.
                if (now - adapter.lastClickTime < 300) return

                adapter.lastClickTime = now

                synchronized(adapter) {
                    val previous = adapter.expandedPosition
                    // Clicking the expanded row collapses it; any other row becomes the expanded
                    // one. With row 2 expanded, clicking row 5 refreshes rows 2 and 5; clicking
                    // row 5 again sets NO_POSITION, the same -1 the adapter starts with, and
                    // refreshes only row 5 through previous.
                    adapter.expandedPosition =
                        if (position == adapter.expandedPosition) RecyclerView.NO_POSITION else position

                    if (previous != RecyclerView.NO_POSITION) {
                        adapter.notifyItemChanged(previous, "expansion_change")
                    }

                    // After the range check position is never NO_POSITION, so this test only
                    // avoids refreshing a row already refreshed as previous.
                    if (position != RecyclerView.NO_POSITION &&
                        position != previous
                    ) {
                        adapter.notifyItemChanged(position, "expansion_change")
                    }
                }
            }

            // Types 1 to 13 of the decompiled class were click handlers of library views
            // (progress bar, date picker, text fields, Yandex and other widgets) that no app code
            // creates; they are left out.

            // 14. Notification action buttons
            14 -> {
                val sbn = target as StatusBarNotification

                // Press feedback: shrinks to 95% over 80 ms, then returns to full size over
                // another 80 ms.
                v.animate()
                    .scaleX(0.95f)
                    .scaleY(0.95f)
                    .setDuration(80)
                    .withEndAction { v.animate().scaleX(1f).scaleY(1f).setDuration(80) }
                    .start()

                // The button shows the first action, so only its PendingIntent is sent. A send
                // that throws is printed.
                sbn.notification?.actions?.getOrNull(0)?.let {
                    if (it?.actionIntent != null) {
                        try {
                            it.actionIntent?.send()
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    }
                }
            }

            // 15. Notification press in the notch
            15 -> {
                val notch = target as NotificationData
                val now = System.currentTimeMillis()

                // Ignore presses within 800 ms of the last recorded event
                if (now - AdHelper.lastEventTime > 800) {
                    // The notch is collapsed before the notification's intent is sent.
                    NotchController.setExpanded(false)

                    // The catch swallows failures of logging, expiry handling and sending alike,
                    // so the coroutine launch below still runs.
                    try {
                        AdConfig.logEvent(
                            MyAccesibilityService.context,
                            "Notch",
                            "NotificationPress"
                        )

                        // Expiry notifications are handled by NotchController instead of sending
                        // any intent.
                        if (notch.isExpiryNotif) {
                            NotchController.handleExpiryNotification(notch.isShowOnlyPremiumButton)
                        } else if (notch.statusBarNotification != null) {
                            val n = notch.statusBarNotification?.notification

                            // From API 34 the content intent is sent with options prepared by
                            // ActivityOptionsHelper; if it has been cancelled, the creator
                            // package's launch intent is started instead, and nothing happens when
                            // the context, package or launch intent is null.
                            if (Build.VERSION.SDK_INT >= 34) {
                                val pendingIntent = n?.contentIntent
                                if (pendingIntent != null) {
                                    val options = ActivityOptions.makeBasic()
                                    ActivityOptionsHelper.allowBackgroundActivityStart(options)
                                    try {
                                        pendingIntent.send(options.toBundle())
                                    } catch (e: PendingIntent.CanceledException) {
                                        val ctx = MyAccesibilityService.context
                                        ctx?.let {
                                            val pkg = pendingIntent.creatorPackage
                                            if (pkg != null) {
                                                val launch =
                                                    it.packageManager.getLaunchIntentForPackage(pkg)
                                                if (launch != null) {
                                                    it.startActivity(launch)
                                                }
                                            }
                                        }
                                    }
                                }
                            } else if (n?.contentIntent != null) {
                                // Below API 34 a cancelled intent is only printed, with no launch
                                // fallback.
                                try {
                                    n.contentIntent.send()
                                } catch (e: PendingIntent.CanceledException) {
                                    e.printStackTrace()
                                }
                            }
                        }
                    } catch (e: Exception) {
                        // ignored
                    }

                    // The NotchCoroutine object is cast to a suspend block and launched on a new
                    // Main-dispatcher scope, so its work is not cancelled with any view or screen.
                    @Suppress("UNCHECKED_CAST")
                    CoroutineScope(Dispatchers.Main).launch(
                        block = NotchCoroutine(notch, null, 5) as suspend CoroutineScope.() -> Unit
                    )
                }
            }

            // 16. Torch toggle
            16 -> {
                val camId = target as String
                // The flag is flipped and stored only after setTorchMode succeeds. If setTorchMode
                // throws, the exception is ignored and the flag keeps its old value.
                val newTorchState = !NotchController.isTorchOn

                try {
                    // When cameraManager is null the call is skipped without throwing, so the flag
                    // and stored value still flip.
                    NotchController.cameraManager?.setTorchMode(camId, newTorchState)
                    NotchController.isTorchOn = newTorchState
                    FlashTimestampStore.setFlashValue(newTorchState)
                } catch (_: Exception) {
                }
            }

            // 17. Weather SwitchView toggle
            17 -> {
                val view = target as com.zentenix.notchscreenview.weatherpkgs.customView.SwitchView
                val imageView = view.switchImage
                // The image is picked from the state read before the flip: a switch that was
                // checked now shows its off image.
                val isChecked = view.checked
                view.checked = !isChecked

                if (isChecked) {
                    imageView.setImageResource(view.offImageRes)
                } else {
                    imageView.setImageResource(view.onImageRes)
                }

                // The listener receives the new state.
                view.listener?.invoke(view.checked)
            }

            // 18. AppShortcutActivity
            18 -> {
                (target as AppShortcutActivity).onBackPressed()
            }

            // 19. BatteryInfoActivity
            19 -> {
                (target as BatteryInfoActivity).onBackPressed()
            }

            // 20. DisablePopupsActivity dialog → dismiss
            20 -> {
                // The nullable cast lets a null target pass, in which case nothing is dismissed.
                val dialog = target as android.app.Dialog?
                dialog?.dismiss()
            }

            // 21. DrawOverPopupActivity
            21 -> {
                (target as DrawOverPopupActivity).finish()
            }

            // 22. HideNotchAppActivity
            22 -> {
                (target as HideNotchAppActivity).onBackPressed()
            }

            // 23. ShowImageWhatsUseActivity
            23 -> {
                (target as ShowImageWhatsUseActivity).onBackPressed()
            }

            // Any other type: WhatsUseActivity
            else -> {
                (target as WhatsUseActivity).onBackPressed()
            }
        }
    }
}
