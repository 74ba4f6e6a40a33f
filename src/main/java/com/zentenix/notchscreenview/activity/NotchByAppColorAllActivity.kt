package com.zentenix.notchscreenview.activity

import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.graphics.PorterDuff
import android.os.Bundle
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.keywords.AppPrefs
import app.keywords.PreferenceStore
import app.listeners.AppColorViewHolder
import com.zentenix.notchscreenview.R
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The "all apps" view of the per-app notch colors, opened from NotchByAppColorActivity's status
 * text: every launchable app with the color its notch takes (its custom color, else its icon's
 * dominant color, else the default notch color).
 */
class NotchByAppColorAllActivity : AppCompatActivity() {

    private class Row(val name: String, val icon: android.graphics.drawable.Drawable?, val color: Int)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        setContentView(list)
        lifecycleScope.launch {
            val rows = withContext(Dispatchers.IO) { loadRows() }
            list.adapter = object : RecyclerView.Adapter<AppColorViewHolder>() {
                override fun getItemCount(): Int = rows.size

                override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): AppColorViewHolder {
                    val view = LayoutInflater.from(this@NotchByAppColorAllActivity)
                        .inflate(R.layout.layout_apps_wise_color, parent, false)
                    val holder = AppColorViewHolder(view)
                    holder.appIcon = view.findViewById<ImageView>(R.id.imgAppIcon)
                    holder.bgNotchColor = view.findViewById<ImageView>(R.id.bgNotchColor)
                    holder.txtAppName = view.findViewById<TextView>(R.id.txtAppName)
                    return holder
                }

                override fun onBindViewHolder(holder: AppColorViewHolder, position: Int) {
                    val row = rows[position]
                    holder.appIcon.setImageDrawable(row.icon)
                    holder.txtAppName.text = row.name
                    holder.bgNotchColor.setColorFilter(row.color, PorterDuff.Mode.SRC_IN)
                }
            }
        }
    }

    private fun loadRows(): List<Row> {
        val defaultColor = try {
            Color.parseColor(PreferenceStore.getString(this, "NotchColor", "#000000"))
        } catch (_: Exception) {
            Color.BLACK
        }
        val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val rows = ArrayList<Row>()
        for (info: ResolveInfo in packageManager.queryIntentActivities(launcherIntent, 0)) {
            try {
                val pkg = info.activityInfo.packageName
                if (pkg == packageName) continue
                val icon = info.loadIcon(packageManager)
                val custom = try {
                    AppPrefs.getCustomAppColor(this, pkg)?.let { Color.parseColor(it) }
                } catch (_: Exception) {
                    null
                }
                val color = custom ?: NotchByAppColorActivity.getDominantColor(icon, defaultColor)
                rows.add(Row(info.loadLabel(packageManager).toString(), icon, color))
            } catch (_: Exception) {
            }
        }
        rows.sortBy { it.name.lowercase() }
        return rows
    }
}
