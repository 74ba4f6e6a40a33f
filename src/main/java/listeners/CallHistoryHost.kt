package listeners

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.Toast
import app.keywords.AppPrefs
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.BlockedNotificationAppsActivity
import utils.EventApp

/**
 * Buttons of the blocked-notification apps screen: 0 back; 1 the "block all" switch, which flips
 * the stored flag and its image; 2 "add manually", which adds the package typed in the search box
 * (shown when the search finds no installed app). Blank input or this app's own package is refused.
 */
class CallHistoryHost(private val activity: BlockedNotificationAppsActivity, private val action: Int) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> activity.onBackPressed()
            1 -> {
                val blocked = !AppPrefs.isAppBlocked(activity)
                AppPrefs.setValue(activity, "key_app_blocked", blocked)
                activity.findViewById<ImageView>(R.id.imgSwitchAll)?.setImageResource(
                    if (blocked) R.drawable.switch_on_new else R.drawable.switch_off_new
                )
            }
            else -> {
                val search = activity.findViewById<EditText>(R.id.etSearch)
                val packageName = search?.text?.toString()?.trim() ?: ""
                if (packageName.isEmpty() || packageName == activity.packageName) {
                    search?.error = "Enter valid pkg!"
                    return
                }
                EventApp.addBlockedPackage(activity, packageName, "")
                Toast.makeText(activity, "Added $packageName", Toast.LENGTH_SHORT).show()
                search?.setText("")
                activity.hideEmptyState()
            }
        }
    }
}
