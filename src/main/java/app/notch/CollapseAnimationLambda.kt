package app.notch

import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.enumClass.ExpandCollapseAnimType
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.intuit.sdp.R as SdpR

suspend fun collapseAnimation() {
    val context   =   MyAccesibilityService.context
    val expanded  = NotchAnimator.rootLayout
    val notchView = NotchAnimator.notchMotionLayout
    val expandLayout =
        MyAccesibilityService.backParentSmall

    // The height follows the shortcut row: 240sdp when appItems has entries, 145sdp otherwise.
    // This matches refreshPanel hiding appLL on an empty list.
    NotchAnimHelper.animateNotch(
        service        = context,
        rootLayout     = expanded,
        animLayout     = notchView,
        collapseLayout = expandLayout,
        realLayout     = R.id.layoutExpanded,
        backView       = R.id.bgExpandedNotch,
        notchWidth     = R.id.backParentSmall,
        height         = if (NotchPanelUpdater.appItems.size != 0) SdpR.dimen._240sdp
        else SdpR.dimen._145sdp,
        padding        = SdpR.dimen._7sdp,
        bottomPadding  = SdpR.dimen._7sdp,
        isExpand       = true,
        animType       = ExpandCollapseAnimType.ANIM_TO_COLLAPSE
    )
}
