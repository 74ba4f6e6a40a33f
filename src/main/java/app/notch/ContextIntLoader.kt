/*
 * Returns DimenUtils.statusBarHeight for the service's stored context, which may be null.
 */
package app.notch

import com.zentenix.notchscreenview.service.MyAccesibilityService

class ContextIntLoader {
    suspend operator fun invoke(): Int {
        return DimenUtils.statusBarHeight(
            context = MyAccesibilityService.context,
        )
    }
}
