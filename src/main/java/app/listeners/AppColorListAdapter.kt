/*
 * Shows one row per app model with its icon, name and a tinted notch-colour swatch in a
 * RecyclerView. At construction and on each refresh() the adapter reads the global notch colour
 * and the per-app auto-colour switch from preferences into two fields. onBindViewHolder combines
 * those fields with each app's saved custom colour and dominant colour to pick the swatch tint. It
 * hands the chosen and custom colours, this adapter and the row position to click and long-click
 * listeners. The shared PopupSettingsStore.permissionPrefs is created here if it is still null.
 */
package app.listeners

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.Drawable
import android.os.UserManager
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.keywords.AppPrefs
import app.keywords.PopupSettingsStore
import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.Models.AppsWiseColorModel
import com.zentenix.notchscreenview.R
import androidx.appcompat.app.AppCompatActivity

class AppColorListAdapter(
    val activity: AppCompatActivity,
    val hostActivity: Activity?,
    models: ArrayList<*>?
) : RecyclerView.Adapter<AppColorViewHolder>() {
    /**
     * Set once from the constructor argument by an unchecked cast; both the list and its elements
     * may be null.
     */
    val models: ArrayList<AppsWiseColorModel?>?
    var defaultColor = Color.BLACK
    var autoColorEnabled = false

    init {
        @Suppress("UNCHECKED_CAST")
        this.models = models as ArrayList<AppsWiseColorModel?>?
        refreshDefaultColor()
    }

    /**
     * Every read failure is swallowed, so the fields fall back to black and off instead of
     * throwing.
     */
    private fun refreshDefaultColor() {
        defaultColor = Color.BLACK
        try {
            defaultColor = Color.parseColor(
                PreferenceStore.getString(
                    hostActivity,
                    "NotchColor",
                    "#000000"
                )
            )
        } catch (ignored: Exception) {
        }
        autoColorEnabled = false
        if (hostActivity != null) {
            try {
                // Opens the prefs file in credential storage when the user is unlocked, otherwise
                // in device-protected storage, which is readable before first unlock.
                if (PopupSettingsStore.permissionPrefs == null) {
                    val um = hostActivity.getSystemService(Context.USER_SERVICE) as UserManager?
                    if (um != null && um.isUserUnlocked) {
                        PopupSettingsStore.permissionPrefs =
                            hostActivity.getSharedPreferences(
                                "time_pref_key",
                                Context.MODE_PRIVATE
                            )
                    } else {
                        val deContext = hostActivity.createDeviceProtectedStorageContext()
                        PopupSettingsStore.permissionPrefs =
                            deContext?.getSharedPreferences(
                                "time_pref_key",
                                Context.MODE_PRIVATE
                            )
                    }
                }
            } catch (ignored: Exception) {
            }
        }
        try {
            PopupSettingsStore.permissionPrefs?.let {
                autoColorEnabled = it.getBoolean("key_auto_color_app_wise", false)
            }
        } catch (ignored: Exception) {
        }
    }

    /**
     * Rebinds every row, since each swatch tint depends on the two fields just re-read.
     */
    fun refresh() {
        refreshDefaultColor()
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int {
        return if (models != null) models.size else 0
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppColorViewHolder {
        // Inflates with the host activity's inflater and does not attach to parent, because
        // RecyclerView attaches the row itself.
        val view = LayoutInflater.from(
            hostActivity
        )
            .inflate(R.layout.layout_apps_wise_color, parent, false)
        val holder = AppColorViewHolder(view)
        holder.appIcon = view.findViewById(R.id.imgAppIcon)
        holder.bgNotchColor = view.findViewById(R.id.bgNotchColor)
        holder.txtAppName = view.findViewById(R.id.txtAppName)
        return holder
    }

    override fun onBindViewHolder(holder1: AppColorViewHolder, position: Int) {
        val holder = holder1
        val icon: Drawable? = models?.get(position)?.iconApp
        com.bumptech.glide.Glide.with(holder.itemView.getContext().getApplicationContext())
            .load(icon)
            .centerCrop()
            .placeholder(R.drawable.i_apk_logo)
            .diskCacheStrategy(com.bumptech.glide.load.engine.DiskCacheStrategy.RESOURCE)
            .override(150, 150)
            .error(R.drawable.i_apk_logo)
            .into(holder.appIcon)
        holder.txtAppName.setText(models?.get(position)?.appName ?: "")
        val pkg: String? = models?.get(position)?.appPackageName
        if (pkg != null) {
            // A saved custom colour string that fails to parse counts as no custom colour.
            val custom: String? = AppPrefs.getCustomAppColor(hostActivity, pkg)
            var customColor: Int? = null
            if (custom != null) {
                try {
                    customColor = Color.parseColor(custom)
                } catch (ignored: Exception) {
                }
            }
            val appDominant: Int? = models?.get(position)?.dominantColor
            // With auto colour on, the order is custom colour, then the app's dominant colour,
            // then the default; with it off the dominant colour is skipped. Example: no custom
            // colour and a dominant blue gives blue when on and defaultColor when off.
            val effectiveColor: Int =
                if (autoColorEnabled) (if (customColor != null) customColor else appDominant)
                        ?: defaultColor
                else (
                        if (customColor != null) customColor else defaultColor
                        ).toInt()
            // SRC_IN replaces the swatch's pixels with the colour while keeping its shape.
            holder.bgNotchColor.setColorFilter(effectiveColor, PorterDuff.Mode.SRC_IN)
            holder.itemView.setOnClickListener(
                AppColorClickListener(
                    activity,
                    pkg,
                    effectiveColor,
                    this,
                    position
                )
            )
            // Gets the parsed custom colour, which is null when none is saved or parsing failed.
            holder.itemView.setOnLongClickListener(
                AppColorLongClickListener(
                    activity,
                    pkg,
                    customColor,
                    this,
                    position
                )
            )
        } else {
            // Rows without a package name are reset, because recycled holders would otherwise keep
            // the previous row's tint and listeners.
            holder.bgNotchColor.clearColorFilter()
            holder.itemView.setOnClickListener(null)
            holder.itemView.setOnLongClickListener(null)
        }
    }
}
