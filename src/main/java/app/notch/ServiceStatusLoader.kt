package app.notch

import app.flow.ServiceHelper
import com.zentenix.notchscreenview.service.MyAccesibilityService

// Returns the helper's status for the accessibility service.
class ServiceStatusLoader {
    /**
     * Passes MyAccesibilityService itself, not its context.
     */
    suspend fun load() = ServiceHelper.status(MyAccesibilityService)
}
