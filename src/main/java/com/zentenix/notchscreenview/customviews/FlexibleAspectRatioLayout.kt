/*
 * Sizes a LinearLayout from the width it is offered, and from two ratios read from XML attributes
 * that default to 1. Both constructors read the ratios the same way. Width is the offered size
 * times widthRatio, and height is that width times aspectRatio, so aspectRatio acts as height over
 * width. Both sizes go to the superclass as EXACTLY. setAspectRatio changes the ratio at runtime
 * and triggers a new measure pass.
 */
package com.zentenix.notchscreenview.customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.LinearLayout
import com.zentenix.notchscreenview.R

/** A layout that will change its size based on the aspect ratio with which it is to be displayed. */
class FlexibleAspectRatioLayout : LinearLayout {
    @JvmField
    var aspectRatio = 1f
    @JvmField
    var widthRatio = 1f

    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs) {
        if (attrs != null) {
            val ta =
                    context.theme.obtainStyledAttributes(
                            attrs, R.styleable.FlexibleAspectRatioLayout, 0, 0
                    )
            try {
                aspectRatio = ta.getFloat(R.styleable.FlexibleAspectRatioLayout_aspectRatio, 1f)
                widthRatio = ta.getFloat(R.styleable.FlexibleAspectRatioLayout_widthRatio, 1f)
            } finally {
                // In finally so the TypedArray is recycled even if a read throws.
                ta.recycle()
            }
        }
    }

    constructor(
            context: Context,
            attrs: AttributeSet?,
            defStyleAttr: Int
    ) : super(context, attrs, defStyleAttr) {
        if (attrs != null) {
            val ta =
                    context.theme.obtainStyledAttributes(
                            attrs, R.styleable.FlexibleAspectRatioLayout, 0, 0
                    )
            try {
                aspectRatio = ta.getFloat(R.styleable.FlexibleAspectRatioLayout_aspectRatio, 1f)
                widthRatio = ta.getFloat(R.styleable.FlexibleAspectRatioLayout_widthRatio, 1f)
            } finally {
                ta.recycle()
            }
        }
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The spec's mode is ignored and only its size is used; e.g. 1080 × widthRatio 0.5 = 540
        // wide, then 540 × aspectRatio 1.5 = 810 tall, with toInt truncating fractions.
        val resultWidth = (MeasureSpec.getSize(widthMeasureSpec) * widthRatio).toInt()
        val resultHeight = (resultWidth * aspectRatio).toInt()

        super.onMeasure(
                MeasureSpec.makeMeasureSpec(resultWidth, MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(resultHeight, MeasureSpec.EXACTLY)
        )
    }

    fun setAspectRatio(value: Float) {
        // An unchanged value skips a needless layout pass.
        if (aspectRatio == value) {
            return
        }

        aspectRatio = value
        requestLayout()
    }
}
