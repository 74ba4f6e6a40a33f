/*
 * Lets the user preview and save a wave-style charging animation: its shape, wave amplitude, wave
 * fill color, clock text color, clock font and the single or double click action. onCreate binds
 * the views and loads each stored value into a working field and a matching saved* twin. It then
 * builds the color swatch rows and the font list and wires listeners that change a working field,
 * refresh the live preview and call updateApplyButtonState, which dims Apply once everything
 * matches what was last saved. Apply runs checkOverlayPermission first, which may open dialogs,
 * system settings screens and polling tasks. onActivityResult repeats that check before
 * saveAndApplySettings persists the values. The companion object holds the live instance, both
 * wave views and the battery level for other code to reach, and onDestroy clears them.
 */
package com.zentenix.notchscreenview.activity

import android.app.AlertDialog
import android.content.Context
import android.content.Intent
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.os.BatteryManager
import android.os.Build
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.os.PowerManager
import android.os.SystemClock
import android.os.UserManager
import android.provider.Settings
import android.transition.AutoTransition
import android.transition.TransitionManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewTreeObserver
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.HorizontalScrollView
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import android.widget.RelativeLayout
import android.widget.SeekBar
import android.widget.TextView
import android.widget.Toast

import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.recyclerview.widget.RecyclerView

import adapters.MultiTypeAdapter
import com.bumptech.glide.d_2
import app.keywords.DynamicPreferenceStore
import app.keywords.KeywordMatcher
import app.keywords.PopupSettingsStore
import app.keywords.PreferenceStore
import listeners.HandleNotificationContinuation
import overlay.OverlayState
import ui.WindowUtils
import views.ViewUtils

import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.languageutils.MyUtils
import com.zentenix.notchscreenview.service.ChargingService
import com.zentenix.notchscreenview.utils.ClockLiner
import com.jaredrummler.android.colorpicker.ColorPickerDialog
import com.jaredrummler.android.colorpicker.ColorPickerDialogListener
import me.itangqi.waveloadingview.WaveLoadingView

import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar

/**
 * Single-screen editor. All state lives in the fields below, and the listeners created in onCreate
 * are the only code that changes the working values.
 */
class AnimatorActivity : AppCompatActivity() 
{

    // UI elements
    private var shapeButton1: LinearLayout? = null
    /**
     * Shape buttons and their images are kept in matching order (1, 2, 3, 5, 6) so selectShape can
     * highlight both by one index; there is no button for shape 4.
     */
    private var shapeButton2: LinearLayout? = null
    private var shapeButton3: LinearLayout? = null
    private var shapeButton5: LinearLayout? = null
    private var shapeButton6: LinearLayout? = null
    /**
     * Seek bar progress is copied straight into amplitude and into both wave views' amplitude
     * ratio.
     */
    private var amplitudeSeekBar: SeekBar? = null
    private var colorScroll:  HorizontalScrollView? = null
    /**
     * Public views and colors here and below can be read from outside through the companion
     * instance.
     */
    var textColorScroll:  HorizontalScrollView? = null
    var colorLayout: LinearLayout? = null
    var colorLayout2: LinearLayout? = null
    private var applyButton: TextView? = null

    private var textColorLayout: LinearLayout? = null
    private var textStyleLayout: LinearLayout? = null
    private var fillColorLayout: LinearLayout? = null
    /**
     * Arrow icon of the panel that is currently open. toggleArrowRotation resets it to 0 degrees
     * when another arrow is turned to 180.
     */
    private var expandedArrow: ImageView? = null
    /**
     * Panel that is currently open, or null when all are collapsed. toggleExpandedPanel hides it
     * before opening another, so at most one panel is visible.
     */
    private var expandedView: View? = null
    private var waveSpeedLayout: LinearLayout? = null
    private var wakeupLayout: LinearLayout? = null
    private var wakeupExpandedLayout: LinearLayout? = null
    private var textStyleExpandedLayout: LinearLayout? = null
    private var fillColorExpandedLayout: LinearLayout? = null
    var textColorExpandedLayout: LinearLayout? = null
    private var waveSpeedExpandedLayout: LinearLayout? = null

    /**
     * Labels for the click action, the amplitude percentage and the font sample.
     */
    private var clickStatusText: TextView? = null
    private var waveSpeedText: TextView? = null
    private var styleStatusText: TextView? = null

    private var doubleClickRadio: RadioButton? = null
    private var singleClickRadio: RadioButton? = null


    private var backButton: LinearLayout? = null
    private var fontRecyclerView: RecyclerView? = null
    var fillColorContainer: LinearLayout? = null
    var textColorContainer: LinearLayout? = null

    var colorPreview2: ImageView? = null
    var colorPreview: ImageView? = null

    /**
     * Store for the animation settings; created in onCreate before any value is read, and every
     * use is null-safe.
     */
    private var prefs: DynamicPreferenceStore? = null
    var dateText: TextView? = null
    private var percentText: TextView? = null
    private var chargingText: TextView? = null
    /**
     * Clock view of type ClockLiner; it receives the same color and typeface as dateText.
     */
    var timeText: ClockLiner? = null
    private var chargingIcon: ImageView? = null
    private var chargingBackground: LinearLayout? = null

    // 水波動畫控制元件

    private var shapeLayout: RelativeLayout? = null
    /**
     * Container of the full-screen wave view, shown only for shape 5 and for stored shape 4.
     */
    private var fullLayout: ConstraintLayout? = null






    /**
     * Working shape number as set by the buttons: 1, 2, 3, 5 or 6. A stored 4 is kept as is but
     * displayed as 5.
     */
    private var shapeType = 1
    /**
     * Working amplitude as a percentage, taken from the seek bar. The stored value defaults to 50.
     */
    private var amplitude = 0
    /**
     * Holds either a swatch index into the text color lists when textColorFrom is false, or a full
     * ARGB color from the picker when textColorFrom is true.
     */
    var textColor: Int = 0
    /**
     * True when waveColor holds an ARGB color chosen in the picker, false when it holds a swatch
     * index. textColorFrom plays the same role for textColor.
     */
    private var waveColorFrom = false
    private var textColorFrom = false
    /**
     * Extra icon that selectShape shows only for shape 6.
     */
    private var newWaveIcon: ImageView? = null


    // 原始狀態（用於比較是否變更）
    private var savedShapeType = 1
    /**
     * Asset path handed to Typeface.createFromAsset. The adapter callback replaces it with one of
     * the fontAssets entries.
     */
    var fontStyle = "font/font_4.OTF"
    private var savedFontStyle = "font/font_4.OTF"
    private var savedAmplitude = 0
    var waveColor: Int = 0
    /**
     * Saved twins of the working values, read from preferences in onCreate and overwritten in
     * saveAndApplySettings. updateApplyButtonState compares each pair.
     */
    private var savedWaveColor: Int = 0
    private var savedTextColor: Int = 0
    /**
     * Click action: 0 means single click and 1 means double click, as the radio listeners set
     * them. -1 is the initial value, and saveAndApplySettings does not persist it.
     */
    private var selectedClickAction: Int = -1
    private var savedClickAction: Int = -1
    private var colorPickerButton: ImageView? = null
    private var colorPickerButton2: ImageView? = null
    /**
     * Self-reposting check for the lock screen permission, started by requestLockScreenPermission
     * and removed in onDestroy.
     */
    private var lockScreenTask: Runnable? = null
    /**
     * Polling interval in milliseconds for the lock screen check.
     */
    private val lockScreenDelay: Long = 1000
    private var lockScreenHandler: Handler? = null

    /**
     * Handler and task for the overlay permission poller started by initOverObserver. A null
     * handler means no poll is scheduled.
     */
    private var overObserverHandler: Handler? = null
    private var overObserverTask: Runnable? = null
    private val overObserverDelay: Long = 1000
    // Request codes
    private val overlayRequestCode = 9999
    private val batteryRequestCode = 8888

    /**
     * Order matters here. Views are bound and preferences loaded before the swatch rows are built,
     * because the rows use waveColor, textColor and the *From flags to place the initial checkmark
     * and scroll position.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_animator)

        
        // Draws content behind the system bars, then asks for dark bar icons. API 30 and later
        // pass the same flags as mask and value through insetsController. Older versions OR the
        // deprecated light-bar flags into systemUiVisibility. Any failure leaves the default bar
        // look.
        enableEdgeToEdge()
        try {
            window?.let { win ->
                
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        win.insetsController?.setSystemBarsAppearance(
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or
                                    WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or
                                    WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                        )
                    } else {
                        @Suppress("DEPRECATION")
                        win.decorView.systemUiVisibility = win.decorView.systemUiVisibility or (
                                View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                                        View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                                )
                    }
                } catch (_: WindowManager.BadTokenException) {
                } catch (_: NullPointerException) {
                }
            }
        } catch (_: Exception) {
        }

        val rootView = findViewById<View>(R.id.main)
        // Pads the root by the system bar insets so that, with edge-to-edge on, the content does
        // not sit under the bars. The insets are returned unconsumed so child views still get
        // them.
        ViewCompat.setOnApplyWindowInsetsListener(rootView) { v, insets ->
            val systemBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
            v.setPadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            insets
        }

        // Initialize basic UI elements
        amplitudeSeekBar = findViewById(R.id.seek_bar_amplitude)
        
        
        
        clickStatusText = findViewById(R.id.text_ClickStatus)
        waveSpeedText = findViewById(R.id.text_waveSpeed)
        
        // fillColorIcon, textColorIcon, the shapeImage fields and the expandIcon fields are
        // declared further down the class; Kotlin lets them be assigned here regardless of where
        // they are declared.
        fillColorIcon = findViewById(R.id.ic_fillColor)
        styleStatusText = findViewById(R.id.text_StyleStatus)
        textColorIcon = findViewById(R.id.ic_textColor)
        backButton = findViewById(R.id.backButton)
        applyButton = findViewById(R.id.btnApply)
        
        // Initialize shape buttons
        shapeButton1 = findViewById(R.id.btnShape1)
        shapeButton2 = findViewById(R.id.btnShape2)
        shapeButton3 = findViewById(R.id.btnShape3)
        shapeButton5 = findViewById(R.id.btnShape5)
        shapeButton6 = findViewById(R.id.btnShape6)
        
        // Initialize shape images
        shapeImage1 = findViewById(R.id.imgShape1)
        shapeImage2 = findViewById(R.id.imgShape2)
        shapeImage3 = findViewById(R.id.imgShape3)
        shapeImage5 = findViewById(R.id.imgShape5)
        shapeImage6 = findViewById(R.id.imgShape6)
        
        // Initialize expandable layouts
        fontRecyclerView = findViewById(R.id.rv_Font)
        wakeupExpandedLayout = findViewById(R.id.layout_WakeupExpanded)
        textStyleExpandedLayout = findViewById(R.id.layout_textStyleExpended)
        fillColorExpandedLayout = findViewById(R.id.layout_fillColorExpanded)
        textColorExpandedLayout = findViewById(R.id.layout_textColorExpanded)
        waveSpeedExpandedLayout = findViewById(R.id.layout_waveSpeedExpanded)
        
        // Initialize expand/collapse icons
        expandIcon1 = findViewById(R.id.ic_col_expand1)
        expandIcon2 = findViewById(R.id.ic_col_expand2)
        expandIcon3 = findViewById(R.id.ic_col_expand3)
        expandIcon4 = findViewById(R.id.ic_col_expand4)
        expandIcon5 = findViewById(R.id.ic_col_expand5)
        
        // Initialize layout components
        wakeupLayout = findViewById(R.id.layout_Wakeup)
        waveSpeedLayout = findViewById(R.id.layout_WaveSpeed)
        fillColorLayout = findViewById(R.id.layout_fillColor)
        textStyleLayout = findViewById(R.id.layout_textStyle)
        textColorLayout = findViewById(R.id.layout_textColor)


        singleClickRadio = findViewById(R.id.ra_btnSingle)
        doubleClickRadio = findViewById(R.id.ra_btnDouble)
        fillColorContainer = findViewById(R.id.color_container)
        textColorContainer = findViewById(R.id.textColor_container)
        dateText = findViewById(R.id.text_date)
        chargingText = findViewById(R.id.text_charging)
        percentText = findViewById(R.id.text_per)

        timeText = findViewById(R.id.text_time)
        colorScroll = findViewById(R.id.hs_colorScroll)
        textColorScroll = findViewById(R.id.hs_textColorScroll)

        newWaveIcon = findViewById(R.id.new_wave)
        fullLayout = findViewById(R.id.constraint_full)
        shapeLayout = findViewById(R.id.constraint_shape)
        colorPickerButton = findViewById(R.id.imgColorPicker)
        colorPreview = findViewById(R.id.viewColorPreview)
        colorLayout = findViewById(R.id.layout_color)
        colorPickerButton2 = findViewById(R.id.imgColorPicker2)
        colorPreview2 = findViewById(R.id.viewColorPreview2)
        colorLayout2 = findViewById(R.id.layout_color2)
        chargingIcon = findViewById(R.id.img_charging)
        chargingBackground = findViewById(R.id.charging_background)
        prefs = DynamicPreferenceStore(this)
        
        MainActivity.rateresumechecker = true

        val cardBanner = findViewById<RelativeLayout>(R.id.cardBAnner)
        val admobBannerContainer = findViewById<FrameLayout>(R.id.admobBanner)
        val cardFbanner = findViewById<RelativeLayout>(R.id.cardFbanner)
        val bannerAdfbcontainer = findViewById<FrameLayout>(R.id.bannerAdfbcontainer)
        val parentYandBanner = findViewById<RelativeLayout>(R.id.parentYandBanner)
        val frameYandBanner = findViewById<FrameLayout>(R.id.frameYandBanner)
        
        d_2.a(
            this,
            cardBanner,
            admobBannerContainer,
            cardFbanner,
            bannerAdfbcontainer,
            parentYandBanner,
            frameYandBanner
        )
        // Publishes this activity through the companion. onDestroy clears it only when it still
        // points here, so destroying an older instance does not wipe a newer one.
        instance = this

        // Both wave views are stored in companion fields, so they are reachable from outside while
        // this screen is alive. Each gets a 2000 ms animation duration.
        waveView = findViewById(R.id.waveLoadingView)
        fullWaveView = findViewById(R.id.waveLoadingView_Full)
        waveView?.setAnimDuration(2000)
        fullWaveView?.setAnimDuration(2000)
        backButton?.setOnClickListener { finish() }
        backButton?.let { ViewUtils.applyTouchFeedback(it) }

        // Set default expanded view
        wakeupExpandedLayout?.visibility = View.VISIBLE
        expandedView = wakeupExpandedLayout
        expandedArrow = expandIcon1
        expandedArrow?.setRotation(180f)

        // Get current date formatted
        val currentDate = Calendar.getInstance()
        // Pattern gives the full weekday name, the standalone full month name and a two-digit day
        // in the default locale. The text is set once and is not refreshed while the screen stays
        // open.
        val date = SimpleDateFormat("EEEE, LLLL dd")
        val currenttime = date.format(currentDate.time).toString()
        dateText?.setText(currenttime)
        
        // BATTERY_PROPERTY_CAPACITY gives the remaining charge as a percentage. It fills both wave
        // views and the charging label and is kept in the companion batteryLevel.
        val batteryManager = getSystemService(Context.BATTERY_SERVICE) as BatteryManager
        val x: Int = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CAPACITY)
        batteryLevel = x
        waveView?.setProgressValue(x)
        fullWaveView?.setProgressValue(batteryLevel)
        chargingText?.setText(batteryLevel.toString())

        // Load saved preferences
        shapeType = prefs?.sharedPrefs?.getInt("shapeType", 5) ?: 5
        savedShapeType = shapeType
        // selectShape already calls updateApplyButtonState before the other values load. Those
        // pairs are still at equal initial values at that point, so the button state matches the
        // final loaded state.
        selectShape(shapeType)
        
        amplitude = prefs?.sharedPrefs?.getInt("amplitude", 50) ?: 50
        savedAmplitude = amplitude
        
        fontStyle = prefs?.sharedPrefs?.getString("fontStyle", "font/font_4.OTF") ?: "font/font_4.OTF"
        savedFontStyle = fontStyle
        
        waveColor = prefs?.sharedPrefs?.getInt("waveColor",6) ?:6
        savedWaveColor = waveColor
        
        textColor = prefs?.sharedPrefs?.getInt("textColor",0)?:0
        savedTextColor = textColor

        // Each flag is true only when a stored true is read. With no store, the flags stay false
        // and the colors are treated as swatch indexes.
        waveColorFrom = prefs?.let { it.sharedPrefs?.getBoolean("waveColorFrom", false) != false } ?: false
        textColorFrom = prefs?.let { it.sharedPrefs?.getBoolean("textColorFrom", false) != false } ?: false
        
        // Initialize UI elements with values
        waveSpeedText?.setText("$amplitude%")
        waveView?.setAmplitudeRatio(amplitude)
        fullWaveView?.setAmplitudeRatio(amplitude)
        amplitudeSeekBar?.setProgress(amplitude)

        // Update text and wave colors from preferences
        if (textColorFrom) {
            // With a picked color, textColor is ARGB. The stored default 0 is fully transparent,
            // so it is replaced by white before use. The picker preview row is shown only in this
            // case.
            val currentColor = if (textColor == 0) Color.WHITE else textColor
            dateText?.setTextColor(currentColor)
            timeText?.setTextColor(currentColor)
            
            colorLayout2?.visibility = View.VISIBLE
            colorPreview2?.setColorFilter(currentColor, PorterDuff.Mode.SRC_IN)
            textColorIcon?.setColorFilter(currentColor, PorterDuff.Mode.SRC_IN)
        } else {
            colorLayout2?.visibility = View.GONE
            
            // With a swatch selection, the stored text color index is read again and resolved
            // through applyTextColor.
            prefs?.let {
                val colorValue = it.sharedPrefs?.getInt("textColor", 0) ?: 0
                applyTextColor(colorValue)
            }
        }

        if (waveColorFrom) {
            // A zero picked wave color falls back to a fixed color. The shaped view also gets a
            // 20%-alpha copy as its background, while the full-screen view gets only the wave
            // color.
            val selectedColor = if (waveColor == 0) -178361 else waveColor
            waveView?.setWaveColor(selectedColor)
            val alphaColor = translucentColor(selectedColor)
            waveView?.setWaveBgColor(alphaColor)
            fullWaveView?.setWaveColor(selectedColor)
            
            colorLayout?.visibility = View.VISIBLE
            colorPreview?.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN)
            fillColorIcon?.setColorFilter(selectedColor, PorterDuff.Mode.SRC_IN)
        } else {
            colorLayout?.visibility = View.GONE
            // Only a swatch entry with a single color string comes back as an Int. A multi-entry
            // list, or an index outside the list, leaves the wave views at their current colors.
            val colorValue = resolveColorSetting(waveColor, 1)
            if (colorValue is Int) {
                waveView?.setWaveColor(colorValue)
                val alphaColor = translucentColor(colorValue)
                waveView?.setWaveBgColor(alphaColor)
                fullWaveView?.setWaveColor(colorValue)
                
                fillColorIcon?.setColorFilter(colorValue, PorterDuff.Mode.SRC_IN)
            }
        }

        // Set up click action preference
        selectedClickAction = PreferenceStore.getInt(getApplicationContext(), 0, "click")
        savedClickAction = selectedClickAction
        
        // Apply font style
        applyFontTypeface()
        
        // Set up font RecyclerView
        val layout = HandleNotificationContinuation(1, 0, 0)
        fontRecyclerView?.setLayoutManager(layout)
        val adapter = MultiTypeAdapter(this, fontAssets)
        fontRecyclerView?.setAdapter(adapter)
        // Selecting a font in the adapter updates the working font, redraws every text view that
        // uses it and refreshes the Apply button. Nothing is saved until Apply.
        adapter.extra = { font: String ->
            fontStyle = font
            applyFontTypeface()
            updateApplyButtonState()
        }
        
        // Reads the stored font from the "Dynamic_Island" file directly. Before the user unlocks,
        // credential-protected storage can't be read, so the device-protected context is used
        // instead.
        val userManager = getSystemService(Context.USER_SERVICE) as UserManager?
        val sharedPreferences = if (userManager != null && userManager.isUserUnlocked()) {
            getSharedPreferences("Dynamic_Island", MODE_PRIVATE)
        } else {
            createDeviceProtectedStorageContext()?.getSharedPreferences(
                "Dynamic_Island",
                MODE_PRIVATE
            )
        }
        sharedPreferences?.edit()
        val string = sharedPreferences?.getString("fontStyle", "font/font_4.OTF") ?: "font/font_4.OTF"
        
        // Find and scroll to current font position
        val fontPosition = fontAssets.indexOf(string)
        if (fontPosition != -1) {
            fontRecyclerView?.post { layout.scrollToPosition(fontPosition) }
        }
        
        // Set up color swatches
        val screenWidth = resources.displayMetrics.widthPixels
        val swatchSize = screenWidth / 8 - 32

        // Set up fill color container
        fillColorContainer?.setOrientation(LinearLayout.HORIZONTAL)

        // Every fill swatch is kept here so one tap can hide all checkmarks. The checkmark is
        // child 0 of each swatch, the only child added.
        val fillColorViews = ArrayList<RelativeLayout>()

        // One tappable swatch per entry of KeywordMatcher.tailColorIds. The swatch position is
        // also its color index. A tap makes that index the wave color, turns waveColorFrom off,
        // hides the picker preview and recolors the preview views when KeywordMatcher.accentColors
        // gives a single color at that index.
        KeywordMatcher.tailColorIds.forEachIndexed { index, colorResId ->
            val colorSwatch = RelativeLayout(this).apply {
                val layoutParams = LinearLayout.LayoutParams(swatchSize, swatchSize).apply {
                    setMargins(13, 13, 13, 13)
                }
                setLayoutParams(layoutParams)
                background = ContextCompat.getDrawable(this@AnimatorActivity, colorResId)
                setPadding(10, 10, 10, 10)
            }

            val checkIcon = ImageView(this).apply {
                setImageResource(R.drawable.icon_select2)
                visibility = View.GONE
                val iconParams = RelativeLayout.LayoutParams(50, 50).apply {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                }
                setLayoutParams(iconParams)
            }
            
            colorSwatch.addView(checkIcon)
            
            colorSwatch.setOnClickListener {
                fillColorViews.forEach { view ->
                    view.getChildAt(0)?.visibility = View.GONE
                }
                checkIcon.visibility = View.VISIBLE
                waveColorFrom = false
                waveColor = index
                colorLayout?.visibility = View.GONE
                val colorValue = resolveColorSetting(index, 1)
                if (colorValue is Int) {
                    waveView?.setWaveColor(colorValue)
                    waveView?.setWaveBgColor(translucentColor(colorValue))
                    fullWaveView?.setWaveColor(colorValue)
                    fillColorIcon?.setColorFilter(colorValue, PorterDuff.Mode.SRC_IN)
                }
                updateApplyButtonState()
            }
            
            fillColorContainer?.addView(colorSwatch)
            fillColorViews.add(colorSwatch)
        }
        
        // Restore saved selection
        val savedSelectionIndex = if (waveColor >= 0 && waveColor < KeywordMatcher.tailColorIds.size)
            // Any index outside the list falls back to swatch 6.
            waveColor
        else 6
        val initialSelectedView = fillColorViews.getOrNull(savedSelectionIndex)
        if (!waveColorFrom && initialSelectedView != null) {
            fillColorViews.forEach { colorView ->
                colorView.getChildAt(0)?.visibility = View.GONE
            }
            // Show checkmark for selected fill color
            val selectedCheckIcon = initialSelectedView.getChildAt(0)
            selectedCheckIcon.visibility = View.VISIBLE
            // The scroll waits for the first layout pass so the swatch has a real left position.
            // The listener removes itself on that first call, so the scroll runs once.
            // initialSelectedView.left is the swatch's x inside the row, including its leading
            // margin.
            fillColorExpandedLayout?.let { 
                it.viewTreeObserver.addOnGlobalLayoutListener(
                    object : ViewTreeObserver.OnGlobalLayoutListener {
                        override fun onGlobalLayout() {
                            it.viewTreeObserver.removeOnGlobalLayoutListener(this)
                            colorScroll?.smoothScrollTo(initialSelectedView.left, 0)
                        }
                    }
                )
            }
        }

        // Set up text color container
        val textColorSwatchSize = screenWidth / 8 - 32
        textColorContainer?.setOrientation(LinearLayout.HORIZONTAL)

        val textColorViews = ArrayList<RelativeLayout>()

        // Text color swatches work like the fill row. A tap stores the swatch index in textColor,
        // clears textColorFrom, hides the picker preview and lets applyTextColor resolve the index
        // against KeywordMatcher.accentColorsWithWhite.
        KeywordMatcher.extraColorIds.forEachIndexed { index, colorResId ->
            val colorSwatch = RelativeLayout(this@AnimatorActivity).apply {
                val layoutParams = LinearLayout.LayoutParams(textColorSwatchSize, textColorSwatchSize).apply {
                    setMargins(13, 13, 13, 13)
                }
                setLayoutParams(layoutParams)
                background = ContextCompat.getDrawable(this@AnimatorActivity, colorResId)
                setPadding(10, 10, 10, 10)
            }

            val checkIcon = ImageView(this@AnimatorActivity).apply {
                setImageResource(R.drawable.icon_select2)
                visibility = View.GONE
                val iconParams = RelativeLayout.LayoutParams(50, 50).apply {
                    addRule(RelativeLayout.CENTER_IN_PARENT)
                }
                setLayoutParams(iconParams)
            }
            
            colorSwatch.addView(checkIcon)
            
            colorSwatch.setOnClickListener {
                textColorViews.forEach { view ->
                    view.getChildAt(0)?.visibility = View.GONE
                }
                checkIcon.visibility = View.VISIBLE
                textColorFrom = false
                textColor = index
                colorLayout2?.visibility = View.GONE
                applyTextColor(index)
                updateApplyButtonState()
            }
            
            textColorContainer?.addView(colorSwatch)
            textColorViews.add(colorSwatch)
        }
        
        // Restore saved text color selection
        var textColorToSelected = textColor
        if (textColorToSelected == -1) {
            textColorToSelected = 0
        }
        // Hide all checkmarks
        textColorViews.forEach { view ->
            view.getChildAt(0)?.visibility = View.GONE
        }
        
        // Show checkmark for selected text color
        if (!textColorFrom) {
            
                val selectedTextColorView = textColorViews.getOrNull(textColorToSelected)
                selectedTextColorView?.let { view ->
                    view.getChildAt(0).visibility = View.VISIBLE
                    textColorExpandedLayout?.let {
                        val selectedIndex = textColorToSelected
                        val layoutListener = object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                it.viewTreeObserver.removeOnGlobalLayoutListener(this)
                                // Scroll offset is computed instead of measured: index times
                                // swatch side plus both 13 px margins. With 103 px swatches, index
                                // 2 scrolls to 2 * 129 = 258 px.
                                textColorScroll?.smoothScrollTo(selectedIndex * (textColorSwatchSize + 26), 0)
                            }
                        }
                        it.viewTreeObserver.addOnGlobalLayoutListener(layoutListener)
                    }
                }
            

        }

        // Set up shape selection buttons
        shapeButton5?.setOnClickListener { shapeType = 5; selectShape(5) }
        shapeButton1?.setOnClickListener { shapeType = 1; selectShape(1) }
        shapeButton2?.setOnClickListener { shapeType = 2; selectShape(2) }
        shapeButton3?.setOnClickListener { shapeType = 3; selectShape(3) }
        shapeButton6?.setOnClickListener { shapeType = 6; selectShape(6) }
        
        // Set up amplitude seek bar
        amplitudeSeekBar?.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                amplitude = progress
                waveSpeedText?.setText("$progress%")
                waveView?.setAmplitudeRatio(progress)
                fullWaveView?.setAmplitudeRatio(progress)
                updateApplyButtonState()
            }
            
            override fun onStartTrackingTouch(seekBar: SeekBar) {
                updateApplyButtonState()
            }
            
            override fun onStopTrackingTouch(seekBar: SeekBar) {
                updateApplyButtonState()
            }
        })
        
        // Set up apply button
        applyButton?.setOnClickListener {
            if (checkOverlayPermission(true)) {
                saveAndApplySettings()
            }
        }
        
        // Set up color picker buttons
        colorPickerButton?.setOnClickListener {
            // The picker opens on the current swatch color when waveColor resolves to one.
            // Otherwise it opens on waveColor itself, which is the previously picked ARGB value.
            // The dialog listener sets waveColorFrom before this callback stores the new ARGB
            // value.
            val colorValue = resolveColorSetting(waveColor, 1)
            val selectedColor = if (colorValue is Int) colorValue else waveColor
            // Show color picker dialog
            showColorPicker(selectedColor, false, "Choose Wave Color", "#BB1515")
            { colorId ->
                waveColor = colorId
                waveView?.setWaveColor(colorId)
                waveView?.setWaveBgColor(translucentColor(colorId))
                fullWaveView?.setWaveColor(colorId)
                fillColorIcon?.setColorFilter(colorId, PorterDuff.Mode.SRC_IN)
                colorPreview?.setColorFilter(colorId, PorterDuff.Mode.SRC_IN)
                updateApplyButtonState()
            }
        }
        
        colorPickerButton2?.setOnClickListener {
            // Show color picker dialog
            showColorPicker(textColor, true, "Choose Text Color 2", "#BB1515")
            {
                textColor = it
                dateText?.setTextColor(textColor)
                timeText?.setTextColor(textColor)
                colorPreview2?.setColorFilter(textColor, PorterDuff.Mode.SRC_IN)
                textColorIcon?.setColorFilter(textColor, PorterDuff.Mode.SRC_IN)
                updateApplyButtonState()
            }
        }
        
        // Set up click action radio buttons
        if (PreferenceStore.getInt(getApplicationContext(), 0, "click") == 0) {
            singleClickRadio?.setChecked(true)
            doubleClickRadio?.setChecked(false)
            clickStatusText?.setText(MyUtils.getRealStringFromOtherLanguage(this@AnimatorActivity, R.string.single_click))
        } else if (PreferenceStore.getInt(getApplicationContext(), 0, "click") == 1) {
            singleClickRadio?.setChecked(false)
            doubleClickRadio?.setChecked(true)
            clickStatusText?.setText(MyUtils.getRealStringFromOtherLanguage(this@AnimatorActivity, R.string.double_click))
        }
        
        // Both radios are set by hand on every tap, and the choice is only recorded in
        // selectedClickAction until Apply is pressed.
        singleClickRadio?.setOnClickListener {
            
            singleClickRadio?.setChecked(true)
            doubleClickRadio?.setChecked(false)
            selectedClickAction = 0
            clickStatusText?.setText(MyUtils.getRealStringFromOtherLanguage(this@AnimatorActivity, R.string.single_click))
            updateApplyButtonState()
        }
        
        doubleClickRadio?.setOnClickListener {
           
            
            singleClickRadio?.setChecked(false)
            doubleClickRadio?.setChecked(true)
            selectedClickAction = 1
            clickStatusText?.setText(MyUtils.getRealStringFromOtherLanguage(this@AnimatorActivity, R.string.double_click))
            updateApplyButtonState()
        }
        
        // Set up expand/collapse listeners
        wakeupLayout?.setOnClickListener {
            
            wakeupExpandedLayout?.let { toggleExpandedPanel(it) }
            toggleArrowRotation(expandIcon1)
        }
        
        waveSpeedLayout?.setOnClickListener {
            
            waveSpeedExpandedLayout?.let { toggleExpandedPanel(it) }
            toggleArrowRotation(expandIcon2)
        }
        
        fillColorLayout?.setOnClickListener {
            
            fillColorExpandedLayout?.let { toggleExpandedPanel(it) }
            toggleArrowRotation(expandIcon3)
        }
        
        textStyleLayout?.setOnClickListener {
           
            textStyleExpandedLayout?.let { toggleExpandedPanel(it) }
            toggleArrowRotation(expandIcon4)
        }
        
        textColorLayout?.setOnClickListener {
            
            textColorExpandedLayout?.let { toggleExpandedPanel(it) }
            toggleArrowRotation(expandIcon5)
        }
    }

    /**
     * A back press is dropped when fewer than 2000 ms have passed since the shared
     * lastBackPressTime. The on-screen back button calls finish directly and does not go through
     * this check.
     */
    override fun onBackPressed() {
        if (SystemClock.elapsedRealtime() - lastBackPressTime < 2000) {
            return
        }
        super.onBackPressed()
    }
    
    /**
     * Resolves a text swatch index. A single color is used as is, and a list uses its first entry,
     * or black when that entry is missing or not a string. When nothing is found, for example an
     * out-of-range index, the result is white. For white, the icon's filter is cleared rather than
     * tinted.
     */
    fun applyTextColor(colorVal: Int) {

        val resolved = resolveColorSetting(colorVal, 2)

        val colorToUse = when (resolved) {
            is Int -> resolved
            is List<*> -> Color.parseColor(resolved.firstOrNull() as? String ?: "#000000")
            else -> Color.WHITE
        }

        dateText?.setTextColor(colorToUse)
        timeText?.setTextColor(colorToUse)

        if (colorToUse != Color.WHITE) {
            textColorIcon?.setColorFilter(colorToUse, PorterDuff.Mode.SRC_IN)
        } else {
            textColorIcon?.clearColorFilter()
        }
    }


     private var shapeImage1: ImageView? = null
     private var shapeImage2: ImageView? = null
     private var shapeImage3: ImageView? = null
     private var shapeImage5: ImageView? = null
     private var shapeImage6: ImageView? = null
     private var expandIcon1: ImageView? = null
     private var expandIcon2: ImageView? = null
     private var expandIcon3: ImageView? = null
     private var expandIcon4: ImageView? = null
     private var expandIcon5: ImageView? = null
     var fillColorIcon: ImageView? = null
     var textColorIcon: ImageView? = null

    
    /**
     * iType 1 picks the wave color list and 2 the text color list; any other value gives null.
     * Returns null when the index is out of range or the entry is not a list, an Int parsed by
     * Color.parseColor for a one-entry list, and otherwise the list itself.
     */
    private fun resolveColorSetting(colorValue: Int,iType:Int):Any? {

        val colorIdList = when (iType) {
            1 -> KeywordMatcher.accentColors.getOrNull(colorValue) as? List<*>
            2 -> KeywordMatcher.accentColorsWithWhite.getOrNull(colorValue) as? List<*>
            else -> null
        }

        return when {
            colorIdList == null -> null
            colorIdList.size == 1 -> Color.parseColor(colorIdList[0] as String)
            else -> colorIdList
        }
    }

    /**
     * Keeps the red, green and blue channels and replaces alpha with (0.2f * 255).toInt() = 51.
     * For example, opaque 0xFFFF0000 becomes 0x33FF0000. Any alpha in the input is discarded.
     */
    fun translucentColor(baseColor: Int): Int {
        val r = Color.red(baseColor)
        val g = Color.green(baseColor)
        val b = Color.blue(baseColor)

        val alpha = (0.2f * 255).toInt()

        return  Color.argb(alpha, r, g, b)


    }

    /**
     * Opens a custom-type picker with an alpha slider and presets. On a pick, it sets the matching
     * *From flag before running the callback, so the new value is read as ARGB from then on.
     * Dismissing changes nothing, and any failure only shows a toast.
     */
    private fun showColorPicker(
        dialogId: Int,
        isTextColor: Boolean,
        tag: String,
        defaultColor: String,
        callback: (Int) -> Unit
    ) {
        try {
            val builder = ColorPickerDialog.newBuilder()
            builder.setDialogType(ColorPickerDialog.TYPE_CUSTOM)
            builder.setShowAlphaSlider(true)
            builder.setAllowPresets(true)
            // `dialogId` carries the current color and also goes to setDialogId. The dialog opens
            // on it, or on `defaultColor` when it has no alpha.
            builder.setColor(if (Color.alpha(dialogId) == 0) Color.parseColor(defaultColor) else dialogId)
            builder.setDialogId(dialogId)
            val dialog = builder.create()
            dialog.setColorPickerDialogListener(object : ColorPickerDialogListener {
                override fun onColorSelected(dialogId: Int, color: Int) {
                    // A picked color replaces the preset swatch selection
                    if (isTextColor) {
                        textColorFrom = true
                    } else {
                        waveColorFrom = true
                    }
                    callback(color)
                }

                override fun onDialogDismissed(dialogId: Int) {
                }
            })
            dialog.show(supportFragmentManager, tag)
        } catch (_: Exception) {
            Toast.makeText(this, "Something went wrong!", Toast.LENGTH_SHORT).show()
        }
    }
    
    // Function to select shape
    private fun selectShape(shapeNumber: Int) {
        // Shape 4 is shown as the fluid shape 5
        val selectedShapeNumber = if (shapeNumber == 4) 5 else shapeNumber
        // Reset backgrounds and tints
        val shapeButtons = listOf(
            shapeButton1, shapeButton2, shapeButton3,
            shapeButton5, shapeButton6,
        )
        val shapeImages = listOf(
            shapeImage1, shapeImage2, shapeImage3,
            shapeImage5, shapeImage6,
        )
        
        // Resets all five buttons to the plain border and grey tint before one is highlighted, so
        // only one looks selected.
        shapeButtons.forEach { it?.setBackgroundResource(R.drawable.bg_with_border_5) }
        shapeImages.forEach { it?.setImageTintList(ColorStateList.valueOf(Color.parseColor("#B7B7B7"))) }

        // Turns the shape number into a position in the two lists above. A number outside 1, 2, 3,
        // 5 and 6 gives -1, and then nothing is highlighted.
        val shapeIndex = when(selectedShapeNumber)
        {

            1 -> 0

            2 -> 1

            3 -> 2

            5 -> 3

            6 -> 4

            else -> -1
        }

        if (shapeIndex != -1)
        {
            shapeButtons.getOrNull(shapeIndex)?.apply()
            {
                setBackgroundResource(R.drawable.bg_with_border_5_blue)
            }
            shapeImages.getOrNull(shapeIndex)?.apply()
            {
                setImageTintList(ColorStateList.valueOf(Color.parseColor("#3478F6")))
            }
        }
        // Apply selected shape
        when(selectedShapeNumber)
        {
            // Shape 5 hides the shaped wave and shows the full-screen wave as a rectangle. It
            // darkens the charging icon and labels and adds a background behind them.
            5->{
                // Fluid shape case
                fullWaveView?.setShapeType(WaveLoadingView.ShapeType.RECTANGLE)
                // ← Hide NEW wave icon when Fluid is selected
                newWaveIcon?.setVisibility(View.GONE)
                // Show the full-screen wave and hide the shaped one
                fullLayout?.setVisibility(View.VISIBLE)
                shapeLayout?.setVisibility(View.GONE)
                
                // Set charging UI for Fluid mode
                chargingIcon?.setColorFilter(Color.BLACK, PorterDuff.Mode.SRC_IN)
                chargingBackground?.setBackgroundResource(R.drawable.bg_cm_charging)
                chargingText?.setTextColor(Color.BLACK)
                percentText?.setTextColor(Color.BLACK)
            }

            else ->
            {
                // Shape 6 and any unknown number draw as a circle. Shape 6 differs only by showing
                // the extra icon.
                val shapeType = when (selectedShapeNumber)  {
                    1 -> WaveLoadingView.ShapeType.CIRCLE
                    2 -> WaveLoadingView.ShapeType.SQUARE
                    3 -> WaveLoadingView.ShapeType.TRIANGLE
                    else -> WaveLoadingView.ShapeType.CIRCLE
                }
                waveView?.setShapeType(shapeType)
                // If custom shape #6, show NEW wave icon; otherwise hide it
                if (selectedShapeNumber == 6) {
                    newWaveIcon?.setVisibility(View.VISIBLE)
                } else {
                    newWaveIcon?.setVisibility(View.GONE)
                }
                
                // For non-fluid shapes, show the normal shape and hide the full one
                chargingIcon?.setColorFilter(Color.WHITE, PorterDuff.Mode.SRC_IN)
                // A resource id of 0 removes the charging background that the full-screen mode
                // sets.
                chargingBackground?.setBackgroundResource(0)
                chargingText?.setTextColor(Color.WHITE)
                percentText?.setTextColor(Color.WHITE)
                
                fullLayout?.setVisibility(View.GONE)
                shapeLayout?.setVisibility(View.VISIBLE)
            }
        }
        
        // Refresh apply button state
        updateApplyButtonState()
    }
    
    
    /**
     * Dims Apply only when the current theme is "cs_anim" and every working value equals its saved
     * twin. With a null store, the equals call compares null with "cs_anim" and gives false, so
     * the button stays bright. Only alpha changes and the button stays clickable.
     */
    private fun updateApplyButtonState() {
        val isPendingTheme = true == prefs?.getCurrentTheme().equals("cs_anim")
        val shapeDone = isPendingTheme && savedShapeType == shapeType
        val styleDone = isPendingTheme && savedFontStyle == fontStyle
        val ampDone = isPendingTheme && savedAmplitude == amplitude

        
        val fillColorDone = isPendingTheme && savedWaveColor == waveColor
        val textColorDone = isPendingTheme&& savedTextColor == textColor

        // "Wakeup" (click action) applied means it's same as savedClickAction
        val wakeupDone = selectedClickAction == savedClickAction

        val allDone = isPendingTheme &&shapeDone && styleDone && ampDone && fillColorDone && textColorDone && wakeupDone

        if (allDone ) {
            applyButton?.setAlpha(0.4f)
        }
        else
        {
            applyButton?.setAlpha(1.0f)
        }
    }

    /**
     * Builds one Typeface from the assets path in fontStyle and applies it to the clock, date,
     * charging labels and style sample.
     */
    private fun applyFontTypeface() {
        val typeface = Typeface.createFromAsset(getAssets(), fontStyle)
        dateText?.typeface = typeface
        timeText?.typeface = typeface
        chargingText?.typeface = typeface
        percentText?.typeface = typeface
        styleStatusText?.typeface = typeface
    }

    /**
     * Starts the charging service if it isn't running, ignoring start failures, then marks the
     * store pending. While the stored theme is not "cs_anim", every field counts as changed, so
     * the first apply shows the applied message instead of the already-applied one.
     */
    fun saveAndApplySettings() {
        // Check and start charging service if needed
        if (!PopupSettingsStore.isChargingServiceRunning(this) ) {
            try {
                val serviceIntent = Intent(this, ChargingService::class.java)
                startService(serviceIntent)
            } catch (_: Exception) {
            }
        }

        prefs?.setPending(true)
        
        // Check if settings have changed
        val frag = prefs?.getCurrentTheme() == "cs_anim"
        val shapeChanged = !frag || savedShapeType != shapeType
        val fontChanged = !frag || savedFontStyle != fontStyle
        val amplitudeChanged = !frag || savedAmplitude != amplitude

        val colorChanged = !frag || savedWaveColor != waveColor
        val textColorChanged = !frag || savedTextColor != textColor
        val clickActionChanged = savedClickAction != selectedClickAction
        
        val hasChanges = shapeChanged || fontChanged || amplitudeChanged ||
                colorChanged || textColorChanged ||clickActionChanged


        Toast.makeText(
            this@AnimatorActivity,
            MyUtils.getRealStringFromOtherLanguage(
                this@AnimatorActivity,
                if (hasChanges) R.string.animation_theme_applied else R.string.already_applied
            ),
            Toast.LENGTH_SHORT
        ).show()

        // Disable the button until user changes again
        applyButton?.setAlpha(0.4f)
        // The theme is set, then every value is written and copied into its saved twin. Because of
        // that, the next updateApplyButtonState call compares against what was just saved.
        prefs?.setCurrentTheme("cs_anim")

        // Save all preferences
        prefs?.saveShapeType(shapeType)
        savedShapeType = shapeType
        prefs?.saveFontStyle(fontStyle)
        savedFontStyle = fontStyle
        prefs?.saveAmplitude(amplitude)
        savedAmplitude = amplitude
        prefs?.saveWaveColor(waveColor)
        savedWaveColor = waveColor
        prefs?.saveTextColor(textColor)
        savedTextColor = textColor

        // Saving the *From flags with the colors lets onCreate tell later whether each stored
        // color is an index or ARGB.
        prefs?.saveTextColorFrom(textColorFrom)

        prefs?.saveWaveColorFrom(waveColorFrom)

        // Save click action
        if (selectedClickAction != -1) {
            PreferenceStore.putInt(getApplicationContext(), selectedClickAction, "click")
            savedClickAction = selectedClickAction
        }
    }
    
    // Function to toggle expanded panels
    private fun toggleExpandedPanel(clickedLayout: View) {
        // R.id.main is the same root that receives the inset padding. AutoTransition animates,
        // over 120 ms, the visibility changes made after beginDelayedTransition.
        val rootLayout = findViewById<LinearLayout>(R.id.main)
        val transition = AutoTransition().apply {
            duration = 120
        }
        TransitionManager.beginDelayedTransition(rootLayout, transition)
        
        // Collapse previously expanded panel
        if (expandedView != null && expandedView != clickedLayout) {
            expandedView?.setVisibility(View.GONE)
        }
        
        // Toggle current panel
        if (clickedLayout.visibility == View.VISIBLE) {
            clickedLayout.setVisibility(View.GONE)
            expandedView = null
        } else {
            clickedLayout.setVisibility(View.VISIBLE)
            expandedView = clickedLayout
        }
    }
    
    // Function to toggle arrow rotation
    private fun toggleArrowRotation(clickedArrow: ImageView?) {
        // If clicking the currently expanded arrow
        if (clickedArrow == expandedArrow) {
            clickedArrow?.animate()?.rotation(0f)?.setDuration(200)?.start()
            expandedArrow = null
        } else {
            // Reset previous arrow rotation
            expandedArrow?.animate()?.rotation(0f)?.setDuration(200)?.start()
            // Set new expanded arrow
            clickedArrow?.animate()?.rotation(180f)?.setDuration(200)?.start()
            expandedArrow = clickedArrow
        }
    }

    /**
     * Check if all required permissions are granted:
     * 1. Overlay/Draw over apps permission (and on Xiaomi the show on lock screen permission)
     * 2. Battery optimization exemption
     * 
     * Returns true if all permissions are granted, false otherwise
     */
    fun checkOverlayPermission(shouldRequestBattery: Boolean): Boolean {
        // For Xiaomi devices, check both "Draw over other apps" and "Show on lock screen"
        if (Build.MANUFACTURER == "Xiaomi") {
            // First check if "Draw over other apps" is enabled
            if (!Settings.canDrawOverlays(this)) {
                showOverlayPermissionDialog()
                return false
            }

            // Then check if "Show on lock screen" is enabled
            if (!MyUtils.isShowOnLockScreenPermissionEnable(this)) {
                // Show Xiaomi-specific permission dialog
                try {
                    // Reuses the overlay dialog layout with lock-screen texts. Retry opens that
                    // manufacturer's permission screen through requestLockScreenPermission. The
                    // method returns false whether or not the dialog could be shown.
                    val permissionDialog = AlertDialog.Builder(this)
                    val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_no_permission_on, null)
                    permissionDialog.setView(dialogView)
                    permissionDialog.setCancelable(true)
                    val dialog = permissionDialog.create()
                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

                    val quitButton = dialogView.findViewById<TextView>(R.id.btnClickQuit)
                    val titleText = dialogView.findViewById<TextView>(R.id.txt1)
                    val descText = dialogView.findViewById<TextView>(R.id.txt)
                    val retryButton = dialogView.findViewById<TextView>(R.id.btnClickRetry)

                    descText.text = MyUtils.getRealStringFromOtherLanguage(
                        this@AnimatorActivity,
                        R.string.lock_screen_permission_desc
                    )
                    titleText.text = MyUtils.getRealStringFromOtherLanguage(
                        this@AnimatorActivity,
                        R.string.show_on_lock_screen
                    )

                    quitButton.setOnClickListener {
                        dialog.dismiss()
                    }

                    retryButton.setOnClickListener {
                        dialog.dismiss()
                        requestLockScreenPermission()
                    }

                    // Skipped while the activity is finishing, because showing a dialog for a
                    // closing window can fail.
                    if (!isFinishing) {
                        dialog.show()
                    }
                } catch (_: Exception) {
                }
                return false
            }
        }
        if (!Settings.canDrawOverlays(this)) {

            showOverlayPermissionDialog()
            return false

        }
        val pkg = packageName
        val pm = getSystemService(Context.POWER_SERVICE) as PowerManager
        // This exemption is the last gate. Passing it is the only path that returns true.
        if (pm.isIgnoringBatteryOptimizations(pkg)) {
            return true
        } else {
            if (shouldRequestBattery) {
                val intent = Intent()
                val pkg2 = packageName
                val pm2 = getSystemService(Context.POWER_SERVICE) as PowerManager
                if (!pm2.isIgnoringBatteryOptimizations(pkg2)) {
                    intent.action = Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS
                    intent.data = Uri.parse("package:$pkg2")
                    startActivityForResult(intent, batteryRequestCode)
                }
            }
        }
        return false
    }

    /**
     * Transparent window background so only the inflated layout's own shape is visible. Quit just
     * closes the dialog, and retry opens the overlay settings screen.
     */
    private fun showOverlayPermissionDialog() {
        try {
            val permissionDialog = AlertDialog.Builder(this)
            val dialogView = LayoutInflater.from(this).inflate(R.layout.dialog_no_permission_on, null)
            permissionDialog.setView(dialogView)
            permissionDialog.setCancelable(true)
            val dialog = permissionDialog.create()
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            
            val quitButton = dialogView.findViewById<TextView>(R.id.btnClickQuit)
            val titleText = dialogView.findViewById<TextView>(R.id.txt1)
            val descText = dialogView.findViewById<TextView>(R.id.txt)
            val retryButton = dialogView.findViewById<TextView>(R.id.btnClickRetry)
            
            descText.text = MyUtils.getRealStringFromOtherLanguage(
                this@AnimatorActivity,
                R.string.overlay_permission_desc
            )
            titleText.text = MyUtils.getRealStringFromOtherLanguage(
                this@AnimatorActivity,
                R.string.draw_over_app
            )
            quitButton.setOnClickListener { dialog.dismiss() }
            retryButton.setOnClickListener {
                dialog.dismiss()
                requestOverlayPermission()
            }
            if (!isFinishing) {
                dialog.show()
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Opens the system overlay settings for this package with the request code that
     * onActivityResult watches. It also starts DrawOverPopupActivity right away, so that screen
     * opens over the settings page. OverlayState.hasOverlayRequested is set so other code can see
     * that a request was made.
     */
    private fun requestOverlayPermission() {
        try {
            val intent = Intent(
                Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:${applicationContext.packageName}")
            )
            val permissionArgs = Bundle()
            val pkg = packageName
            permissionArgs.putString(":settings:fragment_args_key", pkg)
            // Highlight this app in the settings list
            intent.putExtra(":settings:fragment_args_key", pkg)
            intent.putExtra(":settings:show_fragment_args", permissionArgs)
            startActivityForResult(intent, overlayRequestCode)
            OverlayState.hasOverlayRequested = true
            val i1 = Intent(this, DrawOverPopupActivity::class.java)
            startActivity(i1)
        } catch (_: Exception) {
        }
    }

    @Deprecated("Deprecated in Java")
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // After the overlay screen returns, the battery exemption may be requested next. After the
        // battery screen returns, the flag stays false, so the request is not opened again.
        var shouldRequestBattery = false
        if (requestCode == overlayRequestCode) {
            // Coming back from the overlay screen, ask for the battery exemption next
            shouldRequestBattery = true
        }
        if (requestCode == overlayRequestCode || requestCode == batteryRequestCode) {
            // On that one manufacturer, a battery result is rechecked after a 1000 ms delay
            // instead of at once. Either way, settings are saved here only when every permission
            // passes and the charging service is not already running; otherwise the user taps
            // Apply again.
            if (requestCode == batteryRequestCode && Build.MANUFACTURER == "Xiaomi") {
                Handler(Looper.getMainLooper()).postDelayed(
                    {
                        if (checkOverlayPermission(shouldRequestBattery) && !PopupSettingsStore.isChargingServiceRunning(
                                this
                            )) {
                            saveAndApplySettings()
                        }
                    },
                    1000
                )
            } else {
                if (checkOverlayPermission(shouldRequestBattery) && !PopupSettingsStore.isChargingServiceRunning(
                        this
                    )) {
                    saveAndApplySettings()
                }
            }
        }
    }

    /**
     * Setting systemUiVisibility to 0 clears all legacy flags, including the light-bar flags set
     * in onCreate on older versions, and the status bar then gets the bg_backside color. Failures
     * are ignored.
     */
    override fun onResume() {
        try {
            WindowUtils.applySystemBarStyle(getWindow(), true)
            getWindow().decorView.systemUiVisibility = 0
            getWindow().statusBarColor =
                ContextCompat.getColor(getApplicationContext(), R.color.bg_backside)
        } catch (_: Exception) {
        }
        super.onResume()
    }

    /**
     * Stops both pollers so their tasks don't run after the screen is gone, and clears the shared
     * references only when this is still the published instance.
     */
    override fun onDestroy() {
        lockScreenTask?.let { lockScreenHandler?.removeCallbacks(it) }
        overObserverTask?.let { overObserverHandler?.removeCallbacks(it) }
        if (instance === this) {
            instance = null
            waveView = null
            fullWaveView = null
        }
        super.onDestroy()
    }

    /**
     * On one manufacturer: if overlay access is missing, it starts the overlay poller and opens
     * overlay settings. If only the lock screen permission is missing, it starts a fresh poller
     * and opens that vendor's permission editor. When both are granted, nothing happens. Other
     * devices always take the overlay path.
     */
    private fun requestLockScreenPermission() {
        if (Build.MANUFACTURER == "Xiaomi") {
            if (!Settings.canDrawOverlays(this)) {
                initOverObserver()
                requestOverlayPermission()
                return
            }
            if (!MyUtils.isShowOnLockScreenPermissionEnable(this)) {
                try {
                    // Removes the previous task and clears the handler first, so the null check
                    // below starts a new poller and repeated calls never leave two running.
                    lockScreenTask?.let { lockScreenHandler?.removeCallbacks(it) }
                    lockScreenHandler = null
                } catch (_: Exception) {
                }
                try {
                    if (lockScreenHandler == null) {
                        lockScreenHandler = Handler(Looper.getMainLooper())
                        // Poll until the lock screen permission is granted
                        lockScreenTask = object : Runnable {
                            override fun run() {
                                // The poller re-posts itself every `lockScreenDelay` (1000 ms)
                                // until the permission check passes or the screen is destroyed.
                                if (MyUtils.isShowOnLockScreenPermissionEnable(this@AnimatorActivity)) {
                                    lockScreenHandler = null
                                } else {
                                    lockScreenHandler?.postDelayed(this, lockScreenDelay)
                                }
                            }
                        }
                        lockScreenHandler?.postDelayed(lockScreenTask!!, lockScreenDelay)
                    }
                } catch (_: Exception) {
                }
                try {
                    val permissionIntent = Intent("miui.intent.action.APP_PERM_EDITOR")
                    permissionIntent.setClassName(
                        "com.miui.securitycenter",
                        "com.miui.permcenter.permissions.PermissionsEditorActivity"
                    )
                    permissionIntent.putExtra("extra_pkgname", getPackageName())
                    startActivityForResult(permissionIntent, overlayRequestCode)
                } catch (_: Exception) {
                    // When the vendor permission editor can't be started, "islockperminotfound" is
                    // set to true in "time_pref_key". Device-protected storage is used while the
                    // user is locked.
                    val userManager = getSystemService(Context.USER_SERVICE) as UserManager?
                    try {
                        val sharedPreferences =
                            if (userManager != null && userManager.isUserUnlocked()) {
                                getSharedPreferences("time_pref_key", MODE_PRIVATE)
                            } else {
                                createDeviceProtectedStorageContext()?.getSharedPreferences(
                                    "time_pref_key",
                                    MODE_PRIVATE
                                )
                            }
                        val edit = sharedPreferences?.edit()
                        edit?.putBoolean("islockperminotfound", true)?.apply()
                    } catch (_: Exception) {
                    }
                }
            }
        } else {
            initOverObserver()
            requestOverlayPermission()
        }
    }

    /**
     * Cancels any earlier overlay poll first, so repeated permission requests keep only one task
     * scheduled.
     */
    fun initOverObserver() {
        try {
            // Remove any existing callbacks
            overObserverTask?.let { overObserverHandler?.removeCallbacks(it) }
            overObserverHandler = null
        } catch (_: Exception) {
        }
        
        try {
            // Initialize and start the observer if it doesn't exist
            if (overObserverHandler == null) {
                // Same single-poller pattern as the lock-screen poller. It stops once overlay
                // access is granted, and then clears the handler, or when the screen is destroyed.
                overObserverHandler = Handler(Looper.getMainLooper())
                // Poll until the overlay permission is granted
                overObserverTask = object : Runnable {
                    override fun run() {
                        if (Settings.canDrawOverlays(this@AnimatorActivity)) {
                            overObserverHandler = null
                        } else {
                            overObserverHandler?.postDelayed(this, overObserverDelay)
                        }
                    }
                }
                
                // Post the task with the specified delay
                overObserverHandler?.postDelayed(overObserverTask!!, overObserverDelay)
            }
        } catch (_: Exception) {
        }
    }

    /**
     * Shared across instances and readable from other code. instance and the wave views are set in
     * onCreate and cleared in onDestroy, while batteryLevel is refreshed on each onCreate.
     */
    companion object {
        var instance: AnimatorActivity? = null

        var lastBackPressTime = 0L
        
        var batteryLevel : Int = 0
        var waveView: WaveLoadingView? = null
        var fullWaveView: WaveLoadingView? = null

        /**
         * List order defines adapter positions and the index used to scroll to the stored font.
         * The first entry matches the default fontStyle.
         */
        val fontAssets = arrayOf(
            "font/font_4.OTF", "font/font_1.ttf","font/font_2.ttf", "font/font_3.ttf",
            "font/font1.ttf", "font/font3.otf","font/font4.ttf",
            "font/font5.ttf", "font/font6.ttf", "font/font7.ttf",
            "font/font8.otf", "font/font9.ttf", "font/font10.ttf", "font/font11.ttf", "font/font12.ttf",
            "font/font13.ttf", "font/font14.ttf", "font/font15.ttf", "font/font16.ttf",
            "font/font17.ttf", "font/font19.otf", "font/font21.ttf", "font/font22.ttf"
        )
    }


}
