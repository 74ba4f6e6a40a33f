package ads

import android.app.Activity
import app.keywords.PremiumManager
import com.google.android.gms.ads.MobileAds
import config.AdConfig
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import com.zentenix.notchscreenview.activity.freshPreferences
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The interstitial between two screens: a loading dialog, the ad, then the caller goes on; frequency and premium rules. */
@RunWith(RobolectricTestRunner::class)
class InterstitialManagerTest {
    private var closed = 0
    private val callback = object : AdCallback { override fun onAdClosed() { closed++ } }
    private lateinit var screen: Activity

    @Before
    fun setUp() {
        freshPreferences()
        InterstitialManager.interstitialAd = null
        InterstitialManager.isLoadingAd = false
        InterstitialManager.isAdShowing = false
        InterstitialManager.adShowCounter = 1
        InterstitialManager.adSkipCount = 0
        screen = Robolectric.buildActivity(Activity::class.java).setup().get()
    }

    @After
    fun tearDown() {
        MobileAds.testFill = false
        AdConfig.adFrequencyValue = 1
    }

    private fun request() = InterstitialManager().showInterstitial(screen, callback, true)

    @Test
    fun filledAdShowsAfterTheLoadingDialogThenTheCallerGoesOn() {
        MobileAds.testFill = true
        request()
        val loading = ShadowDialog.getLatestDialog()
        assertTrue(loading.isShowing)
        assertEquals(0, closed)
        ShadowLooper.idleMainLooper(6, TimeUnit.SECONDS)
        assertFalse(loading.isShowing)
        assertEquals(1, closed)
        assertFalse(InterstitialManager.isAdShowing)
    }

    @Test
    fun noFillEndsTheWaitAtTheTimeoutAndGoesOn() {
        request()
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS)
        assertEquals(0, closed)
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertEquals(1, closed)
        assertFalse(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun withFrequencyThreeOnlyEveryThirdRequestWaitsForAnAd() {
        AdConfig.adFrequencyValue = 3
        request(); request()
        assertEquals(2, closed)
        assertNull(ShadowDialog.getLatestDialog())
        request()
        assertEquals(2, closed)
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }

    @Test
    fun premiumUserGoesOnWithoutAnAd() {
        MobileAds.testFill = true
        PremiumManager.savePurchase(RuntimeEnvironment.getApplication(), "lifetime_premium", System.currentTimeMillis())
        request()
        assertEquals(1, closed)
        assertNull(ShadowDialog.getLatestDialog())
        assertNull(InterstitialManager.interstitialAd)
    }
}
