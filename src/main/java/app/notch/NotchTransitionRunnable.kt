/*
 * Rebuilds the start and end constraint sets of a MotionLayout so that a transition begins at an
 * anchor view's on-screen position and ends in the container's layout. run measures the anchor's
 * offset from the container and converts dimension resources through DimenUtils.toDp. It then
 * passes these values to NotchAnimHelper.applyCallConstraints for the ids given to the
 * constructor, first for the start set and then for the end set. The edited sets are pushed into
 * the MotionLayout only when it is attached or visible, and NotchAnimHelper.isBusy is then set, so
 * a later run on the single-notification layout is skipped while that flag stays true. An
 * expanding layout is shown both on success and when building the constraints fails.
 */
package app.notch

import android.content.Context
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.constraintlayout.motion.widget.MotionLayout
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.enumClass.ExpandCollapseAnimType
import com.intuit.sdp.R.dimen
import de.hdodenhof.circleimageview.CircleImageView

internal class NotchTransitionRunnable(
    private val context: Context,
    private val marginStartRes: Int,
    private val marginEndRes: Int,
    private val marginTopRes: Int,
    private val marginBottomRes: Int,
    private val paddingStartRes: Int,
    private val paddingEndRes: Int,
    private val paddingTopRes: Int,
    private val motionLayout: MotionLayout,
    private val avatarView: CircleImageView?,
    private val titleView: TextView?,
    private val alignEnd: Boolean,
    private val animType: ExpandCollapseAnimType?,
    private val container: RelativeLayout,
    private val anchorView: RelativeLayout,
    private val startWidthRes: Int,
    private val startHeightRes: Int,
    private val endWidthRes: Int,
    private val endRadiusRes: Int,
    private val endMarginRes: Int
) : Runnable {

    override fun run() {
        try {
            val resources = context.resources
            // Reads a dimension resource in pixels and passes it through DimenUtils.toDp; an id of
            // 0, or missing resources, gives a raw value of 0 instead of a lookup.
            fun px(resId: Int): Int {
                val dimen = if (resId == 0) 0 else resources?.getDimensionPixelSize(resId) ?: 0
                return DimenUtils.toDp(dimen)
            }

            val startGap = px(marginStartRes)
            val endGap = px(marginEndRes)
            val topPad = px(marginTopRes)
            val bottomPad = px(marginBottomRes)
            val startPad = px(paddingStartRes)
            val endPad = px(paddingEndRes)
            val bottomMargin = px(paddingTopRes)

            val anchorCoords = IntArray(2)
            anchorView.getLocationOnScreen(anchorCoords)
            val containerCoords = IntArray(2)
            container.getLocationOnScreen(containerCoords)

            // Offset of the anchor from the container in screen pixels: an anchor at (540, 80) and
            // a container at (40, 30) give dx 500 and dy 50.
            val dx = (anchorCoords[0] - containerCoords[0]).toFloat()
            val dy = (anchorCoords[1] - containerCoords[1]).toFloat()

            val startSet = motionLayout.getConstraintSet(R.id.start)
            val endSet = motionLayout.getConstraintSet(R.id.end)
            // The avatar is preferred over the title; when both are null, the sizes taken below
            // are 0.
            val targetView = avatarView ?: titleView
            // When the end alignment is off, the start x moves left by the end gap: dx 500 with
            // endGap 12 gives 488.
            val translationX = if (alignEnd) dx else dx - endGap

            NotchAnimHelper.applyCallConstraints(
                startSet, startWidthRes, anchorView.width, anchorView.height,
                0, 0, 0, startHeightRes, startHeightRes, startHeightRes, 0, translationX, 0f, 0f)
            // An id of 0 skips this call, and the matching end-set call below.
            if (endWidthRes != 0) {
                val avatarSize = targetView?.width ?: 0
                val avatarHeight = targetView?.height ?: 0
                NotchAnimHelper.applyCallConstraints(
                    startSet, endWidthRes, avatarSize, avatarHeight,
                    0, 0, 0, startWidthRes, startWidthRes, startWidthRes, startWidthRes, translationX, 0f, 1f)
            }
            // The four sdp dimensions are converted again on every run and passed in a fixed
            // order, 35, 25, 5, 20, 25; the call is skipped when endRadiusRes is 0.
            if (endRadiusRes != 0) {
                val radius35 = px(dimen._35sdp)
                val radius25 = px(dimen._25sdp)
                val radius20 = px(dimen._20sdp)
                val radius5 = px(dimen._5sdp)
                NotchAnimHelper.applyCallConstraints(
                    startSet, endRadiusRes,
                    radius35, radius25, radius5, radius20, radius25,
                    0, 0, startWidthRes, startWidthRes, 0f, 0f, 0f)
            }
            // Made without a condition, and the only start-set call given dy, so this view alone
            // starts offset vertically as well as horizontally.
            NotchAnimHelper.applyCallConstraints(
                startSet, endMarginRes, 0, -2, 0, 0, 0, 0, 0, 0, 0, translationX, dy, 0f)

            // For the charging and silent notch ids the anchor's height is passed in this
            // position; other ids get the start gap, and they get 0 when marginStartRes is 0.
            NotchAnimHelper.applyCallConstraints(
                endSet, startWidthRes, 0,
                if (startWidthRes != R.id.bgChargingNotch && startWidthRes != R.id.bgSilentLayout) {
                    if (marginStartRes != 0) startGap else 0
                } else {
                    anchorView.height
                },
                endGap, topPad, 0, 0, 0, 0, 0, 0f, 0f, 0f)
            // The end set repeats the start set's optional calls with the margin and padding
            // values, and every end-set call passes 0f for both offsets.
            if (endWidthRes != 0) {
                NotchAnimHelper.applyCallConstraints(
                    endSet, endWidthRes, bottomPad, startPad, endPad, 0, bottomMargin,
                    startWidthRes, 0, startWidthRes, 0, 0f, 0f, 1f)
            }
            if (endRadiusRes != 0) {
                val radius35 = px(dimen._35sdp)
                val radius25 = px(dimen._25sdp)
                val radius20 = px(dimen._20sdp)
                val radius5 = px(dimen._5sdp)
                NotchAnimHelper.applyCallConstraints(
                    endSet, endRadiusRes,
                    radius35, radius25, radius5, radius20, radius25,
                    0, 0, startWidthRes, 0, 0f, 0f, 1f)
            }
            // The expanding container is revealed before the sets are pushed.
            if (animType == ExpandCollapseAnimType.ANIM_TO_EXPAND) {
                NotchAnimator3.showLayout(container)
            }
            // Push the edited sets into the motion layout only when it can show them
            try {
                // The single-notification layout is skipped while isBusy is true; isBusy is set
                // only after both sets have been pushed.
                if (!(motionLayout.isAttachedToWindow || motionLayout.visibility == View.VISIBLE) ||
                    (container == NotchViews.singleNotifLayout && NotchAnimHelper.isBusy)
                ) return
                motionLayout.updateState(R.id.start, startSet)
                motionLayout.updateState(R.id.end, endSet)
                NotchAnimHelper.isBusy = true
            } catch (e: Exception) {
            }
        } catch (e: Exception) {
            // If the constraints could not be built, still reveal an expanding layout
            if (animType == ExpandCollapseAnimType.ANIM_TO_EXPAND) {
                NotchAnimator3.showLayout(container)
                // Besides showLayout, the container's own visibility is set to VISIBLE here, which
                // the success path does not do.
                container.visibility = View.VISIBLE
            }
        }
    }
}
