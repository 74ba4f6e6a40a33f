/*
 * Flags each call screened through the telecom API as a system call for 15 seconds and stores the
 * scheme-specific part of its handle. onScreenCall sets the shared companion flag, records the
 * handle part and schedules a main-thread reset; a new call cancels the pending reset, so the
 * window restarts from the latest call. Other code reads the flag through isSystemCall() and sets
 * it through setSystemCall.
 */
package com.zentenix.notchscreenview.service

import android.os.Handler
import android.os.Looper
import android.telecom.Call
import android.telecom.CallScreeningService
import android.telecom.CallScreeningService.CallResponse

class FloatingCallScreeningService: CallScreeningService()  {

    companion object{
        var schemeSpecificPart = ""
        var handlerCallIsSystem: Handler? = null
        var isCallIsSystemCall = false

        fun isSystemCall(): Boolean = isCallIsSystemCall

        fun setSystemCall(value: Boolean) {
            isCallIsSystemCall = value
        }
    }

    override fun onScreenCall(details: Call.Details) {
        isCallIsSystemCall = true
        try {
            details.handle?.let { schemeSpecificPart = it.schemeSpecificPart }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        try {
            if (handlerCallIsSystem != null) {
                // Reusing one handler lets removeCallbacksAndMessages(null) cancel the previous
                // call's pending reset.
                handlerCallIsSystem!!.removeCallbacksAndMessages(null)
            } else {
                handlerCallIsSystem = Handler(Looper.getMainLooper())
            }
            // The call counts as a system call for 15 seconds after screening
            handlerCallIsSystem!!.postDelayed({ isCallIsSystemCall = false }, 15000L)
        } catch (ignore: java.lang.Exception) {
        }
        // The call is let through at once, as screened with no objection.
        respondToCall(details, CallResponse.Builder().build())
    }
}
