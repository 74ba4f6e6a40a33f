/*
 * Shows text whose string and theme colors are set at runtime. The constructor reads resource ids
 * from XML attributes, then applies the translated text, text color, background tint and
 * background. Each theme step uses the AppConfig override when it is non-null and the stored theme
 * otherwise, and picks the dark or light id. Public setters replace ids and rerun one step. While
 * the view is attached, a preferences listener reapplies the text on a language change and all
 * three theme steps on a theme change.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import c2.ColorResources
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.AppConfig
import com.zentenix.notchscreenview.utils.SharedPrefer
import localization.LanguageResolver

class MyLanguageTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : AppCompatTextView(context, attrs, defStyleAttr) {

    /**
     * String resource passed to LanguageResolver. A value of 0 means no string is set, and the
     * current text is left unchanged.
     */
    private var resId: Int = 0

    private var lightColorRes: Int = 0
    private var darkColorRes: Int = 0

    /**
     * Nullable so setTintThemeColor can pass null. If the chosen side is null, the tint is
     * cleared. If either side is 0, tinting is skipped.
     */
    private var lightBgTintRes: Int? = 0
    private var darkBgTintRes: Int? = 0

    private var lightBgRes: Int = 0
    private var darkBgRes: Int = 0

    init {
        initAttrs(attrs)

        // isInEditMode is true in the layout editor. There the preference and translation lookups
        // are skipped, so only the XML attributes take effect.
        if (!isInEditMode) {
            applyLanguage()
            applyThemeColor()
            applyBackgroundTint()
            applyBackground()
        }
    }

    private fun initAttrs(attrs: AttributeSet?) {
        attrs?.let {
            try {
                val a = context.obtainStyledAttributes(it, R.styleable.MyLanguageTextView)

                resId = a.getResourceId(R.styleable.MyLanguageTextView_resId, 0)
                // Each attribute pair has its own try. A failure in one pair keeps the values
                // already read and still lets later pairs load. Missing attributes read as 0.
                try {
                    lightColorRes = a.getResourceId(R.styleable.MyLanguageTextView_lightColor, 0)
                    darkColorRes = a.getResourceId(R.styleable.MyLanguageTextView_darkColor, 0)
                } catch (ignore: Exception) {
                }
                try {
                    lightBgTintRes =
                        a.getResourceId(R.styleable.MyLanguageTextView_lightBackgroundTextTint, 0)
                    darkBgTintRes =
                        a.getResourceId(R.styleable.MyLanguageTextView_darkBackgroundTextTint, 0)
                } catch (ignore: Exception) {
                }

                try {
                    lightBgRes =
                        a.getResourceId(R.styleable.MyLanguageTextView_lightBackgroundText, 0)
                    darkBgRes = a.getResourceId(R.styleable.MyLanguageTextView_darkBackgroundText, 0)
                } catch (ignore: Exception) {
                }
                a.recycle()
            } catch (ignore: Exception) {
            }
        }
    }

    fun setResId(stringRes: Int) {
        resId = stringRes
        applyLanguage()
    }

    fun setTextId(text: Int) {
        resId = text
        applyLanguage()
    }

    fun setBackgroundThemeColor(light: Int, dark: Int) {
        lightBgRes = light
        darkBgRes = dark
        applyBackground()
    }

    fun setTextThemeColor(light: Int, dark: Int) {
        lightColorRes = light
        darkColorRes = dark
        applyThemeColor()
    }

    fun setTintThemeColor(light: Int?, dark: Int?) {
        lightBgTintRes = light
        darkBgTintRes = dark
        applyBackgroundTint()
    }

    fun applyLanguage() {
        if (resId != 0) {
            val translated = LanguageResolver.getString(context, resId)
            text = translated
        }
    }

    private fun applyThemeColor() {
        // Both ids must be set. For example, with light set and dark=0, no color is applied in
        // either theme.
        if (lightColorRes == 0 || darkColorRes == 0) return
        val isDark = AppConfig.darkOverride() ?: SharedPrefer.isCurrentThemeDark(context)
        val colorRes = if (isDark) darkColorRes else lightColorRes
        setTextColor(context.getColor(colorRes))
    }

    private fun applyBackgroundTint() {
        if ((lightBgTintRes != null && lightBgTintRes == 0) || (darkBgTintRes != null && darkBgTintRes == 0)) return

        val isDark = AppConfig.darkOverride() ?: SharedPrefer.isCurrentThemeDark(context)
        val res = if (isDark) darkBgTintRes else lightBgTintRes
        if (res != null && res == 0) return
        // Example: light=null and dark=a color list in light mode passes both guards. res is null,
        // so backgroundTintList is set to null.
        backgroundTintList = res?.let { context.getColorStateList(it) }
    }

    private fun applyBackground() {
        if (lightBgRes == 0 || darkBgRes == 0) return
        val isDark = AppConfig.darkOverride() ?: SharedPrefer.isCurrentThemeDark(context)
        val res = if (isDark) darkBgRes else lightBgRes
        if (res != 0) {
            try {
                // A color id becomes a plain background color and replaces any existing background
                // drawable.
                setBackgroundColor(ColorResources.getColor(context, res))
            } catch (ignore: Exception) {
                // Not a color resource, fall back to a drawable
                val drawable = ColorResources.getDrawable(context, res)
                background = drawable
            }
        }
    }

    /**
     * Kept in a field so the same instance is registered on attach and unregistered on detach.
     * Keys other than these two are ignored.
     */
    private val onSharedChangeListener =
        SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
            if (key == "my_languageCode") {
                applyLanguage()
            } else if (key == "key_current_theme_mode") {
                applyThemeColor()
                applyBackgroundTint()
                applyBackground()
            }
        }

    /**
     * Attaching does not reapply anything. A theme or language change made while detached shows
     * only after a setter call or a later key change.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            SharedPrefer.getPreferences(context)
                ?.registerOnSharedPreferenceChangeListener(onSharedChangeListener)
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            SharedPrefer.getPreferences(context)
                ?.unregisterOnSharedPreferenceChangeListener(onSharedChangeListener)
        }
    }
}
