/*
 * Decides whether a notification looks like a stopwatch update and, if so, resets the stopwatch
 * display on the main thread. Texts are pulled out on the IO dispatcher, the channel ID is checked
 * without its package prefix, and several KeywordMatcher tests are or-ed together. With no match
 * it returns before touching any view.
 */
package com.zentenix.notchscreenview.service

import android.service.notification.StatusBarNotification
import android.view.View
import app.keywords.KeywordMatcher
import app.notch.Coordinator
import app.notch.NotchController
import app.notch.NotchViewHolder
import app.notch.NotifHelper
import app.notch.ViewVisibility
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun FloatingNotifService.processNotificationText(
    channelID: String,
    pkgname: String,
    title: String?,
    text: String?,
    sbn: StatusBarNotification,
    service: FloatingNotifService
) {
    val allStrings = withContext(Dispatchers.IO) {
        NotifHelper.extractNotificationTexts(sbn.notification, service.applicationContext)
    }

    // For package com.a and channel com.a.stopwatch this gives stopwatch, while com.ab keeps its
    // whole name because the dotted prefix is absent.
    val compareOrder = if (channelID.startsWith(pkgname)) channelID.removePrefix("$pkgname.") else channelID

    // A channel named count_up yields true, but countdown_timer yields false because it contains
    // timer.
    val stopWatchCheck = (compareOrder.contains("stopwatch", ignoreCase = true) ||
            compareOrder.contains("count", ignoreCase = true)) &&
            !compareOrder.contains("timer", ignoreCase = true)

    // Any stopwatch channel, matching field or keyword in the notification texts triggers the reset
    val keywordMatch = stopWatchCheck ||
            KeywordMatcher.matchesFieldW(FloatingNotifService.swSBN?.notification?.extras?.getCharSequence("android.title").toString()) ||
            KeywordMatcher.matchesFieldW(title.toString()) ||
            KeywordMatcher.matchesFieldW(text.toString()) ||
            KeywordMatcher.matchesSharedLabel(text.toString()) ||
            allStrings.any { str ->
                KeywordMatcher.stopwatchKeywords.any { str.contains(it, ignoreCase = true) } ||
                        KeywordMatcher.lapLabels.any { str.contains(it, ignoreCase = true) }
            }

    // A null title, text or swSBN title is matched as the string "null", since toString on a null
    // receiver returns that.
    if (!keywordMatch) return

    withContext(Dispatchers.Main) {
        ViewVisibility.hideP3Group(2)
        // When the small stopwatch layout is hidden, only the stopwatch state is cleared.
        // Otherwise both texts are reset to 00:00 first.
        if (MyAccesibilityService.relSmallStopWatchLayout_visibility != View.VISIBLE) {
            NotifHelper.clearStopwatchState()
            return@withContext
        }
        Coordinator.checkStopWatchLayout()
        MyAccesibilityService.small_sw_text?.text = "00:00"
        NotchViewHolder.stopWatchText?.text = "00:00"
        if (NotchController.isMapVisible && MyAccesibilityService.reSmallMapLayout_visibility != View.VISIBLE) {
            Coordinator.showMapLayout()
        }
        NotifHelper.clearStopwatchState()
    }
}
