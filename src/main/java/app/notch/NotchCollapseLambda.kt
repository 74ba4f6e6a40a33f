package app.notch

import android.os.SystemClock
import android.view.View
import com.zentenix.notchscreenview.enumClass.ExpandCollapseAnimType
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.MotionAnimEnum
import com.zentenix.notchscreenview.R
import com.intuit.sdp.R.dimen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class NotchCollapseLambda {
    suspend fun run() {
        NotchLayoutAnimator.lastCollapseStartTime = SystemClock.elapsedRealtime()
        val motionLayout = NotchViewHolder.bigWeatherMotionLayout
        // Runs only when the layout is missing or not at R.id.end; with a null layout the safe
        // call does nothing.
        if (motionLayout == null || motionLayout.currentState != R.id.end) {
            NotchViewHolder.bigWeatherMotionLayout?.jumpToState(R.id.end)
        }
        // With the flag set and neither small round view visible, a background check decides whether to animate.
        val shouldCollapse = !NotchLayoutAnimator.showExpiredFlag ||
            MyAccesibilityService.back2SmallRoundNotif_visibility == 0 ||
            MyAccesibilityService.back3SmallRoundMusic_visibility == 0 ||
            withContext(Dispatchers.IO) { CollapseCheckLambda().run() }
        // The chain short-circuits, so the IO check runs only when every earlier term is false; 0
        // is View.VISIBLE.
        if (shouldCollapse) {
            NotchAnimHelper.animateExpandCollapse(
                context = MyAccesibilityService.context,
                parentLayout = NotchViewHolder.bigWeatherLayout,
                iconView = NotchLayoutHolder.weatherIconView,
                motionLayout = NotchViewHolder.bigWeatherMotionLayout,
                clipLayout = MyAccesibilityService.backParentSmall,
                layoutId = R.id.layoutWeather,
                backgroundId = R.id.bgWeatherLayout,
                iconId = R.id.imgBigCurrentWeather,
                clipLayoutId = R.id.backParentSmall,
                radiusRes = dimen._8sdp,
                widthRes = dimen._140sdp,
                marginStartRes = dimen._7sdp,
                marginTopRes = dimen._7sdp,
                iconWidthRes = dimen._45sdp,
                iconHeightRes = dimen._45sdp,
                collapsedWidthRes = dimen._30sdp,
                collapsedHeightRes = dimen._40sdp,
                isExpand = false,
                animType = ExpandCollapseAnimType.ANIM_TO_COLLAPSE
            )
        }
        // Set after every run, whether or not the animation ran, so the next collapse goes through
        // the visibility checks.
        NotchLayoutAnimator.showExpiredFlag = true
        NotchViewHolder.bigWeatherVisibility = View.GONE
        // Runs every time, after visibility is already GONE.
        NotchAnimHelper.startMotionAnimation(
            motionLayout = NotchViewHolder.bigWeatherMotionLayout,
            topLayout = NotchViewHolder.bigWeatherVisibleLayout,
            startLayout = NotchViewHolder.bigWeatherLayout,
            isExpand = false,
            endLayout = null,
            animEnum = MotionAnimEnum.COMPLETED
        )
    }
}
