package app.notch

import app.flow.NotifServiceStarter
import com.zentenix.notchscreenview.service.MyAccesibilityService

/**
 * Returns whatever NotifServiceStarter.ensureRunning reports for the MyAccesibilityService object.
 */
suspend fun ServiceCheckLambda() = NotifServiceStarter.ensureRunning(MyAccesibilityService)
