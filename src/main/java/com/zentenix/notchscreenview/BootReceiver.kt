/*
 * Handles the boot-completed broadcast: it starts ChargingService and then starts
 * MyAccesibilityService when the stored isIslandEnabled flag is true. Other actions and a null
 * intent do nothing, and exceptions are caught so the receiver does not fail.
 */
package com.zentenix.notchscreenview

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.zentenix.notchscreenview.service.ChargingService
import com.zentenix.notchscreenview.service.MyAccesibilityService
import app.keywords.PreferenceStore

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent?) {
        try {
            val action = intent?.action
            if (action == Intent.ACTION_BOOT_COMPLETED) {
                // Start charging service
                try {
                    // The inner catch lets a failed charging-service start still reach the
                    // preference check below.
                    val chargingServiceIntent = Intent(context, ChargingService::class.java)
                    context.startService(chargingServiceIntent)
                } catch (e: Exception) {
                    // ignore
                }
                // If island accessibility was enabled, start it
                val pm = PreferenceStore.preferences
                // The default of false means a missing key leaves the accessibility service
                // unstarted.
                val enabled = PreferenceStore.getBoolean(context.applicationContext, "isIslandEnabled", false)
                if (enabled) {
                    val svcIntent = Intent(context, MyAccesibilityService::class.java)
                    context.startService(svcIntent)
                }
            }
        } catch (e: Exception) {
            // swallow exceptions on boot
        }
    }
}
