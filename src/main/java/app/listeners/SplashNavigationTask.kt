/*
 * Runs one splash-screen step per instance, chosen by the action given to the constructor, so it
 * can be posted as a Runnable. Step 0 starts the remote config fetch, and step 1 brings in the
 * logo, title and subtitle one after another. Any other action decides which screen comes next.
 */
package app.listeners

import android.content.Intent
import com.zentenix.notchscreenview.activity.LanguageActivity
import com.zentenix.notchscreenview.activity.SplashActivity
import config.AdConfig
import app.keywords.PreferenceStore

/**
 * Splash screen steps: 0 fetches the remote config, 1 animates the logo and texts in,
 * any other action opens the language screen or the next screen.
 */
class SplashNavigationTask : Runnable {
    private val splashActivity: SplashActivity
    private val action: Int

    constructor(splashActivity: SplashActivity, whichFragment: Int) {
        this.splashActivity = splashActivity
        this.action = whichFragment
    }

    override fun run() {
        when (action) {
            0 -> {
                splashActivity.fetchRemoteConfig()
            }
            1 -> {
                // Delays of 0, 300 and 600 make the logo, title and subtitle appear one after
                // another.
                splashActivity.animateIn(splashActivity.logoImage, 0L)
                splashActivity.animateIn(splashActivity.titleText, 300L)
                splashActivity.animateIn(splashActivity.subtitleText, 600L)
            }
            else -> {
                // The language screen is considered only once AdConfig reports its config as
                // ready; otherwise the app goes straight to the next screen.
                val allAdsOn = AdConfig.isConfigReady
                if (allAdsOn) {
                    val showlanguageActivity =
                        PreferenceStore.getBoolean(splashActivity, "isLanguageKeyShown", false)
                    if (showlanguageActivity) {
                        splashActivity.routeToNextScreen()
                    } else {
                        // Until the language key is marked shown, the language screen opens with
                        // wantNext set to true. The splash is then finished so it does not stay on
                        // the back stack.
                        val languageIntent = Intent(splashActivity, LanguageActivity::class.java)
                        languageIntent.putExtra("wantNext", true)
                        splashActivity.startActivity(languageIntent)
                        splashActivity.finish()
                    }
                } else {
                    splashActivity.routeToNextScreen()
                }
            }
        }
    }
}
