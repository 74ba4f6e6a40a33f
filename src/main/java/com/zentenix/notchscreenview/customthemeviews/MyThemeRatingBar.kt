/*
 * Builds a small rating bar whose star colors follow the app's light or dark theme. The
 * constructor reads layout attributes and then, outside the layout editor, calls applyTheme.
 * applyTheme picks a dark or light color for empty stars and paints filled stars orange in both
 * modes, using the two tint helpers. While the view is attached, a preference listener re-runs
 * applyTheme whenever the theme-mode key changes, so registration in onAttachedToWindow is paired
 * with removal in onDetachedFromWindow.
 */
package com.zentenix.notchscreenview.customthemeviews

import android.content.Context
import android.content.SharedPreferences
import android.graphics.PorterDuff
import android.graphics.drawable.LayerDrawable
import android.util.AttributeSet
import android.widget.RatingBar
import c2.ColorResources
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.AppConfig
import com.zentenix.notchscreenview.utils.SharedPrefer

class MyThemeRatingBar @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.ratingBarStyleSmall
) : RatingBar(context, attrs, defStyleAttr) {

    private var lightSecondaryTint = 0
    private var darkSecondaryTint = 0

    /**
     * Kept in a field so the same instance is passed to both register and unregister;
     * SharedPreferences holds listeners only weakly, so the field also keeps it alive while
     * attached.
     */
    private val prefListener = SharedPreferences.OnSharedPreferenceChangeListener { prefs, key ->
        handleThemePrefChange(this, prefs, key)
    }

    init {
        initAttrs(attrs)
        if (!isInEditMode) {
            applyTheme()
        }
    }

    private fun applyTheme() {
        // A non-null override wins; the stored theme is consulted only when AppConfig returns
        // null.
        val isDark: Boolean = AppConfig.darkThemeOverride() ?: SharedPrefer.isCurrentThemeDark(context)

        if (isDark) {
            setRatingBarUnfilledColor(
                this,
                ColorResources.getColor(context, R.color.white_50)
            )

        } else {
            setRatingBarUnfilledColor(
                this,
                ColorResources.getColor(context, R.color.black_50)
            )

        }

        setRatingBarFilledColor(
            this,
            ColorResources.getColor(context, R.color.orange)
        )


    }

    private fun initAttrs(attrs: AttributeSet?) {
        if (attrs == null) return
        try {
            val a = context.obtainStyledAttributes(attrs, R.styleable.MyThemeRatingBar)
            lightSecondaryTint =
                a.getResourceId(R.styleable.MyThemeRatingBar_lightSecondaryProgressTint, 0)
            darkSecondaryTint =
                a.getResourceId(R.styleable.MyThemeRatingBar_darkSecondaryProgressTint, 0)
            a.recycle()
        } catch (_: Exception) {
        }
    }

    public override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (!isInEditMode) {
            SharedPrefer.getPreferences(context)?.registerOnSharedPreferenceChangeListener(
                prefListener
            )
        }
    }

    public override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (!isInEditMode) {
            SharedPrefer.getPreferences(context)?.unregisterOnSharedPreferenceChangeListener(
                prefListener
            )
        }
    }

    fun setRatingBarFilledColor(mRating: RatingBar, color: Int) {
        try {
            // mutate gives this bar its own drawable state, so tinting does not recolor other bars
            // built from the same resource.
            val layerDrawable = mRating.progressDrawable.mutate()
            if (layerDrawable is LayerDrawable) {
                // The progress and secondaryProgress layers both get the same color; a layer the
                // drawable lacks is skipped by the null check.
                for (progressId in listOf(android.R.id.progress, android.R.id.secondaryProgress)) {
                    val progressRate = layerDrawable.findDrawableByLayerId(progressId)
                    if (progressRate != null) {
                        progressRate.mutate()
                        progressRate.setTint(color)
                        // SRC_IN keeps each star's shape and replaces its pixels with the tint
                        // color; alpha 255 undoes any translucency set on the layer.
                        progressRate.setTintMode(PorterDuff.Mode.SRC_IN)
                        progressRate.alpha = 255
                    }
                }
            }
        } catch (_: Exception) {
        }
    }

    fun setRatingBarUnfilledColor(mRating: RatingBar, color: Int) {
        try {
            // If the drawable is not a LayerDrawable, or it has no background layer, nothing
            // changes; any exception is swallowed and the bar keeps its previous colors.
            val layerDrawable = mRating.progressDrawable.mutate()
            if (layerDrawable is LayerDrawable) {
                val progressRate = layerDrawable.findDrawableByLayerId(android.R.id.background)
                if (progressRate != null) {
                    progressRate.mutate()
                    progressRate.setTint(color)
                    progressRate.setTintMode(PorterDuff.Mode.SRC_IN)
                    progressRate.alpha = 255
                }
            }
        } catch (_: Exception) {
        }
    }


    companion object {
        @JvmStatic
        fun handleThemePrefChange(
            view: MyThemeRatingBar,
            preferences: SharedPreferences?,
            key: String?
        ) {
            // A change to any other key, or a null key, leaves the view alone.
            if (key == "key_current_theme_mode") {
                view.applyTheme()
            }
        }
    }
}
