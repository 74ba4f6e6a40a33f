package app.notch

import app.flow.ServiceHelper
import com.zentenix.notchscreenview.service.MyAccesibilityService

internal object ServiceBindCheck {
    suspend fun run(): Any? {
        // touching the object makes sure it is initialized
        val monitor = MyAccesibilityService
        // The service companion is initialized before the binding is checked.
        val service = ServiceHelper.checkBinding(MyAccesibilityService)
        return service
    }
}
