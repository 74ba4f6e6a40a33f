package app.notch

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.os.UserManager
import android.util.DisplayMetrics
import android.view.Gravity
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import app.callhistory.MultiCaseSuspendLambda
import app.keywords.PreferenceStore
import app.keywords.PopupSettingsStore
import app.notch.AppConstants
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.jvm.internal.Ref
import kotlin.math.roundToInt

object NotchController {

    /**
     * If disabling or relaying the notch throws, the method returns early. The touch view and the
     * groups below are then left as they are.
     */
    suspend fun hideNotch(context: Context, b: Boolean) {
        try {
            NotchState.setNotchEnabled(false)
            MyAccesibilityService.layoutCollapsed?.visibility = View.INVISIBLE
            // The stored visibility flag is updated even when the view is null, because later
            // checks read these flags instead of the views.
            MyAccesibilityService.layoutCollapsed_visibility = View.INVISIBLE

            updateNotchLayout(context, b)

        }catch (e: Exception){
            return
        }
        try {
            MyAccesibilityService.touchView?.visibility = View.GONE

            ViewVisibility.hideKAnimation()
            ViewVisibility.hideJ0Group()
            ViewVisibility.hideR0Group()
            ViewVisibility.hideV1Group()
            ViewVisibility.hideE2Group()
            ViewVisibility.hideU2Group()
            ViewVisibility.hideV3Group()
            ViewVisibility.hideP3Group()
            ViewVisibility.hideByMode(3)
            ViewVisibility.hideA4Group()
            ViewVisibility.hideN4Group()
            ViewVisibility.hideV4Group()
            ViewVisibility.hideF4Group()
            ViewVisibility.hideR4Group()
            ViewVisibility.hideD5Group()
            ViewVisibility.hideY5Animation()
        }catch (e: Exception){

        }
    }

    /**
     * When isVisible is false the small window is collapsed and its small layouts are rechecked.
     * When it is true the notch is sized and placed for portrait and the big view is positioned.
     * Every step swallows its own exceptions.
     */
    suspend fun updateNotchLayout(mContext:Context, isVisible: Boolean) {

        // These two settings are read before the try block because the checks after it still need
        // them when layout fails.
        val autoHideAtUnused = withContext(Dispatchers.IO) { SettingsLoader(4, mContext).run() } as Boolean
        val clickableWhileAutoHide = withContext(Dispatchers.IO) { SettingsLoader(5, mContext).run() } as Boolean

        try {
            val mCutoutShape = (withContext(Dispatchers.IO) { SettingsLoader(7, mContext).run() } as Number).toInt()

            // An IntRef is used so that MultiCaseSuspendLambda and DpOffsetApplier share one
            // mutable value. It starts at 15 dp and is -8 when the cutout shape is 2.
            val dpOffset = Ref.IntRef()
            dpOffset.element = 15
            if (mCutoutShape == 2) {
                dpOffset.element = -8
            }

            val mNotchTopOffset = withContext(Dispatchers.IO) { PreferenceStore.getInt(mContext, dpOffset.element, "y_coordinate") }
            val mScreenHeight = (withContext(Dispatchers.IO) { SettingsLoader(8, mContext).run() } as Number).toInt()
            MyAccesibilityService.backParentSmall?.updateForRotation()
            // The island takes the colour picked for the app in front, else the stored notch colour.
            try {
                val notchColor = withContext(Dispatchers.IO) { ColorParseTask(currentPackage).parse() ?: Color.parseColor(loadNotchColor()) }
                MyAccesibilityService.backParentSmall?.backgroundTintList = ColorStateList.valueOf(notchColor)
                // and the notch border switched on on DisplayActivity, in its colour
                val borderOn = withContext(Dispatchers.IO) { SettingsLoader(18, mContext).run() } as Boolean
                MyAccesibilityService.backParentSmall?.setBorderColor(Color.parseColor(withContext(Dispatchers.IO) { SettingsLoader(23, mContext).run() } as String))
                MyAccesibilityService.backParentSmall?.setBorderWidth(if (borderOn) 1f else 0f)
            } catch (e: Exception) {
            }

            if (!isVisible) {
                try {
                    val collapsedIv = MyAccesibilityService.collapsed_iv
                    // Resizing is skipped only when auto-hide and clickable-while-hidden are both
                    // on and animationStartTime is -1. Here the width is the stored thickness
                    // (dimenFromContext, "notchHeight") and the height is the stored notchWidth.
                    if (collapsedIv != null && (!autoHideAtUnused || !clickableWhileAutoHide || NotchState.animationStartTime != -1L)) {
                        val mCollapsedWidth = AppConstants.dimenFromContext(mContext)
                        val int =
                            PreferenceStore.getInt(mContext, AppConstants.defaultNotchWidth, "notchWidth")
                        collapsedIv.layoutParams?.width = mCollapsedWidth
                        collapsedIv.layoutParams?.height = int
                        collapsedIv.requestLayout()
                    }

                    // Only the landscape rotations are placed here. In ROTATION_90, y is the
                    // negated screen height. Other rotations leave the small params as they were.
                    val rotation = MyAccesibilityService.mWindowManager?.defaultDisplay?.rotation
                    if (rotation == Surface.ROTATION_270){

                        MyAccesibilityService.floatingSmallParams?.gravity = Gravity.END or Gravity.CENTER_VERTICAL
                        MyAccesibilityService.floatingSmallParams?.x = mNotchTopOffset
                        MyAccesibilityService.floatingSmallParams?.y = mScreenHeight
                    }else if (MyAccesibilityService.mWindowManager?.defaultDisplay?.rotation == Surface.ROTATION_90){

                        MyAccesibilityService.floatingSmallParams?.gravity = Gravity.START or Gravity.CENTER_VERTICAL
                        MyAccesibilityService.floatingSmallParams?.x = mNotchTopOffset
                        MyAccesibilityService.floatingSmallParams?.y = mScreenHeight * -1
                    }

                    val metrics = DisplayMetrics()
                    MyAccesibilityService.mWindowManager?.defaultDisplay?.getMetrics(metrics)


                    MyAccesibilityService.mWindowManager?.updateViewLayout(
                        MyAccesibilityService.mFloatingSmallView,
                        MyAccesibilityService.floatingSmallParams
                    )

                    NotchStateManager.hideBack2SmallRoundNotif()
                    NotchStateManager.hideBack3SmallRoundMusic()
                    NotchStateManager.hideSmallNotifLayout()



                    NotchStateManager.checkMapLayout()
                    NotchStateManager.hideRoundNotif()
                    NotchStateManager.checkMusicLayout()
                    NotchStateManager.checkAlarmLayout()
                    NotchStateManager.checkTorchLayout()
                    NotchStateManager.checkScreenRecordLayout()
                    NotchStateManager.checkTimerLayout()
                    NotchStateManager.checkStopWatchLayout()
                    NotchStateManager.checkTorchHide()
                } catch (e: Exception) {
                }
                try {
                    // The 300 ms delay gives the offset update time to apply before the visibility
                    // checks below.
                    withContext(Dispatchers.Default, DpOffsetApplier(dpOffset, null))
                    delay(300L)
                } catch (e: Exception) {
                }
            } else {
                try {
                    val collapsedIv = MyAccesibilityService.collapsed_iv
                    if (collapsedIv != null) {
                        val notchWidth =
                            PreferenceStore.getInt(mContext, AppConstants.defaultNotchWidth, "notchWidth")
                        val collapsedSize = AppConstants.dimenFromContext(mContext)
                        val isExpandable = withContext(Dispatchers.IO) { SmallNotchExpandPrefQuery() }

                        if (!autoHideAtUnused || !clickableWhileAutoHide || NotchState.animationStartTime != -1L) {
                            // a small layout is showing, so the collapsed notch is widened
                            if ((MyAccesibilityService.imgScreenLock_visibility == View.VISIBLE
                                        || MyAccesibilityService.reSmallMapLayout_visibility == View.VISIBLE
                                        || MyAccesibilityService.relSmallMusicLayout_visibility == View.VISIBLE
                                        || MyAccesibilityService.relSmallAlarmLayout_visibility == View.VISIBLE
                                        || MyAccesibilityService.relSmallStopWatchLayout_visibility == View.VISIBLE
                                        || MyAccesibilityService.relSmallTimerLayout_visibility == View.VISIBLE
                                        || MyAccesibilityService.relSmallTorchLayout_visibility == View.VISIBLE
                                        || MyAccesibilityService.relSmallScreenRecordLayout_visibility == View.VISIBLE
                                        || SmallIconLayout.visibility == View.VISIBLE) && isExpandable
                            ) {
                                // The expanded width is based on defaultNotchWidth, not the user's
                                // notchWidth. A default of 100 gives 125, truncated by toInt.
                                collapsedIv.layoutParams?.width = (AppConstants.defaultNotchWidth * 1.25).toInt()
                            } else {
                                collapsedIv.layoutParams?.width = notchWidth
                            }
                            collapsedIv.layoutParams?.height = collapsedSize
                            collapsedIv.requestLayout()
                        }

                        val layoutParams = MyAccesibilityService.back2SmallRoundNotif?.layoutParams
                        layoutParams?.width = collapsedSize
                        layoutParams?.height = collapsedSize
                        // The same LayoutParams object is given to both round views, so a later
                        // change to one view's params also changes the other's.
                        MyAccesibilityService.back2SmallRoundNotif?.layoutParams = layoutParams
                        MyAccesibilityService.back3SmallRoundMusic?.layoutParams = layoutParams

                        val rotation = MyAccesibilityService.mWindowManager?.defaultDisplay?.rotation
                        // Portrait rotations use the screen height as x and the offset as y.
                        // ROTATION_180 anchors at BOTTOM with x negated.
                        if (rotation == Surface.ROTATION_0) {
                            MyAccesibilityService.floatingSmallParams?.gravity = Gravity.TOP
                            MyAccesibilityService.floatingSmallParams?.x = mScreenHeight
                            MyAccesibilityService.floatingSmallParams?.y = mNotchTopOffset
                        } else if (MyAccesibilityService.mWindowManager?.defaultDisplay?.rotation == Surface.ROTATION_180) {
                            MyAccesibilityService.floatingSmallParams?.gravity = Gravity.BOTTOM
                            MyAccesibilityService.floatingSmallParams?.x = mScreenHeight * -1
                            MyAccesibilityService.floatingSmallParams?.y = mNotchTopOffset
                        }

                        MyAccesibilityService.mWindowManager?.updateViewLayout(
                            MyAccesibilityService.mFloatingSmallView,
                            MyAccesibilityService.floatingSmallParams
                        )
                    }
                } catch (e: Exception) {
                }
                try {
                    // With cutout shape 2, a negative offset is pinned to -8, the same value used
                    // for dpOffset above.
                    if (mNotchTopOffset < 0 && mCutoutShape == 2) {
                        MyAccesibilityService.floatingBigParams?.y = -8
                    } else {
                        MyAccesibilityService.floatingBigParams?.y = mNotchTopOffset
                    }
                    MyAccesibilityService.floatingBigParams?.gravity = Gravity.TOP
                    // On wide screens the big view takes 70% of the width, so a width of 2000
                    // gives 1400. Otherwise it fills the parent.
                    MyAccesibilityService.floatingBigParams?.width =
                        if (AppConstants.screenConfig.isWideScreen) (AppConstants.screenConfig.width * 0.7).roundToInt()
                        else ViewGroup.LayoutParams.MATCH_PARENT
                    MyAccesibilityService.mWindowManager?.updateViewLayout(
                        MyAccesibilityService.mFloatingBigView,
                        MyAccesibilityService.floatingBigParams
                    )
                } catch (e: Exception) {
                }
                try {
                    SmallIconLayout.refresh(mContext)
                    NotchLayoutSync.sync(mContext)
                    NotchState.syncState()
                    delay(300L)
                } catch (e: Exception) {
                }
            }
        } catch (e: Exception) {
        }

        when {
            // Each early return leaves the collapsed layout hidden. This first case: auto-hide on,
            // not clickable while hidden, and no animation running (-1).
            autoHideAtUnused && !clickableWhileAutoHide && NotchState.animationStartTime == -1L -> return
            NotchViewHolder.alarmCardVisibility == 0 -> return
            NotchViewHolder.isCallLayoutVisible == 0 -> return
            NotchViewHolder.musicVisibility == 0 -> return
            NotchViewHolder.weatherVisibility == 0 -> return
            !NotchState.canShowNotch(mContext) -> return
        }

        if (NotchState.lockScreenEnabled) {
            try {
                // The store is created only once. Before the first unlock only device protected
                // storage can be read, and that store is kept even after unlock.
                if (PopupSettingsStore.prefs == null) {
                    // before the first unlock only device protected storage can be read
                    val userManager = mContext.getSystemService(Context.USER_SERVICE) as UserManager?
                    PopupSettingsStore.prefs = if (userManager != null && userManager.isUserUnlocked) {
                        mContext.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    } else {
                        mContext.createDeviceProtectedStorageContext()
                            ?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    }
                }
            } catch (e: Exception) {
            }
            val hideInLockScreen = try {
                // Missing prefs or a failed read both count as not hidden.
                PopupSettingsStore.prefs?.getBoolean("key_hide_in_lockscreen", false) ?: false
            } catch (e: Exception) {
                false
            }
            if (hideInLockScreen) return
        }

        // canShowNotch again after the read: an app on the hide list may have come to the front meanwhile
        if (((withContext(Dispatchers.IO) { SettingsLoader(6, mContext).run() } as Boolean) || isVisible) && NotchState.canShowNotch(mContext)) {
            // Alpha is reset together with visibility, because making the view VISIBLE does not
            // undo an alpha of zero.
            MyAccesibilityService.layoutCollapsed?.alpha = 1f
            MyAccesibilityService.layoutCollapsed?.visibility = View.VISIBLE
            MyAccesibilityService.layoutCollapsed_visibility = View.VISIBLE
        }

    }

    /**
     * Close action of a big panel (its close icon, done button or the panel itself): hides the
     * panel, and the target view when it is another view.
     */
    fun close(context: Context, animate: Boolean, layout: View?, target: View?) {
        layout?.visibility = View.GONE
        if (target !== layout) target?.visibility = View.GONE
    }

    /** Styles the single-notification panel's size layout like the other attached panels. */
    fun showSingleNotifView(context: Context) {
        AnimationState.applyStyle(context, false, NotchViews.singleNotifSizeLayout)
        // and the expanded border switched on on DisplayActivity: a 1 dp stroke in its colour
        val borderOn = SettingsLoader(17, context).run() as Boolean
        NotchViews.singleNotifSizeLayout?.foreground = if (borderOn) GradientDrawable().apply { setStroke((1 * context.resources.displayMetrics.density).toInt(), Color.parseColor(SettingsLoader(15, context).run() as String)) } else null
    }

    // ---- state the island code keeps on the controller ----
    @JvmField var alarmChallengeActive = false
    /** True while the big notch is expanded from a notification. */
    @JvmField var bCurrentState = false
    @JvmField var canShow = false
    @JvmField var destinationPopupShown = false
    @JvmField var isActive = false
    @JvmField var isBusy = false
    @JvmField var isDragging = false
    @JvmField var isKeyboardActive = false
    @JvmField var isLargeNotif = false
    @JvmField var isLocked = false
    @JvmField var isMapVisible = false
    @JvmField var isMusicMinimized = false
    @JvmField var isSpotifyExpanded = false
    @JvmField var isTorchOn = false
    @JvmField var isVisible = false
    @JvmField var isAnimating = false
    @JvmField var isExpanded = false
    @JvmField var isDismissing = false
    @JvmField var isShowing = false
    @JvmField var isScreenActive = false
    @JvmField var isChargingActive = false
    @JvmField var isScreenshotMode = false
    @JvmField var visibleFlag = false
    @JvmField var mapEnabled = false
    @JvmField var navigationActive = false
    @JvmField var needsRefresh = false
    @JvmField var notifPageShown = false
    @JvmField var notificationArrowClicked = false
    @JvmField var notificationExpanded = false
    @JvmField var pendingHide = false
    @JvmField var restoreRoundMusic = false
    @JvmField var restoreRoundNotif = false
    @JvmField var restoreSmallNotif = false
    @JvmField var timerRunning = false
    @JvmField var timerShowing = false
    /** The torch's state, as TorchModeListener keeps it. */
    val torchEnabled: Boolean get() = AnimationState.torchOn
    @JvmField var useNodeActions = false
    @JvmField var wakeOnClick = false
    @JvmField var batteryPercent = 0
    /** elapsedRealtime stamps; hideTimestamp -1 means no hide is pending. */
    @JvmField var hideTimestamp = -1L
    @JvmField var lastActionTime = 0L
    @JvmField var lastCallTime = 0L
    @JvmField var lastClickTime = 0L
    @JvmField var lastDismissTime = 0L
    /** System.currentTimeMillis of the last play/pause press. */
    @JvmField var lastPlayPauseTime = 0L
    @JvmField var lastShownAt = 0L
    @JvmField var lastTimestamp = 0L
    @JvmField var currentPackage: String? = null
    @JvmField var currentPackageName: String? = null
    @JvmField var cameraManager: android.hardware.camera2.CameraManager? = null
    @JvmField var handler: android.os.Handler? = null
    @JvmField var hideRunnable: Runnable? = null
    @JvmField var powerManager: android.os.PowerManager? = null
    @JvmField var wakeLock: android.os.PowerManager.WakeLock? = null
    /** Corner radius dimensions per corner drawable resource. */
    @JvmField val cornerDimens: MutableMap<Int, List<Int>> = HashMap()

    /** Touches on the notification card are consumed like those on the other panels. */
    val notifTouchListener: View.OnTouchListener
        get() = AnimationState.bgTouchListener
    /** The big panels attached so far (see AnimationState.attachLayout). */
    val flexibleViews: Map<View?, View?>
        get() = AnimationState.closeButtonMap
    /** The themed layouts styled so far. */
    val pendingViews: Set<View?>
        get() = AnimationState.layoutStates.keys

    /** Island state set when a notification is removed (2: after removal cleanup). */
    @JvmField var notchState = 0
    fun updateState(state: Int) { notchState = state }

    /** Re-lays out the island once the state flags of a removal are set. */
    fun refreshLayout() = refresh()

    fun setBusy(value: Boolean) { isBusy = value }
    fun setDismissing(value: Boolean) { isDismissing = value }
    fun setExpanded(value: Boolean) { isExpanded = value }
    fun setShowing(value: Boolean) { isShowing = value }
    fun setVisible(value: Boolean) { isVisible = value }
    fun setVisibleFlag(value: Boolean) { visibleFlag = value }
    fun setScreenActive(value: Boolean) { isScreenActive = value }
    fun setChargingActive(value: Boolean) { isChargingActive = value }
    fun setScreenshotMode(value: Boolean) { isScreenshotMode = value }

    fun isLandscape(context: Context?): Boolean =
        context?.resources?.configuration?.orientation == android.content.res.Configuration.ORIENTATION_LANDSCAPE

    fun isScreenLocked(context: Context?): Boolean =
        (context?.getSystemService(Context.KEYGUARD_SERVICE) as? android.app.KeyguardManager)?.isKeyguardLocked == true

    fun isServiceEnabled(context: Context?): Boolean = context != null && MyAccesibilityService.isServiceRunning()

    fun hasOverlayPermission(context: Context?): Boolean =
        context != null && android.provider.Settings.canDrawOverlays(context)

    /** The screen is on (interactive), so the island can be drawn. */
    fun isDisplayReady(context: Context?): Boolean =
        (context?.getSystemService(Context.POWER_SERVICE) as? android.os.PowerManager)?.isInteractive == true

    fun isNotchActive(context: Context?): Boolean = context != null && AnimationState.isNotchActive()

    fun isNotchVisible(context: Context?): Boolean =
        context != null && MyAccesibilityService.layoutCollapsed_visibility == View.VISIBLE

    fun isMapActive(): Boolean = isMapVisible

    /**
     * States of the panel's quick settings, in the order NotchPanelUpdater reads them: hotspot,
     * location, Wi-Fi, Bluetooth, airplane mode, dark mode, mobile data, do not disturb and
     * rotation lock; second is the ringer mode (AudioManager: 0 silent, 1 vibrate, 2 normal).
     */
    fun readQuickSettingStates(context: Context): Pair<List<Boolean>, Int> {
        val states = listOf(
            try { DeviceStateQuery(context, 6).run().toString() == "13" } catch (e: Exception) { false }, // WifiManager.WIFI_AP_STATE_ENABLED
            DeviceStateQuery(context, 7).run() as? Boolean ?: false,
            DeviceStateQuery(context, 11).run() as? Boolean ?: false,
            AppUtils.getBluetoothStatus(context),
            DeviceStateQuery(context, 4).run() as? Boolean ?: false,
            DeviceStateQuery(context, 10).run() as? Boolean ?: false,
            DeviceStateQuery(context, 8).run() as? Boolean ?: false,
            DeviceStateQuery(context, 5).run() as? Boolean ?: false,
            DeviceStateQuery(context, 9).run() as? Boolean ?: false,
        )
        val ringer = (context.getSystemService(Context.AUDIO_SERVICE) as? android.media.AudioManager)?.ringerMode ?: 2
        return Pair(states, ringer)
    }

    /** Turns the expand arrow of a notification card from [from] to [to] degrees. */
    fun rotateArrow(view: View?, from: Float, to: Float) {
        view ?: return
        view.animate().cancel()
        view.rotation = from
        view.animate().rotation(to).setDuration(200L).start()
    }

    /** Island colours (background, text) of the big or small notch. */
    fun getColors(big: Boolean): Pair<Int, Int> = AnimationState.getThemeColors(big)

    /** The notch's current colours, read when notification settings are loaded. */
    fun getNotchState(big: Boolean): Pair<Int, Int> = AnimationState.getThemeColors(big)

    /** After a notification was handled: the lock state, and whether the island may show on it. */
    fun applyNotchState(isLockScreen: Boolean, showOnLockScreen: Boolean) {
        isLocked = isLockScreen
        canShow = !isLockScreen || showOnLockScreen
    }

    /** Press on the app's own trial / premium notification: opens the premium screen. */
    fun handleExpiryNotification(showOnlyPremium: Boolean) {
        val ctx = MyAccesibilityService.context ?: return
        try {
            val intent = android.content.Intent(ctx, com.zentenix.notchscreenview.activity.ReferToGetPremiumActivity::class.java)
            intent.addFlags(android.content.Intent.FLAG_ACTIVITY_NEW_TASK)
            ctx.startActivity(intent)
        } catch (e: Exception) {
        }
    }

    /** Shows or hides the unlock-features button panel of the notification card. */
    fun showUnlockFeatures(show: Boolean) {
        NotchViewHolder.notifContentLayout?.visibility = if (show) View.VISIBLE else View.GONE
    }

    /** A press on the incoming-call layout: stamped like the other call actions. */
    fun handleCallPress() {
        lastCallTime = android.os.SystemClock.elapsedRealtime()
    }

    /** The notch is switched on (not hidden by hideNotch) for this context. */
    fun isNotchEnabled(context: Context?): Boolean = NotchState.canShowNotch(context)

    /** Lets a layout change just posted settle before an update pass reads the views (300 ms). */
    suspend fun waitForUpdate() = delay(300L)

    /** Pause after an update pass, the same 300 ms the layout pass waits. */
    suspend fun delayTick() = delay(300L)

    suspend fun refreshFloatingView(context: Context?) = AnimationState.refreshFloatingView(context)

    suspend fun refreshDisplay(context: Context?) = AnimationState.refresh(context)

    /** Re-lays out the island from touch and state handlers (runs on the main thread). */
    fun refresh() {
        kotlinx.coroutines.CoroutineScope(Dispatchers.Main).launch {
            AnimationState.refresh(MyAccesibilityService.context)
        }
    }

    /** Re-lays out the notch for the current visibility (true: expanded placement). */
    suspend fun updateNotch(visible: Boolean) {
        val context = MyAccesibilityService.context ?: return
        updateNotchLayout(context, visible)
    }

    suspend fun updateLayout() {
        val context = MyAccesibilityService.context ?: return
        updateNotchLayout(context, true)
    }

    /** Collapses the island after a big group was hidden. */
    fun collapse() = setExpanded(false)

    /** Click feedback of the music controls, like the other island buttons. */
    fun onMusicControl(context: Context?) = com.bumptech.glide.d_2.O(context)
}
