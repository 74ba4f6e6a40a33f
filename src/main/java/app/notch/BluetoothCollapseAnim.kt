/*
 * Collapses the Bluetooth notch by handing its layout, motion layout and the small back container
 * to NotchAnimHelper.animateNotchLayout with ANIM_TO_COLLAPSE, together with a fixed set of view
 * ids and sdp sizes.
 */
package app.notch

import android.widget.ImageView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.enumClass.ExpandCollapseAnimType
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.intuit.sdp.R.dimen

suspend fun bluetoothCollapseAnim() {
    val ctx = MyAccesibilityService.Companion.context
    val blLayout = NotchViewHolder.bluetoothLayout
    val blMotion = NotchViewHolder.bluetoothMotionLayout
    val backContainer = MyAccesibilityService.backParentSmall
    // No image view is passed for this layout. The ids and dimens are all plain Ints, so swapping
    // two of them would still compile; their order must match animateNotchLayout's parameter list.
    NotchAnimHelper.animateNotchLayout(
        ctx, blLayout, null as ImageView?, null, blMotion, backContainer,
        R.id.layoutBluetooth, R.id.bgBluetoothNotch, R.id.bigImgBluetooth, R.id.backParentSmall,
        dimen._5sdp, dimen._70sdp, dimen._7sdp, dimen._7sdp, dimen._40sdp, dimen._40sdp,
        dimen._15sdp, dimen._12sdp, R.id.bigbettaryProgessbar,
        dimen._20sdp, dimen._20sdp, dimen._4sdp, dimen._5sdp, dimen._44sdp, dimen._50sdp,
        dimen._13sdp, dimen._1sdp, dimen._13sdp,
        false, ExpandCollapseAnimType.ANIM_TO_COLLAPSE
    )

}
