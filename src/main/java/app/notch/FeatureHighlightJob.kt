/*
 * Collapses the feature-highlights notch panel and marks it as shown. On a later run where both
 * small round views' visibility values are nonzero, it first reads AutoHideUnusedReader3 on the IO
 * dispatcher. If that returns false, the panel is hidden without the collapse animation.
 */
package app.notch

import android.os.SystemClock
import android.widget.ImageView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.enumClass.ExpandCollapseAnimType
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.MotionAnimEnum
import com.intuit.sdp.R as SdpR
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class FeatureHighlightJob {
    suspend fun invoke() {
        NotchLayoutAnimator.featureHighlightsStartTime = SystemClock.elapsedRealtime()

        val fh = NotchViewHolder.featureHighlightsMotionLayout
        // Snaps the motion layout to its end state without animating, so the animation calls below
        // begin from that state whatever state it was left in.
        if (fh?.currentState != R.id.end) {
            fh?.jumpToState(R.id.end)
        }

        // ✅ Move BACKGROUND work off Main thread
        if (NotchLayoutAnimator.featureHighlightsShown && (MyAccesibilityService.back2SmallRoundNotif_visibility != 0 && MyAccesibilityService.back3SmallRoundMusic_visibility != 0)) {
            val retorno = withContext(Dispatchers.IO) { AutoHideUnusedReader3() }

            if (!retorno) {
                hideFeatureHighlights()
                return
            }
        }

        val smallCameraSize = SdpR.dimen._156sdp
        val mid = SdpR.dimen._7sdp

        NotchAnimHelper.animateNotchLayout(MyAccesibilityService.context, NotchViewHolder.featureHighlightsLayout, null as ImageView?, null, NotchViewHolder.featureHighlightsMotionLayout, MyAccesibilityService.backParentSmall, R.id.layoutFeatureHighlights, R.id.bgFeatureHighlightsLayout, 0, R.id.backParentSmall, 0, smallCameraSize, mid, mid, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, 0, false, ExpandCollapseAnimType.ANIM_TO_COLLAPSE)
        // This also runs after the collapse, so both paths leave featureHighlightsShown true and
        // the visibility value at 8.
        hideFeatureHighlights()
    }

    private fun hideFeatureHighlights() {
        // Setting this flag turns on the auto-hide check for every later run.
        NotchLayoutAnimator.featureHighlightsShown = true
        NotchViewHolder.featureHighlightsVisibility = 8
        NotchAnimHelper.startMotionAnimation(NotchViewHolder.featureHighlightsMotionLayout, NotchViewHolder.featureHighlightsVisibleLayout, NotchViewHolder.featureHighlightsLayout, false, MotionAnimEnum.COMPLETED, null)
    }
}
