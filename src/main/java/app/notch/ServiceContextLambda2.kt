/*
 * Passes MyAccesibilityService to ServiceHelper.resolve and returns its result unchanged.
 */
package app.notch

import app.flow.ServiceHelper
import com.zentenix.notchscreenview.service.MyAccesibilityService

object ServiceContextLambda2 {
    fun invoke(): Any? {
        return ServiceHelper.resolve(MyAccesibilityService)
    }
}
