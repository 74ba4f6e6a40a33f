package app.notch

import com.zentenix.notchscreenview.service.MyAccesibilityService
import app.flow.ServiceHelper

// Checks the state of the accessibility service
suspend fun accessibilityLambda() =
    ServiceHelper.isServiceEnabled(MyAccesibilityService.Companion)
