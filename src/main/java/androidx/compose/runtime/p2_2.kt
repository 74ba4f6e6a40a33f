/*
 * Runs one of many small suspend tasks, with caseId choosing which body of invokeSuspend runs. The
 * tasks include stream collection, measurement and topics calls, app-list loading, datastore
 * messages, an actor receive loop, purchase restore, call answering and screen setup. A caller
 * builds an instance, then invoke calls create to make a fresh copy bound to the given
 * continuation and runs invokeSuspend on that copy. Each body resumes from the point stored in
 * label and may keep state such as a consumer or an iterator in firstArg across a suspension. When
 * a suspend call returns COROUTINE_SUSPENDED the body returns it too, and on resumption the
 * outcome arrives as the Result parameter, which getOrThrow unwraps or rethrows.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "EXPOSED_SUPER_CLASS", "UNCHECKED_CAST")

package androidx.compose.runtime

import adapters.AppsAdapter
import adapters.AppsListAdapter
import adapters.BackgroundBlock
import android.app.Activity
import android.app.Dialog
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.PowerManager
import android.view.LayoutInflater
import android.view.View
import android.widget.EditText
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import billing.BillingHelper
import callcontrol.VoipCallManager
import callmodels.CallInfo
import callstate.CallFlags
import callstate.CallRepository
import channels.CellSegment
import channels.ChannelMarkers
import channels.ProducerChannel
import channels.SegmentChannel
import com.cooltechworks.views.shimmer.ShimmerRecyclerView
import com.zentenix.notchscreenview.Models.AppsWiseColorModel
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.AppShortcutActivity
import com.zentenix.notchscreenview.activity.DisablePopupsActivity
import com.zentenix.notchscreenview.activity.DisplayActivity
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.activity.NotchByAppColorActivity
import com.zentenix.notchscreenview.activity.SplashActivity
import com.zentenix.notchscreenview.languageutils.MyUtils
import com.zentenix.notchscreenview.notificationListenerService.callvoipservices.voipenums.VoipCallActionEnum
import common.PointerScope
import common.SuspendBlock
import coroutines.CompletableSignal
import coroutines.Coroutines
import coroutines.DispatcherHolder
import coroutines.Scope
import coroutinesinternal.MainDispatcherHolder
import counters.MessageCounter
import datastore.DataHolder
import datastore.MigrationApi
import datastore.StoreImpl
import datastore.StoreMessage
import flow.DistinctStream
import flow.StateStream
import flow.Stream
import flow.StreamCollector
import flow.Streams
import flowimpl.ChannelStream
import flowimpl.OperatorStream
import flowimpl.ReplayStream
import gestures.GestureHandler
import helpers.ActionCallback
import helpers.AppState
import helpers.TimeoutState
import helpers.UiBlock
import indicators.LevelIndicator
import indicators.LevelViewHolder
import interaction.EndInteraction
import interaction.InteractionEmitter
import interaction.StartInteraction
import java.util.ArrayList
import java.util.concurrent.atomic.AtomicInteger
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import listeners.BillingListener
import measurementfutures.MeasurementFutures
import misc.ContinuationUtils
import platform.CompositionViews
import platform.UiState
import products.PurchaseRecord
import scheduling.IoScheduler
import screens.DisplayBlock
import screens.NotchColorBlock
import screens.NotchColorData
import screens.PopupsLoadBlock
import screens.ShortcutAppsAdapter
import topics.TopicsRequest
import topicsfutures.TopicsFutures
import utils.AppUtils
import utils.BillingUtils
import utils.PurchaseBlock
import windowlayout.SimpleCallback
import windowlayout.WindowLayoutBlock

/**
 * Suspend lambda shared by several call sites; [caseId] selects the body that runs.
 */
class p2_2(
    var firstArg: Any?,
    val secondArg: Any?,
    completion: Continuation<Any?>?,
    val caseId: Int,
) : SuspendLambda(2, completion), Function2<Any?, Any?, Any?> {

    /**
     * Resume point of the running body: 0 means a first run, and higher values name the suspension
     * point to continue from. Case 18 and the fallback case read it as data instead: a layout id
     * to inflate and a pixel width. This is why create passes label on only for those two.
     */
    var label: Int = 0

    /**
     * Builds an instance with label preset to a value, for the cases where label carries data
     * rather than a resume point.
     */
    constructor(
        firstArg: Any?,
        label: Int,
        secondArg: Any?,
        completion: Continuation<Any?>?,
        caseId: Int,
    ) : this(firstArg, secondArg, completion, caseId) {
        // Assigned after delegating, because the primary constructor leaves label at 0.
        this.label = label
    }

    /**
     * Leaves firstArg null. create fills it with the invoke argument right away for the first
     * group of cases, while cases 14 and 19 use it only as a slot for the consumer or iterator
     * saved across a suspension.
     */
    constructor(secondArg: Any?, completion: Continuation<Any?>?, caseId: Int) :
        this(null, secondArg, completion, caseId)

    /**
     * Fixes caseId to 12, whose body calls the block with holder.value and returns whatever the
     * block returns.
     */
    constructor(
        block: Function2<Any?, Any?, Any?>,
        holder: DataHolder,
        completion: Continuation<Any?>?,
    ) : this(block, holder, completion, 12)

    /**
     * Body of case 26. On a first run it sets hasColoredApps when any package in the
     * NotchColorData list resolves through AppUtils.lookupColorApp, then runs NotchColorBlock on
     * the main dispatcher. An exception during the lookup is swallowed, leaving the flag as it
     * stood when the exception happened. At label 1 it only rethrows a failure from the
     * main-thread block, and any other label throws IllegalStateException.
     */
    private fun checkNotchColors(it: Result<Any?>): Any? {
        val activity = firstArg as NotchByAppColorActivity
        val singletons = COROUTINE_SUSPENDED
        if (label != 0) {
            if (label != 1) {
                throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
            }
            // Label 1 means NotchColorBlock already ran, so only its failure is surfaced before
            // returning Unit.
            it.getOrThrow()
        } else {
            it.getOrThrow()
            try {
                // Reset first, so that a null list, an empty list or a list with no resolvable
                // package leaves the flag false.
                activity.hasColoredApps = false
                val getNotchColorAppsNames: List<AppsWiseColorModel>? =
                    (secondArg as NotchColorData).colorApps
                if (getNotchColorAppsNames != null && getNotchColorAppsNames.isNotEmpty()) {
                    val size = getNotchColorAppsNames.size
                    for (i in 0 until size) {
                        if (AppUtils.lookupColorApp(activity, getNotchColorAppsNames[i].getPackageName()) != null) {
                            activity.hasColoredApps = true
                            // One resolvable package is enough, so the scan stops at the first
                            // match.
                            break
                        }
                    }
                }
            } catch (e: Exception) {
            }
            val dispatcher = MainDispatcherHolder.dispatcher
            val block = NotchColorBlock(activity, null, 0)
            // Set before the call so that, if withContext suspends, the next invokeSuspend lands
            // in the label 1 branch.
            label = 1
            if (Coroutines.withContext(dispatcher, block, this) == singletons) {
                return singletons
            }
        }
        return Unit
    }

    /**
     * Returns a fresh copy for one run, with the copy chosen by caseId. The first group takes
     * value as firstArg and keeps secondArg, cases 14 and 19 start with a null firstArg, and case
     * 12 goes through the holder constructor. Case 18 and any unlisted id keep label as data, with
     * unlisted ids becoming case 27. The remaining listed ids copy both arguments and ignore
     * value.
     */
    override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        val continuation = completion as Continuation<Any?>
        val lambda = when (caseId) {
            5, 7, 8, 9, 10, 11, 13, 22 -> {
                val created = p2_2(secondArg, continuation, caseId)
                created.firstArg = value
                created
            }
            14, 19 -> p2_2(secondArg, continuation, caseId)
            12 -> p2_2(firstArg as Function2<Any?, Any?, Any?>, secondArg as DataHolder, continuation)
            18 -> p2_2(firstArg, label, secondArg, continuation, 18)
            0, 1, 2, 3, 4, 6, 15, 16, 17, 20, 21, 23, 24, 25, 26 ->
                p2_2(firstArg, secondArg, continuation, caseId)
            else -> p2_2(firstArg, label, secondArg, continuation, 27)
        }
        return lambda as Continuation<Unit>
    }

    /**
     * Runs a fresh copy from its start with a Unit result, and p2 must be a Continuation or the
     * cast fails. Cases 5 and 16 report COROUTINE_SUSPENDED whatever the body returned. Ids 0 to
     * 26 otherwise pass the body's result through, and any other id discards it and returns Unit.
     */
    override fun invoke(p1: Any?, p2: Any?): Any? {
        val lambda = create(p1, p2 as Continuation<*>) as p2_2
        return when (caseId) {
            5, 16 -> {
                lambda.invokeSuspend(Result.success(Unit))
                COROUTINE_SUSPENDED
            }
            in 0..26 -> lambda.invokeSuspend(Result.success(Unit))
            else -> {
                lambda.invokeSuspend(Result.success(Unit))
                Unit
            }
        }
    }

    /**
     * Dispatches on caseId. Each branch uses label to tell a first run (0) from a resumption and
     * throws IllegalStateException for a label it never sets.
     */
    public override fun invokeSuspend(it: Result<Any?>): Any? {
        when (caseId) {
            0 -> {
                val singletons = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    it.getOrThrow()
                } else {
                    it.getOrThrow()
                    val stateStream = firstArg as StateStream
                    // The collector is an o2 built around the l1_2 held in secondArg.
                    val collector = o2(secondArg as l1_2, 1)
                    // label is set before collect so that a suspended collection resumes into the
                    // label 1 branch and then finishes with Unit.
                    label = 1
                    if (stateStream.collect(collector, this) == singletons) {
                        return singletons
                    }
                }
                return Unit
            }

            1 -> {
                val paneLayout = firstArg as androidx.slidingpanelayout.widget.d_2
                val singletons = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    it.getOrThrow()
                } else {
                    it.getOrThrow()
                    // The window information comes from field a of the pane layout held in
                    // firstArg.
                    val windowInfo = paneLayout.a
                    val activity = secondArg as Activity
                    // Wraps WindowLayoutBlock, built from that field and the activity, as a
                    // callback stream, and moves its upstream work to the main dispatcher with
                    // flowOn.
                    val layoutStream = Streams.callbackStream(WindowLayoutBlock(windowInfo, activity, null, 0))
                    val mainStream = Streams.flowOn(layoutStream, MainDispatcherHolder.dispatcher)
                    var stream: Stream = androidx.slidingpanelayout.widget.c_2(mainStream, paneLayout, 0)
                    // Streams that are not already a StateStream are wrapped in DistinctStream
                    // with the default equivalence, while a StateStream is collected as it is.
                    if (stream !is StateStream) {
                        stream = DistinctStream(stream, Streams.defaultEquivalence)
                    }
                    val collector = androidx.slidingpanelayout.widget.a_2(paneLayout, 0)
                    label = 1
                    if (stream.collect(collector, this) == singletons) {
                        return singletons
                    }
                }
                return Unit
            }

            2 -> {
                val singletons = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    it.getOrThrow()
                } else {
                    it.getOrThrow()
                    val measurementApi = (firstArg as MeasurementFutures).manager
                    val trigger = secondArg as Uri
                    label = 1
                    // Registers the Uri as a trigger through the manager held by
                    // MeasurementFutures. The call's value is not kept, and the body ends with
                    // Unit.
                    if (measurementApi.registerTrigger(trigger, this) == singletons) {
                        return singletons
                    }
                }
                return Unit
            }

            3 -> {
                val appsAdapter = firstArg as AppsAdapter
                val singletons = COROUTINE_SUSPENDED
                // Holds the list built on the default dispatcher, whether it came back directly
                // or, after a suspension, through the Result at label 1.
                val loaded: Any?
                if (label != 0) {
                    if (label != 1) {
                        if (label != 2) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        it.getOrThrow()
                        // Label 2 means the main-thread block already ran, so only its failure
                        // needs surfacing.
                        return Unit
                    }
                    loaded = it.getOrThrow()
                } else {
                    it.getOrThrow()
                    val apps = secondArg as List<*>
                    label = 1
                    // The list is built off the main thread from secondArg first. Only then is the
                    // finished list handed, with the adapter, to BackgroundBlock on the main
                    // dispatcher.
                    loaded = Coroutines.withContext(
                        DispatcherHolder.defaultDispatcher,
                        androidx.room.f_2(apps, null, 1),
                        this
                    )
                    if (loaded == singletons) {
                        return singletons
                    }
                }
                val list = loaded as List<*>
                val block = BackgroundBlock(appsAdapter, list, null, 0)
                // Set before the second withContext so that a suspension there resumes into the
                // label 2 branch.
                label = 2
                if (Coroutines.withContext(MainDispatcherHolder.dispatcher, block, this) == singletons) {
                    return singletons
                }
                return Unit
            }

            4 -> {
                val listAdapter = firstArg as AppsListAdapter
                val singletons = COROUTINE_SUSPENDED
                val loaded: Any?
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    loaded = it.getOrThrow()
                } else {
                    it.getOrThrow()
                    val apps = secondArg as List<*>
                    label = 1
                    // The apps and the adapter go to BackgroundBlock on the default dispatcher,
                    // and the list it returns is then submitted to the adapter.
                    loaded = Coroutines.withContext(
                        DispatcherHolder.defaultDispatcher,
                        BackgroundBlock(apps, listAdapter, null, 1),
                        this
                    )
                    if (loaded == singletons) {
                        return singletons
                    }
                }
                val list = loaded as List<Nothing>
                // Submits the returned list along with a v_2 object built from that same list and
                // the adapter.
                listAdapter.submitList(list, androidx.appcompat.app.v_2(2, list, listAdapter))
                return Unit
            }

            5 -> {
                val singletons = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    it.getOrThrow()
                    // A resumption at label 1 either rethrows the collection failure or, on
                    // success, throws KotlinNothingValueException, so this body never returns
                    // normally.
                    throw KotlinNothingValueException()
                }
                it.getOrThrow()
                val collector = firstArg as StreamCollector
                // A fresh flag shared with the b_2 forwarder, which also receives the downstream
                // collector from firstArg.
                val seen = Ref.BooleanRef()
                val sharedStream = secondArg as ReplayStream
                val forwarder = androidx.slidingpanelayout.widget.b_2(seen, collector, 4)
                label = 1
                // The value collect returns is ignored and COROUTINE_SUSPENDED is returned
                // regardless. invoke also reports COROUTINE_SUSPENDED for this case.
                sharedStream.collect(forwarder, this)
                return singletons
            }

            6 -> {
                // Starts as the suspension marker, so a suspended getTopics returns that marker.
                // Otherwise it is replaced by the topics value, and on resume the value comes from
                // the Result instead.
                var result: Any? = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result = it.getOrThrow()
                } else {
                    it.getOrThrow()
                    val topicsApi = (firstArg as TopicsFutures).manager
                    val request = secondArg as TopicsRequest
                    label = 1
                    val topics = topicsApi.getTopics(request, this)
                    if (topics != result) {
                        result = topics
                    }
                }
                return result
            }

            7 -> {
                val singletons = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    it.getOrThrow()
                } else {
                    it.getOrThrow()
                    val producer = firstArg as ProducerChannel
                    val channelStream = secondArg as ChannelStream
                    label = 1
                    // Feeds the channel stream in secondArg into the producer channel passed to
                    // invoke.
                    if (channelStream.collectTo(producer, this) == singletons) {
                        return singletons
                    }
                }
                return Unit
            }

            8 -> {
                val singletons = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    it.getOrThrow()
                } else {
                    it.getOrThrow()
                    val collector = firstArg as StreamCollector
                    val operatorStream = secondArg as OperatorStream
                    label = 1
                    // Runs the operator stream's flowCollect into the collector passed to invoke.
                    if (operatorStream.flowCollect(collector, this) == singletons) {
                        return singletons
                    }
                }
                return Unit
            }

            9 -> {
                val singletons = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    it.getOrThrow()
                } else {
                    it.getOrThrow()
                    val value = firstArg
                    val collector = secondArg as StreamCollector
                    label = 1
                    // Forwards the value passed to invoke into the collector held in secondArg,
                    // returning Unit once the emit completes.
                    if (collector.emit(value, this) == singletons) {
                        return singletons
                    }
                }
                return Unit
            }

            10 -> {
                val singletons = COROUTINE_SUSPENDED
                val timeoutResult: Any?
                if (label != 0) {
                    if (label != 1) {
                        if (label != 2) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        it.getOrThrow()
                        return Unit
                    }
                    timeoutResult = it.getOrThrow()
                } else {
                    it.getOrThrow()
                    val scope = firstArg as Scope
                    // One signal links the two coroutines: the background block launched on the IO
                    // scheduler receives it, and SuspendBlock awaits it.
                    val signal = CompletableSignal()
                    Coroutines.launch(scope, IoScheduler.instance, BackgroundBlock(secondArg as Context, signal, null, 4), 2)
                    val awaitBlock = SuspendBlock(signal, null, 3)
                    // Keeps the scope across the first suspension. It is cleared before the second
                    // suspension, which does not need it.
                    firstArg = scope
                    label = 1
                    // withTimeoutOrNull yields null if the awaited block does not finish within
                    // the 6000 limit passed to it, and Unit when it does.
                    timeoutResult = Coroutines.withTimeoutOrNull(6000L, awaitBlock, this)
                    if (timeoutResult == singletons) {
                        return singletons
                    }
                }
                // Only the first timeout across all runs shows the UI block, because
                // TimeoutState.handled is set before switching to the main dispatcher and is not
                // cleared here. Example: two runs both time out, the first sets handled and runs
                // UiBlock, and the second skips it.
                if ((timeoutResult as Unit?) == null && !TimeoutState.handled) {
                    TimeoutState.handled = true
                    val block = UiBlock(2, null, 1)
                    firstArg = null
                    label = 2
                    if (Coroutines.withContext(MainDispatcherHolder.dispatcher, block, this) == singletons) {
                        return singletons
                    }
                }
                return Unit
            }

            11 -> {
                val singletons = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    it.getOrThrow()
                } else {
                    it.getOrThrow()
                    val migrationApi = firstArg as MigrationApi
                    val migrations = secondArg as List<*>
                    label = 1
                    // Passes the migrations and the API to c_2.e. Only whether that call suspends
                    // is checked here.
                    if (com.bumptech.glide.c_2.e(migrations, migrationApi, this) == singletons) {
                        return singletons
                    }
                }
                return Unit
            }

            12 -> {
                // Starts as the suspension marker so a suspending block returns it; otherwise the
                // block's own value is returned.
                var result: Any? = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    result = it.getOrThrow()
                } else {
                    it.getOrThrow()
                    val block = firstArg as SuspendLambda
                    val value = (secondArg as DataHolder).value
                    label = 1
                    // Calls the stored block with the holder's value and this continuation, so the
                    // block's result or its later resumption becomes this lambda's result.
                    val blockResult = (block as Function2<Any?, Any?, Any?>).invoke(value, this)
                    if (blockResult != result) {
                        result = blockResult
                    }
                }
                return result
            }

            13 -> {
                val singletons = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    it.getOrThrow()
                } else {
                    it.getOrThrow()
                    val message = firstArg as StoreMessage
                    val store = secondArg as StoreImpl
                    label = 1
                    // Hands the message received through invoke to the store's handleMessage, and
                    // ends with Unit.
                    if (StoreImpl.handleMessage(store, message, this) == singletons) {
                        return singletons
                    }
                }
                return Unit
            }

            14 -> {
                // Actor loop: receives each queued message and hands it to the consumer
                // until no messages remain.
                val actor = secondArg as androidx.appcompat.view.f_2
                val singletons = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        if (label != 2) {
                            throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                        }
                        it.getOrThrow()
                    } else {
                        // Label 1 resumes after a suspended receive. The received message is in
                        // the Result, and the consumer was saved in firstArg before suspending.
                        val consumer = firstArg as p2_2
                        val message = it.getOrThrow()
                        // Cleared before moving to label 2, because that resume point does not
                        // read firstArg.
                        firstArg = null
                        label = 2
                        if (consumer.invoke(message, this) == singletons) {
                            return singletons
                        }
                    }
                    // After each handled message the shared counter drops by one, and reaching
                    // zero ends the body with Unit. Example: with remaining at 1, the decrement
                    // gives 0 and the body returns. Any other value falls through to receive
                    // again.
                    if (((actor.d as MessageCounter).remaining as AtomicInteger).decrementAndGet() == 0) {
                        return Unit
                    }
                } else {
                    it.getOrThrow()
                    // A first run requires at least one pending message, so a count of zero or
                    // below fails the check.
                    if (((actor.d as MessageCounter).remaining as AtomicInteger).get() <= 0) {
                        throw IllegalStateException("Check failed.")
                    }
                }
                actorLoop@ while (true) {
                    // Each pass checks that the actor's scope is still active, so cancellation
                    // stops the loop before the next receive.
                    Coroutines.ensureActive((actor.a as Scope).coroutineContext)
                    val consumer = actor.b as p2_2
                    val channel = actor.c as SegmentChannel
                    // Saved with label 1 before any suspension inside the receive, so the resume
                    // branch can find the consumer.
                    firstArg = consumer
                    label = 1
                    val receivers = SegmentChannel.receivers
                    val receiveSegmentRef = SegmentChannel.receiveSegment
                    var segment = receiveSegmentRef.get(channel) as CellSegment
                    while (!channel.isClosedForReceive()) {
                        // Claims the next receive slot and splits its counter into a segment id
                        // and a cell index. Example: if segmentSize were 32, counter 70 would be
                        // cell 6 of segment 2.
                        val counter = receivers.getAndIncrement(channel)
                        val segmentId = counter / ChannelMarkers.segmentSize
                        val index = (counter % ChannelMarkers.segmentSize).toInt()
                        if (segment.id != segmentId) {
                            // If the segment cannot be found, the claimed slot is dropped and the
                            // loop claims another.
                            segment = channel.findSegmentReceive(segmentId, segment) ?: continue
                        }
                        // Called without a waiter. suspendMarker is treated as unexpected,
                        // failedMarker skips to the next slot, noWaiterMarker moves to the
                        // suspending path below, and any other value is the received element.
                        var element = channel.updateCellReceive(segment, index, counter, null)
                        if (element === ChannelMarkers.suspendMarker) {
                            throw IllegalStateException("unexpected")
                        }
                        if (element !== ChannelMarkers.failedMarker) {
                            if (element === ChannelMarkers.noWaiterMarker) {
                                // The waiter is a cancellable continuation over the intercepted
                                // form of this frame, so resuming it re-enters this body at label
                                // 1.
                                val waiter = Coroutines.getOrCreateCancellableContinuation(
                                    ContinuationUtils.intercepted(this)
                                )
                                try {
                                    // Retries the same cell with the waiter. suspendMarker
                                    // registers the waiter against that segment and cell, and
                                    // failedMarker starts a fresh slot search. Any other value is
                                    // delivered to the waiter at once.
                                    val cellResult = channel.updateCellReceive(segment, index, counter, waiter)
                                    if (cellResult === ChannelMarkers.suspendMarker) {
                                        waiter.registerSegment(segment, index)
                                    } else if (cellResult === ChannelMarkers.failedMarker) {
                                        // cleanPrev is called on a failed slot only when the
                                        // senders counter is already past this receive counter.
                                        if (counter < channel.sendersCounter()) {
                                            segment.cleanPrev()
                                        }
                                        // The retry loop mirrors the outer one but always passes
                                        // the waiter. Once the channel is closed for receive, it
                                        // fails the waiter with the channel's receive exception
                                        // instead of returning.
                                        var retrySegment = receiveSegmentRef.get(channel) as CellSegment
                                        while (true) {
                                            if (channel.isClosedForReceive()) {
                                                waiter.resumeWith(Result.failure(channel.receiveException()))
                                                break
                                            }
                                            val retryCounter = receivers.getAndIncrement(channel)
                                            val retryId = retryCounter / ChannelMarkers.segmentSize
                                            val retryIndex = (retryCounter % ChannelMarkers.segmentSize).toInt()
                                            val cellSegment: CellSegment
                                            if (retrySegment.id != retryId) {
                                                cellSegment = channel.findSegmentReceive(retryId, retrySegment) ?: continue
                                            } else {
                                                cellSegment = retrySegment
                                            }
                                            val retryResult =
                                                channel.updateCellReceive(cellSegment, retryIndex, retryCounter, waiter)
                                            if (retryResult === ChannelMarkers.suspendMarker) {
                                                waiter.registerSegment(cellSegment, retryIndex)
                                                break
                                            }
                                            if (retryResult === ChannelMarkers.failedMarker) {
                                                if (retryCounter < channel.sendersCounter()) {
                                                    cellSegment.cleanPrev()
                                                }
                                                retrySegment = cellSegment
                                                continue
                                            }
                                            if (retryResult === ChannelMarkers.noWaiterMarker) {
                                                // noWaiterMarker is treated as unexpected here,
                                                // because a waiter was supplied.
                                                throw IllegalStateException("unexpected")
                                            }
                                            cellSegment.cleanPrev()
                                            waiter.resumeWithValue(retryResult, null)
                                            break
                                        }
                                    } else {
                                        segment.cleanPrev()
                                        waiter.resumeWithValue(cellResult, null)
                                    }
                                } catch (e: Throwable) {
                                    // On any exception the waiter's claim is released before the
                                    // exception is rethrown.
                                    waiter.releaseClaim()
                                    throw e
                                }
                                // Reads the waiter's outcome, which is the delivered element or
                                // COROUTINE_SUSPENDED while the waiter is still parked.
                                element = waiter.getResult()
                            } else {
                                segment.cleanPrev()
                            }
                            if (element === singletons) {
                                return singletons
                            }
                            // The consumer is now held in a local, so firstArg is cleared. Label 2
                            // resumes at the counter decrement after the consumer finishes.
                            firstArg = null
                            label = 2
                            if (consumer.invoke(element, this) === singletons) {
                                return singletons
                            }
                            if (((actor.d as MessageCounter).remaining as AtomicInteger).decrementAndGet() == 0) {
                                return Unit
                            }
                            continue@actorLoop
                        }
                        // After a failed slot, earlier segments are cleaned only when senders have
                        // already passed this counter, and then the next slot is tried.
                        if (counter < channel.sendersCounter()) {
                            segment.cleanPrev()
                        }
                    }
                    // Reached only when the channel is closed for receive, so the loop ends by
                    // throwing the channel's receive exception.
                    throw channel.receiveException()
                }
            }

            15 -> {
                val recomposer = firstArg as w1_2
                val view = secondArg as View
                val singletons = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    try {
                        it.getOrThrow()
                    } catch (e: Throwable) {
                        // Whether the wait fails or succeeds, the view's composition context tag
                        // is cleared. This happens only while the tag still points at this
                        // recomposer, so a different context set on the view is left in place.
                        if (CompositionViews.getCompositionContext(view) == recomposer) {
                            view.setTag(androidx.compose.ui.R.id.androidx_compose_ui_view_composition_context, null)
                        }
                        throw e
                    }
                } else {
                    it.getOrThrow()
                    try {
                        label = 1
                        // Waits for the first element of recomposer.t that the s1_2 predicate
                        // accepts.
                        val awaited = Streams.first(recomposer.t, s1_2(2, null, 0), this)
                        if (awaited == singletons) {
                            return singletons
                        }
                    } catch (e: Throwable) {
                        if (CompositionViews.getCompositionContext(view) == recomposer) {
                            view.setTag(androidx.compose.ui.R.id.androidx_compose_ui_view_composition_context, null)
                        }
                        throw e
                    }
                }
                if (CompositionViews.getCompositionContext(view) == recomposer) {
                    view.setTag(androidx.compose.ui.R.id.androidx_compose_ui_view_composition_context, null)
                }
                return Unit
            }

            16 -> {
                val singletons = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    it.getOrThrow()
                } else {
                    it.getOrThrow()
                    val stateStream = firstArg as StateStream
                    // The collector is an a_2 built from the UiState in secondArg.
                    val collector = androidx.slidingpanelayout.widget.a_2(secondArg as UiState, 3)
                    label = 1
                    if (stateStream.collect(collector, this) == singletons) {
                        return singletons
                    }
                }
                // Any normal finish of collect ends in KotlinNothingValueException, so this body
                // ends only by exception or cancellation.
                throw KotlinNothingValueException()
            }

            17 -> {
                val singletons = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    it.getOrThrow()
                } else {
                    it.getOrThrow()
                    // When overlayState is 0 the call repository is refreshed first, suspending if
                    // needed. Any other value goes straight to answering.
                    val isOverlay = CallFlags.overlayState
                    if (isOverlay == 0) {
                        label = 1
                        if (CallRepository.instance.refresh(this) == singletons) {
                            return singletons
                        }
                    }
                }
                // Both paths meet here: a first run without a refresh, and a resumption after one.
                val context = firstArg as Context
                val callInfo = secondArg as CallInfo
                val onDone = SimpleCallback(9)
                // On API level 34 and above the answer goes through VoipCallManager.performAction
                // with a callback. Below that level, the call's answerIntent is sent directly
                // after prepare.
                if (Build.VERSION.SDK_INT >= 34) {
                    VoipCallManager.performAction(
                        context,
                        callInfo,
                        VoipCallActionEnum.Answer,
                        ActionCallback(1, onDone)
                    )
                } else {
                    try {
                        VoipCallManager.prepare()
                        val pendingDeclineIntent = callInfo.answerIntent
                        pendingDeclineIntent?.send(context, 0, null, null, null, null, null)
                    } catch (e: PendingIntent.CanceledException) {
                        val currentCall = VoipCallManager.currentCall
                        if (callInfo == currentCall) {
                            VoipCallManager.fallbackAction(
                                VoipCallActionEnum.Answer,
                                context
                            )
                        }
                        e.printStackTrace()
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }
                // All four pending collections are cleared after every attempt, whether it
                // succeeded, fell back or failed.
                VoipCallManager.pendingCalls.clear()
                VoipCallManager.pendingCallers.clear()
                VoipCallManager.pendingKeys.clear()
                VoipCallManager.pendingActions.clear()
                return Unit
            }

            18 -> {
                // No suspension here. It inflates the layout id stored in label with the
                // RelativeLayout as parent, without attaching, so the parent only supplies layout
                // parameters. It returns the view, or null if inflation throws.
                it.getOrThrow()
                return try {
                    LayoutInflater.from(firstArg as androidx.appcompat.view.d_2)
                        .inflate(
                            label,
                            secondArg as RelativeLayout, false
                        )
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }
            }

            19 -> {
                val context = secondArg as Context
                val singletons = COROUTINE_SUSPENDED
                val purchases: Iterator<*>
                if (label != 0) {
                    // Labels 1 to 4 each resume after one purchase's main-thread block, and the
                    // iterator saved in firstArg lets the loop go on to the next purchase.
                    if (label != 1 && label != 2 && label != 3 && label != 4) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    purchases = firstArg as Iterator<*>
                    // A failure of that block ends the whole restore with Unit.
                    try {
                        it.getOrThrow()
                    } catch (e: Exception) {
                        return Unit
                    }
                } else {
                    it.getOrThrow()
                    purchases = try {
                        // Configures the billing helper with one in-app product, three
                        // subscriptions, automatic acknowledgement and pending purchases. The
                        // built helper is stored in BillingUtils for the product lookups below.
                        val inAppIds = ArrayList<String>()
                        inAppIds.add("lifetime_premium")
                        val subscriptionIds = ArrayList<String>()
                        subscriptionIds.add("weekly_premium")
                        subscriptionIds.add("monthly_premium")
                        subscriptionIds.add("yearly_premium")
                        val helper = BillingHelper(context)
                        helper.inAppIds = inAppIds
                        helper.subscriptionIds = subscriptionIds
                        helper.autoAcknowledge = true
                        helper.pendingPurchasesEnabled = true
                        val builtHelper = helper.build()
                        BillingUtils.billingHelper = builtHelper
                        if (builtHelper != null) {
                            builtHelper.listener = BillingListener(context, 11)
                        }
                        // A premium user skips the restore loop, but the helper is still built and
                        // stored first.
                        if (AppUtils.isPremiumUser(context)) {
                            return Unit
                        }
                        // Only a non-premium user walks SplashActivity.purchaseHistory, and any
                        // exception during setup ends the body with Unit.
                        SplashActivity.purchaseHistory.iterator()
                    } catch (e: Exception) {
                        return Unit
                    }
                }
                try {
                    while (purchases.hasNext()) {
                        // Each purchase whose product the helper finds runs its PurchaseBlock on
                        // the main dispatcher, and unknown ids are skipped. Example: a
                        // monthly_premium record sets label 3 and builds PurchaseBlock with 2.
                        val purchase = purchases.next() as PurchaseRecord
                        val billingHelper = BillingUtils.billingHelper
                        val product = billingHelper?.findProduct(purchase.productId)
                        if (product != null) {
                            when (purchase.productId) {
                                "lifetime_premium" -> {
                                    val block = PurchaseBlock(context, product, null)
                                    // Saved before suspending, so the same iterator continues in
                                    // the resume branch.
                                    firstArg = purchases
                                    label = 1
                                    if (Coroutines.withContext(MainDispatcherHolder.dispatcher, block, this) == singletons) {
                                        return singletons
                                    }
                                }
                                "yearly_premium" -> {
                                    val block = PurchaseBlock(product, context, null, 3)
                                    firstArg = purchases
                                    label = 4
                                    if (Coroutines.withContext(MainDispatcherHolder.dispatcher, block, this) == singletons) {
                                        return singletons
                                    }
                                }
                                "weekly_premium" -> {
                                    val block = PurchaseBlock(product, context, null, 1)
                                    firstArg = purchases
                                    label = 2
                                    if (Coroutines.withContext(MainDispatcherHolder.dispatcher, block, this) == singletons) {
                                        return singletons
                                    }
                                }
                                "monthly_premium" -> {
                                    val block = PurchaseBlock(product, context, null, 2)
                                    firstArg = purchases
                                    label = 3
                                    if (Coroutines.withContext(MainDispatcherHolder.dispatcher, block, this) == singletons) {
                                        return singletons
                                    }
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                }
                return Unit
            }

            20 -> {
                val singletons = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    it.getOrThrow()
                } else {
                    it.getOrThrow()
                    val emitter = firstArg as InteractionEmitter
                    val interaction = secondArg as StartInteraction
                    label = 1
                    // Emits the start interaction into the emitter, and case 21 does the same for
                    // the end interaction.
                    if (emitter.emit(interaction, this) == singletons) {
                        return singletons
                    }
                }
                return Unit
            }

            21 -> {
                val singletons = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    it.getOrThrow()
                } else {
                    it.getOrThrow()
                    val emitter = firstArg as InteractionEmitter
                    val interaction = secondArg as EndInteraction
                    label = 1
                    if (emitter.emit(interaction, this) == singletons) {
                        return singletons
                    }
                }
                return Unit
            }

            22 -> {
                val singletons = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    it.getOrThrow()
                } else {
                    it.getOrThrow()
                    val pointerScope = firstArg as PointerScope
                    val gestureHandler = secondArg as GestureHandler
                    label = 1
                    // Runs the gesture handler's awaitGestures within the pointer scope passed to
                    // invoke.
                    if (gestureHandler.awaitGestures(pointerScope, this) == singletons) {
                        return singletons
                    }
                }
                return Unit
            }

            23 -> {
                val activity = firstArg as AppShortcutActivity
                val singletons = COROUTINE_SUSPENDED
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    it.getOrThrow()
                } else {
                    it.getOrThrow()
                    label = 1
                    // Runs SuspendBlock for the activity on the IO scheduler before any view work
                    // is done.
                    if (Coroutines.withContext(IoScheduler.instance, SuspendBlock(activity, null, 10), this) == singletons) {
                        return singletons
                    }
                }
                try {
                    // The Dialog in secondArg is dismissed only while the activity is neither
                    // finishing nor destroyed, and errors from dismiss are ignored.
                    if (!(activity as Activity).isFinishing && !activity.isDestroyed) {
                        (secondArg as Dialog).dismiss()
                    }
                } catch (e: Exception) {
                }
                try {
                    // The adapter is rebuilt from the activity's app list, selected apps and saved
                    // shortcuts once the IO step has finished.
                    activity.adapter = ShortcutAppsAdapter(
                        activity,
                        activity.appsList,
                        activity.selectedApps,
                        activity.savedShortcuts,
                        activity as Activity
                    )
                    if (!(activity as Activity).isFinishing && !activity.isDestroyed) {
                        val rvAppxList: RecyclerView? = activity.rvAppxList
                        rvAppxList?.setAdapter(activity.adapter)
                        val shortcutAdapter = activity.adapter!!
                        // An o0_2 built with the adapter's drag callback is attached to the list
                        // through e, and only while the activity is alive.
                        androidx.recyclerview.widget.o0_2(shortcutAdapter.dragCallback).e(activity.rvAppxList)
                    }
                    // Each of the three search-box steps runs only when searchBinding is non-null:
                    // showing the box, setting a localized hint, and adding a text listener built
                    // by i. Any exception skips the rest silently.
                    activity.searchBinding?.let { (it.searchInput as EditText).visibility = View.VISIBLE }
                    activity.searchBinding?.let {
                        (it.searchInput as EditText).hint =
                            MyUtils.INSTANCE.getRealStringFromOtherLanguage(
                                activity,
                                R.string.search_app
                            )
                    }
                    activity.searchBinding?.let {
                        (it.searchInput as EditText).addTextChangedListener(
                            com.google.android.material.search.i(
                                activity,
                                3
                            )
                        )
                    }
                } catch (e: Exception) {
                }
                return Unit
            }

            24 -> {
                val activity = firstArg as DisablePopupsActivity
                if (label == 0) {
                    it.getOrThrow()
                    if (activity.binding != null) {
                        (activity.binding!!.shimmerList as ShimmerRecyclerView).t()
                    }
                    val packageName = (activity as Context).packageName
                    val powerManager =
                        activity.getSystemService("power") as PowerManager
                    // If the app is not exempt from battery optimizations, batteryPromptShown is
                    // set and the exemption request screen is opened for this package. The
                    // exemption is checked twice, each time with its own PowerManager lookup.
                    if (!powerManager.isIgnoringBatteryOptimizations(packageName)) {
                        val intent = Intent()
                        val powerManager1 =
                            (activity as Context).getSystemService("power") as PowerManager
                        if (!powerManager1.isIgnoringBatteryOptimizations(activity.getPackageName())) {
                            AppState.batteryPromptShown = true
                            intent.action = "android.settings.REQUEST_IGNORE_BATTERY_OPTIMIZATIONS"
                            intent.data = Uri.parse("package:" + activity.getPackageName())
                            // The outcome returns to the activity under batteryRequestCode.
                            activity.startActivityForResult(intent, activity.batteryRequestCode)
                        }
                    }
                    // The steps run in a fixed order: PopupsLoadBlock on the IO scheduler (label
                    // 1), then BackgroundBlock on the main dispatcher (label 2), which ends the
                    // body.
                    label = 1
                    if (Coroutines.withContext(IoScheduler.instance, PopupsLoadBlock(activity, null, 1), this) == COROUTINE_SUSPENDED) {
                        return COROUTINE_SUSPENDED
                    }
                } else if (label == 1) {
                    it.getOrThrow()
                } else if (label == 2) {
                    it.getOrThrow()
                    return Unit
                } else {
                    throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                }
                label = 2
                // Returns COROUTINE_SUSPENDED if the main-thread block suspends, and Unit
                // otherwise.
                return if (Coroutines.withContext(
                        MainDispatcherHolder.dispatcher, BackgroundBlock(
                            activity,
                            secondArg as Context, null, 15
                        ), this
                    ) === COROUTINE_SUSPENDED
                ) COROUTINE_SUSPENDED else Unit
            }

            25 -> {
                val activity = firstArg as DisplayActivity
                if (label != 0) {
                    if (label != 1) {
                        throw IllegalStateException("call to 'resume' before 'invoke' with coroutine")
                    }
                    it.getOrThrow()
                } else {
                    it.getOrThrow()
                    try {
                        // Preloads every package in MainActivity.listTotalApps and then this app's
                        // own package. A null list preloads nothing, an empty list preloads only
                        // the own package, and any exception skips the rest silently.
                        val listTotalApps = MainActivity.listTotalApps
                        if (listTotalApps != null) {
                            val size: Int
                            if (!listTotalApps.isEmpty()) {
                                size = listTotalApps.size
                                for (i in 0 until size) {
                                    AppUtils.preloadApp(activity, listTotalApps[i].getPackageName())
                                }
                            }
                            AppUtils.preloadApp(activity as Context, activity
                                .getPackageName())
                        }
                    } catch (e: Exception) {
                    }
                    label = 1
                    // After preloading, DisplayBlock runs on the main dispatcher with the activity
                    // and the IntRef from secondArg.
                    if (Coroutines.withContext(
                            MainDispatcherHolder.dispatcher, DisplayBlock(
                                activity, secondArg as Ref.IntRef, null
                            ), this
                        ) === COROUTINE_SUSPENDED
                    ) {
                        return COROUTINE_SUSPENDED
                    }
                }
                return Unit
            }

            26 -> {
                // Delegates to checkNotchColors, which keeps its own label handling.
                return checkNotchColors(it)
            }

            else -> {
                // Case 27 does not suspend. label holds the new progress bar width in pixels, and
                // LevelIndicator.level fills both text views.
                it.getOrThrow()
                val holder = firstArg as LevelViewHolder
                holder.progressBar.getLayoutParams().width = label
                val targetWindowSize: Int = holder.thumbView.getWidth()
                // The farthest the thumb may move is the indicator's maxWidth minus the thumb's
                // own width.
                val zenteNixWidth: Int = (secondArg as LevelIndicator).maxWidth - targetWindowSize
                holder.percentText.text = LevelIndicator.level.toString()
                val overlayText: TextView = holder.percentTextOverlay
                val levelValue: Any = LevelIndicator.level
                overlayText.text = levelValue.toString()
                var calculateAnimations: Int
                // The thumb offset is 0 while the bar is narrower than the thumb, and the bar
                // width minus the thumb width while that fits. It is the limit when that value
                // exceeds it or at level 100. Example: label 300, thumb 40 and maxWidth 200 give a
                // limit of 160, and 260 exceeds it, so the offset is 160.
                calculateAnimations =
                    if (label >= targetWindowSize) if (LevelIndicator.level != 100 && label - targetWindowSize <= zenteNixWidth) label - targetWindowSize else zenteNixWidth else 0
                holder.thumbView.setTranslationX(calculateAnimations.toFloat())
                // Levels above 50 show highView and hide lowView, while 50 and below do the
                // reverse.
                if (LevelIndicator.level > 50) {
                    holder.highView.visibility = View.VISIBLE
                    holder.lowView.visibility = View.GONE
                } else {
                    holder.highView.visibility = View.GONE
                    holder.lowView.visibility = View.VISIBLE
                }
                return Unit
            }
        }
    }
}
