/*
 * Packs many unrelated posted actions into one Runnable. run switches on kind, casts target and
 * payload to the types that branch expects, then does the work. A mismatched kind and argument
 * pair therefore fails with a ClassCastException only when the runnable runs, not when it is
 * built. Most UI branches wrap their work in try blocks that drop exceptions, while kind 15
 * rethrows.
 */
package app.dispatch2

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.content.Context
import android.os.PowerManager
import android.os.SystemClock
import android.service.notification.StatusBarNotification
import android.text.Layout
import android.util.Log
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.strictmode.Violation
import androidx.recyclerview.widget.RecyclerView

import config.AdConfig
import app.keywords.PopupSettingsStore
import app.notch.AnimationState
import app.notch.MultiBigNotificationAdapter
import app.notch.NotchPopup
import app.notch.NotchStateManager
import app.notch.coroutines2.CoroutineLauncher
import app.notch.hideDirectionGroup

import com.zentenix.notchscreenview.Models.NotificationData
import com.zentenix.notchscreenview.activity.AnimatorActivity
import com.zentenix.notchscreenview.activity.DisplayActivity
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.service.FloatingNotifService
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.willy.ratingbar.ScaleRatingBar

import kotlinx.coroutines.Dispatchers

import kotlin.jvm.internal.Ref.BooleanRef

// Runs one of several posted actions, selected by kind, on the given target and payload.
class TaskRunner(val kind: Int, val target: Any?, val payload: Any?) : Runnable {

    override fun run() {
        when (kind) {
            // Kinds 0-9 (yandex ads impl) and 10-11 (compose sparse-array task, androidx font
            // callback) are library internals no app code starts; left out.
            12 -> {
                // Kind 12 takes a Context and the StatusBarNotification to dismiss.
                val context = target as Context
                val notification = payload as StatusBarNotification
                // Does nothing unless the accessibility service reports running and its big
                // floating view exists.
                if (MyAccesibilityService.isServiceRunning() && MyAccesibilityService.mFloatingBigView != null) {
                    // Records the cancel time in shared AnimationState before the island update
                    // and the cancel are started.
                    AnimationState.lastCancelTime = SystemClock.elapsedRealtime()
                    // The navigation island goes back to its small form on the main thread.
                    CoroutineLauncher.launch(Dispatchers.Main) {
                        hideDirectionGroup()
                        NotchStateManager.checkMapLayout()
                    }
                    try {
                        // The cancel only happens when d_2.C(context) returns true and a
                        // FloatingNotifService instance exists, keyed by the notification's key.
                        if (com.bumptech.glide.d_2.C(context)) {
                            val floatingNotifInstance = FloatingNotifService.floatingNotifInstance
                            floatingNotifInstance?.cancelNotification(notification.key)
                        }
                    } catch (e: SecurityException) {
                        e.printStackTrace()
                    } catch (e: Exception) {
                    }
                }
            }
            13 -> {
                val x5 = target as NotchPopup
                val data = payload as NotificationData
                val textView: TextView?
                try {
                    // If reading textView throws, the branch returns without touching extraView.
                    textView = x5.textView
                } catch (ex: Exception) {
                    return
                }
                val extraView: View? = x5.extraView

                try {
                    val layout: Layout? = textView?.layout

                    // Show the extra view when there is a picture or the text does not fit in two lines
                    if (data.bigPicture == null && (layout == null ||
                                layout.lineCount <= 2 && layout.getEllipsisCount(layout.lineCount - 1) <= 0)
                    ) {
                        extraView?.setVisibility(View.GONE)
                    } else {
                        extraView?.setVisibility(View.VISIBLE)
                    }
                } catch (ex: Exception) { }
            }
            14 -> {
                val recyclerView = target as RecyclerView
                val adapter = payload as MultiBigNotificationAdapter
                try {
                    // Only the holder at adapter position 0 is checked, and only if it is a
                    // NotchPopup.
                    val holder = recyclerView.findViewHolderForAdapterPosition(0)
                    if (holder is NotchPopup) {
                        val textColor: Int? = holder.titleText?.currentTextColor
                        // forceRefresh refreshes regardless of colour; otherwise a refresh needs a
                        // known title colour that differs from the adapter's colour, so a null
                        // title keeps the item as is.
                        if (AnimationState.forceRefresh) {
                            // The Start and End events bracket refreshItemSafely, so a missing End
                            // event shows the refresh did not return.
                            AdConfig.logEvent(MyAccesibilityService.context, "Notch", "Refresh0_Start")
                            adapter.refreshItemSafely(0)
                            AdConfig.logEvent(MyAccesibilityService.context, "Notch", "Refresh0_End")
                        } else if (textColor != null && textColor != adapter.textColor) {
                            AdConfig.logEvent(MyAccesibilityService.context, "Notch", "Refresh0_Start")
                            adapter.refreshItemSafely(0)
                            AdConfig.logEvent(MyAccesibilityService.context, "Notch", "Refresh0_End")
                        }
                    }
                } catch (ex: Exception) { }
            }
            15 -> {
                val s = target as String
                val e = payload as Violation
                // Logs the violation and then rethrows it, which ends this runnable with that
                // exception on whatever thread runs it.
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $s", e)
                throw e
            }
            16 -> {
                val activity = target as AnimatorActivity
                val shouldAskPermission = payload as BooleanRef

                val packageName = activity.packageName
                val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager

                // The conditions short-circuit in order: checkOverlayPermission is only called
                // when battery optimisations are ignored, and the charging-service check only when
                // that passes too.
                if (powerManager.isIgnoringBatteryOptimizations(packageName) &&
                    activity.checkOverlayPermission(shouldAskPermission.element) &&
                    !PopupSettingsStore.isChargingServiceRunning(activity)
                ) {
                    activity.saveAndApplySettings()
                }
            }
            17 -> {
                val activity = target as DisplayActivity
                val view = payload as LinearLayout
                try {
                    // scrollViewLazy.value is read here, so the lazy value is created on first use
                    // inside the try block.
                    val scrollView = activity.scrollViewLazy.value as NestedScrollView
                    // Scrolls horizontally back to x 0 and vertically so the view's top meets the
                    // top edge; example: scrollY 300 and view.top 800 scroll down by 500.
                    scrollView.smoothScrollBy(0 - scrollView.getScrollX(), view.top - scrollView.getScrollY())
                    val scaleXGrow = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.12f)
                    val scaleYGrow = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.12f)
                    val growAnimator = ObjectAnimator.ofPropertyValuesHolder(view, scaleXGrow, scaleYGrow)
                    growAnimator.setDuration(500L)
                    val scaleXShrink = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.12f, 1.0f)
                    val scaleYShrink = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.12f, 1.0f)
                    val shrinkAnimator = ObjectAnimator.ofPropertyValuesHolder(view, scaleXShrink, scaleYShrink)
                    shrinkAnimator.setDuration(500L)
                    // Pulse the view twice after scrolling to it
                    val animatorSet = AnimatorSet()
                    // Clones are needed because one animator object cannot appear twice in a
                    // sequence; the four steps of 500 ms each run 2000 ms in total.
                    animatorSet.playSequentially(growAnimator, shrinkAnimator, growAnimator.clone(), shrinkAnimator.clone())
                    // Waits 500 ms after start, letting the smooth scroll run first.
                    animatorSet.startDelay = 500L
                    animatorSet.start()
                } catch (ex: Exception) { }
            }
            // Any kind not matched above, including 19 or an out-of-range value, reaches the final
            // branch and its casts.
            18 -> MainActivity.onPostDelayedTask218(target as ScaleRatingBar, payload as MainActivity)
            else -> MainActivity.onHighlightTap236(target as MainActivity, payload as View)
        }
    }
}
