/*
 * Wraps one target object together with an integer tag and exposes it through many unrelated
 * interfaces. Each member casts the target to the type it needs, so only the members that match
 * the runtime type of the target can be used. The work covered includes relaying a billing result,
 * reading bytes from an InputStream, building loaders, reacting to window insets on app bars,
 * paging a ViewPager2, reporting collapsed FAB sizes, naming and writing Lottie network cache
 * files, turning pointer events into per-pointer changes, and updating a shared state with a
 * compare-and-set loop. The constructors fix the tag and build the target, and callers must pair
 * them with the matching members.
 */
package app.holder

import accessibility.ViewCommand
import android.content.Context
import android.content.res.AssetManager
import android.graphics.Typeface
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import androidx.activity.result.ActivityResult
import androidx.viewpager2.widget.ViewPager2
import app.ContextHolder
import callbacks.ResultCallback
import collection.LongSparseMap
import com.airbnb.lottie.network.FileExtension
import com.android.billingclient.api.ProxyBillingActivityV2
import com.bumptech.glide.load.data.e_2
import com.bumptech.glide.load.resource.bitmap.DefaultImageHeaderParser.Reader.EndOfFileException
import com.google.android.gms.internal.play_billing.zzco
import com.google.android.gms.internal.play_billing.zze
import com.google.android.material.appbar.CollapsingToolbarLayout
import com.google.android.material.bottomappbar.BottomAppBar
import com.google.android.material.floatingactionbutton.ExtendedFloatingActionButton
import com.google.android.material.internal.f_2
import com.google.android.material.internal.h0_2
import com.google.android.material.internal.i0_2
import com.google.android.material.navigation.NavigationView
import com.google.android.play.core.appupdate.d_2
import fab.SizeSpec
import flow.MutableValue
import flow.StateFlows
import font.FontCallback
import imageheader.HeaderReader
import inject.CachedProvider
import inject.Provider
import insets.InsetsListener
import insets.WindowInsetsWrapper
import layout.ScreenPositionMapper
import loader.AssetFetcherFactory
import loader.AssetLoader
import loader.HeadersBuilder
import loader.Loader
import loader.LoaderCache
import loader.LoaderFactory
import loader.LoaderRegistry
import loader.UpdateModule
import menu.MenuCallback
import menu.MenuModel
import netcache.CacheContext
import network.UrlLoader
import pointer.PointerChange
import pointer.PointerEventData
import pointer.PointerSnapshot
import providers.CombinedProvider
import state.FinalState
import state.IdleState
import state.RankedState
import state.ReplaceableState
import state.UpdateState
import tagged.TaggedPair
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.io.InputStream
import java.security.MessageDigest
import java.security.NoSuchAlgorithmException
import java.util.ArrayDeque
import java.util.Collections
import java.util.HashMap
import java.util.Objects

/**
 * Most members cast target without checking tag, so calling a member that does not fit the stored
 * target throws ClassCastException; only build branches on tag.
 */
class TaggedWrapper : ViewCommand, LoaderFactory, AssetFetcherFactory, ResultCallback, InsetsListener, h0_2, f_2,
    FontCallback, MenuCallback, Provider, SizeSpec, HeaderReader {
    /**
     * Read by build, and used by the Int constructor to pick a default target; the typed
     * constructors fix it at 14, 24, 16, 3 or 21.
     */
    val tag: Int
    val target: Any?

    constructor(target: Any?, tag: Int) {
        this.tag = tag
        this.target = target
    }

    /**
     * Takes holder's target and casts it to zzco, which fails at construction if the holder
     * carries anything else.
     */
    constructor(holder: TaggedHolder) {
        this.tag = 14
        this.target = holder.target as zzco
    }

    /**
     * Builds a provider graph around module: the same moduleWrapper instance (tag 23) is handed to
     * the TaggedPair, to both d_2 instances and to CombinedProvider, and each level is passed
     * through CachedProvider.wrap.
     */
    constructor(module: UpdateModule) {
        this.tag = 24
        val moduleWrapper = TaggedWrapper(module, 23)
        this.target = CachedProvider.wrap(
            TaggedHolder(
                CachedProvider.wrap(
                    CombinedProvider(
                        CachedProvider.wrap(
                            TaggedPair(20, moduleWrapper, CachedProvider.wrap(d_2(moduleWrapper, 1)))
                        ),
                        CachedProvider.wrap(d_2(moduleWrapper, 0)),
                        moduleWrapper,
                        10,
                    )
                ),
                24,
            )
        )
    }

    constructor(builder: HeadersBuilder) {
        this.tag = 16
        // The HashMap copy detaches this map from builder.headers, so later edits to the builder
        // are not seen here, and the unmodifiable view rejects writes.
        this.target = Collections.unmodifiableMap(HashMap(builder.headers))
    }

    constructor(context: Context) {
        this.tag = 3
        this.target = ContextHolder(context, 0)
    }

    constructor(viewGroup: ViewGroup) {
        this.tag = 21
        // Keeps the group's overlay rather than the group itself.
        this.target = viewGroup.overlay
    }

    constructor(tag: Int) {
        this.tag = tag
        // Tag 11 gives the LongSparseMap that computeFrameStates needs, and 25 nests a wrapper
        // whose target is LoaderCache(500L); any tag not listed gets an empty ArrayDeque.
        this.target = when (tag) {
            11 -> LongSparseMap(null)
            13 -> LoaderCache(500L)
            25 -> TaggedWrapper(13)
            29 -> StateFlows.create(IdleState.instance)
            else -> ArrayDeque<Any?>()
        }
    }

    /**
     * Reads the billing response code from the returned intent and passes it, with the intent's
     * extras or null, to the activity's result receiver when one is set.
     */
    override fun onResult(obj: Any?) {
        val proxyBillingActivityV2 = this@TaggedWrapper.target as ProxyBillingActivityV2
        val activityResult = obj as ActivityResult
        val intent = activityResult.c
        val resultCodeFromIntent = zze.zzf(
            intent,
            "ProxyBillingActivityV2",
        ).a
        val resultReceiver = proxyBillingActivityV2.g
        if (resultReceiver != null) {
            val bundle = if (intent == null) {
                null
            } else {
                intent.getExtras()
            }
            resultReceiver.send(resultCodeFromIntent, bundle)
        }
        val resultCode = activityResult.b
        // Activity.RESULT_OK is -1, so this logs unless both the activity result and the billing
        // response report success.
        if (resultCode != -1 || resultCodeFromIntent != 0) {
            zze.zzl(
                "ProxyBillingActivityV2",
                "External offer dialog finished with resultCode: " + resultCode + " and billing's responseCode: " + resultCodeFromIntent,
            )
        }
        // Runs on every path, so the proxy activity closes even after a failure.
        proxyBillingActivityV2.finish()
    }

    override fun readUnsignedShort(): Int {
        // Big-endian: the first byte read becomes the high byte, so bytes 0x12 then 0x34 give
        // 0x1234 = 4660; either read can throw EndOfFileException.
        return readUnsignedByte().toInt() shl 8 or readUnsignedByte().toInt()
    }

    override fun build(registry: LoaderRegistry): Loader {
        return when (this@TaggedWrapper.tag) {
            // Passes this as the third argument, so the AssetLoader can reach openAssetFetcher;
            // any other tag needs a TaggedWrapper target for UrlLoader.
            12 -> AssetLoader(0, this@TaggedWrapper.target as AssetManager, this@TaggedWrapper)
            else -> UrlLoader(this@TaggedWrapper.target as TaggedWrapper)
        }
    }

    /**
     * Stores the bottom inset when k0 is set, and the left and right insets when l0 or m0 is set,
     * noting whether either of those changed.
     */
    override fun d(
        view: View,
        insets: WindowInsetsWrapper,
        padding: i0_2
    ): WindowInsetsWrapper {
        val bottomAppBar = this@TaggedWrapper.target as BottomAppBar
        var z = false
        if (bottomAppBar.k0) {
            bottomAppBar.q0 = insets.getSystemWindowInsetBottom()
        }
        if (bottomAppBar.l0) {
            z = if (bottomAppBar.s0 != insets.getSystemWindowInsetLeft()) {
                true
            } else {
                false
            }
            bottomAppBar.s0 = insets.getSystemWindowInsetLeft()
        }
        val r3: Boolean
        if (bottomAppBar.m0) {
            r3 = if (bottomAppBar.r0 != insets.getSystemWindowInsetRight()) {
                true
            } else {
                false
            }
            bottomAppBar.r0 = insets.getSystemWindowInsetRight()
        } else {
            // When right insets are not tracked, r3 just copies z, so the check below depends only
            // on the left change.
            r3 = z
        }
        if (z || r3) {
            val animator = bottomAppBar.b0
            if (animator != null) {
                animator.cancel()
            }
            val animator2 = bottomAppBar.a0
            if (animator2 != null) {
                animator2.cancel()
            }
            bottomAppBar.I()
            bottomAppBar.H()
        }
        return insets
    }

    /**
     * InputStream.read may return fewer bytes than asked for, so this loops until length bytes
     * arrive or the stream ends. With length 10 and 4 bytes left it returns 4, and the next call
     * throws. A length of 0 returns 0 without reading.
     */
    override fun readBytes(length: Int, buffer: ByteArray): Int {
        var read = 0
        var total = 0
        while (total < length) {
            read = (this@TaggedWrapper.target as InputStream).read(buffer, total, length - total)
            if (read == -1) {
                break
            }
            total += read
        }
        if (total == 0 && read == -1) {
            throw EndOfFileException()
        }
        return total
    }

    override fun goToPreviousPage(view: View?): Boolean {
        val viewPager = view as ViewPager2
        // The pager that moves is the one held inside target; view only supplies the current
        // index.
        val targetPager = (this@TaggedWrapper.target as androidx.appcompat.view.f_2).d as ViewPager2
        // On item 0 this asks for -1, and it is passed on unchanged.
        val item = viewPager.getCurrentItem() - 1
        if (targetPager.s) {
            targetPager.f(item, true)
        }
        // Reports the action as handled even when s is false and nothing moved.
        return true
    }

    override fun applyToolbarInsets(view: View?, insets: WindowInsetsWrapper): WindowInsetsWrapper? {
        val collapsingToolbarLayout = this@TaggedWrapper.target as CollapsingToolbarLayout
        // When the layout does not fit system windows it stores null, dropping any earlier insets.
        val newInsets = if (collapsingToolbarLayout.getFitsSystemWindows()) {
            insets
        } else {
            null
        }
        // Only a real change triggers requestLayout, which avoids a layout pass for identical
        // insets.
        if (!Objects.equals(collapsingToolbarLayout.B, newInsets)) {
            collapsingToolbarLayout.B = newInsets
            collapsingToolbarLayout.requestLayout()
        }
        // Consumes the system window insets, so views dispatched after this one do not receive
        // them.
        return insets.impl.consumeSystemWindowInsets()
    }

    /**
     * The collapsed size is used for both width and height, so the collapsed shape is square, with
     * equal start and end padding.
     */
    override fun getHeight(): Int {
        return (this@TaggedWrapper.target as ExtendedFloatingActionButton).getCollapsedSize()
    }

    override fun getLayoutParams(): ViewGroup.LayoutParams? {
        val extendedFloatingActionButton = (this@TaggedWrapper.target as ExtendedFloatingActionButton)
        val collapsedSize = extendedFloatingActionButton.getCollapsedSize()
        return ViewGroup.LayoutParams(
            collapsedSize,
            extendedFloatingActionButton.getCollapsedSize(),
        )
    }

    override fun getPaddingEnd(): Int {
        return (this@TaggedWrapper.target as ExtendedFloatingActionButton).getCollapsedPadding()
    }

    override fun getPaddingStart(): Int {
        return (this@TaggedWrapper.target as ExtendedFloatingActionButton).getCollapsedPadding()
    }

    override fun getWidth(): Int {
        return (this@TaggedWrapper.target as ExtendedFloatingActionButton).getCollapsedSize()
    }

    /**
     * Left empty: menu mode changes are ignored.
     */
    override fun onMenuModeChange(menu: MenuModel?) {
    }

    override fun onFontChanged(typeface: Typeface) {
        val textHelper = this@TaggedWrapper.target as com.google.android.material.internal.b_2
        if (textHelper.o(typeface)) {
            textHelper.i(false)
        }
    }

    /**
     * Returns false, so selection is never consumed here.
     */
    override fun onMenuItemSelected(menu: MenuModel?, menuItem: MenuItem?): Boolean {
        return false
    }

    override fun readUnsignedByte(): Short {
        // InputStream.read gives 0..255 or -1 at end, so the value always fits in a Short once the
        // -1 case has thrown.
        val read = (this@TaggedWrapper.target as InputStream).read()
        if (read == -1) {
            throw EndOfFileException()
        }
        return read.toShort()
    }

    override fun openAssetFetcher(assetManager: AssetManager?, str: String?): e_2 {
        return com.bumptech.glide.load.data.k_2(assetManager, str, 1)
    }

    /**
     * Tries the final (non-temp) names for JSON, then ZIP, then GZIP, and returns the first that
     * exists; when none exists it returns null. Each lookup also creates the cache directory if it
     * is missing.
     */
    fun findCachedFile(url: String): File? {
        var file = File(
            getNetworkCacheDir(),
            cacheFileName(url, FileExtension.JSON, useTemp = false),
        )
        if (!file.exists()) {
            file = File(
                getNetworkCacheDir(),
                cacheFileName(url, FileExtension.ZIP, useTemp = false)
            )
            if (!file.exists()) {
                file = File(
                    getNetworkCacheDir(),
                    cacheFileName(url, FileExtension.GZIP, useTemp = false)
                )
                if (!file.exists()) {
                    return null
                }
            }
        }
        return file
    }

    fun getState(): UpdateState {
        return ((this@TaggedWrapper.target as MutableValue).value) as UpdateState
    }

    fun getNetworkCacheDir(): File {
        val context = (this@TaggedWrapper.target as CacheContext).context as Context
        val file = File(context.cacheDir, "lottie_network_cache")
        // A plain file sitting on the directory's name is deleted so that mkdirs can create the
        // directory; the result of mkdirs is not checked.
        if (file.isFile()) {
            file.delete()
        }
        if (!file.exists()) {
            file.mkdirs()
        }
        return file
    }

    /**
     * The target map holds a snapshot per pointer id while that pointer is down. Each event
     * becomes a PointerChange carrying its previous uptime, position and down state. The result
     * pairs the changes (tag 12) with the input pair.
     */
    fun computeFrameStates(pair: TaggedPair, positionMapper: ScreenPositionMapper): TaggedPair {
        val frameNodeStates = this@TaggedWrapper.target as LongSparseMap
        val list = pair.value as List<PointerEventData>
        val changes = LongSparseMap(list.size)
        for (e in list) {
            val sId = e.id
            val prev = frameNodeStates.get(sId) as PointerSnapshot?
            val prevUptime: Long
            val prevPosition: Long
            val prevDown: Boolean
            // A pointer seen for the first time uses its own uptime and position as the previous
            // values, with prevDown false. For example, pointer 5 pressed at uptime 100 gets
            // prevUptime 100, so it reads as a fresh press.
            if (prev == null) {
                prevUptime = e.uptime
                prevPosition = e.position
                prevDown = false
            } else {
                prevUptime = prev.uptime
                prevDown = prev.down
                // The previous point is stored in screen coordinates and mapped back through
                // positionMapper, so it follows the current layout even if the node has moved.
                prevPosition = positionMapper.screenToLocal(prev.positionOnScreen)
            }
            changes.put(
                sId,
                PointerChange(
                    sId,
                    e.uptime,
                    e.position,
                    e.down,
                    e.pressure,
                    prevUptime,
                    prevPosition,
                    prevDown,
                    e.type,
                    e.historical,
                    e.scrollDelta,
                    e.originalEventPosition,
                )
            )
            // Releasing a pointer drops its snapshot, so a later event with the same id starts
            // again as a first sighting.
            if (e.down) {
                frameNodeStates.put(sId, PointerSnapshot(e.uptime, e.positionOnScreen, e.down))
            } else {
                frameNodeStates.remove(sId)
            }
        }
        return TaggedPair(12, changes, pair)
    }

    /**
     * Recomputes from a fresh read whenever compareAndSet fails because another writer changed the
     * value in between.
     */
    fun setState(newState: UpdateState) {
        val stateHolder = this@TaggedWrapper.target as MutableValue
        do {
            val current = stateHolder.value as UpdateState
            // Replaceable and idle states always give way; ranked states only to a higher priority; final states stay.
            val updated: UpdateState = if (current is ReplaceableState || current == IdleState.instance) {
                newState
            } else if (current is RankedState) {
                // Ties keep the current state: at priority 2, a new state with priority 2 is
                // ignored, but one with priority 3 replaces it.
                if (newState.priority > current.priority) {
                    newState
                } else {
                    current
                }
            } else if (current is FinalState) {
                current
            } else {
                // A state of any other kind throws instead of being written.
                throw NoWhenBranchMatchedException()
            }
        } while (!stateHolder.compareAndSet(current, updated))
    }

    @Throws(IOException::class)
    fun writeToCache(
        url: String,
        inputStream: InputStream,
        fileExtension: FileExtension
    ): File {
        // Writes under the .temp name; findCachedFile only looks for names without .temp, so it
        // does not find the returned file under this name.
        val fileName =
            cacheFileName(url, fileExtension, useTemp = true)
        val file = File(getNetworkCacheDir(), fileName)
        // Both streams are closed by use even if a read or write throws; data is copied in
        // 1024-byte chunks.
        inputStream.use { fis ->
            FileOutputStream(file).use { fos ->
                val bArr = ByteArray(1024)
                while (true) {
                    val read = fis.read(bArr)
                    if (read == -1) {
                        break
                    }
                    fos.write(bArr, 0, read)
                }
                fos.flush()
            }
        }

        return file
    }

    /**
     * A negative count skips nothing and returns 0.
     */
    override fun skip(j: Long): Long {
        var j2: Long
        val inputStream = this@TaggedWrapper.target as InputStream?
        if (j < 0) {
            return 0
        }
        var j3 = j
        while (true) {
            j2 = 0L
            if (j3 <= j2) {
                break
            }
            val skip = inputStream!!.skip(j3)
            // InputStream.skip may skip zero bytes before the end, so a single read tests for end
            // of stream. Each byte read counts as one skipped, and -1 stops the loop.
            if (skip <= j2) {
                val read = inputStream.read()
                if (read != -1) {
                    j3--
                } else {
                    break
                }
            } else {
                j2 = skip
            }
            j3 -= j2
        }
        // Returns the number actually skipped. For j=10, where skip returns 4 and the stream then
        // ends, it returns 4.
        return j - j3
    }

    override fun getPayload(): Any? {
        return (this@TaggedWrapper.target as UpdateModule).payload
    }

    companion object {
        // Names too long for the cache are replaced by the MD5 hex digest of the sanitized key.
        @JvmStatic
        fun cacheFileName(
            s: String,
            extension: FileExtension,
            useTemp: Boolean
        ): String {
            // The suffix is the extension's b text, preceded by .temp only for files still being
            // written.
            val sB = StringBuilder()
            if (useTemp) {
                val str = ".temp"
                sB.append(str)
            }
            sB.append(extension.b)
            val suffix = sB.toString()
            val replacedStr = s.replace(Regex("\\W+"), "")
            // The limit excludes the 13-character prefix, so a truncated name comes to 13 + 242 =
            // 255 characters.
            val maxLength: Int = 242 - suffix.length

            val replaced = if (replacedStr.length > maxLength) {
                val md: MessageDigest = try {
                    MessageDigest.getInstance("MD5")
                } catch (e: NoSuchAlgorithmException) {
                    val prefix = replacedStr.substring(0, maxLength)
                    val prefSB = StringBuilder()
                    prefSB.append("lottie_cache_")
                    prefSB.append(prefix)
                    prefSB.append(suffix)
                    return prefSB.toString()
                }
                val digest = md.digest(replacedStr.toByteArray())
                val hashSB = StringBuilder()
                // Formatter prints each byte as two unsigned hex digits (-1 becomes "ff"), so 16
                // digest bytes give a 32-character name.
                for (i: Int in digest.indices) {
                    val b: Byte = digest[i]
                    val po = "%02x"
                    val sa = arrayOfNulls<Any>(1)
                    sa[0] = b
                    val format = String.format(po, *sa)
                    hashSB.append(format)
                }
                val sR = hashSB.toString()
                sR
            } else {
                val shortened = replacedStr
                shortened
            }

            val secSB = StringBuilder()
            secSB.append("lottie_cache_")
            secSB.append(replaced)
            secSB.append(suffix)
            return secSB.toString()
        }
    }
}
