package app.listeners

import android.content.Intent
import ads.AdCallback
import com.zentenix.notchscreenview.activity.AppShortcutActivity
import com.zentenix.notchscreenview.activity.QuickSettingsActivity

/**
 * Runs after the interstitial shown for an empty "Add App" slot of the quick settings screen:
 * opens the app shortcut picker, telling it which slot was tapped.
 */
class AppPickerAction(private val activity: QuickSettingsActivity, private val slot: Int) : AdCallback {

    override fun onAdClosed() {
        if (activity.isFinishing) return
        val intent = Intent(activity, AppShortcutActivity::class.java)
        intent.putExtra("slot", slot)
        activity.startActivity(intent)
    }
}
