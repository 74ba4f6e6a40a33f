package app.ads

import android.graphics.Canvas
import android.os.SystemClock
import android.text.Editable
import android.text.Selection
import android.view.View
import ads.InterstitialManager as AdsInterstitialManager
import ads.RewardedAdManager
import config.AdConfig
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.google.android.material.internal.h0_2
import com.google.android.material.internal.i0_2
import com.yandex.mobile.ads.appopenad.AppOpenAd
import com.yandex.mobile.ads.appopenad.AppOpenAdLoader
import com.yandex.mobile.ads.common.AdRequestError
import com.yandex.mobile.ads.common.ImpressionData
import com.yandex.mobile.ads.interstitial.InterstitialAd
import com.yandex.mobile.ads.interstitial.InterstitialAdLoadListener
import com.yandex.mobile.ads.nativeads.NativeAdEventListener
import java.io.IOException
import java.util.ArrayList
import o3.u_2
import q3.b_2
import y2.t0_2
import y2.z1
import yandex.InterstitialManager

/**
 * The value of kind selects what create() returns and what toString() reports; other members
 * ignore it.
 */
class AdDispatcher(val kind: Int) : ObserverWrapper, n8.a_2, ob.b_2, t6.a_2, h0_2, se.g0_2, y2.y_2, z0.a_2, InterstitialAdLoadListener, NativeAdEventListener {

    constructor() : this(13) {
        h.a_2(11)
    }

    fun isSpecialSequence(sequence: CharSequence?): Boolean {
        return sequence is w2.d_2
    }

    override fun a(z: Boolean): ob.b_2 {
        return this
    }

    override fun b() {}

    override fun c(view: Canvas): Boolean {
        return true
    }

    override fun create(): Any {
        if (kind == 15) {
            return ArrayList<Any>()
        }
        return y5.y_2()
    }

    /**
     * Adds insets to the fields of padding in place, so the same padding object passed twice gets
     * the insets added twice.
     */
    override fun d(view: View, insets: z1, padding: i0_2): z1 {
        padding.d = padding.d + insets.a()
        val viewMap = t0_2.a
        // In right-to-left layout, start and end swap. With b()=10, c()=20 and padding.a=8, LTR
        // gives start 18, while RTL gives start 28.
        val isRightToLeft = view.layoutDirection == 1
        val systemPaddingStart = insets.b()
        val systemPaddingEnd = insets.c()
        padding.a = (if (isRightToLeft) systemPaddingEnd else systemPaddingStart) + padding.a
        padding.c = (if (isRightToLeft) systemPaddingStart else systemPaddingEnd) + padding.c
        view.setPaddingRelative(padding.a, padding.b, padding.c, padding.d)
        return insets
    }

    override fun destroy() {}

    override fun getTime(): Long {
        // Uses a monotonic clock that keeps counting through deep sleep and ignores wall-clock
        // changes.
        return SystemClock.elapsedRealtime()
    }

    override fun onAdClicked() {}

    /**
     * The ad and the loading flag are cleared before any callback runs, so a callback can start a
     * new load at once.
     */
    override fun onAdFailedToLoad(error: AdRequestError) {
        InterstitialManager.interstitialAd = null
        InterstitialManager.loadingInProgress = false
        // A pending callback fires only while its loading dialog is showing; otherwise it stays
        // set for a later event.
        if (InterstitialManager.closeCallback != null) {
            try {
                val dialogView = InterstitialManager.loadingDialog?.takeIf { it.isShowing }
                if (dialogView != null) {
                    try {
                        InterstitialManager.currentAd?.let {
                            it.cancel()
                            InterstitialManager.currentAd?.release()
                        }
                    } catch (e2: Exception) { /* ignore */ }
                    try {
                        val isDialogShowing = InterstitialManager.loadingDialog?.isShowing == true
                        if (isDialogShowing) InterstitialManager.loadingDialog?.dismiss()
                    } catch (e2: Exception) { }
                    val app = MyAppIsland.instance
                    // The counter is reset before onComplete so the callback sees the new value.
                    AdsInterstitialManager.adShowCounter = AdConfig.adShowCounterValue()
                    InterstitialManager.closeCallback?.onComplete()
                    // Cleared after firing so one failure completes the callback only once.
                    InterstitialManager.closeCallback = null
                }
            } catch (e2: Exception) { }
        } else if (AdsInterstitialManager.interstitialCallback != null && AdsInterstitialManager.interstitialAd == null && !AdsInterstitialManager.isLoadingAd && !AdsInterstitialManager.isAdShowing) {
            try {
                // The instance is created lazily before every access, so each step works even if
                // instance was cleared in between.
                if (AdsInterstitialManager.instance == null) AdsInterstitialManager.instance = AdsInterstitialManager()
                if (AdsInterstitialManager.instance?.loadingDialog != null) {
                    if (AdsInterstitialManager.instance == null) AdsInterstitialManager.instance = AdsInterstitialManager()
                    val dialog = AdsInterstitialManager.instance?.loadingDialog
                    if (dialog?.isShowing == true) {
                        try {
                            if (AdsInterstitialManager.instance == null) AdsInterstitialManager.instance = AdsInterstitialManager()
                            // The timer is cancelled and released before the dialog is dismissed.
                            if (AdsInterstitialManager.instance?.loadingTimer != null) {
                                if (AdsInterstitialManager.instance == null) AdsInterstitialManager.instance = AdsInterstitialManager()
                                AdsInterstitialManager.instance?.loadingTimer?.cancel()
                                if (AdsInterstitialManager.instance == null) AdsInterstitialManager.instance = AdsInterstitialManager()
                                AdsInterstitialManager.instance?.loadingTimer?.release()
                            }
                        } catch (e2: Exception) { }
                        if (AdsInterstitialManager.instance == null) AdsInterstitialManager.instance = AdsInterstitialManager()
                        AdsInterstitialManager.instance?.dismissLoadingDialog()
                        val app = MyAppIsland.instance
                        AdsInterstitialManager.adSkipCount = AdConfig.adSkipCountValue()
                        AdsInterstitialManager.interstitialCallback?.onComplete()
                        AdsInterstitialManager.interstitialCallback = null
                    }
                }
            } catch (e2: Exception) { }
        }

        // This pair is checked independently of the one above, so both an interstitial and a
        // rewarded callback can be settled by one failure.
        if (InterstitialManager.fallbackCallback != null) {
            val dialogView = InterstitialManager.loadingDialog?.takeIf { it.isShowing }
            if (dialogView != null) {
                try {
                    InterstitialManager.currentAd?.let {
                        it.cancel()
                        InterstitialManager.currentAd?.release()
                    }
                } catch (e2: Exception) { }
                try {
                    val isDialogShowing = InterstitialManager.loadingDialog?.isShowing == true
                    if (isDialogShowing) InterstitialManager.loadingDialog?.dismiss()
                } catch (e2: Exception) { }
                InterstitialManager.fallbackCallback?.onAdFailed()
                InterstitialManager.fallbackCallback = null
            }
        } else if (RewardedAdManager.callback != null && RewardedAdManager.rewardedAd == null && !RewardedAdManager.isLoading && !RewardedAdManager.isShowing) {
            try {
                val dialog = RewardedAdManager.loadingDialog?.takeIf { it.isShowing }
                if (dialog != null) {
                    try {
                        RewardedAdManager.timer?.cancel()
                        RewardedAdManager.timer?.release()
                    } catch (e2: Exception) { }
                    try {
                        val isDialogShowing = RewardedAdManager.loadingDialog?.isShowing == true
                        if (isDialogShowing) RewardedAdManager.loadingDialog?.dismiss()
                    } catch (e2: Exception) { }
                    RewardedAdManager.callback?.onAdFailed()
                    RewardedAdManager.callback = null
                }
            } catch (e2: Exception) { }
        }
    }

    override fun onAdLoaded(ad: InterstitialAd) {
        InterstitialManager.loadingInProgress = false
        InterstitialManager.interstitialAd = ad
        // Kind 27 receives the show and dismiss events for this ad.
        ad.setAdEventListener(AdEventHandler(27))
    }

    override fun onImpression(impressionData: ImpressionData?) {}

    override fun onLeftApplication() {}

    override fun onReturnedToApplication() {}

    override fun onScrollLimit(scrollPosition: Int, firstVisibleNavIndex: Int, lastVisibleNavIndex: Int, isForward: Boolean) {}

    override fun onScrollProgress(scrollPosition: Int, firstVisibleNavIndex: Int, lastVisibleNavIndex: Int, delta: Int) {}

    override fun toString(): String {
        if (kind == 18) {
            return "RectangleShape"
        }
        return super.toString()
    }

    companion object {
        /**
         * Volatile so a write from one thread is visible to readers on others.
         */
        @Volatile
        var instance: AdDispatcher? = null

        var appIsland: MyAppIsland? = null
        var adRetryCount: Int = 0
        var appOpenLoading: Boolean = false
        var appOpenAd: AppOpenAd? = null
        var appOpenLoader: AppOpenAdLoader? = null

        /**
         * Clamps capacity to 4096..1048576: 100 becomes 4096, 2_000_000 becomes 1048576, and 65536
         * is kept.
         */
        fun createBufferPool(maxBufferCapacity: Int): tb.t {
            return tb.t(jf.f_2(), kotlin.math.min(1048576, kotlin.math.max(4096, maxBufferCapacity)))
        }

        /**
         * Connects eagerly. A malformed URL or network failure throws IOException, and a
         * non-HTTP(S) URL fails the cast.
         */
        @Throws(IOException::class)
        fun openConnection2(urlString: String) = o5.a_2((java.net.URL(urlString).openConnection() as java.net.HttpURLConnection).apply {
            requestMethod = "GET"
            connect()
        })

        /**
         * Works only on a collapsed cursor. It returns false for null text, negative counts, no
         * selection or a ranged selection. When it returns true it has deleted the full extent of
         * every u_2 span in range.
         */
        fun deleteSpanAtSelection(batch: b_2, editable: Editable?, leftChars: Int, rightChars: Int, byPhone: Boolean): Boolean {
            if (editable == null) return false
            if (leftChars < 0 || rightChars < 0) return false
            val selectionStart = Selection.getSelectionStart(editable)
            val selectionEnd = Selection.getSelectionEnd(editable)
            if (selectionStart == -1 || selectionEnd == -1) return false
            if (selectionStart != selectionEnd) return false

            var computedStart: Int
            var computedEnd: Int
            // Counts code points rather than UTF-16 units, and fails if the walk would split a
            // surrogate pair.
            if (byPhone) {
                // Step back over leftChars code points; -1 marks a broken surrogate pair
                var leftCount = kotlin.math.max(leftChars, 0)
                val textLen0 = editable.length
                computedStart = -1
                if (selectionStart >= 0 && textLen0 >= selectionStart && leftCount >= 0) {
                    // With text "a😀" and the cursor at 3, leftChars=1 passes the low then the high
                    // surrogate, giving computedStart=1.
                    var startIdx = selectionStart
                    var seenLowSurrogate = false
                    while (true) {
                        if (leftCount == 0) {
                            computedStart = startIdx
                            break
                        }
                        // Hitting the start of text is accepted and clamps at 0, so fewer than
                        // leftChars may be covered. It is not accepted with a low surrogate still
                        // waiting for its high half.
                        if (--startIdx < 0) {
                            if (!seenLowSurrogate) computedStart = 0
                            break
                        }
                        val ch = editable[startIdx]
                        // A low surrogate must be preceded by a high one; anything else leaves
                        // computedStart at -1.
                        if (seenLowSurrogate) {
                            if (!Character.isHighSurrogate(ch)) break
                            leftCount--
                            seenLowSurrogate = false
                            continue
                        }
                        if (!Character.isSurrogate(ch)) {
                            leftCount--
                            continue
                        }
                        // A high surrogate met here has no low surrogate after it, so it is
                        // unpaired.
                        if (Character.isHighSurrogate(ch)) break
                        seenLowSurrogate = true
                    }
                }

                // Step forward over rightChars code points; -1 marks a broken surrogate pair
                var rightCount = kotlin.math.max(rightChars, 0)
                val tlen = editable.length
                computedEnd = -1
                if (selectionEnd >= 0 && tlen >= selectionEnd && rightCount >= 0) {
                    var endIdx = selectionEnd
                    var seenHighSurrogate = false
                    while (true) {
                        if (rightCount == 0) {
                            computedEnd = endIdx
                            break
                        }
                        // Reaching the end clamps to the text length unless a high surrogate still
                        // waits for its low half.
                        if (endIdx >= tlen) {
                            if (!seenHighSurrogate) computedEnd = tlen
                            break
                        }
                        val ch = editable[endIdx]
                        if (seenHighSurrogate) {
                            if (!Character.isLowSurrogate(ch)) break
                            rightCount--
                            endIdx++
                            seenHighSurrogate = false
                            continue
                        }
                        if (!Character.isSurrogate(ch)) {
                            rightCount--
                            endIdx++
                            continue
                        }
                        // A low surrogate met here has no high surrogate before it, so it is
                        // unpaired.
                        if (Character.isLowSurrogate(ch)) break
                        endIdx++
                        seenHighSurrogate = true
                    }
                }

                if (computedStart == -1 || computedEnd == -1) return false
            } else {
                // Counts UTF-16 units, clamped to the text. A cursor at 5 with leftChars=10 gives
                // start 0.
                computedStart = kotlin.math.max(selectionStart - leftChars, 0)
                computedEnd = kotlin.math.min(selectionEnd + rightChars, editable.length)
            }

            val spans = editable.getSpans(computedStart, computedEnd, u_2::class.java)
            // Without a u_2 span in range nothing is deleted, even if the range itself is
            // non-empty.
            if (spans == null || spans.isEmpty()) return false

            // Widening to each span's full extent means a span is never partly deleted.
            for (span in spans) {
                val spanStart = editable.getSpanStart(span)
                val spanEnd = editable.getSpanEnd(span)
                computedStart = kotlin.math.min(spanStart, computedStart)
                computedEnd = kotlin.math.max(spanEnd, computedEnd)
            }

            computedStart = kotlin.math.max(computedStart, 0)
            computedEnd = kotlin.math.min(computedEnd, editable.length)
            // The delete is wrapped in a batch edit so observers see a single change.
            batch.beginBatchEdit()
            editable.delete(computedStart, computedEnd)
            batch.endBatchEdit()
            return true
        }
    }
}
