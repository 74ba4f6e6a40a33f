/*
 * Shows each notch island card by resizing the notch and running the card's MotionLayout. Most
 * show methods follow one order: write a NotchViewHolder visibility field to 0 (the value of
 * View.VISIBLE), store SystemClock.elapsedRealtime() in a last...Timestamp field, drop the old
 * transition listener, stop view animations and restore alpha, jump the MotionLayout to its start
 * state, size the notch through NotchAnimHelper, then write the flag again and pass it to
 * launchMotionAnimation. The call and alarm cards refresh NotchAnimHelper.isPending before sizing.
 * Three cards return early when a NotchSettingsLoader check gives false. Flags and predicates for
 * the expanded panel are kept here too.
 */
package app.notch

import android.annotation.SuppressLint
import android.content.Context
import android.os.SystemClock
import android.os.UserManager
import android.view.View
import com.zentenix.notchscreenview.Models.NotificationData
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.enumClass.ExpandCollapseAnimType
import com.zentenix.notchscreenview.service.FloatingNotifService
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.MotionAnimEnum
import com.intuit.sdp.R.dimen
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import app.keywords.AppPrefs
import app.keywords.PopupSettingsStore
import ads.NotchSettingsLoader

/**
 * StaticFieldLeak is suppressed because this process-wide object keeps a View reference in
 * extraSection, which lives as long as the object does unless something sets it back to null.
 */
@SuppressLint("StaticFieldLeak")
object NotchAnimator {

    // ---- expanded control panel (NotchPanelUpdater.refreshPanel) ----

    /** The panel can be filled once the big floating view exists and the service runs. */
    fun isExpandedPanelReady(context: Context): Boolean =
        MyAccesibilityService.mFloatingBigView != null && NotchController.isServiceEnabled(context)

    /** Loads the panel's shortcut apps and quick settings (SettingsLoader step 24). */
    fun prepareExpandedPanel(context: Context) {
        // Called directly, with no dispatcher switch, unlike the NotchSettingsLoader checks
        // further down, which run inside withContext(Dispatchers.IO).
        SettingsLoader(24, context).run()
    }

    /** Optional extra panel section; none is bound by the island's layouts. */
    @JvmField var extraSection: View? = null

    /**
     * Enabled exactly when some view has been assigned to extraSection; the context argument is
     * not read, so the answer is the same for every context.
     */
    fun isExtraSectionEnabled(context: Context): Boolean = extraSection != null

    /**
     * With no extraSection assigned, the safe call makes this do nothing. This method only sets
     * VISIBLE and never hides the section.
     */
    fun bindExtraSection(context: Context) {
        extraSection?.visibility = View.VISIBLE
    }

    /** The notification counter obeys "hide in lock screen": a filter that applies when set. */
    fun hasNotificationFilter(context: Context): Boolean = AppPrefs.isHideInLockscreen(context)

    /**
     * The filter counts as active only while NotchController reports the screen as not locked; a
     * locked screen makes this false.
     */
    fun isNotificationFilterActive(context: Context): Boolean = !NotchController.isScreenLocked(context)

    /**
     * Every notification matches: the result is true whatever context is passed.
     */
    fun matchesNotificationFilter(context: Context): Boolean = true

    /** Flags of the music island parts as the media UI update last set them. */
    @JvmField var musicVisible = false
    /**
     * Like musicVisible, these are plain fields with no side effects. Writing one does not show or
     * hide any view; it only records what the media UI update last set.
     */
    @JvmField var compactVisible = false
    @JvmField var expandedVisible = false
    @JvmField var waveVisible = false
    fun setMusicVisible(value: Boolean) { musicVisible = value }
    fun setCompactVisible(value: Boolean) { compactVisible = value }
    fun setExpandedVisible(value: Boolean) { expandedVisible = value }
    fun setWaveVisible(value: Boolean) { waveVisible = value }

    /**
     * Sizes a call's cut card to a square of [size] (the small notch's thickness) with its icon at
     * half of it. A size of 0 (parent missing or not laid out) leaves both views as they are.
     */
    private fun applyLayoutParams(context: Context?, card: View?, icon: View?, size: Int, animate: Boolean) {
        // A negative size returns here just like 0, so neither view is touched unless the parent
        // has a positive measured dimension.
        if (size <= 0) return
        card?.layoutParams?.let {
            it.width = size
            it.height = size
            // The params object is assigned back rather than only mutated, because setting
            // layoutParams makes the view request a new layout pass with the changed size.
            card.layoutParams = it
        }
        icon?.layoutParams?.let {
            // Integer division rounds down: a size of 121 px gives a 121 by 121 card holding a 60
            // by 60 icon, and a size of 1 px gives a 0 by 0 icon.
            it.width = size / 2
            it.height = size / 2
            icon.layoutParams = it
        }
    }

    /**
     * Written here by showWelcome. Each last...Timestamp field below holds
     * SystemClock.elapsedRealtime() from the start of a show method, a clock counting from boot
     * that wall-clock changes do not move, so differences between two values are plain elapsed
     * milliseconds.
     */
    var lastAnimTimestamp = 0L

    /**
     * Shared by showOtherCallOngoing, showRelSmallOtherCall and showCutCall, so it holds the start
     * time of whichever of those three ran last.
     */
    var lastOtherCallOngoingTimestamp = 0L

    /**
     * Written by showCall, the telephony incoming-call card.
     */
    var lastCallTimestamp: Long = 0L

    /**
     * Shared by showTelyCallExpanded, showRelSmallTelyCall and showTelyCutCall, in the same way
     * that the other-call cards share lastOtherCallOngoingTimestamp.
     */
    var lastTelyCallTimestamp: Long = 0L

    /**
     * Written only by showOtherCall in this file. The ongoing and cut other-call cards write
     * lastOtherCallOngoingTimestamp instead.
     */
    var lastOtherCallTimestamp: Long = 0L

    var lastAlarmTimestamp = 0L

    var lastBluetoothTimestamp = 0L

    /**
     * Written by showMultiNotif. Single notifications record their start in
     * lastSingleNotifTimestamp, so the two cards are timed separately.
     */
    var lastNotifTimestamp = 0L

    var lastSingleNotifTimestamp = 0L

    var lastMusicTimestamp = 0L

    var lastExpiryTimestamp = 0L

    /**
     * Written by showExpandedNotif, whatever branch of its sizing it takes.
     */
    var lastExpandedTimestamp = 0L

    var lastFlashTimestamp = 0L

    var lastWeatherTimestamp = 0L

    /**
     * Written by both showMapDirection and showFindDirection, so it holds the later of the two
     * direction cards.
     */
    var lastFindDirectionTimestamp = 0L

    var lastTimerTimestamp = 0L

    var lastStopWatchTimestamp = 0L

    var lastChargingTimestamp = 0L

    var lastSilentTimestamp = 0L

    var lastFeatureHighlightsTimestamp = 0L

    var lastScreenRecordingTimestamp = 0L

    /**
     * Runs the welcome card. It records its start in lastAnimTimestamp and uses timerVisibility as
     * its visibility field. progressCard is both the sized parent and the inner layout, and
     * clockCard is the visible layout handed to the launch.
     */
    suspend fun showWelcome() {
        NotchViewHolder.timerVisibility = 0
        lastAnimTimestamp = SystemClock.elapsedRealtime()
        val welcomeMotion = NotchViewHolder.welcomeMotionLayout
        val progressCard = NotchViewHolder.progressCard
        // Removing the listener first means a callback attached by an earlier run does not react
        // to the reset jump or to the new transition started below.
        welcomeMotion?.setTransitionListener(null)
        // animate().cancel() stops any running ViewPropertyAnimator and clearAnimation() drops any
        // legacy Animation, then alpha goes back to 1. Without this, a fade stopped halfway could
        // leave the card partly transparent when it is shown again.
        progressCard?.run {
            animate().cancel()
            clearAnimation()
            alpha = 1f
        }
        // For a null welcomeMotion the safe call does nothing, so the jump only happens for an
        // existing layout that is not already at start. A layout already at start is left as it
        // is, which avoids a redundant jump.
        if (welcomeMotion == null || welcomeMotion.getCurrentState() != R.id.start) {
            welcomeMotion?.jumpToState(R.id.start)
        }
        val ctx = MyAccesibilityService.context
        val parentSmall = MyAccesibilityService.backParentSmall
        // Suspends while backParentSmall, the notch parent, is sized around layoutWelcome. Every
        // size argument is a dimen resource id from the sdp library, not a pixel count, so the
        // helper resolves them against the given context.
        NotchAnimHelper.animateNotchLayout(
            context = ctx,
            cvParent = progressCard,
            imageView = null,
            cardView = null,
            motionLayout = welcomeMotion,
            viewSmall = parentSmall,
            layoutId = R.id.layoutWelcome,
            bgId = R.id.bgWelcomeLayout,
            imgBigMusicRoundSmall = R.id.imgWelcome,
            view2 = R.id.backParentSmall,
            view1PadR = dimen._5sdp,
            view1Size = dimen._131sdp,
            view1W_expand = dimen._7sdp,
            view1W = dimen._7sdp,
            view1H_expand = dimen._17sdp,
            view1H = dimen._17sdp,
            margin = dimen._10sdp,
            an2 = dimen._3sdp,
            animType = ExpandCollapseAnimType.ANIM_TO_EXPAND
        )
        // Written again after the suspending call so that the value handed to
        // launchMotionAnimation is 0 even if another coroutine changed this shared holder field
        // while this one waited.
        NotchViewHolder.timerVisibility = 0
        // PROGRESS selects the launch variant. The visibility argument is passed by value, so
        // later writes to timerVisibility do not reach this call.
        NotchAnimHelper.launchMotionAnimation(
            motionLayout = welcomeMotion,
            actualLayout = NotchViewHolder.clockCard,
            innerLayout = NotchViewHolder.progressCard,
            visibility = NotchViewHolder.timerVisibility,
            animId = MotionAnimEnum.PROGRESS,
        )
    }

    /**
     * Map variant of the direction card. It runs mapMotionLayout against the mapLayout background
     * and hands MyAccesibilityService.imgDirection to the size helper as the image.
     * showFindDirection uses motionContainer, destinationLayout and no image. Both share
     * directionLayout, directionVisibility and lastFindDirectionTimestamp.
     */
    suspend fun showMapDirection() {
        NotchViewHolder.directionVisibility = 0
        lastFindDirectionTimestamp = SystemClock.elapsedRealtime()
        val directionMotion = NotchViewHolder.mapMotionLayout
        val directionLayout = NotchViewHolder.directionLayout
        directionMotion?.setTransitionListener(null)
        directionLayout?.run {
            animate().cancel()
            clearAnimation()
            alpha = 1f
        }
        if (directionMotion == null || directionMotion.getCurrentState() != R.id.start) {
            directionMotion?.jumpToState(R.id.start)
        }
        val ctx = MyAccesibilityService.context
        val arrow = MyAccesibilityService.imgDirection
        val parentSmall = MyAccesibilityService.backParentSmall
        // Same order as the welcome card: the holder flag and timestamp are already written and
        // the motion layout is at start before this suspending size call begins.
        NotchAnimHelper.animateNotchLayout(
            context = ctx,
            cvParent = directionLayout,
            imageView = arrow,
            cardView = null,
            motionLayout = directionMotion,
            viewSmall = parentSmall,
            layoutId = R.id.layoutFindDirection,
            bgId = R.id.mapLayout,                 // different bg
            imgBigMusicRoundSmall = R.id.directionImg,
            view2 = R.id.backParentSmall,
            view1PadR = dimen._5sdp,
            view1Size = dimen._115sdp,
            view1W_expand = dimen._7sdp,
            view1W = dimen._7sdp,
            view1H_expand = dimen._40sdp,
            view1H = dimen._40sdp,
            margin = dimen._10sdp,
            an2 = dimen._12sdp,
            animType = ExpandCollapseAnimType.ANIM_TO_EXPAND
        )
        NotchViewHolder.directionVisibility = 0
        NotchAnimHelper.launchMotionAnimation(
            motionLayout = directionMotion,
            actualLayout = NotchViewHolder.visibleMapLayout,
            innerLayout = directionLayout,
            visibility = NotchViewHolder.directionVisibility,
            animId = MotionAnimEnum.PROGRESS,
        )
    }

    /**
     * Destination variant of the direction card. It passes 0 for the icon id, right padding,
     * heights, margin and an2, so only view1Size and the width pair carry dimens.
     * visibleDestinationMapLayout is the visible layout for the launch.
     */
    suspend fun showFindDirection() {
        NotchViewHolder.directionVisibility = 0
        lastFindDirectionTimestamp = SystemClock.elapsedRealtime()
        val directionMotion = NotchViewHolder.motionContainer
        val directionLayout = NotchViewHolder.directionLayout
        directionMotion?.setTransitionListener(null)
        directionLayout?.run {
            animate().cancel()
            clearAnimation()
            alpha = 1f
        }
        if (directionMotion == null || directionMotion.getCurrentState() != R.id.start) {
            directionMotion?.jumpToState(R.id.start)
        }
        val ctx = MyAccesibilityService.context
        val parentSmall = MyAccesibilityService.backParentSmall
        NotchAnimHelper.animateNotchLayout(
            context = ctx,
            cvParent = directionLayout,
            imageView = null,
            cardView = null,
            motionLayout = directionMotion,
            viewSmall = parentSmall,
            layoutId = R.id.layoutFindDirection,
            bgId = R.id.destinationLayout,
            imgBigMusicRoundSmall = 0,
            view2 = R.id.backParentSmall,
            view1PadR = 0,
            view1Size = dimen._115sdp,
            view1W_expand = dimen._7sdp,
            view1W = dimen._7sdp,
            view1H_expand = 0,
            view1H = 0,
            margin = 0,
            an2 = 0,
            animType = ExpandCollapseAnimType.ANIM_TO_EXPAND
        )
        NotchViewHolder.directionVisibility = 0
        NotchAnimHelper.launchMotionAnimation(
            motionLayout = directionMotion,
            actualLayout = NotchViewHolder.visibleDestinationMapLayout,
            innerLayout = directionLayout,
            visibility = NotchViewHolder.directionVisibility,
            animId = MotionAnimEnum.PROGRESS,
        )
    }

    /**
     * Alarm card. Besides the common reset, size and launch steps, it refreshes isPending before
     * sizing. After the launch call returns, it asks NotchController2.secondaryInstance for its
     * click wake lock.
     */
    suspend fun showAlarm() {
        NotchViewHolder.alarmVisibility = 0
        lastAlarmTimestamp = SystemClock.elapsedRealtime()
        val alarmMotion = NotchViewHolder.alarmMotionLayout
        val alarmLayout = NotchViewHolder.alarmLayout
        alarmMotion?.setTransitionListener(null)
        alarmLayout?.run {
            animate().cancel()
            clearAnimation()
            alpha = 1f
        }
        if (alarmMotion == null || alarmMotion.getCurrentState() != R.id.start) {
            alarmMotion?.jumpToState(R.id.start)
        }
        // Refreshed after the reset and before the size call, in the same position as in the call
        // cards, so the shared flag is current when the notch starts to change size.
        updateCutCallFlag()

        val ctx = MyAccesibilityService.context

        NotchAnimHelper.animateNotchLayout(
            context = ctx,
            cvParent = alarmLayout,
            imageView = null,
            cardView = null,
            motionLayout = alarmMotion,
            viewSmall = MyAccesibilityService.backParentSmall,
            layoutId = R.id.layoutAlarm,
            bgId = R.id.bgAlarmNotch,
            imgBigMusicRoundSmall = R.id.imgAlarmIcon,
            view2 = R.id.backParentSmall,
            view1PadR = dimen._4sdp,
            view1Size = dimen._62sdp,
            view1W_expand = dimen._7sdp,
            view1W = dimen._7sdp,
            view1H_expand = dimen._35sdp,
            view1H = dimen._35sdp,
            margin = dimen._7sdp,
            animType = ExpandCollapseAnimType.ANIM_TO_EXPAND
        )
        NotchViewHolder.alarmVisibility = 0
        NotchAnimHelper.launchMotionAnimation(
            motionLayout = alarmMotion,
            actualLayout = NotchViewHolder.alarmVisibleLayout,
            innerLayout = NotchViewHolder.alarmLayout,
            visibility = NotchViewHolder.alarmVisibility,
            animId = MotionAnimEnum.PROGRESS,
        )

        // Runs after launchMotionAnimation has returned. This card and showOtherCall are the two
        // places in this file that take the click wake lock.
        NotchController2.secondaryInstance.acquireClickWakeLock()
    }

    /**
     * Ongoing other-app call card, built differently from the rest. The MotionLayout rests at
     * smallCall, gets the smallCall-to-bigCall transition at progress 0, and is sized by
     * resizeCallLayouts. It is then handed to setupMotionListener instead of
     * launchMotionAnimation. No visibility field is written here; countdownVisibility is passed as
     * it is stored.
     */
    suspend fun showOtherCallOngoing() {
        lastOtherCallOngoingTimestamp = SystemClock.elapsedRealtime()
        val callEndMotion = NotchViewHolder.otherCallEndMotion
        val callLayout = NotchViewHolder.smallOtherCallLayout
        callEndMotion?.setTransitionListener(null)
        callLayout?.run {
            animate().cancel()
            clearAnimation()
            alpha = 1f
        }
        showLayout(callLayout)

        // The rest state here is smallCall, not start. A null motion layout skips the jump through
        // the safe call.
        if (callEndMotion == null || callEndMotion.getCurrentState() != R.id.smallCall) {
            callEndMotion?.jumpToState(R.id.smallCall)
        }

        updateCutCallFlag()

        // The transition is set after the jump so that it begins exactly at smallCall. Progress 0
        // keeps the layout there until something drives it toward bigCall.
        callEndMotion?.setTransition(R.id.smallCall, R.id.bigCall)
        callEndMotion?.progress = 0f

        val ctx = MyAccesibilityService.context
        // Takes its height and both margins as dimen resource ids, like the other helpers, and
        // sizes bgInnerOtherCallOngoingEndLayout inside backParentSmall.
        NotchAnimHelper.resizeCallLayouts(
            context = ctx,
            motionLayout = callEndMotion,
            layoutContainer = MyAccesibilityService.backParentSmall,
            callViewId = R.id.bgInnerOtherCallOngoingEndLayout,
            heightDimenRes = dimen._61sdp,
            startMarginDimen = dimen._9sdp,
            endMarginDimen = dimen._9sdp
        )

        NotchAnimHelper.setupMotionListener(
            motionLayout = callEndMotion,
            actualLayout = NotchViewHolder.otherCallEndVisibleLayout,
            innerLayout = NotchViewHolder.otherCallEndBackground,
            visibility = NotchViewHolder.countdownVisibility
        )
    }

    /**
     * Small other-call card. It uses the same otherCallEndMotion as showOtherCallOngoing but
     * resets it to start rather than smallCall. It then runs the common animateNotchLayout and
     * launchMotionAnimation path, with smallOtherCallVisibility and smallOtherCallLayout as the
     * inner card.
     */
    suspend fun showRelSmallOtherCall() {
        NotchViewHolder.smallOtherCallVisibility = 0
        lastOtherCallOngoingTimestamp = SystemClock.elapsedRealtime()
        val callEndMotion = NotchViewHolder.otherCallEndMotion
        val callLayout = NotchViewHolder.smallOtherCallLayout
        callEndMotion?.setTransitionListener(null)

        callLayout?.run {
            animate().cancel()
            clearAnimation()
            alpha = 1f
        }

        if (callEndMotion == null || callEndMotion.getCurrentState() != R.id.start) {
            callEndMotion?.jumpToState(R.id.start)
        }
        updateCutCallFlag()

        NotchAnimHelper.animateNotchLayout(

            context = MyAccesibilityService.context,
            cvParent = callLayout,
            imageView = null,
            cardView = null,
            motionLayout = callEndMotion,
            viewSmall = MyAccesibilityService.backParentSmall,
            layoutId = R.id.relSmallOtherCallLayout,
            bgId = R.id.bgInnerOtherCallOngoingEndLayout,
            imgBigMusicRoundSmall = 0,
            view2 = R.id.backParentSmall,
            view1PadR = 0,
            view1Size = dimen._61sdp,
            view1W_expand = dimen._7sdp,
            view1W = dimen._7sdp,
            view1H_expand = 0,
            view1H = 0,
            margin = 0,
            animType = ExpandCollapseAnimType.ANIM_TO_EXPAND
        )

        NotchViewHolder.smallOtherCallVisibility = 0

        NotchAnimHelper.launchMotionAnimation(
            motionLayout = callEndMotion,
            actualLayout = NotchViewHolder.otherCallEndVisibleLayout,
            innerLayout = callLayout,
            visibility = NotchViewHolder.smallOtherCallVisibility,
            animId = MotionAnimEnum.PROGRESS
        )
    }

    /**
     * Cut-call card for other-app calls. A preference and the cut card's current visibility choose
     * the collapsed width. The cut card is squared to the notch thickness, isPending is refreshed,
     * and the wave motion layout is run with smallOtherCallVisibility.
     */
    suspend fun showCutCall() {
        NotchViewHolder.smallOtherCallVisibility = 0
        lastOtherCallOngoingTimestamp = SystemClock.elapsedRealtime()
        val otherCallMotion = NotchViewHolder.otherCallWaveMotion
        val callLayout = NotchViewHolder.smallOtherCallLayout
        otherCallMotion?.setTransitionListener(null)
        callLayout?.run {
            animate().cancel()
            clearAnimation()
            alpha = 1f
        }
        if (otherCallMotion == null || otherCallMotion.getCurrentState() != R.id.start) {
            otherCallMotion?.jumpToState(R.id.start)
        }

        val ctx = MyAccesibilityService.context

        // The preferences are opened lazily and cached in PopupSettingsStore. While the user is
        // still locked, credential-encrypted storage can't be read, so AppPrefs opens the
        // device-protected file instead, and replaces it with the credential-encrypted one once
        // the user has unlocked.
        if (ctx != null) AppPrefs.ensurePrefs(ctx)

        // A missing prefs object, a failed read and an absent key all yield true, so the small
        // layout is the default in every failing case.
        val showSmallLayout = try {
            PopupSettingsStore.permissionPrefs?.getBoolean("key_show_cutcall_small_ongoing", true) ?: true
        } catch (_: Exception) { true }

        // Narrower collapse size while the cut-call card is shown
        val baseViewSize = if (showSmallLayout && NotchViewHolder.otherCallCutCard?.visibility == View.VISIBLE) dimen._50sdp else dimen._75sdp
        // baseViewSize above is _50sdp only when the preference is on and the cut card is already
        // VISIBLE; otherwise it is _75sdp. This path reads the card's visibility but does not set
        // it. The orientation check below runs on Dispatchers.IO and decides which side of
        // backParentSmall counts as the notch thickness.
        val callCheck = withContext(Dispatchers.IO) { AnimationState.isPortrait(ctx) }

        // Portrait uses backParentSmall's height and landscape its width. For example, a 90 px
        // tall parent in portrait gives a 90 by 90 cut card with a 45 by 45 icon. With no parent
        // the size is 0 and applyLayoutParams leaves both views alone.
        applyLayoutParams(
            ctx,
            NotchViewHolder.otherCallCutCard,
            NotchViewHolder.otherCallCutIcon,
            if (callCheck) MyAccesibilityService.backParentSmall?.height ?: 0
            else MyAccesibilityService.backParentSmall?.width ?: 0,
            false
        )

        updateCutCallFlag()

        // view1W and view1W_expand both take the width chosen above, so the collapsed and expanded
        // widths are the same for this card.
        NotchAnimHelper.animateNotchLayout(
            context = ctx,
            cvParent = callLayout,
            imageView = null,
            cardView = null,
            motionLayout = otherCallMotion,
            viewSmall = MyAccesibilityService.backParentSmall,
            layoutId = R.id.relSmallOtherCallLayout,
            bgId = R.id.bgInnerOtherCallOngoingWaveLayout,
            imgBigMusicRoundSmall = 0,
            view2 = R.id.backParentSmall,
            view1PadR = 0,
            view1Size = dimen._28sdp,
            view1W_expand = baseViewSize,
            view1W = baseViewSize,
            view1H_expand = 0,
            view1H = 0,
            margin = 0,
            animType = ExpandCollapseAnimType.ANIM_TO_EXPAND
        )
        NotchViewHolder.smallOtherCallVisibility = 0
        NotchAnimHelper.launchMotionAnimation(
            motionLayout = otherCallMotion,
            actualLayout = NotchViewHolder.otherCallWaveVisibleLayout,
            innerLayout = callLayout,
            visibility = NotchViewHolder.smallOtherCallVisibility,
            animId = MotionAnimEnum.PROGRESS
        )
    }

    /**
     * Runs NotificationCleanupTask() on Dispatchers.IO and stores the negation of its Boolean
     * result in NotchAnimHelper.isPending. A result of true, meaning answered, makes isPending
     * false, and false makes it true. Each call card and the alarm card call this after resetting
     * the motion layout and before the notch is sized.
     */
    suspend fun updateCutCallFlag() {
        val isAnswered = withContext(Dispatchers.IO) { NotificationCleanupTask() }
        NotchAnimHelper.isPending = !isAnswered
    }

    /**
     * Incoming other-app call card. It uses weatherVisibility as its visibility field and
     * notchRoot as the visible layout. Like showAlarm, it takes the click wake lock after the
     * launch call.
     */
    suspend fun showOtherCall() {
        NotchViewHolder.weatherVisibility = 0
        lastOtherCallTimestamp = SystemClock.elapsedRealtime()
        val otherCallMotion = NotchViewHolder.otherCallMotion
        val callLayout = NotchViewHolder.otherCallLayout
        otherCallMotion?.setTransitionListener(null)
        callLayout?.run {
            animate().cancel()
            clearAnimation()
            alpha = 1f
        }
        if (otherCallMotion == null || otherCallMotion.getCurrentState() != R.id.start) {
            otherCallMotion?.jumpToState(R.id.start)
        }
        updateCutCallFlag()

        NotchAnimHelper.animateNotchLayout(
            context = MyAccesibilityService.context,
            cvParent = callLayout,
            imageView = null,
            cardView = null,
            motionLayout = otherCallMotion,
            viewSmall = MyAccesibilityService.backParentSmall,
            layoutId = R.id.layoutOtherCall,
            bgId = R.id.bgOtherCallNotch,
            imgBigMusicRoundSmall = 0,
            view2 = R.id.backParentSmall,
            view1PadR = 0,
            view1Size = dimen._61sdp,
            view1W_expand = dimen._9sdp,
            view1W = dimen._9sdp,
            view1H_expand = 0,
            view1H = 0,
            margin = 0,
            animType = ExpandCollapseAnimType.ANIM_TO_EXPAND
        )
        NotchViewHolder.weatherVisibility = 0
        NotchAnimHelper.launchMotionAnimation(
            motionLayout = otherCallMotion,
            actualLayout = NotchViewHolder.notchRoot,
            innerLayout = callLayout,
            visibility = NotchViewHolder.weatherVisibility,
            animId = MotionAnimEnum.PROGRESS
        )

        // Runs after the launch call returns, as in showAlarm.
        NotchController2.secondaryInstance.acquireClickWakeLock()
    }

    /**
     * Bluetooth card. Besides the common size group, it passes the second group of widths,
     * heights, padding and an3 to an7, as the music pill does. twoW_expand receives the view id
     * bigbettaryProgessbar, while the other entries of that group are dimens.
     */
    suspend fun showBluetooth() {
        NotchViewHolder.bluetoothVisibility = 0
        lastBluetoothTimestamp = SystemClock.elapsedRealtime()
        val bluetoothMotion = NotchViewHolder.bluetoothMotionLayout
        val bluetoothLayout = NotchViewHolder.bluetoothLayout
        bluetoothMotion?.setTransitionListener(null)
        bluetoothLayout?.run {
            animate().cancel()
            clearAnimation()
            alpha = 1f
        }
        if (bluetoothMotion == null || bluetoothMotion.getCurrentState() != R.id.start) {
            bluetoothMotion?.jumpToState(R.id.start)
        }

        NotchAnimHelper.animateNotchLayout(
            context = MyAccesibilityService.context,
            cvParent = bluetoothLayout,
            imageView = null,
            cardView = null,
            motionLayout = bluetoothMotion,
            viewSmall = MyAccesibilityService.backParentSmall,
            layoutId = R.id.layoutBluetooth,
            bgId = R.id.bgBluetoothNotch,
            imgBigMusicRoundSmall = R.id.bigImgBluetooth,
            view2 = R.id.backParentSmall,
            view1PadR = dimen._5sdp,
            view1Size = dimen._70sdp,
            view1W_expand = dimen._7sdp,
            view1W = dimen._7sdp,
            view1H_expand = dimen._40sdp,
            view1H = dimen._40sdp,
            margin = dimen._15sdp,
            an2 = dimen._12sdp,
            twoW_expand = R.id.bigbettaryProgessbar,
            twoW = dimen._20sdp,
            twoH_expand = dimen._20sdp,
            twoH = dimen._4sdp,
            twoPadR = dimen._5sdp,
            an3 = dimen._44sdp,
            an4 = dimen._50sdp,
            an5 = dimen._13sdp,
            an6 = dimen._1sdp,
            an7 = dimen._13sdp,
            animType = ExpandCollapseAnimType.ANIM_TO_EXPAND
        )
        NotchViewHolder.bluetoothVisibility = 0
        NotchAnimHelper.launchMotionAnimation(
            motionLayout = bluetoothMotion,
            actualLayout = NotchViewHolder.bluetoothVisibleLayout,
            innerLayout = NotchViewHolder.bluetoothLayout,
            visibility = NotchViewHolder.bluetoothVisibility,
            animId = MotionAnimEnum.PROGRESS
        )
    }

    /**
     * Charging card. Only view1Size and the width pair carry dimens, and the icon id, heights,
     * margin and an2 to an5 are all 0. The layout and flag follow the common pattern with
     * chargingVisibility.
     */
    suspend fun showCharging() {
        NotchViewHolder.chargingVisibility = 0
        lastChargingTimestamp = SystemClock.elapsedRealtime()
        val chargingMotion = NotchViewHolder.chargingMotionLayout
        val chargingLayout = NotchViewHolder.chargingLayout
        chargingMotion?.setTransitionListener(null)
        chargingLayout?.run {
            animate().cancel()
            clearAnimation()
            alpha = 1f
        }
        if (chargingMotion == null || chargingMotion.getCurrentState() != R.id.start) {
            chargingMotion?.jumpToState(R.id.start)
        }

        NotchAnimHelper.animateNotchLayout(
            context = MyAccesibilityService.context,
            cvParent = chargingLayout,
            imageView = null,
            cardView = null,
            motionLayout = chargingMotion,
            viewSmall = MyAccesibilityService.backParentSmall,
            layoutId = R.id.layoutCharging,
            bgId = R.id.bgChargingNotch,
            imgBigMusicRoundSmall = 0,
            view2 = R.id.backParentSmall,
            view1PadR = 0,
            view1Size = dimen._30sdp,
            view1W_expand = dimen._35sdp,
            view1W = dimen._35sdp,
            view1H_expand = 0,
            view1H = 0,
            margin = 0,
            an2 = 0,
            an3 = 0,
            an4 = 0,
            an5 = 0,
            animType = ExpandCollapseAnimType.ANIM_TO_EXPAND
        )
        NotchViewHolder.chargingVisibility = 0
        NotchAnimHelper.launchMotionAnimation(
            motionLayout = chargingMotion,
            actualLayout = NotchViewHolder.chargingVisibleLayout,
            innerLayout = NotchViewHolder.chargingLayout,
            visibility = NotchViewHolder.chargingVisibility,
            animId = MotionAnimEnum.PROGRESS
        )
    }

    /**
     * Single-notification card. The path depends on back2SmallRoundNotif_visibility. At 0, the
     * small round view is showing, so the card expands from it through applyExpandCollapse and
     * AnimationState.notifShown is set. Otherwise the notch is sized from the pill by
     * animateNotchLayout. The launch uses PROGRESS_09, with leftBigIconImage as biggerRadius.
     */
    suspend fun showSingleNotif(data: NotificationData) {
        NotchViewHolder.notifLayoutFlag = 0
        lastSingleNotifTimestamp = SystemClock.elapsedRealtime()
        val motion = NotchViewHolder.singleNotifMotion
        val atomicSingleNotifLayout = NotchViewHolder.singleNotifLayout
        motion?.setTransitionListener(null)
        atomicSingleNotifLayout?.run {
            animate().cancel()
            clearAnimation()
            alpha = 1f
        }
        if (motion == null || motion.getCurrentState() != R.id.start) {
            motion?.jumpToState(R.id.start)
        }
        if (MyAccesibilityService.back2SmallRoundNotif_visibility == 0) {
            // Set before the expand call. showMultiNotif reads this flag to choose the same
            // expand-from-round path.
            AnimationState.notifShown = true
            // A notification with a large icon animates imgDpNotif2Round; one without animates the
            // count text txtNumberNotif2Round. The two calls share every other argument.
            if (data.largeIcon != null) {
                NotchAnimHelper.applyExpandCollapse(
                    context = MyAccesibilityService.context,
                    layout = atomicSingleNotifLayout,
                    motionLayout = motion,
                    imageView = MyAccesibilityService.back2SmallRoundNotif,
                    layoutId = R.id.layoutSingleNotif,
                    clipId = R.id.notifSingleSizeLayout,
                    frameId = R.id.cardLeftBigIconParentSingleNotif,
                    imgRoundId = R.id.back2SmallRoundNotif,
                    twoDpH = dimen._7sdp,
                    sixDp = dimen._7sdp,
                    sixDpH = dimen._35sdp,
                    marginDp = dimen._35sdp,
                    marginDp2 = dimen._17sdp,
                    marginDp3 = dimen._32sdp,
                    animType = ExpandCollapseAnimType.ANIM_TO_EXPAND,
                    largeIcon = MyAccesibilityService.imgDpNotif2Round
                )
            } else {
                NotchAnimHelper.applyExpandCollapse(
                    context = MyAccesibilityService.context,
                    layout = atomicSingleNotifLayout,
                    motionLayout = motion,
                    imageView = MyAccesibilityService.back2SmallRoundNotif,
                    layoutId = R.id.layoutSingleNotif,
                    clipId = R.id.notifSingleSizeLayout,
                    frameId = R.id.cardLeftBigIconParentSingleNotif,
                    imgRoundId = R.id.back2SmallRoundNotif,
                    twoDpH = dimen._7sdp,
                    sixDp = dimen._7sdp,
                    sixDpH = dimen._35sdp,
                    marginDp = dimen._35sdp,
                    marginDp2 = dimen._17sdp,
                    marginDp3 = dimen._32sdp,
                    animType = ExpandCollapseAnimType.ANIM_TO_EXPAND,
                    numberText = MyAccesibilityService.txtNumberNotif2Round
                )
            }

        } else {
            // A pending reset is consumed once: the AdHelper flag is cleared and
            // NotchAnimHelper.isAnimating is forced false before the pill is sized. A second call
            // sees pendingReset false and skips this block.
            if (AdHelper.pendingReset) {
                AdHelper.pendingReset = false
                NotchAnimHelper.isAnimating = false
            }

            // On the pill path, view1Size is 0 and cardLeftSmallIconParentNotif is passed as the
            // card to move, with the big icon parent id as the image.
            NotchAnimHelper.animateNotchLayout(
                context = MyAccesibilityService.context,
                cvParent = atomicSingleNotifLayout,
                imageView = null,
                cardView = MyAccesibilityService.cardLeftSmallIconParentNotif,
                motionLayout = motion,
                viewSmall = MyAccesibilityService.backParentSmall,
                layoutId = R.id.layoutSingleNotif,
                bgId = R.id.notifSingleSizeLayout,
                imgBigMusicRoundSmall = R.id.cardLeftBigIconParentSingleNotif,
                view2 = R.id.backParentSmall,
                view1PadR = dimen._3sdp,
                view1Size = 0,
                view1W_expand = dimen._7sdp,
                view1W = dimen._7sdp,
                view1H_expand = dimen._35sdp,
                view1H = dimen._35sdp,
                margin = dimen._17sdp,
                an2 = dimen._32sdp,
                animType = ExpandCollapseAnimType.ANIM_TO_EXPAND
            )
        }
        NotchViewHolder.notifLayoutFlag = 0
        NotchAnimHelper.launchMotionAnimation(
            motionLayout = motion,
            actualLayout = NotchViewHolder.iconLayout,
            innerLayout = NotchViewHolder.singleNotifLayout,
            visibility = NotchViewHolder.notifLayoutFlag,
            animId = MotionAnimEnum.PROGRESS_09,
            biggerRadius = NotchViewHolder.leftBigIconImage
        )
    }

    /**
     * Timer card. The timestamp is written before the flag, the reverse of most cards, which makes
     * no difference since both are plain fields. It launches with COMPLETED rather than PROGRESS
     * and uses timerLayoutVisibility, not the timerVisibility written by showWelcome.
     */
    suspend fun showTimer() {
        lastTimerTimestamp = SystemClock.elapsedRealtime()
        NotchViewHolder.timerLayoutVisibility = 0
        val timerMotion = NotchViewHolder.timerMotionLayout
        val timerLayout = NotchViewHolder.timerLayout
        timerMotion?.setTransitionListener(null)
        timerLayout?.run {
            animate().cancel()
            clearAnimation()
            alpha = 1f
        }
        if (timerMotion == null || timerMotion.getCurrentState() != R.id.start) {
            timerMotion?.jumpToState(R.id.start)
        }

        NotchAnimHelper.animateNotchLayout(
            context = MyAccesibilityService.context,
            cvParent = timerLayout,
            imageView = null,
            cardView = null,
            motionLayout = timerMotion,
            viewSmall = MyAccesibilityService.backParentSmall,
            layoutId = R.id.layoutTimer,
            bgId = R.id.bgTimerNotch,
            imgBigMusicRoundSmall = 0,
            view2 = R.id.backParentSmall,
            view1PadR = 0,
            view1Size = dimen._62sdp,
            view1W_expand = dimen._7sdp,
            view1W = dimen._7sdp,
            view1H_expand = 0,
            view1H = 0,
            margin = 0,
            animType = ExpandCollapseAnimType.ANIM_TO_EXPAND
        )
        NotchViewHolder.timerLayoutVisibility = 0
        NotchAnimHelper.launchMotionAnimation(
            motionLayout = timerMotion,
            actualLayout = NotchViewHolder.visibleTimerLayout,
            innerLayout = NotchViewHolder.timerLayout,
            visibility = NotchViewHolder.timerLayoutVisibility,
            animId = MotionAnimEnum.COMPLETED
        )

    }

    /**
     * Multi-notification card. It chooses the expand-from-round path from
     * AnimationState.notifShown, which showSingleNotif and showExpandedNotif set, not from the
     * round view's visibility. A null data, or one without a large icon, takes the count-text
     * branch. The card launches with COMPLETED.
     */
    suspend fun showMultiNotif(data: NotificationData?) {
        NotchViewHolder.notifVisibility = 0
        lastNotifTimestamp = SystemClock.elapsedRealtime()
        val notifMotion = NotchViewHolder.notifMotionLayout
        val notifLayout = NotchViewHolder.notifLayout
        notifMotion?.setTransitionListener(null)
        notifLayout?.run {
            animate().cancel()
            clearAnimation()
            alpha = 1f
        }
        if (notifMotion == null || notifMotion.getCurrentState() != R.id.start) {
            notifMotion?.jumpToState(R.id.start)
        }

        if (AnimationState.notifShown) {
            // data is nullable here, so data?.largeIcon is null both for a missing notification
            // and for one without a large icon, and both cases animate txtNumberNotif2Round.
            if (data?.largeIcon != null) {
                NotchAnimHelper.applyExpandCollapse(
                    context = MyAccesibilityService.context,
                    layout = notifLayout,
                    motionLayout = notifMotion,
                    imageView = MyAccesibilityService.back2SmallRoundNotif,
                    layoutId = R.id.layoutNotif,
                    clipId = R.id.notifSizeLayout,
                    frameId = R.id.cardLeftBigIconParentMultiNotif,
                    imgRoundId = R.id.back2SmallRoundNotif,
                    twoDpH = dimen._7sdp,
                    sixDp = dimen._7sdp,
                    sixDpH = dimen._35sdp,
                    marginDp = dimen._35sdp,
                    marginDp2 = dimen._17sdp,
                    marginDp3 = dimen._32sdp,
                    animType = ExpandCollapseAnimType.ANIM_TO_EXPAND,
                    largeIcon = MyAccesibilityService.imgDpNotif2Round
                )
            } else {
                NotchAnimHelper.applyExpandCollapse(
                    context = MyAccesibilityService.context,
                    layout = notifLayout,
                    motionLayout = notifMotion,
                    imageView = MyAccesibilityService.back2SmallRoundNotif,
                    layoutId = R.id.layoutNotif,
                    clipId = R.id.notifSizeLayout,
                    frameId = R.id.cardLeftBigIconParentMultiNotif,
                    imgRoundId = R.id.back2SmallRoundNotif,
                    twoDpH = dimen._7sdp,
                    sixDp = dimen._7sdp,
                    sixDpH = dimen._35sdp,
                    marginDp = dimen._35sdp,
                    marginDp2 = dimen._17sdp,
                    marginDp3 = dimen._32sdp,
                    animType = ExpandCollapseAnimType.ANIM_TO_EXPAND,
                    numberText = MyAccesibilityService.txtNumberNotif2Round
                )
            }

        } else {
            NotchAnimHelper.animateNotchLayout(
                context = MyAccesibilityService.context,
                cvParent = notifLayout,
                imageView = null,
                cardView = MyAccesibilityService.cardLeftSmallIconParentNotif,
                motionLayout = notifMotion,
                viewSmall = MyAccesibilityService.backParentSmall,
                layoutId = R.id.layoutNotif,
                bgId = R.id.notifSizeLayout,
                imgBigMusicRoundSmall = R.id.cardLeftBigIconParentMultiNotif,
                view2 = R.id.backParentSmall,
                view1PadR = dimen._3sdp,
                view1Size = 0,
                view1W_expand = dimen._7sdp,
                view1W = dimen._7sdp,
                view1H_expand = dimen._35sdp,
                view1H = dimen._35sdp,
                margin = dimen._17sdp,
                an2 = dimen._32sdp,
                animType = ExpandCollapseAnimType.ANIM_TO_EXPAND
            )
        }
        // leftBigIcon is reset to full alpha before it is handed to the launch as imageView2 and
        // biggerRadius, in the same way the card layouts are reset at the top.
        NotchViewHolder.leftBigIcon?.alpha = 1f
        NotchViewHolder.notifVisibility = 0
        NotchAnimHelper.launchMotionAnimation(
            motionLayout = notifMotion,
            actualLayout = NotchViewHolder.notifVisibleLayout,
            innerLayout = NotchViewHolder.notifLayout,
            visibility = NotchViewHolder.notifVisibility,
            animId = MotionAnimEnum.COMPLETED,
            imageView2 = NotchViewHolder.leftBigIcon,
            biggerRadius = NotchViewHolder.leftBigIcon
        )

    }

    /**
     * Music card. In bigMusicMode it expands from the small round view back3SmallRoundMusic
     * through applyExpandCollapse. Otherwise it sizes the pill, whose right padding is _3sdp when
     * rotation is enabled and _7sdp when it is not. The launch uses START_PROGRESS_RADIUS, with
     * bigLayoutOuter as the visible layout.
     */
    suspend fun showMusic() {
        lastMusicTimestamp = SystemClock.elapsedRealtime()
        NotchViewHolder.musicCardVisibility = 0
        val musicMotionButton = NotchViewHolder.musicMotion
        val musicLayout = NotchViewHolder.musicLayout
        musicMotionButton?.setTransitionListener(null)
        musicLayout?.run {
            animate().cancel()
            clearAnimation()
            alpha = 1f
        }
        if (musicMotionButton == null || musicMotionButton.getCurrentState() != R.id.start) {
            musicMotionButton?.jumpToState(R.id.start)
        }

        if (AnimationState.bigMusicMode) {
            // Small-to-Big
            NotchAnimHelper.applyExpandCollapse(
                context = MyAccesibilityService.context,
                layout = musicLayout,
                motionLayout = musicMotionButton,
                imageView = MyAccesibilityService.back3SmallRoundMusic,
                layoutId = R.id.layoutMusic,
                clipId = R.id.bgMusicNotch,
                frameId = R.id.cardLeftBigIconParentMusic,
                imgRoundId = R.id.back3SmallRoundMusic,
                twoDp = dimen._150sdp,
                twoDpH = dimen._7sdp,
                sixDp = dimen._7sdp,
                sixDpH = dimen._50sdp,
                marginDp = dimen._50sdp,
                marginDp2 = dimen._17sdp,
                marginDp3 = dimen._17sdp,
                largeIcon = MyAccesibilityService.imgMusic3RoundSmall,
                lottieParentBigView = R.id.lottieParentBigMusicView,
                animType = ExpandCollapseAnimType.ANIM_TO_EXPAND
            )
        } else {
            // Initial Small State (Pill)
            NotchAnimHelper.animateNotchLayout(
                context = MyAccesibilityService.context,
                cvParent = musicLayout,
                imageView = null,
                cardView = MyAccesibilityService.cardLeftSmallIconParentMusic,
                motionLayout = musicMotionButton,
                viewSmall = MyAccesibilityService.backParentSmall,
                layoutId = R.id.layoutMusic,
                bgId = R.id.bgMusicNotch,
                imgBigMusicRoundSmall = R.id.cardLeftBigIconParentMusic,
                view2 = R.id.backParentSmall,
                view1PadR =  if (AppPrefs.isRotationEnabled(MyAccesibilityService.context)) dimen._3sdp else dimen._7sdp,
                view1Size = dimen._150sdp,
                view1W_expand = dimen._7sdp,
                view1W = dimen._7sdp,
                view1H_expand = dimen._50sdp,
                view1H = dimen._50sdp,
                margin = dimen._17sdp,
                an2 = dimen._17sdp,
                twoW_expand = R.id.lottieParentBigMusicView,
                twoW = dimen._25sdp,
                twoH_expand = dimen._20sdp,
                twoH = dimen._5sdp,
                twoPadR = dimen._7sdp,
                an3 = dimen._32sdp,
                an4 = dimen._25sdp,
                an5 = dimen._25sdp,
                an6 = dimen._5sdp,
                an7 = dimen._20sdp,
                animType = ExpandCollapseAnimType.ANIM_TO_EXPAND
            )
        }
        NotchViewHolder.musicCardVisibility = 0
        // START_PROGRESS_RADIUS is used only by this card here. It also receives leftBigIconCard
        // and bigMusicAnimation as the two extra views to animate.
        NotchAnimHelper.launchMotionAnimation(
            motionLayout = musicMotionButton,
            actualLayout = NotchViewHolder.bigLayoutOuter,
            innerLayout = NotchViewHolder.musicLayout,
            visibility = NotchViewHolder.musicCardVisibility,
            animId = MotionAnimEnum.START_PROGRESS_RADIUS,
            imageView = NotchViewHolder.leftBigIconCard,
            imageView2 = NotchViewHolder.bigMusicAnimation,
        )
    }

    /**
     * Silent alert card. The notch is sized first with the same _30sdp and _50sdp values for every
     * ringer mode. Only then does NotifHelper.selectRingerView pick, from ringerMode, the view
     * that becomes the visible layout for the launch.
     */
    suspend fun showSilentAlert(ringerMode: String) {
        NotchViewHolder.silentAlertVisibility = 0
        lastSilentTimestamp = SystemClock.elapsedRealtime()
        val silentMotion = NotchViewHolder.silentAlertMotion
        val silentLayout = NotchViewHolder.silentAlertLayout
        silentMotion?.setTransitionListener(null)
        silentLayout?.run {
            animate().cancel()
            clearAnimation()
            alpha = 1f
        }
        if (silentMotion == null || silentMotion.getCurrentState() != R.id.start) {
            silentMotion?.jumpToState(R.id.start)
        }

        NotchAnimHelper.animateNotchLayout(
            context = MyAccesibilityService.context,
            cvParent = silentLayout,
            imageView = null,
            cardView = null,
            motionLayout = silentMotion,
            viewSmall = MyAccesibilityService.backParentSmall,
            layoutId = R.id.layoutSilentAlert,
            bgId = R.id.bgSilentLayout,
            imgBigMusicRoundSmall = 0,
            view2 = R.id.backParentSmall,
            view1PadR = 0,
            view1Size = dimen._30sdp,
            view1W_expand = dimen._50sdp,
            view1W = dimen._50sdp,
            view1H_expand = 0,
            view1H = 0,
            margin = 0,
            animType = ExpandCollapseAnimType.ANIM_TO_EXPAND
        )
        // Picked after the suspending size call, so the ringer modes differ only in which view is
        // launched, not in how the notch is sized.
        val renderSilentAlert = NotifHelper.selectRingerView(ringerMode)
        NotchViewHolder.silentAlertVisibility = 0
        NotchAnimHelper.launchMotionAnimation(
            motionLayout = silentMotion,
            actualLayout = renderSilentAlert,
            innerLayout = NotchViewHolder.silentAlertLayout,
            visibility = NotchViewHolder.silentAlertVisibility,
            animId = MotionAnimEnum.COMPLETED
        )
    }

    /**
     * Expiry card, shown only when NotchSettingsLoader(18, context) loads true. The load runs on
     * Dispatchers.IO, and the cast with as Boolean throws for a null or non-Boolean result instead
     * of returning. When the check is false, nothing is bound, no timestamp is written and no view
     * changes.
     */
    suspend fun showExpiry(context: Context, forceSmallMode: Boolean) {
        val shouldShow: Boolean = withContext(Dispatchers.IO) { NotchSettingsLoader(18, context).load() as Boolean }
        if (!shouldShow) return

        // Runs before the holder fields are read below, so any views it binds are the ones that
        // get reset and animated.
        NotchViewHolder.bindExpiryPanel(context)

        // 2. Reset visibility flag and timestamp
        NotchViewHolder.layoutFlags = 0
        lastExpiryTimestamp = SystemClock.elapsedRealtime()

        // 3. Capture MotionLayout and inner animation layout
        val expiryMotionLayout = NotchViewHolder.expiryMotionLayout
        val expiryLayout = NotchViewHolder.expiryLayout

        // 4. Cleanup listeners and restore visibility
        expiryMotionLayout?.setTransitionListener(null)
        expiryLayout?.run {
            animate().cancel()
            clearAnimation()
            alpha = 1f
        }

        // 5. Ensure MotionLayout starts from "start" state
        if (expiryMotionLayout == null || expiryMotionLayout.getCurrentState() != R.id.start) {
            expiryMotionLayout?.jumpToState(R.id.start)
        }

        // 6. Configure LayoutParams / constraints
        if (forceSmallMode) {
            // forceSmallMode expands from the round notif view using the caller's context. The
            // pill branch below uses MyAccesibilityService.context and backParentSmall instead.
            NotchAnimHelper.applyExpandCollapse(
                context = context,
                layout = expiryLayout,
                motionLayout = expiryMotionLayout,
                imageView = MyAccesibilityService.back2SmallRoundNotif,
                layoutId = R.id.layoutExpiry,
                clipId = R.id.bgExpryLayout,
                frameId = 0,
                imgRoundId = R.id.back2SmallRoundNotif,
                twoDp = dimen._110sdp,
                twoDpH = dimen._7sdp,
                sixDp = dimen._7sdp,
                sixDpH = 0,
                marginDp = 0,
                marginDp2 = 0,
                animType = ExpandCollapseAnimType.ANIM_TO_EXPAND
            )
        } else {
            NotchAnimHelper.animateNotchLayout(
                context = MyAccesibilityService.context,
                cvParent = expiryLayout,
                imageView = null,
                cardView = null,
                motionLayout = expiryMotionLayout,
                viewSmall = MyAccesibilityService.backParentSmall,
                layoutId = R.id.layoutExpiry,
                bgId = R.id.bgExpryLayout,
                imgBigMusicRoundSmall = 0,
                view2 = R.id.backParentSmall,
                view1PadR = dimen._5sdp,
                view1Size = dimen._110sdp,
                view1W_expand = dimen._7sdp,
                view1W = dimen._7sdp,
                view1H_expand = 0,
                view1H = 0,
                margin = 0,
                animType = ExpandCollapseAnimType.ANIM_TO_EXPAND
            )
        }

        // 7. Configure MotionLayout transition
        NotchViewHolder.layoutFlags = 0
        NotchAnimHelper.launchMotionAnimation(
            motionLayout = expiryMotionLayout,
            actualLayout = NotchViewHolder.expiryVisibleLayout,
            innerLayout = NotchViewHolder.expiryLayout,
            visibility = NotchViewHolder.layoutFlags,
            animId = MotionAnimEnum.PROGRESS
        )
    }

    /**
     * Weather card, shown only when NotchSettingsLoader(20, context) loads true on Dispatchers.IO.
     * A false result returns before the timestamp is written. loadBigWeatherView runs before the
     * motion layout and inner layout are read, so the views animated are the ones it loaded.
     */
    suspend fun showWeather(context: Context) {
        val shouldShow: Boolean = withContext(Dispatchers.IO) { NotchSettingsLoader(20, context).load() as Boolean }
        if (!shouldShow) return

        // 2. Update timestamp and load the weather view into the holder
        lastWeatherTimestamp = SystemClock.elapsedRealtime()
        NotchViewHolder.loadBigWeatherView(context)
        NotchViewHolder.bigWeatherVisibility = 0

        // 3. Capture views
        val bigWeatherMotionLayout = NotchViewHolder.bigWeatherMotionLayout
        val bigWeatherLayout = NotchViewHolder.bigWeatherLayout

        // 4. Setup layout for animation
        bigWeatherMotionLayout?.setTransitionListener(null)
        bigWeatherLayout?.run {
            animate().cancel()
            clearAnimation()
            alpha = 1f
        }

        // 5. Show the inner view again if it was hidden while the banner is shown
        if (BannerController.isBannerShown && NotchViewHolder.bigWeatherInnerErrorView != null &&
            NotchViewHolder.recordingVisibility == View.GONE) {
            // All three conditions must hold: banner shown, error view present and
            // recordingVisibility GONE. Then the error view and recordingVisibility become VISIBLE
            // and the progress bar is hidden. recordingVisibility is a holder field written here,
            // not a view.
            NotchViewHolder.bigWeatherInnerErrorView?.visibility = View.VISIBLE
            NotchViewHolder.recordingVisibility = View.VISIBLE
            NotchViewHolder.bigWeatherProgressBar?.visibility = View.GONE
        }

        // 6. Reset the banner when the weather model uses a manual location
        if (BannerController.weatherViewModel != null && BannerController.weatherViewModel?.manualLocation == true) {
            // Only a model with manualLocation true resets the banner. A null model, or
            // manualLocation false, skips it.
            BannerController.resetBanner()
        }

        // 7. Reset MotionLayout to 'start' state if needed
        if (bigWeatherMotionLayout == null || bigWeatherMotionLayout.currentState != R.id.start) {
            // Uses the currentState property, which reads the same value as getCurrentState in the
            // other cards.
            bigWeatherMotionLayout?.jumpToState(R.id.start)
        }

        // 8. Perform the notch size animation
        NotchAnimHelper.animateNotchLayout(
            context = MyAccesibilityService.context,
            cvParent = bigWeatherLayout,
            imageView = null,
            cardView = BannerController.bannerIcon,
            motionLayout = bigWeatherMotionLayout,
            viewSmall = MyAccesibilityService.backParentSmall,
            layoutId = R.id.layoutWeather,
            bgId = R.id.bgWeatherLayout,
            imgBigMusicRoundSmall = R.id.imgBigCurrentWeather,
            view2 = R.id.backParentSmall,
            view1PadR = dimen._8sdp,
            view1Size = dimen._140sdp,
            view1W_expand = dimen._7sdp,
            view1W = dimen._7sdp,
            view1H_expand = dimen._45sdp,
            view1H = dimen._45sdp,
            margin = dimen._17sdp,
            an2 = dimen._40sdp,
            animType = ExpandCollapseAnimType.ANIM_TO_EXPAND
        )

        // 9. Launch the MotionLayout transition
        NotchViewHolder.bigWeatherVisibility = 0
        NotchAnimHelper.launchMotionAnimation(
            motionLayout = bigWeatherMotionLayout,
            actualLayout = NotchViewHolder.bigWeatherVisibleLayout,
            innerLayout = NotchViewHolder.bigWeatherLayout,
            visibility = NotchViewHolder.bigWeatherVisibility,
            animId = MotionAnimEnum.PROGRESS
        )
    }

    /**
     * Flashlight card. It is the only call in this file that passes isFlashlight = true. Its inner
     * background is bgFlashLight, and layoutFlash is both the sized parent and the inner layout
     * for the launch.
     */
    suspend fun showFlash() {
        NotchViewHolder.flashVisibility = 0
        lastFlashTimestamp = SystemClock.elapsedRealtime()
        val flashMotionLayout = NotchViewHolder.flashMotionLayout
        val flashLayout = NotchViewHolder.layoutFlash
        flashMotionLayout?.setTransitionListener(null)
        flashLayout?.run {
            animate().cancel()
            clearAnimation()
            alpha = 1f
        }
        if (flashMotionLayout == null || flashMotionLayout.getCurrentState() != R.id.start) {
            flashMotionLayout?.jumpToState(R.id.start)
        }

        NotchAnimHelper.animateNotchLayout(
            MyAccesibilityService.context,
            cvParent = flashLayout,
            imageView = null,
            cardView = null,
            motionLayout = flashMotionLayout,
            viewSmall = MyAccesibilityService.backParentSmall,
            layoutId = R.id.layoutFlash,
            bgId = R.id.bgFlashLight,           // inner background view
            imgBigMusicRoundSmall = 0,
            view2 = R.id.backParentSmall,  // the notch parent
            view1PadR = 0,
            view1Size = dimen._175sdp,
            view1W_expand = dimen._90sdp,
            view1W = dimen._90sdp,
            view1H_expand = 0,
            view1H = 0,
            margin = 0,
            animType = ExpandCollapseAnimType.ANIM_TO_EXPAND,
            isFlashlight = true
        )
        NotchViewHolder.flashVisibility = 0
        NotchAnimHelper.launchMotionAnimation(
            motionLayout = flashMotionLayout,
            actualLayout = NotchViewHolder.visibleFlashLayout,
            innerLayout = NotchViewHolder.layoutFlash,
            visibility = NotchViewHolder.flashVisibility,
            animId = MotionAnimEnum.PROGRESS
        )
    }

    /**
     * Expanded notification panel. The MotionLayout height is set from the number of panel app
     * items, then the notch is sized either from the pill or from the small round notif view. It
     * launches with COMPLETED and smallNotifVisibility.
     */
    suspend fun showExpandedNotif() {
        NotchViewHolder.smallNotifVisibility = 0
        lastExpandedTimestamp = SystemClock.elapsedRealtime()
        val expandedMotion = NotchViewHolder.expandedMotionLayout
        val expandedLayout = NotchViewHolder.containerLayout
        expandedMotion?.setTransitionListener(null)
        expandedLayout?.run {
            animate().cancel()
            clearAnimation()
            alpha = 1f
        }
        if (expandedMotion == null || expandedMotion.getCurrentState() != R.id.start) {
            expandedMotion?.jumpToState(R.id.start)
        }

        val ctx = MyAccesibilityService.context
        // appItems decides both the height here and the size passed below: any items give _282sdp,
        // and none give _185sdp.
        val itemCount = NotchPanelUpdater.appItems.size
        val parentHeightDp = if (itemCount != 0) dimen._282sdp else dimen._185sdp
        val parentHeightPx = ctx?.resources?.getDimensionPixelSize(parentHeightDp) ?: 0
        val margin30dp = ctx?.resources?.getDimensionPixelSize(dimen._30sdp) ?: 0
        // If _282sdp resolved to 400 px and _30sdp to 40 px, finalHeight would be 440 px before
        // AppConstants.adjustHeight. A null context makes both parts 0.
        val finalHeight = parentHeightPx + margin30dp

        // The height field is changed in place, so requestLayout is needed for the new height to
        // take effect. A layout without layoutParams is left unchanged.
        expandedMotion?.layoutParams?.height = AppConstants.adjustHeight(finalHeight)
        expandedMotion?.requestLayout()


        // A non-zero back2SmallRoundNotif_visibility means the round view is not VISIBLE, so the
        // panel grows from the pill. At 0 it grows from the round view, and notifShown is then set
        // for showMultiNotif.
        if (MyAccesibilityService.back2SmallRoundNotif_visibility != 0) {
            if (itemCount != 0) {

                NotchAnimHelper.animateNotchLayout(
                    context = ctx,
                    cvParent = expandedLayout,
                    imageView = null,
                    cardView = null,
                    motionLayout = expandedMotion,
                    viewSmall = MyAccesibilityService.backParentSmall,
                    layoutId = R.id.layoutExpanded,
                    bgId = R.id.bgExpandedNotch,
                    imgBigMusicRoundSmall = 0,
                    view2 = R.id.backParentSmall,
                    view1PadR = 0,
                    view1Size = dimen._282sdp,
                    view1W_expand = dimen._7sdp,
                    view1W = dimen._7sdp,
                    view1H_expand = 0,
                    view1H = 0,
                    margin = 0,
                    animType = ExpandCollapseAnimType.ANIM_TO_EXPAND
                )
            } else {
                NotchAnimHelper.animateNotchLayout(
                    context = ctx,
                    cvParent = expandedLayout,
                    imageView = null,
                    cardView = null,
                    motionLayout = expandedMotion,
                    viewSmall = MyAccesibilityService.backParentSmall,
                    layoutId = R.id.layoutExpanded,
                    bgId = R.id.bgExpandedNotch,
                    imgBigMusicRoundSmall = 0,
                    view2 = R.id.backParentSmall,
                    view1PadR = 0,
                    view1Size = dimen._185sdp,
                    view1W_expand = dimen._7sdp,
                    view1W = dimen._7sdp,
                    view1H_expand = 0,
                    view1H = 0,
                    margin = 0,
                    animType = ExpandCollapseAnimType.ANIM_TO_EXPAND
                )
            }
        } else {
            if (itemCount != 0) {
                NotchAnimHelper.applyExpandCollapse(
                    context = ctx,
                    layout = expandedLayout,
                    motionLayout = expandedMotion,
                    imageView = MyAccesibilityService.back2SmallRoundNotif,
                    layoutId = R.id.layoutExpanded,
                    clipId = R.id.bgExpandedNotch,
                    frameId = 0,
                    imgRoundId = R.id.back2SmallRoundNotif,
                    twoDp = dimen._282sdp,
                    twoDpH = dimen._7sdp,
                    sixDp = dimen._7sdp,
                    sixDpH = 0,
                    marginDp = 0,
                    marginDp2 = 0,
                    animType = ExpandCollapseAnimType.ANIM_TO_EXPAND
                )
            } else {
                NotchAnimHelper.applyExpandCollapse(
                    context = ctx,
                    layout = expandedLayout,
                    motionLayout = expandedMotion,
                    imageView = MyAccesibilityService.back2SmallRoundNotif,
                    layoutId = R.id.layoutExpanded,
                    clipId = R.id.bgExpandedNotch,
                    frameId = 0,
                    imgRoundId = R.id.back2SmallRoundNotif,
                    twoDp = dimen._185sdp,
                    twoDpH = dimen._7sdp,
                    sixDp = dimen._7sdp,
                    sixDpH = 0,
                    marginDp = 0,
                    marginDp2 = 0,
                    animType = ExpandCollapseAnimType.ANIM_TO_EXPAND
                )
            }
            // Set only on the expand-from-round branch, after the size call has finished.
            AnimationState.notifShown = true
        }

        NotchViewHolder.smallNotifVisibility = 0
        NotchAnimHelper.launchMotionAnimation(
            motionLayout = expandedMotion,
            actualLayout = NotchViewHolder.expandedVisibleLayout,
            innerLayout = NotchViewHolder.containerLayout,
            visibility = NotchViewHolder.smallNotifVisibility,
            animId = MotionAnimEnum.COMPLETED
        )
    }

    /**
     * Screen recording card. Before the reset jump it makes the big layout and the remote frame
     * VISIBLE again. The notch size depends on whether FloatingNotifService has a custom view, and
     * the card launches with COMPLETED.
     */
    suspend fun showScreenRecording() {
        NotchViewHolder.screenRecordingVisibility = 0
        lastScreenRecordingTimestamp = SystemClock.elapsedRealtime()
        val screenMotion = NotchViewHolder.screenRecordingMotion
        val screenLayout = NotchViewHolder.screenRecordingLayout
        screenMotion?.setTransitionListener(null)
        screenLayout?.run {
            animate().cancel()
            clearAnimation()
            alpha = 1f
        }
        // the end of an earlier recording (clearScreenRecordingLayouts) hid the panel's content
        NotchViewHolder.bigScreenRecordingLayout?.visibility = View.VISIBLE
        NotchViewHolder.screenRecordingRemoteFrame?.visibility = View.VISIBLE
        if (screenMotion == null || screenMotion.getCurrentState() != R.id.start) {
            screenMotion?.jumpToState(R.id.start)
        }

        // The choice reads FloatingNotifService.hasCustomView once, when this method runs: true
        // gives _100sdp and false gives _70sdp. The result is passed as view1Size.
        val expansionDp: Int =
            if (FloatingNotifService.hasCustomView) {
                dimen._100sdp
            } else {
                dimen._70sdp
            }

        NotchAnimHelper.animateNotchLayout(
            context = MyAccesibilityService.context,
            cvParent = screenLayout,
            imageView = null,
            cardView = null,
            motionLayout = screenMotion,
            viewSmall = MyAccesibilityService.backParentSmall,
            layoutId = R.id.layoutScreenRecording,
            bgId = R.id.bgScreenRecording,
            imgBigMusicRoundSmall = 0,              // no image view
            view2 = R.id.backParentSmall,     // the notch parent
            view1PadR = 0,
            view1Size = expansionDp,
            view1W_expand = dimen._7sdp,
            view1W = dimen._7sdp,
            view1H_expand = 0,
            view1H = 0,
            margin = 0,
            animType = ExpandCollapseAnimType.ANIM_TO_EXPAND
        )

        NotchViewHolder.screenRecordingVisibility = 0
        NotchAnimHelper.launchMotionAnimation(
            motionLayout = screenMotion,
            actualLayout = NotchViewHolder.visibleScreenRecordingLayout,
            innerLayout = NotchViewHolder.screenRecordingLayout,
            visibility = NotchViewHolder.screenRecordingVisibility,
            animId = MotionAnimEnum.COMPLETED
        )
    }

    /**
     * Feature highlights card. It follows the common pattern with a fixed _156sdp size,
     * featureHighlightsVisibility as its flag and a PROGRESS launch.
     */
    suspend fun showFeatureHighlights() {
        NotchViewHolder.featureHighlightsVisibility = 0
        lastFeatureHighlightsTimestamp = SystemClock.elapsedRealtime()
        val featureMotion = NotchViewHolder.featureHighlightsMotionLayout
        val featureLayout = NotchViewHolder.featureHighlightsLayout
        featureMotion?.setTransitionListener(null)
        featureLayout?.run {
            animate().cancel()
            clearAnimation()
            alpha = 1f
        }
        if (featureMotion == null || featureMotion.getCurrentState() != R.id.start) {
            featureMotion?.jumpToState(R.id.start)
        }

        NotchAnimHelper.animateNotchLayout(
            context = MyAccesibilityService.context,
            cvParent = featureLayout,
            imageView = null,
            cardView = null,
            motionLayout = featureMotion,
            viewSmall = MyAccesibilityService.backParentSmall,
            layoutId = R.id.layoutFeatureHighlights,
            bgId = R.id.bgFeatureHighlightsLayout,
            imgBigMusicRoundSmall = 0,
            view2 = R.id.backParentSmall,
            view1PadR = 0,
            view1Size = dimen._156sdp,
            view1W_expand = dimen._7sdp,
            view1W = dimen._7sdp,
            view1H_expand = 0,
            view1H = 0,
            margin = 0,
            animType = ExpandCollapseAnimType.ANIM_TO_EXPAND
        )
        NotchViewHolder.featureHighlightsVisibility = 0
        NotchAnimHelper.launchMotionAnimation(
            motionLayout = featureMotion,
            actualLayout = NotchViewHolder.featureHighlightsVisibleLayout,
            innerLayout = NotchViewHolder.featureHighlightsLayout,
            visibility = NotchViewHolder.featureHighlightsVisibility,
            animId = MotionAnimEnum.PROGRESS
        )
    }

    /**
     * Telephony counterpart of showOtherCallOngoing. It uses the same smallCall-to-bigCall setup,
     * resizeCallLayouts and setupMotionListener, but on callEndMotion with alarmCard as the card
     * reset here. callEndVisibility is passed as stored; this method writes neither it nor
     * alarmCardVisibility.
     */
    suspend fun showTelyCallExpanded() {
        lastTelyCallTimestamp = SystemClock.elapsedRealtime()
        val callEndMotion = NotchViewHolder.callEndMotion
        val callLayout = NotchViewHolder.alarmCard
        callEndMotion?.setTransitionListener(null)
        callLayout?.run {
            animate().cancel()
            clearAnimation()
            alpha = 1f
        }

        // As in the ongoing other-call card, the rest state is smallCall and a null motion layout
        // skips the jump.
        if (callEndMotion == null || callEndMotion.getCurrentState() != R.id.smallCall) {
            callEndMotion?.jumpToState(R.id.smallCall)
        }

        updateCutCallFlag()

        // Set after the jump so the transition starts at smallCall. Progress 0 holds it there
        // until the listener set up below drives it.
        callEndMotion?.setTransition(R.id.smallCall, R.id.bigCall)
        callEndMotion?.progress = 0f

        val ctx = MyAccesibilityService.context
        NotchAnimHelper.resizeCallLayouts(
            context = ctx,
            motionLayout = callEndMotion,
            layoutContainer = MyAccesibilityService.backParentSmall,
            callViewId = R.id.bgInnerTelyCallOngoingEndLayout,
            heightDimenRes = dimen._61sdp,
            startMarginDimen = dimen._9sdp,
            endMarginDimen = dimen._9sdp
        )

        NotchAnimHelper.setupMotionListener(
            motionLayout = callEndMotion,
            actualLayout = NotchViewHolder.callEndVisibleLayout,
            innerLayout = NotchViewHolder.callEndBackground,
            visibility = NotchViewHolder.callEndVisibility
        )
    }

    /**
     * alarmCardVisibility is set to 0 and passed as this launch's visibility value, after being
     * re-set following the suspending size call.
     */
    suspend fun showRelSmallTelyCall() {
        // Resets the same callEndMotion as showTelyCallExpanded, but to start instead of
        // smallCall. It then takes the common size-and-launch path with relSmallTelyCallLayout and
        // callEndVisibleLayout.
        lastTelyCallTimestamp = SystemClock.elapsedRealtime()
        NotchViewHolder.alarmCardVisibility = 0

        val callEndMotion = NotchViewHolder.callEndMotion
        val callLayout = NotchViewHolder.alarmCard
        callEndMotion?.setTransitionListener(null)
        callLayout?.run {
            animate().cancel()
            clearAnimation()
            alpha = 1f
        }

        if (callEndMotion == null || callEndMotion.getCurrentState() != R.id.start) {
            callEndMotion?.jumpToState(R.id.start)
        }
        updateCutCallFlag()


        NotchAnimHelper.animateNotchLayout(

            context = MyAccesibilityService.context,
            cvParent = callLayout,
            imageView = null,
            cardView = null,
            motionLayout = callEndMotion,
            viewSmall = MyAccesibilityService.backParentSmall,
            layoutId = R.id.relSmallTelyCallLayout,
            bgId = R.id.bgInnerTelyCallOngoingEndLayout,
            imgBigMusicRoundSmall = 0,
            view2 = R.id.backParentSmall,
            view1PadR = 0,
            view1Size = dimen._61sdp,
            view1W_expand = dimen._7sdp,
            view1W = dimen._7sdp,
            view1H_expand = 0,
            view1H = 0,
            margin = 0,
            animType = ExpandCollapseAnimType.ANIM_TO_EXPAND
        )

        NotchViewHolder.alarmCardVisibility = 0

        NotchAnimHelper.launchMotionAnimation(
            motionLayout = callEndMotion,
            actualLayout = NotchViewHolder.callEndVisibleLayout,
            innerLayout = callLayout,
            visibility = NotchViewHolder.alarmCardVisibility,
            animId = MotionAnimEnum.PROGRESS
        )
    }

    /**
     * Telephony cut-call card. Unlike showCutCall, it opens the preferences itself when none are
     * cached and sets the cut card's visibility from the preference. It then squares the card to
     * the notch thickness, refreshes isPending and runs telyCallWaveMotion.
     */
    suspend fun showTelyCutCall() {
        NotchViewHolder.alarmCardVisibility = 0
        lastTelyCallTimestamp = SystemClock.elapsedRealtime()
        val telyWaveMotion = NotchViewHolder.telyCallWaveMotion
        val callLayout = NotchViewHolder.alarmCard
        telyWaveMotion?.setTransitionListener(null)
        callLayout?.run {
            animate().cancel()
            clearAnimation()
            alpha = 1f
        }
        if (telyWaveMotion == null || telyWaveMotion.getCurrentState() != R.id.start) {
            telyWaveMotion?.jumpToState(R.id.start)
        }

        val ctx = MyAccesibilityService.context

        // Opens the preferences only when none are cached: the credential-encrypted time_pref_key
        // file once UserManager reports the user unlocked, and the device-protected copy before
        // that. Whichever file is cached first is kept by this path. Any exception leaves the
        // cache as it was, and a null context skips the block.
        if (ctx != null) {
            try {
                if (PopupSettingsStore.permissionPrefs == null) {
                    val userManager = ctx.getSystemService(Context.USER_SERVICE) as? UserManager
                    PopupSettingsStore.permissionPrefs = if (userManager?.isUserUnlocked == true) {
                        ctx.getSharedPreferences(
                            "time_pref_key",
                            Context.MODE_PRIVATE
                        )
                    } else {
                        ctx.createDeviceProtectedStorageContext()
                            ?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    }
                }
            } catch (_: Exception) {}
        }

        // Same default as showCutCall: true when the prefs are missing, the read throws or the key
        // is absent.
        val showSmallLayout = try {
            PopupSettingsStore.permissionPrefs?.getBoolean("key_show_cutcall_small_ongoing", true) ?: true
        } catch (_: Exception) { true }

        // Show or hide the cut-call card and pick the matching collapse size
        val baseViewSize = if (showSmallLayout) {
            // Here the preference also drives the card: a VISIBLE card goes with a _50sdp width,
            // and a GONE card with _75sdp.
            NotchViewHolder.telyCallCutCard?.visibility = View.VISIBLE
            dimen._50sdp
        } else {
            NotchViewHolder.telyCallCutCard?.visibility = View.GONE
            dimen._75sdp
        }
        // Checked on Dispatchers.IO. Portrait picks backParentSmall's height and landscape its
        // width as the square size below.
        val callCheck = withContext(Dispatchers.IO) { AnimationState.isPortrait(ctx) }

        // Sizing still runs when the card was just set GONE; it only changes layout params and
        // skips both views when the parent size is 0.
        applyLayoutParams(
            ctx,
            NotchViewHolder.telyCallCutCard,
            NotchViewHolder.telyCallCutIcon,
            if (callCheck) MyAccesibilityService.backParentSmall?.height ?: 0
            else MyAccesibilityService.backParentSmall?.width ?: 0,
            false
        )

        updateCutCallFlag()

        // view1W and view1W_expand both take baseViewSize, so a GONE cut card makes the collapsed
        // wave layout wider.
        NotchAnimHelper.animateNotchLayout(
            context = MyAccesibilityService.context,
            cvParent = callLayout,
            imageView = null,
            cardView = null,
            motionLayout = telyWaveMotion,
            viewSmall = MyAccesibilityService.backParentSmall,
            layoutId = R.id.relSmallTelyCallLayout,
            bgId = R.id.bgInnerTelyCallOngoingWaveLayout,
            imgBigMusicRoundSmall = 0,
            view2 = R.id.backParentSmall,
            view1PadR = 0,
            view1Size = dimen._28sdp,
            view1W_expand = baseViewSize,
            view1W = baseViewSize,
            view1H_expand = 0,
            view1H = 0,
            margin = 0,
            animType = ExpandCollapseAnimType.ANIM_TO_EXPAND
        )

        NotchViewHolder.alarmCardVisibility = 0

        NotchAnimHelper.launchMotionAnimation(
            motionLayout = telyWaveMotion,
            actualLayout = NotchViewHolder.telyCallWaveVisibleLayout,
            innerLayout = callLayout,
            visibility = NotchViewHolder.alarmCardVisibility,
            animId = MotionAnimEnum.PROGRESS
        )
    }

    /**
     * Telephony incoming-call card. It runs callMotionLayout with bigNotifRoot as both the sized
     * parent and the inner layout, and visibleCallLayout as the visible layout. musicVisibility
     * serves as its visibility field.
     */
    suspend fun showCall() {
        lastCallTimestamp = SystemClock.elapsedRealtime()
        NotchViewHolder.musicVisibility = 0
        val callMotion = NotchViewHolder.callMotionLayout
        val callLayout = NotchViewHolder.bigNotifRoot
        callMotion?.setTransitionListener(null)
        callLayout?.run {
            animate().cancel()
            clearAnimation()
            alpha = 1f
        }
        if (callMotion == null || callMotion.getCurrentState() != R.id.start) {
            callMotion?.jumpToState(R.id.start)
        }
        updateCutCallFlag()

        NotchAnimHelper.animateNotchLayout(
            context = MyAccesibilityService.context,
            cvParent = callLayout,
            imageView = null,
            cardView = null,
            motionLayout = callMotion,
            viewSmall = MyAccesibilityService.backParentSmall,
            layoutId = R.id.layoutCall,
            bgId = R.id.bgCallIncomeNotch,
            imgBigMusicRoundSmall = 0,
            view2 = R.id.backParentSmall,
            view1PadR = 0,
            view1Size = dimen._61sdp,
            view1W_expand = dimen._9sdp,
            view1W = dimen._9sdp,
            view1H_expand = 0,
            view1H = 0,
            margin = 0,
            animType = ExpandCollapseAnimType.ANIM_TO_EXPAND
        )
        NotchViewHolder.musicVisibility = 0
        NotchAnimHelper.launchMotionAnimation(
            motionLayout = callMotion,
            actualLayout = NotchViewHolder.visibleCallLayout,
            innerLayout = NotchViewHolder.bigNotifRoot,
            visibility = NotchViewHolder.musicVisibility,
            animId = MotionAnimEnum.PROGRESS
        )
    }

    /**
     * Stop-watch card, shown only when NotchSettingsLoader(19, context) loads true on
     * Dispatchers.IO. bindStopWatchViews runs before the flag, the timestamp and the view reads,
     * so a false check leaves every stop-watch field untouched.
     */
    suspend fun showStopWatch(context: Context) {
        val shouldShow: Boolean = withContext(Dispatchers.IO) { NotchSettingsLoader(19, context).load() as Boolean }
        if (!shouldShow) return

        // 2. Bind the stop-watch views
        NotchViewHolder.bindStopWatchViews(context)
        NotchViewHolder.stopWatchVisibility = 0
        lastStopWatchTimestamp = SystemClock.elapsedRealtime()
        val stopWatchMotionLayout = NotchViewHolder.stopWatchMotionLayout
        val stopWatchLayout = NotchViewHolder.stopWatchLayout

        // 3. Cleanup previous listeners and animations
        stopWatchMotionLayout?.setTransitionListener(null)
        stopWatchLayout?.run {
            animate().cancel()
            clearAnimation()
            alpha = 1f
        }

        // 4. Ensure MotionLayout starts from the correct state
        if (stopWatchMotionLayout == null || stopWatchMotionLayout.getCurrentState() != R.id.start) {
            stopWatchMotionLayout?.jumpToState(R.id.start)
        }

        // 5. Perform the expansion animation
        NotchAnimHelper.animateNotchLayout(
            context = MyAccesibilityService.context,
            cvParent = stopWatchLayout,
            imageView = null,
            cardView = null,
            motionLayout = stopWatchMotionLayout,
            viewSmall = MyAccesibilityService.backParentSmall,
            layoutId = R.id.layoutStopWatch,
            bgId = R.id.bgStopWatchNotch,
            imgBigMusicRoundSmall = R.id.imgClockIcon,    // clock icon
            view2 = R.id.backParentSmall,                 // notch parent
            view1PadR = dimen._4sdp,
            view1Size = dimen._62sdp,
            view1W_expand = dimen._7sdp,
            view1W = dimen._7sdp,
            view1H_expand = dimen._33sdp,
            view1H = dimen._33sdp,
            margin = dimen._7sdp,
            animType = ExpandCollapseAnimType.ANIM_TO_EXPAND
        )

        // 6. Launch the MotionLayout animation
        NotchViewHolder.stopWatchVisibility = 0
        // Written to 0 again just before this launch, as in the other cards, because the size call
        // above suspends and this holder field is shared.
        NotchAnimHelper.launchMotionAnimation(
            motionLayout = stopWatchMotionLayout,
            actualLayout = NotchViewHolder.visibleStopWatchLayout,
            innerLayout = NotchViewHolder.stopWatchLayout,
            visibility = NotchViewHolder.stopWatchVisibility,
            animId = MotionAnimEnum.PROGRESS
        )
    }

}
