package com.zentenix.notchscreenview.customviews

import android.content.Context
import android.graphics.Rect
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import android.animation.ObjectAnimator
import com.zentenix.notchscreenview.service.MyAccesibilityService

/**
 * Card used as the background of the big notch panels. The island scales its inner padding with
 * the device (see FlexibleRelativeLayout), so the horizontal and vertical padding are kept here
 * and applied as the card's content padding.
 */
class CustomRadiusCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    var horizontalPadding: Int = 0
    var verticalPadding: Int = 0

    /** Left/top/right/bottom padding built from [horizontalPadding] and [verticalPadding]. */
    val contentPaddings: Rect
        get() = Rect(horizontalPadding, verticalPadding, horizontalPadding, verticalPadding)

    /** Sets the given padding as the card's content padding; relayouts right away when [relayout]. */
    fun setContentPadding(paddings: Rect, relayout: Boolean) {
        setContentPadding(paddings.left, paddings.top, paddings.right, paddings.bottom)
        if (relayout) requestLayout()
    }

    /**
     * Gives the card the corner radius of the island it sits in (the small back parent, which
     * follows the "notchRadius" setting), so its background lines up with the island's clip. The
     * island itself flattens the corners the notch style [notchStyle] asks for. With [animate]
     * the radius changes over 200 ms.
     */
    fun applyPremiumDynamicRadius(notchStyle: Int, animate: Boolean) {
        val target = MyAccesibilityService.backParentSmall?.radius ?: return
        if (animate) {
            ObjectAnimator.ofFloat(this, "radius", radius, target).setDuration(200L).start()
        } else {
            radius = target
        }
    }
}
