/*
 * Decides whether to show the welcome view in the notch, then runs ServiceStarter. Two checks run
 * on the IO dispatcher. Only when both are false does it read twenty-one cached visibility fields.
 * Only when all of those agree does it log an analytics event, clear the animating flag, load the
 * welcome view with the given context and animate it in. Any exception is caught and dropped,
 * which also skips ServiceStarter.
 */
package app.notch

import android.content.Context
import android.view.View
import com.zentenix.notchscreenview.helpers.logEvent as logAnalyticsEvent
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class WelcomeViewCheckLambda(private val appContext: Context) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        try {
            // The two checks run one after the other on IO, and the welcome logic continues only
            // if both return false.
            val isPopup = withContext(Dispatchers.IO) { WelcomePopupShownCheck().run() }

            val isNoti = withContext(Dispatchers.IO) { WelcomePressedLambda2() }

            if (!isPopup && !isNoti) {
                // The welcome view is only shown while no other notch layout is visible
                val isSmallNotifHidden = NotchViewHolder.smallNotifHintVisibility != View.VISIBLE
                val isPromoHidden = NotchViewHolder.promoVisibility != View.VISIBLE
                val isChatheadHidden = NotchViewHolder.layoutFlags != View.VISIBLE
                val isProgresTimerHidden = NotchViewHolder.timerVisibility != View.VISIBLE
                val is_notif_visibility = NotchViewHolder.notifLayoutFlag != View.VISIBLE
                val is_small_place = NotchViewHolder.smallPlaceVisibility != View.VISIBLE
                val is_expand_lyt = NotchViewHolder.expandLayoutVisibility != View.VISIBLE
                val is_small_notif_card = NotchViewHolder.smallNotifCardVisibility != View.VISIBLE
                val remind_layout = NotchViewHolder.smallNotifVisibility != View.VISIBLE
                val remind_layout1 = NotchViewHolder.reminderVisibility != View.VISIBLE
                val quick_song_title = NotchViewHolder.musicVisibility != View.VISIBLE
                val story_root_limited = NotchViewHolder.storyRootVisibility != View.VISIBLE
                // Unlike the other fields, this one requires the collapsed layout to be VISIBLE.
                val set_sw_layout_flag = MyAccesibilityService.layoutCollapsed_visibility == View.VISIBLE
                val is_screnLock_flag = NotchViewHolder.screenLockVisibility != View.VISIBLE
                val sw_header = NotchViewHolder.swHeaderVisibility != View.VISIBLE
                val stopwatch_text = NotchViewHolder.stopwatchTextVisibility != View.VISIBLE
                val txt_layout_text = NotchViewHolder.txtLayoutVisibility != View.VISIBLE
                val small_call_balltext = NotchViewHolder.smallCallBallVisibility != View.VISIBLE
                val small_timer_text = NotchViewHolder.smallTimerTextVisibility != View.VISIBLE
                val txt_title = NotchViewHolder.txtTitleVisibility != View.VISIBLE
                val txt_subtitle = NotchViewHolder.txtSubtitleVisibility != View.VISIBLE

                // Twenty conditions need a field that is not VISIBLE and one needs a field that is
                // VISIBLE. For example, a visible music layout makes allClear false, and nothing
                // is shown.
                val allClear = isSmallNotifHidden &&
                        isPromoHidden &&
                        isChatheadHidden &&
                        isProgresTimerHidden &&
                        is_notif_visibility &&
                        is_small_place &&
                        is_expand_lyt &&
                        is_small_notif_card &&
                        remind_layout &&
                        remind_layout1 &&
                        quick_song_title &&
                        story_root_limited &&
                        set_sw_layout_flag &&
                        is_screnLock_flag &&
                        sw_header &&
                        stopwatch_text &&
                        txt_layout_text &&
                        small_call_balltext &&
                        small_timer_text &&
                        txt_title &&
                        txt_subtitle

                    if (allClear) {
                        logAnalyticsEvent(MyAccesibilityService.context, "Notch", "Auto_WelcomeViewShow")
                        // The animating flag is cleared before the welcome view is loaded and
                        // shown.
                        AnimationState.setAnimating(false)

                        NotchViewHolder.loadWelcomeView(appContext)
                        NotchAnimator.showWelcome()
                    }

            }
            // This runs whether or not the welcome view appeared, unless an earlier step threw.
            withContext(Dispatchers.IO) { ServiceStarter.run() }
        } catch (e: Exception) {
        }
    }
}
