/*
 * Decides whether an incoming notification should be suppressed by running a fixed, ordered list
 * of rule objects against its package, title, text, template, actions, channel and sub-text. Every
 * rule is a zero-argument callable, and any invokes them in list order, stopping at the first one
 * that returns true. The three Ref holders are only read, once, at the start, and the rules get
 * their current values, not the holders. A result of false means the notification is kept, and
 * that is also the result when anything fails.
 */
package com.zentenix.notchscreenview.service

import android.service.notification.StatusBarNotification
import checks.StringContextCheck
import kotlin.jvm.internal.Ref
import app.notch.NotificationActionFilter
import rules.NotificationContentMatcher
import app.notch.NotificationFilter
import app.notch.NotificationMatcher
import app.notch.NotificationTextHelper
import app.notch.RecorderOrCallFilter
import app.notch.StringMatchPredicate
import rules.TextActionMatcher
import rules.TextPackageMatcher
import rules.ChannelTextMatcher
import rules.GroupSummaryCheck
import app.notch.WhatsAppInboxStyleCheck

suspend fun FloatingNotifService.isSkipNotification(
    displayTitle: Ref.ObjectRef<String?>,

    displayDescription: Ref.ObjectRef<String?>,
    sbnnotif: StatusBarNotification?,
    displayName: Ref.ObjectRef<String>,


    pkgname: String,
    template: String?,

    bigtext: CharSequence?,

    subText: String?,
    channelId: String?
): Boolean {

    val channelIds = NotificationTextHelper.channelIds

    return try {

        val rawTitle = displayTitle.element
        val rawText = displayDescription.element
        val selfName = displayName.element

        // A null title becomes an empty string, so rules given trimmedTitle never see null; for
        // example "  Hi " becomes "Hi", while rules given rawTitle still see the untrimmed or null
        // value.
        val trimmedTitle = rawTitle?.trim().orEmpty()

        // With no StatusBarNotification, both notification and actions are null, and each rule has
        // to handle that itself.
        val notification = sbnnotif?.notification
        val actions = notification?.actions

        // The notification is skipped as soon as one rule matches; a rule that throws counts as no match.
        val checks = listOf<() -> Any?>(
            RecorderOrCallFilter(pkgname, sbnnotif, 0),

            StringMatchPredicate(pkgname, 1),
            StringMatchPredicate(pkgname, 2),

            // The matcher's own argument orders: (package, text, title) for Gmail duplicates,
            // WhatsApp and Instagram echoes and the battery saver; (title, text, package) for the
            // system's charging and battery notices.
            NotificationMatcher(pkgname, rawText, rawTitle, 0),
            NotificationMatcher(pkgname, rawText, rawTitle, 1),
            NotificationMatcher(pkgname, rawText, rawTitle, 2),
            NotificationMatcher(trimmedTitle, rawText, pkgname, 3),
            NotificationMatcher(trimmedTitle, rawText, pkgname, 4),
            NotificationMatcher(pkgname, rawText, rawTitle, 5),
            TextPackageMatcher(trimmedTitle, rawText, pkgname, 3),
            TextPackageMatcher(trimmedTitle, rawText, pkgname, 4),
            TextPackageMatcher(pkgname, trimmedTitle, rawText, 5),

            StringMatchPredicate(trimmedTitle, 4),
            StringContextCheck(5, trimmedTitle, context),
            StringMatchPredicate(trimmedTitle, 3),

            StringMatchPredicate(trimmedTitle, 5),
            WhatsAppInboxStyleCheck(pkgname, actions, template, 0),
            WhatsAppInboxStyleCheck(pkgname, actions, template, 1),


            StringMatchPredicate(template, 0),

            TextPackageMatcher(pkgname, rawText, rawTitle, 0),


            { NotificationFilter(pkgname, actions, rawTitle, rawText).invoke() },


            GroupSummaryCheck(sbnnotif),

            TextPackageMatcher(pkgname, selfName, rawTitle, 1),
            TextPackageMatcher(pkgname, selfName, rawTitle, 2),


            TextActionMatcher(rawText, actions, 0), NotificationContentMatcher(pkgname, sbnnotif, actions, rawTitle, rawText),
            NotificationActionFilter(sbnnotif, rawTitle, rawText, bigtext, pkgname, template, actions),
            RecorderOrCallFilter(pkgname, sbnnotif, 1), TextActionMatcher(rawText, actions, 1),
            ChannelTextMatcher(pkgname, rawText, sbnnotif, 2),
            StringContextCheck(6, pkgname, subText),

            ChannelTextMatcher(channelId, pkgname, bigtext, 3),
            { NotificationFilter(pkgname, sbnnotif, actions, template).invoke() },
        ).any {
            // A rule that returns null or a non-Boolean value fails the cast and counts as no
            // match, just like a rule that throws.
            try { it() as Boolean } catch (_: Exception) { false }
        }

        // Holds the Boolean produced by any, not the list of rules.
        checks
    } catch (_: Exception) {
        // Every rule object is built before any of them runs, so an exception thrown while
        // building one lands here and the notification is kept.
        false
    }
}
