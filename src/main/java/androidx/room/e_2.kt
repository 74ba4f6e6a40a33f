/*
 * Bundles several suspend actions in one class. l picks the branch, and o, p, q and the mutable n
 * hold its inputs, filled by one of three constructors. Branches cover running a database query
 * against a flow collector, the start logic of a shared state flow and its command handling,
 * storing processed notification text, and wiring an update prompt around text views. Branch 2
 * builds a branch 1 instance for each sharing command and passes its initial value through q.
 */
package androidx.room

import android.app.Activity
import android.app.Notification
import android.content.Context
import android.view.View
import android.widget.TextView
import androidx.compose.runtime.t1_2
import channel.ChannelFlow
import channel.DiscardingCollector
import com.zentenix.notchscreenview.db.CallDatabase_Impl
import coroutines.CoroutineLauncher
import flow.DeduplicatingFlow
import flow.DistinctFlow
import app.notch.tasks.Flow
import app.notch.tasks.FlowCollector
import app.notch.tasks.FlowResult
import app.notch.tasks.FlowStrategy
import app.notch.tasks.FlowUtils
import flow.LatestAction
import app.notch.tasks.MultiStepSuspendLambda
import app.notch.tasks.MutableFlow
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.flow.SharingCommand
import app.notch.NotificationTextHelper
import app.keywords.AppPrefs
import app.keywords.TaggedHolder
import java.util.concurrent.Callable
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.jvm.internal.Ref

class e_2 : suspend (Any?) -> Any? {
    @JvmField
    val l: Int

    @JvmField
    var n: Any? = null

    @JvmField
    val o: Any?

    @JvmField
    val p: Any?

    @JvmField
    val q: Any?

    constructor(
        view: TextView?,
        ref: Ref.ObjectRef<Any?>,
        view1: TextView,
        update: com.google.android.play.core.appupdate.a_2
    ) {
        // Tag 4 setup: n holds the optional click target, o the activity reference, p the view
        // given to the plan check, and q the a_2 value handed to the click listener.
        l = 4
        n = view
        o = ref
        p = view1
        q = update
    }

    constructor(
        started: FlowStrategy,
        upstream: Flow<Any>,
        shared: MutableFlow<Any>,
        initialValue: Any?
    ) {
        // Tag 2 setup. n keeps the initial value, which is later passed as q to the tag 1 actions.
        l = 2
        o = started
        p = upstream
        q = shared
        n = initialValue
    }

    constructor(arg1: Any?, arg2: Any?, arg3: Any?, kind: Int) {
        // Generic setup used for the other tags; n stays null.
        l = kind
        o = arg1
        p = arg2
        q = arg3
    }

    override suspend fun invoke(value: Any?): Any? = when (l) {
        0 -> {
            val collector = value as FlowCollector<Any?>
            CoroutineLauncher.runScoped(
                t1_2(
                    o as CallDatabase_Impl,
                    collector,
                    p as Array<String>,
                    q as Callable<*>,
                    null,
                    1
                )
            )
            Unit
        }

        1 -> {
            val internalStateFlow = p as MutableFlow<Any>
            // Ordinals follow SharingCommand order. 0 (START) collects upstream into the state, 1
            // (STOP) does nothing here, and 2 (STOP_AND_RESET_REPLAY_CACHE) restores the initial
            // value.
            when ((value as SharingCommand).ordinal) {
                0 -> (o as Flow<Any>).collect(internalStateFlow)
                1 -> Unit
                2 -> {
                    // Resetting needs a real initial value. The NULL sentinel means none was
                    // given, so it throws.
                    if (q === FlowUtils.NULL) throw UnsupportedOperationException("MutableStateFlow.resetReplayCache is not supported")
                    internalStateFlow.updateState(
                        null,
                        q
                    )
                }

                else -> throw NoWhenBranchMatchedException()
            }
            Unit
        }

        2 -> {
            val upstream = p as Flow<Any>
            val localState = q as MutableFlow<Any>
            val started = o as FlowStrategy
            // Primary collects at once. Secondary suspends until first finds a match in the
            // subscriber flow, then collects.
            if (started === FlowResult.Primary) {
                upstream.collect(localState)
            } else if (started === FlowResult.Secondary) {
                // Waits for the first subscriber before collecting upstream.
                FlowUtils.first(localState.subscribers(), MultiStepSuspendLambda(2, null, 0))
                upstream.collect(localState)
            } else {
                var commands = started.command(localState.subscribers())
                // Commands are wrapped for deduplication with the default comparator unless they
                // are already a DistinctFlow or a DeduplicatingFlow using that same comparator.
                if (commands !is DistinctFlow) {
                    val comparator = FlowUtils.defaultComparator
                    val source = commands
                    commands = if (source is DeduplicatingFlow && source.comparator === comparator) {
                        source
                    } else {
                        DeduplicatingFlow(source, comparator)
                    }
                }
                // Each command runs a tag 1 e_2 through LatestAction. The result is buffered with
                // capacity 0 and collected into a discarding collector, so only the side effects
                // matter.
                val action = e_2(upstream, localState, n, 1)
                val latest = LatestAction(action, null, 0)
                FlowUtils.buffer(
                    ChannelFlow(latest, commands, EmptyCoroutineContext, -2, BufferOverflow.SUSPEND),
                    0
                ).collect(DiscardingCollector.INSTANCE)
            }
            Unit
        }

        3 -> {
            val modInfo = o as Ref.ObjectRef<Any?>
            val notification = p as Notification
            val context = q as Context
            // The processing result is stored in the shared ref, where the caller reads it after
            // this returns.
            modInfo.element = NotificationTextHelper.processNotification(
                notification,
                context
            )
            Unit
        }

        else -> {
            val ref = o as Ref.ObjectRef<Any?>
            val holder = TaggedHolder(0, p as TextView, ref)
            // Plan access is checked first, using a tag 0 holder over p and the ref.
            AppPrefs.instance.checkPlanAccess(holder)
            val view: View? = n as TextView?
            if (view != null) {
                val update = q as com.google.android.play.core.appupdate.a_2
                view.setOnClickListener(
                    com.yandex.div.core.view2.divs.d_2(
                        6,
                        update,
                        ref
                    )
                )
            }
            // The dialog is shown only if the referenced activity is not finishing. Any exception,
            // including a failed cast of the ref element, is ignored.
            try {
                if (!(ref.element as Activity).isFinishing) {
                    val dialog = AppPrefs.updateDialog
                    dialog?.show()
                }
            } catch (e: Exception) {
            }
            Unit
        }
    }
}
