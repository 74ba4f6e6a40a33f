/*
 * Reports whether ServiceHelper finds MyAccesibilityService's accessibility enabled.
 */
package app.notch

import app.flow.ServiceHelper
import com.zentenix.notchscreenview.service.MyAccesibilityService

object NotchStateReader {

    suspend operator fun invoke(): Boolean {
        return ServiceHelper.isAccessibilityEnabled(MyAccesibilityService)
    }
}
