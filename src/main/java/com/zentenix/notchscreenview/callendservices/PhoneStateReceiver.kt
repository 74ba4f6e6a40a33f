/*
 * Turns phone-state broadcasts into updates of a shared call state and then refreshes the call
 * view. Each of the three telephony states has its own handler. Ringing and off-hook both restart
 * CallStateTimer and record lastState, then move CallStateHolder to INCOMING, ACTIVE or ONGOING.
 * Idle moves it to CALL_ENDED and hides both overlays. Off-hook returns false when a call is
 * already in progress, and onReceive then skips the view refresh. Ringing also starts a background
 * coroutine that logs the current permission and setting flags as analytics events, and any
 * exception in onReceive is swallowed.
 */
package com.zentenix.notchscreenview.callendservices

import aaaaaaaaaaaaaaaaa.CallStateTimer
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.os.Build
import android.telephony.TelephonyManager
import com.zentenix.notchscreenview.helpers.CallPermissionChecker
import com.zentenix.notchscreenview.helpers.EventLogger
import com.zentenix.notchscreenview.service.FloatingCallScreeningService
import com.zentenix.notchscreenview.serviceutils.ServiceState
import fb.CallStateHolder
import fb.CallStateStore
import gb.CallTimeStore
import ia.CallViewUpdater
import com.zentenix.notchscreenview.service.voIpUtils.VoIPCallStatus as CallState
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.keywords.AppPrefs
import pb.CallOverlayManager
import app.keywords.PreferenceStore
import tb.SystemPermissions

class PhoneStateReceiver : BroadcastReceiver() {

    companion object {
        /**
         * Starts as idle and is set here only by handleRinging and handleOffHook; handleIdle
         * leaves it unchanged.
         */
        var lastState = TelephonyManager.EXTRA_STATE_IDLE
    }

    override fun onReceive(context: Context, intent: Intent) {
        try {
            // Any other action, or a broadcast without a state extra, ends processing with no
            // state change and no view refresh.
            if (intent.action != TelephonyManager.ACTION_PHONE_STATE_CHANGED) return
            val state = intent.getStringExtra(TelephonyManager.EXTRA_STATE) ?: return

            when (state) {
                TelephonyManager.EXTRA_STATE_RINGING -> {
                    // the ringing number, where the island and the call row read it
                    intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)?.let { FloatingCallScreeningService.schemeSpecificPart = it }
                    handleRinging(context)
                }
                TelephonyManager.EXTRA_STATE_OFFHOOK -> {
                    // the dialled number, where a dialled call is saved under it
                    intent.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER)?.let { FloatingCallScreeningService.schemeSpecificPart = it }
                    if (!handleOffHook(context)) return
                }
                TelephonyManager.EXTRA_STATE_IDLE -> {
                    handleIdle(context)
                }
            }

            // Reached after ringing and idle, after off-hook only when handleOffHook returned
            // true, and also for a state string matching none of the three branches.
            CallViewUpdater.update(context)
        } catch (e: Exception) {
        }
    }

    private fun handleRinging(context: Context) {
        CallStateTimer.onCallStarted()
        lastState = TelephonyManager.EXTRA_STATE_RINGING

        CallTimeStore.setRingingTime(System.currentTimeMillis())

        val state = CallStateHolder.currentState()
        // The state moves to INCOMING only from CALL_ENDED, so a repeated ringing broadcast, or
        // ringing during a live call, leaves the current state and its callbacks untouched.
        if (state == CallState.CALL_ENDED) {
            // On API 29 and lower the call is flagged as a system call unless the stored state is
            // already INCOMING.
            if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
                if (CallStateStore.savedState() != CallState.INCOMING) {
                    FloatingCallScreeningService.setSystemCall(true)
                }
            }

            CallStateHolder.updateState(CallState.INCOMING)
            CallStateHolder.onIncoming(context)
        }


        // This scope is not tied to the receiver's lifetime. Each check falls back to false if it
        // throws, so one failing check still lets the other events be logged.
        CoroutineScope(Dispatchers.IO).launch {
            val accessibility = try {
                SystemPermissions.isAccessibilityEnabled(context)
            } catch (e: Exception) {
                false
            }
            val notification = try {
                CallPermissionChecker.isNotificationAccessGranted(context)
            } catch (e: Exception) {
                false
            }
            val battery = try {
                SystemPermissions.isBatteryOptimizationIgnored(context)
            } catch (e: Exception) {
                false
            }

            val isNotchEnabled = PreferenceStore.isCallEnabled(context)
            val isDynamicServiceNotchEnabled = PreferenceStore.getBoolean(context, "isIslandEnabled", false)
            val isServiceRunning = ServiceState.isServiceRunning()
            val isSystemCall = FloatingCallScreeningService.isSystemCall()
            val isShowCallEndPage = AppPrefs.SHOWENDCALLLAYOUT(context)

            // Each event name ends in On or Off; for example, an enabled call notch logs
            // "Call_Ringing_CallNotch_On".
            EventLogger.logEvent(
                context,
                "Call_Ringing_CallNotch_${if (isNotchEnabled) "On" else "Off"}", null
            )
            EventLogger.logEvent(
                context,
                "Call_Ringing_AccebPermi_${if (accessibility) "On" else "Off"}", null
            )
            EventLogger.logEvent(
                context,
                "Call_Ringing_NotifPermi_${if (notification) "On" else "Off"}", null
            )
            EventLogger.logEvent(
                context,
                "Call_Ringing_BatteryPermi_${if (battery) "On" else "Off"}", null
            )
            EventLogger.logEvent(
                context,
                "Call_Ringing_DynamicNotch_${if (isDynamicServiceNotchEnabled) "On" else "Off"}", null
            )
            EventLogger.logEvent(
                context,
                "Call_Ringing_ServiceRunning_${if (isServiceRunning) "On" else "Off"}", null
            )
            EventLogger.logEvent(
                context,
                "Call_Ringing_SystemCall_${if (isSystemCall) "On" else "Off"}", null
            )
            EventLogger.logEvent(
                context,
                "Call_Ringing_isShowCallEndPage_${if (isShowCallEndPage) "On" else "Off"}", null
            )
        }
    }

    // Returns false when a call is already active or ongoing, so nothing else is updated.
    private fun handleOffHook(context: Context): Boolean {
        CallStateTimer.onCallStarted()
        lastState = TelephonyManager.EXTRA_STATE_OFFHOOK

        // Stops here so that an off-hook repeated during a live call does not overwrite its state
        // or call onOffHook again.
        if (CallStateHolder.currentState() == CallState.ACTIVE || CallStateHolder.currentState() == CallState.ONGOING) {
            return false
        }

        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.Q) {
            if (CallStateStore.savedState() != CallState.INCOMING) {
                FloatingCallScreeningService.setSystemCall(true)
            }
        }

        // An answered incoming call (INCOMING) becomes ACTIVE, while a call coming from
        // CALL_ENDED, such as one that was dialled, becomes ONGOING.
        val finalState = if (CallStateHolder.currentState() == CallState.INCOMING || CallStateHolder.currentState() == CallState.ACTIVE) {
            CallState.ACTIVE
        } else {
            CallState.ONGOING
        }
        CallStateHolder.updateState(finalState)
        CallStateHolder.onOffHook(context)
        return true
    }

    private fun handleIdle(context: Context) {
        // The state is set to CALL_ENDED before the overlays are hidden and onCallEnded runs, so
        // that code already sees the ended state.
        CallStateHolder.updateState(CallState.CALL_ENDED)
        CallOverlayManager.hideIncomingOverlay(context)
        CallOverlayManager.hideOngoingOverlay(context)

        CallStateHolder.onCallEnded(context)

    }
}
