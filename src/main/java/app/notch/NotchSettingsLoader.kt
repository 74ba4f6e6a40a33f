/*
 * Gathers the notch colour, the notch state pair and the notification settings into one nested
 * Triple, reading stored preferences through the accessibility service's context.
 */
package app.notch

import android.graphics.Color
import app.keywords.AppPrefs
import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.service.MyAccesibilityService

// Reads the notch colour, the notch state and the notification settings
suspend fun loadNotchSettings(): Triple<Int, Pair<Int, Int>, Triple<String?, Boolean, Pair<Boolean, Boolean>>> {
    // Color.parseColor throws IllegalArgumentException on a malformed stored string; the default
    // "#000000" yields opaque black.
    val notchColor = Color.parseColor(
        PreferenceStore.getString(MyAccesibilityService.context, "NotchColor", "#000000")
    )
    val notchState = NotchController.getNotchState(true)
    val notifSettings = Triple(
        PreferenceStore.getString(MyAccesibilityService.context, "notif_style", "notif_1"),
        AppPrefs.isSilentNotification(MyAccesibilityService.context),
        Pair(
            AppPrefs.isNotifAllowedInLock(MyAccesibilityService.context),
            AppPrefs.isSmallNotifAllowedInLock(MyAccesibilityService.context)
        )
    )
    // Callers unpack by position: colour int, state pair, then (style key, silent flag,
    // (lock-screen flag, small lock-screen flag)).
    return Triple(notchColor, notchState, notifSettings)
}
