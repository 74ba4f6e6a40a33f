/*
 * Routes the start screen's four buttons by the action code given at construction. Action 0 shares
 * a store link to the app, 1 opens the app's store page, 2 continues into the app, and any other
 * code opens the privacy policy. Every action logs a click event through AdConfig before doing its
 * work. For action 2, a blocked app or a missing network connection leads to MainActivity. A
 * connected device may instead go to PremiumActivity, depending on the ad configuration and stored
 * premium state.
 */
package app.listeners

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.activity.PremiumActivity
import com.zentenix.notchscreenview.activity.StartActivity
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.languageutils.MyUtils
import config.AdConfig
import app.keywords.AppPrefs
import android.net.ConnectivityManager

class StartScreenClickListener(
    private val activity: StartActivity,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        val fo = StartActivity.INITIAL_STATE
        val c = activity
        when (action) {
            // Any failure while building or starting the share chooser is ignored silently.
            0 -> {
                AdConfig.logEvent(c, "StartScreen", "ShareButtonClick")
                try {
                    var i = Intent(Intent.ACTION_SEND)
                    i.type = "text/plain"
                    i.putExtra(Intent.EXTRA_SUBJECT, "share app")
                    i.putExtra(
                        Intent.EXTRA_TEXT, "\nLet me recommend you this application\n\nhttps://play.google.com/store/apps/details?id="
                                + c.packageName
                    )
                    c.startActivity(Intent.createChooser(i, "choose one"))
                } catch (e: java.lang.Exception) {
                }
            }
            // Only a missing handler for the store URL shows a toast; any other exception is
            // ignored.
            1 -> {
                try {
                    AdConfig.logEvent(c, "StartScreen","RateButtonClick")
                    val url =
                        "https://play.google.com/store/apps/details?id=" + c.packageName
                    val browse = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                    c.startActivity(browse)
                } catch (anfe: ActivityNotFoundException) {
                    Toast.makeText(c, " unable to find app", Toast.LENGTH_SHORT).show()
                } catch (e: Exception) {
                }
            }
            2 -> {
                AdConfig.logEvent(c, "StartScreen","StartButtonClick")
                // run is inline, so a plain return inside the block leaves onClick entirely.
                // return@run leaves only the block and falls through to the MainActivity start
                // that follows it.
                run {
                    if (AppPrefs.isAppBlocked(c)) {
                        c.startWithExtras(MainActivity::class.java)
                        return
                    }
                    try {
                        val connectivityManager = c
                            .getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
                        // A null active network, a disconnected one, or an exception while
                        // querying the network all skip the premium checks and open MainActivity.
                        val activeNetwork = connectivityManager.activeNetworkInfo ?: return@run
                        val isConnected = activeNetwork.isConnectedOrConnecting
                        if (!isConnected) {
                            return@run
                        }
                    } catch (e: Exception) {
                        return@run
                    }
                    var showOnFirst = AdConfig.showPremiumFirst()
                    // When the configuration asks for premium first and AppPrefs reports it has
                    // not been shown yet, the shown date is saved before PremiumActivity opens
                    // with comesfrom_new=true.
                    if (showOnFirst && !AppPrefs.isBeginPremShow(c)) {
                        AppPrefs.savePremiumShownDate(c)
                        showOnFirst = true
                        c.startWithExtras(
                            PremiumActivity::class.java,
                            "comesfrom_new" to showOnFirst
                        )
                        return
                    }
                    // Example: if the premium screen is not needed and the trial has not expired,
                    // this is true and MainActivity opens. If either condition fails,
                    // PremiumActivity opens with comesfrom_new=true.
                    val shouldNotRedirect =
                        !AdConfig.isPremiumScreenNeeded(c) && !AdConfig.isTrialExpired(c)
                    if (shouldNotRedirect) {
                        c.startWithExtras(MainActivity::class.java)
                        return
                    }
                    showOnFirst = true
                    c.startWithExtras(
                        PremiumActivity::class.java,
                        "comesfrom_new" to showOnFirst
                    )
                    return
                }
                // Without a network connection go straight to the main screen
                c.startWithExtras(MainActivity::class.java)
            }
            else -> {
                //=====================PRIVACY
                try {
                    AdConfig.logEvent(c, "StartScreen","PrivacyPolicyButtonClick")
                    // A missing or blank privacyUrl shows the unable-to-open toast in the else
                    // branch. A null instance throws here instead, and the outer catch shows the
                    // same toast.
                    if (MyAppIsland.instance!!.appDetails != null
                        && MyAppIsland.instance!!.appDetails!!.privacyUrl != null
                        && !MyAppIsland.instance!!.appDetails!!.privacyUrl!!.trim().isEmpty()
                    ) {
                        val url = Uri.parse(MyAppIsland.instance!!.appDetails!!.privacyUrl)
                        val intent = Intent(Intent.ACTION_VIEW, url)
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                        intent.setPackage("com.android.chrome")
                        // The intent first targets one fixed browser package. If that package is
                        // not installed, the package is cleared so that any handler can open the
                        // URL.
                        try {
                            c.startActivity(intent)
                        } catch (ex: ActivityNotFoundException) {
                            // Chrome browser presumably not installed so allow user to choose instead
                            intent.setPackage(null)
                            // If this retry also fails, the exception reaches the outer catch,
                            // which shows the unable-to-open toast. Other exceptions from the
                            // first attempt are ignored.
                            c.startActivity(intent)
                        } catch (ex: Exception) {
                        }
                    } else {
                        Toast.makeText(
                            c,
                            MyUtils.getRealStringFromOtherLanguage(c, R.string.unable_to_open),
                            Toast.LENGTH_SHORT
                        ).show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(
                        c,
                        MyUtils.getRealStringFromOtherLanguage(c, R.string.unable_to_open),
                        Toast.LENGTH_SHORT
                    ).show()
                }
            }
        }
    }

}
