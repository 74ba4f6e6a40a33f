package app.notch

import android.view.View
import com.zentenix.notchscreenview.service.MyAccesibilityService

/** Colours of the island theme and the return to the small notch after the lock animation. */
object NotchThemeHelper {

    /** Background and text colour of the big or the small notch. */
    fun resolveColors(big: Boolean): Pair<Int, Int> = AnimationState.getThemeColors(big)

    /** Shows the collapsed small notch again once the lock/unlock animation is gone. */
    fun restoreSmallNotch() {
        MyAccesibilityService.layoutCollapsed?.visibility = View.VISIBLE
        MyAccesibilityService.layoutCollapsed_visibility = View.VISIBLE
    }
}
