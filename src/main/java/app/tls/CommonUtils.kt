/*
 * Holds an abstract base for objects identified by an Int id, and a companion of shared static
 * helpers. The helpers cover single-element coroutine-context operations, lazy creation of the app
 * update manager and polymorphic serializer lookup. Others build a TLS Handshake from an
 * SSLSession, keep atomic request counters capped at Long.MAX_VALUE, do layout arithmetic and pack
 * float bits. There are Preconditions-style argument, index and state checks that format their
 * message only on failure, banner ad selection, and suspending on a Play services Task. The
 * companion also keeps mutable static fields shared by every caller.
 */
package app.tls

import adstate.AdRequestState
import ads.AdManager2
import ads.BannerAds
import android.animation.Animator
import android.animation.AnimatorSet
import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.graphics.Rect
import android.media.MediaPlayer
import android.net.Uri
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.v1_2
import androidx.compose.runtime.d2_2
import changes.Operations
import collection.SlotInfo
import com.google.android.gms.tasks.Task
import com.google.android.play.core.appupdate.b_2
import com.google.android.play.core.appupdate.e_2
import contextmodules.ContextModule
import contexts.ContextCombiner
import customads.CustomBannerAds
import decoding.Decoder
import errors.ErrorReporter
import formatting.MessageFormatter
import helpers.AppHelpers
import inject.Provider
import java.io.IOException
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type
import java.util.concurrent.CancellationException
import java.util.concurrent.atomic.AtomicLong
import javax.net.ssl.SSLPeerUnverifiedException
import javax.net.ssl.SSLSession
import kotlin.coroutines.CoroutineContext
import kotlin.coroutines.EmptyCoroutineContext
import kotlin.math.max
import kotlin.reflect.KClass
import kotlinx.coroutines.suspendCancellableCoroutine
import polymorphic.AbstractPolymorphicSerializer
import polymorphic.SerializerErrors
import prefs.AdPrefs
import serialization.PolymorphicSerializer
import serialization.Serializer
import tasks.DirectExecutor
import tasks.TaskCompletionListener
import tls.CipherSuite
import tls.Handshake
import tls.TlsVersions
import tracing.SourceInfoCollector
import units.UnitTypes
import updates.UpdateComponent
import util.CertificateLists

abstract class CommonUtils(@JvmField val id: Int) : v1_2, AdRequestState {

    /**
     * The flag is ignored; every instance built this way gets id 10.
     */
    constructor(flag: Boolean) : this(10)

    abstract fun withCallback(
        itemId: String,
        callback: (CommonUtils) -> Unit
    ): CommonUtils

    abstract fun getState(): Any
    abstract fun onError(error: Throwable)

    companion object {
        // Companion-level mutable state, shared by all instances and callers with no
        // synchronization here.
        @JvmField
        var paused = false
        @JvmField
        var mediaPlayer: MediaPlayer? = null
        @JvmField
        var sourceUri: Uri? = null

        // Treats element as a one-element context: removing its own key leaves
        // EmptyCoroutineContext, and any other key leaves it unchanged.
        @JvmStatic
        fun minusKey(
            element: CoroutineContext.Element,
            key: CoroutineContext.Key<*>
        ): CoroutineContext = if (element.key == key) EmptyCoroutineContext else element

        @JvmStatic
        fun get(
            element: CoroutineContext.Element,
            key: CoroutineContext.Key<*>
        ): CoroutineContext.Element? = if (element.key == key) element else null

        // A single element folds in one step, so operation runs exactly once with initial and
        // element.
        @JvmStatic
        fun fold(
            element: CoroutineContext.Element,
            initial: Any?,
            operation: (Any?, CoroutineContext.Element) -> Any?
        ) = operation(initial, element)

        @JvmStatic
        fun plusContext(element: CoroutineContext.Element, context: CoroutineContext): CoroutineContext {
            // Adding an empty context keeps element as is; otherwise context is folded starting
            // from element, and ContextCombiner merges each of its elements in.
            if (context === EmptyCoroutineContext) {
                return element
            }
            return context.fold<CoroutineContext>(element, ContextCombiner(3))
        }

        /**
         * Returns the app update manager, creating the shared update component on first use.
         */
        @JvmStatic
        fun getAppUpdateManager(activity: Activity): e_2 {
            val context: Context = activity
            // Creation and the read both happen under the lock on b_2's class, so concurrent first
            // calls build one UpdateComponent and all callers see the same b_2.a.
            val component = synchronized(b_2::class.java) {
                if (b_2.a == null) {
                    // The application context is preferred so the shared component does not hold
                    // the activity; the activity is used only when it is null.
                    val applicationContext = activity.applicationContext ?: context
                    val module = ContextModule(applicationContext, 3)
                    b_2.a = UpdateComponent(module)
                }
                b_2.a
            }
            // Each call asks the component's provider again, so whether the manager is new or
            // shared depends on that provider.
            return (component.managerProvider as Provider<*>).get() as e_2
        }

        @JvmStatic
        fun valueMessage(value: Any, prefix: String?): String = "$prefix value: $value"

        @JvmStatic
        fun dpToPixels(context: FrameLayout, dp: Int): Int {
            val scale: Float = context.getResources().getDisplayMetrics().density
            // The product is truncated toward zero: 10 dp at density 2.75 gives 27.5 and returns
            // 27.
            return (dp * scale).toInt()
        }

        @JvmStatic
        fun maxDistanceToCorners(cX: Float, cY: Float, width: Float, height: Float): Float {
            val distTopLeft = distance(cX, cY, 0f, 0f)   // top-left corner
            val distTopRight = distance(cX, cY, width, 0f) // top-right corner
            val distBottomRight = distance(cX, cY, width, height) // bottom-right corner
            val distBottomLeft = distance(cX, cY, 0f, height)  // bottom-left corner

            // The comparisons are strict, so on ties a later branch wins, but it returns an equal
            // value. If all four are equal, the else branch returns the bottom-left distance.
            return when {
                distTopLeft > distTopRight  && distTopLeft > distBottomRight && distTopLeft > distBottomLeft -> distTopLeft
                distTopRight > distBottomRight && distTopRight > distBottomLeft -> distTopRight
                distBottomRight > distBottomLeft -> distBottomRight
                else -> distBottomLeft
            }
        }

        @JvmStatic
        fun distance(x1: Float, y1: Float, x2: Float, y2: Float): Float {
            // Math.hypot works in double and avoids overflow in the squares; the result is then
            // narrowed to Float.
            return Math.hypot((x2 - x1).toDouble(), (y2 - y1).toDouble()).toFloat()
        }

        /**
         * Looks up the serializer registered for the runtime class of [value] under the
         * polymorphic base class, falling back to the default serializer provider.
         */
        @JvmStatic
        fun findPolymorphicSerializer(
            serializer: AbstractPolymorphicSerializer<*>,
            encoder: android.support.v4.media.session.f_2,
            value: Any
        ): Serializer<*> {
            val module = encoder.c()
            val baseClass = (serializer as PolymorphicSerializer<*>).baseClass
            var found: Serializer<*>? = null
            // A value that is not an instance of the base class skips both lookups, leaving found
            // null and going straight to the not-registered error.
            if (baseClass.isInstance(value)) {
                // The lookup keys on the exact runtime KClass, so a subclass of a registered class
                // does not match here and falls to the default provider.
                val registered = (module.polyBaseToSerializers as Map<*, *>)[baseClass] as Map<*, *>?
                found = registered?.get(value::class) as Serializer<*>?
                if (found == null) {
                    val provider = (module.polyBaseToDefaultSerializerProvider as Map<*, *>)[baseClass]
                    // The default provider is used only if it is a one-argument function; any
                    // other stored object is treated as no provider.
                    found = if (provider is Function1<*, *>) {
                        @Suppress("UNCHECKED_CAST")
                        (provider as (Any?) -> Any?).invoke(value) as Serializer<*>?
                    } else {
                        null
                    }
                }
            }
            return found ?: run {
                // simpleName is null for anonymous classes, so the class's toString is used in the
                // error instead.
                val valueClass = value::class
                SerializerErrors.throwSubtypeNotRegistered(valueClass.simpleName ?: valueClass.toString(), baseClass)
            }
        }

        /**
         * Looks up the serializer registered for [className] under the polymorphic base class,
         * falling back to the default deserializer provider.
         */
        @JvmStatic
        fun findPolymorphicSerializer(
            serializer: AbstractPolymorphicSerializer<*>,
            decoder: Decoder,
            className: String?
        ): Serializer<*> {
            val module = decoder.getSerializersModule()
            val baseClass = (serializer as PolymorphicSerializer<*>).baseClass
            // The registry is keyed by serial name; a null className still goes through both
            // lookups, and the provider is called with null.
            val registered = (module.polyBaseToNamedSerializers as Map<*, *>)[baseClass] as Map<*, *>?
            val named = registered?.get(className) as Serializer<*>?
            val found = named ?: run {
                val provider = (module.polyBaseToDefaultDeserializerProvider as Map<*, *>)[baseClass]
                if (provider is Function1<*, *>) {
                    @Suppress("UNCHECKED_CAST")
                    (provider as (Any?) -> Any?).invoke(className) as Serializer<*>?
                } else {
                    null
                }
            }
            // Neither the named serializer nor the provider's result was found, so the failure is
            // reported with the name that was asked for.
            return found ?: SerializerErrors.throwSubtypeNotRegistered(className, baseClass)
        }

        @JvmStatic
        @Throws(IOException::class)
        fun handshakeOf(session: SSLSession): Handshake {
            // A missing cipher suite is an IllegalStateException, while the null-cipher suites are
            // an IOException. The suite is checked before the protocol, so a session with both
            // problems reports the cipher suite.
            val cipherSuiteName = session.cipherSuite ?: throw IllegalStateException("cipherSuite == null")
            if (cipherSuiteName == "TLS_NULL_WITH_NULL_NULL" || cipherSuiteName == "SSL_NULL_WITH_NULL_NULL") {
                throw IOException("cipherSuite == $cipherSuiteName")
            }
            val cipherSuite = CipherSuite.Companion.forJavaName(cipherSuiteName)
            val protocol = session.protocol ?: throw IllegalStateException("tlsVersion == null")
            // A protocol of "NONE" means no TLS version was negotiated, which is reported as an
            // IOException, not as a version lookup failure.
            if ("NONE" == protocol) {
                throw IOException("tlsVersion == NONE")
            }
            val tlsVersion = TlsVersions.forJavaName(protocol)
            // An unverified peer gives an empty certificate list instead of an error. The list is
            // built here, so the Handshake's lambda returns this same captured list each time it
            // is called.
            val peerCertificates = try {
                CertificateLists.toImmutableList(session.peerCertificates)
            } catch (e: SSLPeerUnverifiedException) {
                emptyList()
            }
            return Handshake(
                tlsVersion,
                cipherSuite,
                CertificateLists.toImmutableList(session.localCertificates)
            ) { peerCertificates }
        }

        @JvmStatic
        fun produced(addCancel: AtomicLong, toAdd: Long) {
            while (true) {
                val e = addCancel.get()
                if (e == Long.MAX_VALUE) {
                    return
                }
                var u = e - toAdd
                // Producing more than was requested is reported and the count is clamped: a count
                // of 5 with 7 produced gives -2, which is reported, and 0 is stored.
                if (u < 0) {
                    ErrorReporter.onError(IllegalStateException("More produced than requested: $u"))
                    u = 0
                }
                // Another thread changed the count since it was read; the loop re-reads and
                // retries until the swap succeeds.
                if (addCancel.compareAndSet(e, u)) {
                    return
                }
            }
        }

        @JvmStatic
        fun addCapped(a: Long, b: Long): Long {
            val u = a + b
            // A negative sum is taken as overflow, which holds for non-negative inputs:
            // Long.MAX_VALUE - 1 plus 5 wraps negative and returns Long.MAX_VALUE.
            return if (u < 0) {
                Long.MAX_VALUE
            } else {
                u
            }
        }

        @JvmStatic
        fun addRequestCapped(n: AtomicLong, toAdd: Long): Long {
            while (true) {
                val curr = n.get()
                if (curr == Long.MAX_VALUE) {
                    return Long.MAX_VALUE
                }
                val u = addCapped(curr, toAdd)
                if (n.compareAndSet(curr, u)) {
                    return curr
                }
            }
        }
        /**
         * Linear interpolation between floating-point numbers:
         * (1 - fraction) * a + fraction * b.
         */
        @JvmStatic
        fun lerp(a: Float, b: Float, fraction: Float): Float {
            // The fraction is not clamped: 10 to 20 at 0.25 gives 12.5, while a fraction of 1.5
            // extrapolates to 25.
            return (1 - fraction) * a + fraction * b
        }
        @JvmStatic
        fun spacingOffset(initialOffset: Float, leftOverSpacing: Float, itemSpacing: Float, index: Int): Float {
            // Every item after the first gets the same offset, leftover plus half the spacing,
            // e.g. 4 + 10 / 2 = 9. Only index 0 uses initialOffset.
            return if (index > 0) {
                leftOverSpacing + itemSpacing / 2f
            } else {
                initialOffset
            }
        }

        @JvmStatic
        fun totalSpan(visibleItemCount: Int, itemSpan: Float, itemSpacing: Float): Float {
            // Adds one gap between each pair of items to a single itemSpan: 3 items, span 100 and
            // spacing 8 give 116. Zero or one item gives itemSpan, because the gap count is
            // clamped at 0.
            return itemSpan + itemSpacing * max(0, visibleItemCount - 1)
        }


        @JvmStatic
        fun halfSpacingOffset(
            itemCount: Int,
            initialOffset: Float,
            itemSpacing: Float
        ): Float = if (itemCount > 0) initialOffset + itemSpacing / 2f else initialOffset


        @JvmStatic
        fun packFloatBits(packedValue: Long, bits: Float): Long {
            // The float's IEEE bits are masked to the low 32 bits and ORed in, so packedValue's
            // upper half is kept. Its low half must be zero, or the bits merge; for example, 1.0f
            // adds 0x3F800000.
            val result = packedValue or (bits.toBits().toLong() and 4294967295L)
            // Reading the table makes sure UnitTypes is initialized.
            UnitTypes.types
            return result
        }

        /**
         * Widens every animator in the set to the longest start delay plus duration by
         * prepending an empty animator of that length, then plays them together.
         */
        @JvmStatic
        fun playTogetherWithDuration(set: AnimatorSet, animators: ArrayList<Animator>) {
            // The longest start delay plus duration wins: animators of 300 ms with a 100 ms delay
            // and 500 ms with no delay give 500.
            var totalDuration = 0L
            for (i in 0 until animators.size) {
                val animator = animators[i]
                val startDelay = animator.startDelay
                totalDuration = max(totalDuration, animator.duration + startDelay)
            }
            val placeholder: Animator = ValueAnimator.ofInt(0, 0)
            placeholder.setDuration(totalDuration)
            // Mutates the caller's list by inserting the zero-change placeholder at index 0, so
            // the set lasts at least totalDuration. An empty list leaves only a 0 ms placeholder.
            animators.add(0, placeholder)
            set.playTogether(animators)
        }


        @JvmStatic
        fun badIndexMessage(index: Int, size: Int, desc: String?): String = when {
            index < 0        -> MessageFormatter.lenientFormat("%s (%s) must not be negative", desc, index)
            size < 0         -> throw IllegalArgumentException("negative size: $size")
            else             -> MessageFormatter.lenientFormat("%s (%s) must not be greater than size (%s)", desc, index, size)
        }


        /**
         * Collects an entry for [group] and each of its ancestors, walking up the parent chain.
         * Returns an empty list when the writer is closed or has no groups.
         */
        @JvmStatic
        fun buildIndexList(
            writer: d2_2,
            dataIndex: Int?,
            group: Int,
            parent: Int?
        ): List<*> {
            // Any other writer state returns the empty list without creating a collector.
            if (!writer.w && writer.o() != 0) {
                val collector = SourceInfoCollector(writer)
                // Without an explicit parent, writer.v is used when it is non-negative; otherwise
                // writer.A is asked with the group.
                var parentGroup: Int = parent ?: run {
                    val current = writer.v
                    if (current < 0) writer.A(writer.b, group) else current
                }
                // Without an explicit dataIndex, the starting data is a slot computed from the
                // writer plus the group's SlotInfo dataOffset, or plus 0 when it has no SlotInfo.
                var data: Any? = dataIndex ?: run {
                    val initialSlot = writer.i_2 - writer.J(writer.b, writer.q(group))
                    val slotOffset = (writer.s_3?.get(group) as SlotInfo?)?.dataOffset ?: 0
                    initialSlot + slotOffset
                }

                var current = group
                // Each pass records current with its data, then the data becomes writer.b(current)
                // for the next entry. The loop moves up to parentGroup, fetching the next parent
                // while one exists, and stops once current is negative.
                while (current >= 0) {
                    collector.add(writer.K(current), data)
                    data = writer.b(current)
                    if (parentGroup >= 0) {
                        val nextParent = writer.A(writer.b, parentGroup)
                        current = parentGroup
                        parentGroup = nextParent
                        continue
                    }
                    current = parentGroup
                }
                return collector.entries as ArrayList<*>
            }
            return emptyList<Any?>()
        }

        @JvmStatic
        fun setLastFrameValue(
            target: Operations,
            value: Any?
        ) {
            // The index is the first object slot of the most recently added op. With
            // objectArgsSize 7 and a last op of 3 objects it writes slot 4. At least one op must
            // exist.
            target.objectArgs[target.objectArgsSize - target.opCodes[target.opCodesSize - 1].objectCount] = value
        }
        @JvmStatic
        fun setLastFrameValues(
            target: Operations,
            firstOffset: Int,
            firstValue: Any?,
            secondOffset: Int,
            secondValue: Any?,
        ) {
            // The offsets are relative to the last op's first object slot: with that slot at 4,
            // offsets 0 and 2 write slots 4 and 6.
            val valueOffset = target.objectArgsSize - target.opCodes[target.opCodesSize - 1].objectCount
            val data = target.objectArgs
            data[firstOffset + valueOffset] = firstValue
            data[valueOffset + secondOffset] = secondValue
        }
        @JvmStatic
        fun checkCast(obj: KClass<*>, value: Any?) {
            // isInstance is false for null, so a null value always throws.
            if (!obj.isInstance(value)) {
                throw ClassCastException("Value cannot be cast to ${obj.qualifiedName}")
            }
        }

        @JvmStatic
        fun checkArgument(value: Int, errorMessageTemplate: String?, expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException(MessageFormatter.lenientFormat(errorMessageTemplate, value))
            }
        }

        @JvmStatic
        fun checkArgument(errorMessageTemplate: String?, expression: Boolean, arg: Any?) {
            if (!expression) {
                throw IllegalArgumentException(MessageFormatter.lenientFormat(errorMessageTemplate, arg))
            }
        }

        @JvmStatic
        fun checkArgument(expression: Boolean) {
            if (!expression) {
                throw IllegalArgumentException()
            }
        }

        @JvmStatic
        fun checkArgument(expression: Boolean, errorMessage: String?) {
            if (!expression) {
                throw IllegalArgumentException(errorMessage)
            }
        }

        @JvmStatic
        fun checkArgument(expression: Boolean, errorMessageTemplate: String?, arg: Long) {
            if (!expression) {
                throw IllegalArgumentException(MessageFormatter.lenientFormat(errorMessageTemplate, arg))
            }
        }

        @JvmStatic
        fun checkArgument(expression: Boolean, errorMessageTemplate: String?, arg1: Any?, arg2: Any?) {
            if (!expression) {
                throw IllegalArgumentException(MessageFormatter.lenientFormat(errorMessageTemplate, arg1, arg2))
            }
        }

        @JvmStatic
        fun checkElementIndex(index: Int, size: Int) {
            // Accepts 0 until size. The negative-index message is chosen before size is looked at;
            // a valid-looking index with a negative size throws IllegalArgumentException instead.
            if (index >= 0 && index < size) {
                return
            }
            val message = if (index >= 0) {
                if (size < 0) {
                    throw IllegalArgumentException("negative size: $size")
                }
                MessageFormatter.lenientFormat("%s (%s) must be less than size (%s)", "index", index, size)
            } else {
                MessageFormatter.lenientFormat("%s (%s) must not be negative", "index", index)
            }
            throw IndexOutOfBoundsException(message)
        }

        @JvmStatic
        fun checkNotNull(reference: Any?, errorMessage: String?) {
            if (reference == null) {
                // A null errorMessage becomes the text "null" through the nullable toString.
                throw NullPointerException(errorMessage.toString())
            }
        }

        @JvmStatic
        fun checkPositionIndex(index: Int, size: Int) {
            // Unlike an element index, a position may equal size, e.g. 3 is allowed for size 3.
            if (index < 0 || index > size) {
                throw IndexOutOfBoundsException(
                    badIndexMessage( index, size,"index"))
            }
        }

        @JvmStatic
        fun checkPositionIndexes(start: Int, end: Int, size: Int) {
            if (start < 0 || end < start || end > size) {
                // Problems are reported in a fixed order: start out of range, then end out of
                // range, then end before start. Start 5, end 3 and size 10 give "end index (3)
                // must not be less than start index (5)".
                when {
                    start < 0 || start > size -> badIndexMessage(start, size, "start index")
                    end < 0 || end > size -> badIndexMessage(end, size, "end index")
                    else -> MessageFormatter.lenientFormat("end index (%s) must not be less than start index (%s)", end, start)
                }.let { throw IndexOutOfBoundsException(it) }
            }
        }

        @JvmStatic
        fun checkState(errorMessageTemplate: String?, expression: Boolean, arg: Any?) {
            if (!expression) {
                throw IllegalStateException(MessageFormatter.lenientFormat(errorMessageTemplate, arg))
            }
        }

        @JvmStatic
        fun checkState(expression: Boolean) {
            if (!expression) throw IllegalStateException()
        }

        @JvmStatic
        fun checkState(expression: Boolean, errorMessage: String?) {
            if (!expression) {
                throw IllegalStateException(errorMessage.toString())
            }
        }

        @JvmStatic
        fun showAdsForProvider(
            activity: AppCompatActivity,
            bannerAdsLayout: RelativeLayout,
            adFrameLayout: FrameLayout,
            facebookBannerAds: RelativeLayout,
            facebookBannerFrame: FrameLayout,
            bannerAdsLayout2: RelativeLayout,
            adFrameLayout2: FrameLayout
        ) {
            try {
                // Ad-free users get all three banner containers hidden and no ad request is made.
                if (AdPrefs.isAdFree(activity)) {
                    bannerAdsLayout.visibility = View.GONE
                    facebookBannerAds.visibility = View.GONE
                    bannerAdsLayout2.visibility = View.GONE
                    return
                }

                AppHelpers.shouldShowCustomAds(activity).let { showCustomAds ->
                    when {
                        showCustomAds -> {
                            CustomBannerAds.show(
                                activity,
                                bannerAdsLayout2,
                                adFrameLayout2
                            )
                        }

                        !TextUtils.isEmpty(AppHelpers.getAdProvider()) && AppHelpers.getAdProvider() == "google" -> {
                            AdManager2.showBanner(
                                activity,
                                bannerAdsLayout,
                                adFrameLayout,
                                facebookBannerAds,
                                facebookBannerFrame,
                                bannerAdsLayout2,
                                adFrameLayout2
                            )
                        }

                        !TextUtils.isEmpty(AppHelpers.getAdProvider()) && AppHelpers.getAdProvider() == "fb" -> {
                            BannerAds.showFacebookBanner(
                                activity,
                                facebookBannerAds,
                                facebookBannerFrame,
                                null,
                                null
                            )
                        }

                        else -> {
                            BannerAds.showBanner(activity, bannerAdsLayout, adFrameLayout)
                        }
                    }
                }
            } catch (e: Exception) {
            }
        }

        @JvmStatic
        suspend fun awaitTask(task: Task<*>): Any? {
            // fast path
            if (task.isComplete) {
                // In the fast path a stored exception is rethrown before cancellation is checked;
                // a cancelled task with no exception throws CancellationException.
                val exception = task.exception
                return if (exception == null) {
                    if (task.isCanceled) {
                        throw CancellationException("Task $task was cancelled normally.")
                    } else {
                        task.result
                    }
                } else {
                    throw exception
                }
            }

            // An incomplete task suspends the coroutine until the listener, run on DirectExecutor,
            // resumes it with the task's outcome.
            return suspendCancellableCoroutine<Any?> { continuation ->
                task.addOnCompleteListener(DirectExecutor.instance, TaskCompletionListener(continuation, 0))
            }
        }
    }

    abstract fun onActionModeStarted(mode: androidx.appcompat.view.f_2)
    abstract fun onBoundsChanged(bounds: Rect)

    /**
     * Empty implementations; subclasses inherit these no-ops unless they override them.
     */
    override fun a() {}

    override fun b() {}

    /**
     * For id 14 the hash comes from the simple class name, so all instances of one class with that
     * id share a hash.
     */
    override fun hashCode(): Int = when (id) {
       14 -> toString().hashCode()
        else -> super.hashCode()
    }

    override fun toString(): String = when (id.toInt()) {
        // simpleName is null for anonymous classes, and !! then throws NullPointerException.
        14 -> this::class.simpleName!!
        else -> super.toString()
    }

    fun getSuperTypeArgument(): Type {
        // Requires the direct superclass to be generic: for a subclass of Base<String> this
        // returns String. A raw or non-generic superclass fails the check with
        // IllegalArgumentException.
        val superClass: Type? = javaClass.genericSuperclass
        checkArgument("%s isn't parameterized", superClass is ParameterizedType, superClass)
        return (superClass as ParameterizedType).actualTypeArguments[0]
    }

}
