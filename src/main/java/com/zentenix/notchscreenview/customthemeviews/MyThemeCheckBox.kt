/*
 * Swaps a checkbox's button drawable between a light and a dark resource as the app's theme mode
 * changes. Construction reads both resource ids from XML and applies the matching one at once.
 * While the view is attached, a preferences listener applies it again whenever the theme-mode key
 * changes. A non-null forced mode from AppConfig overrides the stored theme.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet
import c2.ColorResources
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.AppConfig
import com.zentenix.notchscreenview.utils.SharedPrefer
import widget.BaseCheckBox

class MyThemeCheckBox @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = androidx.appcompat.R.attr.checkboxStyle
) : BaseCheckBox(context, attrs, defStyleAttr) {

    /**
     * Resource ids come from XML. A 0 means the attribute was absent, and applyTheme then leaves
     * the current button drawable alone.
     */
    private var lightButtonRes = 0
    private var darkButtonRes = 0

    /**
     * Attributes must be read before applyTheme runs, otherwise both ids are still 0 and nothing
     * is set at inflation.
     */
    init {
        initAttrs(attrs)
        applyTheme()
    }

    /**
     * Kept in a field because SharedPreferences holds its listeners only weakly, and unregister
     * needs this same instance.
     */
    private val prefListener =
        SharedPreferences.OnSharedPreferenceChangeListener { p, k ->
            onThemeModeChanged(this, p, k)
        }

    companion object {
        private fun onThemeModeChanged(
            view: MyThemeCheckBox, p: SharedPreferences?, k: String?
        ) {
            // Any other key, null included, is ignored.
            if (k == "key_current_theme_mode") view.applyTheme()
        }
    }

    private fun applyTheme() {
        val dark = AppConfig.getForcedDarkMode() ?: SharedPrefer.isCurrentThemeDark(context)
        val btn = if (dark) darkButtonRes else lightButtonRes
        if (btn != 0) buttonDrawable = ColorResources.getDrawable(context, btn)
    }

    private fun initAttrs(attrs: AttributeSet?) {
        if (attrs == null) return
        val ta = context.obtainStyledAttributes(attrs, R.styleable.MyThemeCheckBox)
        try {
            lightButtonRes = ta.getResourceId(R.styleable.MyThemeCheckBox_lightButtonCompat, 0)
            darkButtonRes = ta.getResourceId(R.styleable.MyThemeCheckBox_darkButtonCompat, 0)
        } finally {
            ta.recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        SharedPrefer.getPreferences(context)?.registerOnSharedPreferenceChangeListener(prefListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SharedPrefer.getPreferences(context)?.unregisterOnSharedPreferenceChangeListener(prefListener)
    }
}
