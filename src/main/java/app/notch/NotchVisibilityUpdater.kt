/*
 * Shows or hides the call speaker button from NotchController2.speakerFound, but only while the
 * accessibility service runs and its floating big view exists. INVISIBLE keeps the button's layout
 * space, and any exception is ignored.
 */
package app.notch

import android.view.View
import com.zentenix.notchscreenview.service.MyAccesibilityService

internal object NotchVisibilityUpdater {

    fun update() {
        try {
            if (MyAccesibilityService.isServiceRunning()) {
                if (MyAccesibilityService.mFloatingBigView != null) {
                    NotchViewHolder.callSpeakerButton?.visibility =
                        if (NotchController2.speakerFound) View.VISIBLE else View.INVISIBLE
                }
            }
        } catch (ex: java.lang.Exception) {
        }
    }

}
