package com.google.android.material.internal

import android.app.Activity
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import app.keywords.AppPrefs
import com.zentenix.notchscreenview.Models.AppsDataModel
import com.zentenix.notchscreenview.R

/**
 * App rows of the blocked-notification apps screen: icon, name and a switch that flips the app's
 * stored block flag. [n] is the activity, [l] the shown list (replaced by the search filter) and [m]
 * whether every listed app is blocked.
 */
class l_2 : RecyclerView.Adapter<l_2.AppHolder>() {
    var n: Activity? = null
    var l: List<Any?>? = null
    var m: Boolean = false

    class AppHolder(view: View) : RecyclerView.ViewHolder(view) {
        val icon: ImageView = view.findViewById(R.id.imgAppIcon)
        val name: TextView = view.findViewById(R.id.txtAppName)
        val switch: ImageView = view.findViewById(R.id.imgSwitch)
    }

    private fun key(app: AppsDataModel) = "blocknoti_" + app.packageName

    /** True when the list holds apps and every one of them is blocked. */
    fun d(): Boolean {
        val apps = l?.filterIsInstance<AppsDataModel>() ?: return false
        return apps.isNotEmpty() && apps.all { AppPrefs.getBoolean(n, key(it), false) }
    }

    override fun getItemCount(): Int = l?.size ?: 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppHolder =
        AppHolder(LayoutInflater.from(parent.context).inflate(R.layout.layout_apps_list, parent, false))

    override fun onBindViewHolder(holder: AppHolder, position: Int) {
        val app = l?.get(position) as AppsDataModel? ?: return
        holder.icon.setImageDrawable(app.appIcon as Drawable?)
        holder.name.text = app.appName
        holder.switch.setImageResource(
            if (AppPrefs.getBoolean(n, key(app), false)) R.drawable.switch_on_new else R.drawable.switch_off_new
        )
        holder.itemView.setOnClickListener {
            val blocked = !AppPrefs.getBoolean(n, key(app), false)
            AppPrefs.putBoolean(n, key(app), blocked)
            m = d()
            notifyItemChanged(holder.bindingAdapterPosition)
        }
    }
}
