/*
 * Puts the notch overlay back to its default placement and colors, working on window state shared
 * through MyAccesibilityService's companion fields and on values in PreferenceStore. The window
 * views are moved only while the service runs. Colors are stored first and then applied to the
 * activity's views, and the quick settings adapter reads the stored text color back. The
 * activity's refreshNotch comes last, after both steps have either finished or failed.
 */
package app.listeners

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import app.keywords.PreferenceStore
import notch.NotchController
import adapters.QuickSettingsAdapter
import com.zentenix.notchscreenview.activity.DisplayActivity
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.zentenix.notchscreenview.service.MyAccesibilityService.Companion.floatingBigParams
import com.zentenix.notchscreenview.service.MyAccesibilityService.Companion.floatingSmallParams
import com.zentenix.notchscreenview.service.MyAccesibilityService.Companion.mFloatingBigView
import com.zentenix.notchscreenview.service.MyAccesibilityService.Companion.mFloatingSmallView
import com.zentenix.notchscreenview.service.MyAccesibilityService.Companion.mWindowManager
import com.zentenix.notchscreenview.service.MyAccesibilityService.Companion.quickSettingsAdapter
import kotlin.jvm.internal.Ref
import kotlin.coroutines.cancellation.CancellationException

/**
 * Moves the floating views back to x = 0, resets the notch to a black background with white text,
 * then refreshes the activity's notch. Each piece has its own try, so a window error doesn't stop
 * the color reset, and refreshNotch runs unless the coroutine is cancelled.
 */
suspend fun resetNotchColors(activity: DisplayActivity, savedY: Ref.IntRef) {
    // --- Accessibility service piece ---
    try {
        // Both views are updated only if the big view and the window manager exist, even for the
        // small view.
        if (MyAccesibilityService.isServiceRunning() && mFloatingBigView != null && mWindowManager != null) {

            // ---------- SMALL ----------
            if (mFloatingSmallView != null && floatingSmallParams != null) {
                floatingSmallParams?.x = 0
                // The small view keeps a vertical position held in the caller's IntRef, while its
                // horizontal position is always reset to 0.
                floatingSmallParams?.y = savedY.element
                mWindowManager?.updateViewLayout(mFloatingSmallView, floatingSmallParams)
            }

            // ---------- BIG ----------
            if (mFloatingBigView != null && floatingBigParams != null) {
                floatingBigParams?.x = 0

                // The notch style defaults to 1 when nothing is stored.
                val enabled = PreferenceStore.getInt(
                    activity,
                    1,
                    "keyNotchStyle"
                )

                // Style 2 gives y = -8; any other value, including the default 1, gives y = 15.
                floatingBigParams?.y = if (enabled == 2) -8 else 15
                mWindowManager?.updateViewLayout(mFloatingBigView, floatingBigParams)
            }

        }
    } catch (_: Exception) {

    }

    // --- UI / colors piece ---
    try {
        val pref = PreferenceStore.preferences
        // Stored before the views are tinted, so the saved color and the displayed color agree
        // even if a later view update throws.
        PreferenceStore.putString(activity.applicationContext, "NotchColor", "#000000")

        activity.binding?.notchIcon?.setColorFilter(Color.parseColor("#000000"), PorterDuff.Mode.SRC_IN)
        activity.binding?.notchBackground?.backgroundTintList = ColorStateList.valueOf(Color.parseColor("#000000"))

        PreferenceStore.putString(activity.applicationContext, "NotchTextColor", "#FFFFFF")

        activity.binding?.textIcon?.setColorFilter(Color.parseColor("#FFFFFF"), PorterDuff.Mode.SRC_IN)
        activity.binding?.titleText?.setTextColor(Color.parseColor("#FFFFFF"))
        activity.binding?.subtitleText?.setTextColor(Color.parseColor("#FFFFFF"))

        if (MyAccesibilityService.isServiceRunning() && mFloatingBigView != null) {
            try {
                val adapter = quickSettingsAdapter
                if (adapter != null) {
                    // The adapter reads back the value stored above instead of the literal; the
                    // default is also white, so a missing entry gives the same result.
                    val textHex = PreferenceStore.getString(
                        adapter.context,
                        "NotchTextColor",
                        "#FFFFFF"
                    )
                    adapter.textColor = Color.parseColor(textHex)
                    // The icon tint is derived from the text color by
                    // QuickSettingsAdapter.getContrastColor, so the two stay paired.
                    adapter.iconTint = QuickSettingsAdapter.getContrastColor(
                        adapter.textColor
                    )
                    // Every quick settings item is redrawn, because the new colors apply to all of
                    // them.
                    adapter.notifyDataSetChanged()
                }
            } catch (_: Exception) {
            }

            // This runs only when the service and the big view exist, after the adapter update,
            // whether or not that update failed.
            NotchController.waitForNotch(activity.applicationContext)
        }


    } catch (e: CancellationException) {
        // Rethrowing lets the coroutine's cancellation propagate instead of being swallowed by the
        // general catch below, and it also skips refreshNotch.
        throw e
    } catch (_: Exception) {
        // ignore
    }

    // This runs after both steps, whether or not they threw, unless the coroutine was cancelled.
    activity.refreshNotch()
}
