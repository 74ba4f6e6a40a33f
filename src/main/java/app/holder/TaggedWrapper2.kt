/*
 * A general-purpose adapter whose behaviour is set by two things: the `kind` code and the single
 * `target` object fixed when it is constructed. Each interface method casts `target` to the one
 * type it needs and works on it. So an instance must be built with the `target` that matches the
 * methods it will receive, or the cast throws ClassCastException. The integer constructor can
 * create a default container for `target`, such as a NodeVector, a LinkedHashMap or a HashSet,
 * which later calls fill or walk. `setProducts` replaces `target` after construction, and `build`
 * then checks it.
 */
package app.holder

import accessibility.BluetoothSettingsHelper
import android.content.ContentResolver
import android.content.Context
import android.content.res.AssetManager
import android.content.res.Resources
import android.graphics.Rect
import android.graphics.Typeface
import android.net.Uri
import android.util.Log
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.appcompat.view.f_2
import androidx.core.widget.NestedScrollView
import androidx.viewpager2.widget.ViewPager2
import app.notch.coroutines2.CoroutineHelper
import app.premium.AssetFetcherFactory
import app.premium.LoaderOptions
import app.premium.ModelLoader
import app.premium.ModelLoaderFactory
import app.premium.ModelRegistry
import app.premium.OptionsLoader
import app.premium.ResourceLoader
import app.premium.UriFetcherFactory
import app.premium.UriLoader
import calls.CallDaoImpl
import collection.NodeVector
import com.airbnb.lottie.b0_2
import com.airbnb.lottie.network.FileExtension
import com.airbnb.lottie.o_2
import com.android.billingclient.api.ProxyBillingActivityV2
import com.google.android.gms.internal.play_billing.zzco
import com.google.android.gms.internal.play_billing.zze
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.internal.ScrimInsetsFrameLayout
import encoding.DataEncoder
import encoding.EncodeOptions
import fetch.AnimationFetcher
import fonts.FontApplier
import graphics.Insets2
import inject.ValueProvider
import layout.LayoutAnchor
import listing.AppListAdapter
import logging.AnimLogger
import menu.DrawModifierNode
import menu.MenuCallback
import migration.DbMigration
import pool.BlurDecorProvider
import results.ResultCallback
import tracking.Span
import viewcompat.AdState
import viewcompat.ClickActionListener
import viewcompat.ViewTagStore
import viewcompat.WindowInsetsCompat
import java.io.File
import java.io.FileInputStream
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.io.OutputStream
import java.io.Serializable
import java.lang.reflect.Field
import java.util.ArrayList
import java.util.HashSet
import java.util.LinkedHashMap
import java.util.Objects
import java.util.TreeMap
import java.util.concurrent.atomic.AtomicInteger
import java.util.zip.GZIPInputStream
import java.util.zip.ZipInputStream

open class TaggedWrapper2 : AdState, BluetoothSettingsHelper, ModelLoaderFactory, AssetFetcherFactory, DataEncoder, UriFetcherFactory, ResultCallback, ClickActionListener, com.google.android.material.button.a_2, FontApplier, MenuCallback, ValueProvider, AppListAdapter {

    /**
     * Read by `createLoader` (10, 11 and 12 pick specific loaders, anything else a UriLoader) and
     * by `onApplyWindowInsets` (18 means an AppBarLayout target, anything else a
     * ScrimInsetsFrameLayout target).
     */
    @JvmField
    val kind: Int

    /**
     * Shared by every method and cast on each use; a null or mismatched value fails at the cast.
     */
    @JvmField
    var target: Any? = null

    /**
     * The boolean is not stored, so `target` stays null until something assigns it, such as
     * `setProducts`.
     */
    constructor(type: Int, src: Boolean) {
        kind = type
    }

    constructor(value: Any?, index: Int) {
        kind = index
        target = value
    }

    /**
     * The fetcher is not kept; only the wrapper becomes the target, which `parseAnimation` uses
     * for cache files.
     */
    constructor(wrapper: TaggedWrapper, fetcher: AnimationFetcher) {
        kind = 0
        target = wrapper
    }

    constructor(declaredField: Field) {
        kind = 26
        this.target = declaredField
        // Made accessible once here, so `setFieldValue` can write the field even when it is not
        // public.
        declaredField.isAccessible = true
    }

    /**
     * The threshold picks both the kind and a starting container: 9 gives a 16-slot NodeVector
     * walked by `dispatchEvent`, `removeFinished` and `updateAll`. 11 gives the LoaderOptions that
     * `createLoader` kind 11 reads. Unlisted values give the LinkedHashMap that `addMigrations`
     * fills.
     */
    constructor(threshold: Int) {
        kind = threshold
        target = when (threshold) {
            9 -> NodeVector(arrayOfNulls<CoroutineHelper>(16))
            11 -> LoaderOptions(7)
            15 -> HashSet<Any>()
            29 -> AtomicInteger(0)
            else -> LinkedHashMap<Any, Any>()
        }
    }

    /**
     * Forwards the code derived from the returned intent to the proxy's receiver, when one is set,
     * together with the intent extras.
     */
    override fun onActivityResult(activityResult: Any?) {
        val proxyBillingActivityV2 = target as ProxyBillingActivityV2
        val result = activityResult as ActivityResult
        val errorCode = zze.zzf(result.c, "ProxyBillingActivityV2").a
        val resultReceiver = proxyBillingActivityV2.f
        if (resultReceiver != null) {
            resultReceiver.send(errorCode, result.c?.extras)
        }
        // A result code of -1 is Activity.RESULT_OK, so the log is written for a cancelled result
        // or for any non-zero code.
        if (result.b != -1 || errorCode != 0) {
            zze.zzl("ProxyBillingActivityV2", "Alternative billing only dialog finished with resultCode " + result.b + " and billing's responseCode: " + errorCode)
        }
        // Runs on every path, including errors.
        proxyBillingActivityV2.finish()
    }

    override fun createUriFetcher(uri: Uri): com.bumptech.glide.load.data.e_2 {
        return com.bumptech.glide.load.data.a_2(target as ContentResolver, uri, 1)
    }

    override fun createLoader(multiFactory: ModelRegistry): ModelLoader<*> {
        return when (kind) {
            // Kind 10 hands this wrapper itself to the loader alongside the asset manager.
            10 -> ResourceLoader(0, target as AssetManager, this)
            11 -> OptionsLoader(target as LoaderOptions, 1)
            // Kind 12 asks the registry for a Uri-to-InputStream loader and gives it to the
            // ResourceLoader.
            12 -> ResourceLoader(target as Resources, multiFactory.build(Uri::class.java, InputStream::class.java))
            else -> UriLoader(this)
        }
    }

    /**
     * A zero delta returns false without touching the scroller. Any other delta first stops a
     * running fling so it cannot fight the new offset. The value is truncated toward zero, so 2.7
     * scrolls by 2 and -0.5 by 0, yet both return true.
     */
    override fun scrollBy(i: Float): Boolean {
        if (i == 0.0f) {
            return false
        }
        stopScroll()
        (target as NestedScrollView).k(i.toInt())
        return true
    }

    override fun getScrollFactor(): Float {
        // The scroll factor is returned with its sign flipped.
        return -(target as NestedScrollView).verticalScrollFactorCompat
    }

    /**
     * The next index comes from the pager passed in, but the move is applied to the pager held by
     * the owner, and only when its `s` flag is set. True is returned either way.
     */
    override fun advancePage(viewPager: View): Boolean {
        val pager = viewPager as ViewPager2
        val owner = target as f_2
        val currentItem = pager.currentItem
        val d1 = owner.d as ViewPager2
        if (d1.s) {
            d1.f(currentItem + 1, true)
        }
        return true
    }

    override fun onApplyWindowInsets(view: View, windowInsetsCompat: WindowInsetsCompat): WindowInsetsCompat {
        val target = target
        val insetsCompat: WindowInsetsCompat
        when (kind) {
            18 -> {
                val appBarLayout = target as AppBarLayout
                // static read kept from the original; only forces ViewTagStore to load
                ViewTagStore.viewTags
                insetsCompat = windowInsetsCompat
                // Insets are kept only when the layout fits system windows; otherwise null is
                // stored.
                val windowInsetsCompat2 = if (appBarLayout.fitsSystemWindows) windowInsetsCompat else null
                // Objects.equals treats two nulls as equal, so the layout is redrawn and re-laid
                // out only when the stored insets actually change.
                if (!Objects.equals(appBarLayout.h, windowInsetsCompat2)) {
                    appBarLayout.h = windowInsetsCompat2
                    // Drawing is enabled only when `w` is set and the top inset is above zero.
                    appBarLayout.setWillNotDraw(!(appBarLayout.w != null && appBarLayout.getTopInset() > 0))
                    appBarLayout.requestLayout()
                }
            }
            else -> {
                val scrimInsetsFrameLayout = target as ScrimInsetsFrameLayout
                // The rectangle is created on first use and reused after that.
                if (scrimInsetsFrameLayout.c == null) {
                    scrimInsetsFrameLayout.c = Rect()
                }
                scrimInsetsFrameLayout.c!!.set(windowInsetsCompat.left(), windowInsetsCompat.top(), windowInsetsCompat.right(), windowInsetsCompat.bottom())
                scrimInsetsFrameLayout.e(windowInsetsCompat)
                // The view draws only when the system insets are non-zero and `b` is present.
                scrimInsetsFrameLayout.setWillNotDraw(!(!windowInsetsCompat.impl.systemInsets().equals(Insets2.NONE) && scrimInsetsFrameLayout.b != null))
                // static read kept from the original; only forces ViewTagStore to load
                ViewTagStore.viewTags
                scrimInsetsFrameLayout.postInvalidateOnAnimation()
                // Unlike the kind 18 path, which returns the insets untouched, this path returns
                // them consumed.
                insetsCompat = windowInsetsCompat.impl.consume()
            }
        }
        return insetsCompat
    }

    override fun getHeight(): Int {
        return (target as ExtendedFloatingActionButton).measuredHeight
    }

    override fun getLayoutParams(): ViewGroup.LayoutParams {
        // -2 is WRAP_CONTENT for both width and height.
        return ViewGroup.LayoutParams(-2, -2)
    }

    override fun getPaddingEnd(): Int {
        return (target as ExtendedFloatingActionButton).C
    }

    override fun getPaddingStart(): Int {
        return (target as ExtendedFloatingActionButton).B
    }

    override fun getWidth(): Int {
        val extendedFloatingActionButton = target as ExtendedFloatingActionButton
        // The collapsed padding is taken off both sides and the start and end paddings added back;
        // for example 200 - 2*16 + 12 + 12 = 192.
        return extendedFloatingActionButton.measuredWidth - extendedFloatingActionButton.collapsedPadding * 2 + extendedFloatingActionButton.B + extendedFloatingActionButton.C
    }

    /**
     * Intentionally a no-op.
     */
    override fun onMenuModeChanged(menuBuilder: DrawModifierNode) {}

    override fun applyTypeface(name: Typeface) {
        val b = target as com.google.android.material.internal.b_2
        if (b.m(name)) {
            b.i(false)
        }
    }

    override fun onMenuItemSelected(menuBuilder: DrawModifierNode, menuItem: MenuItem): Boolean {
        val n = target as com.google.android.material.navigation.n_2
        // Always reports the item as not handled.
        return false
    }

    override fun stopScroll() {
        val scroller = (target as NestedScrollView).e
        scroller.abortAnimation()
    }

    override fun createAssetFetcher(assetManager: AssetManager, path: String): com.bumptech.glide.load.data.e_2 {
        // Does not use `target`; the asset manager is passed in directly.
        return com.bumptech.glide.load.data.k_2(assetManager, path, 0)
    }

    /**
     * Builds a two-level map from start version to a TreeMap of end version to migration, so the
     * end versions for one start stay sorted. Adding 1→2 and then 1→3 gives {1: {2, 3}}.
     */
    fun addMigrations(vararg migrations: DbMigration) {
        for (migration in migrations) {
            val startVersion = migration.startVersion
            val endVersion = migration.endVersion
            val snapshot = target as LinkedHashMap<Int, TreeMap<Int, DbMigration>>

            var snapshot2: TreeMap<Int, DbMigration>?
            if (snapshot.get(startVersion) == null) {
                snapshot.put(startVersion, TreeMap<Int, DbMigration>())
            }
            snapshot2 = snapshot.get(startVersion)
            // A second migration with the same start and end replaces the first, with a warning
            // logged.
            if (snapshot2!!.containsKey(endVersion)) {
                Log.w("ROOM", "Overriding migration " + snapshot2.get(endVersion) + " with " + migration)
            }
            snapshot2.put(endVersion, migration)
        }
    }

    fun build(): TaggedWrapper {
        // Requires `setProducts` to have stored a list first.
        if (target as zzco? == null) {
            throw IllegalArgumentException("Product list must be set to a non empty list.")
        }
        return TaggedWrapper(this)
    }

    /**
     * Copies the stream into the file in chunks sized to a 64 KiB pooled buffer. True is returned
     * only when every read, write and the close succeed; an IOException yields false.
     */
    override fun writeStream(data: Any?, file: File, options: EncodeOptions): Boolean {
        var i = false
        val bitmap = data as InputStream
        val pool = target as BlurDecorProvider
        val b = pool.get(65536, ByteArray::class.java) as ByteArray
        var outputStream: OutputStream? = null
        try {
            outputStream = FileOutputStream(file)
            while (true) {
                val count = bitmap.read(b)
                if (count == -1) {
                    break
                }
                outputStream.write(b, 0, count)
            }
            outputStream.close()
            i = true
        } catch (e: IOException) {
            // 3 is Log.DEBUG, so the failure is logged only when debug logging is enabled for this
            // tag.
            if (Log.isLoggable("StreamEncoder", 3)) {
                Log.d("StreamEncoder", "Failed to encode data onto the OutputStream", e)
            }
        } finally {
            try {
                if (outputStream != null) {
                    outputStream.close()
                }
            } catch (ignored: IOException) {
            }

            // The borrowed buffer goes back to the pool on success and on failure alike.
            pool.put(b)
        }
        return i
    }

    /**
     * An empty vector returns false. Otherwise the result is true when at least one node's
     * dispatch returned true.
     */
    fun dispatchEvent(scheduler: Span, backpressureStrategy: LayoutAnchor, action: CallDaoImpl, includeCallbacks: Boolean): Boolean {
        val v = target as NodeVector
        val n = v.size
        if (n > 0) {
            var anySkippedFrames = false
            val nodes = v.content
            // every node is dispatched, even after one has reported true
            for (i in 0 until n) {
                anySkippedFrames = (nodes[i] as CoroutineHelper).dispatch(scheduler, backpressureStrategy, action, includeCallbacks) || anySkippedFrames
            }
            return anySkippedFrames
        }
        return false
    }

    fun removeFinished(key: CallDaoImpl) {
        val v = target as NodeVector
        // Walks backwards, so each removal shifts only indices already visited. Nodes whose
        // pointer count is zero are dropped.
        for (i in v.size - 1 downTo 0) {
            if ((v.content[i] as CoroutineHelper).pointers.count == 0) {
                v.removeAt(i)
            }
        }
    }

    /**
     * Picks the format from the content type and from the cache key with any query cut off: zip
     * types or `.lottie` mean ZIP, gzip types or `.tgs` mean GZIP, and everything else is JSON. A
     * null content type counts as JSON. For example, "anim.tgs?v=2" is cut to "anim.tgs" and read
     * as GZIP.
     */
    @Throws(IOException::class)
    fun parseAnimation(context: Context, cacheKey: String, stream: InputStream, imageExtension: String?, cacheFile: String?): b0_2 {
        val fileExtension: FileExtension

        val result: b0_2
        val wrapper = target as TaggedWrapper
        val contentType = imageExtension ?: "application/json"
        // The zip test runs first, so a content type matching both zip and gzip is treated as ZIP.
        if (!(contentType.contains("application/zip") || contentType.contains("application/x-zip") || contentType.contains("application/x-zip-compressed") || cacheKey.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].endsWith(".lottie"))) {
            if (!(contentType.contains("application/gzip") || contentType.contains("application/x-gzip") || cacheKey.split("\\?".toRegex()).dropLastWhile { it.isEmpty() }.toTypedArray()[0].endsWith(".tgs"))) {
                AnimLogger.debug()
                fileExtension = FileExtension.JSON
                result = if (cacheFile != null) {
                    // With a cache file requested, the stream is first written to the cache and
                    // then parsed back from that file, not from the network stream.
                    val file = wrapper.writeToCache(cacheKey, stream, fileExtension)
                    val inputStream = FileInputStream(file.absolutePath)
                    o_2.d(inputStream, cacheKey)
                } else {
                    o_2.d(stream, null)
                }
            } else {
                AnimLogger.debug()
                fileExtension = FileExtension.GZIP
                result = if (cacheFile != null) {
                    val file = wrapper.writeToCache(cacheKey, stream, fileExtension)
                    val inputStream = GZIPInputStream(FileInputStream(file))
                    o_2.d(inputStream, cacheKey)
                } else {
                    o_2.d(GZIPInputStream(stream), null)
                }
            }
        } else {
            AnimLogger.debug()
            fileExtension = FileExtension.ZIP
            result = if (cacheFile != null) {
                val file = wrapper.writeToCache(cacheKey, stream, fileExtension)
                val inputStream = ZipInputStream(FileInputStream(file))
                o_2.g(context, inputStream, cacheKey)
            } else {
                o_2.g(context, ZipInputStream(stream), null)
            }
        }

        // The temp file is promoted only when parsing produced a composition. A failed rename only
        // logs a warning, and the parsed result is still returned.
        if (cacheFile != null) {
            val lottieComposition = result.a
            if (lottieComposition != null) {
                val fileName = TaggedWrapper.cacheFileName(cacheKey, fileExtension, true)
                val temp = File(wrapper.getNetworkCacheDir(), fileName)
                // The final name is derived by removing ".temp" from the temp file's absolute
                // path.
                val file = temp.absolutePath.replace(".temp", "")
                val cache = File(file)
                val renamed = temp.renameTo(cache)
                cache.toString()
                AnimLogger.debug()
                if (!renamed) {
                    AnimLogger.warning(("Unable to rename cache file " + temp.absolutePath + " to " + cache.absolutePath + "."))
                }
            }
        }

        return result
    }

    fun updateAll() {
        val vector = target as NodeVector
        var i = 0
        while (i < vector.size) {
            val updateRequest = vector.content[i] as CoroutineHelper
            // A detached entry is cancelled and removed without advancing `i`, because the next
            // entry shifts into that slot. Attached entries advance and are cleaned up.
            if (!updateRequest.node.isAttached) {
                updateRequest.cancel()
                vector.removeAt(i)
            } else {
                ++i
                updateRequest.cleanUp()
            }
        }
    }

    fun setFieldValue(serializable: Serializable, obj: Any?) {
        try {
            (target as Field).set(serializable, obj)
        } catch (e: IllegalAccessException) {
            // IllegalAccessException is rethrown as an AssertionError, since the constructor
            // already made the field accessible.
            throw AssertionError(e)
        }

    }

    /**
     * Rejects an empty list. It then collects the distinct `b` values of the products, skipping
     * "play_pass_subs", and rejects more than one. {"subs", "inapp"} fails, while {"subs",
     * "play_pass_subs"} passes.
     */
    fun setProducts(products: ArrayList<*>) {
        if (products.isEmpty()) {
            throw IllegalArgumentException("Product list cannot be empty.")
        }

        val hashSet = HashSet<String?>()
        for (product in products) {
            if ("play_pass_subs" != (product as com.android.billingclient.api.u_2).b) {
                hashSet.add(product.b)
            }
        }
        if (hashSet.size > 1) {
            throw IllegalArgumentException("All products should be of the same product type.")
        }
        // The stored list becomes the target that `build` checks.
        target = zzco.zzk(products)
    }

    /**
     * Delegates to the target provider and throws NullPointerException when it returns null.
     */
    override fun provide(): Any {
        val value = (target as ValueProvider).provide() as com.google.android.play.core.appupdate.e_2?
        return value ?: throw NullPointerException("Cannot return null from a non-@Nullable @Provides method")
    }
}
