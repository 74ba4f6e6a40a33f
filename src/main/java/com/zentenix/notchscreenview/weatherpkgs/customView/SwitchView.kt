/*
 * Shows a two-state image toggle. The constructor inflates a layout, reads the starting state and
 * the two image resource ids from XML, and shows the matching image. Each click flips checked,
 * redraws through applyState and then passes the new Boolean to the listener set with
 * setOnCheckedChangeListener. applyState can also be called directly to set the state and image
 * without notifying the listener.
 */
package com.zentenix.notchscreenview.weatherpkgs.customView

import android.content.Context
import android.util.AttributeSet
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import com.zentenix.notchscreenview.R

class SwitchView : FrameLayout {
    internal var checked = true
    /**
     * Stays 0 when the attribute is missing; setImageResource(0) then shows no image.
     */
    internal var onImageRes: Int = 0
    internal var offImageRes: Int = 0
    internal val switchImage: ImageView
    internal var listener: ((Any?) -> Unit)? = null

    @JvmOverloads
    constructor(
        context: Context,
        attrs: AttributeSet?,
        defStyleAttr: Int = 0
    ) : super(context, attrs, defStyleAttr) {

        LayoutInflater.from(context)
            .inflate(R.layout.custome_switch_view, this, true)

        switchImage = this.findViewById(R.id.customSwitch)

        // Get custom attributes
        val attributes = context.theme.obtainStyledAttributes(
            attrs,
            R.styleable.SwitchView, 0, 0
        )

        try {
            // Defaults to true when the attribute is absent; an exception in this block is
            // swallowed, keeping whatever values were set before it.
            checked = attributes.getBoolean(R.styleable.SwitchView_enabled, true)

            // Get image resources for different states
            onImageRes = attributes.getResourceId(R.styleable.SwitchView_onImage, 0)
            offImageRes = attributes.getResourceId(R.styleable.SwitchView_offImage, 0)

            // Set initial image
            if (checked) {
                switchImage.setImageResource(onImageRes)
            } else {
                switchImage.setImageResource(offImageRes)
            }
        } catch (e: Exception) {

        } finally {
            attributes.recycle()
        }

        // Add click listener
        setOnClickListener {
            // The state flips before applyState so both the image and the listener see the new
            // value.
            checked = !checked
            applyState(this, checked)
            listener?.invoke(checked)
        }
    }
    fun setOnCheckedChangeListener(listener: (Any?) -> Unit) {
        this.listener = listener
    }

    companion object {
        @JvmStatic
        fun applyState(switchView: SwitchView, checked: Boolean) {
            val imageView: ImageView = switchView.switchImage
            switchView.checked = checked
            if (checked) {
                imageView.setImageResource(switchView.onImageRes)
            } else {
                imageView.setImageResource(switchView.offImageRes)
            }
        }
    }
}
