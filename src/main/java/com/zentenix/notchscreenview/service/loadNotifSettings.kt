/*
 * Writes the global notification switch and this package's enabled state into the caller's Ref
 * holders, so both are readable after one call.
 */
package com.zentenix.notchscreenview.service

import kotlin.jvm.internal.Ref
import app.keywords.PreferenceStore

internal fun loadNotifSettings(
    service: FloatingNotifService,
    isNotifEnabled: Ref.BooleanRef,
    isAppEnabled: Ref.BooleanRef,
    pkgname: String
) {
    isNotifEnabled.element =
        PreferenceStore.getBoolean(service.applicationContext, "isNotifEnabled", false)
    // The package counts as enabled unless its own key is false or its blocknoti_ flag is true.
    // With nothing stored, this gives true.
    isAppEnabled.element =
        PreferenceStore.getBoolean(service.applicationContext, pkgname, true) &&
                // apps switched off in BlockedNotificationAppsActivity (its adapter l_2 stores them)
                !app.keywords.AppPrefs.getBoolean(service.applicationContext, "blocknoti_$pkgname", false)

}
