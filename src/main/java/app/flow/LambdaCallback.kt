/*
 * Dispatches a one-argument callback on label, casting owner and target to the types each branch
 * expects, so a label paired with the wrong objects throws ClassCastException. Label 0 reports a
 * completion outcome (cancellation, error or the deferred's value), label 1 signals a channel when
 * a file name matches, and label 2 closes an emitter and fails its queued updates. Labels 3 and 4
 * register component callbacks, 5 to 7 remove an observer or helper, and any other label attaches
 * insets listeners.
 */
package app.flow

import android.content.Context
import android.view.Choreographer
import android.view.View

import androidx.appcompat.view.f_2
import androidx.compose.runtime.g1_2
import androidx.concurrent.futures.m_2

import channels.ChannelResult
import channels.Emitter
import channels.EventChannel
import channels.FailedResult

import datastore.UpdateMessage

import functions.ScopeBlock

import helpers.CoroutineHelper
import helpers.HelperRegistry

import insets.InsetsHolder
import insets.InsetsListener

import jobs.Cancellable
import jobs.CompletionFailure
import jobs.CoroutineLauncher
import jobs.DeferredValue

import platform.ConfigurationCallbacks
import platform.DisposeAction
import platform.FrameClock
import platform.FrameObserver
import platform.ResourceCallbacks

import app.notch.coroutines2.ScopeState

import app.notch.coroutines.NotchSuspendLambda

import views.ViewInsetsCompat
import views.ViewTagStore

import java.io.File
import java.util.WeakHashMap
import java.util.concurrent.CancellationException

import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Lambda

/** One-argument callback whose behaviour is chosen by [label]. */
class LambdaCallback(
    @JvmField val label: Int,
    @JvmField val owner: Any,
    @JvmField val target: Any
) : Lambda<Any?>(1), ScopeBlock {
    /**
     * Returns Unit for labels 0 to 2 and 5 to 7, and a DisposeAction for labels 3, 4 and the
     * default branch; only labels 0 to 2 read p1.
     */
    override fun invoke(p1: Any?): Any? {
        return when (label) {
            0 -> {
                val data: androidx.concurrent.futures.k_2 = owner as androidx.concurrent.futures.k_2
                // A null p1 means normal completion, and only then is getCompleted called on the
                // deferred, so a failed or cancelled deferred is never read for a value.
                val t: Throwable? = p1 as Throwable?
                if (t != null) {
                    // A CancellationException goes to cancel(true) rather than setException, so
                    // cancellation is not reported as an ordinary error.
                    if (t is CancellationException) {
                        // d is set before the attempt whatever its outcome, while a, b and c are
                        // cleared only when the call returns true.
                        data.d = true
                        val future: m_2? = data.b
                        if ((future != null) && ((future as m_2).c.cancel(true) as Boolean)) {
                            data.a = null
                            data.b = null
                            data.c = null
                        }
                    } else {
                        data.d = true
                        val future: m_2? = data.b
                        if ((future != null) && ((future as m_2).c.setException(t) as Boolean)) {
                            data.a = null
                            data.b = null
                            data.c = null
                        }
                    }
                } else {
                    val result: Any? = (target as DeferredValue).getCompleted()
                    data.d = true
                    val future1: m_2? = data.b
                    if ((future1 != null) && ((future1 as m_2).c.set(result) as Boolean)) {
                        data.a = null
                        data.b = null
                        data.c = null
                    }
                }
                Unit
            }

            1 -> {
                val n: String? = p1 as String?
                if (n == (owner as File).getName()) {
                    val launcher: EventChannel = target as EventChannel
                    // trySend does not suspend, and its result tells whether the blocking path
                    // below is needed.
                    val voidResult: Any? = launcher.trySend(Unit)
                    if (voidResult is FailedResult) {
                        // Sending failed without blocking, so retry while blocking.
                        val result: Any? =
                            (CoroutineLauncher.runBlocking(EmptyCoroutineContext, NotchSuspendLambda(launcher, Unit, null, 3)) as ChannelResult)
                                .value
                    } else {
                        val r: Unit = voidResult as Unit
                    }
                }
                Unit
            }

            2 -> {
                val t: Throwable? = p1 as Throwable?
                (owner as ScopeState).invoke(t)
                val connection: Emitter = (target as f_2).c as Emitter
                connection.close(false, t)
                // Fail every update still waiting in the queue.
                while (true) {
                    // A FailedResult or null from poll ends the loop.
                    val channel: Any? = connection.poll()
                    val scope: UpdateMessage? = if (channel is FailedResult) null else channel as UpdateMessage?
                    if (scope != null) {
                        val job: Cancellable = scope.completion
                        // With a null t, a CancellationException with a fixed message is used, so
                        // every completion gets a non-null cause.
                        val existingScopeCause: Throwable = t
                            ?: CancellationException("DataStore scope was cancelled before updateData could complete")
                        job.complete(CompletionFailure(false, existingScopeCause))
                    } else {
                        break
                    }
                }
                Unit
            }

            3 -> {
                val data: Context = owner as Context
                val stateEntry: ConfigurationCallbacks = target as ConfigurationCallbacks
                // Callbacks go on the application context, and the returned DisposeAction of kind
                // 0 keeps both the context and the callbacks.
                data.applicationContext.registerComponentCallbacks(stateEntry)
                DisposeAction(0, data, stateEntry)
            }

            4 -> {
                val data: Context = owner as Context
                val stateEntry: ResourceCallbacks = target as ResourceCallbacks
                data.applicationContext.registerComponentCallbacks(stateEntry)
                DisposeAction(1, data, stateEntry)
            }

            5 -> {
                val data: FrameClock = owner as FrameClock
                val observer: FrameObserver = target as FrameObserver
                // The removal holds data.lock, so it is serialized with any other code that
                // synchronizes on that lock.
                synchronized(data.lock) {
                    data.callbacks.remove(observer)
                }
                Unit
            }

            6 -> {
                ((owner as g1_2).c as Choreographer).removeFrameCallback(target as FrameObserver)
                Unit
            }

            7 -> {
                (owner as HelperRegistry).unregister(target as CoroutineHelper)
                Unit
            }

            else -> {
                // Label 8 and every other unmatched value land here.
                val data: InsetsHolder = owner as InsetsHolder
                val rootView: View = target as View
                val adapter: InsetsListener = data.insetsListener
                // Listeners are attached only for the first accessor.
                if (data.accessorCount == 0) {
                    val tagMap: WeakHashMap<*, *> = ViewTagStore.tagMap
                    ViewInsetsCompat.setInsetsListener(rootView, adapter)
                    // Only an attached view requests insets now; a detached one relies on the
                    // attach-state listener added next.
                    if (rootView.isAttachedToWindow()) {
                        rootView.requestApplyInsets()
                    }
                    rootView.addOnAttachStateChangeListener(adapter)
                    ViewTagStore.setAnimationCallback(rootView, adapter)
                }
                // The count rises on each call: the first call sees 0, installs the listeners and
                // leaves 1, and the second sees 1, skips installation and leaves 2.
                ++data.accessorCount
                // The returned DisposeAction of kind 2 keeps the holder and the root view.
                DisposeAction(2, data, rootView)
            }
        }
    }
}
