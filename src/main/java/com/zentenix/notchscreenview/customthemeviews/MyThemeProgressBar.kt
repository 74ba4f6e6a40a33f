/*
 * Tints a ProgressBar's indeterminate drawable with a light or dark color resource read from XML.
 * The mode is AppConfig.forcedDarkMode() or, when that is null, SharedPrefer.isCurrentThemeDark.
 * init applies the tint once, and a listener registered while the view is attached reapplies it
 * through the companion onThemeModeChanged when the theme-mode key changes.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.content.res.ColorStateList
import android.util.AttributeSet
import android.widget.ProgressBar
import androidx.annotation.ColorRes
import c2.ColorResources
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.AppConfig
import com.zentenix.notchscreenview.utils.SharedPrefer

/**
 * ProgressBar theme-aware با indeterminateTint.
 * این ویو رفتار ProgressBar اندروید رو حفظ می‌کند و فقط روی رنگ indeterminate تمرکز دارد.
 *

 * <com.zentenix.notchscreenview.customthemeviews.MyThemeProgressBar
 *         android:layout_width="wrap_content"
 *         android:layout_height="wrap_content"
 *         app:lightIndeterminateTint="@color/..."
 *         app:darkIndeterminateTint="@color/..."
 */
class MyThemeProgressBar @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = android.R.attr.progressBarStyle
) : ProgressBar(context, attrs, defStyleAttr) {

    /**
     * Both stay 0 until initAttrs reads them, and 0 means no tint is applied, so the style's own
     * indeterminate color remains.
     */
    @ColorRes private var lightTintRes: Int = 0
    @ColorRes private var darkTintRes: Int = 0

    /**
     * Stored in a field so the weakly referenced registration stays reachable and the same
     * instance is unregistered.
     */
    private val prefListener =
        SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
            onThemeModeChanged(this, prefs, key)
        }

    /**
     * The default defStyleAttr of progressBarStyle gives code-built instances the platform's
     * standard progress style. initAttrs runs before applyTint so the XML colors exist when the
     * first tint is applied.
     */
    init {
        initAttrs(attrs)
        applyTint()
    }

    companion object {
        fun onThemeModeChanged(bar: MyThemeProgressBar, prefs: SharedPreferences, key: String?) {
            if (key == "key_current_theme_mode") {
                bar.applyTint()
            }
        }
    }

    /**
     * Example: with lightTintRes = a and darkTintRes = 0, light mode sets a, and switching to dark
     * leaves a because zero is skipped rather than clearing the tint.
     */
    private fun applyTint() {
        val isDark = AppConfig.forcedDarkMode() ?: SharedPrefer.isCurrentThemeDark(context)
        val colorRes = if (isDark) darkTintRes else lightTintRes
        if (colorRes != 0) {
            // برای ProgressBar هم uses indeterminateTintList
            indeterminateTintList = ColorStateList.valueOf(ColorResources.getColor(context, colorRes))
        }
    }

    private fun initAttrs(attrs: AttributeSet?) {
        if (attrs == null) return
        val ta = context.obtainStyledAttributes(attrs, R.styleable.MyThemeProgressBar)
        lightTintRes = ta.getResourceId(R.styleable.MyThemeProgressBar_lightIndeterminateTint, 0)
        darkTintRes  = ta.getResourceId(R.styleable.MyThemeProgressBar_darkIndeterminateTint, 0)
        ta.recycle()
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

}
