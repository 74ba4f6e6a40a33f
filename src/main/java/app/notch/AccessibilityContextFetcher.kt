/*
 * Suspends to fetch a value from the accessibility service companion through ServiceHelper,
 * returning it untyped.
 */
package app.notch

import app.flow.ServiceHelper
import com.zentenix.notchscreenview.service.MyAccesibilityService

object AccessibilityContextFetcher {
    suspend fun fetch(): Any? {
        return ServiceHelper.fetchFromService(MyAccesibilityService.Companion)
    }
}
