package app.dispatch2

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.app.Activity
import android.content.Context
import android.graphics.Typeface
import android.os.PowerManager
import android.os.SystemClock
import android.service.notification.StatusBarNotification
import android.text.Layout
import android.util.Log
import android.util.LongSparseArray
import android.view.View
import android.widget.LinearLayout
import android.widget.TextView

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.strictmode.Violation
import androidx.recyclerview.widget.RecyclerView

import config.AdConfig
import app.dispatchers.MainDispatchers
import app.fonts.FontResultCallback
import app.keywords.PopupSettingsStore
import app.launcher.CoroutineLauncher
import app.notch.AnimationState
import app.notch.MultiBigNotificationAdapter
import app.notch.NotchPopup
import app.notch.tasks.MultiStepSuspendLambda
import app.support.CoroutineHelper
import app.support.SparseArrayTask

import com.zentenix.notchscreenview.Models.NotificationData
import com.zentenix.notchscreenview.activity.AnimatorActivity
import com.zentenix.notchscreenview.activity.DisplayActivity
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.service.FloatingNotifService
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.willy.ratingbar.ScaleRatingBar
import com.yandex.mobile.ads.impl.ck2
import com.yandex.mobile.ads.impl.e9_2
import com.yandex.mobile.ads.impl.g5_2
import com.yandex.mobile.ads.impl.h4_2
import com.yandex.mobile.ads.impl.j7_2
import com.yandex.mobile.ads.impl.oj2
import com.yandex.mobile.ads.impl.vf
import com.yandex.mobile.ads.impl.wd2
import com.yandex.mobile.ads.impl.xd2
import com.yandex.mobile.ads.impl.xn
import com.yandex.mobile.ads.impl.y71
import com.yandex.mobile.ads.impl.yd2
import com.yandex.mobile.ads.impl.ye_2

import kotlin.jvm.internal.Ref.BooleanRef

// Runs one of several posted actions, selected by kind, on the given target and payload.
class TaskRunner(val kind: Int, val target: Any?, val payload: Any?) : Runnable {

    /**
     * Fixes kind 1, so the arguments must match the casts of that branch.
     */
    constructor(payload: j7_2, target: wd2) : this(1, target, payload)

    /**
     * No outer catch: a target or payload that does not match the casts of its kind throws
     * ClassCastException out of run(), even for kinds that have their own try blocks.
     */
    override fun run() {
        when (kind) {
            0 -> wd2.a(target as wd2, payload as g5_2)
            1 -> wd2.a(payload as j7_2, target as wd2)
            2 -> xd2.a(target as xd2, payload as ck2)
            3 -> xd2.a(target as h4_2, payload as xd2)
            4 -> xn.a(target as xn, payload as e9_2)
            5 -> y71.a(target as y71, payload as Activity)
            6 -> yd2.a(target as yd2, payload as oj2)
            7 -> yd2.a(target as yd2, payload as g5_2)
            8 -> yd2.a(target as j7_2, payload as yd2)
            9 -> ye_2.a(target as ye_2, payload as vf)
            10 -> SparseArrayTask.process(target as CoroutineHelper, payload as LongSparseArray<*>)
            11 -> (target as FontResultCallback).deliverFont(payload as Typeface)
            12 -> {
                val context = target as Context
                val notification = payload as StatusBarNotification
                // Does nothing unless the accessibility service is running and its big floating
                // view exists. The cancel time uses elapsedRealtime, so later differences against
                // it are not affected by wall-clock changes.
                if (MyAccesibilityService.isServiceRunning() && MyAccesibilityService.mFloatingBigView != null) {
                    AnimationState.lastCancelTime = SystemClock.elapsedRealtime()
                    CoroutineLauncher.launch(
                        CoroutineLauncher.scopeOf(MainDispatchers.main),
                        null,
                        MultiStepSuspendLambda(2, null, 12),
                        3
                    )
                    // A SecurityException is printed and any other failure is dropped. A null
                    // floatingNotifInstance skips the cancel.
                    try {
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
                    textView = x5.textView
                } catch (ex: Exception) {
                    return
                }
                val extraView: View? = x5.extraView

                try {
                    // The layout is null until the TextView has been laid out; with no big picture
                    // that hides the extra view. Example: two lines with no ellipsis gives GONE,
                    // three lines gives VISIBLE. A zero line count makes getEllipsisCount(-1),
                    // which lands in the catch below.
                    val layout: Layout? = textView?.layout

                    // Show the extra view when there is a picture or the text does not fit in two lines
                    if (data.getBigPicture() == null && (layout == null ||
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
                    // Only adapter position 0 is checked. If it is unbound or not a NotchPopup,
                    // nothing refreshes.
                    val holder = recyclerView.findViewHolderForAdapterPosition(0)
                    if (holder is NotchPopup) {
                        val textColor: Int? = holder.titleText?.currentTextColor
                        // forceRefresh refreshes whatever the color. Otherwise a refresh happens
                        // only when the bound title color differs from the adapter's, and an
                        // unknown (null) color never triggers one. Start and End events bracket
                        // each refresh.
                        if (AnimationState.forceRefresh) {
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
                // Rethrows after logging, so run() fails for the thread it was posted to. The
                // string target is only used in the message.
                Log.e("FragmentStrictMode", "Policy violation with PENALTY_DEATH in $s", e)
                throw e
            }
            16 -> {
                val activity = target as AnimatorActivity
                val shouldAskPermission = payload as BooleanRef

                val packageName = activity.packageName
                val powerManager = activity.getSystemService(Context.POWER_SERVICE) as PowerManager

                // Short-circuit order: checkOverlayPermission runs only once battery optimizations
                // are ignored, and the charging-service check only after that. Settings apply only
                // when all three pass.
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
                    val scrollView = activity.scrollViewLazy.value as NestedScrollView
                    // Passes deltas, not positions: horizontal scroll goes back to 0 and vertical
                    // scroll to the view's top. Example: scrollY 300 and top 900 give dy 600.
                    scrollView.v(0 - scrollView.getScrollX(), view.top - scrollView.getScrollY(), false)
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
                    // Clones give the repeat pulse separate animator instances, so the set holds
                    // four distinct steps. The total is a 500 ms delay plus 4 × 500 ms, which is
                    // 2500 ms.
                    animatorSet.playSequentially(growAnimator, shrinkAnimator, growAnimator.clone(), shrinkAnimator.clone())
                    animatorSet.startDelay = 500L
                    animatorSet.start()
                } catch (ex: Exception) { }
            }
            18 -> MainActivity.onPostDelayedTask218(target as ScaleRatingBar, payload as MainActivity)
            else -> MainActivity.onHighlightTap236(target as MainActivity, payload as View)
        }
    }
}
