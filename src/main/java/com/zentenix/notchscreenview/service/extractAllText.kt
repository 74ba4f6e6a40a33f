/*
 * Splits a notification's big text at its first line break into a subject and the rest as the
 * body.
 */
package com.zentenix.notchscreenview.service

import android.app.Notification
import android.os.Bundle

internal fun extractAllText(extras: Bundle?): Pair<String,String?> {
    var subject = "(no subject)"
    // A missing extra becomes the string "null", which has no line break, so the pair is ("(no
    // subject)", null); "\nBody" keeps the placeholder subject and gives body "Body".
    val bigText = extras?.getCharSequence(Notification.EXTRA_BIG_TEXT).toString()
    val text: String? = if (!bigText
            .contains("\n")
    ) {
        null
    } else {
        val notifTextList = bigText
            .split("\n", limit = 2)

        if (!notifTextList[0].isBlank()) subject = notifTextList[0]
        if (notifTextList.size > 1) notifTextList[1] else ""
    }
    return Pair(subject, text)

}
