/*
 * Reads the isIslandEnabled boolean from PreferenceStore, passing false as the default.
 */
package com.zentenix.notchscreenview.service

internal fun FloatingNotifService.isIslandEnabled(): Boolean =
    app.keywords.PreferenceStore.getBoolean(
        applicationContext,
        "isIslandEnabled",
        false
    )
