/*
 * Packs many unrelated single-method callbacks into one class. Each instance holds a kind number
 * plus a receiver and an argument, fixed at construction. Whichever interface method the caller
 * invokes casts those two to the types it expects and forwards them, with its own parameters, to a
 * static helper or a receiver method in Firebase, Div, billing or other library code. Real work
 * happens in the SQLite callbacks, which trim, count and load event-store rows. It also happens in
 * the two billing callbacks, which save a purchased product and, after product details arrive,
 * chain history, in-app purchase, feature-support and subscription queries.
 */
package androidx.transition

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import android.graphics.drawable.Drawable
import billing.BillingManager
import billing.ManagerRunnable
import billing.ProductRunnable
import billing.PurchasesListener
import billing.ResultRunnable
import cancellation.OnCancelListener
import com.android.billingclient.api.Purchase
import com.zentenix.notchscreenview.activity.PremiumActivity
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.inapppurchaselibrary.enums.SupportState
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.google.android.datatransport.Priority
import com.google.android.datatransport.runtime.firebase.transport.`LogEventDropped$Reason`
import com.google.android.gms.internal.play_billing.zze
import com.google.android.gms.internal.play_billing.zzjz
import com.google.android.gms.internal.play_billing.zzkd
import com.google.android.gms.internal.play_billing.zzki
import com.google.android.gms.internal.play_billing.zzlb
import com.google.android.gms.tasks.Continuation
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.firebase.inappmessaging.FirebaseInAppMessagingClickListener
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplay
import com.google.firebase.inappmessaging.FirebaseInAppMessagingDisplayCallbacks
import com.google.firebase.inappmessaging.model.Action
import com.google.firebase.inappmessaging.model.InAppMessage
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.internal.ConfigFetchHandler
import com.google.firebase.remoteconfig.internal.ConfigRealtimeHttpClient
import com.yandex.div.core.expression.local.ExpressionsRuntimeProvider
import com.yandex.div.core.view2.BindingContext
import com.yandex.div.core.view2.divs.tabs.DivTabsBinder
import com.yandex.div.core.view2.errors.ErrorCollector
import com.yandex.div.evaluable.StoredValueProvider
import com.yandex.div.internal.widget.tabs.TabTitlesLayoutView
import com.yandex.mobile.ads.impl.a82
import com.yandex.mobile.ads.impl.ad0
import com.yandex.mobile.ads.impl.bf_2
import com.yandex.mobile.ads.impl.dc0
import com.yandex.mobile.ads.impl.df_2
import com.yandex.mobile.ads.impl.f01
import com.yandex.mobile.ads.impl.fg1
import com.yandex.mobile.ads.impl.h03
import com.yandex.mobile.ads.impl.hg1
import com.yandex.mobile.ads.impl.ic0
import com.yandex.mobile.ads.impl.jc3
import com.yandex.mobile.ads.impl.jm1
import com.yandex.mobile.ads.impl.lc0
import com.yandex.mobile.ads.impl.lr0
import com.yandex.mobile.ads.impl.op1
import com.yandex.mobile.ads.impl.q00
import com.yandex.mobile.ads.impl.q13
import com.yandex.mobile.ads.impl.q72
import com.yandex.mobile.ads.impl.wp1
import com.yandex.mobile.ads.impl.x72
import com.yandex.mobile.ads.impl.x80
import com.yandex.mobile.ads.impl.xz0
import com.yandex.mobile.ads.impl.y91
import com.yandex.mobile.ads.impl.yy0
import com.yandex.mobile.ads.impl.z91
import guard.GuardedWork
import history.HistoryListener
import persistence.EventStore
import persistence.Metadata
import persistence.PersistedEvent
import persistence.StoreFunction
import storage.PurchaseStore
import timeout.TimeoutAction
import transport.TransportContext
import upload.Uploader
import java.util.Date
import java.util.stream.Collectors

/**
 * kind picks a branch only in apply, execute, invoke, then and the three-argument a; every other
 * method ignores it and just casts receiver and argument, so a receiver or argument of any other
 * type makes that cast throw ClassCastException.
 */
class q_2(@JvmField val kind: Int, @JvmField val receiver: Any, @JvmField val argument: Any?) :
    OnCancelListener, OnCompleteListener<Boolean?>, FirebaseInAppMessagingDisplay, Continuation<Any?, Any?>,
    StoredValueProvider, TabTitlesLayoutView.OnScrollChangedListener, FirebaseInAppMessagingClickListener,
    com.android.billingclient.api.a_2, com.android.billingclient.api.p_2,
    GuardedWork, StoreFunction, yy0, ic0, wp1, z91, y91 {

    override fun apply(t: Any?): Any? {
        // Kind 13 runs the caller's statement first, then counts rows whose num_attempts reached
        // 16 per transport_name and records that many MAX_RETRIES_REACHED drops for each
        // transport.
        if (kind == 13) {
            val store = receiver as EventStore
            val statement = argument as String
            val database = t as SQLiteDatabase
            database.compileStatement(statement).execute()
            val cursor = database.rawQuery(
                "SELECT COUNT(*), transport_name FROM events WHERE num_attempts >= 16 GROUP BY transport_name",
                null
            )
            try {
                while (cursor.moveToNext()) {
                    val count = cursor.getInt(0)
                    val transportName = cursor.getString(1)
                    store.recordLogEventDropped(
                        count.toLong(), `LogEventDropped$Reason`.MAX_RETRIES_REACHED, transportName
                    )
                }
            } finally {
                cursor.close()
            }
            // Deletion comes after the counting loop; in the reverse order the GROUP BY would find
            // no rows and no drops would be recorded.
            database.compileStatement("DELETE FROM events WHERE num_attempts >= 16").execute()
            return null
        }

        val store = receiver as EventStore
        val transportContext = argument as TransportContext
        val database = t as SQLiteDatabase
        val config = store.config
        // Fills one batch from the context's own priority first, then from the other Priority
        // values in declaration order with whatever room is left; loadBatchSize 200 and 150
        // own-priority events ask the next priority for at most 50, and a full batch ends the
        // loop.
        val events = store.loadEvents(database, transportContext, config.loadBatchSize)
        for (priority in Priority.values()) {
            if (priority != transportContext.priority) {
                val remaining = config.loadBatchSize - events.size
                if (remaining <= 0) {
                    break
                }
                events.addAll(store.loadEvents(database, transportContext.withPriority(priority), remaining))
            }
        }
        val metadataById = HashMap<Long, MutableSet<Metadata>>()
        // Builds a selection such as event_id IN (4,7,9) from the loaded ids, with commas only
        // between items, so a single event gives event_id IN (4).
        val builder = StringBuilder("event_id IN (")
        for (i in 0 until events.size) {
            builder.append((events[i] as PersistedEvent).id)
            if (i < events.size - 1) {
                builder.append(',')
            }
        }
        val selection = builder.append(')')
        val cursor = database.query(
            "event_metadata", arrayOf("event_id", "name", "value"),
            selection.toString(), null, null, null, null
        )
        try {
            while (cursor.moveToNext()) {
                val eventId = cursor.getLong(0)
                // Metadata rows are grouped into one set per event id, created the first time that
                // id appears.
                var set = metadataById[eventId]
                if (set == null) {
                    set = HashSet()
                    metadataById[eventId] = set
                }
                set.add(Metadata(cursor.getString(1), cursor.getString(2)))
            }
        } finally {
            cursor.close()
        }
        // Events without metadata keep their loaded object; every other one is rebuilt with all
        // its name and value pairs and written back at the same position through the iterator, so
        // the returned list keeps load order.
        val iterator = events.listIterator()
        while (iterator.hasNext()) {
            val persisted = iterator.next() as PersistedEvent
            val eventId = persisted.id
            if (!metadataById.containsKey(eventId)) {
                continue
            }
            val eventBuilder = persisted.event.toBuilder()
            for (metadata in metadataById[eventId]!!) {
                eventBuilder.addMetadata(metadata.name, metadata.value)
            }
            val context = persisted.transportContext
            val event = eventBuilder.build()
            iterator.set(PersistedEvent(eventId, context, event))
        }
        return events
    }

    override fun execute(): Any? {
        // Kind 11 deletes the given ids; an empty iterable skips the statement, so no empty IN
        // clause is ever built.
        if (kind == 11) {
            val uploader = receiver as Uploader
            val eventIds = argument as Iterable<*>
            val store = uploader.eventStore as EventStore
            if (eventIds.iterator().hasNext()) {
                val sql = "DELETE FROM events WHERE _id in " + EventStore.toInClause(eventIds)
                store.getDatabase().compileStatement(sql).execute()
            }
            return null
        }

        val uploader = receiver as Uploader
        // Any other kind treats argument as a map from transport name to count and records each
        // count as an INVALID_PAYLOD drop for that transport; keys must be String and values Int
        // or the casts throw.
        for (entry in (argument as HashMap<*, *>).entries) {
            val counter = uploader.eventCounter
            val count = (entry.value as Int).toLong()
            val key = entry.key as String
            (counter as EventStore).recordLogEventDropped(count, `LogEventDropped$Reason`.INVALID_PAYLOD, key)
        }
        return null
    }

    override fun get(key: String): Any? {
        return ExpressionsRuntimeProvider.a(
            receiver as ExpressionsRuntimeProvider, argument as ErrorCollector, key
        )
    }

    override fun displayMessage(
        inAppMessage: InAppMessage,
        displayCallbacks: FirebaseInAppMessagingDisplayCallbacks
    ) {
        com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplay.a(
            receiver as com.google.firebase.inappmessaging.display.FirebaseInAppMessagingDisplay,
            argument as Activity, inAppMessage, displayCallbacks
        )
    }

    override fun messageClicked(inAppMessage: InAppMessage, action: Action) {
        // Every click opens PremiumActivity, whatever the message or action;
        // FLAG_ACTIVITY_NEW_TASK lets the start succeed even though receiver is used only as a
        // Context and need not be an Activity.
        val context: Context = receiver as MyAppIsland
        val activity = argument as Activity
        val myAppIsland = MyAppIsland.instance
        context.startActivity(
            Intent(activity, PremiumActivity::class.java).setFlags(
                Intent.FLAG_ACTIVITY_NEW_TASK
            )
        )
    }

    override fun onCancel() {
        val transition = receiver as Transition
        val runnable = argument as androidx.fragment.app.c_2
        // The transition is cancelled before the runnable runs.
        transition.cancel()
        runnable.run()
    }

    override fun onComplete(task: Task<Boolean?>) {
        MyAccesibilityService.onRemoteConfigComplete(
            receiver as FirebaseRemoteConfig, argument as Context, task
        )
    }

    override fun invoke(value: Any?) {
        val df = value as df_2
        // Kinds 20 to 28 choose which x80.a overload is called through the type argument is cast
        // to; any other kind expects an hg1.
        when (kind) {
            20 -> x80.a(
                receiver as bf_2, argument as jm1, df
            )

            21 -> x80.a(
                receiver as bf_2, argument as fg1, df
            )

            22 -> x80.a(
                receiver as bf_2, argument as q13, df
            )

            23 -> x80.a(
                receiver as bf_2, argument as q00, df
            )

            24 -> x80.a(
                receiver as bf_2, argument as x72, df
            )

            25 -> x80.a(
                receiver as bf_2, argument as List<*>, df
            )

            26 -> x80.a(
                receiver as bf_2, argument as ad0, df
            )

            27 -> x80.a(
                receiver as bf_2, argument as q72, df
            )

            28 -> x80.a(
                receiver as bf_2, argument as jc3, df
            )

            else -> x80.a(
                receiver as bf_2, argument as hg1, df
            )
        }
    }

    override fun then(task: Task<Any?>): Any? {
        // Kind 3 passes a Date and kind 4 a map to the two ConfigFetchHandler helpers, and every
        // other kind forwards argument as a Task to ConfigRealtimeHttpClient.a; the helper's
        // return value becomes the continuation result.
        return if (kind == 3) {
            ConfigFetchHandler.c(
                receiver as ConfigFetchHandler, argument as Date, task
            )
        } else if (kind == 4) {
            ConfigFetchHandler.d(
                receiver as ConfigFetchHandler,
                argument as HashMap<*, *>,
                task
            )
        } else {
            ConfigRealtimeHttpClient.a(
                receiver as ConfigRealtimeHttpClient, argument as Task<*>, task
            )
        }
    }

    override fun a(i1: Int, h: h03?, iss: IntArray?): MutableList<Any?> {
        // Kind 16 passes argument as a String; any other kind needs a nullable IntArray.
        if (kind == 16) {
            return lc0.a(
                receiver as dc0, argument as String, i1, h, iss
            )
        }
        return lc0.a(receiver as dc0, argument as IntArray?, i1, h, iss)
    }

    override fun a(drawable: Drawable) {
        f01.a(receiver as f01, argument as xz0, drawable)
    }

    override fun a(o: Any?, lr: lr0) {
        (receiver as x80).a(argument as a82, o as df_2, lr)
    }

    override fun a(result: com.android.billingclient.api.g_2) {
        val manager = receiver as BillingManager
        val purchase = argument as Purchase
        // Only when result.a is 0 does this run: the product matching the first id from
        // purchase.a() is saved as a one-item list through PurchaseStore.save, then
        // ProductRunnable is posted. Any exception inside, for example from an empty id list,
        // silently skips both steps, and other codes do nothing at all.
        if (result.a == 0) {
            try {
                val product = manager.getProductById(purchase.a().get(0) as String)
                val arrayList = ArrayList<Any?>()
                arrayList.add(product)
                val savedPurchases = PurchaseStore.purchases
                PurchaseStore.save(manager.context, arrayList)
                BillingManager.getMainHandler().post(ProductRunnable(manager, product, 0))
            } catch (e: Exception) {
            }
        }
    }

    override fun onScrolled() {
        DivTabsBinder.c(receiver as DivTabsBinder, argument as BindingContext)
    }

    override fun onProductDetailsResponse(
        result: com.android.billingclient.api.g_2,
        list: MutableList<com.android.billingclient.api.o_2>
    ) {
        val manager = receiver as BillingManager
        val productType = argument as String
        // A result.a other than 0 skips all of this and posts ResultRunnable with the result, at
        // the end of the method.
        if (result.a == 0) {
            // An empty details list posts ManagerRunnable(manager, 3) and returns before any query
            // is made; the cast requires the list to be an ArrayList.
            if ((list as ArrayList<*>).isEmpty()) {
                BillingManager.getMainHandler().post(ManagerRunnable(manager, 3))
                return
            }
            // Each details object is turned into a product by manager.toProduct, and the whole
            // converted list is appended to manager.products.
            val products = list.stream().map { details -> manager.toProduct(details) }
                .collect(Collectors.toList())
            manager.products.addAll(products)

            // Only the product types "subs" and "inapp" post the converted list to the main
            // handler.
            if (productType == "subs" || productType == "inapp") {
                BillingManager.getMainHandler().post(androidx.appcompat.app.v_2(10, manager, products))
            }

            val client = manager.billingClient
            val historyListener: com.android.billingclient.api.q_2 = HistoryListener(manager, 1)
            val isReady = client.b()
            var purchaseEventPayload: zzjz? = null
            var stateEventPayload: zzkd? = null
            // When b() is false, y(2, 11, ...) gets p0_2.k and the listener is called at once with
            // it and null. Otherwise the history query goes through d_2.i with 30000L and a
            // TimeoutAction, and a null return logs client.j() through y(25, 11, ...) and reports
            // it to the listener the same way.
            if (!isReady) {
                val notReady = com.android.billingclient.api.p0_2.k
                client.y(2, 11, notReady)
                historyListener.onPurchaseHistoryResponse(notReady, null)
            } else if (com.android.billingclient.api.d_2.i(
                    com.android.billingclient.api.w_2(client, "inapp", historyListener, 3),
                    30000L, TimeoutAction(7, client, historyListener), client.w(), client.m()
                ) == null
            ) {
                val failure = client.j()
                client.y(25, 11, failure)
                historyListener.onPurchaseHistoryResponse(failure, null)
            }

            // The "inapp" purchases query is issued whatever the history step returned, and its
            // answer goes to PurchasesListener variant 1.
            val purchasesClient = manager.billingClient
            val inAppParams = com.android.billingclient.api.h_2(1)
            inAppParams.c = "inapp"
            purchasesClient.d(inAppParams.a(), PurchasesListener(manager, 1))

            val featureClient = manager.billingClient
            val support: com.android.billingclient.api.g_2
            // support is p0_2.k when b() is false, and otherwise p0_2.j or p0_2.m depending on
            // featureClient.j. A non-zero support.a is passed to n() in a payload carrying
            // support.a, support.b, 9, 5 and 2, and a zero code goes to o() in a smaller payload;
            // if building a payload throws, the error is logged and null is passed on.
            if (!featureClient.b()) {
                support = com.android.billingclient.api.p0_2.k
                if (support.a != 0) {
                    featureClient.y(2, 5, support)
                } else {
                    featureClient.A(5)
                }
            } else {
                val okResult = com.android.billingclient.api.p0_2.a
                support = if (featureClient.j) {
                    com.android.billingclient.api.p0_2.j
                } else {
                    com.android.billingclient.api.p0_2.m
                }
                if (support.a != 0) {
                    val loggerLevel = com.android.billingclient.api.n0_2.a
                    try {
                        val payloadBuilder = zzjz.zzc()
                        val resultBuilder = zzki.zzc()
                        resultBuilder.zzn(support.a)
                        resultBuilder.zzm(support.b)
                        resultBuilder.zzo(9)
                        payloadBuilder.zza(resultBuilder)
                        payloadBuilder.zzn(5)
                        val detailsBuilder = zzlb.zzc()
                        detailsBuilder.zza(2)
                        payloadBuilder.zzm(detailsBuilder.zzf() as zzlb)
                        purchaseEventPayload = payloadBuilder.zzf() as zzjz
                    } catch (e: Exception) {
                        zze.zzm("BillingLogger", "Unable to create logging payload", e)
                    }
                    featureClient.n(purchaseEventPayload)
                } else {
                    val loggerLevel = com.android.billingclient.api.n0_2.a
                    try {
                        val payloadBuilder = zzkd.zzc()
                        payloadBuilder.zzn(5)
                        val detailsBuilder = zzlb.zzc()
                        detailsBuilder.zza(2)
                        payloadBuilder.zza(detailsBuilder.zzf() as zzlb)
                        stateEventPayload = payloadBuilder.zzf() as zzkd
                    } catch (e: Exception) {
                        zze.zzm("BillingLogger", "Unable to create logging payload", e)
                    }
                    featureClient.o(stateEventPayload)
                }
            }

            val code = support.a
            val supported = SupportState.SUPPORTED
            // support.a maps to SupportState: -1 gives DISCONNECTED, 0 gives SUPPORTED, and any
            // other code such as 3 gives NOT_SUPPORTED. Only SUPPORTED issues the "subs" purchases
            // query, whose answer goes to PurchasesListener variant 2.
            val state = if (code != -1) {
                if (code != 0) SupportState.NOT_SUPPORTED else supported
            } else {
                SupportState.DISCONNECTED
            }
            if (state == supported) {
                val subsClient = manager.billingClient
                val subsParams = com.android.billingclient.api.h_2(1)
                subsParams.c = "subs"
                subsClient.d(subsParams.a(), PurchasesListener(manager, 2))
            }
            return
        }
        BillingManager.getMainHandler().post(ResultRunnable(manager, result, 0))
    }

    override fun a(s: String) {
        op1.a(receiver as op1, argument as String, s)
    }
}
