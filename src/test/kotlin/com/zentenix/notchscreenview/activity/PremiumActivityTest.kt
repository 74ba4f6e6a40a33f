package com.zentenix.notchscreenview.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.keywords.AppPrefs
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.zentenix.notchscreenview.R
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** The premium screen on the billing stand-in: unpaid by default, premium once the store reports a purchase. */
@RunWith(RobolectricTestRunner::class)
class PremiumActivityTest {
    @Before
    fun fresh() = freshPreferences()

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun clearStore() = BillingClient.clearTestPurchases()

    private fun open(): PremiumActivity {
        val a = Robolectric.buildActivity(PremiumActivity::class.java,
            Intent(app, PremiumActivity::class.java).putExtra("comesfrom_new", true)).setup().get()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        return a
    }

    @Test
    fun freeUserFindsNoPlansAndStaysFree() {
        val premium = open()
        assertEquals(app.getString(R.string.premium_price_unavailable), premium.findViewById<TextView>(R.id.premiumPriceYearly).text)
        premium.findViewById<View>(R.id.premiumContinue).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
        assertFalse(AppPrefs.isPremium(app))
    }

    @Test
    fun ownedLifetimePurchaseTurnsTheAppPremium() {
        BillingClient.addTestPurchase(BillingClient.ProductType.INAPP,
            Purchase("order-1", listOf(PremiumActivity.LIFETIME_ID), System.currentTimeMillis(), "token-1",
                Purchase.PurchaseState.PURCHASED, false, "{}", ""))
        val premium = open()
        assertTrue(AppPrefs.isLifetimePremium(app))
        assertEquals(app.getString(R.string.premium_plan_active), premium.findViewById<TextView>(R.id.premiumPriceLifetime).text)
        // Restore for a premium user goes straight to the success dialog.
        premium.findViewById<View>(R.id.premiumRestore).performClick()
        ShadowLooper.idleMainLooper()
        assertTrue(ShadowDialog.getLatestDialog().isShowing)
    }
}
