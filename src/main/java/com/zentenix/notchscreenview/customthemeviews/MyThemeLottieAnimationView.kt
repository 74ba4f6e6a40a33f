/*
 * Plays one of two raw Lottie animations, chosen by whether the current theme is dark. The
 * constructor reads both resource ids from XML attributes, then loads and plays the matching one.
 * While the view is attached to a window, a preference listener reloads the animation when the
 * theme mode key changes.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.util.AttributeSet
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.SharedPrefer

class MyThemeLottieAnimationView @JvmOverloads constructor(
    context: android.content.Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : LottieAnimationView(context, attrs, defStyleAttr) {

    /**
     * A value of 0 means no animation was given for that mode.
     */
    private var lightAnimRes: Int = 0
    private var darkAnimRes: Int = 0

    // Reloads the animation whenever the theme mode preference changes
    private val prefListener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
        if (key == "key_current_theme_mode") {
            applyTheme()
        }
    }

    init {
        // This must run before applyTheme; otherwise both ids are still 0 and nothing loads.
        initAttrs(attrs)
        applyTheme()
    }

    private fun applyTheme() {
        // A non-null MyAppIsland.cachedFlag takes precedence; the stored preference is read only when it is
        // null.
        val isDark = MyAppIsland.cachedFlag ?: SharedPrefer.isCurrentThemeDark(context)
        val res = if (isDark) darkAnimRes else lightAnimRes

        // For example, if only lightLottieRaw is set and the theme is dark, res is 0, so the
        // current animation is left as it is.
        if (res != 0) {
            setAnimation(res)
            playAnimation()
        }
    }

    private fun initAttrs(attrs: AttributeSet?) {
        // A view created in code has no attrs, so both ids stay 0.
        if (attrs == null) return

        try {
            context.obtainStyledAttributes(attrs, R.styleable.MyThemeLottieAnimationView).apply {
                try {
                    lightAnimRes = getResourceId(R.styleable.MyThemeLottieAnimationView_lightLottieRaw, 0)
                    darkAnimRes = getResourceId(R.styleable.MyThemeLottieAnimationView_darkLottieRaw, 0)
                } catch (ignored: Exception) {}
                finally {
                    // Recycling in finally returns the TypedArray even if a read throws.
                    recycle()
                }
            }
        } catch (ignored: Exception) {
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is registered only while the view is attached, so theme changes are applied
        // only then.
        SharedPrefer.getPreferences(context)
            ?.registerOnSharedPreferenceChangeListener(prefListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        SharedPrefer.getPreferences(context)
            ?.unregisterOnSharedPreferenceChangeListener(prefListener)
    }
}
