/*
 * Sizes a text view's text and its start/end padding as fractions of the view's height. These
 * values are recomputed in onMeasure whenever the measured height differs from lastHeight. The
 * setters and the dynamicHeight setter apply them at once, using the current laid-out height
 * instead. A fraction left null keeps the existing text size or padding. With dynamicHeight on,
 * onMeasure also forces a bounded height spec to EXACTLY and caps a non-exact width to the
 * single-line text width.
 */
package com.zentenix.notchscreenview.dynamicViews

import android.content.Context
import android.util.AttributeSet
import android.util.TypedValue
import androidx.appcompat.widget.AppCompatTextView
import com.zentenix.notchscreenview.R

class DynamicTextView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyle: Int = 0
) : AppCompatTextView(context, attrs, defStyle) {

    /**
     * Turning this on after layout, when height is nonzero, applies the size and padding
     * immediately. Turning it off keeps whatever values were last applied.
     */
    var dynamicHeight = true
        set(value) {
            if (value != field) {
                field = value
                if (field && height != 0) {
                    textSizePercent?.run {
                        setTextSize(
                            TypedValue.COMPLEX_UNIT_PX, height * this
                        )
                    }
                    try {
                        setPadding(
                            spaceStartPercent?.run { (height * this).toInt() } ?: paddingStart,
                            paddingTop,
                            spaceEndPercent?.run { (height * this).toInt() } ?: paddingEnd,
                            paddingBottom,
                        )
                    } catch (_: Exception) {
                    }
                }
            }
        }
    private var textSizePercent: Float? = null  // fraction of the view height

    /**
     * Uses the current laid-out height; e.g. height 100 and a fraction of 0.4 give a 40px text
     * size. An unchanged fraction does nothing.
     */
    fun setTextSizePercent(ration: Float) {
        if (ration != textSizePercent) {
            textSizePercent = ration
            if (dynamicHeight) {
                setTextSize(
                    TypedValue.COMPLEX_UNIT_PX, height * textSizePercent!!
                )
            }
        }
    }

    var xPercent: Float? = null

    private var spaceStartPercent: Float? = null

    /**
     * The end padding is kept at paddingRight unless an end fraction exists. Padding is only
     * rewritten when the new start value differs from paddingLeft.
     */
    fun setSpaceStartPercent(ration: Float) {
        if (ration != spaceStartPercent) {
            spaceStartPercent = ration
            if (dynamicHeight) {
                val start = (height * spaceStartPercent!!).toInt()
                val end = (spaceEndPercent?.let { height * it }
                    ?: paddingRight.toFloat()).toInt()
                if (start != paddingLeft) {
                    setPadding(start, paddingTop, end, paddingBottom)
                }
            }
        }
    }

    private var spaceEndPercent: Float? = null

    /**
     * Either side falls back to its current padding when its fraction is null. Padding is
     * rewritten if either side changed.
     */
    fun setSpaceEndPercent(ration: Float) {
        if (ration != spaceEndPercent) {
            spaceEndPercent = ration
            if (dynamicHeight) {
                val start = (spaceStartPercent?.let { height * it }
                    ?: paddingLeft.toFloat()).toInt()
                val end = (spaceEndPercent?.let { height * it }
                    ?: paddingRight.toFloat()).toInt()
                if (start != paddingLeft || end != paddingRight) {
                    setPadding(start, paddingTop, end, paddingBottom)
                }
            }
        }
    }

    /**
     * Records the height that size and padding were last computed for, so repeated measure passes
     * at the same height skip that work. It is null until the first bounded measure pass.
     */
    private var lastHeight: Int? = null

    init {
        val a = context.theme.obtainStyledAttributes(
            attrs, R.styleable.DynamicTextView, 0, 0
        )
        try {
            // The attribute defaults to false, so a view without it is static despite the
            // property's initial true value. Since height is 0 during construction, the setter
            // applies nothing here.
            dynamicHeight = a.getBoolean(R.styleable.DynamicTextView_dynamicChanges, false)
            // As for the spacing attributes below, -1 marks an unset attribute and becomes null.
            textSizePercent = a.getFloat(R.styleable.DynamicTextView_textSizePercent, -1f)
                .run { if (this == -1f) null else this }
            spaceStartPercent = a.getFloat(R.styleable.DynamicTextView_spaceStart, -1f)
                .run { if (this == -1f) null else this }
            spaceEndPercent = a.getFloat(R.styleable.DynamicTextView_spaceEnd, -1f)
                .run { if (this == -1f) null else this }
        } finally {
            a.recycle()
        }
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        var widthMeasureSpec = widthMeasureSpec
        var heightMeasureSpec = heightMeasureSpec
        if (dynamicHeight) {
            val h = MeasureSpec.getSize(heightMeasureSpec)
            // An UNSPECIFIED height carries no usable size, so nothing is derived from it.
            // Otherwise the view is made exactly h tall.
            if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.UNSPECIFIED) {
                heightMeasureSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)
                // E.g. h=120 with a text fraction of 0.25 and a start fraction of 0.1 gives a 30px
                // text size and 12px start padding.
                if (lastHeight == null || h != lastHeight) {
                    lastHeight = h
                    textSizePercent?.run {
                        val textSizeCalculated = h * textSizePercent!!
                        // Skipping an equal size avoids a setTextSize call, which would itself
                        // request another layout.
                        if (paint.textSize != textSizeCalculated) {
                            setTextSize(
                                TypedValue.COMPLEX_UNIT_PX, textSizeCalculated
                            )
                        }
                    }

                    val start = (spaceStartPercent?.let { h * it } ?: paddingLeft.toFloat()).toInt()
                    val end = (spaceEndPercent?.let { h * it } ?: paddingRight.toFloat()).toInt()
                    if (start != paddingStart || end != paddingEnd) {
                        setPadding(start, paddingTop, end, paddingBottom)
                    }
                }
            }
            // A width that is not fixed is capped at the single-line text width plus compound
            // padding and 2px. e.g. 50px of text with 8px padding on each side gives AT_MOST 68.
            // An AT_MOST width from the parent stays an upper bound on that cap.
            if (MeasureSpec.getMode(widthMeasureSpec) != MeasureSpec.EXACTLY) {
                val heightSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY)

                val expectedWidth = paint.measureText(text?.toString() ?: "") +
                        compoundPaddingStart + compoundPaddingEnd + 2 // small extra width
                val cappedWidth =
                    if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.AT_MOST)
                        minOf(expectedWidth.toInt(), MeasureSpec.getSize(widthMeasureSpec))
                    else expectedWidth.toInt()
                widthMeasureSpec =
                    MeasureSpec.makeMeasureSpec(cappedWidth, MeasureSpec.AT_MOST)
            }
        }
        // The parent measures with the possibly adjusted specs, so the forced height and width cap
        // take effect there.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }
}
