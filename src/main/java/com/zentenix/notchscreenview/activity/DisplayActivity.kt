package com.zentenix.notchscreenview.activity

import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.SeekBar
import androidx.lifecycle.lifecycleScope
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import app.keywords.PreferenceStore
import app.listeners.DisplayDelayedTask
import app.listeners.DisplayOptionClickListener
import app.listeners.DisplayRefreshTask
import app.listeners.DisplayStateUpdater
import app.listeners.NotchSizeSeekBarListener
import app.listeners.resetNotchColors
import app.listeners.updateDisplay
import app.notch.AppConstants
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.databinding.ActivityDisplayBinding
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.launch

/**
 * Display settings of the island: vertical position (seek bar and +/- buttons), notch size,
 * notch style (each style has its own default position), notch borders and the color reset, with
 * a small preview of the notch.
 */
class DisplayActivity : BaseActivity() {

    var binding: ActivityDisplayBinding? = null

    /** Cached window manager of the delayed layout refresh (DisplayDelayedTask mode 1). */
    var mWm: WindowManager? = null

    /** Position seek bar range: progress 0..maxProgress covers y from offsetValue to maxValue. */
    val maxProgress: Int = 100
    var maxValue: Float = 0f
    val offsetValue: Float = -8f

    val scrollViewLazy: Lazy<View> = lazy { binding!!.nestScrollView }

    private val handler = Handler(Looper.getMainLooper())
    private val delayedUpdate = DisplayDelayedTask(this, 0)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val b = ActivityDisplayBinding.inflate(layoutInflater)
        binding = b
        setContentView(b.root)
        maxValue = resources.displayMetrics.heightPixels / 2f

        b.backButton.setOnClickListener { onBackPressed() }

        // Each style has its own default position: 15 for style 1, -8 for style 2.
        val style = PreferenceStore.getInt(applicationContext, 1, "keyNotchStyle")
        val coordinateRef = Ref.IntRef()
        coordinateRef.element = if (style == 2) -8 else 15
        notchStyle1Tick().setImageResource(if (style == 2) R.drawable.untick_blue else R.drawable.tick_blue)
        notchStyle2Tick().setImageResource(if (style == 2) R.drawable.tick_blue else R.drawable.untick_blue)

        // Position
        b.seekBar.max = maxProgress
        val progress = toProgress(
            PreferenceStore.getInt(applicationContext, coordinateRef.element, "y_coordinate"),
            maxValue.toInt(), offsetValue.toInt(), true
        )
        b.seekBar.progress = progress
        decreaseButton().alpha = if (progress <= 0) 0.5f else 1.0f
        increaseButton().alpha = if (progress >= maxProgress) 0.5f else 1.0f
        b.seekBar.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar?, value: Int, fromUser: Boolean) {
                if (!fromUser) return
                PreferenceStore.putInt(
                    applicationContext,
                    toCoordinate(value, maxValue.toInt(), offsetValue.toInt(), true),
                    "y_coordinate"
                )
                applyNotchPosition()
                decreaseButton().alpha = if (value <= 0) 0.5f else 1.0f
                increaseButton().alpha = if (value >= maxProgress) 0.5f else 1.0f
            }

            override fun onStartTrackingTouch(seekBar: SeekBar?) {}

            override fun onStopTrackingTouch(seekBar: SeekBar?) {
                handler.removeCallbacks(delayedUpdate)
                handler.postDelayed(delayedUpdate, 300L)
            }
        })
        increaseButton().setOnClickListener(DisplayOptionClickListener(this, coordinateRef, 0))
        decreaseButton().setOnClickListener(DisplayOptionClickListener(this, coordinateRef, 3))
        b.layoutNotchStyle1.setOnClickListener(DisplayOptionClickListener(this, coordinateRef, 1))
        b.layoutNotchStyle2.setOnClickListener(DisplayOptionClickListener(this, coordinateRef, 2))

        // Size
        b.seekBarSize.max = AppConstants.maxProgress
        b.seekBarSize.min = AppConstants.minProgress
        val height = PreferenceStore.getInt(applicationContext, AppConstants.minProgress, "notchHeight")
        b.seekBarSize.progress = height
        minIcon().alpha = if (height <= AppConstants.minProgress) 0.5f else 1.0f
        maxIcon().alpha = if (height >= AppConstants.maxProgress) 0.5f else 1.0f
        b.seekBarSize.setOnSeekBarChangeListener(
            NotchSizeSeekBarListener(this, Ref.ObjectRef<ViewGroup.LayoutParams?>())
        )

        // Borders: the switches toggle the stored flags.
        val borderOn = PreferenceStore.getBoolean(applicationContext, "isNotchBorderEnabled", false)
        getSwitchImage().setImageResource(if (borderOn) R.drawable.on else R.drawable.off)
        getBorderOptionsLayout().visibility = if (borderOn) View.VISIBLE else View.INVISIBLE
        getSwitchImage().setOnClickListener { lifecycleScope.launch { updateDisplay(this@DisplayActivity) } }
        val bigBorderOn = PreferenceStore.getBoolean(applicationContext, "isBigNotchBorderEnabled", false)
        toggleIcon().setImageResource(if (bigBorderOn) R.drawable.on else R.drawable.off)
        overlayView().visibility = if (bigBorderOn) View.VISIBLE else View.INVISIBLE
        toggleIcon().setOnClickListener { lifecycleScope.launch { DisplayStateUpdater(this@DisplayActivity).update() } }

        b.btnResetColors.setOnClickListener {
            val savedY = Ref.IntRef()
            savedY.element = PreferenceStore.getInt(applicationContext, coordinateRef.element, "y_coordinate")
            lifecycleScope.launch { resetNotchColors(this@DisplayActivity, savedY) }
        }
        updatePreview()

        // Opened for one section (other settings' size / color / position rows): scroll to it
        // and pulse it.
        val section = when {
            intent.getBooleanExtra("open_size", false) -> b.sectionSize
            intent.getBooleanExtra("open_color", false) -> b.sectionColor
            intent.getBooleanExtra("open_position", false) -> b.sectionPosition
            else -> null
        }
        if (section != null) handler.postDelayed({ scrollToSection(section) }, 300L)
    }

    /** Scrolls the settings to [section] and pulses it twice. */
    private fun scrollToSection(section: View) {
        try {
            val scrollView = binding!!.nestScrollView
            scrollView.smoothScrollTo(0, section.top)
            val grow = ObjectAnimator.ofPropertyValuesHolder(
                section,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.12f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.12f)
            ).setDuration(500L)
            val shrink = ObjectAnimator.ofPropertyValuesHolder(
                section,
                PropertyValuesHolder.ofFloat(View.SCALE_X, 1.12f, 1.0f),
                PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.12f, 1.0f)
            ).setDuration(500L)
            val set = AnimatorSet()
            set.playSequentially(grow, shrink, grow.clone(), shrink.clone())
            set.startDelay = 500L
            set.start()
        } catch (_: Exception) {
        }
    }

    /** Maps a stored y coordinate to position seek bar progress (clamped to 0..maxProgress). */
    fun toProgress(coordinate: Int, max: Int, offset: Int, clamp: Boolean): Int {
        val range = max - offset
        if (range <= 0) return 0
        val p = Math.round((coordinate - offset) * maxProgress.toFloat() / range)
        return if (clamp) p.coerceIn(0, maxProgress) else p
    }

    /** Inverse of toProgress: the y coordinate for a position seek bar progress. */
    fun toCoordinate(progress: Int, max: Int, offset: Int, clamp: Boolean): Int {
        val p = if (clamp) progress.coerceIn(0, maxProgress) else progress
        return offset + Math.round(p * (max - offset).toFloat() / maxProgress)
    }

    /** Moves the running small notch to the stored y coordinate. */
    fun applyNotchPosition() {
        try {
            val params = MyAccesibilityService.floatingSmallParams
            val view = MyAccesibilityService.mFloatingSmallView
            val wm = MyAccesibilityService.mWindowManager
            if (MyAccesibilityService.isServiceRunning() && params != null && view != null && wm != null) {
                val style = PreferenceStore.getInt(applicationContext, 1, "keyNotchStyle")
                params.y = PreferenceStore.getInt(applicationContext, if (style == 2) -8 else 15, "y_coordinate")
                wm.updateViewLayout(view, params)
            }
        } catch (_: Exception) {
        }
    }

    /** Redraws the running notch with the stored settings. */
    fun refreshNotch() {
        lifecycleScope.launch { DisplayRefreshTask(this@DisplayActivity).run() }
    }

    fun applyDelayedUpdate() {
        applyNotchPosition()
        refreshNotch()
    }

    /** Border change done elsewhere (NotchBorderCoroutine keys 0 and 9): redraw preview and notch. */
    fun M() {
        runOnUiThread {
            updatePreview()
            refreshNotch()
        }
    }

    /** Shows the stored notch and text colors in the preview. */
    fun updatePreview() {
        val b = binding ?: return
        try {
            val notchColor = Color.parseColor(PreferenceStore.getString(applicationContext, "NotchColor", "#000000"))
            val textColor = Color.parseColor(PreferenceStore.getString(applicationContext, "NotchTextColor", "#FFFFFF"))
            b.notchIcon.setColorFilter(notchColor, PorterDuff.Mode.SRC_IN)
            b.notchBackground.backgroundTintList = ColorStateList.valueOf(notchColor)
            b.textIcon.setColorFilter(textColor, PorterDuff.Mode.SRC_IN)
            b.titleText.setTextColor(textColor)
            b.subtitleText.setTextColor(textColor)
            getBorderColorView().setColorFilter(
                Color.parseColor(PreferenceStore.getString(applicationContext, "notchBorderColorKey", "#FFFF00FF")),
                PorterDuff.Mode.SRC_IN
            )
            iconView().setColorFilter(
                Color.parseColor(PreferenceStore.getString(applicationContext, "notchExpandedBorderColorKey", "#FFFF00FF")),
                PorterDuff.Mode.SRC_IN
            )
        } catch (_: Exception) {
        }
    }

    fun refreshUi() = updatePreview()

    fun minIcon(): ImageView = binding!!.imgMinSize
    fun maxIcon(): ImageView = binding!!.imgMaxSize
    fun increaseButton(): ImageView = binding!!.imgIncrease
    fun decreaseButton(): ImageView = binding!!.imgDecrease
    fun notchStyle1Tick(): ImageView = binding!!.imgNotchStyle1Tick
    fun notchStyle2Tick(): ImageView = binding!!.imgNotchStyle2Tick

    /** Small notch border: switch, its options and its color. */
    fun getSwitchImage(): ImageView = binding!!.imgSwitchBorder
    fun getBorderOptionsLayout(): LinearLayout = binding!!.layoutBorderOptions
    fun getBorderColorView(): ImageView = binding!!.imgBorderColor

    /** Expanded notch border: switch, its options and its color. */
    fun toggleIcon(): ImageView = binding!!.imgSwitchBigBorder
    fun overlayView(): LinearLayout = binding!!.layoutBigBorderOptions
    fun colorOptionsLayout(): LinearLayout = binding!!.layoutBigBorderOptions
    fun iconView(): ImageView = binding!!.imgBigBorderColor

    override fun onDestroy() {
        handler.removeCallbacks(delayedUpdate)
        subScreenOpened = false
        super.onDestroy()
    }

    companion object {
        /** Set when a custom color is stored for this app or an installed app (installedAppsCheck). */
        @JvmField
        var W: Boolean = false

        /** Set when a sub screen (e.g. color by app) is opened from here. */
        @JvmField
        var subScreenOpened: Boolean = false
    }
}
