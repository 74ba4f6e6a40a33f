/*
 * Runs one of many unrelated short jobs behind a single suspend lambda type, chosen by caseId:
 * building call-history rows, starting the ads SDK, updating the media notch, opening or reading
 * notifications, reading a preference, filtering an app list, wiring the popup list with ads, and
 * looking up an app icon. A caller fills two untyped slots, argument and contextValue, and each
 * case casts them to the classes it expects, so a slot of the wrong class fails with
 * ClassCastException inside that case. invoke goes through create to get a fresh copy bound to the
 * caller's continuation, then runs invokeSuspend on that copy at once. No case suspends, so
 * results come straight back from invoke.
 */
@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE", "UNCHECKED_CAST")

package app.callhistory

import android.app.ActivityOptions
import android.app.Notification
import android.app.PendingIntent
import android.content.Context
import android.content.res.Resources
import android.graphics.Bitmap
import android.os.Build
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.Models.AppsDataModel
import com.zentenix.notchscreenview.Models.NotificationData
import com.zentenix.notchscreenview.activity.AppShortcutActivity
import com.zentenix.notchscreenview.activity.DisablePopupsActivity
import com.zentenix.notchscreenview.activity.MusicActivity
import com.zentenix.notchscreenview.languageutils.MyUtils
import com.zentenix.notchscreenview.service.BitmapCallback
import com.google.android.gms.ads.MobileAds
import config.AdConfig
import ads.AdInitListener
import ads.AdLoaderHelper
import ads.FacebookAdLoader
import app.keywords.PreferenceStore
import app.listeners.DisablePopupsAdapter
import app.notch.AudioManagerHolder
import app.notch.MediaHolder
import app.notch.NotchLayoutAnimator
import app.notch.NotchViewHolder
import comparators.ComparatorFactory
import yandex.YandexAdLoader
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.suspendCoroutineUninterceptedOrReturn
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlin.jvm.internal.Ref
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Suspend body shared by several call sites; [caseId] selects which body runs.
 */
internal class MultiCaseSuspendLambda(
    val caseId: Int,
    val argument: Any?,
    val contextValue: Any?,
    completion: Continuation<*>?,
) : SuspendLambda(
    2,
    completion as Continuation<Any?>?,
), suspend (Any?) -> Any? {

    /** Form used by the launch sites: (contextValue, argument, completion, caseId). */
    constructor(contextValue: Any?, argument: Any?, completion: Continuation<*>?, caseId: Int) :
        this(caseId, argument, contextValue, completion)

    /** Form used by the launch sites: (contextValue, argument, caseId). */
    constructor(contextValue: Any?, argument: Any?, caseId: Int) :
        this(caseId, argument, contextValue, null)

    /**
     * Builds the copy that invoke runs, with the same caseId and the continuation to resume. Every
     * listed case carries argument and contextValue over unchanged except case 3, where the value
     * handed to invoke takes the place of contextValue. Any caseId not listed, 16 included, yields
     * a copy with caseId 16, which is the icon lookup branch.
     */
    public override fun create(value: Any?, completion: Continuation<*>): Continuation<Unit> {
        return when (caseId) {
            0 -> MultiCaseSuspendLambda(0, argument, contextValue, completion)
            1 -> MultiCaseSuspendLambda(1, argument, contextValue, completion)
            2 -> MultiCaseSuspendLambda(2, argument, contextValue, completion)
            3 -> MultiCaseSuspendLambda(3, argument, value, completion)
            4 -> MultiCaseSuspendLambda(4, argument, contextValue, completion)
            7 -> MultiCaseSuspendLambda(7, argument, contextValue, completion)
            8 -> MultiCaseSuspendLambda(8, argument, contextValue, completion)
            9 -> MultiCaseSuspendLambda(9, argument, contextValue, completion)
            10 -> MultiCaseSuspendLambda(10, argument, contextValue, completion)
            11 -> MultiCaseSuspendLambda(11, argument, contextValue, completion)
            12 -> MultiCaseSuspendLambda(12, argument, contextValue, completion)
            13 -> MultiCaseSuspendLambda(13, argument, contextValue, completion)
            14 -> MultiCaseSuspendLambda(14, argument, contextValue, completion)
            15 -> MultiCaseSuspendLambda(15, argument, contextValue, completion)
            else -> MultiCaseSuspendLambda(16, argument, contextValue, completion)
        } as Continuation<Unit>
    }

    /**
     * The body runs in place on the calling thread. No branch returns COROUTINE_SUSPENDED, so
     * whatever invokeSuspend returns becomes the result of invoke directly.
     */
    public override suspend fun invoke(p1: Any?): Any? =
        suspendCoroutineUninterceptedOrReturn { cont ->
            (create(p1, cont) as MultiCaseSuspendLambda).invokeSuspend(Result.success(Unit))
        }

    /**
     * The incoming result is never read. Each branch reads only its own two slots and returns
     * Unit, a computed value, or null where a required input is absent.
     */
    public override fun invokeSuspend(`$result`: Result<Any?>): Any? {
        when (caseId) {
            // Hands the call list to the adapter as it is, with no grouping.
            0 -> {
                (contextValue as CallAdapter).submitList(argument as List<CallRecord>)
                return Unit
            }
            1 -> {
                // Mixed list for the adapter: a Header for each day, followed by that day's
                // CallItem rows, with the newest day first.
                val items = mutableListOf<Any>()
                // This is the pattern expected in CallRecord.time. The second format keeps only
                // the day, so all records of one day share a key.
                val isoFormat = SimpleDateFormat(
                    "yyyy-MM-dd HH:mm",
                    Locale.getDefault(),
                )
                val dayFormat = SimpleDateFormat(
                    "yyyy-MM-dd",
                    Locale.getDefault(),
                )
                val callRecords = argument as List<CallRecord>
                // Spaces are stripped before grouping, so a number stored with and without spaces
                // counts as one caller and yields one row.
                val grouped = callRecords.groupBy { it.number.replace(" ", "") }
                val combinedList = mutableListOf<Pair<CallRecord, Int>>()
                for ((k, v) in grouped) {
                    // Only the first record of the sorted group becomes the row. The rest only
                    // feed the missed count below.
                    val sortedList = v.sortedWith(ComparatorFactory(6))
                    val mostRecent = sortedList.firstOrNull() ?: continue
                    // count is the length of the run of "Missed Call" records at the head of the
                    // sorted group, and it stops at the first other status. For Missed, Missed,
                    // other, Missed the count is 2. For Missed, other it is 1, which is stored as
                    // 0, so a single missed call shows no counter. A group whose first record is
                    // not missed also gets 0.
                    if (mostRecent.status == "Missed Call") {
                        var count = 1
                        var i = 1
                        while (i < sortedList.size) {
                            if (sortedList[i].status == "Missed Call" && sortedList[i].number.replace(
                                    " ",
                                    "",
                                ) == k
                            ) {
                                count++
                            } else {
                                break
                            }
                            i++
                        }
                        // Each number therefore contributes exactly one pair to combinedList.
                        combinedList.add(Pair(mostRecent, if (count > 1) count else 0))
                    } else {
                        combinedList.add(Pair(mostRecent, 0))
                    }
                }
                // A time that parses is keyed by its day in yyyy-MM-dd form. A time that fails to
                // parse keeps its raw string as the key and so gets a header of its own.
                val groupedByDate = combinedList.groupBy { (record, _) ->
                    try {
                        dayFormat.format(isoFormat.parse(record.time)!!)
                    } catch (e: Exception) {
                        record.time
                    }
                }
                // yyyy-MM-dd strings sort the same way as the dates they name, so descending order
                // puts the newest day first. Raw fallback keys fall among them by plain string
                // comparison.
                val sortedKeys = groupedByDate.keys.sortedDescending()
                val parent = contextValue as CallHistoryAdapter
                sortedKeys.forEach { dateKey ->
                    val context = parent.context
                    val fmt = SimpleDateFormat(
                        "yyyy-MM-dd",
                        Locale.getDefault(),
                    )
                    // A key that does not parse as a day is shown unchanged as the header text.
                    val parsedDate = try {
                        fmt.parse(dateKey)
                    } catch (e: Exception) {
                        null
                    }
                    val title = if (parsedDate == null) {
                        dateKey
                    } else {
                        // Both YEAR and DAY_OF_YEAR are compared, so the same day of the year in
                        // another year is not called today.
                        val today = Calendar.getInstance()
                        val targetDate = Calendar.getInstance().apply { time = parsedDate }
                        if (today.get(Calendar.YEAR) == targetDate.get(Calendar.YEAR) &&
                            today.get(Calendar.DAY_OF_YEAR) == targetDate.get(Calendar.DAY_OF_YEAR)
                        ) {
                            MyUtils.getRealStringFromOtherLanguage(
                                context,
                                R.string.today,
                            )
                        } else {
                            // Calendar.add rolls over the year. When today is the first day of a
                            // year, yesterday becomes the last day of the previous year, and the
                            // YEAR check still matches.
                            val yesterday = Calendar.getInstance().apply {
                                time = today.time
                                add(
                                    Calendar.DAY_OF_YEAR,
                                    -1,
                                )
                            }
                            if (yesterday.get(Calendar.YEAR) == targetDate.get(Calendar.YEAR) &&
                                yesterday.get(Calendar.DAY_OF_YEAR) == targetDate.get(Calendar.DAY_OF_YEAR)
                            ) {
                                MyUtils.getRealStringFromOtherLanguage(
                                    context,
                                    R.string.yesterday,
                                )
                            } else {
                                // Days older than yesterday get a day, short month and year label
                                // in the device locale.
                                SimpleDateFormat(
                                    "dd MMM, yyyy",
                                    Locale.getDefault(),
                                ).format(parsedDate)
                            }
                        }
                    }
                    items.add(Header(date = title))
                    val group = groupedByDate[dateKey]
                    if (group != null) {
                        // Rows within a day are ordered by ComparatorFactory(7), and each keeps
                        // the missed count worked out above.
                        val sorted = group.sortedWith(ComparatorFactory(7))
                        sorted.forEach { (record, count) ->
                            items.add(CallItem(call = record, missedCallCount = count))
                        }
                    }
                }
                return items
            }
            2 -> {
                // Uses the same day keys, ordering and header titles as case 1, but lists every
                // record instead of one per number.
                val items = mutableListOf<Any>()
                val isoFormat = SimpleDateFormat(
                    "yyyy-MM-dd HH:mm",
                    Locale.getDefault(),
                )
                val dayFormat = SimpleDateFormat(
                    "yyyy-MM-dd",
                    Locale.getDefault(),
                )
                val callRecords = argument as List<CallRecord>
                // Records are grouped by day only, with no merging per number.
                val grouped = callRecords.groupBy { record ->
                    try {
                        dayFormat.format(isoFormat.parse(record.time)!!)
                    } catch (e: Exception) {
                        record.time
                    }
                }
                val sortedKeys = grouped.keys.sortedDescending()
                val parent = contextValue as CallHistoryAdapter2
                sortedKeys.forEach { dateKey ->
                    val context = parent.userCallHistory
                    val fmt = SimpleDateFormat(
                        "yyyy-MM-dd",
                        Locale.getDefault(),
                    )
                    val parsedDate = try {
                        fmt.parse(dateKey)
                    } catch (e: Exception) {
                        null
                    }
                    val title = if (parsedDate == null) {
                        dateKey
                    } else {
                        val today = Calendar.getInstance()
                        val targetDate = Calendar.getInstance().apply { time = parsedDate }
                        if (today.get(Calendar.YEAR) == targetDate.get(Calendar.YEAR) &&
                            today.get(Calendar.DAY_OF_YEAR) == targetDate.get(Calendar.DAY_OF_YEAR)
                        ) {
                            MyUtils.getRealStringFromOtherLanguage(
                                context,
                                R.string.today,
                            )
                        } else {
                            val yesterday = Calendar.getInstance().apply {
                                time = today.time
                                add(
                                    Calendar.DAY_OF_YEAR,
                                    -1,
                                )
                            }
                            if (yesterday.get(Calendar.YEAR) == targetDate.get(Calendar.YEAR) &&
                                yesterday.get(Calendar.DAY_OF_YEAR) == targetDate.get(Calendar.DAY_OF_YEAR)
                            ) {
                                MyUtils.getRealStringFromOtherLanguage(
                                    context,
                                    R.string.yesterday,
                                )
                            } else {
                                SimpleDateFormat(
                                    "dd MMM, yyyy",
                                    Locale.getDefault(),
                                ).format(parsedDate)
                            }
                        }
                    }
                    // HeaderItem and CallItem2 are the row types this adapter takes, in place of
                    // Header and CallItem.
                    items.add(HeaderItem(headerDate = title))
                    val group = grouped[dateKey]
                    if (group != null) {
                        // Each record stays a separate CallItem2, with no missed count.
                        val sorted = group.sortedWith(ComparatorFactory(8))
                        sorted.forEach { record ->
                            items.add(CallItem2(callRecord = record))
                        }
                    }
                }
                return items
            }
            3 -> {
                throw NullPointerException()
            }
            4 -> {
                // Failures while starting initialization are not rethrown. Both handlers complete
                // the deferred unless it is already completed, so the deferred is not left without a
                // value when initialize throws.
                val deferred = argument as kotlinx.coroutines.CompletableDeferred<Unit>
                try {
                    // The application context is passed rather than the caller's, and
                    // AdInitListener receives the deferred. On a normal start this branch does not
                    // complete the deferred itself, and it returns Unit right after the call
                    // without waiting.
                    MobileAds.initialize(
                        (contextValue as Context).applicationContext,
                        AdInitListener(deferred),
                    )
                } catch (ignored: Resources.NotFoundException) {
                    if (!deferred.isCompleted) deferred.complete(Unit)
                } catch (ignored: Exception) {
                    if (!deferred.isCompleted) deferred.complete(Unit)
                }
                return Unit
            }
            // Cases 5 and 6 of the decompiled class were library internals (permission-state
            // comparisons) that no app code starts; they are left out.
            7 -> {
                // The ref holds the playback position and contextValue holds the track length,
                // both in milliseconds as the division by 1000 below shows. Either one may be
                // null.
                val elapsed = argument as Ref.ObjectRef<Long?>
                val durationMs = contextValue as Long?
                if (MediaHolder.isRemainingTimeShown) {
                    // Remaining time is the length minus the position, with a null position
                    // counted as 0 and a null length giving 0 outright. The shown text gets a
                    // leading minus sign.
                    val remainingMs = if (durationMs != null) durationMs - (elapsed.element ?: 0L) else 0L
                    NotchViewHolder.titleText?.text = "-${com.bumptech.glide.c_2.n(remainingMs)}"
                } else {
                    NotchViewHolder.titleText?.text = com.bumptech.glide.c_2.n(durationMs)
                }
                NotchViewHolder.currentDuration?.text = com.bumptech.glide.c_2.n(elapsed.element)
                // The seek bar works in whole seconds, and integer division drops the remainder. A
                // length of 215500 ms gives a max of 215, and a position of 61999 ms gives
                // progress 61. A null length or position counts as 0.
                NotchViewHolder.seekBar?.max = ((durationMs ?: 0L) / 1000).toInt()
                NotchViewHolder.seekBar?.progress =
                    ((elapsed.element ?: 0L) / 1000).toInt()
                return Unit
            }
            8 -> {
                // Returns whatever cacheBitmap returns for this context and bitmap.
                return MediaHolder.cacheBitmap(
                    contextValue as Context,
                    argument as Bitmap,
                )
            }
            9 -> {
                // Nothing plays when the record is null or its name is null or empty. Any
                // exception from playback or the collapse is swallowed, and the branch still
                // returns Unit.
                val call = contextValue as CallRecord?
                if (call != null) {
                    try {
                        call.name?.let { voiceName ->
                            if (voiceName.isNotEmpty()) {
                                AudioManagerHolder.playAudio(
                                    argument as Context,
                                    voiceName,
                                    call.number,
                                    call.duration,
                                )
                                // The secondary layout collapses only after playAudio returns
                                // without throwing.
                                NotchLayoutAnimator.collapseSecondaryLayout()
                            }
                        }
                    } catch (e: Exception) {
                    }
                }
                return Unit
            }
            10 -> {
                // argument is the context used to start activities, and contextValue is the
                // NotificationData whose content intent is opened.
                val ctx = argument as Context?
                // Falls back to launching the creator app; null when it cannot be started.
                fun launchCreator(pi: PendingIntent): Unit? {
                    // Used when the content intent has been cancelled: it starts the creator
                    // package's launch intent instead. It returns null if the creator package, its
                    // launch intent or the context is missing.
                    val creator = pi.creatorPackage ?: return null
                    val launch = ctx?.packageManager?.getLaunchIntentForPackage(creator)
                    if (launch == null || ctx == null) return null
                    ctx.startActivity(launch)
                    return Unit
                }
                try {
                    val notificationData = contextValue as NotificationData
                    // A missing status bar notification, notification or content intent makes the
                    // branch return null instead of Unit.
                    val sbn = notificationData.statusBarNotification ?: return@invokeSuspend null
                    val notification = sbn.notification ?: return@invokeSuspend null
                    val pendingIntent: PendingIntent? = notification.contentIntent
                    // On Android 14 and later the intent is sent with options that allow a
                    // background activity start. Older versions send it plainly.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
                        val options = ActivityOptions.makeBasic()
                        options.setPendingIntentBackgroundActivityStartMode(
                            ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED,
                        )
                        if (pendingIntent == null) return@invokeSuspend null
                        try {
                            pendingIntent.send(options.toBundle())
                        } catch (e: PendingIntent.CanceledException) {
                            // A cancelled intent returns launchCreator's result: Unit when the
                            // creator app was started, null otherwise.
                            return launchCreator(pendingIntent)
                        }
                    } else {
                        if (pendingIntent == null) return@invokeSuspend null
                        try {
                            pendingIntent.send()
                        } catch (e: PendingIntent.CanceledException) {
                            return launchCreator(pendingIntent)
                        }
                    }
                } catch (e: Exception) {
                }
                // Unit is also returned when an unexpected exception was swallowed above.
                return Unit
            }
            11 -> {
                // Returns the strings collectText gathers from the notification's expanded view,
                // or from its normal view when no expanded view is set.
                val ctx = argument as Context
                val out = mutableListOf<String>()
                try {
                    val notification = contextValue as Notification
                    var remoteContent = notification.bigContentView
                    if (remoteContent == null) {
                        remoteContent = notification.contentView
                    }
                    if (remoteContent != null) {
                        // The FrameLayout serves only as the parent for inflating the remote
                        // views. The inflated view is read for text and is never shown.
                        val parent = FrameLayout(ctx)
                        val recycled = remoteContent.apply(ctx, parent)
                        NotchViewHolder.collectText(recycled, out)
                    }
                } catch (e: Exception) {
                    // On failure the strings collected so far are still returned, so the list may
                    // be partial or empty. It is also empty when neither view is set.
                    e.printStackTrace()
                }
                return out
            }
            12 -> {
                // Delivers the bitmap to the callback. The callback's own result is not passed
                // back.
                val onLoaded = contextValue as BitmapCallback
                onLoaded.invoke(argument as Bitmap)
                return Unit
            }
            13 -> {
                // The IntRef's current value is passed together with the "y_coordinate" key, and
                // the int from PreferenceStore is returned boxed as the result.
                val code = (argument as Ref.IntRef).element
                return PreferenceStore.getInt(
                    contextValue as Context,
                    code,
                    "y_coordinate",
                )
            }
            14 -> {
                // contextValue is the freshly loaded app list, and argument is the activity whose
                // lists and views are updated.
                val tempList = contextValue as ArrayList<AppsDataModel>
                val activity = argument as AppShortcutActivity
                val selectedList = activity.appList
                try {
                    // The not-found label is shown only when the loaded list is empty. A failure
                    // while touching the binding is ignored, and filtering still goes on.
                    if (tempList.isEmpty()) {
                        try {
                            val b = activity.binding
                            if (b != null) {
                                b.txtNoFound.setVisibility(View.VISIBLE)
                            }
                        } catch (e: Exception) {
                        }
                    } else {
                        try {
                            val b = activity.binding
                            if (b != null) {
                                b.txtNoFound.setVisibility(View.GONE)
                            }
                        } catch (e: Exception) {
                        }
                    }
                    // Apps whose appName matches any entry in selectedApps are dropped. For a
                    // loaded list A, B, C with B already selected, allApps becomes A, C and those
                    // two are appended to appList. If selectedApps is null, the !! throws, the
                    // outer catch swallows it, and neither list changes.
                    val filtered = tempList.filter { app ->
                        val currentSelected = activity.selectedApps
                        currentSelected!!.none { it.appName == app.appName }
                    }.toMutableList()
                    activity.allApps = filtered
                    selectedList.addAll(filtered)
                    // Sorting is skipped for zero or one entry, since the order cannot change.
                    if (selectedList.size > 1) {
                        selectedList.sortWith(ComparatorFactory(16))
                    }
                } catch (e: Exception) {
                }
                return Unit
            }
            15 -> {
                // contextValue is the activity holding the loaded app data, and argument is the
                // context handed to the adapter.
                val ctx = contextValue as DisablePopupsActivity
                val load = ctx.appData
                val activity = ctx
                // The adapter is built from the loaded names, icons, packages and expand states.
                // It is stored on the activity before being attached, so the attach call reads it
                // back from there.
                val adapter = DisablePopupsAdapter(
                    activity = activity,
                    context = argument as Context,
                    allAppListName = load.names,
                    allAppListIcone = load.icons,
                    allAppPackage = load.packages,
                    isExpandArrayList = load.expandStates,
                )
                activity.adapter = adapter
                val b = activity.binding
                // The adapter is attached here, then the loading placeholder is hidden (the shimmer
                // recycler's own fields of the older layout; this layout keeps it in shimmerList).
                b?.recycler?.setAdapter(activity.adapter)
                val b2 = activity.binding
                b2?.shimmerList?.visibility = View.GONE
                val b3 = activity.binding
                if (b3 != null) {
                    // The empty label is made visible only when no package was loaded.
                    b3.emptyText.setVisibility(
                        if (load.packages.isNullOrEmpty()) View.VISIBLE else View.GONE,
                    )
                }
                // Ads load only when at least one package was loaded, and at most once per
                // activity instance. adsLoaded is set before the attempt, so a failed attempt is
                // not retried.
                if (!load.packages.isNullOrEmpty()) {
                    if (!activity.adsLoaded) {
                        activity.adsLoaded = true
                        try {
                            // Provider choice: Yandex when AdConfig says so, an AdLoaderHelper
                            // banner for "google", FacebookAdLoader.load for "fb", and
                            // FacebookAdLoader.loadBanner for any other value, empty included. Any
                            // exception from these loaders is swallowed.
                            if (AdConfig.isYandex(activity)) {
                                YandexAdLoader.load(
                                    activity,
                                    activity.findViewById(R.id.parentYandNative),
                                    activity.findViewById(R.id.frameYandNative),
                                    false,
                                )
                            } else {
                                if (!TextUtils.isEmpty(
                                        AdConfig.provider(),
                                    ) &&
                                    AdConfig.provider() == "google"
                                ) {
                                    AdLoaderHelper.showBannerAd(
                                        activity,
                                        activity.findViewById(R.id.framSmall),
                                        activity.findViewById(R.id.rlBanner),
                                        1,
                                        false,
                                    )
                                } else {
                                    if (!TextUtils.isEmpty(
                                            AdConfig.provider(),
                                        ) &&
                                        AdConfig.provider() == "fb"
                                    ) {
                                        FacebookAdLoader.load(
                                            activity,
                                            activity.findViewById(R.id.relFasBanner),
                                            activity.findViewById(R.id.framefbattach),
                                            activity.findViewById(R.id.nativelayfbsLayout),
                                            null,
                                            null,
                                        )
                                    } else {
                                        FacebookAdLoader.loadBanner(
                                            activity,
                                            activity.findViewById(R.id.rlBanner),
                                            activity.findViewById(R.id.framSmall),
                                            1,
                                        )
                                    }
                                }
                            }
                        } catch (e: Exception) {
                        }
                    }
                    return Unit
                }
                return Unit
            }
            else -> {
                // Default branch, reached by caseId 16 and any unlisted id. It looks up the icon
                // of the package named by contextValue and returns null when that name is null.
                val pkg = contextValue as String? ?: return@invokeSuspend null
                val activity = argument as MusicActivity
                return try {
                    // getApplicationIcon throws when the package is not installed. That exception
                    // and any other one yield null.
                    activity.packageManager?.getApplicationIcon(pkg)
                } catch (e: Exception) {
                    null
                }
            }
        }
    }
}
