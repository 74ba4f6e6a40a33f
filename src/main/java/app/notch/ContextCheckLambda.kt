package app.notch

import com.zentenix.notchscreenview.service.MyAccesibilityService

/**
 * True when AnimationState reports the service's current context as ready.
 */
suspend fun ContextCheckLambda(): Boolean {
    return AnimationState.isContextReady(MyAccesibilityService.context)
}
