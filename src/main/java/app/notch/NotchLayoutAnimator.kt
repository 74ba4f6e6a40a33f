/*
 * Collapses expanded notch cards back to the small notch bar, most of them through one shared
 * pattern. Most methods act only while the card's visibility field in NotchViewHolder is 0. They
 * stamp a start time from SystemClock.elapsedRealtime() into the matching field here and move the
 * card's MotionLayout to R.id.end. Then they play a shrink through
 * MotionAnimHelper.applyExpandCollapse or applyBack2, set the visibility field to View.GONE and
 * finish with MotionAnimHelper.animate. Whether the shrink plays at once or first waits on
 * MotionAnimHelper.awaitCollapseAllowed() on Dispatchers.IO depends on the small round
 * notification or music bubbles in MyAccesibilityService, on MotionAnimHelper.isBusy and on
 * first-run flags kept here. All of this state lives in singletons, so every call reads and
 * changes one shared set of views and flags.
 */
package app.notch

import android.content.Context
import android.os.SystemClock
import android.os.UserManager
import android.view.View
import app.util.AppPrefsStore
import app.util.isAdjustVolumePressHold
import com.zentenix.notchscreenview.Models.NotificationData
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.enumClass.ExpandCollapseAnimType
import com.zentenix.notchscreenview.service.FloatingNotifService
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.MotionAnimEnum
import com.intuit.sdp.R as SdpR
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * Being an object, every field below is a single process-wide value shared by all callers. The
 * start-time fields hold SystemClock.elapsedRealtime() milliseconds, which count from boot and do
 * not jump when the wall clock is changed.
 */
object NotchLayoutAnimator {

    /** Gives a layout change just made time to apply (300 ms, as in NotchController's layout pass). */
    suspend fun awaitReady() = kotlinx.coroutines.delay(300L)

    /**
     * Written by showSingleNotifLayout each time it begins collapsing the single-notification
     * card.
     */
    var singleNotifStartTime = 0L

    var timeN = 0L
    /**
     * Written by showExpiryLayout when the expiry card starts to collapse.
     */
    var expiryStartTime = 0L
    /**
     * Written by showAlarmLayout when the alarm card starts to collapse.
     */
    var alarmStartTime = 0L

    /**
     * Written by showStopWatchLayout when the stopwatch card starts to collapse.
     */
    var stopWatchStartTime = 0L

    var flagG : Boolean = false

    var callbackTimeD : Long = 0
    var unusedTimeY = 0L
    var unusedTimeZ = 0L

    var autoHideFlagE = false

    /**
     * Written by collapseMainLayout when the main layout starts to collapse.
     */
    var mainLayoutStartTime = 0L
    /**
     * Stays false until the first showSingleNotifLayout run that gets past its visibility guard.
     * While it is false, that method shrinks without calling awaitCollapseAllowed(). Nothing in
     * this object sets it back to false.
     */
    var singleNotifDone = false

    /**
     * This field and the three after it are stamped by showChargingLayout, showTimerLayout,
     * showMusicLayout and showNotifLayout, in that order, when each starts collapsing.
     */
    var chargingStartTime = 0L
    var timerStartTime = 0L
    var musicStartTime = 0L
    var notifStartTime = 0L
    /**
     * Plays the role of singleNotifDone for the notification list. While it is false, the first
     * showNotifLayout call shrinks without waiting. Afterwards the wait applies unless a downward
     * swipe with no trigger is in progress.
     */
    var notifDoneFlag = false
    /**
     * Stamped by showBigCallEnd; findDirectionStartTime below is stamped by
     * showFindDirectionLayout.
     */
    var bigCallStartTime = 0L
    var findDirectionStartTime = 0L

    var timeF : Long = 0
    /**
     * First-run flag for showMusicLayout, set true at the end of every run that gets past its
     * visibility guard.
     */
    var musicDoneFlag = false

    /**
     * Stamped by showScreenRecordingEnd; callStartTime below is stamped by showCallLayout.
     */
    var screenRecordStartTime = 0L
    var callStartTime = 0L

    /**
     * Stamped by collapseSecondaryLayout, which hideExpandedLayout forwards to.
     */
    var callCollapseTime = 0L
    /**
     * Stamped by showFlashLayout when the flashlight card starts to collapse.
     */
    var flashStartTime = 0L
    var elapsedTimeC : Long = 0
    /**
     * Stamped by showOtherCallLayout; telyBigCallStartTime below is stamped by showTelyBigCallEnd.
     */
    var otherCallStartTime = 0L
    var telyBigCallStartTime = 0L
    var silentAlertStartTime = 0L
    var progressCardStartTime = 0L
    var alarmCardStartTime = 0L
    var smallOtherCallStartTime = 0L
    var bigWeatherStartTime = 0L
    var featureHighlightsStartTime = 0L
    /** Set once the feature highlights card has been shown (FeatureHighlightJob). */
    var featureHighlightsShown = false
    /** When the welcome card was last collapsed from its customize button. */
    var lastWelcomeClickTime = 0L
    /** Set after the big weather card's first collapse (like singleNotifDone for its card). */
    var showExpiredFlag = false

    /** Collapses the expanded call layout (the secondary layout) when the cut-call state shows. */
    fun hideExpandedLayout() = collapseSecondaryLayout()

    /** Collapse of the notification list and of the single notification (their timer ends). */
    suspend fun runNotifTimer() = showNotifLayout()
    /**
     * These aliases only forward to the methods below, so those run with their default arguments,
     * for instance a null trigger for showSingleNotifLayout.
     */
    suspend fun runSingleNotifTimer() = showSingleNotifLayout()
    suspend fun showScreenRecordingLayout() = showScreenRecordingEnd()
    suspend fun showTelyBigCallLayout() = showTelyBigCallEnd()
    suspend fun showBigCallLayout() = showBigCallEnd()

    // A layout state of 0 (View.VISIBLE) means the layout is still expanded.
    fun collapseMainLayout() {
        // The guard makes repeated calls cheap. The first call sets mainVisibility to GONE, so
        // later calls skip everything until something sets it back to 0.
        if (NotchViewHolder.mainVisibility == 0) {
            mainLayoutStartTime = SystemClock.elapsedRealtime()
            NotchViewHolder.mainVisibility = View.GONE
            // Requests the end state only when the layout isn't already there, so a motion layout
            // that is already collapsed is not asked to transition again.
            if (NotchViewHolder.mainMotion?.currentState != R.id.end) NotchViewHolder.mainMotion?.transitionToState(R.id.end)

            // Auto-hide runs when either small round bubble (notification or music) is showing, or
            // when the stored auto-hide-when-unused preference is on. It is launched in its own
            // Main-dispatcher coroutine because this method is not suspend and does not wait for
            // it.
            if (MyAccesibilityService.back2SmallRoundNotif_visibility == View.VISIBLE || MyAccesibilityService.back3SmallRoundMusic_visibility == View.VISIBLE
                || isAutoHideAtUnusedEnabled(MyAccesibilityService.context)) {
                CoroutineScope(Dispatchers.Main).launch { MediaHolder.autoHide() }
            }

            // No shrink animation is played before this final step; the main layout goes straight
            // to the COMPLETED progression.
            MotionAnimHelper.animate(NotchViewHolder.mainMotion, NotchViewHolder.mainContent, NotchViewHolder.mainLayout, animToMain = false, progression = MotionAnimEnum.COMPLETED)
        }


    }

    /**
     * Reads the auto-hide-when-unused setting, first creating AppPrefsStore.prefs if it is still
     * null. Once set, the cached preferences are reused as they are, so the unlock state is
     * checked only on the call that creates them. Returns false when the context is null, when no
     * preferences could be obtained, when the key is absent, or when any step throws.
     */
    private fun isAutoHideAtUnusedEnabled(context: Context?) : Boolean {
        var enabled = false
        try {
            context?.let {
                if (AppPrefsStore.prefs == null) {
                    // Picks the storage. Before the user unlocks after boot, credential-encrypted
                    // storage is unavailable, so the same preferences file is opened in
                    // device-protected storage instead.
                    val userManager = it.getSystemService(Context.USER_SERVICE) as UserManager?
                    AppPrefsStore.prefs = if (userManager?.isUserUnlocked == true) {
                        it.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    } else {
                        val deviceContext = it.createDeviceProtectedStorageContext()
                        deviceContext?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    }
                }
            }
        } catch (e: Exception) {
        }

        try {
            AppPrefsStore.prefs?.let { enabled = it.getBoolean("key_auto_hide_at_unused",  false) }
        } catch (e: Exception) {
        }

        return enabled
    }


    /**
     * Same steps as collapseMainLayout, applied to the secondary layout. The start time goes into
     * callCollapseTime instead. secondaryVisibility is set to GONE only after the auto-hide check,
     * not right after the guard.
     */
    fun collapseSecondaryLayout() {
        if (NotchViewHolder.secondaryVisibility == 0) {
            callCollapseTime = SystemClock.elapsedRealtime()

            if (NotchViewHolder.secondaryMotion?.currentState != R.id.end) NotchViewHolder.secondaryMotion?.transitionToState(R.id.end)

            if (MyAccesibilityService.back2SmallRoundNotif_visibility == View.VISIBLE || MyAccesibilityService.back3SmallRoundMusic_visibility == View.VISIBLE
                || isAutoHideAtUnusedEnabled(MyAccesibilityService.context)) {
                CoroutineScope(Dispatchers.Main).launch { MediaHolder.autoHide() }
            }

            NotchViewHolder.secondaryVisibility = View.GONE

            MotionAnimHelper.animate(
                NotchViewHolder.secondaryMotion, NotchViewHolder.secondaryContent, NotchViewHolder.secondaryLayout,
                animToMain = false,
                progression = MotionAnimEnum.COMPLETED
            )
        }
    }

    /**
     * Collapses the alarm card. The shrink plays at once when a small round bubble is showing or
     * MotionAnimHelper.isBusy is set; otherwise the method suspends until awaitCollapseAllowed()
     * answers on Dispatchers.IO. A false answer skips only the shrink, because both paths end in
     * alarmCollapse(), which also clears isBusy.
     */
    suspend fun showAlarmLayout() {
        if (NotchViewHolder.alarmVisibility == 0) {
            alarmStartTime = SystemClock.elapsedRealtime()
            if (NotchViewHolder.alarmMotion?.currentState != R.id.end) NotchViewHolder.alarmMotion?.transitionToState(R.id.end)

            // withContext moves the awaitCollapseAllowed() call onto the IO pool and then resumes
            // this coroutine on its previous dispatcher. As a result, the view calls that follow
            // run where the caller started.
            val flag = if (MyAccesibilityService.back2SmallRoundNotif_visibility == View.VISIBLE || MyAccesibilityService.back3SmallRoundMusic_visibility == View.VISIBLE || MotionAnimHelper.isBusy) {
                true
            } else withContext(Dispatchers.IO) { MotionAnimHelper.awaitCollapseAllowed() }

            if (!flag) {
                alarmCollapse()
                return
            }

            // Sizes are passed as sdp dimension resource IDs, not pixel values. The unnamed
            // arguments are matched by position against applyExpandCollapse's parameter list, so
            // their order must not change.
            MotionAnimHelper.applyExpandCollapse(
                MyAccesibilityService.context,
                NotchViewHolder.alarmLayout, null, null,
                NotchViewHolder.alarmMotion, MyAccesibilityService.backParentSmall,
                R.id.layoutAlarm, R.id.bgAlarmNotch,
                R.id.imgAlarmIcon,
                R.id.backParentSmall,
                SdpR.dimen._4sdp,
                SdpR.dimen._62sdp, SdpR.dimen._7sdp, SdpR.dimen._7sdp,
                SdpR.dimen._35sdp, SdpR.dimen._35sdp,
                SdpR.dimen._7sdp,
                isNotifFlowSwipe = false,
                animType = ExpandCollapseAnimType.ANIM_TO_COLLAPSE
            )
            // Reached only after the shrink; the false path has already called alarmCollapse() and
            // returned.
            alarmCollapse()
            }

    }

    /**
     * Final step shared by both paths of showAlarmLayout: it clears isBusy, marks the card GONE
     * and plays the COMPLETED progression.
     */
    private fun alarmCollapse() {
        MotionAnimHelper.isBusy = false
        NotchViewHolder.alarmVisibility = View.GONE
        MotionAnimHelper.animate(
            NotchViewHolder.alarmMotion,
            NotchViewHolder.alarmContent,
            NotchViewHolder.alarmLayout,
            animToMain = false,
            progression = MotionAnimEnum.COMPLETED
        )
    }

    /**
     * Collapses the incoming-call card with the same gate as showAlarmLayout. Here a false answer
     * from awaitCollapseAllowed() simply skips the shrink and falls through to the shared ending
     * below.
     */
    suspend fun showCallLayout() {
        if (NotchViewHolder.callVisibility == 0) {
            callStartTime = SystemClock.elapsedRealtime()
            if (NotchViewHolder.callMotion?.currentState != R.id.end) NotchViewHolder.callMotion?.transitionToState(R.id.end)

            val animate = if (MyAccesibilityService.back2SmallRoundNotif_visibility == View.VISIBLE || MyAccesibilityService.back3SmallRoundMusic_visibility == View.VISIBLE || MotionAnimHelper.isBusy) {
                true
            } else withContext(Dispatchers.IO) { MotionAnimHelper.awaitCollapseAllowed() }

            if (animate) {
                MotionAnimHelper.applyExpandCollapse(
                    MyAccesibilityService.context,
                    NotchViewHolder.callLayout,
                    null, null,
                    NotchViewHolder.callMotion,
                    MyAccesibilityService.backParentSmall,
                    R.id.layoutCall, R.id.bgCallIncomeNotch,
                    backId = R.id.backParentSmall,
                    bgNotchHeight = SdpR.dimen._61sdp,
                    bgNotchPadding = SdpR.dimen._9sdp, bgCardRad = SdpR.dimen._9sdp,
                    isNotifFlowSwipe = false,
                    animType = ExpandCollapseAnimType.ANIM_TO_COLLAPSE
                )
            }

            // isBusy is cleared on both paths. While it is true, the call, other-call, telephony
            // and alarm methods skip the wait and shrink immediately.
            MotionAnimHelper.isBusy = false
            NotchViewHolder.callVisibility = View.GONE

            MotionAnimHelper.animate(
                NotchViewHolder.callMotion, NotchViewHolder.callContent, NotchViewHolder.callLayout,
                animToMain = false,
                progression = MotionAnimEnum.COMPLETED
            )

        }
    }

    /**
     * Collapses the timer card. Its gate ignores isBusy and checks only the two small round
     * bubbles, and it leaves isBusy untouched.
     */
    suspend fun showTimerLayout() {
        if (NotchViewHolder.timerLayoutVisibility == 0) {
            timerStartTime = SystemClock.elapsedRealtime()
            if (NotchViewHolder.timerMotion?.currentState != R.id.end) NotchViewHolder.timerMotion?.transitionToState(R.id.end)

            val animate = if (MyAccesibilityService.back2SmallRoundNotif_visibility == View.VISIBLE || MyAccesibilityService.back3SmallRoundMusic_visibility == View.VISIBLE) {
                true
            } else withContext(Dispatchers.IO) { MotionAnimHelper.awaitCollapseAllowed() }

            if (animate) {
                MotionAnimHelper.applyExpandCollapse(
                    MyAccesibilityService.context,
                    NotchViewHolder.timerLayout,
                    null, null,
                    NotchViewHolder.timerMotion,
                    MyAccesibilityService.backParentSmall,
                    R.id.layoutTimer,
                    R.id.bgTimerNotch,
                    backId = R.id.backParentSmall,
                    bgNotchHeight = SdpR.dimen._62sdp,
                    bgNotchPadding = SdpR.dimen._7sdp, bgCardRad = SdpR.dimen._7sdp,
                    isNotifFlowSwipe = false,
                    animType = ExpandCollapseAnimType.ANIM_TO_COLLAPSE
                )
            }

            NotchViewHolder.timerLayoutVisibility = View.GONE

            MotionAnimHelper.animate(
                NotchViewHolder.timerMotion, NotchViewHolder.timerContent, NotchViewHolder.timerLayout,
                animToMain = false,
                progression = MotionAnimEnum.COMPLETED
            )

        }
    }

    /**
     * Collapses the stopwatch card. Only the small round notification bubble lets the shrink skip
     * the wait; a visible music bubble still goes through awaitCollapseAllowed().
     */
    suspend fun showStopWatchLayout() {
        if (NotchViewHolder.stopWatchVisibility == 0) {
            stopWatchStartTime = SystemClock.elapsedRealtime()
            if (NotchViewHolder.stopWatchMotion?.currentState != R.id.end) NotchViewHolder.stopWatchMotion?.transitionToState(R.id.end)

            val animate = if (MyAccesibilityService.back2SmallRoundNotif_visibility == View.VISIBLE) {
                true
            } else withContext(Dispatchers.IO) { MotionAnimHelper.awaitCollapseAllowed() }

            if (animate) {
                // Unlike the timer card, this call also passes the icon view ID and the extra icon
                // sizes. They are passed positionally, in the same order as in the alarm call.
                MotionAnimHelper.applyExpandCollapse(
                    MyAccesibilityService.context,
                    NotchViewHolder.stopWatchLayout,
                    null, null,
                    NotchViewHolder.stopWatchMotion,
                    MyAccesibilityService.backParentSmall,
                    R.id.layoutStopWatch,
                    R.id.bgStopWatchNotch, R.id.imgClockIcon, R.id.backParentSmall,
                    SdpR.dimen._4sdp,
                    SdpR.dimen._62sdp, SdpR.dimen._7sdp, SdpR.dimen._7sdp,
                    SdpR.dimen._33sdp, SdpR.dimen._33sdp,
                    SdpR.dimen._7sdp,
                    isNotifFlowSwipe = false,
                    animType = ExpandCollapseAnimType.ANIM_TO_COLLAPSE
                )
            }

            NotchViewHolder.stopWatchVisibility = View.GONE

            MotionAnimHelper.animate(
                NotchViewHolder.stopWatchMotion, NotchViewHolder.stopWatchContent, NotchViewHolder.stopWatchLayout,
                animToMain = false,
                progression = MotionAnimEnum.COMPLETED
            )

        }
    }

    /**
     * Collapses the charging card behind the same two-bubble gate as the timer card.
     */
    suspend fun showChargingLayout() {
        if (NotchViewHolder.chargingVisibility == 0) {
            chargingStartTime = SystemClock.elapsedRealtime()
            if (NotchViewHolder.chargingMotion?.currentState != R.id.end) NotchViewHolder.chargingMotion?.transitionToState(R.id.end)

            val animate = if (MyAccesibilityService.back2SmallRoundNotif_visibility == View.VISIBLE || MyAccesibilityService.back3SmallRoundMusic_visibility == View.VISIBLE) {
                true
            } else withContext(Dispatchers.IO) { MotionAnimHelper.awaitCollapseAllowed() }

            if (animate) {
                MotionAnimHelper.applyExpandCollapse(
                    MyAccesibilityService.context,
                    NotchViewHolder.chargingLayout,
                    null, null,
                    NotchViewHolder.chargingMotion,
                    MyAccesibilityService.backParentSmall,
                    R.id.layoutCharging,
                    R.id.bgChargingNotch,
                    backId = R.id.backParentSmall,
                    bgNotchHeight = SdpR.dimen._30sdp,
                    bgNotchPadding = SdpR.dimen._35sdp, bgCardRad = SdpR.dimen._35sdp,
                    isNotifFlowSwipe = false,
                    animType = ExpandCollapseAnimType.ANIM_TO_COLLAPSE
                )
            }

            NotchViewHolder.chargingVisibility = View.GONE

            // animToMain is passed true when the music card or the other-player card is still
            // expanded (visibility 0), and false otherwise.
            MotionAnimHelper.animate(
                NotchViewHolder.chargingMotion, NotchViewHolder.chargingContent, NotchViewHolder.chargingLayout,
                animToMain = NotchViewHolder.musicVisibility == 0 || NotchViewHolder.otherPlayerVisibility == 0,
                progression = MotionAnimEnum.COMPLETED
            )

        }
    }

    /**
     * Collapses the expiry card behind the two-bubble gate, passing anitPadding and a 110sdp notch
     * height.
     */
    suspend fun showExpiryLayout() {
        if (NotchViewHolder.expiryVisibility == 0) {
            expiryStartTime = SystemClock.elapsedRealtime()
            if (NotchViewHolder.expiryMotion?.currentState != R.id.end) NotchViewHolder.expiryMotion?.transitionToState(R.id.end)

            val animate = if (MyAccesibilityService.back2SmallRoundNotif_visibility == View.VISIBLE || MyAccesibilityService.back3SmallRoundMusic_visibility == View.VISIBLE) {
                true
            } else withContext(Dispatchers.IO) { MotionAnimHelper.awaitCollapseAllowed() }

            if (animate) {
                MotionAnimHelper.applyExpandCollapse(
                    MyAccesibilityService.context,
                    NotchViewHolder.expiryLayout,
                    null, null,
                    NotchViewHolder.expiryMotion,
                    MyAccesibilityService.backParentSmall,
                    R.id.layoutExpiry,
                    R.id.bgExpryLayout,
                    backId = R.id.backParentSmall,
                    anitPadding = SdpR.dimen._5sdp,
                    bgNotchHeight = SdpR.dimen._110sdp,
                    bgNotchPadding = SdpR.dimen._7sdp, bgCardRad = SdpR.dimen._7sdp,
                    isNotifFlowSwipe = false,
                    animType = ExpandCollapseAnimType.ANIM_TO_COLLAPSE
                )
            }

            NotchViewHolder.expiryVisibility = View.GONE

            MotionAnimHelper.animate(
                NotchViewHolder.expiryMotion, NotchViewHolder.expiryContent, NotchViewHolder.expiryLayout,
                animToMain = false,
                progression = MotionAnimEnum.COMPLETED
            )

        }
    }

    /**
     * Collapses the flashlight card with no gate at all. Once NotchSwipeListener.awaitSwipeEnd()
     * returns, the shrink always plays, whatever the bubbles, isBusy or awaitCollapseAllowed()
     * would say.
     */
    suspend fun showFlashLayout() {
        if (NotchViewHolder.flashVisibility == 0) {
            flashStartTime = SystemClock.elapsedRealtime()
            if (NotchViewHolder.flashMotion?.currentState != R.id.end) NotchViewHolder.flashMotion?.transitionToState(R.id.end)

            NotchSwipeListener.awaitSwipeEnd()

            MotionAnimHelper.applyExpandCollapse(
                MyAccesibilityService.context,
                NotchViewHolder.flashLayout,
                null, null,
                NotchViewHolder.flashMotion,
                MyAccesibilityService.backParentSmall,
                R.id.layoutFlash,
                R.id.bgFlashLight,
                backId = R.id.backParentSmall,
                bgNotchHeight = SdpR.dimen._175sdp,
                bgNotchPadding = SdpR.dimen._90sdp, bgCardRad = SdpR.dimen._90sdp,
                isNotifFlowSwipe = false,
                animType = ExpandCollapseAnimType.ANIM_TO_COLLAPSE
            )

            NotchViewHolder.flashVisibility = View.GONE

            MotionAnimHelper.animate(
                NotchViewHolder.flashMotion, NotchViewHolder.flashContent, NotchViewHolder.flashLayout,
                animToMain = false,
                progression = MotionAnimEnum.COMPLETED
            )

        }
    }


    /**
     * Collapses the direction card. If directionMotion is visible, the shrink plays (when the gate
     * allows) and directionMotion receives the final animation. If not, no shrink plays and
     * directionAltMotion receives it instead. directionVisibility becomes GONE either way.
     */
    suspend fun showFindDirectionLayout() {
        if (NotchViewHolder.directionVisibility == 0) {
            findDirectionStartTime = SystemClock.elapsedRealtime()
            if (NotchViewHolder.directionMotion?.currentState != R.id.end) NotchViewHolder.directionMotion?.transitionToState(R.id.end)

            val animate = if (MyAccesibilityService.back2SmallRoundNotif_visibility == View.VISIBLE || MyAccesibilityService.back3SmallRoundMusic_visibility == View.VISIBLE) {
                true
            } else withContext(Dispatchers.IO) { MotionAnimHelper.awaitCollapseAllowed() }

            if (animate && NotchViewHolder.directionMotion?.visibility == View.VISIBLE) {
                MotionAnimHelper.applyExpandCollapse(
                    MyAccesibilityService.context,
                    NotchViewHolder.directionLayout,
                    MyAccesibilityService.imgDirection,
                    null,
                    NotchViewHolder.directionMotion,
                    MyAccesibilityService.backParentSmall,
                    R.id.layoutFindDirection,
                    R.id.mapLayout,
                    R.id.directionImg, R.id.backParentSmall,
                    anitPadding = SdpR.dimen._5sdp,
                    bgNotchHeight = SdpR.dimen._115sdp,
                    bgNotchPadding = SdpR.dimen._7sdp, bgCardRad = SdpR.dimen._7sdp,
                    bgMapImageHeight = SdpR.dimen._40sdp, mapCardHeight = SdpR.dimen._40sdp,
                    bgMapImagePadding = SdpR.dimen._10sdp, mapCardPadding = SdpR.dimen._12sdp,
                    isNotifFlowSwipe = false,
                    animType = ExpandCollapseAnimType.ANIM_TO_COLLAPSE
                )
            }


            NotchViewHolder.directionVisibility = View.GONE

            // The same visibility test as the shrink check picks which motion layout and content
            // receive the COMPLETED progression; both branches use directionLayout.
            if (NotchViewHolder.directionMotion?.visibility == View.VISIBLE) {
                MotionAnimHelper.animate(
                    NotchViewHolder.directionMotion, NotchViewHolder.directionContent, NotchViewHolder.directionLayout,
                    animToMain = false,
                    progression = MotionAnimEnum.COMPLETED
                )
            } else {
                MotionAnimHelper.animate(
                    NotchViewHolder.directionAltMotion, NotchViewHolder.directionAltContent, NotchViewHolder.directionLayout,
                    animToMain = false,
                    progression = MotionAnimEnum.COMPLETED
                )
            }

        }
    }

    /**
     * Collapses the music card, choosing among three shrinks. With the notification bubble visible
     * or trigger "Hide", it shrinks toward backParentSmall. With only the music bubble visible,
     * applyBack2 shrinks it into back3SmallRoundMusic. Otherwise it shrinks toward backParentSmall
     * at once on the first run, and after that only when awaitCollapseAllowed() returns true. For
     * example, musicDoneFlag false and no bubbles gives an immediate shrink.
     */
    suspend fun showMusicLayout(trigger: String?) {
        if (NotchViewHolder.musicVisibility == 0) {
            musicStartTime = SystemClock.elapsedRealtime()

            if (NotchViewHolder.musicMotion?.currentState != R.id.end) {
                // Snaps straight to the end state with a zero duration, instead of the animated
                // transitionToState used by the other cards.
                NotchViewHolder.musicMotion?.setTransitionDuration(0)
                NotchViewHolder.musicMotion?.jumpToState(R.id.end)
            }

            NotchSwipeListener.awaitSwipeEnd()

            if (MyAccesibilityService.back2SmallRoundNotif_visibility == View.VISIBLE || trigger == "Hide") {
                MotionAnimHelper.applyExpandCollapse(
                    MyAccesibilityService.context,
                    NotchViewHolder.musicLayout,
                    null,
                    MyAccesibilityService.cardLeftSmallIconParentMusic,
                    NotchViewHolder.musicMotion,
                    MyAccesibilityService.backParentSmall,
                    R.id.layoutMusic,
                    R.id.bgMusicNotch,
                    R.id.cardLeftBigIconParentMusic, R.id.backParentSmall,
                    anitPadding = if (isAdjustVolumePressHold(MyAccesibilityService.context)) SdpR.dimen._3sdp else SdpR.dimen._7sdp,
                    bgNotchHeight = SdpR.dimen._150sdp,
                    bgNotchPadding = SdpR.dimen._7sdp, bgCardRad = SdpR.dimen._7sdp,
                    bgMapImageHeight = SdpR.dimen._50sdp, mapCardHeight = SdpR.dimen._50sdp,
                    bgMapImagePadding = SdpR.dimen._17sdp, mapCardPadding = SdpR.dimen._17sdp,
                    musicParentLayout = R.id.lottieParentBigMusicView,
                    lottieHeight = SdpR.dimen._25sdp, lottiePadding = SdpR.dimen._20sdp,
                    lottieMargin = SdpR.dimen._5sdp,
                    progressTopMargin = SdpR.dimen._7sdp,
                    btnSpacing = SdpR.dimen._32sdp, circularBtnHeight = SdpR.dimen._25sdp,
                    triBtnHeight = SdpR.dimen._25sdp, prevNextTopMargin = SdpR.dimen._5sdp,
                    musicLibPadding = SdpR.dimen._20sdp,
                    isNotifFlowSwipe = false,
                    animType = ExpandCollapseAnimType.ANIM_TO_COLLAPSE

                )
            } else if (MyAccesibilityService.back3SmallRoundMusic_visibility == View.VISIBLE) {
                // The positional sizes carry the same values as the named ones in the other
                // branches (150, 7, 7, 50, 50, 17 and 17 sdp). Which parameter each one fills
                // depends on applyBack2's parameter order.
                MotionAnimHelper.applyBack2(
                    MyAccesibilityService.context, NotchViewHolder.musicLayout, NotchViewHolder.musicMotion,
                    MyAccesibilityService.back3SmallRoundMusic,
                    R.id.layoutMusic, R.id.bgMusicNotch,
                    R.id.cardLeftBigIconParentMusic, R.id.back3SmallRoundMusic,
                    SdpR.dimen._150sdp, SdpR.dimen._7sdp, SdpR.dimen._7sdp,
                    SdpR.dimen._50sdp, SdpR.dimen._50sdp,
                    SdpR.dimen._17sdp, SdpR.dimen._17sdp,
                    MyAccesibilityService.imgMusic3RoundSmall,
                    musicParentLayout = R.id.lottieParentBigMusicView,
                    isNotifFlowSwipe = false,
                    animType = ExpandCollapseAnimType.ANIM_TO_COLLAPSE
                )
            } else if (!musicDoneFlag || withContext(Dispatchers.IO) { MotionAnimHelper.awaitCollapseAllowed() }) {
                // The || short-circuits, so awaitCollapseAllowed() is called only when
                // musicDoneFlag is already true. A false answer leaves the card with no shrink at
                // all.
                MotionAnimHelper.applyExpandCollapse(
                    MyAccesibilityService.context,
                    NotchViewHolder.musicLayout,
                    null,
                    MyAccesibilityService.cardLeftSmallIconParentMusic,
                    NotchViewHolder.musicMotion,
                    MyAccesibilityService.backParentSmall,
                    R.id.layoutMusic,
                    R.id.bgMusicNotch,
                    R.id.cardLeftBigIconParentMusic, R.id.backParentSmall,
                    anitPadding = if (isAdjustVolumePressHold(MyAccesibilityService.context)) SdpR.dimen._3sdp else SdpR.dimen._7sdp,
                    bgNotchHeight = SdpR.dimen._150sdp,
                    bgNotchPadding = SdpR.dimen._7sdp, bgCardRad = SdpR.dimen._7sdp,
                    bgMapImageHeight = SdpR.dimen._50sdp, mapCardHeight = SdpR.dimen._50sdp,
                    bgMapImagePadding = SdpR.dimen._17sdp, mapCardPadding = SdpR.dimen._17sdp,
                    musicParentLayout = R.id.lottieParentBigMusicView,
                    lottieHeight = SdpR.dimen._25sdp, lottiePadding = SdpR.dimen._20sdp,
                    lottieMargin = SdpR.dimen._5sdp,
                    progressTopMargin = SdpR.dimen._7sdp,
                    btnSpacing = SdpR.dimen._32sdp, circularBtnHeight = SdpR.dimen._25sdp,
                    triBtnHeight = SdpR.dimen._25sdp, prevNextTopMargin = SdpR.dimen._5sdp,
                    musicLibPadding = SdpR.dimen._20sdp,
                    isNotifFlowSwipe = false,
                    animType = ExpandCollapseAnimType.ANIM_TO_COLLAPSE

                )
            }

            // Set true even when none of the three shrink branches ran.
            musicDoneFlag = true
            NotchViewHolder.musicVisibility = View.GONE

            // The music bubble is read again here. When it is visible, the final animation starts
            // with START_PROGRESS_COMPLETED, otherwise with PROGRESS_COMPLETED, and the song and
            // library text views are handed over too.
            val anim = if(MyAccesibilityService.back3SmallRoundMusic_visibility == View.VISIBLE)
                MotionAnimEnum.START_PROGRESS_COMPLETED else MotionAnimEnum.PROGRESS_COMPLETED

            MotionAnimHelper.animate(
                NotchViewHolder.musicMotion, NotchViewHolder.musicContent, NotchViewHolder.musicLayout,
                animToMain = false,
                progression = anim,
                txtMusicName = NotchViewHolder.musicNameText,
                txtMusicLibName = NotchViewHolder.musicLibText
            )

            // Runs only when isAdjustVolumePressHold() is on. The big disc's rotation is reduced
            // modulo 360, so 725° becomes 5°, and a missing view gives 0. Any exception is
            // swallowed, so the collapse itself is unaffected.
            try {
                if (isAdjustVolumePressHold(MyAccesibilityService.context) ) {
                    // Keep the small music icons at the same rotation as the big one.
                    MyAccesibilityService.imgMusic3RoundSmall?.rotation = (NotchViewHolder.musicRotateView?.rotation ?: 0f) % 360
                    MyAccesibilityService.cardLeftSmallIconParentMusic?.rotation = (NotchViewHolder.musicRotateView?.rotation ?: 0f) % 360
                    // Records in MusicRotationState when the rotation was copied, in
                    // elapsedRealtime milliseconds.
                    MusicRotationState.elapsedTime = SystemClock.elapsedRealtime()
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Collapses the notification list card. The list is copied before awaitSwipeEnd() suspends, so
     * the "clear" test sees the notifications as they were on entry, and a null list never counts
     * as empty. A "clear" trigger with an empty list shrinks at once. The notification bubble with
     * a downward swipe uses applyBack2. Otherwise the shrink plays on the first run, during a
     * downward swipe with no trigger, or when awaitCollapseAllowed() allows it.
     */
    suspend fun showNotifLayout(trigger: String? = null) {
        if (NotchViewHolder.notifVisibility == 0) {
            notifStartTime = SystemClock.elapsedRealtime()

            val notifList = MyAccesibilityService.latestNotificationList?.toMutableList()

            NotchSwipeListener.awaitSwipeEnd()

            if (NotchViewHolder.notifMotion?.currentState != R.id.end) NotchViewHolder.notifMotion?.transitionToState(R.id.end)

            if (trigger == "clear" && notifList != null && notifList.isEmpty()) {
                MotionAnimHelper.applyExpandCollapse(
                    MyAccesibilityService.context,
                    NotchViewHolder.notifLayout,
                    null,
                    MyAccesibilityService.cardLeftSmallIconParentNotif,
                    NotchViewHolder.notifMotion,
                    MyAccesibilityService.backParentSmall,
                    R.id.layoutNotif, R.id.notifSizeLayout,
                    R.id.cardLeftBigIconParentMultiNotif, R.id.backParentSmall,
                    anitPadding = SdpR.dimen._3sdp,
                    bgNotchPadding = SdpR.dimen._7sdp, bgCardRad = SdpR.dimen._7sdp,
                    bgMapImageHeight = SdpR.dimen._35sdp, mapCardHeight = SdpR.dimen._35sdp,
                    bgMapImagePadding = SdpR.dimen._17sdp, mapCardPadding = SdpR.dimen._32sdp,
                    isNotifFlowSwipe = false,
                    animType = ExpandCollapseAnimType.ANIM_TO_COLLAPSE
                )
            } else if (MyAccesibilityService.back2SmallRoundNotif_visibility == View.VISIBLE && (NotchSwipeListener.isSwipeDownRight || NotchSwipeListener.isSwipeDownLeft)) {
                // Unlike the copy taken above, this reads the live list. An empty or null list
                // gives null data, which falls to the text variant instead of the image one.
                val data = MyAccesibilityService.latestNotificationList?.firstOrNull()

                if (data?.icon != null) {
                    MotionAnimHelper.applyBack2(
                        MyAccesibilityService.context,
                        NotchViewHolder.notifLayout,
                        NotchViewHolder.notifMotion,
                        MyAccesibilityService.back2SmallRoundNotif,
                        R.id.layoutNotif, R.id.notifSizeLayout,
                        R.id.cardLeftBigIconParentMultiNotif, R.id.back2SmallRoundNotif,
                        bgMapImageHeight = SdpR.dimen._35sdp, mapCardHeight = SdpR.dimen._35sdp,
                        bgMapImagePadding = SdpR.dimen._17sdp, mapCardPadding = SdpR.dimen._32sdp,
                        roundImage = MyAccesibilityService.imgDpNotif2Round,
                        animType = ExpandCollapseAnimType.ANIM_TO_COLLAPSE
                    )
                } else {
                    MotionAnimHelper.applyBack2(
                        MyAccesibilityService.context,
                        NotchViewHolder.notifLayout,
                        NotchViewHolder.notifMotion,
                        MyAccesibilityService.back2SmallRoundNotif,
                        R.id.layoutNotif, R.id.notifSizeLayout,
                        R.id.cardLeftBigIconParentMultiNotif, R.id.back2SmallRoundNotif,
                        bgMapImageHeight = SdpR.dimen._35sdp, mapCardHeight = SdpR.dimen._35sdp,
                        bgMapImagePadding = SdpR.dimen._17sdp, mapCardPadding = SdpR.dimen._32sdp,
                        roundText = MyAccesibilityService.txtNumberNotif2Round,
                        animType = ExpandCollapseAnimType.ANIM_TO_COLLAPSE
                    )
                }
            } else if (!notifDoneFlag || (NotchSwipeListener.isSwipeDownRight || NotchSwipeListener.isSwipeDownLeft) && trigger == null
                || withContext(Dispatchers.IO) { MotionAnimHelper.awaitCollapseAllowed() }) {
                // && binds tighter than ||, so the condition reads: first run, or (downward swipe
                // and no trigger), or awaitCollapseAllowed(). The IO wait happens only when both
                // earlier terms are false, and a false answer goes straight to the shared ending
                // with no shrink.
                MotionAnimHelper.applyExpandCollapse(
                    MyAccesibilityService.context,
                    NotchViewHolder.notifLayout,
                    null,
                    MyAccesibilityService.cardLeftSmallIconParentNotif,
                    NotchViewHolder.notifMotion,
                    MyAccesibilityService.backParentSmall,
                    R.id.layoutNotif, R.id.notifSizeLayout,
                    R.id.cardLeftBigIconParentMultiNotif, R.id.backParentSmall,
                    anitPadding = SdpR.dimen._3sdp,
                    bgNotchPadding = SdpR.dimen._7sdp, bgCardRad = SdpR.dimen._7sdp,
                    bgMapImageHeight = SdpR.dimen._35sdp, mapCardHeight = SdpR.dimen._35sdp,
                    bgMapImagePadding = SdpR.dimen._17sdp, mapCardPadding = SdpR.dimen._32sdp,
                    isNotifFlowSwipe = false,
                    animType = ExpandCollapseAnimType.ANIM_TO_COLLAPSE
                )
            }

            notifDoneFlag = true
            // The small icon is made fully opaque before the final animation. That animation also
            // gets the small icon parent's current height, or 0 when that view is null.
            NotchViewHolder.notifIconView?.alpha = 1.0f
            NotchViewHolder.notifVisibility = View.GONE

            MotionAnimHelper.animate(
                NotchViewHolder.notifMotion, NotchViewHolder.notifContent, NotchViewHolder.notifLayout,
                animToMain = false,
                progression = MotionAnimEnum.PROGRESS_COMPLETED,
                iconView = NotchViewHolder.notifIconView,
                iconHeight = MyAccesibilityService.relLeftSmallIconParentNotif?.height ?: 0
            )
        }
    }

    /**
     * Collapses the single-notification card. With the notification bubble visible, it clears
     * roundNotifExpanded and shrinks into the bubble through applyBack2. Otherwise it shrinks
     * toward backParentSmall when this is the first run, the music bubble shows, trigger is
     * "clear", a right-down swipe on a custom notification is in progress, or
     * awaitCollapseAllowed() allows it. These are checked in that order, so the wait happens only
     * if all earlier tests fail.
     */
    suspend fun showSingleNotifLayout(trigger: String? = null) {
        if (NotchViewHolder.singleNotifVisibility == 0) {
            singleNotifStartTime = SystemClock.elapsedRealtime()

            NotchSwipeListener.awaitSwipeEnd()

            if (NotchViewHolder.singleNotifMotion?.currentState != R.id.end) NotchViewHolder.singleNotifMotion?.transitionToState(R.id.end)

            if (MyAccesibilityService.back2SmallRoundNotif_visibility == View.VISIBLE) {
                MotionAnimHelper.roundNotifExpanded = false
                val data = MyAccesibilityService.latestNotificationList?.firstOrNull()

                if (data?.icon != null) {
                    // isNotifFlowSwipe is true only for a right-down swipe without isSwipePlus;
                    // the text variant below always passes false.
                    MotionAnimHelper.applyBack2(
                        MyAccesibilityService.context,
                        NotchViewHolder.singleNotifLayout,
                        NotchViewHolder.singleNotifMotion,
                        MyAccesibilityService.back2SmallRoundNotif,
                        R.id.layoutSingleNotif, R.id.notifSingleSizeLayout,
                        R.id.cardLeftBigIconParentSingleNotif, R.id.back2SmallRoundNotif,
                        bgNotchPadding = SdpR.dimen._7sdp, bgCardRad = SdpR.dimen._7sdp,
                        bgMapImageHeight = SdpR.dimen._35sdp, mapCardHeight = SdpR.dimen._35sdp,
                        bgMapImagePadding = SdpR.dimen._17sdp, mapCardPadding = SdpR.dimen._32sdp,
                        roundImage = MyAccesibilityService.imgDpNotif2Round,
                        isNotifFlowSwipe = NotchSwipeListener.isSwipeDownRight && !NotchSwipeListener.isSwipePlus,
                        animType = ExpandCollapseAnimType.ANIM_TO_COLLAPSE
                    )
                } else {
                    MotionAnimHelper.applyBack2(
                        MyAccesibilityService.context,
                        NotchViewHolder.singleNotifLayout,
                        NotchViewHolder.singleNotifMotion,
                        MyAccesibilityService.back2SmallRoundNotif,
                        R.id.layoutSingleNotif, R.id.notifSingleSizeLayout,
                        R.id.cardLeftBigIconParentSingleNotif, R.id.back2SmallRoundNotif,
                        bgNotchPadding = SdpR.dimen._7sdp, bgCardRad = SdpR.dimen._7sdp,
                        bgMapImageHeight = SdpR.dimen._35sdp, mapCardHeight = SdpR.dimen._35sdp,
                        bgMapImagePadding = SdpR.dimen._17sdp, mapCardPadding = SdpR.dimen._32sdp,
                        roundText = MyAccesibilityService.txtNumberNotif2Round,
                        isNotifFlowSwipe = false,
                        animType = ExpandCollapseAnimType.ANIM_TO_COLLAPSE
                    )
                }
            } else if (!singleNotifDone || MyAccesibilityService.back3SmallRoundMusic_visibility == View.VISIBLE || trigger == "clear"
                || NotchSwipeListener.isSwipeDownRight && NotchSwipeListener.customNotif
                || withContext(Dispatchers.IO) { MotionAnimHelper.awaitCollapseAllowed() }) {

                // Only this branch marks the card collapsed in SingleNotifState and clears
                // singleNotifExpanded; the bubble branch clears roundNotifExpanded instead. When
                // awaitCollapseAllowed() returns false, neither state changes.
                SingleNotifState.isCollapsed = true
                MotionAnimHelper.singleNotifExpanded = false

                // A right-down swipe on a custom notification, or with isSwipePlus set, gives 7sdp
                // for both the notch padding and the card radius. Every other case passes 0 for
                // both.
                val swipePadding = if (NotchSwipeListener.isSwipeDownRight && (NotchSwipeListener.customNotif || NotchSwipeListener.isSwipePlus)) SdpR.dimen._7sdp else 0

                MotionAnimHelper.applyExpandCollapse(
                    MyAccesibilityService.context,
                    NotchViewHolder.singleNotifLayout,
                    null,
                    MyAccesibilityService.cardLeftSmallIconParentNotif,
                    NotchViewHolder.singleNotifMotion,
                    MyAccesibilityService.backParentSmall,
                    R.id.layoutSingleNotif,
                    R.id.notifSingleSizeLayout,
                    R.id.cardLeftBigIconParentSingleNotif,
                    R.id.backParentSmall,
                    anitPadding = SdpR.dimen._3sdp,
                    bgNotchPadding = swipePadding,
                    bgCardRad = swipePadding,
                    bgMapImageHeight = SdpR.dimen._35sdp,
                    mapCardHeight = SdpR.dimen._35sdp,
                    bgMapImagePadding = SdpR.dimen._17sdp,
                    mapCardPadding = SdpR.dimen._32sdp,
                    isNotifFlowSwipe = false,
                    animType = ExpandCollapseAnimType.ANIM_TO_COLLAPSE
                )
            }

            singleNotifDone = true
            NotchViewHolder.singleNotifVisibility = View.GONE

            // As with the charging card, animToMain is true while the music or other-player card
            // is expanded. The icon height falls back to 0 when the small notification icon parent
            // is null.
            MotionAnimHelper.animate(
                NotchViewHolder.singleNotifMotion, NotchViewHolder.singleNotifContent, NotchViewHolder.singleNotifLayout,
                animToMain = NotchViewHolder.musicVisibility == 0 || NotchViewHolder.otherPlayerVisibility == 0,
                progression = MotionAnimEnum.PROGRESS_COMPLETED,
                iconView = NotchViewHolder.singleNotifIconView,
                iconHeight = MyAccesibilityService.relLeftSmallIconParentNotif?.height ?: 0
            )

        }
    }

    /**
     * Collapses the other-app call card with the same gate as showCallLayout and, like it, clears
     * isBusy on both paths.
     */
    suspend fun showOtherCallLayout() {
        if (NotchViewHolder.otherCallVisibility == 0) {
            otherCallStartTime = SystemClock.elapsedRealtime()
            if (NotchViewHolder.otherCallMotion?.currentState != R.id.end) NotchViewHolder.otherCallMotion?.transitionToState(R.id.end)

            val animate = if (MyAccesibilityService.back2SmallRoundNotif_visibility == View.VISIBLE || MyAccesibilityService.back3SmallRoundMusic_visibility == View.VISIBLE || MotionAnimHelper.isBusy) {
                true
            } else withContext(Dispatchers.IO) { MotionAnimHelper.awaitCollapseAllowed() }

            if (animate) {
                MotionAnimHelper.applyExpandCollapse(
                    MyAccesibilityService.context,
                    NotchViewHolder.otherCallLayout,
                    null, null,
                    NotchViewHolder.otherCallMotion,
                    MyAccesibilityService.backParentSmall,
                    R.id.layoutOtherCall,
                    R.id.bgOtherCallNotch,
                    backId = R.id.backParentSmall,
                    bgNotchHeight = SdpR.dimen._61sdp,
                    bgNotchPadding = SdpR.dimen._9sdp, bgCardRad = SdpR.dimen._9sdp,
                    isNotifFlowSwipe = false,
                    animType = ExpandCollapseAnimType.ANIM_TO_COLLAPSE
                )
            }
            MotionAnimHelper.isBusy = false
            NotchViewHolder.otherCallVisibility = View.GONE

            MotionAnimHelper.animate(
                NotchViewHolder.otherCallMotion, NotchViewHolder.otherCallContent, NotchViewHolder.otherCallLayout,
                animToMain = false,
                progression = MotionAnimEnum.COMPLETED
            )
        }
    }

    /**
     * Collapses the telephony call card. It first hides the left view and right layout, rewinds
     * the right-side motion to its start, then asks the main motion for its end state. The shrink
     * plays without waiting when skipCollapseCheck or isBusy is set, when a bubble is showing, or
     * when the motion is not at end when checked right after that request. Otherwise
     * awaitCollapseAllowed() decides.
     */
    suspend fun showTelyCallLayout() {
        if (NotchViewHolder.telyCallVisibility == 0) {
            NotchViewHolder.telyCallLeftView?.visibility = View.GONE
            NotchViewHolder.telyCallRightLayout?.visibility = View.GONE
            NotchViewHolder.telyCallRightVisibility = View.GONE

            // setTransition followed by setProgress(0) places the right-side motion at its start
            // state without animating.
            NotchViewHolder.telyCallRightMotion?.setTransition(R.id.start, R.id.end)
            NotchViewHolder.telyCallRightMotion?.setProgress(0.0f)

            if (NotchViewHolder.telyCallMotion?.currentState != R.id.end) NotchViewHolder.telyCallMotion?.transitionToState(R.id.end)

            val animate = if (AudioManagerHolder.skipCollapseCheck || NotchViewHolder.telyCallMotion?.currentState != R.id.end
                || MyAccesibilityService.back2SmallRoundNotif_visibility == View.VISIBLE || MyAccesibilityService.back3SmallRoundMusic_visibility == View.VISIBLE
                || MotionAnimHelper.isBusy) {
                true
            } else withContext(Dispatchers.IO) { MotionAnimHelper.awaitCollapseAllowed() }

            // On a false answer, skipCollapseCheck needs no reset, because reaching the wait at
            // all means it was already false. Only isBusy is cleared, and the card ends without a
            // shrink.
            if (!animate) {
                MotionAnimHelper.isBusy = false
                NotchViewHolder.telyCallVisibility = View.GONE
                MotionAnimHelper.animate(
                    NotchViewHolder.telyCallMotion, NotchViewHolder.telyCallContent, NotchViewHolder.telyCallLayout,
                    animToMain = false,
                    progression = MotionAnimEnum.COMPLETED
                )
                return
            }

            MotionAnimHelper.applyExpandCollapse(
                MyAccesibilityService.context,
                NotchViewHolder.telyCallLayout,
                null, null,
                NotchViewHolder.telyCallMotion,
                MyAccesibilityService.backParentSmall,
                R.id.relSmallTelyCallLayout,
                R.id.bgInnerTelyCallOngoingEndLayout,
                backId = R.id.backParentSmall,
                bgNotchHeight = SdpR.dimen._61sdp,
                bgCardRad = SdpR.dimen._9sdp,
                bgNotchPadding = SdpR.dimen._9sdp,
                isNotifFlowSwipe = false,
                animType = ExpandCollapseAnimType.ANIM_TO_COLLAPSE
            )

            // Reset after a shrink, so a set skipCollapseCheck lets only one collapse skip the
            // wait.
            AudioManagerHolder.skipCollapseCheck = false
            MotionAnimHelper.isBusy = false
            NotchViewHolder.telyCallVisibility = View.GONE

            MotionAnimHelper.animate(
                NotchViewHolder.telyCallMotion, NotchViewHolder.telyCallContent, NotchViewHolder.telyCallLayout,
                animToMain = false,
                progression = MotionAnimEnum.COMPLETED
            )
        }

    }

    /**
     * Collapses the small other-call card with the same steps as the telephony card, applied to
     * the smallOtherCall views.
     */
    suspend fun showSmallOtherCallLayout() {
        if (NotchViewHolder.smallOtherCallVisibility == 0) {

            NotchViewHolder.smallOtherCallLeftView?.visibility = View.GONE
            NotchViewHolder.smallOtherCallRightLayout?.visibility = View.GONE
            NotchViewHolder.smallOtherCallRightVisibility = View.GONE

            NotchViewHolder.smallOtherCallRightMotion?.setTransition(R.id.start, R.id.end)
            NotchViewHolder.smallOtherCallRightMotion?.setProgress(0.0f)

            if (NotchViewHolder.smallOtherCallMotion?.currentState != R.id.end) NotchViewHolder.smallOtherCallMotion?.transitionToState(R.id.end)

            val animate = if (AudioManagerHolder.skipCollapseCheck || NotchViewHolder.smallOtherCallMotion?.currentState != R.id.end
                || MyAccesibilityService.back2SmallRoundNotif_visibility == View.VISIBLE || MyAccesibilityService.back3SmallRoundMusic_visibility == View.VISIBLE
                || MotionAnimHelper.isBusy) {
                true
            } else withContext(Dispatchers.IO) { MotionAnimHelper.awaitCollapseAllowed() }

            // Same reasoning as for the telephony card: reaching the wait means skipCollapseCheck
            // was already false, so only isBusy is cleared here.
            if (!animate) {
                MotionAnimHelper.isBusy = false
                NotchViewHolder.smallOtherCallVisibility = View.GONE
                MotionAnimHelper.animate(
                    NotchViewHolder.smallOtherCallMotion, NotchViewHolder.smallOtherCallContent, NotchViewHolder.smallOtherCallLayout,
                    animToMain = false,
                    progression = MotionAnimEnum.COMPLETED
                )
                return
            }

            MotionAnimHelper.applyExpandCollapse(
                MyAccesibilityService.context,
                NotchViewHolder.smallOtherCallLayout,
                null, null,
                NotchViewHolder.smallOtherCallMotion,
                MyAccesibilityService.backParentSmall,
                R.id.relSmallOtherCallLayout,
                R.id.bgInnerOtherCallOngoingEndLayout,
                backId = R.id.backParentSmall,
                bgNotchHeight = SdpR.dimen._61sdp,
                bgNotchPadding = SdpR.dimen._9sdp, bgCardRad = SdpR.dimen._9sdp,
                isNotifFlowSwipe = false,
                animType = ExpandCollapseAnimType.ANIM_TO_COLLAPSE
            )

            AudioManagerHolder.skipCollapseCheck = false
            MotionAnimHelper.isBusy = false
            NotchViewHolder.smallOtherCallVisibility = View.GONE

            MotionAnimHelper.animate(
                NotchViewHolder.smallOtherCallMotion, NotchViewHolder.smallOtherCallContent, NotchViewHolder.smallOtherCallLayout,
                animToMain = false,
                progression = MotionAnimEnum.COMPLETED
            )
        }

    }


    /**
     * Collapses the screen-recording card behind the two-bubble gate.
     */
    suspend fun showScreenRecordingEnd() {
        if (NotchViewHolder.screenRecordVisibility == 0) {
            screenRecordStartTime = SystemClock.elapsedRealtime()
            if (NotchViewHolder.screenRecordMotion?.currentState != R.id.end) NotchViewHolder.screenRecordMotion?.transitionToState(R.id.end)

            val animate = if (MyAccesibilityService.back2SmallRoundNotif_visibility == View.VISIBLE || MyAccesibilityService.back3SmallRoundMusic_visibility == View.VISIBLE) {
                true
            } else withContext(Dispatchers.IO) { MotionAnimHelper.awaitCollapseAllowed() }

            if (animate) {
                // The notch height is 100sdp when FloatingNotifService.hasCustomView is set, and
                // 70sdp otherwise.
                val notchHeight = if (FloatingNotifService.hasCustomView) SdpR.dimen._100sdp else SdpR.dimen._70sdp
                MotionAnimHelper.applyExpandCollapse(
                    MyAccesibilityService.context,
                    NotchViewHolder.screenRecordLayout,
                    null, null,
                    NotchViewHolder.screenRecordMotion,
                    MyAccesibilityService.backParentSmall,
                    R.id.layoutScreenRecording,
                    R.id.bgScreenRecording,
                    backId = R.id.backParentSmall,
                    bgNotchHeight = notchHeight,
                    bgNotchPadding = SdpR.dimen._7sdp, bgCardRad = SdpR.dimen._7sdp,
                    isNotifFlowSwipe = false,
                    animType = ExpandCollapseAnimType.ANIM_TO_COLLAPSE
                )
            }

            NotchViewHolder.screenRecordVisibility = View.GONE

            MotionAnimHelper.animate(
                NotchViewHolder.screenRecordMotion, NotchViewHolder.screenRecordContent, NotchViewHolder.screenRecordLayout,
                animToMain = false,
                progression = MotionAnimEnum.COMPLETED
            )
        }
    }

    /**
     * Shrinks the big telephony call view back to the small call. There is no visibility guard, so
     * each call runs the whole sequence again. It moves to R.id.bigCall, plays animateBigCall,
     * clears isBusy, then runs the bigCall-to-smallCall transition over 350 ms with
     * CallTransitionListener attached.
     */
    suspend fun showTelyBigCallEnd() {

        telyBigCallStartTime = SystemClock.elapsedRealtime()
        if (NotchViewHolder.telyCallMotion?.currentState != R.id.bigCall) NotchViewHolder.telyCallMotion?.transitionToState(R.id.bigCall)

        MotionAnimHelper.animateBigCall(
            MyAccesibilityService.context,
            NotchViewHolder.telyCallMotion,
            MyAccesibilityService.backParentSmall,
            R.id.bgInnerTelyCallOngoingEndLayout,
            SdpR.dimen._61sdp, SdpR.dimen._9sdp, SdpR.dimen._9sdp
        )

        MotionAnimHelper.isBusy = false

        // The views are read into locals once, so the listener keeps these exact instances even if
        // NotchViewHolder's fields are replaced later.
        val motion = NotchViewHolder.telyCallMotion
        val content = NotchViewHolder.telyCallContent
        val parent = NotchViewHolder.telyCallParent
        val rightLayout = NotchViewHolder.telyCallRightLayout

        // The transition is set and rewound to progress 0, so it always starts from bigCall.
        // transitionToEnd() is posted to the view's message queue rather than called directly.
        motion?.apply {
            setTransition(R.id.bigCall, R.id.smallCall)
            setProgress(0.0f)
            setTransitionDuration(350)
            post { transitionToEnd() }
        }
        // When this runs on the main thread, the posted transitionToEnd() cannot start before the
        // current task ends, so the listener is attached before the transition begins.
        motion?.setTransitionListener(CallTransitionListener(parent, content, rightLayout))

    }


    /**
     * Same sequence as showTelyBigCallEnd, applied to the other-app call views and stamping
     * bigCallStartTime instead.
     */
    suspend fun showBigCallEnd() {


        bigCallStartTime = SystemClock.elapsedRealtime()
        if (NotchViewHolder.smallOtherCallMotion?.currentState != R.id.bigCall) NotchViewHolder.smallOtherCallMotion?.transitionToState(R.id.bigCall)

        MotionAnimHelper.animateBigCall(
            MyAccesibilityService.context,
            NotchViewHolder.smallOtherCallMotion,
            MyAccesibilityService.backParentSmall,
            R.id.bgInnerOtherCallOngoingEndLayout,
            SdpR.dimen._61sdp, SdpR.dimen._9sdp, SdpR.dimen._9sdp
        )

        MotionAnimHelper.isBusy = false

        val motion = NotchViewHolder.smallOtherCallMotion
        val content = NotchViewHolder.smallOtherCallContent
        val parent = NotchViewHolder.smallOtherCallParent
        val rightLayout = NotchViewHolder.smallOtherCallRightLayout

        // Uses the same 350 ms bigCall-to-smallCall transition, started through a posted
        // transitionToEnd(), as the telephony version.
        motion?.apply {
            setTransition(R.id.bigCall, R.id.smallCall)
            setProgress(0.0f)
            setTransitionDuration(350)
            post { transitionToEnd() }
        }
        motion?.setTransitionListener(CallTransitionListener(parent, content, rightLayout))

    }
}
