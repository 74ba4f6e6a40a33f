package ads

import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.RelativeLayout
import app.keywords.PremiumManager
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.nativead.NativeAdView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.LanguageActivity
import io.supercharge.shimmerlayout.ShimmerLayout
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import com.zentenix.notchscreenview.activity.freshPreferences
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper

/** The native banner slot of the language screen: shimmer while loading, hidden on no fill, the ad on fill, none for premium. */
@RunWith(RobolectricTestRunner::class)
class NativeAdLoader2Test {
    @Before
    fun fresh() = freshPreferences()

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun noFill() { MobileAds.testFill = false }

    private fun language(): LanguageActivity {
        val a = Robolectric.buildActivity(LanguageActivity::class.java, Intent(app, LanguageActivity::class.java)).setup().get()
        ShadowLooper.idleMainLooper()
        return a
    }

    private fun find(v: View, cls: Class<*>): View? {
        if (cls.isInstance(v) && v.visibility == View.VISIBLE) return v
        if (v is android.view.ViewGroup) for (i in 0 until v.childCount) find(v.getChildAt(i), cls)?.let { return it }
        return null
    }

    @Test
    fun slotShowsShimmerWhileLoadingThenHidesOnNoFill() {
        val screen = language()
        val slot = screen.findViewById<RelativeLayout>(R.id.rlBanner)
        val frame = screen.findViewById<FrameLayout>(R.id.framSmall)
        assertEquals(View.GONE, slot.visibility)

        NativeAdLoader2.showDefaultAd(screen, slot, frame, 1)
        assertEquals(View.VISIBLE, slot.visibility)
        val loader = frame.getChildAt(frame.childCount - 1)
        assertEquals(View.VISIBLE, loader.visibility)
        assertNotNull(find(loader, ShimmerLayout::class.java))
        ShadowLooper.idleMainLooper()
        assertEquals(View.GONE, slot.visibility)
        // The ad view and its call-to-action go with the slot.
        assertFalse(frame.isShown)
    }

    @Test
    fun filledAdTakesTheSlotInPlaceOfTheShimmer() {
        MobileAds.testFill = true
        val screen = language()
        val frame = screen.findViewById<FrameLayout>(R.id.framSmall)
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.rlBanner).visibility)
        assertTrue(find(frame, NativeAdView::class.java)!!.isShown)
        // The shimmer placeholder, on top of the ad view, is hidden.
        assertEquals(View.GONE, frame.getChildAt(frame.childCount - 1).visibility)
    }

    @Test
    fun premiumUserGetsNoAdLoad() {
        MobileAds.testFill = true
        PremiumManager.savePurchase(app, "lifetime_premium", System.currentTimeMillis())
        val screen = language()
        assertEquals(View.GONE, screen.findViewById<View>(R.id.rlBanner).visibility)
        assertNull(find(screen.findViewById(R.id.framSmall), NativeAdView::class.java))
    }
}
