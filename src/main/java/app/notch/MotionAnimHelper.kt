package app.notch

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout
import com.zentenix.notchscreenview.customviews.RoundedClipLayout
import com.zentenix.notchscreenview.enumClass.ExpandCollapseAnimType
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.MotionAnimEnum
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Expand/collapse steps of the big island layouts as NotchLayoutAnimator drives them: the size
 * change between a big layout and the small back parent (or the round back views), and the
 * collapse of a layout's motion scene. The work itself is done by NotchAnimHelper.
 */
object MotionAnimHelper {

    /** While set, a layout collapses at once instead of waiting for [awaitCollapseAllowed]. */
    @JvmField var isBusy = false
    @JvmField var roundNotifExpanded = false
    @JvmField var singleNotifExpanded = false

    /**
     * True when the collapse animation may run now: the service is up and the island's small
     * view is attached. Called off the main thread.
     */
    suspend fun awaitCollapseAllowed(): Boolean =
        MyAccesibilityService.context != null && MyAccesibilityService.mFloatingSmallView != null

    /** Plays the collapse of [motionLayout], fading [content] and resetting [layout]. */
    fun animate(
        motionLayout: MotionLayout?,
        content: View?,
        layout: View?,
        animToMain: Boolean = false,
        progression: MotionAnimEnum? = null,
        txtMusicName: TextView? = null,
        txtMusicLibName: TextView? = null,
        iconView: View? = null,
        iconHeight: Int = 0
    ) {
        NotchAnimHelper.animateCollapse(
            motionLayout, content as? RelativeLayout, layout as? RelativeLayout,
            animToMain, progression, imageView = iconView as? ImageView
        )
    }

    /**
     * Resizes [parentLayout] between its big size and the small back parent [layoutContainer]
     * (ids of the layout, its background and its icon), using the given dimension resources.
     */
    suspend fun applyExpandCollapse(
        context: Context?,
        parentLayout: RelativeLayout?,
        iconView: ImageView?,
        cardView: CardView?,
        motionLayout: MotionLayout?,
        layoutContainer: View?,
        layoutId: Int,
        bgId: Int,
        iconId: Int = 0,
        backId: Int = 0,
        anitPadding: Int = 0,
        bgNotchHeight: Int = 0,
        bgNotchPadding: Int = 0,
        bgCardRad: Int = 0,
        bgMapImageHeight: Int = 0,
        mapCardHeight: Int = 0,
        bgMapImagePadding: Int = 0,
        mapCardPadding: Int = 0,
        musicParentLayout: Int = 0,
        lottieHeight: Int = 0,
        lottiePadding: Int = 0,
        lottieMargin: Int = 0,
        progressTopMargin: Int = 0,
        btnSpacing: Int = 0,
        circularBtnHeight: Int = 0,
        triBtnHeight: Int = 0,
        prevNextTopMargin: Int = 0,
        musicLibPadding: Int = 0,
        isNotifFlowSwipe: Boolean = false,
        animType: ExpandCollapseAnimType?
    ) {
        NotchAnimHelper.animateNotchLayout(
            context = context,
            parentLayout = parentLayout,
            icon = iconView as? CircleImageView,
            motionLayout = motionLayout,
            layoutContainer = layoutContainer as? RoundedClipLayout,
            keepStartMarginDimen = anitPadding,
            keepCornerMarginDimen = bgCardRad,
            keepTopMarginDimen = bgNotchHeight,
            keepEndMarginDimen = bgNotchPadding,
            iconSizeDimenRes = bgMapImageHeight,
            keepIconSizeDimen = mapCardHeight,
            setStartMarginDimen = bgMapImagePadding,
            setEndMarginDimen = mapCardPadding,
            calledFromCollapse = !isNotifFlowSwipe,
            animType = animType
        )
    }

    /**
     * Same as [applyExpandCollapse] for the round back views (small round notification or music
     * view), whose round image or number text follows the layout.
     */
    suspend fun applyBack2(
        context: Context?,
        parentLayout: RelativeLayout?,
        motionLayout: MotionLayout?,
        layoutContainer: View?,
        layoutId: Int,
        bgId: Int,
        iconId: Int = 0,
        backId: Int = 0,
        bgNotchHeight: Int = 0,
        bgNotchPadding: Int = 0,
        bgCardRad: Int = 0,
        bgMapImageHeight: Int = 0,
        mapCardHeight: Int = 0,
        bgMapImagePadding: Int = 0,
        mapCardPadding: Int = 0,
        roundImage: ImageView? = null,
        roundText: TextView? = null,
        musicParentLayout: Int = 0,
        isNotifFlowSwipe: Boolean = false,
        animType: ExpandCollapseAnimType?
    ) {
        NotchAnimHelper.animateNotchLayout(
            context = context,
            parentLayout = parentLayout,
            icon = roundImage as? CircleImageView,
            motionLayout = motionLayout,
            layoutContainer = layoutContainer as? RoundedClipLayout,
            keepStartMarginDimen = bgNotchPadding,
            keepCornerMarginDimen = bgCardRad,
            keepTopMarginDimen = bgNotchHeight,
            keepEndMarginDimen = bgNotchPadding,
            iconSizeDimenRes = bgMapImageHeight,
            keepIconSizeDimen = mapCardHeight,
            setStartMarginDimen = bgMapImagePadding,
            setEndMarginDimen = mapCardPadding,
            calledFromCollapse = !isNotifFlowSwipe,
            animType = animType
        )
    }

    /** Resizes the call view [callViewId] of a call layout for its bigCall/smallCall states. */
    suspend fun animateBigCall(
        context: Context?,
        motionLayout: MotionLayout?,
        layoutContainer: View?,
        callViewId: Int,
        heightDimenRes: Int,
        startMarginDimen: Int,
        endMarginDimen: Int
    ) {
        NotchAnimHelper.resizeCallLayouts(
            context, motionLayout, layoutContainer as? RoundedClipLayout,
            callViewId, heightDimenRes, startMarginDimen, endMarginDimen
        )
    }
}
