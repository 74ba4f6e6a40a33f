/*
 * Themes a LinearLayout's background and background tint from light and dark resource pairs. The
 * mode is AppConfig.forcedDarkMode() or, when that is null, SharedPrefer.isCurrentThemeDark. init
 * reads the XML attributes and applies them once, and the two setters each replace a pair and
 * reapply it. While the view is attached, a SharedPreferences listener calls the companion
 * onThemeModeChanged, which reapplies on the theme-mode key. Unlike the image view, it applies
 * even in the layout editor.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.LinearLayout
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import c2.ColorResources
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.AppConfig
import com.zentenix.notchscreenview.utils.SharedPrefer
import view.WindowInsetsHelper

/**
 * - LinearLayout
 * - تم وابسته به kotlin object AppConfig
 * - متد setTheBackground / setTheBackgroundTint

 * <com.zentenix.notchscreenview.customthemeviews.MyThemeLinearLayout
 *         android:layout_width="match_parent"
 *         android:layout_height="match_parent"
 *
 *
 *         app:lightBackground="@color/..."
 *         app:darkBackground="@color/..."
 *
 *         app:lightBackgroundTint="@color/..."
 *         app:darkBackgroundTint="@color/..."
 *         >
 */
class MyThemeLinearLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : LinearLayout(context, attrs, defStyleAttr) {

    @DrawableRes private var lightBgRes: Int = 0
    @DrawableRes private var darkBgRes: Int = 0
    @ColorRes private var lightTintRes: Int = 0
    @ColorRes private var darkTintRes: Int = 0

    /**
     * Kept in a field so the weakly held registration stays alive and the same object can be
     * unregistered.
     */
    private val prefListener =
        SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
            onThemeModeChanged(this, prefs, key)
        }

    init {
        initAttrs(attrs)
        applyTheme()
    }

    /**
     * Background and tint sit in separate try blocks, so a failing background lookup still lets
     * the tint apply. Zero ids are skipped: with lightBgRes = b and darkBgRes = 0, switching to
     * dark keeps b.
     */
    private fun applyTheme() {
        val isDark = AppConfig.forcedDarkMode()
            ?: SharedPrefer.isCurrentThemeDark(context)

        try {
            val bgRes = if (isDark) darkBgRes else lightBgRes
            if (bgRes != 0){
                try {
                    // The id is tried as a color first, so a plain color resource becomes a solid
                    // background; only when that throws is it loaded as a drawable.
                    val color = ColorResources.getColor(context, bgRes)
                    setBackgroundColor(color)
                }catch (e: Exception){
                    // not a color resource, use it as a drawable
                    setBackground(ColorResources.getDrawable(context, bgRes))
                }

            }
        }catch (e: Exception) {}

        try {
            val tintRes = if (isDark) darkTintRes else lightTintRes
            if (tintRes != 0) {
                val tint = ColorStateList.valueOf(
                    ColorResources.getColor(context, tintRes)
                )
                WindowInsetsHelper.setTint(this, tint)
            }
        }catch (e: Exception) {}

    }



    /**
     * Each pair is read in its own try, so a bad background attribute does not stop the tint
     * attributes being read. Ids not read keep their earlier value, which is 0 at construction and
     * is treated as unset.
     */
    private fun initAttrs(attrs: AttributeSet?) {
        if (attrs == null) return
        try {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.MyThemeLinearLayout)

            try {
                lightBgRes =
                    ta.getResourceId(R.styleable.MyThemeLinearLayout_lightBackground, 0)
                darkBgRes =
                    ta.getResourceId(R.styleable.MyThemeLinearLayout_darkBackground, 0)
            }catch (e: Exception){}

            try {
                lightTintRes =
                    ta.getResourceId(R.styleable.MyThemeLinearLayout_lightBackgroundTint, 0)
                darkTintRes =
                    ta.getResourceId(R.styleable.MyThemeLinearLayout_darkBackgroundTint, 0)
            }catch (e: Exception){}


            ta.recycle()
        }catch (e: Exception){}
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        SharedPrefer.getPreferences(context)
            ?.registerOnSharedPreferenceChangeListener(
                prefListener
            )
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SharedPrefer.getPreferences(context)
            ?.unregisterOnSharedPreferenceChangeListener(
                prefListener
            )
    }
    /**
     * متد backgroundTint
     */
    fun setTheBackgroundTint(
        @ColorRes light: Int,
        @ColorRes dark: Int
    ) {
        lightTintRes = light
        darkTintRes   = dark
        applyTheme()
    }

    // ---------------------------------------------------------
    // Helpers:
    // ---------------------------------------------------------

    fun setTheBackground(
        @ColorRes light: Int,
        @ColorRes dark: Int
    ) {
        // Either a color or a drawable id works here despite the annotation, since applyTheme
        // falls back to a drawable when the color lookup fails.
        lightBgRes = light
        darkBgRes   = dark
        applyTheme()
    }

    /**
     * Reached through prefListener for every preference change; only the theme-mode key triggers
     * applyTheme, and other keys are ignored.
     */
    companion object {
        fun onThemeModeChanged(view: MyThemeLinearLayout, prefs: SharedPreferences, key: String?) {
            if (key == "key_current_theme_mode") {
                view.applyTheme()
            }
        }
    }
}
