/*
 * Lays out a notch animation in a MotionLayout. Dimension resource ids become scaled pixels, and a
 * horizontal and vertical offset are worked out. The collapsed state goes into the R.id.start
 * constraint set and the expanded state into R.id.end, through
 * NotchAnimHelper.applyCallConstraints. Both sets are then pushed into the layout, start first,
 * and NotchAnimHelper.isAnimating is raised. If measuring or building the sets throws, run() shows
 * the collapsed view directly for expand animations.
 */
package app.notch

import android.content.Context
import android.content.res.Resources
import android.view.View
import android.widget.RelativeLayout
import androidx.constraintlayout.motion.widget.MotionLayout
import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.enumClass.ExpandCollapseAnimType
import com.intuit.sdp.R.dimen
import de.hdodenhof.circleimageview.CircleImageView
import kotlin.math.min

@Suppress("LongParameterList")
class NotchLayoutRunnable(
    val ctx: Context,
    val collapseWidthId: Int,
    val collapseHeightId: Int,
    val collapseTopId: Int,
    val collapseBottomId: Int,
    val collapseCornerId: Int,
    val expandWidthId: Int,
    val expandHeightId: Int,
    val expandTopId: Int,
    val avatarSizeDpId: Int,
    val avatarMarginRightId: Int,
    val avatarMarginTopId: Int,
    val avatarMarginBottomId: Int,
    val avatarStartMarginId: Int,
    val secondaryIconId: Int,
    val rssiWidthId: Int,
    val rssiHeightId: Int,
    val rssiStartMarginId: Int,
    val updateViewBounds: Boolean,
    val enableAnimation: Boolean,
    val collapseLayoutId: Int,
    val collapseView: View?,
    val expandView: CircleImageView?,
    val parentLayout: MotionLayout,
    val animType: ExpandCollapseAnimType?,
    val collapsedView: RelativeLayout?,
    val layoutCollapsed: RelativeLayout,
    val startTargetId: Int,
    val endTargetId: Int,
    val collapseTargetId: Int,
    val expandTargetId: Int
) : Runnable {
    override fun run() {
        // applyLayout() returns true once it reaches the state update, even if that update is
        // skipped or throws. Only an earlier failure reaches the fallback below.
        if (applyLayout()) return
        if (animType == ExpandCollapseAnimType.ANIM_TO_EXPAND) {
            NotchAnimator3.showLayout(collapsedView)
            collapsedView?.visibility = View.VISIBLE
        }
    }

    /**
     * An id of 0 means the dimension is unused, and 0 is passed to NotchConstants.scale. This
     * avoids getDimensionPixelSize, which would throw for that id.
     */
    private fun scaledPx(res: Resources?, id: Int): Int = NotchConstants.scale(
        if (id != 0 && res != null) res.getDimensionPixelSize(id) else 0
    )

    // Returns false when building the constraint sets failed, so the caller can fall back
    private fun applyLayout(): Boolean {
        return try {
            val res = ctx.resources
            // These are fixed icon sizes: 16 for the welcome and Bluetooth icons, 18 for the clock
            // icon, and 20 when no measured size is usable.
            val size16 = scaledPx(res, dimen._16sdp)
            val size18 = scaledPx(res, dimen._18sdp)
            val size20 = scaledPx(res, dimen._20sdp)
            val collapseWidth = scaledPx(res, collapseWidthId)
            val collapseHeight = scaledPx(res, collapseHeightId)
            val collapseTop = scaledPx(res, collapseTopId)
            val collapseBottom = scaledPx(res, collapseBottomId)
            val collapseCorner = scaledPx(res, collapseCornerId)
            val expandWidth = scaledPx(res, expandWidthId)
            val expandHeight = scaledPx(res, expandHeightId)
            val expandTop = scaledPx(res, expandTopId)
            val avatarSizeDp = scaledPx(res, avatarSizeDpId)
            val avatarMarginRight = scaledPx(res, avatarMarginRightId)
            val avatarMarginTop = scaledPx(res, avatarMarginTopId)
            val avatarMarginBottom = scaledPx(res, avatarMarginBottomId)
            val avatarStartMargin = scaledPx(res, avatarStartMarginId)
            val secondaryIcon = scaledPx(res, secondaryIconId)
            val rssiWidth = scaledPx(res, rssiWidthId)
            val rssiHeight = scaledPx(res, rssiHeightId)
            val rssiStartMargin = scaledPx(res, rssiStartMarginId)

            var offsetX: Float
            val offsetY: Float
            // With updateViewBounds, the offset is the on-screen distance of layoutCollapsed from
            // collapsedView. For example, positions (540, 40) and (500, 30) give offsetX 40 and
            // offsetY 10. A null collapsedView throws here, and applyLayout then returns false.
            if (updateViewBounds) {
                val output = IntArray(2)
                layoutCollapsed.getLocationOnScreen(output)
                val output1 = IntArray(2)
                collapsedView!!.getLocationOnScreen(output1)
                offsetX = (output[0] - output1[0]).toFloat()
                offsetY = (output[1] - output1[1]).toFloat()
            } else {
                // Otherwise offsetX is estimated from the device. A folded foldable 1000 px wide
                // gives 1000 * 0.65 / 4 = 162.5; a 1080 x 2400 screen gives 1080 / 3 = 360.
                // offsetY is -8 for notch style 2 and 15 for any other style.
                val vec = NotchConstants.deviceConfig
                offsetX = if (vec.isFoldableFolded()) vec.width * 0.65f / 4 else min(vec.width, vec.height) / 3.0f
                offsetY = if (PreferenceStore.getInt(ctx, 1, "keyNotchStyle") == 2) -8f else 15f
            }
            // Without animation, offsetX is reduced by the scaled expand height, using the same
            // scaledPx conversion.
            if (!enableAnimation) {
                offsetX -= if (expandHeightId != 0) scaledPx(res, expandHeightId) else 0
            }

            // Measured sizes count only when positive, because a view that has not been laid out
            // reports 0. collapseView is tried before expandView, then size20. Height follows the
            // same order.
            val iconWidth = when {
                collapseLayoutId == R.id.imgWelcome || collapseLayoutId == R.id.bigImgBluetooth -> size16
                collapseLayoutId == R.id.imgClockIcon -> size18
                (collapseView?.width ?: 0) > 0 -> collapseView?.width ?: size20
                (expandView?.width ?: 0) > 0 && expandView != null -> expandView.width
                else -> size20
            }
            val iconHeight = when {
                collapseLayoutId == R.id.imgWelcome || collapseLayoutId == R.id.bigImgBluetooth -> size16
                collapseLayoutId == R.id.imgClockIcon -> size18
                (collapseView?.height ?: 0) > 0 -> collapseView?.height ?: size20
                (expandView?.height ?: 0) > 0 && expandView != null -> expandView.height
                else -> size20
            }

            val startConstraints = parentLayout.getConstraintSet(R.id.start)
            val endConstraints = parentLayout.getConstraintSet(R.id.end)
            // The start target gets the collapsed layout's width then height when updateViewBounds
            // is set, and height then width otherwise. Every start entry shares offsetX.
            NotchAnimHelper.applyCallConstraints(startConstraints, startTargetId, if (updateViewBounds) layoutCollapsed.width else layoutCollapsed.height, if (updateViewBounds) layoutCollapsed.height else layoutCollapsed.width, 0, 0, 0, endTargetId, endTargetId, endTargetId, 0, offsetX, 0f, 0f)
            // The collapseLayoutId and collapseTargetId entries, in both sets, are skipped when
            // the id is 0.
            if (collapseLayoutId != 0) {
                NotchAnimHelper.applyCallConstraints(startConstraints, collapseLayoutId, iconWidth, iconHeight, collapseWidth, 0, 0, startTargetId, 0, startTargetId, startTargetId, offsetX, 0f, 1f)
            }
            if (collapseTargetId != 0) {
                NotchAnimHelper.applyCallConstraints(startConstraints, collapseTargetId, collapseHeight, collapseTop, collapseBottom, collapseCorner, 0, 0, startTargetId, startTargetId, startTargetId, offsetX, 0f, 1f)
            }
            // expandTargetId is the only start entry that receives offsetY.
            NotchAnimHelper.applyCallConstraints(startConstraints, expandTargetId, 0, -2, 0, 0, 0, 0, 0, 0, 0, offsetX, offsetY, 0f)

            // These layouts take the collapsed layout's size in the end state
            val isWaveLayout = startTargetId == R.id.bgChargingNotch ||
                startTargetId == R.id.bgSilentLayout ||
                startTargetId == R.id.bgInnerTelyCallOngoingWaveLayout ||
                startTargetId == R.id.bgInnerOtherCallOngoingWaveLayout
            // For these layouts, the end value is the same collapsed dimension passed second in
            // the start set: height with updateViewBounds, width otherwise. All other layouts use
            // the expand width from resources.
            val widthEnd = if (isWaveLayout) {
                if (updateViewBounds) layoutCollapsed.height else layoutCollapsed.width
            } else {
                expandWidth
            }

            // End set: no offsets are passed here, so only the start state is shifted.
            NotchAnimHelper.applyCallConstraints(endConstraints, startTargetId, 0, widthEnd, expandHeight, expandTop, 0, 0, 0, 0, 0, 0f, 0f, 0f)
            if (collapseLayoutId != 0) {
                // The last target argument is -1 except for the stopwatch and alarm notch layouts,
                // which pass startTargetId.
                NotchAnimHelper.applyCallConstraints(endConstraints, collapseLayoutId, avatarSizeDp, avatarMarginRight, avatarMarginTop, 0, avatarMarginBottom, startTargetId, 0, startTargetId, if (startTargetId != R.id.bgStopWatchNotch && startTargetId != R.id.bgAlarmNotch) -1 else startTargetId, 0f, 0f, 1f)
            }
            if (collapseTargetId != 0) {
                NotchAnimHelper.applyCallConstraints(endConstraints, collapseTargetId, avatarStartMargin, secondaryIcon, rssiHeight, rssiStartMargin, rssiWidth, 0, startTargetId, startTargetId, 0, 0f, 0f, 1f)
            }

            // The collapsed view is shown before the layout update, so it appears even when that
            // update is skipped below.
            if (animType == ExpandCollapseAnimType.ANIM_TO_EXPAND) {
                NotchAnimator3.showLayout(collapsedView)
            }
            try {
                // The update is skipped, still returning true, in two cases: the layout is neither
                // attached nor visible, or the single-notification layout is the target while
                // isAnimating is already set. && binds tighter than ||.
                if (!(parentLayout.isAttachedToWindow || parentLayout.visibility == View.VISIBLE) ||
                    collapsedView == NotchViewHolder.singleNotifLayout && NotchAnimHelper.isAnimating
                ) return true
                // Start is updated before end. isAnimating is raised only after both updates, so
                // later runs for the single-notification layout skip the update while it stays
                // set.
                parentLayout.updateState(R.id.start, startConstraints)
                parentLayout.updateState(R.id.end, endConstraints)
                NotchAnimHelper.isAnimating = true
                true
            } catch (_: Exception) {
                // An exception from updateState also returns true, so it never triggers the
                // fallback in run().
                true
            }
        } catch (_: Exception) {
            false
        }
    }
}
