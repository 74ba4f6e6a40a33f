/*
 * Collapses the small call-wave notch layout with an animation. When neither the small
 * notification view nor the small music view is visible and no animation is pending, the auto-hide
 * check decides first, and a false result ends the call. Otherwise
 * NotchAnimHelper.animateNotchLayout runs with the collapse type and animMode as both side widths.
 */
package app.notch

import android.view.View
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.enumClass.ExpandCollapseAnimType
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

private class AutoCollapseLambda(
    private val animMode: Int
) {

    suspend operator fun invoke(scope: CoroutineScope) {

        // With no small view showing and nothing pending, ask first whether to collapse
        if (MyAccesibilityService.back2SmallRoundNotif_visibility != View.VISIBLE &&
            MyAccesibilityService.back3SmallRoundMusic_visibility != View.VISIBLE &&
            !NotchAnimHelper.isPending
        ) {
            // The check runs on Dispatchers.IO, and the call resumes on the caller's dispatcher
            // before any view is touched, so invoke must run inside a coroutine.
            val autoHideUnused = withContext(Dispatchers.IO) {
                AutoHideUnusedCheck().run()
            }
            if (!autoHideUnused) {
                // The pending flag is cleared even when nothing is animated.
                NotchAnimHelper.isPending = false
                return
            }
        }

        NotchAnimHelper.animateNotchLayout(
            context = MyAccesibilityService.context,
            layoutForPendingCheck = NotchViewHolder.alarmCard,
            motionLayout = NotchViewHolder.callWaveMotion,
            parentBack = MyAccesibilityService.backParentSmall,
            layoutToAnimateId = R.id.relSmallTelyCallLayout,
            layoutParentId = R.id.bgInnerTelyCallOngoingWaveLayout,
            parentView = R.id.backParentSmall,
            currentWidth = com.intuit.sdp.R.dimen._28sdp,
            leftWidth = animMode,
            rightWidth = animMode,
            showAnim = ExpandCollapseAnimType.ANIM_TO_COLLAPSE,
            forIOS = true
        )
        // The flag is reset once animateNotchLayout returns.
        NotchAnimHelper.isPending = false
    }
}
