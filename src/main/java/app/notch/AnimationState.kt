package app.notch

import android.app.KeyguardManager
import android.content.Context
import android.content.res.Configuration
import android.graphics.Color
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.view.MotionEvent
import android.view.View
import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.activity.NotchByAppColorActivity
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Animation and presence flags of the island shared by the notch views: which groups are shown,
 * the time stamps of the last interactions and the small helpers that hide or restart groups.
 */
object AnimationState {

    private val mainScope = CoroutineScope(Dispatchers.Main)

    /** elapsedRealtime of the last small-layout change; -1 means no auto hide is pending. */
    @JvmField var lastTimestamp = -1L
    @JvmField var lastInteractionTime = 0L
    @JvmField var lastResizeTime = 0L
    @JvmField var lastCancelTime = 0L
    @JvmField var lastMediaTime = 0L
    @JvmField var startTime = 0L

    @JvmField var isAnimating = false
    @JvmField var isRunning = false
    @JvmField var isBusy = false
    @JvmField var isActive = false
    @JvmField var initialized = false
    @JvmField var notchLocked = false
    @JvmField var isScreenLocked = false
    @JvmField var keepTranslation = false
    @JvmField var fastTransition = false
    @JvmField var forceRefresh = false
    @JvmField var animationFlag = false
    @JvmField var bigMusicMode = false
    @JvmField var connected = false

    @JvmField var torchOn = false
    @JvmField var notifShown = false
    @JvmField var notifActive = false
    @JvmField var notifAutoHide = false
    @JvmField var notifStateFlag = false
    @JvmField var singleNotifActive = false
    @JvmField var callActive = false
    @JvmField var callEndActive = false
    @JvmField var musicActive = false

    @JvmField var handler: Handler? = null
    @JvmField var hideRunnable: Runnable? = null

    /** Bluetooth devices currently connected, newest first. */
    @JvmField val connectedDevices: MutableList<Any?> = ArrayList()

    /** Style applied to each themed layout; null means "not styled yet". */
    @JvmField val layoutStates: MutableMap<View?, Any?> = LinkedHashMap()

    /** Close button belonging to each panel attached with [attachLayout]. */
    @JvmField val closeButtonMap: MutableMap<View?, View?> = LinkedHashMap()

    /** Touches on a panel background are consumed so they don't reach the views below. */
    @JvmField val bgTouchListener = View.OnTouchListener { _: View?, event: MotionEvent? ->
        if (event?.action == MotionEvent.ACTION_DOWN) {
            lastInteractionTime = SystemClock.elapsedRealtime()
        }
        true
    }

    fun initialize() {
        if (handler == null) handler = Handler(Looper.getMainLooper())
        lastTimestamp = -1L
        isAnimating = false
    }

    fun setInitialized(value: Boolean) { initialized = value }
    fun setAnimating(value: Boolean) { isAnimating = value }
    fun setRunning(value: Boolean) { isRunning = value }
    fun setBusy(value: Boolean) { isBusy = value }
    fun setNotchLocked(value: Boolean) { notchLocked = value }
    fun updateState(active: Boolean) { isActive = active }
    fun updateConnectionState(value: Boolean) { connected = value }

    /** Re-reads the keyguard so [isScreenLocked] matches the device. */
    fun refreshState() {
        isScreenLocked = isLockScreenShowing
    }

    val isLockScreenShowing: Boolean
        get() {
            val km = MyAccesibilityService.context?.getSystemService(Context.KEYGUARD_SERVICE) as? KeyguardManager
            return km?.isKeyguardLocked ?: false
        }

    fun isContextReady(context: Context?): Boolean =
        context != null && MyAccesibilityService.isServiceRunning()

    fun isNotchActive(): Boolean =
        MyAccesibilityService.isServiceRunning() && MyAccesibilityService.mFloatingSmallView != null

    fun isNotchAllowed(context: Context?): Boolean =
        context != null && !(notchLocked && isScreenLocked)

    /** The island lies horizontal (its length is its width, its thickness its height): every orientation but landscape. */
    fun isHorizontal(context: Context?): Boolean =
        context?.resources?.configuration?.orientation != Configuration.ORIENTATION_LANDSCAPE

    fun isPortrait(context: Context?): Boolean = isHorizontal(context)

    /** Background and text colour the user picked for the island (big or small notch). */
    fun getThemeColors(big: Boolean): Pair<Int, Int> {
        val ctx = MyAccesibilityService.context
        val bg = parse(PreferenceStore.getString(ctx, "NotchColor", "#000000"), Color.BLACK)
        val text = parse(PreferenceStore.getString(ctx, "NotchTextColor", "#FFFFFF"), Color.WHITE)
        return Pair(bg, text)
    }

    private fun parse(value: String?, fallback: Int): Int =
        try { Color.parseColor(value) } catch (e: Exception) { fallback }

    /** Colours a themed layout with the island background and marks it styled. */
    fun applyStyle(context: Context?, big: Boolean, layout: View?) {
        layout ?: return
        val (bg, _) = getThemeColors(big)
        layout.background?.mutate()?.setTint(bg)
        layoutStates[layout] = bg
    }

    /** Styles a panel and wires its close button (when mapped) to hide the panel. */
    fun attachLayout(context: Context?, big: Boolean, layout: View?) {
        layout ?: return
        applyStyle(context, big, layout)
        layout.setOnTouchListener(bgTouchListener)
        closeButtonMap[layout]?.setOnClickListener { layout.visibility = View.GONE }
    }

    fun prepareAnimation() {
        isAnimating = true
        startTime = SystemClock.elapsedRealtime()
    }

    fun settleAnimation() {
        isAnimating = false
    }

    /**
     * Colours the card of the shown notification with its app's colour: the one picked for the app,
     * else (automatic colour by app) its icon's, as the by-app colour list shows them.
     */
    fun applyPending() {
        val data = MyAccesibilityService.latestNotificationList?.firstOrNull() ?: return
        val color = ColorParseTask(data.pkgname).parse()
            ?: NotchByAppColorActivity.getDominantColor(data.icon ?: return, getThemeColors(true).first)
        NotchViews.singleNotifSizeLayout?.background?.mutate()?.setTint(color)
    }

    fun settleState() {
        isBusy = false
    }

    fun finishState() {
        isActive = false
        isBusy = false
    }

    suspend fun resetState(context: Context? = null) {
        isAnimating = false
        isBusy = false
        notifActive = false
        singleNotifActive = false
        lastTimestamp = -1L
    }

    fun clearState() {
        notifShown = false
        notifActive = false
        notifStateFlag = false
    }

    fun reset() {
        isAnimating = false
        isActive = false
        fastTransition = false
        keepTranslation = false
    }

    fun resetAnimation() {
        isAnimating = false
        startTime = 0L
    }

    fun resetNotification() {
        notifActive = false
        notifShown = false
    }

    fun resetSingleNotification() {
        singleNotifActive = false
    }

    fun hideNotifViews() {
        MyAccesibilityService.relSmallNotifLayout?.visibility = View.GONE
        MyAccesibilityService.relSmallNotifLayout_visibility = View.GONE
        notifShown = false
    }

    fun hideSingleNotifViews() {
        MyAccesibilityService.back2SmallRoundNotif?.visibility = View.GONE
        MyAccesibilityService.back2SmallRoundNotif_visibility = View.GONE
    }

    fun closeTimer() {
        mainScope.launch { NotchStateManager.checkTimerLayout() }
    }

    fun closeStopwatch() {
        mainScope.launch { NotchStateManager.checkStopWatchLayout() }
    }

    fun hideAlarm() {
        mainScope.launch { NotchStateManager.checkAlarmLayout() }
    }

    fun prepareAlarmAnimation() {
        lastTimestamp = SystemClock.elapsedRealtime()
    }

    fun expandAlarm() {
        mainScope.launch { NotchStateManager.showAlarmLayout() }
    }

    fun showAlarmContent() {
        NotchViews.alarmCard?.visibility = View.VISIBLE
    }

    fun resetAlarmAnimation() {
        NotchViews.alarmCard?.animate()?.cancel()
        NotchViews.alarmCard?.alpha = 0f
    }

    fun animateAlarm() {
        NotchViews.alarmCard?.animate()?.alpha(1f)?.setDuration(300L)?.start()
    }

    /** Shows the flashy border view around the screen. */
    fun startBorderAnimation() {
        MyAccesibilityService.viewFlashyBorder?.visibility = View.VISIBLE
    }

    /** Re-applies the border settings by hiding the border until it is drawn again. */
    fun refreshBorder(context: Context?) {
        if (context == null) return
        MyAccesibilityService.viewFlashyBorder?.visibility = View.GONE
        MyAccesibilityService.viewFlashyBorder?.invalidate()
    }

    /** Re-lays out the island after a settings change. */
    suspend fun refresh(context: Context?) {
        context ?: return
        NotchLayoutHolder.updateLayout(context)
    }

    suspend fun refreshFloatingView(context: Context?) {
        refresh(context)
        MyAccesibilityService.mFloatingSmallView?.requestLayout()
        MyAccesibilityService.mFloatingBigView?.requestLayout()
    }

    suspend fun runAnimation(context: Context? = MyAccesibilityService.context) {
        forceRefresh = true
        refreshFloatingView(context)
    }

    /**
     * Shows or hides [layout] for the view tagged [tag]; the continuation form lets
     * LayoutAnimContinuation resume it, with null arguments meaning "keep the saved ones".
     */
    fun animate(tag: String?, visible: Boolean, layout: android.widget.RelativeLayout?, continuation: kotlin.coroutines.Continuation<Any?>): Any? {
        val saved = continuation as? LayoutAnimContinuation
        val target = layout ?: saved?.layout
        val show = if (layout == null && saved != null) saved.isVisible else visible
        target?.visibility = if (show) View.VISIBLE else View.GONE
        lastTimestamp = SystemClock.elapsedRealtime()
        return Unit
    }
}
