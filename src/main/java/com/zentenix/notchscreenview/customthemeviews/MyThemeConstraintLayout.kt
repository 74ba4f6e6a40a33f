/*
 * Gives a ConstraintLayout a background drawable and a background tint, each switching between
 * light and dark resources with the app's theme mode. XML attributes supply the four resource ids.
 * They are applied once during construction and again whenever the theme-mode preference changes
 * while the layout is attached. In the layout editor preview it always shows the light variant and
 * never touches preferences. Lookup failures are swallowed, so a bad resource leaves the previous
 * look in place.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.constraintlayout.widget.ConstraintLayout
import c2.ColorResources
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.AppConfig
import com.zentenix.notchscreenview.utils.SharedPrefer
import view.WindowInsetsHelper

class MyThemeConstraintLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : ConstraintLayout(context, attrs, defStyleAttr) {

    /**
     * Each id is 0 when its attribute is missing, and a 0 id skips that step in applyTheme.
     */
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
            view: MyThemeConstraintLayout, p: SharedPreferences?, k: String?
        ) {
            if (k == "key_current_theme_mode") view.applyTheme()
        }
    }

    private fun applyTheme() {
        // isInEditMode is true in the IDE preview, so the preview never reads the theme from
        // AppConfig or preferences.
        val dark = if (isInEditMode) {
            false
        } else {
            AppConfig.getForcedDarkMode() ?: SharedPrefer.isCurrentThemeDark(context)
        }
        // Background and tint sit in separate try blocks, so a failing background lookup still
        // lets the tint be applied.
        try {
            val bg = if (dark) darkBgRes else lightBgRes
            if (bg != 0) {
                background = ColorResources.getDrawable(context, bg)
            }
        } catch (_: Exception) {
        }
        try {
            val tintRes = if (dark) darkTintRes else lightTintRes
            if (tintRes != 0) {
                // The single color is wrapped by ColorStateList.valueOf, so every view state gets
                // the same tint.
                val cs = ColorResources.getColor(context, tintRes)
                WindowInsetsHelper.setBackgroundTint(this, ColorStateList.valueOf(cs))
            }
        } catch (_: Exception) {
        }
    }

    private fun initAttrs(attrs: AttributeSet?) {
        if (attrs != null) {
            try {
                // Anything thrown here is swallowed, and ids not yet read stay 0.
                val ta = context.obtainStyledAttributes(attrs, R.styleable.MyThemeConstraintLayout)
                lightBgRes = ta.getResourceId(R.styleable.MyThemeConstraintLayout_lightBackgroundConst, 0)
                darkBgRes = ta.getResourceId(R.styleable.MyThemeConstraintLayout_darkBackgroundConst, 0)
                lightTintRes = ta.getResourceId(R.styleable.MyThemeConstraintLayout_lightBackgroundTintConst, 0)
                darkTintRes = ta.getResourceId(R.styleable.MyThemeConstraintLayout_darkBackgroundTintConst, 0)
                ta.recycle()
            } catch (_: Exception) {
            }
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // Registration is skipped in edit mode, which matches applyTheme's fixed light preview.
        if (!isInEditMode) SharedPrefer.getPreferences(context)
            ?.registerOnSharedPreferenceChangeListener(prefListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) SharedPrefer.getPreferences(context)
            ?.unregisterOnSharedPreferenceChangeListener(prefListener)
    }
}
