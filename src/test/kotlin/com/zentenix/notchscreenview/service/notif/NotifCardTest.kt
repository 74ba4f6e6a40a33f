package com.zentenix.notchscreenview.service.notif

import android.accessibilityservice.AccessibilityService
import android.app.Notification
import android.app.PendingIntent
import android.app.RemoteInput
import android.content.BroadcastReceiver
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.os.Looper
import android.os.Process
import android.service.notification.StatusBarNotification
import app.keywords.AppPrefs
import app.keywords.PopupSettingsStore
import app.keywords.PreferenceStore
import android.view.View
import app.notch.NotchFlags
import app.notch.NotchViewHolder
import app.notch.NotchViews
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.DisplayActivity
import com.zentenix.notchscreenview.activity.TextSettingsActivity
import com.zentenix.notchscreenview.service.FloatingNotifService
import com.zentenix.notchscreenview.service.IslandTestState
import com.zentenix.notchscreenview.service.MyAccesibilityService
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import java.time.Duration

/** The expanded notification card on the island (NotchViews.initSingleNotif / NotchFlags.bindExpandedNotification). */
@RunWith(RobolectricTestRunner::class)
class NotifCardTest {
    private val ctx = RuntimeEnvironment.getApplication()
    private lateinit var listener: FloatingNotifService

    /** The island's windows leave with the test, so none of its frames runs while the next test's application is set up. */
    @After
    fun removeIslandWindows() {
        val windows = MyAccesibilityService.mWindowManager ?: return
        listOf(MyAccesibilityService.mFloatingSmallView, MyAccesibilityService.mFloatingBigView, MyAccesibilityService.touchView)
            .forEach { if (it?.isAttachedToWindow == true) windows.removeViewImmediate(it) }
    }

    @Before
    fun start() {
        IslandTestState.reset()
        // the settings store opened on this test's application, not an earlier test's
        PopupSettingsStore.permissionPrefs = null
        PreferenceStore.putBoolean(ctx, "isIslandEnabled", true)
        PreferenceStore.putBoolean(ctx, "isNotifEnabled", true)
        AppPrefs.putBoolean(ctx, "blocknoti_com.example.chat", false)
        MyAccesibilityService.latestNotificationList = null
        NotchViews.lastShownTime = 0
        NotchViews.singleNotifLayout = null
        NotchViews.notifTitleText = null
        NotchFlags.lastSilent = null
        // the island rebuilds the card at most every 5 s of uptime, which starts near 0 here
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(10))
        val island = Robolectric.buildService(MyAccesibilityService::class.java).create().get()
        AccessibilityService::class.java.getDeclaredMethod("onServiceConnected").apply { isAccessible = true }.invoke(island)
        IslandTestState.awaitStartup()
        shadowOf(Looper.getMainLooper()).idle()
        listener = Robolectric.buildService(FloatingNotifService::class.java).create().get()
        listener.onListenerConnected()
    }

    // MotionLayout moves its transition on each drawn frame: the island's window is drawn as the
    // screen would while waiting.
    private val frame = android.graphics.Canvas(android.graphics.Bitmap.createBitmap(400, 400, android.graphics.Bitmap.Config.ARGB_8888))

    private fun until(cond: () -> Boolean) {
        val end = System.nanoTime() + 20_000_000_000L
        while (!cond() && System.nanoTime() < end) {
            MyAccesibilityService.mFloatingBigView?.draw(frame)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
        }
    }

    @Test
    fun postedNotificationShowsOnTheExpandedCard() {
        val n = Notification.Builder(ctx, "chat").setContentTitle("Ann").setContentText("Lunch at noon?")
            .setSmallIcon(android.R.drawable.sym_def_app_icon).build()
        val sbn = StatusBarNotification("com.example.chat", "com.example.chat", 7, null, 0, 0, 0, n,
            Process.myUserHandle(), System.currentTimeMillis())
        listener.onNotificationPosted(sbn)
        until { NotchViews.notifTitleText?.text?.isNotEmpty() == true && NotchViews.singleNotifLayout?.visibility == View.VISIBLE }
        assertEquals(View.VISIBLE, NotchViews.singleNotifLayout?.visibility)
        assertEquals("Ann", NotchViews.notifTitleText?.text?.toString())
        assertEquals("Lunch at noon?", NotchViews.notifText?.text?.toString())
        assertEquals(View.VISIBLE, NotchViewHolder.singleNotifVisibility)
    }

    private fun post(n: Notification) {
        listener.onNotificationPosted(StatusBarNotification("com.example.chat", "com.example.chat", 7, null, 0, 0, 0, n,
            Process.myUserHandle(), System.currentTimeMillis()))
    }

    /** Ann's message with a Reply action: Reply is tapped on its card and an answer typed. */
    private fun typeReplyOnAnnsCard() {
        val reply = PendingIntent.getBroadcast(ctx, 0, Intent("com.example.chat.REPLY"), PendingIntent.FLAG_MUTABLE)
        post(Notification.Builder(ctx, "chat").setContentTitle("Ann").setContentText("Lunch at noon?")
            .setSmallIcon(android.R.drawable.sym_def_app_icon)
            .addAction(Notification.Action.Builder(null, "Reply", reply).addRemoteInput(RemoteInput.Builder("reply_text").build()).build())
            .build())
        until { NotchViewHolder.actionButton1Text?.text?.toString() == "Reply" }
        NotchViewHolder.actionButton1Text!!.performClick()
        until { NotchViews.replyLayout?.visibility == View.VISIBLE }
        NotchViews.replyEditText!!.setText("See you there")
    }

    @Test
    fun replyTypedOnTheCardIsSentThroughTheNotificationsRemoteInput() {
        var sent: CharSequence? = null
        ctx.registerReceiver(object : BroadcastReceiver() {
            override fun onReceive(c: Context, i: Intent) { sent = RemoteInput.getResultsFromIntent(i)?.getCharSequence("reply_text") }
        }, IntentFilter("com.example.chat.REPLY"), Context.RECEIVER_EXPORTED)
        typeReplyOnAnnsCard()
        NotchViews.sendReplyButton!!.performClick()
        until { sent != null }
        assertEquals("See you there", sent?.toString())
    }

    @Test
    fun aSecondNotificationShowsNoReplyOfTheFirst() {
        typeReplyOnAnnsCard()

        listener.onNotificationPosted(StatusBarNotification("com.example.chat", "com.example.chat", 8, null, 0, 0, 0,
            Notification.Builder(ctx, "chat").setContentTitle("Bob").setContentText("Running late")
                .setSmallIcon(android.R.drawable.sym_def_app_icon).build(),
            Process.myUserHandle(), System.currentTimeMillis()))
        // Ann's card folds away before Bob's shows.
        until { NotchViews.notifTitleText?.text?.toString() == "Bob" && NotchViews.notifTitleText!!.isShown && !NotchViews.replyEditText!!.isShown && !NotchViewHolder.actionButton1Text!!.isShown }
        assertTrue(NotchViews.notifTitleText!!.isShown)
        assertFalse(NotchViews.replyEditText!!.isShown)
        assertFalse(NotchViewHolder.actionButton1Text!!.isShown)
    }

    @Test
    fun theCardFoldsAwayAfterItsTimeout() {
        post(Notification.Builder(ctx, "chat").setContentTitle("Ann").setContentText("Lunch at noon?")
            .setSmallIcon(android.R.drawable.sym_def_app_icon).build())
        until { NotchViews.singleNotifLayout?.visibility == View.VISIBLE && NotchViews.singleNotifMotion?.currentState == R.id.end }
        until { NotchViews.singleNotifLayout?.visibility == View.GONE }
        assertEquals(View.GONE, NotchViews.singleNotifLayout!!.visibility)
        assertEquals(R.id.start, NotchViews.singleNotifMotion!!.currentState)
    }

    @Test
    fun aCodeInTheTextIsCopiedFromTheCard() {
        post(Notification.Builder(ctx, "chat").setContentTitle("Bank").setContentText("Your code is 482913")
            .setSmallIcon(android.R.drawable.sym_def_app_icon).build())
        val copy = ctx.getString(R.string.copy)
        until { NotchViewHolder.actionButton1Text?.text?.toString() == copy }
        NotchViewHolder.actionButton1Text!!.performClick()
        shadowOf(Looper.getMainLooper()).idle()
        val clip = (ctx.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager).primaryClip
        assertEquals("482913", clip?.getItemAt(0)?.text?.toString())
    }

    private fun annsMessage() = Notification.Builder(ctx, "chat").setContentTitle("Ann").setContentText("Lunch at noon?")
        .setSmallIcon(android.R.drawable.sym_def_app_icon).build()

    @Test
    fun theCardsBellShowsTheStoredModeAndATapStoresSilent() {
        post(annsMessage())
        until { NotchViews.notifTitleText?.text?.toString() == "Ann" && NotchViews.blockImage?.isShown == true }
        assertEquals(R.drawable.ic_notification_on, shadowOf(NotchViews.blockImage!!.drawable).createdFromResId)
        NotchViewHolder.btnBell!!.performClick()
        until { AppPrefs.isSilentNotification(ctx) }
        assertTrue(AppPrefs.isSilentNotification(ctx))
    }

    @Test
    fun theCardShowsTheAppsNameAndTimeAndItsCloseButtonClosesIt() {
        post(annsMessage())
        // an app with no label installed is named by its package
        until { NotchViews.appNameText2?.text?.toString() == "com.example.chat" }
        assertEquals("com.example.chat", NotchViews.appNameText2!!.text.toString())
        assertTrue(NotchViews.timeArrivedText!!.text.isNotEmpty())
        NotchViews.clearLayout!!.performClick()
        until { NotchViewHolder.singleNotifVisibility != View.VISIBLE }
        assertEquals(View.GONE, NotchViewHolder.singleNotifVisibility)
    }

    @Test
    fun theIslandsNotificationRowOpensTheListOnePagePerNotification() {
        post(annsMessage())
        until { MyAccesibilityService.latestNotificationList?.size == 1 }
        AppPrefs.putBoolean(ctx, "blocknoti_com.example.mail", false)
        listener.onNotificationPosted(StatusBarNotification("com.example.mail", "com.example.mail", 8, null, 0, 0, 0,
            Notification.Builder(ctx, "mail").setContentTitle("Bob").setContentText("Running late")
                .setSmallIcon(android.R.drawable.sym_def_app_icon).build(), Process.myUserHandle(), System.currentTimeMillis()))
        until { MyAccesibilityService.latestNotificationList?.size == 2 }
        IslandTestState.tap(MyAccesibilityService.mFloatingSmallView!!)
        val row = MyAccesibilityService.mFloatingBigView!!.findViewById<View>(R.id.relSmallInnerNotifLayout)
        until { row.isShown }
        row.performClick()
        val pager = { NotchViews.notifPager }
        until { pager()?.isShown == true && pager()?.adapter?.itemCount == 2 }
        pager()!!.setCurrentItem(1, false)
        until { pager()!!.currentItem == 1 }
        assertEquals(2, pager()!!.adapter!!.itemCount)
        assertEquals(1, pager()!!.currentItem)
    }

    @Test
    fun theFontChosenOnTheTextSettingsScreenShowsOnTheCardAndStaysChosen() {
        Robolectric.buildActivity(TextSettingsActivity::class.java).setup().get().fontViews[3].performClick() // Nunito
        post(annsMessage())
        val nunito = TextSettingsActivity.fontOf(ctx, "Nunito")
        until { NotchViews.notifTitleText?.text?.toString() == "Ann" && NotchViews.notifText?.typeface === nunito }
        assertSame(nunito, NotchViews.notifTitleText!!.typeface)
        assertSame(nunito, NotchViews.notifText!!.typeface)
        assertEquals(3, Robolectric.buildActivity(TextSettingsActivity::class.java).setup().get().selectedFontPosition)
    }

    /** The card's colour, as its background draws it. */
    private fun cardColour(): Int {
        val pixel = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)
        NotchViews.singleNotifSizeLayout?.background?.apply { setBounds(0, 0, 1, 1) }?.draw(Canvas(pixel))
        return pixel.getPixel(0, 0)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theCardOfAnAppWithItsOwnColourShowsThatColourAndAnotherAppsTheIslands() {
        AppPrefs.saveCustomAppColor(ctx, "com.example.chat", "#FF00AA00")
        post(annsMessage())
        until { NotchViews.notifTitleText?.text?.toString() == "Ann" && cardColour() == 0xFF00AA00.toInt() }
        assertEquals(0xFF00AA00.toInt(), cardColour())
        AppPrefs.putBoolean(ctx, "blocknoti_com.example.mail", false)
        listener.onNotificationPosted(StatusBarNotification("com.example.mail", "com.example.mail", 8, null, 0, 0, 0,
            Notification.Builder(ctx, "mail").setContentTitle("Bob").setContentText("Running late")
                .setSmallIcon(android.R.drawable.sym_def_app_icon).build(), Process.myUserHandle(), System.currentTimeMillis()))
        until { NotchViews.notifTitleText?.text?.toString() == "Bob" && cardColour() == Color.BLACK }
        assertEquals(Color.BLACK, cardColour())
    }

    /** The card's left edge, as the card draws it. */
    private fun cardEdge(): Int {
        val card = NotchViews.singleNotifSizeLayout?.takeIf { it.width > 0 } ?: return 0
        val bitmap = Bitmap.createBitmap(card.width, card.height, Bitmap.Config.ARGB_8888)
        card.draw(Canvas(bitmap))
        return bitmap.getPixel(0, card.height / 2)
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    fun theExpandedBorderSwitchedOnOnTheDisplayScreenStrokesTheCardInItsColourAndOffLeavesNone() {
        val display = Robolectric.buildActivity(DisplayActivity::class.java).setup().get()
        display.toggleIcon().performClick()
        PreferenceStore.putString(ctx, "notchExpandedBorderColorKey", "#FF00AA00")
        until { PreferenceStore.getBoolean(ctx, "isBigNotchBorderEnabled", false) }
        post(annsMessage())
        until { NotchViews.notifTitleText?.text?.toString() == "Ann" && cardEdge() == 0xFF00AA00.toInt() }
        assertEquals(0xFF00AA00.toInt(), cardEdge())
        display.toggleIcon().performClick()
        until { !PreferenceStore.getBoolean(ctx, "isBigNotchBorderEnabled", true) }
        post(Notification.Builder(ctx, "chat").setContentTitle("Bob").setContentText("Running late")
            .setSmallIcon(android.R.drawable.sym_def_app_icon).build())
        until { NotchViews.notifTitleText?.text?.toString() == "Bob" && cardEdge() == Color.BLACK }
        assertEquals(Color.BLACK, cardEdge())
    }
}
