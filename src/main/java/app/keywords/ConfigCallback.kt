/*
 * Routes Play-services task results and ad-close events through one class, where kind chooses the
 * branch and primary and secondary are cast to whatever that branch needs. A remote-config
 * completion either hands off to RemoteUtils or, on the splash screen, parses the app and
 * activation JSON and starts services. A location failure reports coordinates to a callback, and
 * an ad close launches the held Intent. A kind paired with the wrong arguments fails at the cast
 * with a ClassCastException.
 */
package app.keywords

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Location
import config.AdConfig
import ads.AdCallback
import com.zentenix.notchscreenview.Models.ModelDetailActivation
import com.zentenix.notchscreenview.Models.ModelDetailApp
import com.zentenix.notchscreenview.activity.DynamicInfoActivity
import com.zentenix.notchscreenview.activity.LanguageActivity
import com.zentenix.notchscreenview.activity.SplashActivity
import com.zentenix.notchscreenview.activity.StartActivity
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.utils.RemoteUtils
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.OnFailureListener
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.gson.Gson

class ConfigCallback(
    private val kind: Int,
    private val primary: Any?,
    private val secondary: Any?,
) : OnCompleteListener<Any?>, OnFailureListener, AdCallback {

    override fun onComplete(task: Task<Any?>) {
        // Cast before the when, so primary must be a FirebaseRemoteConfig for every kind that
        // reaches onComplete.
        val config = primary as FirebaseRemoteConfig
        when (kind) {
            0 -> RemoteUtils.onConfigFetched(config, secondary as Activity, task)
            else -> {
                val activity = secondary as SplashActivity
                if (task.isSuccessful) {
                    // App details go first: their IDs are applied and readiness is flagged before
                    // initializeServices, and AppPrefs.ensurePrefs runs before permissionPrefs is
                    // read, which the safe calls allow to be null.
                    try {
                        val appJson = config.getString("appdetail")
                        val app = Gson().fromJson(appJson, ModelDetailApp::class.java)
                        MyAppIsland.getInstance()?.saveAppDetails(app)
                        RemoteUtils.overrideStaticIDs(app)
                        AdConfig.setRemoteConfigReady(true)
                        activity.initializeServices()
                        AppPrefs.ensurePrefs(activity)
                        PopupSettingsStore.permissionPrefs
                            ?.edit()
                            ?.putBoolean("key_response_succ", true)
                            ?.apply()
                    } catch (_: Exception) {
                        // Services still start when the JSON is missing or malformed, so the
                        // splash is not left waiting.
                        activity.initializeServices()
                    }
                    // Kept in its own try so activation data is still processed when the app
                    // details fail.
                    try {
                        val actJson = config.getString("activationdetail")
                        val activation = Gson().fromJson(actJson, ModelDetailActivation::class.java)
                        MyAppIsland.getInstance()?.saveActivation(activation)
                        RemoteUtils.checkManualActivationKey(activity, true)
                    } catch (_: Exception) { }
                } else {
                    // A failed fetch skips both parses but still starts services.
                    activity.initializeServices()
                }
            }
        }
    }

    override fun onFailure(e: Exception) {
        val location = primary as Location?
        @Suppress("UNCHECKED_CAST")
        val callback = secondary as (Double, Double) -> Unit
        // Without a last-known location the callback receives 0.0, 0.0.
        if (location != null) callback(location.latitude, location.longitude)
        else callback(0.0, 0.0)
    }

    override fun onAdClosed() {
        when (kind) {
            2 -> {
                val activity = primary as DynamicInfoActivity
                val intent = secondary as Intent
                activity.startActivity(intent)
                activity.finish()
            }
            3 -> {
                val activity = primary as LanguageActivity
                val intent = secondary as Intent
                activity.startActivity(intent)
                activity.finish()
            }
            else -> {
                // Other kinds start the Intent without finishing, so the StartActivity stays
                // beneath it.
                val context: Context = primary as StartActivity
                val intent = secondary as Intent
                context.startActivity(intent)
            }
        }
    }
}
