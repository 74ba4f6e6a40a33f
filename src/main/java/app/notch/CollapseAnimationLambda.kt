/*
 * Collapses the expanded notch by handing the shared container, the expanded motion layout and the
 * small back view to NotchAnimHelper.animateNotchLayout with the ANIM_TO_COLLAPSE type, reading
 * its context from MyAccesibilityService.
 */
package app.notch

import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.enumClass.ExpandCollapseAnimType
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.intuit.sdp.R as SdpR

suspend fun collapseAnimation() {
    val context   =   MyAccesibilityService.context
    val expanded  = NotchViewHolder.containerLayout
    val notchView = NotchViewHolder.expandedMotionLayout
    val expandLayout =
        MyAccesibilityService.backParentSmall

    NotchAnimHelper.animateNotchLayout(
        context        = context,
        cvParent       = expanded,
        imageView      = null,
        cardView       = null,
        motionLayout   = notchView,
        viewSmall      = expandLayout,
        layoutId       = R.id.layoutExpanded,
        bgId           = R.id.bgExpandedNotch,
        view2          = R.id.backParentSmall,
        view1Size      = if (NotchPanelUpdater.appItems.size != 0) SdpR.dimen._240sdp
        else SdpR.dimen._145sdp,
        view1W_expand  = SdpR.dimen._7sdp,
        view1W         = SdpR.dimen._7sdp,
        isFlashlight   = true,
        animType       = ExpandCollapseAnimType.ANIM_TO_COLLAPSE
    )
}
