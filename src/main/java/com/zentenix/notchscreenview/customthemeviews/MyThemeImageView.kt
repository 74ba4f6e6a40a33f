/*
 * Swaps an ImageView's drawable, image tint and background tint between light and dark resource
 * pairs, read from XML or set through the three setters. The mode comes from
 * AppConfig.forcedDarkMode() when it is non-null, otherwise from SharedPrefer.isCurrentThemeDark.
 * init reads the attributes and applies them once, and while the view is attached a
 * SharedPreferences listener reapplies everything when the theme-mode key changes. Each path
 * writes only for a non-zero resource id, so a missing value leaves whatever was applied last.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.content.res.TypedArray
import android.util.AttributeSet
import androidx.annotation.ColorRes
import androidx.annotation.DrawableRes
import androidx.appcompat.widget.AppCompatImageView
import c2.ColorResources
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.AppConfig
import com.zentenix.notchscreenview.utils.SharedPrefer
import v2.ImageTintHelper

/**
 * ImageImgSrc:
 *   lightSrc / darkSrc
 *   در دید طراحی تغییری ایجاد نمیشه
 *
 * ImageImgBgTint:
 *   lightImgBgTint / darkImgBgTint
 *   در دید طراحی تغییری ایجاد نمیشه
 */
class MyThemeImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : AppCompatImageView(context, attrs, defStyleAttr) {

    // --- image tint  ---
    @ColorRes private var lightTintRes: Int = 0
    @ColorRes private var darkTintRes: Int = 0

    // --- image src  ---
    @DrawableRes private var lightSrcRes: Int = 0
    @DrawableRes private var darkSrcRes: Int = 0
    @ColorRes private var lightBackTint: Int? = 0
    @ColorRes private var darkBackTint: Int? = 0

    // --- Preference listener ---
    private val prefListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            onThemeModeChanged(key)
        }

    /**
     * initAttrs must run first, because every id starts at 0 and both apply methods skip zero ids.
     * In the layout editor nothing is applied, so the preview shows only the plain XML attributes.
     */
    init {
        initAttrs(attrs)
        if (!isInEditMode) {
            applyTheme()
            applyBackgroundTint()
        }
    }

    /**
     * Only the theme-mode key triggers a refresh, and it reapplies src, image tint and
     * background tint.
     */
    private fun onThemeModeChanged(key: String?){
        when (key) {
            "key_current_theme_mode" -> {
                applyTheme()
                applyBackgroundTint()
            }
        }
    }

    /**
     * Both light and dark must be non-zero or nothing changes. This runs from init,
     * setImgTintThemeColor and theme-mode changes.
     */
    private fun applyBackgroundTint() {
        // 0 means "not set"; a null value clears the background tint
        if (lightBackTint == 0 || darkBackTint == 0){
            return
        }

        // Example: with lightBackTint = c and darkBackTint = null, light mode tints with c, while
        // dark mode passes null through the let and clears the tint.
        val isDark = AppConfig.forcedDarkMode() ?: SharedPrefer.isCurrentThemeDark(context)

        val colorRes = if (isDark)
            darkBackTint else lightBackTint

        if (colorRes == 0)
            return

        val tintColor = colorRes?.let { context.getColorStateList(it) }
        backgroundTintList = tintColor
    }

    /**
     * The src is swapped only when both drawables are set, but the tint uses only the current
     * mode's id, and the two checks are independent. For example, light tint = t and dark tint = 0
     * leaves t in place after switching to dark. Any exception is swallowed and leaves the view as
     * it was.
     */
    private fun applyTheme() {
        try {
            val isDark = AppConfig.forcedDarkMode() ?: SharedPrefer.isCurrentThemeDark(context)
            if (lightSrcRes!=0 && darkSrcRes!=0)
            {
                setImageResource(if (isDark) darkSrcRes else lightSrcRes)
            }
            val colorRes = if (isDark) darkTintRes else lightTintRes
            if (colorRes != 0) {
                    val tintColor = ColorResources.getColor(context, colorRes)
                    ImageTintHelper.setTint(this, ColorStateList.valueOf(tintColor))
            }
        } catch (e: Exception) { }
    }

    /**
     * Missing attributes read as 0, meaning not set, and the finally block recycles the TypedArray
     * even if a lookup throws.
     */
    private fun initAttrs(attrs: AttributeSet?) {
        if (attrs == null) return

        val ta: TypedArray =
            context.obtainStyledAttributes(attrs, R.styleable.MyThemeImageView)
        try {
            // tint
            lightTintRes = ta.getResourceId(R.styleable.MyThemeImageView_lightTint, 0)
            darkTintRes  = ta.getResourceId(R.styleable.MyThemeImageView_darkTint, 0)
            // src
            lightSrcRes = ta.getResourceId(R.styleable.MyThemeImageView_lightSrc, 0)
            darkSrcRes  = ta.getResourceId(R.styleable.MyThemeImageView_darkSrc, 0)
            // tint bg
            lightBackTint = ta.getResourceId(R.styleable.MyThemeImageView_lightImgBgTint, 0)
            darkBackTint = ta.getResourceId(R.styleable.MyThemeImageView_darkImgBgTint, 0)
        } finally {
            ta.recycle()
        }
    }

    /**
     * Registration is tied to attach and detach, so a detached view gets no preference callbacks.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            SharedPrefer.getPreferences(context)
                ?.registerOnSharedPreferenceChangeListener(prefListener)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            SharedPrefer.getPreferences(context)
                ?.unregisterOnSharedPreferenceChangeListener(prefListener)
        }
    }

    // ---------- Helpers:  switching in code ----------
    fun setTheImageTint(@ColorRes light: Int, @ColorRes dark: Int) {
        // Replaces both modes and applies the current one at once; a 0 for the active mode keeps
        // the previous tint.
        lightTintRes = light
        darkTintRes = dark
        applyTheme()
    }

    /**
     * setter برای src
     */
    fun setTheImgSrc(
        @DrawableRes light: Int,
        @DrawableRes dark: Int
    ) {
        lightSrcRes = light
        darkSrcRes = dark
        applyTheme()
    }

    /**
     * Unlike the Int setters, this one accepts null. Passing 0 for either side makes
     * applyBackgroundTint return early and keep the current background tint.
     */
    fun setImgTintThemeColor(@ColorRes light: Int?, @ColorRes dark: Int?) {
        lightBackTint = light
        darkBackTint = dark
        applyBackgroundTint()
    }
}
