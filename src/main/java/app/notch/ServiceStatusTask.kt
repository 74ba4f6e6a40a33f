/*
 * Returns whatever ServiceHelper.getServiceStatus reports for the accessibility service, untyped.
 */
package app.notch

import app.flow.ServiceHelper
import com.zentenix.notchscreenview.service.MyAccesibilityService

class ServiceStatusTask {
    fun run(): Any? = ServiceHelper.getServiceStatus(MyAccesibilityService)
}
