package com.zentenix.notchscreenview.service

import android.accessibilityservice.AccessibilityService
import android.annotation.SuppressLint
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.bluetooth.BluetoothDevice
import android.hardware.camera2.CameraManager
import android.media.AudioManager
import androidx.core.content.IntentCompat
import app.notch.BluetoothBatteryUpdate
import app.notch.TorchModeListener
import androidx.core.content.ContextCompat
import android.graphics.PixelFormat
import android.os.Build
import android.view.Gravity
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.view.accessibility.AccessibilityEvent
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import app.keywords.AppPrefs
import app.keywords.PopupSettingsStore
import app.notch.MediaHolder
import app.notch.ColorParseTask
import app.notch.NotchController
import app.notch.NotchAnimator
import app.notch.NotchBatteryController
import app.notch.NotchState
import app.notch.NotchViewHolder
import app.notch.collapseAnimation
import app.notch.MotionAnimHelper
import com.zentenix.notchscreenview.utils.MotionAnimEnum
import app.notch.NotchPanelUpdater
import app.keywords.SwipeTouchListener
import app.notch.NotchLayoutAnimator
import app.notch.HideTouchViewLambda
import app.notch.NotifHelper
import app.notch.WelcomeViewCheckLambda
import adapters.QuickSettingsAdapter
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.PeriodicWorkRequest
import androidx.work.WorkManager
import com.zentenix.notchscreenview.receiver.HourlyCheckWorker
import java.util.concurrent.TimeUnit
import com.airbnb.lottie.LottieAnimationView
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zentenix.notchscreenview.Models.NotificationData
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.customviews.RoundedClipLayout
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.Models.ModelDetailActivation
import com.zentenix.notchscreenview.Models.ModelDetailApp
import config.AdConfig
import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.utils.RemoteUtils
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * The island's accessibility service. It owns the three overlay windows (the touch catcher, the
 * small collapsed island and the big expanded island) and keeps them, their layout params and the
 * small island's views in the companion, where the notch code reads and writes them.
 */
class MyAccesibilityService : AccessibilityService() {

    override fun onServiceConnected() {
        super.onServiceConnected()
        instance = this
        context = applicationContext
        mWindowManager = getSystemService(WINDOW_SERVICE) as WindowManager

        try {
            createFloatingViews()
            addFloatingViews()
        } catch (e: Exception) {
            e.printStackTrace()
        }

        // Places and sizes the island for the saved settings.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                NotchController.updateNotchLayout(applicationContext, true)
            } catch (e: Exception) {
            }
        }
        CoroutineScope(Dispatchers.Main).launch(block = WelcomeViewCheckLambda(applicationContext))
        NotifHelper.startBackgroundCheck(applicationContext)

        // Power and battery changes show the charging status on the island (batteryStatusStep).
        batteryReceiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                when (intent.action) {
                    Intent.ACTION_BATTERY_CHANGED -> NotchController.batteryPercent =
                        intent.getIntExtra(BatteryManager.EXTRA_LEVEL, 0) * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100).coerceAtLeast(1)
                    Intent.ACTION_POWER_CONNECTED ->
                        if (AppPrefs.getBoolean(ctx, "key_charging_connect_popup", true)) NotifHelper.updateIslandState(ctx, "Charging")
                    Intent.ACTION_BATTERY_LOW ->
                        if (AppPrefs.isLowBatteryEnabled(ctx)) NotifHelper.updateIslandState(ctx, "LowBattery")
                    // unplugged: the battery update ends the small charging view once the battery no longer charges
                    Intent.ACTION_POWER_DISCONNECTED -> CoroutineScope(Dispatchers.Main).launch { NotchBatteryController.startBatteryUpdate(ctx) }
                }
            }
        }
        val batteryFilter = IntentFilter(Intent.ACTION_BATTERY_CHANGED).apply {
            addAction(Intent.ACTION_POWER_CONNECTED)
            addAction(Intent.ACTION_POWER_DISCONNECTED)
            addAction(Intent.ACTION_BATTERY_LOW)
        }
        ContextCompat.registerReceiver(this, batteryReceiver, batteryFilter, ContextCompat.RECEIVER_EXPORTED)

        // A Bluetooth device connecting shows on the island (BluetoothBatteryUpdate), and a ringer
        // mode change shows the silent/vibrate/ring alert (NotifHelper.onRingerModeChanged).
        systemReceiver = object : BroadcastReceiver() {
            override fun onReceive(ctx: Context, intent: Intent) {
                when (intent.action) {
                    BluetoothDevice.ACTION_ACL_CONNECTED -> IntentCompat.getParcelableExtra(intent, BluetoothDevice.EXTRA_DEVICE, BluetoothDevice::class.java)
                        ?.let { device -> CoroutineScope(Dispatchers.Main).launch { BluetoothBatteryUpdate(ctx, device).run() } }
                    AudioManager.RINGER_MODE_CHANGED_ACTION -> NotifHelper.onRingerModeChanged(ctx, intent)
                }
            }
        }
        val systemFilter = IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED).apply { addAction(AudioManager.RINGER_MODE_CHANGED_ACTION) }
        ContextCompat.registerReceiver(this, systemReceiver, systemFilter, ContextCompat.RECEIVER_EXPORTED)
        // The torch turning on or off shows or drops the flashlight panel (TorchModeListener).
        try {
            (getSystemService(CAMERA_SERVICE) as CameraManager).registerTorchCallback(torchListener, null)
        } catch (e: Exception) {
        }

        // Media sessions are followed for the music island.
        try {
            if (MediaHolder.mediaManager == null) MediaHolder.mediaManager = MediaManager(applicationContext)
        } catch (e: Exception) {
        }

        // The hourly worker wakes the island up while the service runs.
        try {
            WorkManager.getInstance(applicationContext).enqueueUniquePeriodicWork(
                "hourly_island_check",
                ExistingPeriodicWorkPolicy.KEEP,
                PeriodicWorkRequest.Builder(HourlyCheckWorker::class.java, 1, TimeUnit.HOURS).build()
            )
        } catch (e: Exception) {
        }

        // The config is fetched again while the service runs, so a long-running island picks up
        // changed app and activation details.
        try {
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            val appContext = applicationContext
            remoteConfig.fetchAndActivate()
                .addOnCompleteListener { task -> onRemoteConfigComplete(remoteConfig, appContext, task) }
        } catch (e: Exception) {
        }
    }

    override fun onAccessibilityEvent(event: AccessibilityEvent?) {
        if (event == null) return
        if (event.eventType != AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED) return
        val pkg = event.packageName?.toString() ?: return
        val previousPackage = NotchController.currentPackage
        // The foreground app is kept so click handlers can tell which app the user is in.
        NotchController.currentPackage = pkg
        NotchController.currentPackageName = pkg
        // Apps switched on in HideNotchAppActivity ("hidenotch_<package>") hide the island while
        // they are in front; it comes back in any other app.
        val ctx = applicationContext
        if (PreferenceStore.getBoolean(ctx, "hidenotch_$pkg", false)) {
            if (NotchState.notchEnabled) CoroutineScope(Dispatchers.Main).launch { NotchController.hideNotch(ctx, false) }
        } else if (!NotchState.notchEnabled) {
            NotchState.setNotchEnabled(true)
            CoroutineScope(Dispatchers.Main).launch { NotchController.updateNotchLayout(ctx, true) }
        } else if (pkg != previousPackage && (ColorParseTask(pkg).parse() != null || ColorParseTask(previousPackage).parse() != null)) {
            // An app with its own island colour came to or left the front: the island is tinted again.
            CoroutineScope(Dispatchers.Main).launch { NotchController.updateNotchLayout(ctx, true) }
        }
    }

    override fun onInterrupt() {
    }

    private var batteryReceiver: BroadcastReceiver? = null
    private var systemReceiver: BroadcastReceiver? = null
    private val torchListener = TorchModeListener()

    override fun onDestroy() {
        batteryReceiver?.let { try { unregisterReceiver(it) } catch (e: Exception) { } }
        systemReceiver?.let { try { unregisterReceiver(it) } catch (e: Exception) { } }
        try { (getSystemService(CAMERA_SERVICE) as CameraManager).unregisterTorchCallback(torchListener) } catch (e: Exception) { }
        removeFloatingViews()
        MediaHolder.mediaManager?.release()
        MediaHolder.mediaManager = null
        instance = null
        mWindowManager = null
        mFloatingSmallView = null
        mFloatingBigView = null
        touchView = null
        containerBig = null
        super.onDestroy()
    }

    @SuppressLint("InflateParams", "ClickableViewAccessibility")
    private fun createFloatingViews() {
        val overlayType = WindowManager.LayoutParams.TYPE_ACCESSIBILITY_OVERLAY
        val inflater = LayoutInflater.from(this)

        // Full-screen catcher shown while the island is expanded: a touch on it collapses the
        // island.
        touchView = View(this).apply {
            visibility = View.GONE
            setOnTouchListener { _, event ->
                if (event.action == MotionEvent.ACTION_DOWN || event.action == MotionEvent.ACTION_OUTSIDE) {
                    NotchLayoutAnimator.collapseMainLayout()
                    NotchLayoutAnimator.collapseSecondaryLayout()
                    // The expanded control panel (opened by a tap on the small island) goes back too.
                    // collapseAnimation sizes the collapsed state; the scene then plays end -> start and
                    // its end fades the panel out, as the other layouts collapse (NotchLayoutAnimator).
                    if (NotchViewHolder.smallNotifVisibility == View.VISIBLE) CoroutineScope(Dispatchers.Main).launch {
                        collapseAnimation()
                        NotchViewHolder.smallNotifVisibility = View.GONE
                        MotionAnimHelper.animate(NotchViewHolder.expandedMotionLayout, NotchViewHolder.expandedVisibleLayout, NotchViewHolder.containerLayout, progression = MotionAnimEnum.COMPLETED)
                    }
                    CoroutineScope(Dispatchers.Main).launch(block = HideTouchViewLambda())
                }
                false
            }
        }
        touchViewParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.MATCH_PARENT,
            WindowManager.LayoutParams.MATCH_PARENT,
            overlayType,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                WindowManager.LayoutParams.FLAG_WATCH_OUTSIDE_TOUCH,
            PixelFormat.TRANSLUCENT
        )

        val small = inflater.inflate(R.layout.layout_notch_small_island, null)
        mFloatingSmallView = small
        layoutCollapsed = small.findViewById(R.id.layoutCollapsed)
        backParentSmall = small.findViewById(R.id.backParentSmall)
        collapsed_iv = small.findViewById(R.id.collapsed_iv)
        back2SmallRoundNotif = small.findViewById(R.id.back2SmallRoundNotif)
        back3SmallRoundMusic = small.findViewById(R.id.back3SmallRoundMusic)
        imgDpNotif2Round = small.findViewById(R.id.imgDpNotif2Round)
        txtNumberNotif2Round = small.findViewById(R.id.txtNumberNotif2Round)
        imgMusic3RoundSmall = small.findViewById(R.id.imgMusic3RoundSmall)
        relSmallNotifLayout = small.findViewById(R.id.relSmallNotifLayout)
        relLeftSmallIconParentNotif = small.findViewById(R.id.relLeftSmallIconParentNotif)
        cardLeftSmallIconParentNotif = small.findViewById(R.id.cardLeftSmallIconParentNotif)
        imgLeftSmallIconNotif = small.findViewById(R.id.imgLeftSmallIconNotif)
        imgDpLayout = small.findViewById(R.id.imgDpLayout)
        relSmallMusicLayout = small.findViewById(R.id.relSmallMusicLayout)
        cardLeftSmallIconParentMusic = small.findViewById(R.id.cardLeftSmallIconParentMusic)
        imgLeftSmallIconMusic = small.findViewById(R.id.imgLeftSmallIconMusic)
        lottieSmallMusic = small.findViewById(R.id.lottieSmallMusic)
        relSmallTorchLayout = small.findViewById(R.id.relSmallTorchLayout)
        relSmallScreenRecordLayout = small.findViewById(R.id.relSmallScreenRecordLayout)
        relSmallAlarmLayout = small.findViewById(R.id.relSmallAlarmLayout)
        alarm_time = small.findViewById(R.id.alarm_time)
        relSmallStopWatchLayout = small.findViewById(R.id.relSmallStopWatchLayout)
        small_sw_text = small.findViewById(R.id.small_sw_text)
        relSmallTimerLayout = small.findViewById(R.id.relSmallTimerLayout)
        small_timer_text = small.findViewById(R.id.small_timer_text)
        reSmallMapLayout = small.findViewById(R.id.reSmallMapLayout)
        imgDirection = small.findViewById(R.id.imgDirection)
        txtMapTittle = small.findViewById(R.id.txtMapTittle)
        imgScreenLock = small.findViewById(R.id.imgScreenLock)
        lottieLockUnlock = small.findViewById(R.id.lottieLockUnlock)
        // The charging animation's views (NotchBatteryController draws the chosen model in them).
        NotchBatteryController.rootLayout = small.findViewById(R.id.relSmallChargingLayout)
        NotchBatteryController.containerLayout = small.findViewById(R.id.chargingAnimContainer)
        NotchBatteryController.leftAnimation = small.findViewById(R.id.lottieChargingFill)
        NotchBatteryController.rightAnimation = small.findViewById(R.id.lottieChargingCharacter)
        NotchBatteryController.iconView = small.findViewById(R.id.imgChargingIcon)
        NotchBatteryController.progressLayout = small.findViewById(R.id.chargingPercentLayout)
        NotchBatteryController.percentText = small.findViewById(R.id.txtSmallChargingPercent)
        NotchBatteryController.trailingView = small.findViewById(R.id.viewChargingTrailing)

        floatingSmallParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            overlayType,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSLUCENT
        ).apply {
            gravity = Gravity.TOP or Gravity.CENTER_HORIZONTAL
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
        layoutParams = floatingSmallParams

        // A tap on the small island opens the expanded control panel; the touch catcher above
        // collapses it again.
        small.setOnTouchListener(object : SwipeTouchListener(this@MyAccesibilityService) {
            override fun onDown(e: MotionEvent?) {}
            override fun onLongPress(e: MotionEvent?) {}
            override fun onSingleTapConfirmed(e: MotionEvent?) {
                CoroutineScope(Dispatchers.Main).launch {
                    // While the small music, alarm, stopwatch or timer view shows, the tap opens its panel.
                    if (relSmallMusicLayout_visibility == View.VISIBLE) return@launch NotchAnimator.showMusic()
                    if (relSmallAlarmLayout_visibility == View.VISIBLE) return@launch NotchAnimator.showAlarm()
                    if (relSmallStopWatchLayout_visibility == View.VISIBLE) return@launch NotchAnimator.showStopWatch(applicationContext)
                    if (relSmallTimerLayout_visibility == View.VISIBLE) return@launch NotifHelper.expandTimer(applicationContext)
                    NotchPanelUpdater.refreshPanel(this, applicationContext)
                    NotchController.setExpanded(true)
                    NotchAnimator.showExpandedNotif()
                }
            }
            override fun onSwipeLeft(width: Int) {}
            override fun onSwipeRight(width: Int) {}
            override fun onDoubleTap(e: MotionEvent?) {}
        })

        val big = inflater.inflate(R.layout.layout_notch_big_island, null)
        mFloatingBigView = big
        containerBig = big.findViewById(R.id.containerBig)
        viewFlashyBorder = big.findViewById(R.id.viewFlashyBorder)

        floatingBigParams = WindowManager.LayoutParams(
            WindowManager.LayoutParams.WRAP_CONTENT,
            WindowManager.LayoutParams.WRAP_CONTENT,
            overlayType,
            WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE or
                WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN or
                WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS,
            PixelFormat.TRANSLUCENT
        ).apply {
            gravity = Gravity.TOP
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                layoutInDisplayCutoutMode =
                    WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES
            }
        }
    }

    /**
     * The windows are added only once the island has been switched on (every permission given);
     * before that PermissionActivity adds them when it turns the island on.
     */
    private fun addFloatingViews() {
        if (!PreferenceStore.getBoolean(applicationContext, "isIslandEnabled", false)) return
        val wm = mWindowManager ?: return
        try {
            wm.addView(touchView, touchViewParams)
            wm.addView(mFloatingSmallView, floatingSmallParams)
            wm.addView(mFloatingBigView, floatingBigParams)
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun removeFloatingViews() {
        val wm = mWindowManager ?: return
        for (view in listOf(mFloatingBigView, mFloatingSmallView, touchView)) {
            try {
                if (view?.isAttachedToWindow == true) wm.removeView(view)
            } catch (e: Exception) {
            }
        }
    }

    companion object {
        @SuppressLint("StaticFieldLeak")
        var instance: MyAccesibilityService? = null

        @SuppressLint("StaticFieldLeak")
        @get:JvmName("contextValue")
        @set:JvmName("contextValue")
        var context: Context? = null

        fun getContext(): Context? = context

        fun setContext(value: Context?) {
            context = value
        }

        var mWindowManager: WindowManager? = null

        @SuppressLint("StaticFieldLeak")
        var mFloatingSmallView: View? = null

        @SuppressLint("StaticFieldLeak")
        var mFloatingBigView: View? = null

        @SuppressLint("StaticFieldLeak")
        var touchView: View? = null

        var touchViewParams: WindowManager.LayoutParams? = null
        var floatingSmallParams: WindowManager.LayoutParams? = null
        var floatingBigParams: WindowManager.LayoutParams? = null

        /** The small island's window params, also read by the floating smart view. */
        @JvmField
        var layoutParams: WindowManager.LayoutParams? = null

        @SuppressLint("StaticFieldLeak")
        @get:JvmName("containerBigValue")
        @set:JvmName("containerBigValue")
        var containerBig: LinearLayout? = null

        fun getContainerBig(): LinearLayout? = containerBig

        // Views of the small (collapsed) island.
        @SuppressLint("StaticFieldLeak")
        var layoutCollapsed: RelativeLayout? = null
        @SuppressLint("StaticFieldLeak")
        var backParentSmall: RoundedClipLayout? = null
        @SuppressLint("StaticFieldLeak")
        var collapsed_iv: ImageView? = null
        @SuppressLint("StaticFieldLeak")
        var back2SmallRoundNotif: ImageView? = null
        @SuppressLint("StaticFieldLeak")
        var back3SmallRoundMusic: ImageView? = null
        @SuppressLint("StaticFieldLeak")
        var imgDpNotif2Round: CircleImageView? = null
        @SuppressLint("StaticFieldLeak")
        var txtNumberNotif2Round: TextView? = null
        @SuppressLint("StaticFieldLeak")
        var imgMusic3RoundSmall: CircleImageView? = null
        @SuppressLint("StaticFieldLeak")
        var relSmallNotifLayout: RelativeLayout? = null
        @SuppressLint("StaticFieldLeak")
        var relLeftSmallIconParentNotif: RelativeLayout? = null
        @SuppressLint("StaticFieldLeak")
        var cardLeftSmallIconParentNotif: CardView? = null
        @SuppressLint("StaticFieldLeak")
        var imgLeftSmallIconNotif: ImageView? = null
        @SuppressLint("StaticFieldLeak")
        var imgDpLayout: View? = null
        @SuppressLint("StaticFieldLeak")
        var relSmallMusicLayout: RelativeLayout? = null
        @SuppressLint("StaticFieldLeak")
        var cardLeftSmallIconParentMusic: CardView? = null
        @SuppressLint("StaticFieldLeak")
        var imgLeftSmallIconMusic: ImageView? = null
        @SuppressLint("StaticFieldLeak")
        var lottieSmallMusic: LottieAnimationView? = null
        @SuppressLint("StaticFieldLeak")
        var relSmallTorchLayout: RelativeLayout? = null
        @SuppressLint("StaticFieldLeak")
        var relSmallScreenRecordLayout: RelativeLayout? = null
        @SuppressLint("StaticFieldLeak")
        var relSmallAlarmLayout: RelativeLayout? = null
        @SuppressLint("StaticFieldLeak")
        var alarm_time: TextView? = null
        @SuppressLint("StaticFieldLeak")
        var relSmallStopWatchLayout: RelativeLayout? = null
        @SuppressLint("StaticFieldLeak")
        var small_sw_text: TextView? = null
        @SuppressLint("StaticFieldLeak")
        var relSmallTimerLayout: RelativeLayout? = null
        @SuppressLint("StaticFieldLeak")
        var small_timer_text: TextView? = null
        @SuppressLint("StaticFieldLeak")
        var reSmallMapLayout: RelativeLayout? = null
        @SuppressLint("StaticFieldLeak")
        var imgDirection: ImageView? = null
        @SuppressLint("StaticFieldLeak")
        var txtMapTittle: TextView? = null
        @SuppressLint("StaticFieldLeak")
        var imgScreenLock: ImageView? = null
        @SuppressLint("StaticFieldLeak")
        var lottieLockUnlock: LottieAnimationView? = null
        @SuppressLint("StaticFieldLeak")
        var viewFlashyBorder: View? = null

        // Cached visibilities: the notch code reads these instead of the views.
        var layoutCollapsed_visibility = View.VISIBLE
        var back2SmallRoundNotif_visibility = View.GONE
        var back3SmallRoundMusic_visibility = View.GONE
        var txtNumberNotif2Round_visibility = View.GONE
        var imgDpLayout_visibility = View.GONE
        var relSmallNotifLayout_visibility = View.GONE
        var relSmallMusicLayout_visibility = View.GONE

        @get:JvmName("relSmallTorchLayoutVisibilityValue")
        @set:JvmName("relSmallTorchLayoutVisibilityValue")
        var relSmallTorchLayout_visibility = View.GONE

        fun getRelSmallTorchLayout_visibility(): Int = relSmallTorchLayout_visibility

        var relSmallScreenRecordLayout_visibility = View.GONE
        var relSmallAlarmLayout_visibility = View.GONE
        var relSmallStopWatchLayout_visibility = View.GONE
        var relSmallTimerLayout_visibility = View.GONE
        var reSmallMapLayout_visibility = View.GONE
        var imgScreenLock_visibility = View.GONE
        var lottieLockUnlock_visibility = View.GONE

        var quickSettingsAdapter: QuickSettingsAdapter? = null
        var notifPagerAdapter: app.notch.MultiBigNotificationAdapter? = null

        /** Notifications the island currently holds, newest first. */
        var latestNotificationList: List<NotificationData>? = null

        /** Packages left out of the app pickers. */
        val installedApps: ArrayList<String> = ArrayList()

        var scopeWidth = 0
        var scopeHeight = 0

        fun isServiceRunning(): Boolean = instance != null

        /** Called by the hourly worker while the service runs: rechecks the overlays. */
        fun hourlyTimerWakeUp() {
            val ctx = context ?: return
            NotifHelper.startBackgroundCheck(ctx)
        }

        /**
         * Completion of the service's remote config fetch: stores the app and activation details
         * the same way the splash screen does.
         */
        fun onRemoteConfigComplete(remoteConfig: FirebaseRemoteConfig, context: Context, task: Task<Boolean?>) {
            if (!task.isSuccessful) return
            try {
                val appDetailsJson = remoteConfig.getString("appdetail")
                if (appDetailsJson.isNotBlank()) {
                    val data = Gson().fromJson(appDetailsJson, TypeToken.get(ModelDetailApp::class.java))
                    MyAppIsland.instance?.saveAppDetails(data)
                    RemoteUtils.overrideStaticIDs(data)
                    AdConfig.setRemoteConfigLoaded(true)
                    AppPrefs.ensurePrefs(context)
                    PopupSettingsStore.permissionPrefs?.edit()?.putBoolean("key_response_succ", true)?.apply()
                }
            } catch (e: Exception) {
            }
            try {
                val activationJson = remoteConfig.getString("activationdetail")
                if (activationJson.isNotBlank()) {
                    val data = Gson().fromJson(activationJson, TypeToken.get(ModelDetailActivation::class.java))
                    MyAppIsland.instance?.saveActivation(data)
                    RemoteUtils.checkManualActivationKey(context)
                }
            } catch (e: Exception) {
            }
        }
    }
}
