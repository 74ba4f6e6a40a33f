package app.keywords

import android.net.ConnectivityManager
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import config.AdConfig
import org.junit.After
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import com.zentenix.notchscreenview.activity.freshPreferences
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The premium decision: which stored purchases make the app premium (and ad-free), and when the store is asked. */
@RunWith(RobolectricTestRunner::class)
class PremiumManagerTest {
    @Before
    fun fresh() = freshPreferences()

    private val app get() = RuntimeEnvironment.getApplication()
    private val day = 24L * 60 * 60 * 1000

    @After
    fun clearStore() = BillingClient.clearTestPurchases()

    private fun ownSubscription(id: String, time: Long) = BillingClient.addTestPurchase(BillingClient.ProductType.SUBS,
        Purchase("o-$id", listOf(id), time, "t-$id", Purchase.PurchaseState.PURCHASED, true, "{}", ""))

    @Test
    fun syncStoresARunningSubscriptionAsPremiumOnlyWhileOnline() {
        ownSubscription("weekly_premium", System.currentTimeMillis())
        val cm = app.getSystemService(ConnectivityManager::class.java)
        val online = cm.activeNetworkInfo
        shadowOf(cm).setActiveNetworkInfo(null)
        PremiumManager.syncPremiumIfOnline(app, "test")
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertFalse(AppPrefs.isPremium(app))
        assertFalse(AdConfig.isAdFree(app))

        shadowOf(cm).setActiveNetworkInfo(online)
        PremiumManager.syncPremiumIfOnline(app, "test")
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertTrue(AppPrefs.isPremium(app))
        assertTrue(AdConfig.isAdFree(app))
    }

    @Test
    fun aSubscriptionBoughtPeriodsAgoRunsToItsNextRenewal() {
        // Play reports a subscription only while it renews, so its end is the renewal after now.
        PremiumManager.savePurchase(app, "weekly_premium", System.currentTimeMillis() - 8 * day)
        assertTrue(AppPrefs.isWeeklySubscribed(app))
        assertTrue(AppPrefs.isPremium(app))
        assertFalse(AppPrefs.isLifetimePremium(app))
    }

    @Test
    fun unknownProductGrantsNothing() {
        PremiumManager.savePurchase(app, "coins_100", System.currentTimeMillis())
        assertFalse(AppPrefs.isPremium(app))
    }
}
