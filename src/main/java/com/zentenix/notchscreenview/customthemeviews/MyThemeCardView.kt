/*
 * Card view whose background color follows the app theme. The constructor reads light and dark
 * color ids from XML and applies the one for the current theme: the AppConfig override when it is
 * non-null, the stored theme otherwise. While the view is attached, a preferences listener
 * reapplies the color whenever the theme key changes. The listener is removed on detach.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet
import androidx.cardview.widget.CardView
import c2.ColorResources
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.AppConfig
import com.zentenix.notchscreenview.utils.SharedPrefer

class MyThemeCardView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = androidx.cardview.R.attr.cardViewStyle
) : CardView(context, attrs, defStyleAttr) {

    private var lightCardBg: Int = 0
    private var darkCardBg: Int = 0

    init {
        initAttrs(attrs)
        // Skipped in the layout editor, where the preference lookup is not done.
        if (!isInEditMode) {
            applyTheme()
        }
    }

    private fun initAttrs(attrs: AttributeSet?) {
        attrs?.let {
            try {
                val a = context.obtainStyledAttributes(it, R.styleable.MyThemeCardView)
                lightCardBg = a.getResourceId(R.styleable.MyThemeCardView_lightCardBackgroundColor, 0)
                darkCardBg = a.getResourceId(R.styleable.MyThemeCardView_darkCardBackgroundColor, 0)
                a.recycle()
            } catch (ignore: Exception) {
            }
        }
    }

    private fun applyTheme() {
        val isDark = AppConfig.darkOverride() ?: SharedPrefer.isCurrentThemeDark(context)
        // Any failure while resolving the color is swallowed, so the previous card background
        // stays.
        try {
            val res = if (isDark) darkCardBg else lightCardBg
            // Only the chosen side needs a non-zero id. A 0 there leaves the current card color
            // unchanged.
            if (res != 0) {
                setCardBackgroundColor(ColorResources.getColor(context, res))
            }
        } catch (ignore: Exception) {
        }
    }

    /**
     * Held in a field so the same instance is passed to register and to unregister. All keys other
     * than the theme key do nothing.
     */
    private val prefListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            when (key) {
                "key_current_theme_mode" -> applyTheme()
            }
        }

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
}
