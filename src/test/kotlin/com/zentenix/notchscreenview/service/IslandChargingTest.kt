package com.zentenix.notchscreenview.service

import android.content.Intent
import android.os.BatteryManager
import android.view.View
import app.keywords.AppPrefs
import app.notch.NotchBatteryController
import app.notch.NotchViewHolder
import com.airbnb.lottie.LottieCompositionFactory
import com.android.billingclient.api.BillingClient
import com.android.billingclient.api.Purchase
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.PremiumActivity
import com.zentenix.notchscreenview.activity.SmallChargingNotchAnimActivity
import com.zentenix.notchscreenview.settings.row
import org.robolectric.Robolectric
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import com.zentenix.notchscreenview.service.IslandTestState.connect
import com.zentenix.notchscreenview.service.IslandTestState.until
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

@RunWith(RobolectricTestRunner::class)
class IslandChargingTest {

    private val application = RuntimeEnvironment.getApplication()

    /**
     * Each test starts with the panels down and the settings store opened on this test's
     * application. The welcome greeting was seen already, so
     * the island is idle when the charger goes in.
     */
    @Before
    fun idleIsland() {
        IslandTestState.islandOn()
    }

    private fun plugInAt(level: Int) {
        application.sendBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED)
            .putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, 100))
        application.sendBroadcast(Intent(Intent.ACTION_POWER_CONNECTED))
        ShadowLooper.idleMainLooper()
    }

    @Test
    fun pluggingInShowsTheChargingPanelWithTheLevel() {
        connect()
        plugInAt(57)
        until { NotchViewHolder.chargingPercentageText?.text?.toString() == "57%" && NotchViewHolder.chargingLayout?.visibility == View.VISIBLE }
        assertEquals("57%", NotchViewHolder.chargingPercentageText!!.text.toString())
        assertEquals(View.VISIBLE, NotchViewHolder.chargingLayout!!.visibility)
        assertEquals(application.getString(com.zentenix.notchscreenview.R.string.charging), NotchViewHolder.chargingText!!.text.toString())
    }

    @Test
    fun noChargingPanelWhileTheChargingAlertIsSwitchedOff() {
        AppPrefs.putBoolean(application, "key_charging_connect_popup", false)
        connect()
        plugInAt(57)
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(View.GONE, NotchViewHolder.chargingVisibility)
    }

    @Test
    fun withPremiumTheChosenChargingAnimationWalksOnTheCollapsedIsland() {
        // Premium comes from a purchase the store reports; the screen's switch then turns the
        // animation on and row 5 is chosen.
        BillingClient.addTestPurchase(BillingClient.ProductType.INAPP, Purchase("order-1", listOf(PremiumActivity.LIFETIME_ID),
            System.currentTimeMillis(), "token-1", Purchase.PurchaseState.PURCHASED, false, "{}", ""))
        try {
            Robolectric.buildActivity(PremiumActivity::class.java, Intent(application, PremiumActivity::class.java).putExtra("comesfrom_new", true)).setup()
            ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        } finally {
            BillingClient.clearTestPurchases()
        }
        val screen = Robolectric.buildActivity(SmallChargingNotchAnimActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.notchSwitch).performClick()
        screen.animationList!!.row(5)
        ShadowLooper.idleMainLooper()
        screen.animationList!!.row(5).performClick()

        connect()
        // the idle island lies flat at the top of the portrait screen
        val island = MyAccesibilityService.collapsed_iv!!
        assertTrue(island.width > island.height)
        application.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING))
        plugInAt(57)
        val character = NotchBatteryController.rightAnimation!!
        until { character.composition != null && NotchBatteryController.rootLayout!!.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, NotchBatteryController.rootLayout!!.visibility)
        assertSame(LottieCompositionFactory.fromAssetSync(application, "charginganims/5_heart.lottie").value, character.composition)
        // it walks within the collapsed island, which keeps the island's size and still lies flat
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertTrue(island.width > island.height)
        assertEquals(island.height, MyAccesibilityService.mFloatingSmallView!!.height)
        assertEquals(island.height, character.height)

        // unplugged: the battery reports it no longer charges, and the charging view goes
        application.sendStickyBroadcast(Intent(Intent.ACTION_BATTERY_CHANGED).putExtra(BatteryManager.EXTRA_LEVEL, 57)
            .putExtra(BatteryManager.EXTRA_SCALE, 100).putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_DISCHARGING))
        application.sendBroadcast(Intent(Intent.ACTION_POWER_DISCONNECTED))
        until { NotchBatteryController.rootLayout!!.visibility != View.VISIBLE }
        assertEquals(View.GONE, NotchBatteryController.rootLayout!!.visibility)
    }
}
