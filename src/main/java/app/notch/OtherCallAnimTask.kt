/*
 * Collapses the small other-call layout in the notch, using sizeRef's current value for both side
 * widths, and clears NotchAnimHelper.isPending on every exit. When isPending is false and neither
 * recorded round-background field is VISIBLE, the live views are checked first. In that case the
 * task returns without animating unless both views are confirmed hidden.
 */
package app.notch

import android.view.View
import androidx.core.view.isVisible
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.enumClass.ExpandCollapseAnimType
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.intuit.sdp.R.dimen
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class OtherCallAnimTask(
    private val sizeRef: Ref.IntRef
) {
    suspend operator fun invoke() {
        // Check notification visibility synchronously
        if (MyAccesibilityService.back2SmallRoundNotif_visibility != View.VISIBLE && MyAccesibilityService.back3SmallRoundMusic_visibility != View.VISIBLE && NotchAnimHelper.isPending == false) {
            // This is true only when both views exist and are not visible; a null or visible view
            // gives false and leads to the early return.
            val lockedSofIng = withContext(Dispatchers.IO) {
                MyAccesibilityService.back2SmallRoundNotif?.isVisible == false && MyAccesibilityService.back3SmallRoundMusic?.isVisible == false
            }

            if (lockedSofIng == false) {
                NotchAnimHelper.isPending = false
                return
            }
        }

        NotchAnimHelper.animateNotchLayout(
            context = MyAccesibilityService.context,
            layoutForPendingCheck = NotchViewHolder.smallOtherCallLayout,
            motionLayout = NotchViewHolder.otherCallWaveMotion,
            parentBack = MyAccesibilityService.backParentSmall,
            layoutToAnimateId = R.id.relSmallOtherCallLayout,
            layoutParentId = R.id.bgInnerOtherCallOngoingWaveLayout,
            parentView = R.id.backParentSmall,
            currentWidth = dimen._28sdp,
            leftWidth = sizeRef.element,
            rightWidth = sizeRef.element,
            forIOS = true,
            showAnim = ExpandCollapseAnimType.ANIM_TO_COLLAPSE
        )

        NotchAnimHelper.isPending = false
    }
}
