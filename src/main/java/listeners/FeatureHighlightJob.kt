package listeners

import android.content.Intent
import android.view.View
import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.activity.DynamicInfoActivity
import com.zentenix.notchscreenview.activity.LanguageActivity
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.utils.SharedPrefer

/**
 * Buttons of the language screen: 0 back; 1 apply, which stores the picked code under
 * "my_languageCode" (read by MyUtils / MyLanguageTextView). On first start ("wantNext") it goes on
 * to the how-to-use screen; otherwise the main screen is started afresh so every text reloads in
 * the new language.
 */
class FeatureHighlightJob(private val activity: LanguageActivity, private val action: Int) :
    View.OnClickListener {

    override fun onClick(v: View?) {
        when (action) {
            0 -> activity.onBackPressed()
            else -> {
                SharedPrefer(activity).setStringValue("my_languageCode", activity.languageCode)
                // Read by the splash (SplashNavigationTask): once a language is chosen, later starts skip this screen.
                PreferenceStore.putBoolean(activity, "isLanguageKeyShown", true)
                if (activity.intent.getBooleanExtra("wantNext", false)) {
                    activity.launchWithExtras(DynamicInfoActivity::class.java, "wantNext" to true)
                } else {
                    val intent = Intent(activity, MainActivity::class.java)
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK)
                    activity.startActivity(intent)
                    activity.finish()
                }
            }
        }
    }
}
