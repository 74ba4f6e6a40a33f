/*
 * A RelativeLayout whose background and background tint switch between light and dark resources
 * given in XML. initAttrs fills four resource-id fields, where 0 means not set. applyTheme reads
 * those fields once it has decided whether the theme is dark, so it must run after initAttrs. A
 * preference listener registered while attached re-runs applyTheme when the theme-mode key
 * changes.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.RelativeLayout
import c2.ColorResources
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.AppConfig
import com.zentenix.notchscreenview.utils.SharedPrefer
import view.WindowInsetsHelper

class MyThemeRelativeLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : RelativeLayout(context, attrs, defStyleAttr) {

    /**
     * These initializers run before the init block because they come first in the class; if moved
     * below it, they would reset the ids read by initAttrs to 0.
     */
    private var lightBgRes = 0
    private var darkBgRes = 0
    private var lightTintRes = 0
    private var darkTintRes = 0

    private val preferenceChangeListener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
        handleThemePrefChange(this, prefs, key)
    }

    init {
        initAttrs(attrs)
        if (!isInEditMode) {
            applyTheme()
        }
    }

    private fun applyTheme() {
        try {
            val isDark = AppConfig.darkThemeOverride() ?: SharedPrefer.isCurrentThemeDark(context)
            try {
                // Example: in dark mode with darkBgRes = 0, the current background stays in place,
                // yet the tint step below still runs.
                val res = if (isDark) darkBgRes else lightBgRes
                if (res != 0) {
                    try {
                        val color = ColorResources.getColor(context, res)
                        setBackgroundColor(color)
                    } catch (e: Exception) {
                        // The resource is not a color, so use it as a drawable
                        setBackground(ColorResources.getDrawable(context, res))
                    }
                }
            } catch (e: Exception) {}

            // Background and tint are chosen independently, so a layout may set only one pair of
            // attributes. A failed background leaves the old one in place, and a failed tint skips
            // only the tint.
            val tintRes = if (isDark) darkTintRes else lightTintRes
            if (tintRes != 0) {
                // valueOf yields a list with one color for every state.
                val colorStateList = ColorStateList.valueOf(ColorResources.getColor(context, tintRes))
                WindowInsetsHelper.setBackgroundTintList(this, colorStateList)
            }
        } catch (e: Exception) {}
    }

    private fun initAttrs(attrs: AttributeSet?) {
        if (attrs == null) return
        try {
            val a = context.obtainStyledAttributes(attrs, R.styleable.MyThemeRelativeLayout)
            // Each pair is read in its own try, so a failure in one pair does not stop the other;
            // recycle still runs afterwards because the inner catches absorb the error.
            try {
                lightBgRes = a.getResourceId(R.styleable.MyThemeRelativeLayout_lightBackgroundRes, 0)
                darkBgRes = a.getResourceId(R.styleable.MyThemeRelativeLayout_darkBackgroundRes, 0)
            } catch (e: Exception) {}
            try {
                lightTintRes = a.getResourceId(R.styleable.MyThemeRelativeLayout_lightBgTint, 0)
                darkTintRes = a.getResourceId(R.styleable.MyThemeRelativeLayout_darkBgTint, 0)
            } catch (e: Exception) {}
            a.recycle()
        } catch (e: Exception) {}
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            val prefs = SharedPrefer.getPreferences(context)
            prefs?.registerOnSharedPreferenceChangeListener(preferenceChangeListener)
        }
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            val prefs = SharedPrefer.getPreferences(context)
            prefs?.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener)
        }
    }

    companion object {
        @JvmStatic
        fun handleThemePrefChange(
            view: MyThemeRelativeLayout,
            preferences: SharedPreferences?,
            key: String?
        ) {
            if (key == "key_current_theme_mode") {
                view.applyTheme()
            }
        }
    }
}
