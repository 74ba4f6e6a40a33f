package app.listeners

import android.view.View
import androidx.appcompat.app.AppCompatActivity

/**
 * Tap on an app of the per-app color list: opens the color picker for that app, starting from the
 * color the row shows.
 */
class AppColorClickListener(
    private val activity: AppCompatActivity,
    private val packageName: String,
    private val color: Int,
    private val adapter: AppColorListAdapter,
    private val position: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        ThemeClickListener(activity, packageName, color, adapter, position).onClick(v)
    }
}
