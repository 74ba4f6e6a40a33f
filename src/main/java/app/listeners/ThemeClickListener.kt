/*
 * Handles taps in two screens through one listener whose behaviour depends on clickType. Types 0
 * and 1 come from the wave theme editor: they hide the first child of every option layout, show
 * the tapped option's marker, and apply a text color or a fill color to the activity and its
 * current wave. Any other type comes from the per-app color list: it logs the tap and opens a
 * color picker seeded with the current color, whose result goes to AppColorPickerListener. Both
 * constructors reuse the untyped fields, and onClick casts them back.
 */
package app.listeners

import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import android.widget.Toast
import config.AdConfig
import com.zentenix.notchscreenview.R
import androidx.appcompat.app.AppCompatActivity
import com.zentenix.notchscreenview.activity.WaveThemeCreateActivity
import com.jaredrummler.android.colorpicker.ColorPickerDialog

class ThemeClickListener : View.OnClickListener {

    /**
     * Holds the tapped ImageView for types 0 and 1, or the package name string for the picker
     * type.
     */
    private val view: Any?
    private val resource: Int
    /**
     * Holds the WaveThemeCreateActivity for types 0 and 1, or the AppColorAdapter for the picker
     * type.
     */
    private val extra: Any?
    private val index: Int
    private val clickType: Int
    /**
     * Holds the option layout list for types 0 and 1, or the host activity for the picker type.
     */
    private val item: Any?

    constructor(
        list: ArrayList<*>,
        imageView: ImageView?,
        activity: WaveThemeCreateActivity,
        layout: RelativeLayout?,
        resource: Int,
        index: Int,
        clickType: Int
    ) {
        this.clickType = clickType
        this.item = list
        this.view = imageView
        this.extra = activity
        this.resource = resource
        this.index = index
    }

    constructor(
        activity: AppCompatActivity,
        packageName: String,
        indicatorIndex: Int,
        adapter: AppColorAdapter,
        position: Int
    ) {
        // The fixed type 2 routes clicks to the color picker, and indicatorIndex is stored in
        // resource and used as the picker's starting color.
        this.clickType = 2
        this.item = activity
        this.view = packageName
        this.extra = adapter
        this.resource = indicatorIndex
        this.index = position
    }

    override fun onClick(v: View) {
        when (clickType) {
            0 -> {
                val viewList = item as ArrayList<RelativeLayout>
                val imageView = view as ImageView
                handleImageAlphaSelection(extra as WaveThemeCreateActivity, viewList, imageView, resource, index)
            }
            1 -> {
                val viewList = item as ArrayList<RelativeLayout>
                val imageView = view as ImageView
                handleColorSelection(extra as WaveThemeCreateActivity, viewList, imageView, resource, index)
            }
            else -> {
                val hostActivity = item as AppCompatActivity
                val packageName = view as String
                val adapter = extra as AppColorAdapter
                AdConfig.logEvent(hostActivity, "NotchByAppColor", "itemClick_$packageName")
                try {
                    val builder = ColorPickerDialog.newBuilder()
                    builder.setDialogType(0)
                    builder.setShowAlphaSlider(true)
                    builder.setShowColorShades(true)
                    builder.setDialogTitle(R.string.choose_notch_bg_color)
                    builder.setColor(resource)
                    val dialog = builder.create()
                    dialog.setColorPickerDialogListener(AppColorPickerListener(adapter, packageName, index, hostActivity))
                    dialog.show(hostActivity.supportFragmentManager, "NotchByAppColorPicker")
                } catch (e: Exception) {
                    // Any failure while building or showing the picker is reported with a toast
                    // instead of being thrown.
                    Toast.makeText(hostActivity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                }
            }
        }
    }

    private fun handleImageAlphaSelection(
        activity: WaveThemeCreateActivity,
        viewList: ArrayList<RelativeLayout>,
        imageView: ImageView,
        resource: Int,
        index: Int
    ) {
        for (layout in viewList) {
            layout.getChildAt(0)?.visibility = View.GONE
        }
        imageView.visibility = View.VISIBLE
        activity.binding?.textColorImage?.setImageResource(resource)
        activity.applyTextColor(index)
    }

    private fun handleColorSelection(
        activity: WaveThemeCreateActivity,
        viewList: ArrayList<RelativeLayout>,
        imageView: ImageView,
        resource: Int,
        index: Int
    ) {
        for (layout in viewList) {
            layout.getChildAt(0)?.visibility = View.GONE
        }
        imageView.visibility = View.VISIBLE
        activity.binding?.fillColorImage?.setImageResource(resource)
        activity.fillColorIndex = index
        activity.currentWave?.setGradientOrientation(false)

        val colors = activity.resolveColorValue(index, 1)
        // resolveColorValue returns either a single color int or a list of color strings. Each
        // string is parsed with Color.parseColor, which throws on a malformed value, and the
        // result is passed as varargs. Any other type leaves the gradient unchanged.
        if (colors is Int) {
            activity.currentWave?.setGradientColors(colors)
        } else if (colors is List<*>) {
            val intColors = colors.map { Color.parseColor(it as String) }.toIntArray()
            activity.currentWave?.setGradientColors(*intColors)
        }
    }
}
