/*
 * Marks the welcome popup as shown in AppPrefs, using the accessibility service's context.
 */
package app.notch

import app.keywords.AppPrefs
import com.zentenix.notchscreenview.service.MyAccesibilityService

internal object ServiceStarter {
    suspend fun run() {
        AppPrefs.setWelcomePopupShown(MyAccesibilityService.context)
    }
}
