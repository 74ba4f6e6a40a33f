/*
 * Handles clicks on the call screen, and the constructor's action code decides which switch or
 * button this instance serves. The two switch actions read a stored flag, flip it through
 * AppPrefs, log an analytics event and change the switch image to match. The other actions hand
 * off to CallActivity, open the premium screen, or store the cut-call choice for the small view
 * and ask the activity to refresh. The action is fixed at construction, so each clickable view
 * needs its own instance.
 */
package app.listeners

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.support.v4.media.session.f_2
import android.view.View
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.CallActivity
import com.zentenix.notchscreenview.activity.PremiumActivity
import com.zentenix.notchscreenview.service.MyAccesibilityService
import config.AdConfig
import app.keywords.AppPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import notch.CallLayoutUpdater

/**
 * Click handler of the call screen; the action selects which switch or button was pressed.
 */
class CallScreenClickListener(
    private val callActivity: CallActivity,
    private val action: Int
) : View.OnClickListener {

    /**
     * Dispatches on action: 0 is the ongoing-call layout switch, 1 the end-call layout switch, 2
     * the call island toggle and 3 back. 4 is the premium icon, 5 turns cut-call options on for
     * the small view, and any other value turns them off.
     */
    override fun onClick(v: View) {
        when (action) {
            0 -> {
                // The stored value is read again on every click, so the switch flips relative to
                // what is saved, not to what the image shows.
                if (AppPrefs.SHOWONGOINGLAYOUT(callActivity)) {
                    AdConfig.logEvent(callActivity, "CallScreen", "OngoingShow_Off")
                    AppPrefs.setCallLayout(callActivity, false)
                    callActivity.disableImageView.setImageResource(R.drawable.switch_off_new)
                    try {
                        // The floating layout is hidden only when the service is running and its
                        // small floating view exists. The stored flag and the image change either
                        // way.
                        if (MyAccesibilityService.isServiceRunning() && MyAccesibilityService.mFloatingSmallView != null) {
                            // The hide runs on the main dispatcher because it touches views. The
                            // new scope is not kept, so the launched job cannot be cancelled from
                            // here.
                            val callScope = CoroutineScope(Dispatchers.Main)
                            callScope.launch {
                                CallLayoutUpdater.hideOngoingCallLayout()
                            }
                        }
                    } catch (e: Exception) { }
                } else {
                    // Turning the switch back on only stores the flag and updates the image;
                    // nothing here shows the layout right away.
                    AdConfig.logEvent(callActivity, "CallScreen", "OngoingShow_On")
                    AppPrefs.setCallLayout(callActivity, true)
                    callActivity.disableImageView.setImageResource(R.drawable.switch_on_new)
                }
            }
            1 -> {
                if (AppPrefs.SHOWENDCALLLAYOUT(callActivity)) {
                    AdConfig.logEvent(callActivity, "CallScreen", "SwitchCallEnd_Off")
                    // Switching the end-call layout off needs full or limited premium. Without
                    // either, the flag stays on, the image is left alone and the premium screen
                    // opens instead.
                    if (!AppPrefs.isPremiumActive(callActivity) && !AppPrefs.isLimitedPremiumActive(callActivity)) {
                        AdConfig.logEvent(callActivity, "CallScreen", "SwitchCallEnd_Off_Premium")
                        callActivity.startActivity(Intent(callActivity, PremiumActivity::class.java))
                    } else {
                        AppPrefs.setCallScreenLayout(callActivity, false)
                        callActivity.enableImageView.setImageResource(R.drawable.off)
                    }
                } else {
                    // Switching the end-call layout on needs no premium check.
                    AdConfig.logEvent(callActivity, "CallScreen", "SwitchCallEnd_On")
                    AppPrefs.setCallScreenLayout(callActivity, true)
                    callActivity.enableImageView.setImageResource(R.drawable.on)
                }
            }
            2 -> {
                AdConfig.logEvent(callActivity, "CallActivity", "SwitchClick")
                callActivity.toggleCallIsland()
            }
            3 -> callActivity.onBackPressed()
            4 -> {
                AdConfig.logEvent(callActivity, "CallScreen", "PremiumIconClick")
                // A network that is still connecting counts as available. Any exception during the
                // check is treated as no connection.
                val internetAvail = try {
                    val connMgr = callActivity.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                    val activeNet = connMgr.activeNetworkInfo
                    activeNet != null && activeNet.isConnectedOrConnecting
                } catch (e: Exception) { false }
                if (!internetAvail) {
                    // When offline, the premium screen is not opened and f_2.i0 is called with the
                    // activity instead.
                    f_2.i0(callActivity)
                } else {
                    callActivity.startActivity(Intent(callActivity, PremiumActivity::class.java))
                }
            }
            5 -> {
                // This stores true and the else branch stores false; in both, the preference is
                // written before the activity refreshes its cut-call options.
                AppPrefs.setShowCutcallOptionsForSmall(callActivity, true)
                AdConfig.logEvent(callActivity, "CallScreen", "CallEndSmall_On")
                callActivity.updateCutCallOptions()
                try {
                    if (MyAccesibilityService.isServiceRunning()) {
                        MyAccesibilityService.mFloatingBigView
                    }
                } catch (e: Exception) { }
            }
            else -> {
                AppPrefs.setShowCutcallOptionsForSmall(callActivity, false)
                AdConfig.logEvent(callActivity, "CallScreen", "CallEndSmall_Off")
                callActivity.updateCutCallOptions()
                try {
                    if (MyAccesibilityService.isServiceRunning()) {
                        MyAccesibilityService.mFloatingBigView
                    }
                } catch (e: Exception) { }
            }
        }
    }
}
