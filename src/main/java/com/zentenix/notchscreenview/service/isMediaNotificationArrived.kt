/*
 * Flags a notification as media from its package name, its style template, or a music package that
 * carries a custom content view.
 */
package com.zentenix.notchscreenview.service

import android.service.notification.StatusBarNotification

internal fun isMediaNotificationArrived(
    pkgname: String,
    template: String,
    sbn: StatusBarNotification
): Boolean {
    // Because && binds tighter than ||, the excluded package cancels only the MediaStyle test. The
    // package checks ignore case, but the template check does not.
    return (pkgname.contains("com.android.mediacenter", true)
            || template.contains("android.app.Notification\$MediaStyle", false) &&
            !pkgname.equals("ar.com.basejuegos.simplealarm")
            || pkgname.contains("music", true) && (sbn.notification.contentView != null ||
            sbn.notification.bigContentView != null))
}
