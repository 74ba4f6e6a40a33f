/*
 * Backs several unrelated roles with five untyped slots (owner, container, payload, source,
 * state), whose meaning depends on how the instance was built; each method casts the slots to the
 * types its role expects. With the RevealDelegate constructor it acts as a circular-reveal
 * overlay: updateState stores the circle, drawOverlay clips to it and paints the overlay and the
 * centred drawable, and isIdle and snapshotState report on it. The Int constructor prepares either
 * a request-builder role (addHeader, setMethodAndBody, putTypedValue) or an asset-loading role,
 * whose loadFromAssets fills payload and state and then releases a latch. The rating callback b
 * and the banner-ad callbacks read slots filled through the five-argument constructor or the
 * public properties.
 */
package app.lanrano

import android.app.Activity
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.drawable.Drawable
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import androidx.appcompat.widget.AppCompatButton

import collections.EmptyMapHolder

import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.MainActivity
import com.yandex.mobile.ads.banner.BannerAdEventListener
import com.yandex.mobile.ads.banner.BannerAdView
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData

import config.AdConfig

import ads.BannerAds

import app.tls.CommonUtils

import platform.ContextPlatform
import platform.PlatformHolder

import com.willy.ratingbar.b_2

import http.HeadersBuilder

import util.HeaderChecks
import util.StreamUtils

import java.io.IOException
import java.util.concurrent.CountDownLatch
import java.util.concurrent.atomic.AtomicBoolean

import stream.SourceReader

import listener.BigNativeAdListener

import reveal.RevealDelegate
import reveal.RevealState

import common.CollectionUtils

import yandex.NativeBannerLoader

import kotlin.reflect.KClass

class RatingAdHolder : b_2, BannerAdEventListener {
    /**
     * None of the slots has a fixed type, so calling a method whose role does not match how the
     * slots were filled throws ClassCastException at the first cast.
     */
    var owner: Any? = null
    var container: Any? = null
    var payload: Any? = null
    var source: Any? = null
    var state: Any? = null

    constructor(owner: Any?, container: Any?, payload: Any?, state: Any?, source: Any?) {
        this.owner = owner
        this.container = container
        this.payload = payload
        this.state = state
        this.source = source
    }

    constructor() {
        owner = null
        container = null
        payload = null
        state = null
        source = null
    }

    /**
     * The value 5 builds the request-builder role: an empty map holder for typed values, the
     * method GET and a header builder. Any other value builds the asset-loader role: an unset
     * flag, a latch with one count that loadFromAssets releases, and the name of the asset to
     * open.
     */
    constructor(i: Int) {
        when (i) {
            5 -> {
                source = EmptyMapHolder.INSTANCE
                container = "GET"
                payload = HeadersBuilder(3)
            }

            else -> {
                owner = AtomicBoolean(false)
                container = CountDownLatch(1)
                source = "PublicSuffixDatabase.list"
            }
        }
    }

    /**
     * The same view goes into both owner and container. setWillNotDraw(false) makes the ViewGroup
     * run its own draw pass, and the overlay paint starts transparent, so no rectangle is painted
     * until setOverlayColor gives it alpha.
     */
    constructor(e: RevealDelegate) {
        owner = e as ViewGroup
        container = e as ViewGroup
        (e as ViewGroup).setWillNotDraw(false)
        Path()
        Paint(Paint.ANTI_ALIAS_FLAG or Paint.FILTER_BITMAP_FLAG or Paint.DITHER_FLAG)
        payload = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            color = Color.TRANSPARENT
        }
    }


    fun drawOverlay(canvas: Canvas) {
        val paint = payload as Paint
        val ownerView = owner as ViewGroup
        val containerView = container as ViewGroup
        val state = state as RevealState?
        if (state?.radius != Float.MAX_VALUE) {
            // A null state also takes this branch, because null differs from Float.MAX_VALUE, so
            // the canvas is saved and restored with no clip applied.
            val saveCount = canvas.save()
            if (state != null) {
                val path = Path()
                path.addCircle(state.centerX, state.centerY, state.radius, Path.Direction.CW)
                canvas.clipPath(path)
            }
            (ownerView as RevealDelegate).drawActual(canvas)
            // The overlay rectangle covers the container's whole bounds and is skipped while the
            // paint is fully transparent.
            if (Color.alpha(paint.color) != 0) {
                canvas.drawRect(
                    0f, 0f, containerView.width.toFloat(), containerView.height.toFloat(), paint
                )
            }
            canvas.restoreToCount(saveCount)
        } else {
            (ownerView as RevealDelegate).drawActual(canvas)
            if (Color.alpha(paint.color) != 0) {
                canvas.drawRect(
                    0f,
                    0f,
                    containerView.width.toFloat(),
                    containerView.height.toFloat(),
                    paint
                )
            }
        }
        // The drawable is drawn only when both it and a state exist, centred on the reveal centre.
        // For 40x40 bounds and a centre of (100,60), the canvas shifts by (80,40), draws, and is
        // shifted back.
        val drawable = source as Drawable? ?: return
        val info = state ?: return
        val rect = drawable.bounds
        val translateX = info.centerX - rect.width() / 2f
        val translateY = info.centerY - rect.height() / 2f
        canvas.translate(translateX, translateY)
        drawable.draw(canvas)
        canvas.translate(-translateX, -translateY)
    }


    /**
     * Only user-made changes are handled. Ratings 1, 2 and 3 swap the star image. A rating above 4
     * marks the activity as rated, opens the rating page for the package, dismisses the dialog if
     * there is one and stores reviewIsComplete. Any exception is printed and swallowed.
     */
    override fun b(rating: Float, byUser: Boolean) {
        val context = source as Context
        val totalratings = state as AppCompatButton
        val mainactivity = owner as MainActivity
        val ratingstar_0 = container as ImageView
        try {
            if (byUser) {
                when (rating) {
                    1.0f -> {
                        ratingstar_0.setImageResource(R.drawable.star1)
                    }

                    2.0f -> {
                        ratingstar_0.setImageResource(R.drawable.star2)
                    }

                    3.0f -> {
                        ratingstar_0.setImageResource(R.drawable.star3)
                    }

                    else -> {
                        // A rating of exactly 4.0 matches none of the cases and fails this test,
                        // so only the text colour below changes.
                        if (rating > 4.0f) {
                            mainactivity.setAlreadyRatedClicked(true)
                            ratingstar_0.setImageResource(R.drawable.star4)
                            val appPackageName = mainactivity.packageName
                            mainactivity.gotoRating(appPackageName)
                            val dialogID = mainactivity.getDialog1()
                            if (dialogID != null) {
                                dialogID.dismiss()
                            }
                            (payload as SharedPreferences?)?.edit()?.putBoolean(
                                "reviewIsComplete", true
                            )?.apply()
                        }
                    }
                }
                // A rating of 1 or more turns the button text black; anything lower sets it to
                // offblack.
                totalratings.setTextColor(
                    context.resources.getColor(
                        if (rating >= 1.0f) R.color.black else R.color.offblack
                    )
                )
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Builds a new RevealState from the stored one. The full-reveal marker Float.MAX_VALUE is
     * replaced by the container's maxDistanceToCorners value, so callers get a usable radius.
     */
    fun snapshotState(): RevealState? {
        val info = state as RevealState? ?: return null
        val copy = RevealState(info)
        if (copy.radius == Float.MAX_VALUE) {
            copy.radius = CommonUtils.maxDistanceToCorners(
                copy.centerX, copy.centerY, (container as ViewGroup).width.toFloat(),
                (container as ViewGroup).height.toFloat()
            )
        }
        return copy
    }

    /**
     * The name and value are both validated before anything changes. Entries with this name are
     * removed first, so the new value replaces earlier ones instead of adding to them.
     */
    fun addHeader(name: String, value: String) {
        val headers = payload as HeadersBuilder
        HeaderChecks.checkName(name)
        HeaderChecks.checkValue(value, name)
        headers.removeAll(name)
        HeaderChecks.addLenient(headers, name, value)
    }

    /**
     * The holder counts as idle only when the content draws opaque and no partial reveal is
     * active, meaning the state is null or its radius is the full-reveal marker.
     */
    fun isIdle(): Boolean {
        if ((owner as RevealDelegate).isActualOpaque()) {
            val revealState = state as RevealState?
            if (revealState == null || revealState.radius == Float.MAX_VALUE) {
                return true
            }
        }
        return false
    }


    /**
     * An empty method is rejected. Without a body, POST, PUT, PATCH, PROPPATCH and REPORT are
     * refused; with a body, the method must pass permitsRequestBody. Method and body are stored
     * only after both checks pass.
     */
    fun setMethodAndBody(method: String, bodyBytes: BigNativeAdListener?) {
        require(method.isNotEmpty()) { "method.isEmpty() == true" }
        if (bodyBytes == null) {
            require(
                !(method == "POST" || method == "PUT" || method == "PATCH" || method == "PROPPATCH" || method == "REPORT")
            ) { "method ".toString() + method + " must have a request body." }
        } else {
            require(CollectionUtils.permitsRequestBody(method)) { "method ".toString() + method + " must not have a request body." }
        }
        container = method
        state = bodyBytes
    }


    @Throws(IOException::class)
    fun loadFromAssets() {
        // The finally block counts the latch down even when loading throws, so waiting threads are
        // released either way and may then find payload and state unset.
        try {
            val platform = PlatformHolder.current as ContextPlatform?
            val context = platform?.applicationContext()
            // Fails with IOException unless the current platform is a ContextPlatform with an
            // application context.
            val assets = context?.assets ?: throw IOException("Platform applicationContext not initialized")
            val reader = SourceReader(StreamUtils.toSource(assets.open(source as String)))

            // Two length-prefixed byte blocks, read in order.
            val (exceptionTrie, normalTrie) = reader.use { buffer ->
                buffer.readByteString(buffer.readInt().toLong()) to buffer.readByteString(buffer.readInt().toLong())
            }

            // Both blocks are published together under the instance lock, so a reader that
            // synchronises on this instance sees both or neither.
            synchronized(this) {
                payload = exceptionTrie
                state = normalTrie
            }
        } finally {
            (container as CountDownLatch).countDown()
        }
    }

    /**
     * Invalidating the container makes the next drawOverlay pick up the new drawable.
     */
    fun setDrawable(drawable: Drawable?) {
        source = drawable
        (container as ViewGroup).invalidate()
    }

    /**
     * Only the alpha decides whether drawOverlay paints the rectangle, so a transparent colour
     * turns the overlay off.
     */
    fun setOverlayColor(color: Int) {
        (payload as Paint).color = color
        (container as ViewGroup).invalidate()
    }

    /**
     * A null argument clears the reveal. Otherwise an existing state object is reused and updated
     * field by field, or a new one is built from the argument.
     */
    fun updateState(r: RevealState?) {
        val container = container as ViewGroup

        if (r == null) {
            state = null
        } else {
            val s = state as RevealState?
            if (s == null) {
                state = RevealState(r)
            } else {
                s.centerX = r.centerX
                s.centerY = r.centerY
                s.radius = r.radius
            }

            // Snap to fill if the radius nearly reaches the max possible distance.
            val boundingRadius = CommonUtils.maxDistanceToCorners(
                r.centerX, r.centerY,
                container.width.toFloat(),
                container.height.toFloat()
            )
            // If maxDistanceToCorners gives 500, any radius of 499.9999 or more becomes
            // Float.MAX_VALUE, the full-reveal marker that drawOverlay and isIdle test for.
            if (r.radius + 1e-4f >= boundingRadius) (state as RevealState).radius = Float.MAX_VALUE
        }

        container.invalidate()
    }

    /**
     * A null value removes the key, and removal is skipped on an empty map. A non-null value first
     * swaps an empty map for a new LinkedHashMap, so no put ever reaches the starting empty
     * holder. The value is then checked against the class with CommonUtils.cast and stored under
     * it.
     */
    fun <T : Any> putTypedValue(key: Class<T>, value: T?) {
        @Suppress("UNCHECKED_CAST")
        val kotlinKey = key.kotlin

        if (value == null) {
            @Suppress("UNCHECKED_CAST")
            val map = source as Map<KClass<*>, Any?>
            if (map.isNotEmpty()) {
                @Suppress("UNCHECKED_CAST")
                (source as MutableMap<KClass<*>, Any>).remove(
                    kotlinKey as KClass<*>
                )
            }
        } else {
            @Suppress("UNCHECKED_CAST")
            val map = source as Map<KClass<*>, Any?>
            if (map.isEmpty()) {
                source = LinkedHashMap<KClass<*>, Any>()
            }

            CommonUtils.cast(kotlinKey, value)
            @Suppress("UNCHECKED_CAST")
            (source as MutableMap<KClass<*>, Any>).put(kotlinKey as KClass<*>, value)
        }
    }

    /**
     * The other ad view is hidden first. If the activity is finishing or destroyed, the loaded
     * banner is pooled instead of shown, and a quick banner is requested unless the app is
     * ad-free, in which case the root layout is hidden.
     */
    override fun onAdLoaded() {
        val adView = payload as BannerAdView
        val rootLayout = state as RelativeLayout
        val adFrame = source as FrameLayout
        val activity = container as Activity

        val admobView = owner as View?
        admobView?.visibility = View.GONE

        if (activity.isDestroyed || activity.isFinishing) {
            try {
                // Park the banner in the shared pool; destroy the oldest one once more than 15 are held.
                val adPool = NativeBannerLoader.bannerPool
                adPool.addLast(adView)
                // With a pool of 15, adding a 16th banner removes and destroys the first one.
                if (adPool.size > 15) {
                    val removed = adPool.removeFirst() as BannerAdView?
                    removed?.destroy()
                }
            } catch (ignored: Exception) {
            }
            val otherwise = !AdConfig.isAdFree(activity)
            if (otherwise) BannerAds.showQuickBanner(activity, rootLayout, adFrame) else rootLayout.visibility =
                View.GONE
            return
        }

        adFrame.visibility = View.VISIBLE
        rootLayout.visibility = View.VISIBLE

        // The banner may still be attached to an earlier parent. It is detached first because
        // addView throws for a view that already has a parent.
        try {
            (adView.parent as? ViewGroup)?.removeView(adView)
        } catch (ignored: Exception) {
        }

        adFrame.addView(adView)
    }

    /**
     * A failed load falls back the same way as a finishing activity: a quick banner unless the app
     * is ad-free, otherwise the root layout is hidden.
     */
    override fun onAdFailedToLoad(error: AdRequestError) {
        val rootLayout = state as RelativeLayout
        val activity = container as Activity

        val admobView = owner as View?
        admobView?.visibility = View.GONE

        val otherwise = !AdConfig.isAdFree(activity)
        if (otherwise) BannerAds.showQuickBanner(activity, rootLayout, source as FrameLayout) else rootLayout.visibility =
            View.GONE
        return
    }

    /**
     * The remaining banner events need no handling here.
     */
    override fun onAdClicked() = Unit
    override fun onImpression(impressionData: ImpressionData?) = Unit
    override fun onLeftApplication() = Unit
    override fun onReturnedToApplication() = Unit
}
