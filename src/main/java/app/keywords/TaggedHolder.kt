/*
 * Holds a kind number plus two untyped slots, primary and secondary, whose meaning is set by the
 * constructor that built the instance. Each method casts the slots to the types it expects, so a
 * method only works on instances built by the matching constructor; otherwise a ClassCastException
 * or NullPointerException follows. The roles include a header map that merges lazily, a grouped
 * LRU map (kind 21: a head sentinel node plus a key-to-node HashMap), a frame logger (kind 6:
 * Logger and Level), task-queue cleanup, download fetch callbacks, dialog button binding and
 * animation parameter holding. The kind number itself is only read by toString and onComplete.
 */
package app.keywords

import android.content.Context
import android.view.WindowInsetsAnimation
import android.widget.TextView
import androidx.compose.runtime.m0_2
import androidx.compose.ui.unit.LayoutDirection
import adapters.BatteryNotchViewHolder
import app.graphics.DrawTarget
import app.premium.RequestState
import com.zentenix.notchscreenview.Models.BatteryNotchModel
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.languageutils.MyUtils
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.google.android.gms.tasks.TaskCompletionSource
import io.grpc.okhttp.internal.framed.ErrorCode
import okio.ByteString
import ui.drawing.AnimationState
import ui.unit.DensityScope
import engine.DownloadJob
import java.util.EnumMap
import java.util.IdentityHashMap
import java.util.Locale
import java.util.concurrent.ScheduledFuture
import java.util.concurrent.atomic.AtomicLong
import java.util.logging.Level
import java.util.logging.Logger
import kotlin.jvm.internal.Ref

class TaggedHolder : ContinuationState, OnCompleteListener<Any?>,
    com.bumptech.glide.load.data.d_2, AnimationController {
    /**
     * Set once by a constructor. It picks the branch in constructor(kind), toString and
     * onComplete.
     */
    val kind: Int
    var primary: Any? = null
    var secondary: Any? = null

    constructor(kind: Int, primary: Any?, secondary: Any?) {
        this.kind = kind
        this.primary = primary
        this.secondary = secondary
    }

    /**
     * The flag is ignored; both slots stay null.
     */
    constructor(kind: Int, flag: Boolean) {
        this.kind = kind
    }

    /**
     * Builds kind 15 from a kind-15 source: it keeps the URL and wraps the source's builder in a
     * MultiHolder. toString prints this URL.
     */
    constructor(other: TaggedHolder) {
        this.kind = 15
        this.primary = other.primary as url.RequestUrl?
        val builder = other.secondary as com.android.billingclient.api.m_2
        this.secondary = app.multi.MultiHolder(builder)
    }

    /**
     * Slot order here is the reverse of the parameter order: value goes to primary and the request
     * to secondary.
     */
    constructor(request: engine.DownloadRequest, value: Any?, kind: Int) {
        this.kind = kind
        this.secondary = request
        this.primary = value
    }

    /**
     * The flag is ignored; this gives an empty kind 7.
     */
    constructor(flag: Boolean) {
        this.kind = 7
    }

    constructor(kind: Int) {
        this.kind = kind
        // Kind 5 gets two empty lists; kind 6 gets a logger and level for the log methods; kind 21
        // gets the LRU sentinel and map; kind 23 gets two zeroed counters; every other kind gets
        // fresh AnimationParams.
        when (kind) {
            5 -> {
                this.primary = ArrayList<Any?>()
                this.secondary = ArrayList<Any?>()
                return
            }

            // The logger is named after FrameLogger and logs at FINE, so the frame log methods
            // format nothing unless that logger has FINE enabled.
            6 -> {
                val level = Level.FINE
                val logger = Logger.getLogger(framelog.FrameLogger::class.java.name)
                checks.Preconditions.checkNotNull(level, "level")
                this.secondary = level
                checks.Preconditions.checkNotNull(logger, "logger")
                this.primary = logger
                return
            }

            7 -> {
                this.primary = null
                this.secondary = null
                return
            }

            21 -> {
                // The sentinel carries a null key. put2, getValue, evictOldest and toString all
                // treat it as both ends of the list.
                this.primary = lru.LruNode(null as lru.CacheKey?)
                this.secondary = HashMap<Any?, Any?>()
                return
            }

            23 -> {
                this.primary = AtomicLong()
                this.secondary = AtomicLong()
                return
            }

            else -> {
                this.primary = animation.AnimationParams()
                this.secondary = null
                return
            }
        }
    }

    /**
     * Kind 4 pairs fresh params with a value that setAnimationParams later returns.
     */
    constructor(value: com.airbnb.lottie.f0_2) {
        this.kind = 4
        this.primary = animation.AnimationParams()
        this.secondary = value
    }

    /**
     * Kind 12 keeps only an AnimationState; the density, direction, duration and target setters
     * write into its params.
     */
    constructor(state: AnimationState) {
        this.kind = 12
        this.secondary = state
    }

    /**
     * Kind 1 starts with base headers only. secondary stays null until putMetadata adds overrides.
     */
    constructor(headers: rpc.Headers) {
        this.kind = 1
        this.primary = headers
    }

    constructor(status: rpc.Status, value: Any?) {
        this.kind = 2
        checks.Preconditions.checkNotNull(status, "status")
        this.primary = status
        this.secondary = value
    }

    /**
     * Kind 3 pairs a cancel flag holder with the future that cancelFuture stops.
     */
    constructor(holder: rpc.CancelableHolder, future: ScheduledFuture<*>) {
        this.kind = 3
        this.primary = holder
        checks.Preconditions.checkNotNull(future, "future")
        this.secondary = future
    }

    /**
     * Kind 16 converts both platform insets; toString prints them as lower and upper.
     */
    constructor(bounds: WindowInsetsAnimation.Bounds) {
        this.kind = 16
        this.primary = insets.Insets2.fromPlatform(bounds.lowerBound)
        this.secondary = insets.Insets2.fromPlatform(bounds.upperBound)
    }

    /**
     * Kind 13 requires lower.value <= upper.value; equal values are allowed. Otherwise it throws
     * IllegalArgumentException with no message.
     */
    constructor(lower: limits.Limit, upper: limits.Limit) {
        this.kind = 13
        if (!(lower.value <= upper.value)) {
            throw IllegalArgumentException()
        }
        this.primary = lower
        this.secondary = upper
    }

    /**
     * Despite the name, this stores the density on the kind-12 AnimationState's params.
     */
    fun setAnimationType(density: DensityScope) {
        (this.secondary as AnimationState).params.density =
            density
    }

    fun setLayoutDirection(layoutDirection: LayoutDirection) {
        (this.secondary as AnimationState).params.layoutDirection =
            layoutDirection
    }

    fun setAnimationDuration(duration: Long) {
        (this.secondary as AnimationState).params.duration =
            duration
    }

    /**
     * Merges the metadata map over the base headers. Only keys missing from the map are copied in,
     * so values already in the map win. Keys are compared by identity, not equals: base {a:1, b:2}
     * plus added {a:9} gives {a:9, b:2} only if both use the same a object.
     */
    fun buildHeaders(): rpc.Headers {
        val map = this.secondary as IdentityHashMap<rpc.HeaderName, Any?>?
        if (map != null) {
            for (entry in (this.primary as rpc.Headers).map.entries) {
                if (!map.containsKey(entry.key)) {
                    map.put(entry.key, entry.value)
                }
            }
            // Storing the merged result and clearing the map makes later calls return the same
            // Headers without merging again.
            this.primary = rpc.Headers(map)
            this.secondary = null
        }
        return this.primary as rpc.Headers
    }

    /**
     * A failure is passed on only while the job's current state is this exact state object (===).
     * Callbacks from a state that has since been replaced are dropped.
     */
    override fun b(exception: Exception?) {
        val job = secondary as DownloadJob
        val state = primary as RequestState
        val current = job.currentState
        if (current != null && current === state) {
            val activeJob = secondary as DownloadJob
            val activeState = primary as RequestState
            val callback = activeJob.callback
            val key = activeJob.key
            val fetcher = activeState.fetcher
            callback.onLoadFailed(key, exception, fetcher, fetcher.c())
        }
    }

    /**
     * Labels the view with the cancel string and wires click code 0. The dismiss and exit binders
     * below use codes 2 and 1, and the same Context held in the ref.
     */
    override fun bindCancelButton() {
        val ref = secondary as Ref.ObjectRef<*>
        val textView = this.primary as TextView?
        val view = textView
        view?.setText(MyUtils.getRealStringFromOtherLanguage(ref.element as Context, R.string.cancel))
        view?.setOnClickListener(DialogButtonClickListener(ref, 0))
    }

    /**
     * The flag is set before the cancel. cancel(false) does not interrupt a task that is already
     * running, so that task can check the flag instead.
     */
    fun cancelFuture() {
        (primary as rpc.CancelableHolder).cancelled = true
        (secondary as ScheduledFuture<*>).cancel(false)
    }

    override fun dismissDialog() {
        BatteryNotchViewHolder.handleDismiss(this.secondary as BatteryNotchViewHolder)
    }

    /**
     * Applies the same stale-state guard as b().
     */
    override fun f(data: Any?) {
        val job = secondary as DownloadJob
        val state = primary as RequestState
        val current = job.currentState
        if (current != null && current === state) {
            val activeJob = secondary as DownloadJob
            val activeState = primary as RequestState
            val policy = activeJob.config.policy
            // When there is data and the job's cache policy accepts the fetcher's source, the
            // result is parked on the job and state 2 is signalled, in place of delivering the
            // data directly.
            if (data != null && policy.shouldCache(activeState.fetcher.c())) {
                activeJob.result = data
                activeJob.callback.onStateChanged(2)
                return
            }
            val callback = activeJob.callback
            val sourceKey = activeState.key
            val fetcher = activeState.fetcher
            // Otherwise, including when data is null, the data goes straight to the callback with
            // the state's key and the job's key.
            callback.onDataReady(sourceKey, data, fetcher, fetcher.c(), activeJob.key)
        }
    }

    /**
     * Finds or creates the node for key, moves it to just after the head as the most recently
     * used, then pops that node's newest value.
     */
    fun getValue(key: lru.CacheKey): Any? {
        val nodes = this.secondary as HashMap<Any?, Any?>
        var node = nodes[key] as lru.LruNode?
        if (node == null) {
            node = lru.LruNode(key)
            nodes[key] = node
        } else {
            // The node already keeps its own equal key, so the caller's duplicate is released.
            key.release()
        }
        // Unlink the node and reinsert it right after the head
        val previous = node.prev
        // Unlinks the node from its current neighbours before reinserting it, so it never appears
        // twice in the list.
        previous.next = node.next
        node.next.prev = previous
        val head: lru.LruNode? = this.primary as lru.LruNode?
        node.prev = head
        node.next = head!!.next
        head.next.prev = node
        node.prev.next = node
        val values = node.values
        val size = if (values != null) values.size else 0
        // Pops from the end: values [x, y] return y and leave [x]. An empty or missing list
        // returns null, but the node stays linked.
        return if (size > 0) node.values!!.removeAt(size - 1) else null
    }

    fun getTextStyle(): DrawTarget {
        return (secondary as AnimationState).params.target
    }

    /**
     * The position argument is ignored; the background follows only the model's selected flag.
     */
    override fun updateBackground(i: Int) {
        val holder = secondary as BatteryNotchViewHolder
        if ((primary as BatteryNotchModel).isSelected()) {
            holder.rootLayout.setBackgroundResource(R.drawable.battery_notch_animation_option_selected_background)
        } else {
            holder.rootLayout.setBackgroundResource(R.drawable.battery_notch_animation_option_background)

        }

    }

    override fun bindDismissButton() {
        val ref = this.secondary as Ref.ObjectRef<*>
        val textView = this.primary as TextView?
        val view = textView
        view?.setText(MyUtils.getRealStringFromOtherLanguage(ref.element as Context, R.string.cancel))
        view?.setOnClickListener(DialogButtonClickListener(ref, 2))
    }

    /**
     * The params argument is ignored; this returns the value held by kind 4.
     */
    fun getLottieComposition(params: animation.AnimationParams): Any? {
        return this.secondary as com.airbnb.lottie.f0_2?
    }

    override fun bindExitButton() {
        val ref = this.secondary as Ref.ObjectRef<*>
        val textView = this.primary as TextView?
        val view = textView
        view?.setText(MyUtils.getRealStringFromOtherLanguage(ref.element as Context, R.string.exit))
        view?.setOnClickListener(DialogButtonClickListener(ref, 1))
    }

    /**
     * Writes every field into the shared params object, so earlier values are overwritten, not
     * merged.
     */
    fun setAnimationParams(
        start: Float,
        end: Float,
        from: Any?,
        to: Any?,
        speed: Float,
        scaleX: Float,
        scaleY: Float
    ): Any? {
        val params = this.primary as animation.AnimationParams
        params.start = start
        params.end = end
        params.from = from
        params.to = to
        params.speed = speed
        params.scaleX = scaleX
        params.scaleY = scaleY
        return getLottieComposition(params)
    }

    /**
     * Header pairs are stored flat in one list, names at even indexes and values at odd ones.
     * Adding a name first removes every existing pair with that name, ignoring case, so the header
     * ends up single-valued.
     */
    fun addHeader(name: String, value: String?) {
        val namesAndValues = (this.secondary as com.android.billingclient.api.m_2).c
        if (name.isEmpty()) throw IllegalArgumentException("name is empty")
        var i = 0
        val length = name.length
        while (i < length) {
            val charAt = name[i]
            // Only printable ASCII from 0x20 to 0x7e is accepted, so tabs, DEL and any non-ASCII
            // character throw, with the character shown in hex and its position.
            if (charAt <= '\u001f' || charAt >= '\u007f') {
                throw IllegalArgumentException(
                    String.format(
                        Locale.US,
                        "Unexpected char %#04x at %d in header name: %s",
                        *arrayOf<Any>(
                            Integer.valueOf(charAt.code),
                            Integer.valueOf(i),
                            name
                        )
                    )
                )
            }
            i += 1
        }
        // The value is validated before trimming, so a leading tab is rejected rather than trimmed
        // away.
        if (value == null) throw IllegalArgumentException("value == null")
        var i2 = 0
        val length2 = value.length
        while (i2 < length2) {
            val charAt2 = value[i2]
            if (charAt2 <= '\u001f' || charAt2 >= '\u007f') {
                throw IllegalArgumentException(
                    String.format(
                        Locale.US,
                        "Unexpected char %#04x at %d in header value: %s",
                        *arrayOf<Any>(
                            Integer.valueOf(charAt2.code),
                            Integer.valueOf(i2),
                            value
                        )
                    )
                )
            }
            i2 += 1
        }
        var i3 = 0
        while (i3 < namesAndValues.size) {
            if (name.equals(namesAndValues[i3] as String, ignoreCase = true)) {
                namesAndValues.removeAt(i3)
                namesAndValues.removeAt(i3)
                // Stepping back two cancels the step forward below, so the index checks the pair
                // that has just shifted into this slot. For example, ["Host","a","host","b"] with
                // "HOST" removes both pairs.
                i3 -= 2
            }
            i3 += 2
        }
        namesAndValues.add(name)
        // Trimming strips every character at or below the space at both ends; only the spaces
        // themselves can reach this point.
        namesAndValues.add(value.trim { it <= ' ' })
    }

    /**
     * Every frame log method checks this first, so the message string is built only when the level
     * is enabled.
     */
    fun isLoggable(): Boolean {
        return (this.primary as Logger).isLoggable(this.secondary as Level)
    }

    /**
     * Kind 11 uses a TaskQueueHolder and every other kind uses a TaskQueueOwner. Either way, the
     * finished completion source leaves the pending list under the owner's lock.
     */
    override fun onComplete(task: Task<Any?>) {
        when (kind) {
            11 -> {
                val holder = primary as queue.TaskQueueHolder
                val source = secondary as TaskCompletionSource<*>
                synchronized(holder.lock) {
                    val executionOrder = holder.pendingTasks
                    executionOrder.remove(source)
                }
            }

            else -> {
                val owner = primary as tasks.TaskQueueOwner
                val source = secondary as TaskCompletionSource<*>
                synchronized(owner.lock) {
                    owner.pendingTasks.remove(source)
                }
            }
        }
    }

    /**
     * The buffer is summarized by summarizeBuffer, so payloads over 64 bytes show only their start
     * followed by "...".
     */
    fun logData(frameType: Int, streamId: Int, buffer: bytes.Buffer, length: Int, endStream: Boolean) {
        if (isLoggable()) {
            (this.primary as Logger).log(
                this.secondary as Level,
                StringBuilder().append(utils.WindowUtils.frameTypeName(frameType))
                    .append(" DATA: streamId=")
                    .append(streamId)
                    .append(" endStream=")
                    .append(endStream)
                    .toString() + " length=" + length + " bytes=" + summarizeBuffer(
                    buffer,
                )
            )
        }
    }

    /**
     * A null code prints as "null". The length is taken from debugData itself, not from the
     * summary.
     */
    fun logGoAway(frameType: Int, lastStreamId: Int, code: ErrorCode?, debugData: ByteString) {
        if (isLoggable()) {
            val logger = primary as Logger
            val level = secondary as Level
            val frameTypeName = utils.WindowUtils.frameTypeName(frameType)
            val length = debugData.b()
            val buffer = bytes.Buffer()
            // The debug bytes are copied into a new Buffer, because summarizeBuffer takes a Buffer
            // rather than a ByteString.
            buffer.write(debugData)
            val prefix = StringBuilder()
                .append(frameTypeName)
                .append(" GO_AWAY: lastStreamId=")
                .append(lastStreamId)
                .append(" errorCode=")
                .toString()
                .plus(code.toString())
                .plus(" length=")
            val message = prefix.plus(length).plus(" bytes=").plus(summarizeBuffer(buffer))
            logger.log(level, message)
        }
    }

    /**
     * Always logs ack=false, and prints the ping payload as a decimal number after "bytes=".
     */
    fun logPing(frameType: Int, data: Long) {
        if (isLoggable()) {
            (this.primary as Logger).log(
                this.secondary as Level,
                StringBuilder().append(utils.WindowUtils.frameTypeName(frameType)).toString() + " PING: ack=false bytes=" + data
            )
        }
    }

    fun logRstStream(frameType: Int, streamId: Int, code: ErrorCode?) {
        if (isLoggable()) {
            (this.primary as Logger).log(
                this.secondary as Level,
                StringBuilder().append(utils.WindowUtils.frameTypeName(frameType)).toString()  + " RST_STREAM: streamId=" +  streamId +  " errorCode=" + code
            )
        }
    }

    /**
     * Includes only the settings that the settings object reports as present, each with its stored
     * value.
     */
    fun logSettings(frameType: Int, settings: m0_2) {
        if (isLoggable()) {
            val logger = this.primary as Logger
            val level = this.secondary as Level
            val frameTypeName =
                utils.WindowUtils.frameTypeName(frameType)
            val builder = StringBuilder().append(frameTypeName).append(" SETTINGS: ack=false settings=")
            // An EnumMap prints its entries in Setting declaration order, whatever order the
            // values were set in.
            val enumMap = EnumMap<framelog.Setting, Int>(framelog.Setting::class.java)
            for (setting in framelog.Setting.values()) {
                if (settings.a(setting.id)) {
                    val id = setting.id
                    val value = settings.a[id]
                    enumMap.put(setting, value)
                }
            }
            logger.log(level, builder.append(enumMap.toString()).toString())
        }
    }

    /**
     * Only kinds 15, 16 and 21 have their own text; every other kind falls back to the default
     * Object text.
     */
    override fun toString(): String {
        when (kind) {
            15 -> {
                return "Request{url=" + this.primary + "}"
            }

            16 -> {
                return "Bounds{lower=" + this.primary + " upper=" + this.secondary + "}"
            }

            // Walks from the most recent end to the oldest. A head followed by k1 holding 2 values
            // and k2 holding none prints "GroupedLinkedMap( {k1:2}, {k2:0} )".
            21 -> {
                val sb = StringBuilder("GroupedLinkedMap( ")
                var i = 0
                val head = this.primary as lru.LruNode
                var node = head.next
                while (node != head) {
                    sb.append('{').append(node.key).append(':')
                    val values = node.values
                    sb.append(if (values != null) values.size else 0)
                    sb.append("}, ")
                    i = 1
                    node = node.next
                }
                // Drops the trailing ", " only when at least one node was printed; an empty map
                // prints "GroupedLinkedMap(  )".
                if (i != 0) {
                    sb.delete(sb.length - 2, sb.length)
                }
                sb.append(" )")
                return sb.toString()
            }

            else -> return super.toString()
        }
    }

    /**
     * Logs the stream id and the window size increment.
     */
    fun logWindowUpdate(frameType: Int, streamId: Int, increment: Long) {
        if (isLoggable()) {
            (this.primary as Logger).log(
                this.secondary as Level,
                StringBuilder().append(utils.WindowUtils.frameTypeName(frameType)).append(" WINDOW_UPDATE: streamId=").toString()  + streamId + " windowSizeIncrement=" + increment
            )
        }
    }

    /**
     * Result code 0 delivers the typeface; any other code is passed on as a failure code. Both are
     * run on the stored executor, not on the calling thread.
     */
    fun onFontRetrieved(result: fonts.FontResult) {
        val runner = this.secondary as executor.Executor
        val callback = this.primary as app.multi.MultiHolder
        val code = result.result
        if (code == 0) {
            runner.execute(callbacks.FontRunnable(22, callback, result.typeface))
        } else {
            runner.execute(runnables.ProgressRunnable(callback, code, 5))
        }
    }

    /**
     * Appends value to the group for key, creating the group when needed. A new node is linked
     * just before the head, at the oldest end, and an existing node is not moved.
     */
    fun put2(key: lru.CacheKey, value: Any?) {
        val nodes = secondary as HashMap<Any?, Any?>
        var node = nodes[key] as lru.LruNode?
        if (node == null) {
            node = lru.LruNode(key)
            // This self-link is overwritten three lines later.
            node.prev = node
            // Link the new node just before the head
            val head = this.primary as lru.LruNode
            // Splices the node in between head.prev and head, so evictOldest reaches it first.
            node.prev = head.prev
            node.next = head
            head.prev = node
            node.prev.next = node
            nodes[key] = node
        } else {
            // The map keeps the first key object, so an equal key passed in later is released.
            key.release()
        }
        if (node.values == null) {
            node.values = ArrayList()
        }
        // Values are appended, so getValue and evictOldest hand back the most recently added value
        // first.
        node.values!!.add(value)
    }

    /**
     * Scans from the oldest end, just before the head, and returns the newest value of the first
     * node that has one. Empty nodes passed on the way are unlinked, removed from the map and have
     * their keys released. Returns null when every node is empty.
     */
    fun evictOldest(): Any? {
        val head = this.primary as lru.LruNode?
        var node = head!!.prev
        while (node != head) {
            val key = node.key
            val values = node.values
            val size = if (values != null) values.size else 0
            var temp: Any? = null
            if (size > 0) {
                val removed = node.values!!.removeAt(size - 1)
                temp = removed
            }
            // A node that yields a non-null value stays in the list, even if that was its last
            // value.
            if (temp != null) {
                return temp
            }
            val previous = node.prev
            previous.next = node.next
            node.next.prev = previous
            (this.secondary as HashMap<Any?, Any?>).remove(key)


            (key as lru.CacheKey).release()
            // The unlinked node still holds its own prev pointer, so the walk can continue to the
            // next-older node.
            node = node.prev
        }
        return null
    }

    /**
     * Creates the identity map lazily with room for one entry. The overrides take effect only when
     * buildHeaders merges them.
     */
    fun putMetadata(key: rpc.HeaderName, value: Any?) {
        if (this.secondary as IdentityHashMap<rpc.HeaderName, Any?>? == null) {
            // Capacity 1 fits the usual case of a single override.
            this.secondary = IdentityHashMap<rpc.HeaderName, Any?>(1)
        }
        (this.secondary as IdentityHashMap<rpc.HeaderName, Any?>).put(key, value)
    }

    /**
     * Stores the draw target on the kind-12 AnimationState's params; getTextStyle reads it back.
     */
    fun setFontStyle(target: DrawTarget) {
        (this.secondary as AnimationState).params.target = target
    }

    companion object {
        /**
         * Used by the frame log methods to keep payload text short.
         */
        @JvmStatic
        fun summarizeBuffer(buffer: bytes.Buffer): String {
            val size = buffer.size
            // A buffer of up to 64 bytes is decoded and returned whole.
            if (size <= 64L) {
                return buffer.snapshot().utf8()
            }
            // The limit is checked in bytes, but take(64) counts characters of the decoded text,
            // so multi-byte text can exceed 64 bytes before "..." is added.
            return buffer.snapshot().utf8().take(64) + "..."
        }
    }
}
