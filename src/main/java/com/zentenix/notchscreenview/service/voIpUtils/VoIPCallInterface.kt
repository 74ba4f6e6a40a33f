package com.zentenix.notchscreenview.service.voIpUtils

import android.service.notification.StatusBarNotification

/**
 * Every callback has an empty default body, so implementers override only the events they handle.
 */
interface VoIPCallInterface {

    // OPTIONAL CALLBACK METHODS
    fun incomingVoIPCall(sbn: StatusBarNotification) {
        // Optional callback for when an incoming call is detected
    }

    fun ongoingVoIPCall(sbn: StatusBarNotification) {
        // Optional callback for when an ongoing call is detected
    }

    fun activeVoIPCall() {
        // Optional callback for when a call becomes active
    }

    fun endVoIPCall() {
        // Optional callback for when a call ends
    }
}
