package com.zentenix.notchscreenview.callendservices

import android.content.Intent
import android.provider.ContactsContract
import android.telephony.TelephonyManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.keywords.AppPrefs
import app.notch.AudioManagerHolder
import com.zentenix.notchscreenview.db.CallDatabase
import com.zentenix.notchscreenview.service.CallEndSummaryScreen
import com.zentenix.notchscreenview.service.FloatingCallScreeningService
import com.zentenix.notchscreenview.service.voIpUtils.VoIPCallStatus
import fb.CallStateHolder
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

@RunWith(RobolectricTestRunner::class)
class PhoneStateReceiverTest {
    private val ctx = RuntimeEnvironment.getApplication()

    private fun phone(state: String) {
        PhoneStateReceiver().onReceive(ctx, Intent(TelephonyManager.ACTION_PHONE_STATE_CHANGED)
            .putExtra(TelephonyManager.EXTRA_STATE, state))
        ShadowLooper.idleMainLooper()
    }

    private fun texts(v: View, out: MutableList<String> = ArrayList()): List<String> {
        if (v is TextView) out.add(v.text.toString())
        if (v is ViewGroup) for (i in 0 until v.childCount) texts(v.getChildAt(i), out)
        return out
    }

    @Before
    fun idle() {
        AppPrefs.setCallScreenLayout(ctx, false)
        phone(TelephonyManager.EXTRA_STATE_IDLE)
        AppPrefs.setCallScreenLayout(ctx, true)
    }

    @Test
    fun answeredCallEndsOnTheCallSummaryScreenWithTheCallersName() {
        Robolectric.setupContentProvider(EndedCallHistoryTest.Contacts::class.java, ContactsContract.AUTHORITY)
        FloatingCallScreeningService.schemeSpecificPart = "5551234"
        phone(TelephonyManager.EXTRA_STATE_RINGING)
        assertEquals(VoIPCallStatus.INCOMING, CallStateHolder.currentState())
        assertEquals("Incoming", AudioManagerHolder.callType)
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK)
        assertEquals(VoIPCallStatus.ACTIVE, CallStateHolder.currentState())
        phone(TelephonyManager.EXTRA_STATE_IDLE)
        assertEquals(VoIPCallStatus.CALL_ENDED, CallStateHolder.currentState())

        // the screen opens once the caller's name is looked up
        var started = shadowOf(ctx).nextStartedActivity
        val end = System.nanoTime() + 10_000_000_000L
        while (started == null && System.nanoTime() < end) { ShadowLooper.idleMainLooper(); started = shadowOf(ctx).nextStartedActivity }
        assertEquals(CallEndSummaryScreen::class.java.name, started.component?.className)
        val screen = Robolectric.buildActivity(CallEndSummaryScreen::class.java, started).setup().get()
        ShadowLooper.idleMainLooper()
        assertTrue(texts(screen.window.decorView).any { it.contains("5551234") })
        assertTrue(texts(screen.window.decorView).contains("Ann"))
    }

    @Test
    fun todaysEndedCallIsListedOnTheSummaryScreenWithItsClockTime() {
        Robolectric.setupContentProvider(EndedCallHistoryTest.Contacts::class.java, ContactsContract.AUTHORITY)
        // the call history the running island keeps
        AudioManagerHolder.database = CallDatabase.getInstance(ctx)
        FloatingCallScreeningService.schemeSpecificPart = "5551234"
        phone(TelephonyManager.EXTRA_STATE_RINGING)
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK)
        phone(TelephonyManager.EXTRA_STATE_IDLE)
        var started = shadowOf(ctx).nextStartedActivity
        val end = System.nanoTime() + 10_000_000_000L
        while (started == null && System.nanoTime() < end) { ShadowLooper.idleMainLooper(); started = shadowOf(ctx).nextStartedActivity }
        val screen = Robolectric.buildActivity(CallEndSummaryScreen::class.java, started).setup().get()
        // the call's row shows the clock time it ended at, e.g. "02:30 PM • 00:00"
        val clock = Regex("\\d{2}:\\d{2} [AP]M • \\d{2}:\\d{2}")
        while (texts(screen.window.decorView).none { clock.matches(it) } && System.nanoTime() < end) ShadowLooper.idleMainLooper(50, java.util.concurrent.TimeUnit.MILLISECONDS)
        assertTrue(texts(screen.window.decorView).toString(), texts(screen.window.decorView).any { clock.matches(it) })
    }

    @Test
    fun dialledCallIsOngoingAndARepeatedOffHookChangesNothing() {
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK)
        assertEquals(VoIPCallStatus.ONGOING, CallStateHolder.currentState())
        assertEquals("Outgoing", AudioManagerHolder.callType)
        val startedAt = AudioManagerHolder.callStartTime
        ShadowLooper.idleMainLooper(2, java.util.concurrent.TimeUnit.SECONDS)
        phone(TelephonyManager.EXTRA_STATE_OFFHOOK)
        assertEquals(startedAt, AudioManagerHolder.callStartTime)
        // a second ring during the call does not restart the incoming call
        phone(TelephonyManager.EXTRA_STATE_RINGING)
        assertEquals(VoIPCallStatus.ONGOING, CallStateHolder.currentState())
    }

    @Test
    fun noSummaryScreenWhenSwitchedOff() {
        AppPrefs.setCallScreenLayout(ctx, false)
        phone(TelephonyManager.EXTRA_STATE_RINGING)
        phone(TelephonyManager.EXTRA_STATE_IDLE)
        assertNull(shadowOf(ctx).nextStartedActivity)
    }
}
