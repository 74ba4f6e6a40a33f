package com.zentenix.notchscreenview.activity

import android.content.Intent
import android.content.pm.ResolveInfo
import android.graphics.Color
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.keywords.PreferenceStore
import app.listeners.AppColorListAdapter
import com.zentenix.notchscreenview.Models.AppsWiseColorModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext

/**
 * The "all apps" view of the per-app notch colors, opened from NotchByAppColorActivity's status
 * text: every launchable app in the per-app color list (AppColorListAdapter), which shows the
 * color its notch takes; a tap picks the app's color, a long press resets it.
 */
class NotchByAppColorAllActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val list = RecyclerView(this)
        list.layoutManager = LinearLayoutManager(this)
        setContentView(list)
        lifecycleScope.launch {
            val rows = withContext(Dispatchers.IO) { loadRows() }
            list.adapter = AppColorListAdapter(this@NotchByAppColorAllActivity, this@NotchByAppColorAllActivity, rows)
        }
    }

    private fun loadRows(): ArrayList<AppsWiseColorModel> {
        val defaultColor = try {
            Color.parseColor(PreferenceStore.getString(this, "NotchColor", "#000000"))
        } catch (_: Exception) {
            Color.BLACK
        }
        val launcherIntent = Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
        val rows = ArrayList<AppsWiseColorModel>()
        for (info: ResolveInfo in packageManager.queryIntentActivities(launcherIntent, 0)) {
            try {
                val pkg = info.activityInfo.packageName
                if (pkg == packageName) continue
                val icon = info.loadIcon(packageManager)
                val color = NotchByAppColorActivity.getDominantColor(icon, defaultColor)
                rows.add(AppsWiseColorModel(pkg, info.loadLabel(packageManager).toString(), icon, color))
            } catch (_: Exception) {
            }
        }
        rows.sortBy { it.appName.lowercase() }
        return rows
    }
}
