package com.zentenix.notchscreenview.service

import android.app.Notification
import android.graphics.Bitmap
import android.service.notification.StatusBarNotification
import android.util.Log
import app.call.notification.CallNotificationMonitor
import app.navigation.NotificationHandler
import app.navigation.NotificationHandler.isAlarmApp
import app.navigation.NotificationHandler.isStopwatchApp
import app.navigation.NotificationHandler.isTimerApp
import app.navigation.NotificationProcessor
import app.navigation.NotificationViewUpdater
import app.keywords.AppPrefs
import app.keywords.KeywordMatcher
import app.notch.NotchAnimator
import app.notch.NotchController
import app.notch.NotifHelper
import com.zentenix.notchscreenview.Models.ScreenRecordingNotifiDataClass
import app.notch.MediaHolder
import app.notch.NotchFlags
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import notch.CallNotificationState

/**
 * The posted-notification pipeline of FloatingNotifService: media notifications go to the music
 * island, clock apps' alarms, stopwatches and timers, screen recorders and Maps' navigation to their
 * panels, call notifications to the call layouts, everything
 * else through the skip rules into the island's notification list.
 */
internal suspend fun onNotificationPostedBlock(sbn: StatusBarNotification, service: FloatingNotifService) {
    try {
        // The island needs the accessibility overlay and its own switch.
        if (!MyAccesibilityService.isServiceRunning() || MyAccesibilityService.mFloatingBigView == null) return
        if (!service.isIslandEnabled()) return

        val pkgname = sbn.packageName ?: return
        val notification = sbn.notification ?: return
        val extras = notification.extras
        val template = extras?.getString(Notification.EXTRA_TEMPLATE)

        // Media players are followed through their session, not their notification.
        if (isMediaNotificationArrived(pkgname, template.orEmpty(), sbn)) {
            MediaHolder.mediaManager?.refreshSessions()
            return
        }

        // A VoIP app's call notification shows as the island's VoIP call.
        if (CallNotificationMonitor.onCallNotificationPosted(service.applicationContext, sbn)) return
        // Clock apps' alarms, stopwatches and timers go to their panels, as their removal does
        // (FloatingNotifService); each handler keeps only its own kind.
        if (sbn.isAlarmApp()) withContext(Dispatchers.Main) { NotificationHandler.processAlarmNotification(service, sbn) }
        if (sbn.isStopwatchApp()) withContext(Dispatchers.Main) { NotificationHandler.processStopwatchNotification(service, sbn) }
        if (sbn.isTimerApp()) withContext(Dispatchers.Main) { NotificationHandler.processTimerNotification(service, sbn) }
        // A screen recorder's notification drives the recording panel.
        if (NotifHelper.isScreenRecordingNotif(sbn, KeywordMatcher.screenRecorderKeywords, KeywordMatcher.soundRecorderKeywords,
                ScreenRecordingNotifiDataClass.getScreenRecorderApps())
        ) withContext(Dispatchers.Main) { NotificationViewUpdater.processNotification(service, sbn) }
        // With map navigation on, Maps' navigation fills the map panel, which opens with the first
        // one and is cleaned up when it is removed (FloatingNotifService).
        if (pkgname == "com.google.android.apps.maps" && AppPrefs.isMapNavigationEnabled(service)) {
            withContext(Dispatchers.Main) {
                NotificationProcessor.handleNotification(sbn, service)
                if (!NotchController.isMapVisible) {
                    NotchController.isMapVisible = true
                    NotchAnimator.showMapDirection()
                }
            }
            return
        }

        val titleChar: CharSequence? = extras?.getCharSequence(Notification.EXTRA_TITLE)
        val textChar: CharSequence? = extras?.getCharSequence(Notification.EXTRA_TEXT)
        val title = Ref.ObjectRef<String>()
        title.element = titleChar?.toString().orEmpty()
        val text = Ref.ObjectRef<String>()
        text.element = textChar?.toString().orEmpty()
        // A multi-line big text carries the message below its first line.
        val (_, bodyText) = extractAllText(extras)
        if (text.element.isBlank() && bodyText != null) text.element = bodyText

        val isCallPkg = service.onlyisCallRelatedPackage(pkgname)
        val callText = Ref.ObjectRef<String?>()
        callText.element = text.element
        if (isCallPkg && hasCallAction(notification.actions, callText)) {
            CallNotificationState.key = sbn.key
            CallNotificationState.isCallNotification = true
            if (NotificationPostedCallNotchEnabled(service)()) {
                val showChronometer = extras?.getBoolean(Notification.EXTRA_SHOW_CHRONOMETER)
                val diffInSeconds = (System.currentTimeMillis() - notification.`when`) / 1000L
                withContext(Dispatchers.Main) {
                    showIfAllowed(service, isCallPkg, showChronometer, diffInSeconds, notification)
                }
            }
            return
        }

        val isNotifEnabled = Ref.BooleanRef()
        val isAppEnabled = Ref.BooleanRef()
        loadNotifSettings(service, isNotifEnabled, isAppEnabled, pkgname)
        if (!isNotifEnabled.element || !isAppEnabled.element) return

        val displayTitle = Ref.ObjectRef<String?>()
        displayTitle.element = title.element
        val displayDescription = Ref.ObjectRef<String?>()
        displayDescription.element = text.element
        // The rules compare against this app's own name to leave its own notifications out.
        val displayName = Ref.ObjectRef<String>()
        displayName.element = try {
            service.applicationInfo.loadLabel(service.packageManager).toString()
        } catch (e: Exception) {
            ""
        }
        if (service.isSkipNotification(
                displayTitle,
                displayDescription,
                sbn,
                displayName,
                pkgname,
                template,
                extras?.getCharSequence(Notification.EXTRA_BIG_TEXT),
                extras?.getCharSequence(Notification.EXTRA_SUB_TEXT)?.toString(),
                notification.channelId
            )
        ) return

        val coverImg = Ref.ObjectRef<Bitmap?>()
        coverImg.element = NotificationPostedThumbnail(service, sbn)()
        val largeIcon = largeIconBitmapWhsap(pkgname, extras, template, notification.category, notification, service)
        val appName = Ref.ObjectRef<String>()
        appName.element = pkgname

        val result = coroutineScope {
            NotificationPostedResult(
                notification, service, sbn, extras, text, title, pkgname, appName,
                notification.`when`, coverImg, largeIcon, System.currentTimeMillis(),
                notification.category, notification.actions, titleChar, textChar, isCallPkg
            )(this)
        } ?: return

        withContext(Dispatchers.Main) {
            MyAccesibilityService.latestNotificationList = result.first
            NotchFlags.lastPostedAt = System.currentTimeMillis()
            result.first.firstOrNull()?.let { NotchFlags.postPagerUpdate(it) }
            // Missed calls and a blocking do-not-disturb mode show the notification small.
            NotchFlags.showNotification(service.applicationContext, result.second)
        }
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("FloatingNotifService", "Posted notification not handled", e)
    }
}

/**
 * A removed notification leaves the island's list, and the call monitor hears about it.
 */
internal suspend fun FloatingNotifService.onNotificationRemovedFloatingBlock(sbn: StatusBarNotification) {
    try {
        withContext(Dispatchers.Main) { NotchFlags.removeNotification(sbn) }
        handleRemovedCallNotification(sbn)
    } catch (e: CancellationException) {
        throw e
    } catch (e: Exception) {
        Log.e("FloatingNotifService", "Removed notification not handled", e)
    }
}
