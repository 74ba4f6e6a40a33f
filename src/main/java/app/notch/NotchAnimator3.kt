/*
 * Shows and hides the notch's content layouts held in NotchViews, each paired there with an Int
 * flag that records whether it is VISIBLE or GONE. showLayout makes a layout visible and writes
 * VISIBLE into its flag. Most hide functions test that flag rather than the view, then set the
 * layout, its flag and its companion "visible" views to GONE. Some then collapse or refresh the
 * notch through NotchController. A layout made visible without its flag is therefore skipped by
 * the non-forced hides. NotchAnimator3 exposes these functions as members under other names.
 */
package app.notch

import android.view.View
import android.widget.RelativeLayout
import com.zentenix.notchscreenview.service.MyAccesibilityService

/**
 * Makes one layout visible and records it in the NotchViews flag that its hide function tests. The
 * branch is chosen by comparing the argument with each NotchViews field in the order written.
 */
fun showLayout(layout: RelativeLayout?) {
    // when compares with equals, so a null argument is taken by the first branch whose field is
    // also null, such as containerLayout while it is unset. A non-null layout that matches no
    // field only has its own visibility set, with no flag and no touch view.
    when (layout) {
        NotchViews.containerLayout -> {
            // Only some branches show the touch view, and no hide function in this file sets it
            // back to GONE.
            MyAccesibilityService.touchView?.visibility = View.VISIBLE
            NotchViews.containerLayout?.visibility = View.VISIBLE
            NotchViews.smallNotifVisibility = View.VISIBLE
        }
        NotchViews.musicLayout -> {
            MyAccesibilityService.touchView?.visibility = View.VISIBLE
            NotchViews.musicLayout?.visibility = View.VISIBLE
            NotchViews.musicLayoutVisibility = View.VISIBLE
        }
        NotchViews.expiryLayout -> {
            MyAccesibilityService.touchView?.visibility = View.VISIBLE
            NotchViews.expiryLayout?.visibility = View.VISIBLE
            // The expiry layout's flag is layoutFlags, the value hideExpiryGroup tests.
            NotchViews.layoutFlags = View.VISIBLE
        }
        NotchViews.progressCard -> {
            // Its flag is timerVisibility, which hideProgressCardGroup tests, not
            // timerLayoutVisibility, which belongs to timerLayout.
            NotchViews.progressCard?.visibility = View.VISIBLE
            NotchViews.timerVisibility = View.VISIBLE
        }
        NotchViews.bigNotifRoot -> {
            NotchViews.bigNotifRoot?.visibility = View.VISIBLE
            NotchViews.musicVisibility =View.VISIBLE
        }
        NotchViews.otherCallLayout -> {
            NotchViews.otherCallLayout?.visibility = View.VISIBLE
            NotchViews.weatherVisibility = View.VISIBLE
        }
        NotchViews.alarmCard -> {
            NotchViews.alarmCard?.visibility = View.VISIBLE
            // The alarm card's state is alarmCardVisibility, which hideAlarmCardGroup reads.
            NotchViews.alarmCardVisibility = View.VISIBLE
        }
        NotchViews.smallOtherCallLayout -> {
            NotchViews.smallOtherCallLayout?.visibility = View.VISIBLE
            NotchViews.smallOtherCallVisibility = View.VISIBLE
        }
        NotchViews.notifLayout -> {
            MyAccesibilityService.touchView?.visibility = View.VISIBLE
            NotchViews.notifLayout?.visibility = View.VISIBLE
            NotchViews.notifVisibility = View.VISIBLE
        }
        NotchViews.singleNotifLayout -> {
            NotchViews.singleNotifLayout?.visibility = View.VISIBLE
            NotchViews.notifLayoutFlag = View.VISIBLE
        }
        NotchViews.directionLayout -> {
            NotchViews.directionLayout?.visibility = View.VISIBLE
            NotchViews.directionVisibility = View.VISIBLE
        }
        NotchViews.bluetoothLayout -> {
            NotchViews.bluetoothLayout?.visibility = View.VISIBLE
            NotchViews.bluetoothVisibility = View.VISIBLE
        }
        NotchViews.alarmLayout -> {
            NotchViews.alarmLayout?.visibility = View.VISIBLE
            NotchViews.alarmVisibility = View.VISIBLE
        }
        NotchViews.stopWatchLayout -> {
            MyAccesibilityService.touchView?.visibility = View.VISIBLE
            NotchViews.stopWatchLayout?.visibility = View.VISIBLE
            NotchViews.stopWatchVisibility = View.VISIBLE
        }
        NotchViews.timerLayout -> {
            NotchViews.timerLayout?.visibility = View.VISIBLE
            NotchViews.timerLayoutVisibility = View.VISIBLE
        }
        NotchViews.layoutFlash -> {
            MyAccesibilityService.touchView?.visibility = View.VISIBLE
            NotchViews.layoutFlash?.visibility = View.VISIBLE
            NotchViews.flashVisibility = View.VISIBLE
        }
        NotchViews.chargingLayout -> {
            NotchViews.chargingLayout?.visibility = View.VISIBLE
            NotchViews.chargingVisibility = View.VISIBLE
        }
        NotchViews.silentAlertLayout -> {
            NotchViews.silentAlertLayout?.visibility = View.VISIBLE
            NotchViews.silentAlertVisibility = View.VISIBLE
        }
        NotchViews.screenRecordingLayout -> {
            MyAccesibilityService.touchView?.visibility = View.VISIBLE
            NotchViews.screenRecordingLayout?.visibility = View.VISIBLE
            NotchViews.screenRecordingVisibility = View.VISIBLE
        }
        NotchViews.bigWeatherLayout -> {
            MyAccesibilityService.touchView?.visibility = View.VISIBLE
            NotchViews.bigWeatherLayout?.visibility = View.VISIBLE
            NotchViews.bigWeatherVisibility = View.VISIBLE
        }
        NotchViews.featureHighlightsLayout -> {
            NotchViews.featureHighlightsLayout?.visibility = View.VISIBLE
            NotchViews.featureHighlightsVisibility = View.VISIBLE
        }
        else -> layout?.visibility = View.VISIBLE
    }
}

// Bit 1 set: don't collapse the notch afterwards. Bit 2 set: hide only if currently visible.
fun hideWithFlags(flags: Int) {
    // Worked cases: flags 0 hides even when the flag already says GONE, then collapses. Flags 2
    // hides only a visible alarm, then collapses. Flags 3 hides only a visible alarm and leaves
    // the notch expanded.
    val shouldNotify = (flags and 1) == 0
    val forceTrigger = (flags and 2) == 0

    // Both the flag and the view end up GONE, so a second call with bit 2 set finds nothing to
    // hide and does not collapse again.
    if (NotchViews.alarmVisibility == View.VISIBLE || forceTrigger) {
        NotchViews.alarmLayout?.visibility = View.GONE
        NotchViews.alarmVisibility = View.GONE
        NotchViews.alarmVisibleLayout?.visibility = View.GONE
        if (shouldNotify) {
            NotchController.setExpanded(false)
        }
    }
}

/**
 * Like most hides below, this acts only when the flag says VISIBLE, so repeated calls do nothing
 * after the first.
 */
fun hideBluetoothGroup() {
    if (NotchViews.bluetoothVisibility == View.VISIBLE) {
        NotchViews.bluetoothLayout?.visibility = View.GONE
        NotchViews.bluetoothVisibility = View.GONE
        NotchViews.bluetoothVisibleLayout?.visibility = View.GONE
    }
}
fun hideChargingGroup() {
    if (NotchViews.chargingVisibility == View.VISIBLE) {
        NotchViews.chargingLayout?.visibility = View.GONE
        NotchViews.chargingVisibility = View.GONE
        NotchViews.chargingVisibleLayout?.visibility = View.GONE
    }
}
fun hideExpiryGroup() {
    if (NotchViews.layoutFlags==View.VISIBLE) {
        NotchViews.expiryLayout?.visibility = View.GONE
        NotchViews.layoutFlags = View.GONE
        NotchViews.expiryVisibleLayout?.visibility = View.GONE

    }
}

/**
 * Hides the feature highlights group and, when the manager asks for it, stops and rewinds its
 * animation.
 */
fun hideFeatureHighlightsAnimation() {
    NotchViews.apply {
        if (featureHighlightsVisibility == View.VISIBLE) {
            featureHighlightsLayout?.visibility = View.GONE
            featureHighlightsVisibility = View.GONE
            featureHighlightsVisibleLayout?.visibility = View.GONE
            // The views are already GONE before this block runs, so an exception from the
            // animation calls is swallowed without undoing the hide.
            try {
                // highlightEnabled false means the animation still needs resetting. Setting it
                // true afterwards makes later hides skip the reset until other code clears it.
                if (!FeatureHighlightManager.highlightEnabled) {
                    featureHighlightsAnimation?.apply {
                        cancelAnimation()
                        removeAllAnimatorListeners()
                        clearAnimation()
                        setProgress(0f)
                    }
                    FeatureHighlightManager.highlightEnabled = true
                }
            } catch (_: Exception) {
            }
        }
    }
}
fun hideDirectionGroup() {
    // Both map companions are hidden along with the direction layout.
    if (NotchViews.directionVisibility == View.VISIBLE) {
        NotchViews.directionLayout?.visibility = View.GONE
        NotchViews.directionVisibility = View.GONE
        NotchViews.visibleMapLayout?.visibility = View.GONE
        NotchViews.visibleDestinationMapLayout?.visibility = View.GONE
    }
}

fun hideMusicAnimation() {
    if (NotchViews.musicLayoutVisibility == View.VISIBLE) {
        NotchViews.musicLayout?.visibility = View.GONE
        NotchViews.musicLayoutVisibility = View.GONE
        NotchViews.bigLayoutOuter?.visibility = View.GONE

        NotchAnimator2.setVisible(false)
        try {
            // isPlaying is cleared only here, and only when it was true. The progress is set to 0
            // before pausing, so the animation rests at its start.
            if (MediaState.isPlaying) {
                NotchViews.bigMusicAnimation?.setProgress(0f)
                NotchViews.bigMusicAnimation?.pauseAnimation()
                MediaState.isPlaying = false
            }
        } catch (_: Exception) {
        }
    }
}

fun hideNotifGroup() {
    if (NotchViews.notifVisibility == View.VISIBLE) {
        NotchViews.notifLayout?.visibility = View.GONE
        NotchViews.notifVisibility = View.GONE
        NotchViews.visibleNotifLayout?.visibility = View.GONE
        // The notch collapses only when the group was actually visible.
        NotchController.collapse()
    }
    // Runs on every call, even when the group was already hidden.
    NotchFlags.enabled = false
}

fun hideSmallOtherCallGroup(force: Boolean) {
    // force true hides the views and clears the flag whatever the flag's current value.
    if (NotchViews.smallOtherCallVisibility == View.VISIBLE || force) {
        NotchViews.smallOtherCallLayout?.visibility = View.GONE
        NotchViews.smallOtherCallVisibility = View.GONE
        NotchViews.visibleOtherCallWaveLayout?.visibility = View.GONE
        NotchViews.visibleOtherCallEndLayout?.visibility = View.GONE
    }
}
fun hideAlarmCardGroup(force: Boolean) {
    if (NotchViews.alarmCardVisibility == View.VISIBLE || force) {
        NotchViews.alarmCard?.visibility = View.GONE
        NotchViews.alarmCardVisibility = View.GONE
        // Besides the card, the call wave companion and calendarCard are hidden too.
        NotchViews.callWaveVisibleLayout?.visibility = View.GONE
        NotchViews.calendarCard?.visibility = View.GONE

    }
}
fun hideContainerGroup() {
    if (NotchViews.smallNotifVisibility == View.VISIBLE) {
        NotchViews.containerLayout?.visibility = View.GONE
        NotchViews.smallNotifVisibility = View.GONE
        NotchViews.overlayLayout?.visibility = View.GONE
    }
}
fun hideScreenRecordingGroup() {
    if (NotchViews.screenRecordingVisibility == View.VISIBLE) {
        NotchViews.screenRecordingLayout?.visibility = View.GONE
        NotchViews.screenRecordingVisibility = View.GONE
        NotchViews.visibleScreenRecordingLayout?.visibility = View.GONE
    }
}
fun hideSilentAlertGroup() {
    if (NotchViews.silentAlertVisibility == View.VISIBLE) {
        NotchViews.silentAlertLayout?.visibility = View.GONE
        NotchViews.silentAlertVisibility = View.GONE
        NotchViews.visibleSilentLayout?.visibility = View.GONE
        NotchViews.visibleVibrateLayout?.visibility = View.GONE
        NotchViews.visibleRingLayout?.visibility = View.GONE
    }
}
fun hideSingleNotifGroup() {
    // Tests the view's own visibility, not notifLayoutFlag. A null singleNotifLayout yields null,
    // which is not VISIBLE, so nothing happens and no refresh is made.
    if (NotchViews.singleNotifLayout?.visibility == View.VISIBLE) {
        NotchViews.singleNotifLayout?.visibility = View.GONE
        NotchViews.notifLayoutFlag = View.GONE
        NotchViews.iconLayout?.visibility = View.GONE
        NotchController.refresh()
    }
}
// Bit 1 set: don't collapse the notch afterwards. Bit 2 set: hide only if currently visible.
fun hideStopWatchGroup(flags: Int) {
    // hideStopwatchGroup passes 0, which forces the hide and collapses. resetMode passes its own
    // flags through.
    val shouldCollapse = (flags and 1) == 0
    val force = (flags and 2) == 0

    if (NotchViews.stopWatchVisibility == View.VISIBLE || force) {
        NotchViews.stopWatchLayout?.visibility = View.GONE
        NotchViews.stopWatchVisibility = View.GONE
        NotchViews.visibleStopWatchLayout?.visibility = View.GONE

        if (shouldCollapse) {
            NotchController.setExpanded(false)
        }
    }
}
fun hideTimerGroup() {
    if (NotchViews.timerLayoutVisibility == View.VISIBLE) {
        NotchViews.timerLayout?.visibility = View.GONE
        NotchViews.timerLayoutVisibility = View.GONE
        NotchViews.visibleTimerLayout?.visibility = View.GONE
    }
}
fun hideFlashGroup() {
    if (NotchViews.flashVisibility == View.VISIBLE) {
        NotchViews.layoutFlash?.visibility = View.GONE
        NotchViews.flashVisibility = View.GONE
        NotchViews.visibleFlashLayout?.visibility = View.GONE
    }
}
fun hideBigWeatherGroup() {
    if (NotchViews.bigWeatherVisibility != View.VISIBLE) {
        return
    }

    NotchViews.bigWeatherLayout?.visibility = View.GONE
    NotchViews.bigWeatherVisibility = View.GONE
    NotchViews.bigWeatherVisibleLayout?.visibility = View.GONE

    val animView = NotchViews.bigWeatherLottie
    // Only when the view exists, is attached, has a context and a banner is pending does
    // ViewAnimator(animView, 0) get queued on the view through post. In that case pending is left
    // true for it. Otherwise pending is cleared here.
    if (animView != null && animView.isAttachedToWindow && animView.context != null && BannerController.pending) {
        animView.post(ViewAnimator(animView, 0))
        return
    }
    BannerController.pending = false
}
fun hideProgressCardGroup() {
    if (NotchViews.timerVisibility == View.VISIBLE) {
        NotchViews.progressCard?.visibility = View.GONE
        NotchViews.timerVisibility = View.GONE
        NotchViews.clockCard?.visibility = View.GONE

        try {
            // This is the same one-shot reset as the feature highlights. ready false means the
            // loading animation still needs resetting, and setting it true makes later hides skip
            // the reset.
            if (!NotchController2.ready) {
                NotchViews.loadingAnimation?.apply {
                    cancelAnimation()
                    removeAllAnimatorListeners()
                    clearAnimation()
                    setProgress(0f)
                }
                NotchController2.ready = true
            }
        } catch (_: Exception) {
        }
    }
}

/**
 * The group hides above under the names the startup sequence, the click listeners and the
 * transition runnable call them by.
 */
object NotchAnimator3 {
    fun showLayout(layout: RelativeLayout?) = app.notch.showLayout(layout)
    fun hideBluetoothGroup() = app.notch.hideBluetoothGroup()
    fun hideChargingGroup() = app.notch.hideChargingGroup()
    fun hideTimerGroup() = app.notch.hideTimerGroup()
    /**
     * hideMainGroup hides the container group, the one showLayout(containerLayout) opens with
     * smallNotifVisibility.
     */
    fun hideMainGroup() = hideContainerGroup()
    fun hideMusicGroup() = hideMusicAnimation()
    fun hideTorchGroup() = hideFlashGroup()
    fun hideRecordGroup() = hideScreenRecordingGroup()
    /**
     * hideAlarmGroup hides the direction group. The alarm layout itself is hidden by
     * hideWithFlags, which no member here calls.
     */
    fun hideAlarmGroup() = hideDirectionGroup()
    fun hideStopwatchGroup() = hideStopWatchGroup(0)
    fun hideCallGroup() = hideSmallOtherCallGroup(false)
    /**
     * resetMode passes its flags on unchanged, so resetMode(3) hides only a visible stopwatch and
     * leaves the notch expanded.
     */
    fun resetMode(flags: Int) = hideStopWatchGroup(flags)
    /**
     * hideBatteryGroup runs the same bluetooth hide as hideBluetoothGroup. chargingLayout is
     * hidden by hideChargingGroup.
     */
    fun hideBatteryGroup() = app.notch.hideBluetoothGroup()
    fun hideSilentGroup() = hideSilentAlertGroup()
    fun hideNotificationGroup() = hideNotifGroup()
    fun hideWeatherGroup() = hideBigWeatherGroup()
    /**
     * hideHotspotGroup hides the single notification layout and refreshes the notch if it was
     * visible.
     */
    fun hideHotspotGroup() = hideSingleNotifGroup()
    fun hideAnimation() = hideFeatureHighlightsAnimation()
    // The expanded panel (layoutExpanded, opened by a tap on the island) hides as a swipe hides it,
    // by its own flag; the island's expanded state then goes back to collapsed.
    fun hideExpandedGroup(force: Boolean = false) = hideContainerGroup()
    /**
     * Neither hideExpandedGroup nor this member reads force. This one only calls
     * NotchController.collapse and changes no view or flag in this file.
     */
    fun hideCollapsedGroup(force: Boolean = false) = NotchController.collapse()
}
