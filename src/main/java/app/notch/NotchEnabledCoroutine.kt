/*
 * Reports the rotation preference from AppPrefs, read with the accessibility service's static
 * context.
 */
package app.notch

import com.zentenix.notchscreenview.service.MyAccesibilityService
import app.keywords.AppPrefs

suspend fun notchEnabledCoroutine(): Boolean {
    return AppPrefs.isRotationEnabled(MyAccesibilityService.context)
}
