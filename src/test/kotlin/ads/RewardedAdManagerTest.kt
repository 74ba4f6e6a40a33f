package ads

import app.keywords.AppPrefs
import com.google.android.gms.ads.AdRequest
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.rewarded.RewardedAd
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.activity.freshPreferences
import org.junit.After
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowLooper

/** The rewarded ad of the main screen's free-trial offer. */
@RunWith(RobolectricTestRunner::class)
class RewardedAdManagerTest {
    @Before
    fun fresh() {
        freshPreferences()
        RewardedAdManager.rewardedAd = null
        RewardedAdManager.lastShowTime = 0
    }

    @After
    fun noFill() { MobileAds.testFill = false }

    @Test
    fun anAdAlreadyLoadedGrantsTheRewardWhenWatched() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        MobileAds.testFill = true
        RewardedAd.load(main, "rewarded-unit", AdRequest.Builder().build(), RewardedLoadCallback(main))
        ShadowLooper.idleMainLooper()
        assertNotNull(RewardedAdManager.rewardedAd)
        main.showWatchAdDialog(0)
        ShadowLooper.idleMainLooper()
        assertTrue(main.isrewardGrant)
        assertTrue(AppPrefs.isLimitedPremiumActive(main))
    }
}
