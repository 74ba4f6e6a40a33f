package app.listeners

import android.view.View
import android.widget.Toast
import app.keywords.AppPrefs
import androidx.appcompat.app.AppCompatActivity

/**
 * Long press on an app of the per-app color list: when the app has a custom color, it is removed
 * so the app goes back to the automatic / default color, and the row is redrawn. Without a custom
 * color there is nothing to reset and the press is not consumed.
 */
class AppColorLongClickListener(
    private val activity: AppCompatActivity,
    private val packageName: String,
    private val customColor: Int?,
    private val adapter: AppColorListAdapter,
    private val position: Int
) : View.OnLongClickListener {

    override fun onLongClick(v: View?): Boolean {
        if (customColor == null) return false
        AppPrefs.removeCustomAppColor(activity, packageName)
        adapter.notifyItemChanged(position)
        Toast.makeText(activity, "Color reset", Toast.LENGTH_SHORT).show()
        return true
    }
}
