/*
 * Handles clicks on the help screen, where the integer action given at construction chooses what a
 * click does. Most actions first log an event through AdConfig. The actions then open a help page
 * in a browser, open FeedbackActivity, copy a device key to the clipboard, go back, or open system
 * settings. The device key is kept in activity.selectedText, so it is generated once and reused by
 * later copy clicks.
 */
package app.listeners

import android.content.ActivityNotFoundException
import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.view.View
import android.widget.Toast
import config.AdConfig
import com.zentenix.notchscreenview.activity.FeedbackActivity
import com.zentenix.notchscreenview.activity.HelpActivity
import com.zentenix.notchscreenview.utils.RemoteUtils

class HelpClickListener(
    val activity: HelpActivity,
    val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Any action not listed, including negative values, opens system settings.
        when (action) {
            0 -> {
                AdConfig.logEvent(activity, "Help", "PurchasePress")
                try {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse("https://support.google.com/googleplay/answer/1050566"))
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    // The intent is first pinned to one browser package. If that package has no
                    // matching activity, the package is cleared and the retry goes to any app that
                    // handles the link.
                    intent.setPackage("com.android.chrome")
                    try {
                        activity.startActivity(intent)
                    } catch (e: ActivityNotFoundException) {
                        intent.setPackage(null)
                        // A failure in this retry reaches the outer catch and shows the same
                        // toast.
                        activity.startActivity(intent)
                    } catch (e: Exception) {
                        Toast.makeText(activity, "Can't Connect, Please try again later!", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                    Toast.makeText(activity, "Can't Connect, Please try again later!", Toast.LENGTH_SHORT).show()
                }
            }

            1 -> {
                AdConfig.logEvent(activity, "Help", "WriteReviewPress")
                activity.startActivity(Intent(activity, FeedbackActivity::class.java))
            }

            2 -> {
                AdConfig.logEvent(activity, "Help", "CopyCodeImg")
                // The key is generated on the first copy click and cached on the activity, so
                // later clicks skip generation.
                if (activity.selectedText == null) {
                    activity.selectedText = RemoteUtils.generateUniqueDeviceKey(activity)
                }
                try {
                    if (activity.selectedText != null) {
                        val clipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboardManager.setPrimaryClip(ClipData.newPlainText("Activation Code", activity.selectedText))
                        Toast.makeText(activity, "Copy Success.", Toast.LENGTH_SHORT).show()
                    } else {
                        // This branch is reached only when generation left selectedText null.
                        Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                }
            }

            // Identical to action 2 except for the logged event name, so image and button taps are
            // counted apart.
            3 -> {
                AdConfig.logEvent(activity, "Help", "CopyCodeButton")
                if (activity.selectedText == null) {
                    activity.selectedText = RemoteUtils.generateUniqueDeviceKey(activity)
                }
                try {
                    if (activity.selectedText != null) {
                        val clipboardManager = activity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
                        clipboardManager.setPrimaryClip(ClipData.newPlainText("Activation Code", activity.selectedText))
                        Toast.makeText(activity, "Copy Success.", Toast.LENGTH_SHORT).show()
                    } else {
                        Toast.makeText(activity, "Something went wrong!", Toast.LENGTH_SHORT).show()
                    }
                } catch (e: Exception) {
                }
            }

            4 -> {
                // Back is the only action that logs no event.
                activity.onBackPressed()
            }

            else -> {
                AdConfig.logEvent(activity, "Help", "AutoDeactivateLayoutPress")
                try {
                    // A failure here is silent, unlike the browser action, which shows a toast.
                    activity.startActivity(Intent("android.settings.SETTINGS"))
                } catch (e: Exception) {
                }
            }
        }
    }
}
