/*
 * Listens for posted and removed status-bar notifications and keeps a floating overlay, run by
 * MyAccesibilityService, in step with them. Posted notifications go to onNotificationPostedBlock
 * on the service's own IO coroutine scope. Removals are read on the callback thread for package,
 * title, text and channel. They then update shared singleton state (CallNotificationState,
 * IslandState, NotifHelper) and launch coroutines that tear down alarm, timer, maps and
 * screen-recording layouts. The companion object holds the live service instance plus cached
 * actions and intents, so its cancel and snooze helpers do nothing between onDestroy and the next
 * onCreate.
 */
package com.zentenix.notchscreenview.service

import android.annotation.SuppressLint
import android.app.Notification
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.BitmapDrawable
import android.os.SystemClock
import android.service.notification.NotificationListenerService
import android.service.notification.StatusBarNotification
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView

import com.zentenix.notchscreenview.Models.ScreenRecordingNotifiDataClass

import app.notch.AdHelper
import notch.CallNotificationState
import app.notch.IslandState
import app.notch.NotifHelper
import app.notch.ViewVisibility

import app.keywords.AlarmNotificationData
import app.keywords.KeywordMatcher

import app.call.notification.NotificationIconHelper.drawableToBitmap

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch

class FloatingNotifService : NotificationListenerService() {

    @JvmField
    var context: Context? = null
    /**
     * SupervisorJob keeps one failed notification coroutine from cancelling the others; the whole
     * scope is cancelled in onDestroy.
     */
    private val serviceScope = CoroutineScope(SupervisorJob() + Dispatchers.IO)
    private var locationHelper: LocationHelper? = null
    /**
     * Toggled only by onListenerConnected and onListenerDisconnected.
     */
    var isNotifListenerConneced = false

    override fun onCreate() {
        super.onCreate()
        context = applicationContext
        // Published so the companion helpers can call cancelNotification and snoozeNotification on
        // the running listener.
        floatingNotifInstance = this
        // read by the do-not-disturb check before a notification is shown expanded
        notificationManager = getSystemService(NOTIFICATION_SERVICE) as NotificationManager?
    }


    override fun onNotificationPosted(sbn: StatusBarNotification?) {
        if (sbn == null) return
        // The heavy handling runs off the binder callback thread on the IO dispatcher.
        serviceScope.launch {
            onNotificationPostedBlock(sbn, this@FloatingNotifService)
        }
    }



    override fun onNotificationRemoved(sbn: StatusBarNotification?) {
        if (sbn == null) return
        // Declared outside the try so the later checks can read them; the package starts as an
        // empty string rather than null.
        var text: String? = null
        var title : String? = null
        var channelId : String? = null
        var pckg : String = ""
        // If reading the notification throws, the whole removal is ignored, including the
        // call-state reset below.
        try {

            val extras = sbn.notification?.extras
            pckg =  sbn.packageName
            text =  extras?.getCharSequence(Notification.EXTRA_TEXT)?.toString()
            title = extras?.getCharSequence(Notification.EXTRA_TITLE)?.toString()
            channelId =sbn.notification.channelId
        } catch (_: Exception) {
            return
        }

        try {
            // The call state is cleared only when the removed notification is the one recorded as
            // the active call.
            if (sbn.key == CallNotificationState.key)  {
                CallNotificationState.key = null
                CallNotificationState.isCallNotification = false
            }
        } catch (_: Exception) {
        }

        try {
            // Every step below needs the overlay service and its big view; without them, only the
            // call-state reset above takes effect.
            if (MyAccesibilityService.isServiceRunning() && MyAccesibilityService.mFloatingBigView != null) {


                CoroutineScope(Dispatchers.IO).launch {

                    onNotificationRemovedFloatingBlock(sbn)
                }


                // Records when the maps notification went away, then cleans up on the main thread
                // because the cleanup touches views.
                if (pckg.toString() == "com.google.android.apps.maps") {
                    IslandState.lastMapsTime = SystemClock.elapsedRealtime()
                    CoroutineScope(Dispatchers.Main).launch {
                        cleanUpRemovedNotification()

                    }
                }


                // Plain substring matching, so any package whose name contains "clock" or "alarm"
                // qualifies.
                if (pckg.contains("alarm", ignoreCase = true) || pckg.contains(
                        "clock", ignoreCase = true
                    ) || pckg.contains(
                        "com.babydola.launcherios", ignoreCase = true
                    ) || pckg.contains(
                        "com.urbandroid.sleep", ignoreCase = true
                    )
                ) {
                    // A known per-package channel profile, when present, decides the skip rule
                    // instead of the generic keyword rule.
                    val profile = AlarmNotificationData.channels.find { pckg == it.packageName }

                    // Timer, stopwatch and label-less notifications are not alarms
                    val shouldSkipAlarm = profile?.run {
                        channelId.orEmpty().contains(timerChannelId, ignoreCase = true) ||
                                channelId.orEmpty().equals(watchChannelId, ignoreCase = true) ||
                                (text == null && (title == null || !Regex("\\d").containsMatchIn(title)))
                    } ?: run {
                        KeywordMatcher.containsKeyword(title.toString()) ||
                                channelId.orEmpty().contains("count_down", ignoreCase = true) ||
                                channelId.orEmpty().contains("stopwatch", ignoreCase = true) ||
                                (channelId.orEmpty().contains("timer", ignoreCase = true) &&
                                        !channelId.orEmpty().contains("firing", ignoreCase = true))
                    }

                    // Clears the cached alarm actions, the texts and the island's alarm flags so
                    // nothing stale is shown for a dismissed alarm.
                    if (!shouldSkipAlarm) {
                        CoroutineScope(Dispatchers.Main).launch { checkAlarmAndMapLayouts() }
                        ViewVisibility.hideWithFlags(2)
                        dismissAction = null
                        snoozeAction = null
                        NotifHelper.cachedTexts = null
                        IslandState.isAlarmVisible = false
                        IslandState.alarmLabel = ""
                        IslandState.isAlarmRinging = false
                    }



                }


                // Applied to alarm-like packages whether or not the alarm branch above was
                // skipped.
                if (pckg.contains("alarm", ignoreCase = true) || pckg.contains("clock", ignoreCase = true) || pckg.contains("com.babydola.launcherios", ignoreCase = true) || pckg.contains("com.urbandroid.sleep", ignoreCase = true)) {
                    MyAccesibilityService.touchView?.visibility = View.VISIBLE
                }



                // Text processing for these packages runs on the Default dispatcher with the
                // channel defaulted to an empty string.
                if (pckg.contains("stopwatch", ignoreCase = true)  ||  pckg.contains("clock", ignoreCase = true)|| pckg.contains("alarm", ignoreCase = true)) {


                    CoroutineScope(Dispatchers.Default).launch {

                        processNotificationText(channelId.orEmpty(),pckg,title,text,sbn,this@FloatingNotifService)

                    }
                }


                if (pckg.contains("timer", ignoreCase = true) || pckg.contains("stopwatch", ignoreCase = true)
                    || pckg.contains("clock", ignoreCase = true) || pckg.contains("alarm", ignoreCase = true)
                ) {
                    // Null title or text are passed on as empty strings.
                    CoroutineScope(Dispatchers.Default).launch {handleRemovedTimerNotif(sbn, title.orEmpty(), text.orEmpty())}


                    MyAccesibilityService.touchView?.visibility = View.VISIBLE
                }

                // The same keyword lists feed both the screen-recording detection and the
                // isHandled test below.
                val containsAnyRecorderKeywords= KeywordMatcher.screenRecorderKeywords
                val endKeywords = KeywordMatcher.soundRecorderKeywords
                if (NotifHelper.isScreenRecordingNotif(
                    sbn,
                    containsAnyRecorderKeywords,
                    endKeywords, ScreenRecordingNotifiDataClass.getScreenRecorderApps()
                )
                ) {
                    // A null channel throws here and is caught by the outer handler, so AdHelper
                    // is not reached for that removal.
                    val channelI = sbn.notification.channelId!!
                    val packageN = pckg

                    val matched = ScreenRecordingNotifiDataClass.getScreenRecorderApps()
                        .firstOrNull { packageN == it.packageName }

                    // A matched recorder app whose channelId appears in the channel is handled at
                    // once. Otherwise the negated OR means all three must hold: the channel
                    // contains a recorder keyword, the package contains no end keyword, and the
                    // channel lacks "alertwindownotification".
                    val isHandled = matched?.channelId?.let { channelI.contains(it, true) } == true ||
                            (!containsAnyRecorderKeywords.any { channelI.contains(it, true) } ||
                                    endKeywords.any { packageN.contains(it, true) } ||
                                    channelI.contains("alertwindownotification", true)).not()
                    if (isHandled) {

                        CoroutineScope(Dispatchers.Main).launch {
                            clearScreenRecordingLayouts()
                        }

                    }



                }




                // Runs last, so it is skipped whenever an earlier step in this block throws.
                AdHelper.handleRemovedNotification(sbn)


            }
        } catch (_: NoClassDefFoundError) {
        } catch (_: Exception) {
        }
    }

    /**
     * Sends the action's PendingIntent; a null action does nothing and send failures are
     * swallowed.
     */
    fun performAction(action: Notification.Action?) {
        try {
            action?.actionIntent?.send()
        } catch (_: Exception) {
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        try {
            // The instance is cleared first so the static helpers stop reaching this service while
            // its scope is cancelled.
            floatingNotifInstance = null
            serviceScope.cancel()
        } catch (_: Exception) {
        }
    }

    override fun onListenerConnected() {
        super.onListenerConnected()
        isNotifListenerConneced = true
    }

    override fun onListenerDisconnected() {
        super.onListenerDisconnected()
        isNotifListenerConneced = false
    }

    companion object {


        /**
         * The lint suppression is needed because a static field holds the service, which is a
         * Context.
         */
        @SuppressLint("StaticFieldLeak")
        var floatingNotifInstance: FloatingNotifService? =null

        /**
         * Cached flags, actions and intents shared with other code. In this file, only the alarm
         * removal path clears dismissAction and snoozeAction.
         */
        var hasShownSwLayout =false
        var hasShownTiLayout = false
        var pauseSWAction :Notification.Action ? = null
        var resetSWAction :Notification.Action ? = null
        var lapSWAction :Notification.Action ? = null
        var startSWAction :Notification.Action ? = null
        var pauseTIAction :Notification.Action ? = null
        var resetTIAction : Notification.Action ? =null
        var startTIAction :Notification.Action ? = null
        var addTIAction :Notification.Action ? = null
        var cutAction :Notification.Action ? = null
        var receiveAction :Notification.Action ? = null
        var timerContentOpenIntent : PendingIntent? =null
        var swContentOpenIntent : PendingIntent? =null
        var alarmContentOpenIntent :PendingIntent ?= null
        var wpContentOpenIntent :PendingIntent ? = null
        var swSBN: StatusBarNotification? = null
        var tiSBN: StatusBarNotification? = null
        var dismissAction : Notification.Action ? =null
        var snoozeAction : Notification.Action ? =null
        var notificationManager: NotificationManager? = null
        var hasCustomView :Boolean =false
        var srStop :Notification.Action?=null
        var screenRecordingIntent : PendingIntent? =null
        var validString: String? = null


        /**
         * A null key, or no running service, makes this a no-op.
         */
        fun removeNotificationFromBar(key: String?) {
            if (key == null) return
            try {
                floatingNotifInstance?.cancelNotification(key)
            } catch (_: Exception) {
            }
        }

        /**
         * Cancels the notification and then asks the system to snooze the same key for 5000 ms.
         */
        fun cancelAndSnoozeeNotification(key: String?) {
            if (key == null) return
            try {
                floatingNotifInstance?.cancelNotification(key)
                floatingNotifInstance?.snoozeNotification(key, 5000L)
            }catch (_: Exception){
            }
        }




        /**
         * Masking drops the alpha byte, so 0xFF123456 gives "#123456" and any opaque black gives
         * "#000000".
         */
        fun toHex(color: Int): String {
            return String.format("#%06X", 0xFFFFFF and color)
        }


        /**
         * Depth-first search in child order that returns the first qualifying image bitmap, or
         * null if none is found.
         */
        fun findFirstImageViewBitmap(view: View?, packageName: String): Bitmap? {
            if (view == null) return null


            val viewId = if (view.id != View.NO_ID) {
                view.resources.getResourceEntryName(view.id)
            } else {
                "NO_ID"
            }

            when (view) {
                is ImageView -> {

                    // For this package only the view whose entry name is image_cover counts, and
                    // only if its average colour is not pure black. Otherwise this node yields
                    // null and the search moves on to the following siblings.
                    if (packageName == "com.android.mediacenter") {
                        if (viewId == "image_cover") {
                            val drawable = view.drawable
                            if (drawable != null) {
                                val bitmap = (drawable as? BitmapDrawable)?.bitmap
                                    ?: drawableToBitmap(drawable)
                                if(toHex(getAverageColor(bitmap))!="#000000"){
                                    return bitmap
                                }

                            }
                        }
                    } else {
                        // For other packages, the first ImageView that has any drawable wins;
                        // non-bitmap drawables are converted.
                        val drawable = view.drawable
                        if (drawable != null) {
                            return (drawable as? BitmapDrawable)?.bitmap
                                ?: drawableToBitmap(drawable)
                        }

                    }
                }

                is ViewGroup -> {

                    for (i in 0 until view.childCount) {
                        val result = findFirstImageViewBitmap(view.getChildAt(i),packageName)
                        if (result != null) {
                            return result
                        }
                    }
                }
            }
            return null
        }




        fun getFirstImageFromNotification(notification: Notification?,context:Context?, packageName: String): Bitmap?{
            try {
                // Prefers the collapsed content view and falls back to the big one.
                val remoteViews =  notification?.contentView ?: notification?.bigContentView
                val parent = context?.let { FrameLayout(it) }
                // The RemoteViews are inflated into a fresh FrameLayout; any failure in inflation
                // or search returns null.
                val rootView = remoteViews?.apply(context, parent)

                return findFirstImageViewBitmap(rootView,packageName)
            } catch (_: Exception) {
                return null
            }

        }

        fun getAverageColor(bitmap: Bitmap): Int {
            // Filtered scaling down to 1x1 blends every pixel into one, which serves as the
            // average colour.
            val average = Bitmap.createScaledBitmap(bitmap, 1, 1, true)
            val avgColor = average.getPixel(0, 0)
            average.recycle()
            return avgColor
        }
    }



}
