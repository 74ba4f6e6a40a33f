/*
 * Decides whether a notification's actions mark it as a call by testing the first action's title
 * against several KeywordMatcher checks. Failing those, it looks for exactly two actions with
 * reject-then-open titles whose shared text passes both isGroupName and isCallFrom.
 */
package com.zentenix.notchscreenview.service

import android.app.Notification
import kotlin.jvm.internal.Ref
import app.keywords.KeywordMatcher

internal fun hasCallAction(
    actions: Array<Notification.Action>?,
    text: Ref.ObjectRef<String?>
): Boolean {
    // With no actions there is nothing to match, so the result is false.
    if (actions == null) {
        return false
    }
    // Any known first-action label counts; otherwise a two-action layout with matching labels and text
    if (!KeywordMatcher.isRejectCall(actions.getOrNull(0)?.title?.toString()) &&
        !KeywordMatcher.isAnswerLabel(actions.getOrNull(0)?.title?.toString()) &&
        !KeywordMatcher.isAnswerText(actions.getOrNull(0)?.title?.toString()) &&
        !KeywordMatcher.isVideoWord(actions.getOrNull(0)?.title?.toString()) &&
        !KeywordMatcher.isDismissText(actions.getOrNull(0)?.title?.toString()) &&
        !KeywordMatcher.isHangUpText(actions.getOrNull(0)?.title?.toString()) &&
        (
                (actions.size != 2 ||
                        !KeywordMatcher.isRejectLabel(actions.getOrNull(0)?.title?.toString()) ||
                        !KeywordMatcher.isOpenText(actions.getOrNull(1)?.title?.toString())) ||
                        !(text.element?.let { KeywordMatcher.isGroupName(it) } == true &&
                                text.element?.let { KeywordMatcher.isCallFrom(it) } == true))
    ) {
        // Reached only when the first title matches no check and the two-action fallback fails,
        // for example three actions with an unknown first title. A null text element also fails
        // the fallback.
        return false
    }
    return true
}
