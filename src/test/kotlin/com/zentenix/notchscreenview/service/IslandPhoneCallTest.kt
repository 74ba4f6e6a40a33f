package com.zentenix.notchscreenview.service

import android.Manifest
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Canvas
import android.provider.ContactsContract
import android.telephony.TelephonyManager
import android.view.View
import app.callhistory.CallRecord
import app.keywords.PreferenceStore
import app.notch.NotchViewHolder
import app.notch.NotchViews
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.callendservices.EndedCallHistoryTest
import com.zentenix.notchscreenview.db.CallDatabase
import com.zentenix.notchscreenview.service.IslandTestState.connect
import com.zentenix.notchscreenview.service.IslandTestState.until
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.runBlocking
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** A phone call on the running island, its states sent as the phone sends them to the app's receiver. */
@RunWith(RobolectricTestRunner::class)
class IslandPhoneCallTest {

    private val application = RuntimeEnvironment.getApplication()

    private fun phone(state: String) = application.sendBroadcast(Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
        .putExtra(TelephonyManager.EXTRA_STATE, state).putExtra(TelephonyManager.EXTRA_INCOMING_NUMBER, "5551234"))

    /** The open call panel's duration (" mm:ss") in seconds. */
    private fun seconds() = NotchViewHolder.bigCallDuration!!.text.trim().split(':').fold(0) { total, part -> total * 60 + part.toInt() }

    /** The panel's scene plays on drawn frames: draws the island's window, as the screen does, until [cond]. */
    private fun drawUntil(cond: () -> Boolean) {
        val frame = Canvas(Bitmap.createBitmap(400, 600, Bitmap.Config.ARGB_8888))
        until { MyAccesibilityService.mFloatingBigView!!.draw(frame); cond() }
    }

    private fun calls(): List<CallRecord> = runBlocking(Dispatchers.IO) { CallDatabase.getInstance(application).callDao().getCalls().first() }

    @Before
    fun callIslandOn() {
        IslandTestState.islandOn()
        Robolectric.setupContentProvider(EndedCallHistoryTest.Contacts::class.java, ContactsContract.AUTHORITY)
        shadowOf(application).grantPermissions(Manifest.permission.READ_PHONE_STATE)
        connect()
        // the call switch, as the user turns it on: the app then listens to the phone's states
        PreferenceStore.setCallEnabled(application, true)
    }

    @Test
    fun anAnsweredCallCountsItsDurationAndItsEndHidesThePanelAndOpensOneSummary() {
        phone(TelephonyManager.EXTRA_STATE_RINGING)
        drawUntil { NotchViews.callContactName?.isShown == true && NotchViews.callContactName!!.text.toString() == "Ann" }
        assertTrue(NotchViews.callContactName!!.isShown)
        // answered: the open panel shows the caller and the counting time
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK)
        drawUntil { NotchViewHolder.callEndMotion!!.currentState == R.id.end && !NotchViewHolder.bigCallDuration!!.text.isNullOrBlank() }
        val counted = seconds()
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertTrue(seconds() > counted)
        assertTrue(NotchViews.callContactName!!.isShown)
        assertTrue(NotchViewHolder.bigCallDuration!!.isShown)
        assertEquals(View.VISIBLE, NotchViewHolder.alarmCard!!.visibility)

        phone(TelephonyManager.EXTRA_STATE_IDLE)
        var summary = shadowOf(application).nextStartedActivity
        val end = System.currentTimeMillis() + 10000
        while (summary == null && System.currentTimeMillis() < end) { ShadowLooper.idleMainLooper(20, TimeUnit.MILLISECONDS); summary = shadowOf(application).nextStartedActivity }
        assertEquals(CallEndSummaryScreen::class.java.name, summary.component!!.className)
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertNull(shadowOf(application).nextStartedActivity)
        assertEquals(listOf("5551234" to "Ann"), calls().map { it.number to it.name })
        assertEquals(View.GONE, NotchViewHolder.alarmCard!!.visibility)
        // the duration stopped and was cleared: the next call rings without it
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        phone(TelephonyManager.EXTRA_STATE_RINGING)
        until { NotchViewHolder.alarmCard!!.visibility == View.VISIBLE }
        assertEquals("", NotchViewHolder.callDuration!!.text.trim())
    }
}
