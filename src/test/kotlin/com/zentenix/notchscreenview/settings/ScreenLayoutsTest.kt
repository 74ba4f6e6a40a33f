package com.zentenix.notchscreenview.settings

import android.app.role.RoleManager
import android.content.Intent
import android.content.pm.PackageManager
import android.provider.Settings
import android.os.Looper
import android.view.View
import android.widget.EditText
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.keywords.AppPrefs
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.AllowedAppActivity
import com.zentenix.notchscreenview.activity.AnimatorPreviewActivity
import com.zentenix.notchscreenview.activity.BlockedNotificationAppsActivity
import com.zentenix.notchscreenview.activity.DisablePopupsActivity
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.activity.PermissionActivity
import com.zentenix.notchscreenview.activity.PremiumActivity
import com.zentenix.notchscreenview.activity.PremiumOldActivity
import com.zentenix.notchscreenview.activity.SmallChargingNotchAnimActivity
import com.zentenix.notchscreenview.activity.StartActivity
import com.zentenix.notchscreenview.activity.WaveThemeMore
import com.zentenix.notchscreenview.activity.freshPreferences
import org.junit.Assert.assertEquals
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
import java.text.SimpleDateFormat
import java.util.Date
import java.time.Duration
import java.util.concurrent.TimeUnit

/** Screens whose layouts now hold the views their code reads: each opens and does its job. */
@RunWith(RobolectricTestRunner::class)
class ScreenLayoutsTest {
    private val app get() = RuntimeEnvironment.getApplication()

    @Before
    fun fresh() = freshPreferences()

    @Test
    fun animatorPreviewShowsTheCircleStyle() {
        val preview = Robolectric.buildActivity(AnimatorPreviewActivity::class.java,
            Intent(app, AnimatorPreviewActivity::class.java).putExtra("shape", 1).putExtra("clockColor", -1)).setup().get()
        idle()
        assertEquals(View.VISIBLE, preview.findViewById<View>(R.id.cvAnim1).visibility)
        assertEquals(View.GONE, preview.findViewById<View>(R.id.cvAnim2).visibility)
        assertEquals(SimpleDateFormat("EEEE, dd LLLL").format(Date()), preview.textView.text.toString())
    }

    @Test
    fun chargingTimeoutChoiceIsTicked() {
        val screen = Robolectric.buildActivity(WaveThemeMore::class.java).setup().get()
        screen.findViewById<View>(R.id.layoutTimeout).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.imgTick25Sec).visibility)
        dialog.findViewById<View>(R.id.btnAfter5Sec).performClick()
        assertEquals(View.VISIBLE, dialog.findViewById<View>(R.id.imgTick5Sec).visibility)
        assertEquals(View.INVISIBLE, dialog.findViewById<View>(R.id.imgTick25Sec).visibility)
    }

    @Test
    fun noPlansDialogMailsSupport() {
        val premium = Robolectric.buildActivity(PremiumOldActivity::class.java).setup().get()
        idle()
        premium.findViewById<View>(R.id.actionButtonText).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.btnDialogContactUs).performClick()
        val mail = shadowOf(premium).nextStartedActivity
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        assertEquals("mailto", mail.data?.scheme)
    }

    @Test
    fun blockedAppsAreListedAndOneIsAddedByHand() {
        installApp("org.example.chat", "Chat")
        val screen = Robolectric.buildActivity(BlockedNotificationAppsActivity::class.java).setup().get()
        idleUntil { screen.adapter != null }
        val list = screen.findViewById<RecyclerView>(R.id.rvAppList)
        assertEquals("Chat", list.row(0).findViewById<TextView>(R.id.txtAppName).text.toString())
        screen.findViewById<EditText>(R.id.etSearch).setText("org.example.mail")
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layoutAddManually).visibility)
        screen.findViewById<View>(R.id.btnAddManual).performClick()
        assertTrue(AppPrefs.getManualAddedApps(app).containsKey("org.example.mail"))
    }

    @Test
    fun popupsListShowsTheApps() {
        installApp("org.example.chat", "Chat")
        val screen = Robolectric.buildActivity(DisablePopupsActivity::class.java).setup().get()
        idleUntil { screen.adapter != null }
        val list = screen.findViewById<RecyclerView>(R.id.recycler)
        assertEquals("Chat", list.row(0).findViewById<TextView>(R.id.txtAppName).text.toString())
    }

    @Test
    fun allowedAppsAreListedAndSearched() {
        installApp("org.example.chat", "Chat")
        installApp("org.example.mail", "Mail")
        val screen = Robolectric.buildActivity(AllowedAppActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rvAppList)
        idleUntil { list.adapter != null }
        screen.findViewById<EditText>(R.id.etSearch).setText("Mail")
        assertEquals(1, list.adapter!!.itemCount)
        assertEquals("Mail", list.row(0).findViewById<TextView>(R.id.txtAppName).text.toString())
    }

    @Test
    fun batteryAnimationsAreListed() {
        val screen = Robolectric.buildActivity(SmallChargingNotchAnimActivity::class.java).setup().get()
        idle()
        val list = screen.findViewById<RecyclerView>(R.id.notchAnimationOption)
        assertTrue(list.adapter!!.itemCount > 0)
        assertTrue(list.row(0).findViewById<TextView>(R.id.batteryPercentage).text.isNotEmpty())
    }

    @Test
    fun startButtonGoesOn() {
        val start = Robolectric.buildActivity(StartActivity::class.java).setup().get()
        start.findViewById<View>(R.id.start).performClick()
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS)
        val next = shadowOf(start).nextStartedActivity.component?.className
        assertTrue(next, next == MainActivity::class.java.name || next == PremiumActivity::class.java.name)
    }

    @Test
    fun deniedPhonePermissionOffersTheSettingsPage() {
        shadowOf(app.getSystemService(RoleManager::class.java)).addHeldRole(RoleManager.ROLE_CALL_SCREENING)
        val screen = Robolectric.buildActivity(PermissionActivity::class.java).setup().get()
        idle()
        screen.findViewById<View>(R.id.imgcalllayout).performClick()
        val request = shadowOf(screen).lastRequestedPermission
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
            IntArray(request.requestedPermissions.size) { PackageManager.PERMISSION_DENIED })
        idle()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txtNegative).performClick()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(screen).nextStartedActivity.action)
    }

    @Test
    fun rewardWaitDialogSaysTheAdIsComing() {
        val main = Robolectric.buildActivity(MainActivity::class.java).setup().get()
        idle()
        main.showWatchAdDialog(0)
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500))
        val text = ShadowDialog.getLatestDialog().findViewById<TextView>(R.id.txtDescriptionPopup)
        assertEquals(app.getString(R.string.showing_ad), text.text.toString())
    }
}
