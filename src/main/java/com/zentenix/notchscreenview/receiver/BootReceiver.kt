/*
 * Broadcast receiver that compares the incoming intent's action with ACTION_BOOT_COMPLETED and
 * swallows any exception thrown during that check.
 */
package com.zentenix.notchscreenview.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent

class BootReceiver : BroadcastReceiver() {
    override fun onReceive(context: Context, intent: Intent) {
        try {
            if (android.content.Intent.ACTION_BOOT_COMPLETED == intent.action) {

            }
        } catch (ignored: Exception) {
        }
    }
}
