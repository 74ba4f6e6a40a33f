/*
 * A SeekBar whose track drawable and thumb are swapped between light and dark resources named in
 * XML. The constructor reads four resource ids and, outside the layout editor, applies the
 * matching pair. A preference listener attached with the view repeats this when the theme-mode key
 * changes.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet
import androidx.appcompat.R.attr
import androidx.appcompat.widget.AppCompatSeekBar
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.AppConfig
import com.zentenix.notchscreenview.utils.SharedPrefer

class MyThemeSeekBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = attr.seekBarStyle
) : AppCompatSeekBar(context, attrs, defStyleAttr) {

    private var lightProgressRes = 0
    private var darkProgressRes = 0
    private var lightThumbRes = 0
    private var darkThumbRes = 0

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


        // A pair is applied only when both its light and dark ids are set; if only one is given,
        // the widget keeps its default drawable in both modes.
        if (lightProgressRes != 0 && darkProgressRes != 0) {
            // Loading against context.theme lets theme attributes inside the drawable resolve for
            // this context.
            progressDrawable = resources.getDrawable(
                if (isDark) darkProgressRes else lightProgressRes,
                context.theme
            )
        }

        if (lightThumbRes != 0 && darkThumbRes != 0) {
            thumb = resources.getDrawable(
                if (isDark) darkThumbRes else lightThumbRes,
                context.theme
            )
        }
    }

    private fun initAttrs(attrs: AttributeSet?) {
        if (attrs == null) return
        // Unlike the other themed views, there is no catch here, so a failure while reading
        // propagates out of the constructor; finally still recycles the array.
        val a = context.obtainStyledAttributes(attrs, R.styleable.MyThemeSeekBar)
        try {
            lightProgressRes = a.getResourceId(R.styleable.MyThemeSeekBar_lightProgressDrawable, 0)
            darkProgressRes = a.getResourceId(R.styleable.MyThemeSeekBar_darkProgressDrawable, 0)
            lightThumbRes = a.getResourceId(R.styleable.MyThemeSeekBar_lightThumb, 0)
            darkThumbRes = a.getResourceId(R.styleable.MyThemeSeekBar_darkThumb, 0)
        } finally {
            a.recycle()
        }
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            // Registration is paired with removal in onDetachedFromWindow using the same stored
            // listener, so a detached bar stops receiving theme changes.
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
            view: MyThemeSeekBar,
            preferences: SharedPreferences?,
            key: String?
        ) {
            if (key == "key_current_theme_mode") {
                view.applyTheme()
            }
        }
    }
}
