/*
 * Measures an image view as a square whose side is sizePercent of the smaller offered dimension.
 * Whenever the offered height changes, it also sets the start margin to spaceAround times that
 * side. Both fractions are read from XML attributes once, at construction.
 */
package com.zentenix.notchscreenview.dynamicViews

import android.content.Context
import android.util.AttributeSet
import android.view.ViewGroup
import androidx.appcompat.widget.AppCompatImageView
import com.zentenix.notchscreenview.R

class DynamicImageView @JvmOverloads constructor(
    context: Context, attrs: AttributeSet? = null, defStyle: Int = 0
) : AppCompatImageView(context, attrs, defStyle) {

    private var sizePercent = 1f
    private var spaceAround: Float? = 0f
    var lastHeight: Int? = null
    var dynamicHeight = true

    init {
        val a = context.theme.obtainStyledAttributes(
            attrs, R.styleable.DynamicImageView, 0, 0
        )
        try {
            sizePercent = a.getFloat(R.styleable.DynamicImageView_sizePercent, 1f)
            // An attribute value of -1 is treated as "not set" and stored as null, so the start
            // margin is then never written by this view.
            spaceAround = a.getFloat(R.styleable.DynamicImageView_spaceAround, -1f)
                .run { if (this == -1f) null else this }
        } finally {
            a.recycle()
        }
    }

    public override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {

        val w = MeasureSpec.getSize(widthMeasureSpec)
        val h = MeasureSpec.getSize(heightMeasureSpec)
        // Only the spec sizes are used, never the modes; e.g. w=200, h=80, sizePercent 0.5 gives a
        // 40×40 view.
        val ownSize = (minOf(w, h) * sizePercent).toInt()

        // update the start margin when the height changes
        if (lastHeight == null || h != lastHeight) {
            // With dynamicHeight off, lastHeight is not recorded either, so turning it back on
            // applies the margin on the next measure pass.
            if (dynamicHeight) {
                lastHeight = h
                layoutParams?.let { lp ->
                    (lp as? ViewGroup.MarginLayoutParams)?.let { mlp ->
                        spaceAround?.run { (ownSize * this).toInt() }?.let { avail ->
                            if (mlp.marginStart != avail) {
                                // The margin is compared before assigning because setting
                                // layoutParams requests a new layout, which would repeat on every
                                // measure pass if it were unconditional.
                                mlp.apply { marginStart = avail }.also {
                                    layoutParams = it
                                }
                            }
                        }
                    }
                }
            }
        }

        setMeasuredDimension(ownSize, ownSize)
    }
}
