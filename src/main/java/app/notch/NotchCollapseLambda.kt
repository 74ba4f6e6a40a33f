/*
 * Collapses the notch's big weather card and marks it hidden. It records the start time, forces
 * the weather MotionLayout to its end state and decides whether to run the shared collapse
 * animation. It then sets showExpiredFlag and passes the layouts to NotchAnimHelper with the
 * COMPLETED state. Because showExpiredFlag is shared, the first run after it is cleared always
 * collapses.
 */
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
        NotchLayoutAnimator.bigWeatherStartTime = SystemClock.elapsedRealtime()
        val motionLayout = NotchViewHolder.bigWeatherMotionLayout
        // jumpToState runs only when the layout exists and is not already at R.id.end; with a null
        // layout the ?. call does nothing.
        if (motionLayout == null || motionLayout.currentState != R.id.end) {
            NotchViewHolder.bigWeatherMotionLayout?.jumpToState(R.id.end)
        }
        // With the flag set and neither small round view visible, a background check decides whether to animate.
        val shouldCollapse = !NotchLayoutAnimator.showExpiredFlag ||
            MyAccesibilityService.back2SmallRoundNotif_visibility == 0 ||
            MyAccesibilityService.back3SmallRoundMusic_visibility == 0 ||
            withContext(Dispatchers.IO) { MotionAnimHelper.awaitCollapseAllowed() }
        // The || chain short-circuits, so awaitCollapseAllowed runs on the IO dispatcher only when
        // every earlier test fails. A visibility of 0 is View.VISIBLE.
        if (shouldCollapse) {
            // Same collapse as the alarm card: the layout, its icon and the notch background are
            // animated by MotionAnimHelper with the weather card's sizes.
            MotionAnimHelper.applyExpandCollapse(
                context = MyAccesibilityService.context,
                parentLayout = NotchViewHolder.bigWeatherLayout,
                iconView = NotchLayoutHolder.weatherIconView,
                cardView = null,
                motionLayout = NotchViewHolder.bigWeatherMotionLayout,
                layoutContainer = MyAccesibilityService.backParentSmall,
                layoutId = R.id.layoutWeather,
                bgId = R.id.bgWeatherLayout,
                iconId = R.id.imgBigCurrentWeather,
                backId = R.id.backParentSmall,
                anitPadding = dimen._7sdp,
                bgNotchHeight = dimen._140sdp,
                bgNotchPadding = dimen._7sdp,
                bgCardRad = dimen._8sdp,
                bgMapImageHeight = dimen._45sdp,
                mapCardHeight = dimen._45sdp,
                bgMapImagePadding = dimen._30sdp,
                mapCardPadding = dimen._40sdp,
                isNotifFlowSwipe = false,
                animType = ExpandCollapseAnimType.ANIM_TO_COLLAPSE
            )
        }
        // The flag is set after the collapse decision, so the next run no longer takes the
        // unconditional path. The card is recorded as GONE whether or not the animation ran.
        NotchLayoutAnimator.showExpiredFlag = true
        NotchViewHolder.bigWeatherVisibility = View.GONE
        NotchAnimHelper.startMotionAnimation(
            motionLayout = NotchViewHolder.bigWeatherMotionLayout,
            startAnimLayout = NotchViewHolder.bigWeatherVisibleLayout,
            currentLayout = NotchViewHolder.bigWeatherLayout,
            checkConditions = false,
            animEnum = MotionAnimEnum.COMPLETED,
            extra = null
        )
    }
}
