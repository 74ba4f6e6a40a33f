/*
 * Drives the notch island's short-lived status views (charging or battery level, torch, and ringer
 * or silent alert) and picks an icon for a connected device. Each suspend step reads and writes
 * state held in the NotchViewHolder, NotchController and NotifHelper singletons, updates views,
 * then starts an animation through NotchAnimator. The battery and ringer steps cancel the callback
 * pending on the previous main-looper Handler before posting a new timed one, so a repeated call
 * restarts the timeout instead of stacking a second one. Preference reads run on Dispatchers.IO
 * through withContext and resume in the caller's context, so the view updates need callers on the
 * main thread.
 */
package app.notch

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Handler
import android.os.Looper
import android.view.View
import androidx.core.content.ContextCompat.getColor
import androidx.core.content.ContextCompat.getDrawable
import com.zentenix.notchscreenview.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Always shows the charging layout; the battery update with true follows only when updateStatus is
 * exactly "Charging", so null or any other status stops after the layout.
 */
suspend fun chargingStep(
    context: Context,
    updateStatus: String?,
) {
    NotchLayoutAnimator.showChargingLayout()
    if (updateStatus != "Charging") return
    NotchBatteryController.runBatteryUpdate(context, true)
}

/**
 * Fills the charging view with the level, label and colours for updateStatus, shows it, and
 * schedules its end two seconds later.
 */
suspend fun batteryStatusStep(
    context: Context,
    updateStatus: String?,
) {
    // While another island layout is visible, run the battery update instead of
    // showing the charging view.
    if (NotchViewHolder.notifLayoutFlag == 0 ||
        NotchViewHolder.visibilityV2 == 0 ||
        NotchViewHolder.musicVisibility == 0 ||
        NotchViewHolder.weatherVisibility == 0 ||
        NotchViewHolder.layoutFlags == 0 ||
        NotchViewHolder.timerVisibility == 0 ||
        NotchViewHolder.visibilityW1 == 0 ||
        NotchViewHolder.smallNotifVisibility == 0 ||
        NotchViewHolder.visibilityL == 0 ||
        NotchViewHolder.visibilityW3 == 0 ||
        NotchViewHolder.alarmCardVisibility == 0 ||
        NotchViewHolder.visibilityY1 == 0 ||
        NotchViewHolder.visibilityF3 == 0 ||
        NotchViewHolder.visibilityQ3 == 0 ||
        NotchViewHolder.visibilityB4 == 0 ||
        NotchViewHolder.flashLayoutVisibility == 0 ||
        NotchViewHolder.silentAlertVisibility == 0 ||
        NotchViewHolder.visibilityR4 == 0 ||
        NotchViewHolder.visibilityE5 == 0 ||
        NotchViewHolder.visibilityZ5 == 0
    ) {
        // Each flag above is compared with 0, the value of View.VISIBLE, so any one visible layout
        // diverts here and none of the charging views below are touched.
        NotchBatteryController.runBatteryUpdate(context, true)
        return
    }
    NotchViewHolder.showChargingNotch(context)
    NotchController.setChargingActive(false)

    // Explicit "LowBattery" or "FullBattery" statuses fix the colour; otherwise the level decides:
    // above 35 is green, 21 to 35 orange, 20 or below red. For example 35 gives orange and 20
    // gives red.
    val colorRes =
        when (updateStatus) {
            "LowBattery" -> R.color.red
            "FullBattery" -> R.color.green
            else ->
                if (NotchController.batteryPercent > 35) {
                    R.color.green
                } else if (NotchController.batteryPercent > 20) {
                    R.color.orange
                } else {
                    R.color.red
                }
        }

    // Mirrors the colorRes thresholds so the track and battery tint match the text colour; the
    // strings must stay in a form Color.parseColor accepts or it throws.
    val tintBg =
        when (updateStatus) {
            "LowBattery" -> "#7FEF2424"
            "FullBattery" -> "#00311A"
            else ->
                if (NotchController.batteryPercent > 35) {
                    "#00311A"
                } else if (NotchController.batteryPercent > 20) {
                    "#80F5B93D"
                } else {
                    "#7FEF2424"
                }
        }

    // Any status other than the two explicit ones, including null, is labelled as charging.
    val labelRes =
        when (updateStatus) {
            "FullBattery" -> R.string.battery_full
            "LowBattery" -> R.string.battery_low
            else -> R.string.charging
        }

    NotchViewHolder.chargingProgressBar?.setProgressColor(context.resources.getColor(colorRes))
    NotchViewHolder.chargingText?.text = context.getString(labelRes)
    NotchViewHolder.chargingBatteryView?.backgroundTintList =
        ColorStateList.valueOf(Color.parseColor(tintBg))
    NotchViewHolder.chargingPercentageText?.text = "${NotchController.batteryPercent}%"
    NotchViewHolder.chargingPercentageText?.setTextColor(getColor(context, colorRes))
    NotchViewHolder.chargingProgressBar?.setProgress(NotchController.batteryPercent.toFloat())
    NotchViewHolder.chargingProgressBar?.setRadius(
        context.resources.getDimensionPixelSize(com.intuit.sdp.R.dimen._4sdp),
    )
    NotchViewHolder.chargingProgressBar?.setProgressBackgroundColor(Color.parseColor(tintBg))
    NotchAnimator.showCharging()

    // removeCallbacks only clears messages posted to that same Handler instance, so the old
    // runnable must be removed from the old handler before a new one replaces it; otherwise an
    // earlier end call would still fire. Any exception here is swallowed, leaving no end
    // scheduled.
    try {
        NotifHelper.sessionStore
            ?.let { NotifHelper.clockHandler?.removeCallbacks(it) }
        NotifHelper.clockHandler = Handler(Looper.getMainLooper())
        val firstRunnable =
            Runnable { NotifHelper.endChargingStatus(context, updateStatus) }.also {
                NotifHelper.sessionStore = it
            }
        NotifHelper.clockHandler?.postDelayed(firstRunnable, 2000)
    } catch (_: Exception) {
    }
}

/**
 * A null updateStatus hides the torch view; otherwise the torch view is shown or refreshed,
 * subject to the preference and a one-second debounce.
 */
suspend fun flashStatusStep(
    context: Context?,
    updateStatus: String?,
) {
    if (context != null) {
        NotchViewHolder.inflateFlashLayout(context)
    }
    if (updateStatus == null) {
        NotchStateManager.checkTorchLayout()
        hideFlashLayout()
        return
    }
    // When this preference is false, both show branches are skipped and only flashTail runs.
    val hasCameraFlash = withContext(Dispatchers.IO) { app.keywords.AppPrefs.isFlashlightEnabled(context) }
    if (hasCameraFlash) {
        // True only when more than 1000 ms have passed since the stored timestamp; a call 800 ms
        // after the last one falls through to the second check.
        val debounceOk = System.currentTimeMillis() - FlashTimestampStore.lastTimestamp > 1000
        val flashHidden =
            NotchViewHolder.layoutFlash == null ||
                NotchViewHolder.layoutFlash?.visibility != View.VISIBLE
        if (debounceOk && flashHidden) {
            NotchAnimator.showFlash()
            flashTail(updateStatus)
            return
        }
        // Reached when the debounce or visibility test failed; the torch layout is shown only if
        // the controller reports the notch visible and the flash layout is still not on screen.
        if (NotchController.isVisible &&
            (NotchViewHolder.layoutFlash == null ||
                (NotchViewHolder.layoutFlash as View).visibility != View.VISIBLE)
        ) {
            NotchStateManager.showTorchLayout()
        }
    }
    flashTail(updateStatus)
}

/**
 * Shared ending of the torch path: hides the small notification layout so it does not overlap the
 * torch view, passes NotchController.isVisible to FlashTimestampStore.record, and rebinds the
 * click handler.
 */
private fun flashTail(updateStatus: String?) {
    if (NotchViewHolder.smallNotifVisibility == View.VISIBLE) {
        NotchViewHolder.containerLayout?.visibility = View.GONE
        NotchViewHolder.smallNotifVisibility = View.GONE
        NotchViewHolder.expandedVisibleLayout?.visibility = View.GONE
    }
    FlashTimestampStore.record(NotchController.isVisible)
    NotchViewHolder.visibleFlashLayout?.setOnClickListener {
        // Replaces the listener on each call, so a click uses the latest status.
        // updateStatus is the torch's camera id; the click toggles that torch.
        app.callhistory.ClickHandler(updateStatus, 16).onClick(it)
    }
}

/**
 * The three views are hidden only when the flag says the flash layout is visible, but the screen
 * is marked inactive on every call.
 */
private fun hideFlashLayout() {
    if (NotchViewHolder.flashLayoutVisibility == View.VISIBLE) {
        NotchViewHolder.layoutFlash?.visibility = View.GONE
        NotchViewHolder.flashLayoutVisibility = View.GONE
        NotchViewHolder.visibleFlashLayout?.visibility = View.GONE
    }
    NotchController.setScreenActive(false)
}

/**
 * Shows the silent alert when its preference is on, then in every case reschedules
 * hideRingerStatus three seconds later.
 */
suspend fun silentAlertStep(
    context: Context,
    updateStatus: String?,
) {
    NotchViewHolder.initSilentAlert(context)
    val isSilent = withContext(Dispatchers.IO) { app.keywords.AppPrefs.isSilentAlertEnabled(context) }
    if (isSilent) {
        // Cancelling any running animation and forcing full alpha keeps a fade-out that is still
        // in progress from leaving the layout hidden.
        NotchViewHolder.silentAlertLayout?.animate()?.cancel()
        NotchViewHolder.silentAlertLayout?.alpha = 1f
        NotchViewHolder.silentAlertLayout?.visibility = View.VISIBLE
        NotchViewHolder.silentAlertVisibility = View.VISIBLE

        // The full animation replays unless the motion layout is already at its end state with a
        // ringer view showing; a null motion layout counts as not at the end, so it replays.
        if (NotchViewHolder.silentAlertMotion?.currentState != R.id.end || !isRingerVisible()) {
            NotchAnimator.showSilentAlert(updateStatus ?: "")
        }

        // In the settled case only the ringer view for the new status is faded in; the curve 1 -
        // (1 - t)^2 eases out, so at t = 0.5 alpha is already 0.75.
        if (isRingerVisible() && NotchViewHolder.silentAlertMotion?.currentState == R.id.end) {
            val ringView = NotifHelper.selectRingerView(updateStatus ?: "")
            ringView?.let { view ->
                view.alpha = 0f
                view.visibility = View.VISIBLE
                view
                    .animate()
                    .cancel()
                view
                    .animate()
                    .alpha(1f)
                    .setDuration(10)
                    .setInterpolator { input ->
                        1f - (1f - input) * (1f - input)
                    }.withEndAction {
                        NotifHelper.onRingerShown()
                    }.start()
            }
        }
    }

    // Same pattern as the battery timeout: clear the pending runnable from the old handler before
    // replacing it, so only the latest status hides the ringer.
    NotifHelper.tickRunnable?.let { NotifHelper.mainHandler?.removeCallbacks(it) }
    NotifHelper.mainHandler = Handler(Looper.getMainLooper())
    NotifHelper.tickRunnable = Runnable { NotifHelper.hideRingerStatus(updateStatus) }
    NotifHelper.mainHandler?.postDelayed(NotifHelper.tickRunnable!!, 3000)
}

/**
 * A null view counts as not visible, so this is false until one of the three ringer views exists
 * and is shown.
 */
private fun isRingerVisible(): Boolean =
    NotchViewHolder.visibleRingLayout?.visibility == View.VISIBLE ||
        NotchViewHolder.visibleSilentLayout?.visibility == View.VISIBLE ||
        NotchViewHolder.visibleVibrateLayout?.visibility == View.VISIBLE

/**
 * The numeric type is matched first; only unlisted types fall back to case-sensitive substring
 * tests on name.
 */
fun deviceIcon(
    context: Context,
    type: Int,
    name: String,
): Drawable? =
    when (type) {
        512, 516, 520, 524, 528, 532 -> getDrawable(context, R.drawable.ic_smartphone)
        1028, 1048 -> getDrawable(context, R.drawable.ic_headphones)
        1044 -> getDrawable(context, R.drawable.ic_loudspeaker)
        1096, 1472, 2068 -> getDrawable(context, R.drawable.ic_gamepad)
        256, 260, 264, 268, 272, 276, 280 -> getDrawable(context, R.drawable.ic_computer)
        1536 -> getDrawable(context, R.drawable.ic_printer)
        1344 -> getDrawable(context, R.drawable.ic_keybord)
        1408 -> getDrawable(context, R.drawable.ic_mouse)
        1056 -> getDrawable(context, R.drawable.ic_car_bluetooth)
        1796 -> getDrawable(context, R.drawable.ic_smartwatch)
        else ->
            when {
                // Tests run in order and the first match wins, so a name such as "car pods" gets
                // the car icon, and "Watch" with a capital letter matches none of them.
                name.contains("watch") ||
                    name.contains("smartwatch") ->
                    getDrawable(
                        context,
                        R.drawable.ic_smartwatch,
                    )
                name.contains("car") ||
                    name.contains("auto") ->
                    getDrawable(
                        context,
                        R.drawable.ic_car_bluetooth,
                    )
                name.contains("buds") ||
                    name.contains("airdopes") ||
                    name.contains("pods") ||
                    name.contains("headset") ->
                    getDrawable(
                        context,
                        R.drawable.ic_headphones,
                    )
                name.contains("keyboard") ->
                    getDrawable(
                        context,
                        R.drawable.ic_keybord,
                    )
                name.contains("mouse") ->
                    getDrawable(
                        context,
                        R.drawable.ic_mouse,
                    )
                name.contains("printer") ->
                    getDrawable(
                        context,
                        R.drawable.ic_printer,
                    )
                name.contains("controller") ||
                    name.contains("gamepad") ->
                    getDrawable(
                        context,
                        R.drawable.ic_gamepad,
                    )
                else ->
                    getDrawable(
                        context,
                        R.drawable.ic_headphones,
                    )
            }
    }
