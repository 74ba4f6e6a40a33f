/*
 * Themes an AppCompatEditText's background, background tint, text color and hint color, each with
 * its own light and dark resource id from XML. applyTheme picks the dark or light id of every
 * pair. It uses AppConfig's forced mode and falls back to the stored theme. Only the non-zero ids
 * are applied. It runs once at construction, after the ids are read, and again from a preferences
 * listener whenever the theme-mode key changes while the view is attached.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatEditText
import c2.ColorResources
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.AppConfig
import com.zentenix.notchscreenview.utils.SharedPrefer
import view.WindowInsetsHelper

class MyThemeEditText @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = android.R.attr.editTextStyle
) : AppCompatEditText(context, attrs, defStyle) {

    /**
     * The background id may name a color or a drawable, and applyTheme works out which one at
     * apply time.
     */
    private var lightBgRes = 0
    private var darkBgRes = 0
    private var lightBgTintRes = 0
    private var darkBgTintRes = 0
    private var lightTextColorRes = 0
    private var darkTextColorRes = 0
    private var lightHintColorRes = 0
    private var darkHintColorRes = 0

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
            view: MyThemeEditText, p: SharedPreferences?, k: String?
        ) {
            if (k == "key_current_theme_mode") view.applyTheme()
        }
    }

    private fun applyTheme() {
        val dark = AppConfig.getForcedDarkMode() ?: SharedPrefer.isCurrentThemeDark(context)

        /* ---------- background ---------- */
        val bg = if (dark) darkBgRes else lightBgRes
        // If reading the id as a color throws, the same id is loaded as a drawable instead. With a
        // color id the first call succeeds and the fallback never runs.
        if (bg != 0) {
            try {
                setBackgroundColor(ColorResources.getColor(context, bg)) // for @color
            } catch (_: Exception) {
                setBackground(ColorResources.getDrawable(context, bg)) // for @drawable
            }
        }

        /* ---------- background tint ---------- */
        val bgTint = if (dark) darkBgTintRes else lightBgTintRes
        // A single color is wrapped in a ColorStateList, so the tint is the same in every view
        // state.
        if (bgTint != 0) {
            val tint = ColorResources.getColor(context, bgTint)
            WindowInsetsHelper.setBackgroundTint(this, ColorStateList.valueOf(tint))
        }

        /* ---------- text color ---------- */
        val textCol = if (dark) darkTextColorRes else lightTextColorRes
        // Text and hint colors are set on their own, so giving only a text color leaves the hint
        // color unchanged.
        if (textCol != 0) {
            setTextColor(ColorResources.getColor(context, textCol))
        }

        /* ---------- hint color ---------- */
        val hintCol = if (dark) darkHintColorRes else lightHintColorRes
        if (hintCol != 0) {
            setHintTextColor(ColorResources.getColor(context, hintCol))
        }
    }

    private fun initAttrs(attrs: AttributeSet?) {
        if (attrs == null) return
        // recycle sits in finally so the TypedArray is returned even if a read throws.
        val ta = context.obtainStyledAttributes(attrs, R.styleable.MyThemeEditText)
        try {
            lightBgRes = ta.getResourceId(R.styleable.MyThemeEditText_lightETBackground, 0)
            darkBgRes = ta.getResourceId(R.styleable.MyThemeEditText_darkETBackground, 0)
            lightBgTintRes = ta.getResourceId(R.styleable.MyThemeEditText_lightETBackgroundTint, 0)
            darkBgTintRes = ta.getResourceId(R.styleable.MyThemeEditText_darkETBackgroundTint, 0)
            lightTextColorRes = ta.getResourceId(R.styleable.MyThemeEditText_lightETTextColor, 0)
            darkTextColorRes = ta.getResourceId(R.styleable.MyThemeEditText_darkETTextColor, 0)
            lightHintColorRes = ta.getResourceId(R.styleable.MyThemeEditText_lightETHintColor, 0)
            darkHintColorRes = ta.getResourceId(R.styleable.MyThemeEditText_darkETHintColor, 0)
        } finally {
            ta.recycle()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is live only while attached. It is paired with the unregister in
        // onDetachedFromWindow.
        SharedPrefer.getPreferences(context)?.registerOnSharedPreferenceChangeListener(prefListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SharedPrefer.getPreferences(context)?.unregisterOnSharedPreferenceChangeListener(prefListener)
    }
}
