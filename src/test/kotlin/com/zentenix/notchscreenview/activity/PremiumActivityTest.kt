package com.zentenix.notchscreenview.activity

import android.content.Intent
import android.view.View
import android.widget.TextView
import app.keywords.AppPrefs
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.google.android.gms.ads.MobileAds
import com.google.gson.Gson
import com.zentenix.notchscreenview.Models.ModelDetailApp
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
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
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowToast
import java.util.concurrent.TimeUnit

/** The premium screen on the billing stand-in: unpaid by default, premium once the store reports a purchase; its links and dialogs. */
@RunWith(RobolectricTestRunner::class)
class PremiumActivityTest {
    @Before
    fun fresh() = freshPreferences()

    private val app get() = RuntimeEnvironment.getApplication()

    @After
    fun clearStore() {
        BillingClient.clearTestPurchases()
        MobileAds.testFill = false
    }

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
        // Its "Contact us" writes to support.
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDialogContactUs).performClick()
        assertEquals("support@mail.example", shadowOf(premium).nextStartedActivity.data?.schemeSpecificPart?.substringBefore('?'))
    }

    @Test
    fun linksOpenTheirScreensAndFaqShowsItsAdAndAnswers() {
        MobileAds.testFill = true
        (app as MyAppIsland).saveAppDetails(Gson().fromJson("{\"privacyUrl\":\"https://policy.example/privacy\"}", ModelDetailApp::class.java))
        val premium = open()
        fun tap(id: Int) = premium.findViewById<View>(id).performClick().let { shadowOf(premium).nextStartedActivity }
        assertEquals(FeedbackActivity::class.java.name, tap(R.id.premiumWriteReview).component?.className)
        assertEquals(HelpActivity::class.java.name, tap(R.id.helpButton).component?.className)
        assertEquals("https://policy.example/privacy", tap(R.id.ppText).dataString)
        assertEquals(Intent.ACTION_VIEW, tap(R.id.premiumContribute).action)
        val faq = Robolectric.buildActivity(FAQActivity::class.java, tap(R.id.txtFAQButton)).setup().get()
        assertEquals(View.VISIBLE, faq.findViewById<View>(R.id.rlBanner).visibility)
        faq.findViewById<View>(R.id.faqlayout1).performClick()
        assertEquals(View.VISIBLE, faq.findViewById<View>(R.id.faqdes1).visibility)
    }

    @Test
    fun lifetimeOfferAndOtherRestoresOpenTheirDialogsAndAnOwnedPlanItsManageDialog() {
        BillingClient.addTestPurchase(BillingClient.ProductType.SUBS,
            Purchase("order-2", listOf(PremiumActivity.WEEKLY_ID), System.currentTimeMillis(), "token-2",
                Purchase.PurchaseState.PURCHASED, true, "{}", ""))
        val premium = open()
        premium.findViewById<View>(R.id.premiumLifetimeSaver).performClick()
        assertEquals("lifetime", PremiumActivity.selectedPlan)
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDialogRetry).isShown)
        // The store lists no details of the owned weekly plan: it still gets the manage dialog.
        premium.findViewById<View>(R.id.premiumPlanWeekly).performClick()
        premium.findViewById<View>(R.id.premiumContinue).performClick()
        assertTrue(premium.stopPremiumDialog!!.isShowing)
        premium.stopPremiumDialog!!.findViewById<View>(R.id.imgCloseDialog).performClick()
        assertFalse(premium.stopPremiumDialog!!.isShowing)
        // Restore 2 and 3 for a premium user: the success dialog, and the already-premium toast.
        premium.findViewById<View>(R.id.restore2Btn).performClick()
        assertTrue(ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDialogPositive).isShown)
        premium.findViewById<View>(R.id.restore3Btn).performClick()
        assertEquals("You are already premium user.", ShadowToast.getTextOfLatestToast())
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
