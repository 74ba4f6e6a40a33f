package com.zentenix.notchscreenview.service

import android.service.notification.StatusBarNotification
import wd.t

internal fun isMediaNotificationArrived(
    pkgname: String,
    template: String,
    sbn: StatusBarNotification
): Boolean {
    // Packages containing "music" count only when they carry a content view or big content view.
    return (pkgname.contains("com.android.mediacenter", true)
            || t.a0(template, "android.app.Notification\$MediaStyle", false) &&
            !pkgname.equals("ar.com.basejuegos.simplealarm")
            || pkgname.contains("music", true) && (sbn.notification.contentView != null ||
            sbn.notification.bigContentView != null))
}
