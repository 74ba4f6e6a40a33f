/*
 * Renders quick-setting toggles in a RecyclerView, where each row has an icon, a title and a
 * background that is shown only while the setting is enabled. A text color is read from
 * PreferenceStore when the adapter is built and again on every updateSettings call. A contrasting
 * black-or-white icon tint is derived from that color, and onBindViewHolder applies the pair to
 * every row. onCreateViewHolder looks up each row's views once and keeps them in the holder. Each
 * bind attaches a fresh ClickActionListener built from the adapter, holder, setting and position.
 */
package adapters

import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import app.keywords.PreferenceStore
import app.listeners.ClickActionListener
import app.notch.AppConstants
import app.premium.ItemClickCallback

import com.zentenix.notchscreenview.Models.QuickSetting
import com.zentenix.notchscreenview.Models.QuickSettingType
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout

class QuickSettingsAdapter(
    val context: Context,
    settingsList: List<QuickSetting>,
    val listener: ItemClickCallback
) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Replaced wholesale by updateSettings; onBindViewHolder reads rows from it by index.
     */
    private var settings: List<QuickSetting> = settingsList

    var textColor: Int = 0
    var iconTint: Int = 0

    /**
     * Reads the stored color once so the first bind already has both values; with nothing stored,
     * the default white gives a black iconTint.
     */
    init {
        textColor = Color.parseColor(
            PreferenceStore.getString(context, "NotchTextColor", "#FFFFFF")
        )
        iconTint = getContrastColor(textColor)
    }

    companion object {
        /**
         * Uses YIQ brightness weighting. White (255,255,255) gives 255000/1000 = 255, which is
         * above 128, so the result is BLACK. Black gives 0 and mid gray 128 gives exactly 128,
         * which is not above, so both get WHITE. Any exception falls back to WHITE.
         */
        fun getContrastColor(color: Int): Int {
            return try {
                val r = Color.red(color)
                val g = Color.green(color)
                val b = Color.blue(color)
                val yiq = (r * 299 + g * 587 + b * 114) / 1000
                if (yiq > 128) Color.BLACK else Color.WHITE
            } catch (e: Exception) {
                Color.WHITE
            }
        }
    }

    /**
     * Colors are re-read before notifyDataSetChanged so every rebound row picks up a text color
     * changed since the adapter was built.
     */
    fun updateSettings(newList: List<QuickSetting>) {
        settings = newList

        // Re-read the text color from preferences
        val prefs = PreferenceStore.prefs
        textColor = Color.parseColor(
            PreferenceStore.getString(context, "NotchTextColor", "#FFFFFF")
        )
        iconTint = getContrastColor(textColor)

        notifyDataSetChanged() // refresh ui
    }

    override fun getItemCount(): Int = settings.size

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        holder as QuickSettingViewHolder

        val logo: ImageView = holder.logo
        val bgEnableImage: ImageView = holder.bgEnableImage
        val title: TextView = holder.title
        val setting = settings[position]

        if (setting == null) {
            return
        }

        // The row root is restyled only when the config flag is set; rootLayout can be null when
        // the layout has no such id, and then the step is skipped.
        if (AppConstants.config.flexibleLayoutEnabled) {
            holder.rootLayout?.let {
                FlexibleRelativeLayout.refreshStyle(
                    it
                )
            }
        }

        // An enabled MUTE setting shows "Mute" with the silent icon whatever its name is; every
        // other row maps its name to an icon, and unknown names fall back to the Bluetooth icon.
        if (setting.type == QuickSettingType.MUTE && setting.isEnabled) {
            title.text = "Mute"
            logo.setImageResource(R.drawable.ic_silent)
        } else {
            title.text = setting.name
            logo.setImageResource(
                when (setting.name) {
                    "Wi-Fi" -> R.drawable.ic_wifi_new
                    "Bluetooth" -> R.drawable.ic_bluetooth
                    "Hotspot" -> R.drawable.ic_hotspot
                    "DND" -> R.drawable.ic_dnd
                    "Torch" -> R.drawable.ic_torch
                    "Ring" -> R.drawable.ic_ring
                    "Lock Orientation" -> R.drawable.ic_lock_rotate
                    "Vibrate" -> R.drawable.ic_vibrate
                    "Dark Mode" -> R.drawable.ic_dark_mode
                    "Location" -> R.drawable.ic_location
                    "Airplane Mode" -> R.drawable.ic_airplane_mode
                    "Mobile Data" -> R.drawable.ic_internet
                    else -> R.drawable.ic_bluetooth
                }
            )
        }

        // Unified text color
        title.setTextColor(textColor)

        // Background + icon tint
        if (setting.isEnabled) {
            // Enabled rows fill the background with textColor, so the icon switches to the
            // contrasting iconTint to stay visible on it; disabled rows hide the background and
            // draw the icon in textColor itself.
            bgEnableImage.visibility = View.VISIBLE
            bgEnableImage.backgroundTintList = ColorStateList.valueOf(textColor)
            logo.setColorFilter(iconTint)
        } else {
            bgEnableImage.visibility = View.GONE
            logo.setColorFilter(textColor) // default icon color
        }

        // A new listener is set on every bind because a recycled holder would otherwise keep the
        // previous row's setting and position.
        holder.itemView.setOnClickListener(
            ClickActionListener(this, holder,setting,position))
    }

    /**
     * Only one view type exists, so every row inflates the same layout and caches its four views
     * in the holder.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context)
            .inflate(R.layout.item_quick_settings, parent, false)

        val holder = QuickSettingViewHolder(view)
        holder.logo = view.findViewById(R.id.quick_setting_logo)
        holder.bgEnableImage = view.findViewById(R.id.bgEnableImage)
        holder.title = view.findViewById(R.id.quick_setting_title)
        holder.rootLayout = view.findViewById(R.id.rootLayout)

        return holder
    }


}
