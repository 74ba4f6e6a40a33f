package com.zentenix.notchscreenview.service.voIpUtils

import android.app.Notification
import android.app.PendingIntent
import android.content.Intent
import android.os.Process
import android.service.notification.StatusBarNotification
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class VoIPCallHelperTest {

    private val context = RuntimeEnvironment.getApplication()

    private fun posted(title: String, vararg actions: String): StatusBarNotification {
        val pi = PendingIntent.getBroadcast(context, 0, Intent("x"), PendingIntent.FLAG_IMMUTABLE)
        val b = Notification.Builder(context, "calls").setContentTitle(title).setSmallIcon(android.R.drawable.sym_call_incoming)
        actions.forEach { b.addAction(Notification.Action.Builder(null, it, pi).build()) }
        return StatusBarNotification("org.telegram.messenger", "org.telegram.messenger", 1, null, 0, 0, 0,
            b.build(), Process.myUserHandle(), 0L)
    }

    @Test
    fun telegramStatusFollowsTheCallActions() {
        assertEquals(VoIPCallStatus.INCOMING, VoIPCallHelper.telegramCallStatus(posted("Ann", "Decline", "Answer")))
        assertEquals(VoIPCallStatus.ONGOING, VoIPCallHelper.telegramCallStatus(posted("Ann", "Hang up")))
        assertEquals(VoIPCallStatus.UNKNOWN, VoIPCallHelper.telegramCallStatus(posted("Ann")))
    }

    @Test
    fun missedCallIsNotACall() {
        assertFalse(VoIPCallHelper.isNotMissedCall(posted("Missed call from Ann")))
        assertTrue(VoIPCallHelper.isNotMissedCall(posted("Incoming call")))
    }
}
