package app.billing

import android.app.Activity
import app.callbacks.AdCallback as UnlockCallback
import app.keywords.PopupSettingsStore
import yandex.AdCallback

/**
 * The ad watched from the plans or ad-failed dialog. Each ad watched to the end adds one to the
 * watched-ads count shown as ticks in the plans dialog (after three, its Activate button
 * appears); closing the ad brings the plans dialog back with the watch button cooling down for
 * 15 seconds. An ad that fails brings up the ad-failed dialog.
 */
class AdFailedDialogArgs(
    val activity: Activity,
    val fromRetry: Boolean,
    val source: String,
    val enabled: Boolean,
    val callback: UnlockCallback
) : AdCallback {

    private var rewarded = false

    override fun onRewardEarned() {
        if (rewarded) return
        rewarded = true
        try {
            val prefs = PopupSettingsStore.permissionPrefs
            if (prefs != null) {
                val watched = prefs.getInt("ads_watched_count", 0)
                prefs.edit().putInt("ads_watched_count", watched + 1).apply()
            }
        } catch (_: Exception) {
        }
    }

    override fun onAdClosed() {
        if (!rewarded || activity.isFinishing) return
        AdDialogs.adCooldownEnd = System.currentTimeMillis() + 15_000L
        AdDialogs.showNoPlansDialog(activity, source, true, callback, enabled)
    }

    override fun onAdFailed() {
        if (activity.isFinishing) return
        AdDialogs.showAdFailedDialog(activity, source, true, callback, enabled)
    }
}
