package app.notch

import com.zentenix.notchscreenview.service.MyAccesibilityService
import app.flow.ServiceHelper

/**
 * Suspends on ServiceHelper.readState for the service's companion object and returns its result.
 */
suspend  fun serviceRefreshLambda() =
    ServiceHelper.readState(MyAccesibilityService.Companion)
