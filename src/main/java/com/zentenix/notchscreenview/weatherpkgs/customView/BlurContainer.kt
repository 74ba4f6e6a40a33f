package com.zentenix.notchscreenview.weatherpkgs.customView

import android.content.Context
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import com.github.mmin18.widget.RealtimeBlurView

/**
 * Keeps a RealtimeBlurView behind every other child and stretches it over the whole container.
 */
class BlurContainer @JvmOverloads constructor(context: Context, attrs: AttributeSet?, defStyleAttr: Int = 0) : FrameLayout(context, attrs, defStyleAttr) {
    private val blurView: RealtimeBlurView

    /**
     * The blur view always goes to index 0, so it draws first. Every other child is appended at
     * the end, whatever index was asked for.
     */
    override fun addView(child: View?, index: Int, params: ViewGroup.LayoutParams?) {
        if (child === blurView) {
            super.addView(child, 0, params) // Keep blurView at the back
        } else {
            super.addView(child, -1, params) // Add children at the front
        }
    }

    /**
     * Runs after the normal FrameLayout pass, so these bounds replace the blur view's own layout
     * params.
     */
    override fun onLayout(changed: Boolean, l: Int, t: Int, r: Int, b: Int) {
        super.onLayout(changed, l, t, r, b)
        val width = measuredWidth
        val height = measuredHeight

        // ✅ Ensure blurView fills the entire layout
        blurView.layout(0, 0, width, height)
    }

    init {
        blurView = RealtimeBlurView(context, attrs)
        blurView.setBlurRadius(5f)  // Adjust blur intensity as needed
        blurView.setOverlayColor(Color.parseColor(""))

        addView(blurView)  // Ensure blur is added first
    }
}
