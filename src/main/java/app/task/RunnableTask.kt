package app.task

import android.os.Trace
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.ViewParent

import androidx.appcompat.view.f_2

import actions.ActionRunnable

import billing.BillingConnector

import binding.ActivityBinding

import com.airbnb.lottie.d0_2
import com.airbnb.lottie.x_2
import com.akexorcist.roundcornerprogressbar.TextRoundCornerProgressBar
import com.akexorcist.roundcornerprogressbar.common.BaseRoundCornerProgressBar
import com.android.billingclient.api.b0_2
import com.zentenix.notchscreenview.inapppurchaselibrary.enums.ErrorType
import com.zentenix.notchscreenview.service.ServiceAction
import com.google.android.material.textfield.TextInputLayout
import com.google.android.material.textfield.c_2
import com.google.android.material.textfield.h_2
import com.google.firebase.inappmessaging.internal.ForegroundNotifier
import com.google.firebase.installations.FirebaseInstallations
import com.yandex.div.core.view2.Div2View
import com.yandex.div.core.view2.DivVisibilityActionTracker
import com.yandex.div.core.view2.animations.DivTransitionHandler
import com.yandex.div.core.view2.divs.widgets.DivLineHeightTextView
import com.yandex.mobile.ads.impl.aj
import com.yandex.mobile.ads.impl.cx2
import com.yandex.mobile.ads.impl.dx2

import deferred.DeferredAction
import deferred.PendingRunnableHolder

import executors.TaskExecutor

import io.appmetrica.analytics.impl.e_2
import io.appmetrica.analytics.impl.l2_2
import io.appmetrica.analytics.impl.r1_2
import io.appmetrica.analytics.impl.v0_2

import layers.ProgressLayer

import platform.HostView
import platform.SemanticsChecker

import purchases.BillingListener

import java.io.ByteArrayInputStream
import java.util.concurrent.Semaphore

import streams.StreamUtils

/** Runs one of several actions on [data], chosen by [type]. */
class RunnableTask(@JvmField val data: Any, @JvmField val type: Int) : Runnable {
    override fun run() {
        // Each branch casts data to the type it expects, so a mismatched type and data pair throws
        // ClassCastException. Any type outside 0 to 28 falls to the last branch.
        when (type) {
            0 -> {
                val data: DetachableView = data as DetachableView
                val parentView: View = data.view
                val parentContainer: ViewParent? = parentView.getParent()
                // The view is detached only when its parent is a ViewGroup. With no parent, or
                // another kind of parent, nothing happens.
                if (parentContainer is ViewGroup) {
                    parentContainer.removeView(parentView)
                }
            }

            1 -> {
                val data: ServiceAction = data as ServiceAction
                data.invoke()
            }

            2 -> {
                val data: ByteArrayInputStream = data as ByteArrayInputStream
                StreamUtils.processStream(data)
            }

            3 -> {
                val data: x_2 = data as x_2
                val lock: Semaphore = data.L
                // Without a listener, no permit is taken and nothing runs.
                val listener: ProgressLayer? = data.p
                if (listener != null) {
                    // The progress is read and applied while holding a permit of data.L. An
                    // interrupt while waiting is swallowed.
                    try {
                        lock.acquire()
                        listener.setProgress(data.c.a())
                    } catch (e: InterruptedException) {
                    } finally {
                        lock.release()
                    }
                }
            }
            4 -> {
                val data: d0_2 = data as d0_2
                data.c()
            }

            5 -> {
                val data: TextRoundCornerProgressBar = data as TextRoundCornerProgressBar
                TextRoundCornerProgressBar.f(data)
            }

            6 -> {
                val data: BaseRoundCornerProgressBar = data as BaseRoundCornerProgressBar
                BaseRoundCornerProgressBar.a(data)
            }

            7 -> {
                val activityZipperBinding: ActivityBinding = data as ActivityBinding
                activityZipperBinding.refresh(true)
            }

            8 -> {
                val data: c_2 = data as c_2
                data.s(true)
            }

            9 -> {
                val data: h_2 = data as h_2
                // The popup state is read once, so the value passed to s and the one stored in m
                // always match.
                val isShowing: Boolean = data.h.isPopupShowing()
                data.s(isShowing)
                data.m = isShowing
            }

            10 -> {
                val data: TextInputLayout = data as TextInputLayout
                data.e.requestLayout()
            }

            11 -> {
                val data: ForegroundNotifier = data as ForegroundNotifier
                ForegroundNotifier.a(data)
            }

            12 -> {
                val data: FirebaseInstallations = data as FirebaseInstallations
                FirebaseInstallations.d(data)
            }

            13 -> {
                val data: Div2View = data as Div2View
                Div2View.a(data)
            }

            14 -> {
                val data: DivVisibilityActionTracker = data as DivVisibilityActionTracker
                DivVisibilityActionTracker.a(data)
            }

            15 -> {
                val data: DivTransitionHandler = data as DivTransitionHandler
                DivTransitionHandler.a(data)
            }

            16 -> {
                val data: DivLineHeightTextView = data as DivLineHeightTextView
                DivLineHeightTextView.d(data)
            }

            17 -> {
                val data: PendingRunnableHolder = data as PendingRunnableHolder
                // The pending runnable runs at most once per call. It is cleared only after it
                // returns, so if it throws it stays pending.
                var runnable: Runnable? = data.pending
                if (runnable != null) {
                    runnable.run()
                    data.pending = null as Runnable?
                }
            }

            18 -> {
                val data: DeferredAction = data as DeferredAction
                DeferredAction.execute(data)
            }

            19 -> {
                val activityZipperBinding: ActivityBinding = data as ActivityBinding
                // Any exception while reaching the connector or notifying is swallowed. A null
                // listener means no error is reported.
                try {
                    val dialer: BillingConnector = activityZipperBinding.connector as BillingConnector
                    val listener: BillingListener? = dialer.listener
                    if (listener != null) {
                        listener.onError(
                            dialer, b0_2(
                                ErrorType.CLIENT_DISCONNECTED, 99,
                                2, "Billing service: disconnected"
                            )
                        )
                    }
                } catch (ignored: Exception) {
                }
            }

            20 -> {
                val data: e_2 = data as e_2
                data.a()
            }
            21 -> {
                l2_2.a(data as l2_2)
            }

            22 -> {
                // Here data must be an Array<Any?>, not an r1_2 instance.
                r1_2.a(data as Array<Any?>)
            }

            23 -> {
                val data: r1_2 = data as r1_2
                data.e()
            }

            24 -> {
                val data: v0_2 = data as v0_2
                data.o()
            }

            25 -> {
                val p: HostView = data as HostView
                // The flag is cleared before the checks below, so it stays false even if they
                // throw.
                p.hoverExitPending = false
                // A stored event is required here. The throw below fires if it is no longer a
                // hover exit.
                val event: MotionEvent = p.lastMotionEvent!!
                if (event.actionMasked != MotionEvent.ACTION_HOVER_EXIT) {
                    throw IllegalStateException("The ACTION_HOVER_EXIT event was not cleared.")
                }
                p.sendMotionEvent(event)
            }

            26 -> {
                val data: SemanticsChecker = data as SemanticsChecker
                // Each trace section is closed in finally, so begin and end stay balanced even if
                // the work throws.
                Trace.beginSection("measureAndLayout")
                try {
                    data.view.measureAndLayout(true)
                } finally {
                    Trace.endSection()
                }
                Trace.beginSection("checkForSemanticsChanges")
                try {
                    data.checkForSemanticsChanges()
                } finally {
                    Trace.endSection()
                }
                // This is reached only if both steps return normally. If either throws, the flag
                // stays set.
                data.semanticsCheckScheduled = false
            }

            27 -> {
                // Work is handed to the executor held in data.d rather than run on this thread.
                val data: f_2 = data as f_2
                (data.d as TaskExecutor).execute(ActionRunnable(data, 26))
            }
            28 -> {
                val data: aj = data as aj
                data.b()
            }
            else -> {
                val data: dx2 = data as dx2
                cx2.a(data)
            }
        }
    }
}
