package com.zentenix.notchscreenview.showAct

import android.animation.ValueAnimator
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.graphics.Color
import android.graphics.Typeface
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.provider.Settings
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import app.keywords.DynamicPreferenceStore
import app.wave.ui.ShowWaveTask
import app.wave.ui.WavePositionListener
import com.facebook.shimmer.ShimmerFrameLayout
import com.zentenix.notchscreenview.databinding.ActivityShowWaveThemeBinding
import com.zentenix.notchscreenview.languageutils.MyUtils
import kotlin.jvm.internal.Ref
import me.itangqi.waveloadingview.WaveLoadingView
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

/**
 * Full-screen charging wave theme ("newTheme"), shown by the charging service when power is
 * connected, or as a preview of a theme chosen on the more-themes screen ("themeType" extra). The
 * wave fills to the battery level; a tap closes it, and a timeout may close it (ShowWaveTask 6).
 */
class ShowWaveThemeActivity : AppCompatActivity() {

    var binding: ActivityShowWaveThemeBinding? = null
    var themeManager: DynamicPreferenceStore? = null

    /** Theme picked on the more-themes screen; 0 when shown by the charging service. */
    var themeType: Int = 0
    var currentThemeRes: Int = 0

    var waveView: WaveLoadingView? = null
    var shimmerLayout: ShimmerFrameLayout? = null
    var firstShimmer: ShimmerFrameLayout? = null
    var secondShimmer: ShimmerFrameLayout? = null
    var currentPosition: Float = 1f

    // Polling while the user grants the lock-screen (1) or overlay (2) permission.
    var retryHandler: Handler? = null
    var retryTask: Runnable? = null
    val retryDelay: Int = 1000
    var permissionHandler: Handler? = null
    var permissionTask: Runnable? = null
    val permissionRetryDelay: Int = 1000

    // Auto-dismiss timer.
    var timerHandler: Handler? = null
    var timerTask: Runnable? = null

    var wakeLock: PowerManager.WakeLock? = null
    private var waveAnimator: ValueAnimator? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        instance = this
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O_MR1) {
            setShowWhenLocked(true)
            setTurnScreenOn(true)
        } else {
            @Suppress("DEPRECATION")
            window.addFlags(
                WindowManager.LayoutParams.FLAG_SHOW_WHEN_LOCKED or WindowManager.LayoutParams.FLAG_TURN_SCREEN_ON
            )
        }
        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        val b = ActivityShowWaveThemeBinding.inflate(layoutInflater)
        binding = b
        setContentView(b.root)
        firstShimmer = b.firstShimmer
        secondShimmer = b.secondShimmer
        themeManager = DynamicPreferenceStore(this)
        themeType = intent.getIntExtra("themeType", 0)
        currentThemeRes = themeManager?.prefs?.getInt("themeRes", 0) ?: 0
        b.root.setOnClickListener { onBackPressed() }

        try {
            val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
            @Suppress("DEPRECATION")
            wakeLock = pm.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK or PowerManager.ACQUIRE_CAUSES_WAKEUP,
                "notch:waveTheme"
            )
            wakeLock?.acquire(60_000L)
        } catch (_: Exception) {
        }

        if (checkPermissions(this)) {
            applyTheme()
        } else if (!MyUtils.isShowOnLockScreenPermissionEnable(this)) {
            // Lock-screen permission first; ShowWaveTask 1 polls until it is granted.
            retryHandler = Handler(Looper.getMainLooper())
            retryTask = ShowWaveTask(this, 1)
            openSettings(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")))
            retryHandler?.postDelayed(retryTask!!, retryDelay.toLong())
        } else {
            permissionHandler = Handler(Looper.getMainLooper())
            permissionTask = ShowWaveTask(this, 2)
            openSettings(Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:$packageName")))
            permissionHandler?.postDelayed(permissionTask!!, permissionRetryDelay.toLong())
        }
    }

    private fun openSettings(intent: Intent) {
        try {
            startActivity(intent)
        } catch (_: Exception) {
            try {
                startActivity(Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.parse("package:$packageName")))
            } catch (_: Exception) {
            }
        }
    }

    /** Sets up the theme (ShowWaveTask 4) and starts the wave's sweep. */
    fun applyTheme() {
        ShowWaveTask(this, 4).run()
        binding?.tvTime?.text = SimpleDateFormat("HH:mm", Locale.getDefault()).format(Date())
        binding?.tvDate?.text = SimpleDateFormat("EEE, d MMM", Locale.getDefault()).format(Date())
        waveAnimator?.cancel()
        val finished = Ref.BooleanRef()
        val level = themeManager?.getSavedBatteryLevel() ?: 50
        waveAnimator = ValueAnimator.ofFloat(1f, 0f).apply {
            duration = 1500L
            addUpdateListener(WavePositionListener(this@ShowWaveThemeActivity, 1f, 0f, finished, level))
            start()
        }
    }

    /**
     * The wave colour: the saved one when set, otherwise the theme's default gradient (a list of
     * colour strings).
     */
    fun resolveThemeColor(savedColor: Int, mode: Int): Any? {
        if (savedColor != 0) return savedColor
        return when (themeType) {
            2 -> listOf("#FF7A00", "#FFD000")
            3 -> listOf("#00C6FF", "#0072FF")
            else -> if (mode == 1) listOf("#30D158", "#00B761") else Color.parseColor("#30D158")
        }
    }

    /** Applies the saved text font (asset path) and colour (0 keeps the default). */
    fun applyFontAndColor(textColor: Int, font: String) {
        val b = binding ?: return
        val views = listOf(b.tvPercent, b.tvTime, b.tvDate)
        try {
            val typeface = Typeface.createFromAsset(assets, font)
            views.forEach { it.typeface = typeface }
        } catch (_: Exception) {
        }
        if (textColor != 0) views.forEach { it.setTextColor(textColor) }
    }

    fun updateThemeViews(backgroundRes: Int) {
        if (backgroundRes != 0) binding?.imgBackground?.setImageResource(backgroundRes)
    }

    fun setPercentText(level: Int) {
        binding?.tvPercent?.text = "$level%"
        waveView?.setProgressValue(level)
    }

    /** Fits the shimmer to the filled part of the wave (level in percent). */
    fun updateShimmerHeight(level: Int) {
        val shimmer = shimmerLayout ?: return
        val parentHeight = (shimmer.parent as? View)?.height ?: return
        val params = shimmer.layoutParams ?: return
        params.height = parentHeight * level.coerceIn(0, 100) / 100
        shimmer.layoutParams = params
    }

    fun startAlphaAnimation() {
        shimmerLayout?.startShimmer()
        binding?.iconContainer?.let {
            it.alpha = 0f
            it.animate().alpha(1f).setDuration(600L).start()
        }
    }

    override fun onDestroy() {
        waveAnimator?.cancel()
        timerTask?.let { timerHandler?.removeCallbacks(it) }
        retryTask?.let { retryHandler?.removeCallbacks(it) }
        permissionTask?.let { permissionHandler?.removeCallbacks(it) }
        try {
            if (wakeLock?.isHeld == true) wakeLock?.release()
        } catch (_: Exception) {
        }
        if (instance === this) instance = null
        super.onDestroy()
    }

    companion object {
        var instance: ShowWaveThemeActivity? = null

        /** Overlay and show-on-lock-screen permissions, both needed to show the theme. */
        fun checkPermissions(activity: Activity): Boolean =
            Settings.canDrawOverlays(activity) && MyUtils.isShowOnLockScreenPermissionEnable(activity)
    }
}
