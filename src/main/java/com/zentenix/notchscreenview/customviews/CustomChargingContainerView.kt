/*
 * Shows a charge level inside a CardView: a shimmering fill whose width is the level's share of
 * the card width, under a row with an optional bolt icon and the number text. bind stores the
 * mode, level and color, and sets up the shimmer and card tint from the color. It then sizes the
 * bolt and fill at once and again after the next layout, because both sizes depend on measured
 * dimensions. onSizeChanged repeats the sizing whenever the card resizes. startShimmer and
 * stopShimmer share the shimmering flag, and detaching from the window stops the animation.
 */
package com.zentenix.notchscreenview.customviews

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.annotation.ColorInt
import androidx.cardview.widget.CardView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.dynamicViews.DynamicTextView
import com.facebook.shimmer.Shimmer
import com.facebook.shimmer.ShimmerFrameLayout
import e2.ResourceFontLoader
import colors.ColorTools
import kotlin.math.roundToInt

class CustomChargingContainerView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0
) : CardView(context, attrs, defStyleAttr) {

    private val percentText: DynamicTextView
    private val boltIcon: ImageView
    /**
     * Only child of shimmerLayout; updateFillWidth sets its width to batteryPercent percent of the
     * card width, and bind paints it with the base color.
     */
    private var fillView: View? = null
    private val shimmerLayout: ShimmerFrameLayout
    private val contentLayout: LinearLayout
    private var batteryPercent = 0
    /**
     * Null until bind gets a color; while it is null, buildShimmer returns null and no color is
     * applied.
     */
    private var baseColor: Int? = null
    private var highlightColor: Int? = null
    // Mode 1 hides the bolt icon and appends a percent sign to the text
    private var displayMode = 1
    private var shimmer: Shimmer? = null
    /**
     * Guards startShimmer and stopShimmer, so repeated calls do nothing unless startShimmer is
     * asked to reset.
     */
    private var shimmering = false
    /**
     * Ratio the cached shimmer was built with; buildShimmer rebuilds the shimmer when this differs
     * from widthRatio.
     */
    private var lastWidthRatio = 0F
    val widthRatio = 0.4F
    init {
        boltIcon = ImageView(context).apply {
            // Starts at zero size; updateBoltSize gives it real dimensions once the card height is
            // known.
            layoutParams = LinearLayout.LayoutParams(0, 0)
            setImageResource(R.drawable.ic_charging_bolt)
        }

        percentText = DynamicTextView(context).apply {
            layoutParams = LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT
            )
            setTextColor(Color.BLACK)
            typeface = ResourceFontLoader.loadFont(context, R.font.google_sans_flex_bold)
            gravity = Gravity.CENTER
            includeFontPadding = true; dynamicHeight = true; xPercent =
            1f; setTextSizePercent(0.6f); setSpaceEndPercent(0.05f)
        }

        contentLayout = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER
            layoutParams =
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        }

        shimmerLayout = ShimmerFrameLayout(context).apply {
            layoutParams =
                FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT)
        }

        fillView = View(context).apply {
            // Zero width until updateFillWidth runs, so nothing is filled before the first layout.
            layoutParams = FrameLayout.LayoutParams(0, FrameLayout.LayoutParams.MATCH_PARENT)
        }

        shimmerLayout.addView(fillView)

        contentLayout.addView(boltIcon)
        contentLayout.addView(percentText)

        // Added before contentLayout, so the fill is drawn beneath the icon and the text.
        addView(shimmerLayout)
        addView(contentLayout)
    }

    /**
     * Before layout, width and height are zero and the sizing helpers return early, so the sizing
     * is repeated once layout is done.
     */
    fun bind(mode: Int, battery: Int, @ColorInt bgColor: Int?) {
        displayMode = mode
        batteryPercent = battery
        baseColor = bgColor
        // The highlight is the base color moved 28% of the way toward white; a null color leaves
        // it null.
        highlightColor = bgColor?.let { lighten(it, 0.28f) }

        // A null color skips this block and keeps whatever shimmer and background an earlier bind
        // set.
        baseColor?.let { color ->
            shimmerLayout.setShimmer(buildShimmer(baseColor, highlightColor, true))
            setCardBackgroundColor(ColorTools.withAlpha(color, 127))
            shimmerLayout.getChildAt(0)?.setBackgroundColor(color)
        }

        setBatterPercent(battery)
        updateBoltSize(height)
        updateFillWidth(width)
        // Passing true restarts the shimmer even when it is already running.
        startShimmer(true)

        if (isLaidOut && !isLayoutRequested) {
            updateBoltSize(height)
            updateFillWidth(width)
            setBatterPercent(battery)
        } else {
            // One-shot listener: it removes itself on the first layout pass, then resizes using
            // the battery value captured by this call.
            addOnLayoutChangeListener(object : OnLayoutChangeListener {
                override fun onLayoutChange(
                    v: View, l: Int, t: Int, r: Int, b: Int, ol: Int, ot: Int, orr: Int, ob: Int
                ) {
                    v.removeOnLayoutChangeListener(this)
                    updateBoltSize(height)
                    updateFillWidth(width)
                    setBatterPercent(battery)
                }
            })
        }
    }

    private fun updateBoltSize(h: Int) {
        if (h == 0) return

        if(displayMode == 1){
            boltIcon.visibility = GONE
        }else{
            // Example: h = 100 gives a bolt 59 tall and 30 wide (29.5 rounded up), with a 12 px
            // right margin (11.8 rounded).
            val boltHeight = (h * 0.59f)
            boltIcon.layoutParams = (boltIcon.layoutParams as LinearLayout.LayoutParams).apply {
                width = (boltHeight / 2f).roundToInt(); height = boltHeight.roundToInt(); rightMargin = (boltHeight / 5).roundToInt(); }
            boltIcon.visibility = VISIBLE
        }
        contentLayout.requestLayout()
    }

    /**
     * Example: w = 300 and batteryPercent = 45 give a fill 135 wide. Assigning layoutParams again
     * makes the view lay out with that width.
     */
    private fun updateFillWidth(w: Int) {
        if (w == 0) return

        fillView?.let { view ->
            view.layoutParams?.let { lp ->
                lp.width = (w * (batteryPercent / 100f)).roundToInt()
                view.layoutParams = lp
            }
        }
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // The shimmer stays stopped after reattach until bind or startShimmer runs again.
        stopShimmer()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateBoltSize(h)
        updateFillWidth(width)
    }

    /**
     * Moves each RGB channel the given fraction of the way to 255 and drops alpha, because
     * Color.rgb is opaque. Example: red 100 with fraction 0.28 adds 155 × 0.28 = 43.4, truncated
     * to 43, giving 143.
     */
    private fun lighten(@ColorInt color: Int, fraction: Float): Int {
        val r = Color.red(color)
        val g = Color.green(color)
        val b = Color.blue(color)
        val sr = r + ((255 - r) * fraction).toInt()
        val sg = g + ((255 - g) * fraction).toInt()
        val sb = b + ((255 - b) * fraction).toInt()
        return Color.rgb(sr, sg, sb)
    }

    /**
     * Returns null if either color is missing. Otherwise it returns the cached shimmer, building a
     * new one when regenerate is true, when none is cached, or when the width ratio has changed.
     * bind passes true, so each bind builds a fresh one.
     */
    private fun buildShimmer(
        @ColorInt baseColor: Int?, @ColorInt highlightColor: Int?, regenerate: Boolean = false
    ): Shimmer? {
        if (highlightColor == null || baseColor == null) return null; if (regenerate || lastWidthRatio != widthRatio || shimmer == null) {
            shimmer = Shimmer.ColorHighlightBuilder().setBaseColor(baseColor)
                .setHighlightColor(highlightColor).setHighlightAlpha(1f).setWidthRatio(widthRatio).setDropoff(0.7f)
                .setIntensity(0.5f).setTilt(0f).setDuration(1500).setBaseAlpha(1f).build(); lastWidthRatio =
                widthRatio; }; return shimmer; }

    /**
     * Without reset, a call while the shimmer is running returns early; percentText.dynamicHeight
     * is switched on here and off in stopShimmer.
     */
    fun startShimmer(reset: Boolean = false) {
        if (shimmering && !reset) return; shimmering = true; percentText.dynamicHeight = true; shimmerLayout
            .startShimmer()
    }

    fun stopShimmer() {
        if (!shimmering) return; shimmering = false; percentText.dynamicHeight = false; shimmerLayout.stopShimmer()
    }

    /**
     * Reads displayMode, so bind sets the mode first: mode 1 shows e.g. "75%", any other mode
     * "75". The fill width is then recomputed for the new level.
     */
    fun setBatterPercent(battery: Int) {
        batteryPercent = battery
        percentText.text = "$battery${if(displayMode == 1)"%" else ""}"
        updateFillWidth(width)
        contentLayout.requestLayout()
    }
}
