package app.flow

import com.zentenix.notchscreenview.service.MyAccesibilityService

/** Whether the island service is running. */
fun MyAccesibilityService.Companion.readServiceState(): Boolean = isServiceRunning()
