/*
 * A plain View, such as a divider, whose background tint follows the app's light or dark theme
 * using two color resources given in XML. Attributes are read first, then applyTheme runs outside
 * the layout editor. A preference listener registered while attached re-applies the tint when the
 * theme-mode key changes.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.view.View
import c2.ColorResources
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.AppConfig
import com.zentenix.notchscreenview.utils.SharedPrefer
import view.WindowInsetsHelper

class MyThemeView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    private var lightColorRes = 0
    private var darkColorRes = 0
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
        
        val isDark = AppConfig.darkThemeOverride() ?: SharedPrefer.isCurrentThemeDark(context)

        // Example: in light mode with lightColorRes = 0, the method returns without touching the
        // current tint.
        val colorRes = if (isDark) darkColorRes else lightColorRes
        if (colorRes != 0) {
            try {
                // If loading the color or applying the tint throws, the exception is swallowed and
                // the previous tint stays.
                val colorStateList = ColorStateList.valueOf(ColorResources.getColor(context, colorRes ))
                WindowInsetsHelper.setBackgroundTintList(this, colorStateList)

            } catch (e: Exception) {
            }
        }
    }

    private fun initAttrs(attrs: AttributeSet?) {
        if (attrs == null) return
        try {
            // A failure while reading is swallowed; any id not yet read stays 0, so applyTheme
            // does nothing in that mode.
            val a = context.obtainStyledAttributes(attrs, R.styleable.MyThemeView)
            lightColorRes = a.getResourceId(R.styleable.MyThemeView_lightDividerColor, 0)
            darkColorRes = a.getResourceId(R.styleable.MyThemeView_darkDividerColor, 0)
            a.recycle()
        } catch (e: Exception) {
        }
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            SharedPrefer.getPreferences(context)?.registerOnSharedPreferenceChangeListener(preferenceChangeListener)
        }
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            SharedPrefer.getPreferences(context)?.unregisterOnSharedPreferenceChangeListener(preferenceChangeListener)
        }
    }

    companion object {
        @JvmStatic
        fun handleThemePrefChange(
            view: MyThemeView,
            preferences: SharedPreferences?,
            key: String?
        ) {
            // Only the theme-mode key triggers a repaint; other keys and a null key are ignored.
            if (key == "key_current_theme_mode") {
                view.applyTheme()
            }
        }

    }
}
