package com.zentenix.notchscreenview.helpers

import android.content.Context
import androidx.core.app.NotificationManagerCompat

object CallPermissionChecker {

    /** Whether this app may read notifications (its listener is enabled). */
    @JvmStatic
    fun isNotificationAccessGranted(context: Context): Boolean =
        NotificationManagerCompat.getEnabledListenerPackages(context).contains(context.packageName)
}
