package com.zentenix.notchscreenview.activity

import app.keywords.PopupSettingsStore
import app.keywords.PreferenceStore
import utils.TimePrefs

/**
 * Robolectric gives each test empty preferences, but the app keeps its preference files in
 * process-wide fields, which would still hold the previous test's. Drop them, as a new process would.
 */
fun freshPreferences() {
    PopupSettingsStore.permissionPrefs = null
    PreferenceStore.preferences = null
    TimePrefs.prefs = null
}
