/*
 * Feeds a RecyclerView in one of two modes fixed at construction. Mode 0 lists AppsModel apps,
 * each with its icon, its name and an on/off switch image taken from a stored per-package flag.
 * Mode 1 lists TimeUsedAU usage entries, each with its icon, name and formatted time. The mode
 * alone decides which layout onCreateViewHolder inflates, which holder onBindViewHolder casts to,
 * and how getItemCount treats a null list. The view type RecyclerView passes in is ignored.
 */
package app.listeners

import android.app.Activity
import android.graphics.drawable.Drawable
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.Models.AppsModel
import com.zentenix.notchscreenview.activity.AppUsesActivity
import com.zentenix.notchscreenview.app_uses_data.TimeUsedAU
import com.zentenix.notchscreenview.app_uses_data.UtilsAU
import adapters.UsageViewHolder
import handlers.ItemClickListener
import app.keywords.PreferenceStore

/**
 * Only 0 or 1 can be set, since the constructor is private. items must hold AppsModel in mode 0
 * and TimeUsedAU in mode 1, or the casts in onBindViewHolder fail.
 */
class AppListAdapter private constructor(val type: Int) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    var activity: Activity? = null
    var items: List<Any?>? = null

    /**
     * Mode 0 leaves activity and items null. activity must be assigned before the first row is
     * created or bound, because both paths dereference it with !!. A null items list just shows
     * nothing.
     */
    constructor() : this(0)

    constructor(activity: AppUsesActivity, items: List<Any?>) : this(1) {
        this.activity = activity
        this.items = ArrayList()
        this.items = items
    }

    /**
     * A null list counts as empty only in mode 0. Mode 1 relies on the constructor having set
     * items.
     */
    override fun getItemCount(): Int {
        return when (type) {
            0 -> items?.size ?: 0
            else -> items!!.size
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (type) {
            0 -> {
                (holder as AppViewHolder).apply {
                    val switchImg = this.switchView
                    // A null entry gives empty strings for both the package name and the app name.
                    val pckgName = (items?.get(position) as AppsModel?)?.packageName ?: ""
                    val iconDrawable = (items?.get(position) as AppsModel?)?.iconApp
                    // Glide scales the app's Drawable to 150x150 px and shows the bundled APK logo
                    // while loading and on failure. The application context keeps the request from
                    // being tied to one activity's lifecycle.
                    Glide.with(itemView.context.applicationContext)
                        .load(iconDrawable as Drawable?)
                        .centerCrop()
                        .placeholder(R.drawable.i_apk_logo)
                        .diskCacheStrategy(DiskCacheStrategy.RESOURCE)
                        .override(150, 150)
                        .error(R.drawable.i_apk_logo)
                        .into(iconView)
                    nameView.text = (items?.get(position) as AppsModel?)?.appName ?: ""
                    // The switch shows the Boolean stored under "hidenotch_" plus the package
                    // name, and shows off when nothing is stored.
                    val wasHidden = PreferenceStore.getBoolean(activity!!.applicationContext,
                        "hidenotch_" + pckgName, false)
                    if (wasHidden) {
                        switchImg.setImageResource(R.drawable.switch_on_new)
                    } else {
                        switchImg.setImageResource(R.drawable.switch_off_new)
                    }
                    // A new listener is made on every bind. It holds the adapter, the code 3 and
                    // the position as it was at bind time.
                    itemView.setOnClickListener(ItemClickListener(this@AppListAdapter, position, 3))
                }
            }
            else -> {
                val appUsesHolder = holder as UsageViewHolder
                val timeUsedAU = items!![position] as TimeUsedAU
                // A failure while setting the icon is swallowed, so the name and time are still
                // filled in.
                try {
                    appUsesHolder.layoutLogo.setImageDrawable(timeUsedAU.appIcon)
                } catch (unused: Exception) {
                }
                appUsesHolder.tvAppName.text = timeUsedAU.appName
                val time = UtilsAU.formatTime(timeUsedAU.usageTime.toInt())
                appUsesHolder.tvTime.text = time
            }
        }
    }

    override fun onCreateViewHolder(group: ViewGroup, i: Int): RecyclerView.ViewHolder {
        // The layout depends only on the adapter mode. attachToRoot is false because RecyclerView
        // attaches the row itself.
        when (type) {
            0 -> {
                val inflate = LayoutInflater.from(activity!!)
                    .inflate(R.layout.layout_apps_list, group, false)
                return AppViewHolder(inflate).apply {
                    this.iconView = inflate.findViewById<View>(R.id.imgAppIcon) as ImageView
                    this.switchView = inflate.findViewById<View>(R.id.imgSwitch) as ImageView
                    this.nameView = inflate.findViewById<View>(R.id.txtAppName) as TextView
                }
            }
            else -> {
                // Mode 1 needs activity to be an AppUsesActivity, which the second constructor
                // ensures.
                val inflate2 =
                    LayoutInflater.from(activity as AppUsesActivity).inflate(R.layout.au_item, group, false)
                return UsageViewHolder(inflate2).apply {
                    this.layoutLogo = inflate2.findViewById<View>(R.id.ivLogo) as ImageView
                    this.tvAppName = inflate2.findViewById<View>(R.id.tvAppName) as TextView
                    val findViewById2 = inflate2.findViewById<View>(R.id.tvTime) as TextView
                    this.tvTime = findViewById2
                    // A marquee scrolls only when the TextView is single-line and selected, so
                    // long time strings need all three calls.
                    findViewById2.setEllipsize(TextUtils.TruncateAt.MARQUEE)
                    findViewById2.setSelected(true)
                    findViewById2.setSingleLine(true)
                }
            }
        }
    }
}
