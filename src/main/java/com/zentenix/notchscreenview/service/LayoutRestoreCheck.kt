/*
 * Calls the alarm layout check only while the small alarm layout is visible, then shows the map
 * layout only if the map is flagged visible and its small layout is not.
 */
package com.zentenix.notchscreenview.service

import android.view.View
import app.notch.Coordinator
import app.notch.NotchController

internal suspend fun FloatingNotifService.checkAlarmAndMapLayouts() {
    if (MyAccesibilityService.relSmallAlarmLayout_visibility != View.VISIBLE) return

    Coordinator.checkAlarmLayout()

    if (!NotchController.isMapVisible) return
    if (MyAccesibilityService.reSmallMapLayout_visibility == View.VISIBLE) return

    Coordinator.showMapLayout()
}
