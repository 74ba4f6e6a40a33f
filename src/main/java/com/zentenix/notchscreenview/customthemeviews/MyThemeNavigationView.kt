/*
 * Gives a Material NavigationView a light or dark background and background tint, chosen from
 * AppConfig.forcedDarkMode() or, when that is null, SharedPrefer.isCurrentThemeDark. Resource ids
 * come only from XML attributes. init applies them once, and a SharedPreferences listener
 * registered while the view is attached reapplies them when the theme-mode key changes.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.annotation.ColorRes
import c2.ColorResources
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.AppConfig
import com.zentenix.notchscreenview.utils.SharedPrefer
import com.google.android.material.navigation.NavigationView
import view.WindowInsetsHelper

/**
 * NavigationView از Theme-features ما استفاده می‌کنه

 */
class MyThemeNavigationView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : NavigationView(context, attrs, defStyleAttr) {

    @ColorRes private var lightBgRes: Int = 0
    @ColorRes private var darkBgRes: Int = 0
    @ColorRes private var lightTintRes: Int = 0
    @ColorRes private var darkTintRes: Int = 0

    /**
     * A field, so the instance survives the weak registration and matches on unregister.
     */
    private val prefListener =
        SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
            onThemeModeChanged(this, prefs, key)
        }

    /**
     * initAttrs must run before applyTheme, as every id starts at 0 and zero ids are skipped.
     */
    init {
        initAttrs(attrs)
        applyTheme()
    }

    /**
     * Background and tint are chosen independently, and a zero id for the active mode leaves that
     * property as it was. For example, lightTintRes = t and darkTintRes = 0 keeps t after
     * switching to dark.
     */
    private fun applyTheme() {
        val isDark = AppConfig.forcedDarkMode() ?: SharedPrefer.isCurrentThemeDark(context)

        val bgRes = if (isDark) darkBgRes else lightBgRes
        if (bgRes != 0){
            try {
                val color = ColorResources.getColor(context, bgRes)
                setBackgroundColor(color)
            }catch (e: Exception){
                // not a color resource, use it as a drawable
                setBackground(ColorResources.getDrawable(context, bgRes))
            }

        }

        val tintRes = if (isDark) darkTintRes else lightTintRes
        if (tintRes != 0) {
            val tint = ColorStateList.valueOf(
                ColorResources.getColor(context, tintRes)
            )
            WindowInsetsHelper.setTint(this, tint)
        }

    }

    /**
     * With no AttributeSet, as when the view is built in code, all ids stay 0 and the view keeps
     * NavigationView's own styling. recycle runs in finally even if a lookup throws.
     */
    private fun initAttrs(attrs: AttributeSet?) {
        if (attrs == null) return
        val ta = context.obtainStyledAttributes(attrs, R.styleable.MyThemeNavigationView)

        try {
            lightBgRes =
                ta.getResourceId(R.styleable.MyThemeNavigationView_lightBackgroundNav, 0)
            darkBgRes =
                ta.getResourceId(R.styleable.MyThemeNavigationView_darkBackgroundNav, 0)

            lightTintRes =
                ta.getResourceId(R.styleable.MyThemeNavigationView_lightBackgroundTintNav, 0)
            darkTintRes =
                ta.getResourceId(R.styleable.MyThemeNavigationView_darkBackgroundTintNav, 0)
        } finally {
            ta.recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        SharedPrefer.getPreferences(context)
            ?.registerOnSharedPreferenceChangeListener(prefListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SharedPrefer.getPreferences(context)
            ?.unregisterOnSharedPreferenceChangeListener(prefListener)
    }

    /**
     * Only the theme-mode key triggers a reapply; any other changed key, or a null key, is
     * ignored.
     */
    companion object {
        fun onThemeModeChanged(
            view: MyThemeNavigationView,
            prefs: SharedPreferences,
            key: String?
        ) {
            if (key == "key_current_theme_mode") {
                view.applyTheme()
            }
        }
    }
}
