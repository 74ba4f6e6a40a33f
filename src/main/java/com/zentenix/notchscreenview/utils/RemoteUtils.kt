/*
 * Loads Firebase Remote Config and applies it to the app. preloadRemoteConfig checks connectivity,
 * fetches and activates the config, and routes the outcome to onConfigFetched or to the cancel and
 * failure handlers. onConfigFetched parses the "appdetail" and "activationdetail" JSON with Gson
 * and stores the results through MyAppIsland. It also copies non-null ad unit ids into
 * SplashActivity's static fields and may start an activation check. Success, failure,
 * cancellation, no network and a setup error each lead to checkForUpdateExist.
 * generateUniqueDeviceKey separately hashes device identifiers into a hex key.
 */
package com.zentenix.notchscreenview.utils

import config.AdConfig

import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings

import app.keywords.AppPrefs
import app.keywords.PopupSettingsStore
import app.notch.DeviceStateQuery
import app.notch.coroutines2.NotchCoroutine

import com.zentenix.notchscreenview.Models.ModelDetailActivation
import com.zentenix.notchscreenview.Models.ModelDetailApp
import com.zentenix.notchscreenview.activity.SplashActivity
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.google.android.gms.tasks.Task
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import java.security.MessageDigest

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

object RemoteUtils {
    fun onConfigFetched(remoteConfig: FirebaseRemoteConfig,activity:Activity,task:Task<*>) {
        if (task.isSuccessful) {
            try {
                val appDetailsJson: String = remoteConfig.getString("appdetail")
                // A blank value skips the whole block, so the saved app details, ad ids and
                // remote-config-loaded flag stay as they were; a Gson error silently aborts the
                // remaining steps.
                if (appDetailsJson.isNotBlank()) {
                    val data = Gson().fromJson(appDetailsJson, TypeToken.get(ModelDetailApp::class.java))
                    MyAppIsland.instance?.saveAppDetails(data)
                    overrideStaticIDs(data)
                    AdConfig.setRemoteConfigLoaded(true)
                    AppPrefs.ensurePrefs(activity)
                    // Written only after parsing and storing succeeded; skipped if permissionPrefs
                    // is null.
                    PopupSettingsStore.permissionPrefs?.edit()?.putBoolean("key_response_succ", true)?.apply()
                }
            }catch (ex:Exception){ }
            // Runs whether or not appdetail parsed, and before the activation data is read.
            checkForUpdateExist(activity)
            try {
                val appDetailsJson: String = remoteConfig.getString("activationdetail")
                if (appDetailsJson.isNotBlank()) {
                    val data = Gson().fromJson(appDetailsJson, TypeToken.get(ModelDetailActivation::class.java))
                    MyAppIsland.instance?.saveActivation(data)
                    // Called with forcefully=false, so premium users skip the activation check.
                    checkManualActivationKey(activity)
                }
            }catch (ex:Exception){ }
        } else {
            // A failed task still starts the update check, just without applying any config.
            checkForUpdateExist(activity)
        }
    }

    private fun onConfigFetchCanceled(activity: Activity) {
        checkForUpdateExist(activity)
    }

    private fun onConfigFetchFailed(activity: Activity,ex:Exception) {
        checkForUpdateExist(activity)
    }

    private fun checkForUpdateExist(activity: Activity) {
        // NotchCoroutine is cast to a suspend block and used as the coroutine body, in a scope
        // created per call on the main dispatcher.
        CoroutineScope(Dispatchers.Main).launch(block = NotchCoroutine(activity, null, 7) as suspend CoroutineScope.() -> Unit)
    }
    /**
     * %02x on a Byte gives two lowercase hex digits and treats negative bytes as unsigned: 10
     * gives "0a" and -1 gives "ff".
     */
    private fun formatByteAsHex(b: Byte): CharSequence {
        return String.format("%02x", b)
    }

    /**
     * Builds "androidId|model|manufacturer", using "unknown" for any null part, hashes it with
     * SHA-256 and returns 64 lowercase hex characters (32 bytes × 2). The key repeats whenever
     * those three values do, and null is returned if anything throws.
     */
    fun generateUniqueDeviceKey(context: Context): String? {
        return try {
            val secure_id = Settings.Secure.getString(
                context.contentResolver,
                Settings.Secure.ANDROID_ID)?:"unknown"

            val deviceModel = Build.MODEL?:"unknown"
            val deviceManufacturer = Build.MANUFACTURER?:"unknown"
            val combinedInfo = """$secure_id|$deviceModel|$deviceManufacturer"""
            val messageDigest = MessageDigest.getInstance("SHA-256")
            val hashBytes = messageDigest.digest(combinedInfo.toByteArray(Charsets.UTF_8))

            // Join all hashBytes into a single lowercase hex string
            hashBytes.joinToString("") { formatByteAsHex(it) }
        } catch (e: Exception) {
            null
        }
    }

    /**
     * Each of the ten ids is copied in its own try, so a null id keeps SplashActivity's current
     * value and one failure doesn't stop the rest; a null model changes nothing.
     */
    fun overrideStaticIDs(appDetailsJson: ModelDetailApp?) {
        if (appDetailsJson != null) {
            try {
                val id1 = appDetailsJson.adUnitId1
                if (id1 != null) SplashActivity.adUnitId1 = id1
            }catch (ex:Exception){}
            try {
                val id2 = appDetailsJson.adUnitId2
                if (id2 != null) SplashActivity.adUnitId2 = id2
            }catch (ex:Exception){}
            try {
                val id3 = appDetailsJson.adUnitId3
                if (id3 != null) SplashActivity.adUnitId3 = id3
            }catch (ex:Exception){}
            try {
                val id4 = appDetailsJson.adUnitId4
                if (id4 != null) SplashActivity.adUnitId4 = id4
            }catch (ex:Exception){}
            try {
                val id5 = appDetailsJson.adUnitId5
                if (id5 != null) SplashActivity.adUnitId5 = id5
            }catch (ex:Exception){}
            try {
                val id6 = appDetailsJson.adUnitId6
                if (id6 != null) SplashActivity.adUnitId6 = id6
            }catch (ex:Exception){}
            try {
                val id7 = appDetailsJson.adUnitId7
                if (id7 != null) SplashActivity.adUnitId7 = id7
            }catch (ex:Exception){}
            try {
                val id8 = appDetailsJson.adUnitId8
                if (id8 != null) SplashActivity.adUnitId8 = id8
            }catch (ex:Exception){}
            try {
                val id9 = appDetailsJson.adUnitId9
                if (id9 != null) SplashActivity.adUnitId9 = id9
            }catch (ex:Exception){}

            try {
                val id10 = appDetailsJson.adUnitId10
                if (id10 != null) SplashActivity.adUnitId10 = id10
            }catch (ex:Exception){}
        }
    }
    /**
     * Premium users return early unless forcefully is true; otherwise DeviceStateQuery runs on the
     * IO dispatcher and this call returns at once.
     */
    fun checkManualActivationKey(context: Context, forcefully: Boolean = false) {
        if (AppPrefs.isPremium(context)) {
            if (!forcefully) return
        }
        CoroutineScope(Dispatchers.IO).launch { DeviceStateQuery(context, 3).run() }
    }
    fun preloadRemoteConfig(context: Activity) {
        var hasInternet = false
        try {
            val connectivityManager =
                context.getSystemService(android.content.Context.CONNECTIVITY_SERVICE) as android.net.ConnectivityManager
            val networkInfo = connectivityManager.activeNetworkInfo
            // A network that is still connecting counts as online; if the lookup throws,
            // hasInternet stays false and the offline path is taken.
            hasInternet = networkInfo != null && networkInfo.isConnectedOrConnecting
        } catch (_: Exception) { }
        // Offline, no fetch is attempted and the update check starts straight away.
        if (!hasInternet) {
            try {
                checkForUpdateExist(context)
            }catch (ex:Exception){}
            return
        }
        try {
            val remoteConfig = FirebaseRemoteConfig.getInstance()
            // A 15 s minimum interval means a fetch within 15 s of the last successful one is
            // served from the cached config instead of the server.
            val settings = FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(15L)
                .build()
            remoteConfig.setConfigSettingsAsync(settings)
            // The complete listener also fires on failure and cancellation, so it only handles
            // successful tasks and the other listeners cover the rest.
            remoteConfig.fetchAndActivate().addOnCompleteListener { task -> if (task.isSuccessful) onConfigFetched(remoteConfig, context, task) }.addOnCanceledListener { onConfigFetchCanceled(context) }.addOnFailureListener { onConfigFetchFailed(context, it) }
        } catch (_: Exception) {
            // The update check still runs when the fetch could not be set up.
            try {
                checkForUpdateExist(context)
            }catch (ex:Exception){}
        }
    }
}
