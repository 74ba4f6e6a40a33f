/*
 * Shows a settings screen where the user picks a notification font, text color and three text
 * sizes, and previews them on a mock notch notification. onCreate inflates the binding, styles the
 * system bars, loads one ad source, builds a row of font chips and wires the listeners. onResume
 * then calls loadSettings, which reads the stored preferences and passes them through
 * applyNotchColor, applyFontStyle, updateResetButtonAlpha and animateNotchHeight. The chip list
 * fontViews and the index selectedFontPosition are shared state: a chip's index equals its font
 * position, and updateFontSelection restyles the chips from selectedFontPosition. Sizes are stored
 * as pixel values whose defaults come from ssp dimension resources, so every method that reads
 * them must use the same default dimens.
 */
package com.zentenix.notchscreenview.activity

import config.AdConfig
import ads.AdLoaderHelper
import ads.NativeAdLoader2
import android.animation.ValueAnimator
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.Typeface
import android.graphics.drawable.GradientDrawable
import android.os.Bundle
import android.text.TextUtils
import android.util.TypedValue
import android.view.Gravity
import android.view.View
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.core.graphics.ColorUtils
import androidx.core.graphics.toColorInt
import androidx.core.view.ViewCompat
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.facebook.ads.NativeAdLayout
import com.google.android.material.navigation.p_2
import com.intuit.ssp.R.dimen
import app.lanrano.TextSettingsBinding
import java.util.ArrayList
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import app.listeners.ActivityInsetsListener
import listeners.ClickActionListener
import app.listeners.FloatingViewRestartJob
import app.listeners.refreshNotifPager
import app.listeners.TextSettingsClickListener
import listeners.TextSizeSeekBarListener
import app.keywords.PreferenceStore
import utils.WindowUtils
import yandex.YandexAdLoader

class TextSettingsActivity : BaseActivity() {

    /**
     * Holds one chip per entry in fontNames, in the same order, so an index here is also a font
     * position; it is filled once in onCreate and restyled by updateFontSelection.
     */
    val fontViews = ArrayList<TextView>()

    /**
     * Index of the highlighted chip. onCreate loads it from the "fontPosition" preference, and
     * updateFontSelection reads it, so callers must update it before restyling.
     */
    var selectedFontPosition = DEFAULT_POSITION
    /**
     * Set at the start of onCreate; every later access uses safe calls, so a use before inflation
     * does nothing instead of throwing.
     */
    var binding: TextSettingsBinding? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The binding must be inflated and set as content before the lazy view lookups below run,
        // because they call findViewById on the content view.
        binding = TextSettingsBinding.inflate(layoutInflater)
        setContentView(binding!!.root)
        enableEdgeToEdge()
        try {
            val w: android.view.Window? = window
            if (w != null) {
                try {
                    // On API 30 and up the mask and the value are the same flags, so both light
                    // status bar and light navigation bar appearances are turned on, which gives
                    // dark bar icons; older versions OR the deprecated flags into the decor view
                    // instead.
                    if (android.os.Build.VERSION.SDK_INT >= 30) {
                        val c = w.insetsController
                        c?.apply {
                            setSystemBarsAppearance(
                                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                            )
                        }
                    } else {
                        @Suppress("DEPRECATION")
                        w.decorView.systemUiVisibility = w.decorView.systemUiVisibility or
                            (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
                    }
                } catch (e: WindowManager.BadTokenException) {
                } catch (e: NullPointerException) {
                }
            }
        } catch (e: Exception) {
        }

        val mainView: View = findViewById(R.id.main)
        ViewCompat.setOnApplyWindowInsetsListener(mainView, ActivityInsetsListener(26))
        // Delegates to backButtonLazy, so the lookup runs on its first use on the next line, after
        // setContentView.
        val backButton: LinearLayout by backButtonLazy

        // The same listener class is used with index 0 here, 1 for the text color button and 2 for
        // the reset button, so the index is what tells the views apart.
        backButton.setOnClickListener(TextSettingsClickListener(this, 0))
        WindowUtils.prepare(backButton)
        MainActivity.rateresumechecker = true
        try {
            // Passes the application context, so no reference to this activity is handed over; a
            // failure is ignored.
            MyAccesibilityService.setContext(
                applicationContext
            )
        } catch (e: Exception) {
        }

        // Only one ad source is used. Yandex wins when it is enabled; otherwise the value of
        // AdConfig.adNetwork() picks "google" or "fb", and any other value, including an empty
        // one, falls back to NativeAdLoader2.loadBannerAd. Each branch looks up only the
        // containers it fills, and an exception here does not stop onCreate.
        try {
            val app = MyAppIsland.instance
            if (AdConfig.isYandexEnabled(this)) {
                val yandex_native = findViewById<RelativeLayout>(R.id.parentYandNative)
                val frameYandNative = findViewById<FrameLayout>(R.id.frameYandNative)
                YandexAdLoader.loadNativeAd(this, yandex_native, frameYandNative, false)
            } else if (!TextUtils.isEmpty(AdConfig.adNetwork())
                && AdConfig.adNetwork() == "google"
            ) {
                val framSmall = findViewById<FrameLayout>(R.id.framSmall)
                val rlBanner = findViewById<RelativeLayout>(R.id.rlBanner)
                AdLoaderHelper.loadAd(this, framSmall, rlBanner, 1, true)
            } else if (!TextUtils.isEmpty(AdConfig.adNetwork())
                && AdConfig.adNetwork() == "fb"
            ) {
                val relFasBanner = findViewById<RelativeLayout>(R.id.relFasBanner)
                val framefbattach = findViewById<FrameLayout>(R.id.framefbattach)
                val nativelayfbsLayout = findViewById<NativeAdLayout>(R.id.nativelayfbsLayout)
                NativeAdLoader2.loadFacebookAd(this, relFasBanner, framefbattach, nativelayfbsLayout, null, null)
            } else {
                val rlBanner = findViewById<RelativeLayout>(R.id.rlBanner)
                val framSmall = findViewById<FrameLayout>(R.id.framSmall)
                NativeAdLoader2.loadBannerAd(this, rlBanner, framSmall, 1)
            }
        } catch (e: Exception) {
        }

        // fontNames and fonts are parallel lists, so index i pairs a label with its typeface. The
        // labels must also match the cases in fontOf, or a chosen font resolves to
        // Typeface.DEFAULT there; adding a font means changing all three places.
        val fontNames = listOf(
            "System", "Core UI", "Padkova", "Nunito",
            "McLaren", "Freeman", "DMSerifText", "ComicRelief", "SulphurPoint"
        )
        val fonts = listOf(
            Typeface.DEFAULT,
            ResourcesCompat.getFont(applicationContext, R.font.ios_medium),
            ResourcesCompat.getFont(applicationContext, R.font.podkova_medium),
            ResourcesCompat.getFont(applicationContext, R.font.nunito),
            ResourcesCompat.getFont(applicationContext, R.font.mclaren),
            ResourcesCompat.getFont(applicationContext, R.font.freeman_regular),
            ResourcesCompat.getFont(applicationContext, R.font.dmseriftext_regular),
            ResourcesCompat.getFont(applicationContext, R.font.comicrelief_regular),
            ResourcesCompat.getFont(applicationContext, R.font.sulphurpoint_bold)
        )

        val currentFontStyle =
            PreferenceStore.getString(this, "key_font_style", "System")
        // The argument order is context, default, key. With no stored value, position 0 (the
        // "System" chip) is highlighted.
        selectedFontPosition = PreferenceStore.getInt(applicationContext, DEFAULT_POSITION, "fontPosition")

        // Builds one chip per font; margins and padding use sdp dimens, so the chips keep their
        // proportions across screen sizes.
        for (i in fontNames.indices) {
            val fontTextView = TextView(this).apply {
                layoutParams =
                    LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT).apply {
                        setMargins(
                            resources.getDimensionPixelSize(com.intuit.sdp.R.dimen._3sdp),
                            resources.getDimensionPixelSize(com.intuit.sdp.R.dimen._1sdp),
                            resources.getDimensionPixelSize(com.intuit.sdp.R.dimen._3sdp),
                            resources.getDimensionPixelSize(com.intuit.sdp.R.dimen._1sdp)
                        )
                    }
                gravity = Gravity.CENTER
                typeface = fonts[i]
                setPadding(
                    resources.getDimensionPixelSize(com.intuit.sdp.R.dimen._15sdp),
                    resources.getDimensionPixelSize(com.intuit.sdp.R.dimen._6sdp),
                    resources.getDimensionPixelSize(com.intuit.sdp.R.dimen._15sdp),
                    resources.getDimensionPixelSize(com.intuit.sdp.R.dimen._6sdp)
                )
                val context: Context = context

                // The initial highlight mirrors updateFontSelection: white text on
                // bg_selected_text for the stored position, and black on bg_default_text for the
                // rest. Keep both in step.
                if (i == selectedFontPosition) {
                    setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.white
                        )
                    )
                    background = ContextCompat.getDrawable(
                        context,
                        R.drawable.bg_selected_text
                    )
                } else {
                    setTextColor(
                        ContextCompat.getColor(
                            context,
                            R.color.black
                        )
                    )
                    background = ContextCompat.getDrawable(
                        context,
                        R.drawable.bg_default_text
                    )
                }

                // The size is given in pixels because getDimension has already converted the ssp
                // resource; passing it as sp would scale it a second time.
                setTextSize(TypedValue.COMPLEX_UNIT_PX, resources.getDimension(dimen._12ssp))
                // The listener receives this activity, the chip index, the chip itself, the label
                // list and the constant 1; no selection state changes here.
                setOnClickListener(ClickActionListener(
                        this@TextSettingsActivity,
                        i, this, fontNames, 1
                    )
                )
                text = fontNames[i]
            }
            // The chip goes into the layout and into fontViews in the same iteration, which keeps
            // the index order the same in both.
            binding?.containerLayout?.addView(fontTextView)
            fontViews.add(fontTextView)
        }

        binding?.notifChangeTextcolor?.setOnClickListener(TextSettingsClickListener(this, 1))
        binding?.btnResetSetting?.setOnClickListener(TextSettingsClickListener(this, 2))
        // Each size bar gets its own index, 0, 1 or 2, on the shared seek bar listener class.
        binding?.settingSeektitle?.setOnSeekBarChangeListener(TextSizeSeekBarListener(this, 0))
        binding?.settingSeeksubtext?.setOnSeekBarChangeListener(TextSizeSeekBarListener(this, 1))
        binding?.settingSeekbtntext?.setOnSeekBarChangeListener(TextSizeSeekBarListener(this, 2))

        // Registers a global layout listener on the font scroller through p_2; a failure to
        // register is ignored.
        try {
            binding?.scrollFontView?.viewTreeObserver?.addOnGlobalLayoutListener(
                p_2(
                    this,
                    3
                )
            )
        } catch (e: Exception) {
        }
    }

    /**
     * Reloads every stored setting each time the screen comes to the foreground, which also covers
     * the first display after onCreate.
     */
    override fun onResume() {
        super.onResume()
        loadSettings()
    }

    /**
     * Applies colorHex (a string accepted by toColorInt, such as "#FFFFFF") to the preview text
     * and icons, then rebuilds the notch background from stored preferences. A parse or cast
     * failure silently ends the method, so views not yet reached keep their old colors.
     */
    fun applyNotchColor(colorHex: String) {
        try {
            val prefs = PreferenceStore.preferences
            val notchBackgroundColorHex =
                PreferenceStore.getString(applicationContext, "NotchColor", "#000000")!!
            val notchBorderEnabled = PreferenceStore.getBoolean(
                applicationContext,
                "isBigNotchBorderEnabled",
                false
            )
            val notchBorderColorHex = PreferenceStore.getString(
                applicationContext,
                "notchExpandedBorderColorKey",
                "#FFFF00FF"
            )!!

            // bgColor comes from "NotchColor" and defaults to black.
            val bgColor = notchBackgroundColorHex.toColorInt()
            val textColor = colorHex.toColorInt()
            // White text on a black notch gets a light blue accent instead
            val finalTextColor =
                if (bgColor == Color.BLACK && textColor == Color.WHITE) Color.parseColor("#79A8FF") else textColor
            // Text and icons always use colorHex itself; the accent swap above only changes the
            // Clear All background.
            binding?.settingTxtNotif?.setTextColor(colorHex.toColorInt())
            binding?.settingTitleNotif?.setTextColor(colorHex.toColorInt())
            binding?.settingTxtActionButton1?.setTextColor(colorHex.toColorInt())
            binding?.settingTxtActionButton2?.setTextColor(colorHex.toColorInt())
            binding?.settingTxtActionButton3?.setTextColor(colorHex.toColorInt())
            binding?.settingTxtAppNameNotif?.setTextColor(colorHex.toColorInt())
            binding?.settingTxtTimeNotifArrived?.setTextColor(colorHex.toColorInt())
            binding?.settingTxtClearAll?.setTextColor(colorHex.toColorInt())
            binding?.settingTxtDotNotifTop?.setTextColor(colorHex.toColorInt())

            // An alpha of 38 out of 255 is about 15% opacity. The action buttons use the raw text
            // color and only Clear All uses finalTextColor, so white text on a black notch gives
            // translucent white buttons but a translucent #79A8FF Clear All.
            val selectedBg = ColorUtils.setAlphaComponent(textColor, 38)
            val scrollBg = ColorUtils.setAlphaComponent(finalTextColor, 38)

            binding?.settingImgFrontColor?.setColorFilter(colorHex.toColorInt(), PorterDuff.Mode.SRC_IN)
            binding?.settingTxtActionButton1?.backgroundTintList = ColorStateList.valueOf(selectedBg)
            binding?.settingTxtActionButton2?.backgroundTintList = ColorStateList.valueOf(selectedBg)
            binding?.settingTxtActionButton3?.backgroundTintList = ColorStateList.valueOf(selectedBg)

            binding?.settingTxtClearAll?.backgroundTintList = ColorStateList.valueOf(scrollBg)
            // The tint is set first as a fallback. If the drawable below loads, it replaces the
            // background and the tint is cleared so that it does not recolor the drawable.
            getNotchLayout.backgroundTintList = ColorStateList.valueOf(bgColor)

            binding?.settingBtnClose?.imageTintList = ColorStateList.valueOf(colorHex.toColorInt())
            binding?.settingBtnarrow?.imageTintList = ColorStateList.valueOf(colorHex.toColorInt())
            binding?.settinfImgBlockNotif?.imageTintList = ColorStateList.valueOf(colorHex.toColorInt())
            binding?.settingDots?.imageTintList = ColorStateList.valueOf(colorHex.toColorInt())


            applicationContext?.let { ctx ->
                val bg = ContextCompat.getDrawable(ctx, R.drawable.bg_black_notch_notification)?.mutate()
                if (bg != null) {
                    (bg as GradientDrawable).setColor(bgColor)
                    // The border is 1 dp truncated to whole pixels, so a density of 2.75 gives 2
                    // px; its color comes from "notchExpandedBorderColorKey".
                    if (notchBorderEnabled)
                        bg.setStroke(
                            (1 * ctx.resources.displayMetrics.density).toInt(),
                            notchBorderColorHex.toColorInt()
                        )
                }
                // Returned so that the next let can install it; a null drawable skips that step
                // and leaves the tint fallback in place.
                bg
            }?.let {
                getNotchLayout.background = it
                getNotchLayout.backgroundTintList = null
            }
        } catch (e: Exception) {
        }
    }

    /**
     * Resolves the font name through fontOf, so an unknown name falls back to Typeface.DEFAULT,
     * then sets that typeface on the preview text views.
     */
    fun applyFontStyle(style: String) {
        try {
            val typeface = fontOf(applicationContext, style)
            binding?.settingTxtNotif?.typeface = typeface
            binding?.settingTitleNotif?.typeface = typeface
            binding?.settingTxtActionButton1?.typeface = typeface
            binding?.settingTxtActionButton2?.typeface = typeface
            binding?.settingTxtActionButton3?.typeface = typeface
            binding?.settingTxtAppNameNotif?.typeface = typeface
            binding?.settingTxtTimeNotifArrived?.typeface = typeface
            binding?.settingTxtClearAll?.typeface = typeface
        } catch (e: Exception) {
        }

    }

    /**
     * Reads the text color, the three sizes and the font from preferences and pushes them into the
     * seek bars and the preview. The defaults and bounds come from the same ssp dimens that
     * updateResetButtonAlpha and animateNotchHeight use.
     */
    fun loadSettings() {
        try {
            val textColor =
                PreferenceStore.getString(this, "NotchTextColor", "#FFFFFF")!!
            applyNotchColor(textColor)
            val defaultTitleSize = resources.getDimensionPixelSize(dimen._12ssp)
            val minTitleSize = resources.getDimensionPixelSize(dimen._5ssp)
            val maxTitleSize = resources.getDimensionPixelSize(dimen._18ssp)
            val titleSize = PreferenceStore.getInt(
                applicationContext,
                defaultTitleSize,
                "key_notif_title_size"
            )

            val defaultSubSize = resources.getDimensionPixelSize(dimen._10ssp)
            val minSubSize = resources.getDimensionPixelSize(dimen._3ssp)
            val maxSubSize = resources.getDimensionPixelSize(dimen._15ssp)
            val subSize = PreferenceStore.getInt(
                applicationContext,
                defaultSubSize,
                "key_notif_text_size"
            )

            val defaultActionSize = resources.getDimensionPixelSize(dimen._8ssp)
            val minActionSize = resources.getDimensionPixelSize(dimen._3ssp)
            val maxActionSize = resources.getDimensionPixelSize(dimen._11ssp)
            val actionSize = PreferenceStore.getInt(
                applicationContext,
                defaultActionSize,
                "key_notif_actionbtn_size"
            )

            val fontStyle =
                PreferenceStore.getString(this, "key_font_style", "System")!!

            // max is set before min, and progress last. SeekBar clamps min to max and progress to
            // [min, max], so this order keeps each stored value inside the new range. Setting
            // progress can also call the bar listeners with fromUser false.
            binding?.settingSeektitle?.max = maxTitleSize
            binding?.settingSeektitle?.min = minTitleSize
            binding?.settingSeektitle?.progress = titleSize

            binding?.settingSeeksubtext?.max = maxSubSize
            binding?.settingSeeksubtext?.min = minSubSize
            binding?.settingSeeksubtext?.progress = subSize

            binding?.settingSeekbtntext?.max = maxActionSize
            binding?.settingSeekbtntext?.min = minActionSize
            binding?.settingSeekbtntext?.progress = actionSize

            // The preview uses the raw stored sizes while the bars show the clamped progress, so a
            // stored value outside the range looks different in the two.
            binding?.settingTitleNotif?.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize.toFloat())
            binding?.settingTxtNotif?.setTextSize(TypedValue.COMPLEX_UNIT_PX, subSize.toFloat())
            binding?.settingTxtActionButton1?.setTextSize(TypedValue.COMPLEX_UNIT_PX, actionSize.toFloat())
            binding?.settingTxtActionButton2?.setTextSize(TypedValue.COMPLEX_UNIT_PX, actionSize.toFloat())
            binding?.settingTxtActionButton3?.setTextSize(TypedValue.COMPLEX_UNIT_PX, actionSize.toFloat())

            // The order is font, then the reset button state without a pager refresh, then the
            // height animation, then FloatingViewRestartJob launched on the main dispatcher in a
            // new scope rather than the activity's lifecycle scope.
            applyFontStyle(fontStyle)
            updateResetButtonAlpha(false)
            animateNotchHeight()
            CoroutineScope(Dispatchers.Main).launch { FloatingViewRestartJob(this@TextSettingsActivity).run() }
        } catch (e: Exception) {
        }
    }

    /**
     * Sets the reset button to half opacity only when the font is "System" and all three sizes
     * equal their default dimens; text color is not part of the check. For example, changing only
     * the title size makes the button fully opaque. With refresh true, it also launches
     * refreshNotifPager on the main dispatcher.
     */
    fun updateResetButtonAlpha(refresh: Boolean) {
        val defaultTitleSize = resources.getDimensionPixelSize(dimen._12ssp)
        val defaultSubSize = resources.getDimensionPixelSize(dimen._10ssp)
        val defaultActionSize = resources.getDimensionPixelSize(dimen._8ssp)

        val currentFont = PreferenceStore.getString(this, "key_font_style", "System")
        val currentTitle =
            PreferenceStore.getInt(
                applicationContext,
                defaultTitleSize,
                "key_notif_title_size"
            )
        val currentSub = PreferenceStore.getInt(
            applicationContext,
            defaultSubSize,
            "key_notif_text_size"
        )
        val currentAction =
            PreferenceStore.getInt(
                applicationContext,
                defaultActionSize,
                "key_notif_actionbtn_size"
            )

        val isDefault = currentFont == "System" && currentTitle == defaultTitleSize &&
                currentSub == defaultSubSize && currentAction == defaultActionSize

        // The reset button is dimmed while every setting is at its default
        binding?.btnResetSetting?.alpha = if (isDefault) 0.5f else 1.0f
        if (refresh)
            CoroutineScope(Dispatchers.Main).launch { refreshNotifPager() }


    }

    /**
     * Restyles every chip from selectedFontPosition, not from style, so the caller must set
     * selectedFontPosition first. style only chooses the typeface passed to applyFontStyle, and
     * nothing is saved here.
     */
    fun updateFontSelection(context: Context, style: String, views: ArrayList<TextView>) {

        views.forEachIndexed { index, textView ->
            if (index == selectedFontPosition) {
                textView.background =
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.bg_selected_text
                    )

                textView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.white
                    )
                )
            } else {
                textView.background =
                    ContextCompat.getDrawable(
                        context,
                        R.drawable.bg_default_text
                    )
                textView.setTextColor(
                    ContextCompat.getColor(
                        context,
                        R.color.black
                    )
                )

            }
        }
        applyFontStyle(style)
    }

    /**
     * Resizes the preview notch over 100 ms to fit the stored text sizes. When all three sizes are
     * at their defaults the height is a fixed _115sdp; any other combination is interpolated.
     */
    fun animateNotchHeight() {
        val defaultTitleSize = resources.getDimensionPixelSize(dimen._12ssp)
        val minTitleSize = resources.getDimensionPixelSize(dimen._5ssp)
        val maxTitleSize = resources.getDimensionPixelSize(dimen._18ssp)

        val prefs = PreferenceStore.preferences


        val titleSize = PreferenceStore.getInt(
            applicationContext,
            defaultTitleSize,
            "key_notif_title_size"
        )

        val defaultSubSize = resources.getDimensionPixelSize(dimen._10ssp)
        val minSubSize = resources.getDimensionPixelSize(dimen._3ssp)
        val maxSubSize = resources.getDimensionPixelSize(dimen._15ssp)

        val subSize = PreferenceStore.getInt(
            applicationContext,
            defaultSubSize,
            "key_notif_text_size"
        )

        val defaultActionSize = resources.getDimensionPixelSize(dimen._8ssp)
        val minActionSize = resources.getDimensionPixelSize(dimen._3ssp)
        val maxActionSize = resources.getDimensionPixelSize(dimen._11ssp)

        val actionSize = PreferenceStore.getInt(
            applicationContext,
            defaultActionSize,
            "key_notif_actionbtn_size"
        )

        val targetHeight = when {
            titleSize == defaultTitleSize && subSize == defaultSubSize && actionSize == defaultActionSize -> {
                resources.getDimensionPixelSize(com.intuit.sdp.R.dimen._115sdp)
            }

            else -> {
                // Scale the preview height linearly with the total of all text sizes
                val currentSum =
                    titleSize + subSize + actionSize
                // ratio places the size total between its minimum and maximum sums. For example,
                // with minSum 30 px, maxSum 90 px and currentSum 60 px, ratio is 0.5, which gives
                // a height halfway between _100sdp and _140sdp. ratio is not clamped, so stored
                // sizes outside the bar ranges give heights outside those bounds.
                val minSum = minTitleSize + minSubSize + minActionSize
                val maxSum = maxTitleSize + maxSubSize + maxActionSize

                val minHeight = resources.getDimensionPixelSize(com.intuit.sdp.R.dimen._100sdp)
                val maxHeight = resources.getDimensionPixelSize(com.intuit.sdp.R.dimen._140sdp)

                val ratio = (currentSum - minSum).toFloat() / (maxSum - minSum).toFloat()
                val height = minHeight + ratio * (maxHeight - minHeight)
                Math.round(height)
            }
        }

        // Starts from the current measured height, which is 0 before the first layout pass.
        val animator = ValueAnimator.ofInt(
            getNotchLayout.height,
            targetHeight
        )

        animator.duration = 100
        animator.addUpdateListener { valueAnimator ->
            val value = valueAnimator.animatedValue as Int
            val layoutParams = getNotchLayout.layoutParams

            // Layout params are only reassigned when the value has changed, which avoids a layout
            // request on frames that repeat a height.
            if (layoutParams.height != value) {
                layoutParams.height = value
                getNotchLayout.layoutParams = layoutParams
            }
        }
        animator.start()
    }

    /**
     * These lookups run on first access, which must come after setContentView so that findViewById
     * can find the view. getNotchLayout is used by applyNotchColor and animateNotchHeight.
     */
    val backButtonLazy = lazy { findViewById<LinearLayout>(R.id.backButton) }
    val notchLayoutLazy = lazy { findViewById<RelativeLayout>(R.id.setting_notifLayout) }
    val getNotchLayout by notchLayoutLazy


    companion object {
        /**
         * The position of "System", the first entry of fontNames, used when no position is stored.
         */
        const val DEFAULT_POSITION = 0

        /** The typeface of a font name stored under "key_font_style" (the names of fontNames). */
        fun fontOf(applicationContext: Context, style: String?): Typeface? = when (style) {
            "System" -> Typeface.DEFAULT
            "Core UI" -> ResourcesCompat.getFont(applicationContext, R.font.ios_medium)
            "Padkova" -> ResourcesCompat.getFont(applicationContext, R.font.podkova_medium)
            "Nunito" -> ResourcesCompat.getFont(applicationContext, R.font.nunito)
            "McLaren" -> ResourcesCompat.getFont(applicationContext, R.font.mclaren)
            "Freeman" -> ResourcesCompat.getFont(applicationContext, R.font.freeman_regular)
            "DMSerifText" -> ResourcesCompat.getFont(applicationContext, R.font.dmseriftext_regular)
            "ComicRelief" -> ResourcesCompat.getFont(applicationContext, R.font.comicrelief_regular)
            "SulphurPoint" -> ResourcesCompat.getFont(applicationContext, R.font.sulphurpoint_bold)
            else -> Typeface.DEFAULT
        }
    }
}
