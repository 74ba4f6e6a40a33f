package com.zentenix.notchscreenview.service

import android.app.Notification
import android.app.PendingIntent
import android.app.Person
import android.content.BroadcastReceiver
import android.content.Context
import android.content.IntentFilter
import android.content.Intent
import android.os.Process
import android.service.notification.StatusBarNotification
import android.view.View
import app.keywords.PreferenceStore
import app.notch.AudioManagerHolder
import app.notch.NotchViewHolder
import app.notch.NotchViews
import com.zentenix.notchscreenview.notificationListenerService.callvoipservices.voipenums.VoIPCallAppsEnum
import com.zentenix.notchscreenview.service.IslandTestState.connect
import com.zentenix.notchscreenview.service.IslandTestState.until
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** A WhatsApp call notification, as the notification listener receives it, on the running island. */
@RunWith(RobolectricTestRunner::class)
class IslandVoipCallTest {

    private val application = RuntimeEnvironment.getApplication()

    /** The island switched on with calls shown, and the notification listener connected. */
    private fun islandWithCallsAndItsListener(): FloatingNotifService {
        IslandTestState.islandOn()
        PreferenceStore.setCallEnabled(application, true)
        connect()
        return Robolectric.buildService(FloatingNotifService::class.java).create().get().also { it.onListenerConnected() }
    }

    @Test
    fun aRingingWhatsAppCallShowsTheVoipCallViewUntilItsNotificationGoes() {
        val listener = islandWithCallsAndItsListener()

        val decline = PendingIntent.getBroadcast(application, 1, Intent("decline"), PendingIntent.FLAG_IMMUTABLE)
        val answer = PendingIntent.getBroadcast(application, 2, Intent("answer"), PendingIntent.FLAG_IMMUTABLE)
        val call = Notification.Builder(application, "voip_notification_channel").setSmallIcon(android.R.drawable.sym_call_incoming)
            .setCategory(Notification.CATEGORY_CALL).setContentTitle("Ann").setContentText("Incoming voice call")
            .setStyle(Notification.CallStyle.forIncomingCall(Person.Builder().setName("Ann").build(), decline, answer)).build()
        val sbn = StatusBarNotification("com.whatsapp", "com.whatsapp", 9, null, 0, 0, 0, call, Process.myUserHandle(), System.currentTimeMillis())
        listener.onNotificationPosted(sbn)
        until { NotchViewHolder.otherCallLayout?.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, NotchViewHolder.otherCallLayout!!.visibility)
        assertEquals(VoIPCallAppsEnum.WHATSAPP, AudioManagerHolder.currentApp)
        assertEquals("Ann", NotchViews.otherCallTitleText!!.text.toString())
        // the island's answer sends the notification's own answer action
        val sent = ArrayList<String>()
        application.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { sent.add(i.action!!) }
        }, IntentFilter().apply { addAction("answer"); addAction("decline"); addAction("hangup") }, Context.RECEIVER_EXPORTED)
        IslandTestState.tap(NotchViews.otherCallAcceptButton!!)
        assertEquals(listOf("answer"), sent)

        // answered: the ongoing view shows the caller, and its hang-up sends the notification's hang-up
        val hangUp = PendingIntent.getBroadcast(application, 3, Intent("hangup"), PendingIntent.FLAG_IMMUTABLE)
        val ongoing = Notification.Builder(application, "voip_notification_channel").setSmallIcon(android.R.drawable.sym_call_incoming)
            .setCategory(Notification.CATEGORY_CALL).setContentTitle("Ann").setContentText("Ongoing voice call")
            .setStyle(Notification.CallStyle.forOngoingCall(Person.Builder().setName("Ann").build(), hangUp)).build()
        listener.onNotificationPosted(StatusBarNotification("com.whatsapp", "com.whatsapp", 9, null, 0, 0, 0, ongoing, Process.myUserHandle(), System.currentTimeMillis()))
        until { NotchViews.otherCallNameText?.text.toString() == "Ann" && NotchViewHolder.otherCallLayout!!.visibility == View.GONE }
        assertEquals("Ann", NotchViews.otherCallNameText!!.text.toString())
        assertEquals(View.VISIBLE, NotchViewHolder.smallOtherCallLayout!!.visibility)
        assertEquals(View.GONE, NotchViewHolder.otherCallLayout!!.visibility)
        // its time counts
        until { NotchViews.otherCallDurationText?.text?.isNotEmpty() == true }
        val shown = NotchViews.otherCallDurationText!!.text.toString()
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS)
        assertNotEquals(shown, NotchViews.otherCallDurationText!!.text.toString())
        IslandTestState.tap(NotchViews.otherCallCutButton!!)
        assertEquals(listOf("answer", "hangup"), sent)

        listener.onNotificationRemoved(sbn)
        until { AudioManagerHolder.currentApp == null && NotchViewHolder.smallOtherCallLayout!!.visibility == View.GONE }
        assertNull(AudioManagerHolder.currentApp)
        assertEquals(View.GONE, NotchViewHolder.otherCallLayout!!.visibility)
        assertEquals(View.GONE, NotchViewHolder.smallOtherCallLayout!!.visibility)
        assertEquals("", NotchViews.otherCallDurationText!!.text.toString())
    }

    @Test
    fun aTelegramCallEndsOnlyWhenItsOwnNotificationGoes() {
        val listener = islandWithCallsAndItsListener()
        fun action(label: String) = Notification.Action.Builder(null, label,
            PendingIntent.getBroadcast(application, label.hashCode(), Intent(label), PendingIntent.FLAG_IMMUTABLE)).build()
        fun telegram(id: Int, n: Notification.Builder) = StatusBarNotification("org.telegram.messenger", "org.telegram.messenger", id, null, 0, 0, 0,
            n.setSmallIcon(android.R.drawable.sym_call_incoming).setContentTitle("Ann").build(), Process.myUserHandle(), System.currentTimeMillis())
        val incoming = telegram(202, Notification.Builder(application, "calls").setCategory(Notification.CATEGORY_CALL)
            .setContentText("Incoming call").addAction(action("Decline")).addAction(action("Answer")))
        val ongoing = telegram(201, Notification.Builder(application, "calls").setCategory(Notification.CATEGORY_CALL)
            .setContentText("Ongoing call").addAction(action("End call")))
        val message = telegram(5, Notification.Builder(application, "chat").setContentText("Are you on a call?"))
        listener.onNotificationPosted(incoming)
        until { AudioManagerHolder.currentApp == VoIPCallAppsEnum.TELEGRAM }
        listener.onNotificationPosted(ongoing)
        until { NotchViewHolder.smallOtherCallLayout?.visibility == View.VISIBLE }
        listener.onNotificationPosted(message)

        // the answered call's earlier ringing notification and a chat message go: the call stays
        listener.onNotificationRemoved(incoming)
        listener.onNotificationRemoved(message)
        ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS)
        assertEquals(VoIPCallAppsEnum.TELEGRAM, AudioManagerHolder.currentApp)
        assertEquals(View.VISIBLE, NotchViewHolder.smallOtherCallLayout!!.visibility)
        listener.onNotificationRemoved(ongoing)
        until { AudioManagerHolder.currentApp == null }
        assertNull(AudioManagerHolder.currentApp)
    }
}
