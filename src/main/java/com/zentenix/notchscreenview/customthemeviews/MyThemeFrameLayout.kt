/*
 * Applies a background and a background tint to a FrameLayout, each chosen from a light or dark
 * resource id by the app's theme mode. Ids come from XML attributes, or from setFrameTint, which
 * replaces the tint pair at runtime and applies it at once. applyTheme runs at construction and on
 * theme-mode preference changes while the view is attached. In the layout editor it shows the
 * light variant and skips preferences. Background and tint lookups fail silently and keep the
 * previous look.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet
import android.widget.FrameLayout
import c2.ColorResources
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.AppConfig
import com.zentenix.notchscreenview.utils.SharedPrefer
import view.WindowInsetsHelper

class MyThemeFrameLayout @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    private var lightBgRes: Int = 0
    private var darkBgRes: Int = 0
    private var lightTintRes: Int = 0
    private var darkTintRes: Int = 0

    init {
        initAttrs(attrs)
        applyTheme()
    }

    private val prefListener =
        SharedPreferences.OnSharedPreferenceChangeListener { p, k ->
            onThemeModeChanged(this, p, k)
        }

    companion object {
        private fun onThemeModeChanged(
            view: MyThemeFrameLayout, p: SharedPreferences?, k: String?
        ) {
            if (k == "key_current_theme_mode") view.applyTheme()
        }
    }

    /**
     * Both tint ids are replaced together. Passing 0 for the active mode skips the tint step, so
     * any tint already applied stays. Example: in dark mode, setFrameTint(someColor, 0) changes
     * nothing visible until light mode becomes active.
     */
    fun setFrameTint(lightTint: Int, darkTint: Int) {
        lightTintRes = lightTint; darkTintRes = darkTint
        applyTheme()
    }

    private fun applyTheme() {
        val dark = if (isInEditMode) {
            false // show light preview in designer
        } else {
            AppConfig.getForcedDarkMode() ?: SharedPrefer.isCurrentThemeDark(context)
        }
        val bg = if (dark) darkBgRes else lightBgRes
        val tint = if (dark) darkTintRes else lightTintRes

        // The id is tried as a drawable first, then as a color if that throws. If both fail, the
        // background stays as it was.
        if (bg != 0) {
            try {
                background = ColorResources.getDrawable(context, bg)
            } catch (e: Exception) {
                try {
                    setBackgroundColor(ColorResources.getColor(context, bg))
                } catch (_: Exception) {
                }
            }
        }
        // getColorStateList lets a selector resource keep its per-state colors, unlike the
        // single-color tint of the other themed views.
        if (tint != 0) try {
            WindowInsetsHelper.setBackgroundTint(
                this, ColorResources.getColorStateList(context, tint)
            )
        } catch (_: Exception) {
        }
    }

    private fun initAttrs(attrs: AttributeSet?) {
        if (attrs == null) return
        // The outer try covers obtainStyledAttributes. The inner one lets recycle still run when a
        // read fails, with unread ids left at 0.
        try {
            val ta = context.obtainStyledAttributes(attrs, R.styleable.MyThemeFrameLayout)
            try {
                lightBgRes = ta.getResourceId(R.styleable.MyThemeFrameLayout_lightBackgroundFrame, 0)
                darkBgRes = ta.getResourceId(R.styleable.MyThemeFrameLayout_darkBackgroundFrame, 0)
                lightTintRes = ta.getResourceId(R.styleable.MyThemeFrameLayout_lightBackgroundTintFrame, 0)
                darkTintRes = ta.getResourceId(R.styleable.MyThemeFrameLayout_darkBackgroundTintFrame, 0)
            } catch (_: Exception) {
            }
            ta.recycle()
        } catch (_: Exception) {
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is registered only while attached and outside edit mode, the same condition
        // used on detach.
        if (!isInEditMode) SharedPrefer.getPreferences(context)
            ?.registerOnSharedPreferenceChangeListener(prefListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) SharedPrefer.getPreferences(context)
            ?.unregisterOnSharedPreferenceChangeListener(prefListener)
    }
}
