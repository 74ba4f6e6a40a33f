package com.zentenix.notchscreenview.serviceutils

import com.zentenix.notchscreenview.service.MyAccesibilityService

/** Whether the island service is running. */
object ServiceState {
    fun isServiceRunning(): Boolean = MyAccesibilityService.isServiceRunning()
}
