/*
 * Handles the results of the contacts and phone-call permission requests on the permission screen.
 * Mode 0 expects a single Boolean grant, and any other mode expects a map from permission to
 * Boolean. A confirmed grant continues through requestCallPermissions. A denial either records a
 * flag in mainPrefs or, when the flag from an earlier refusal is already set and the system no
 * longer offers a rationale, shows the deny dialog.
 */
package app.listeners

import androidx.activity.result.ActivityResultCallback
import androidx.core.app.ActivityCompat
import androidx.core.content.ContextCompat
import com.zentenix.notchscreenview.activity.PermissionActivity

class PermissionResultCallback2(
    val activity: PermissionActivity,
    val mode: Int,
) : ActivityResultCallback<Any> {

    override fun onActivityResult(result: Any) {
        when (mode) {
            0 -> {
                val isGranted = result as Boolean

                try {
                    // A check result of 0 is PERMISSION_GRANTED, so the callback value and a fresh
                    // check must both agree before moving on.
                    if (isGranted && ContextCompat.checkSelfPermission(activity, "android.permission.READ_CONTACTS") == 0) {
                        activity.requestCallPermissions()
                        val mainPrefs = activity.mainPrefs
                        val editor = mainPrefs?.edit()
                        editor?.putBoolean("perReadscontact", true)?.apply()
                        // The follow-up is posted to the scroll view, so it runs on a later
                        // main-thread pass and not inside this callback.
                        activity.nestScrollView.post(ShowSilentAlertContinuation(activity, 1))
                    } else if (!ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.READ_CONTACTS")) {
                        val mainPrefs2 = activity.mainPrefs
                        if (mainPrefs2 != null && mainPrefs2.getBoolean("perReadscontact", false)) {
                            activity.showDenyDialog()
                        }
                    } else {
                        val mainPrefs3 = activity.mainPrefs
                        val editor2 = mainPrefs3?.edit()
                        editor2?.putBoolean("perReadscontact", true)?.apply()
                    }
                } catch (_: Exception) {
                }
            }
            else -> {
                val results = result as Map<*, *>
                // An empty map counts as no denial and still goes through the checks below.
                val anyDenied = results.values.any { !(it as Boolean) }

                // Even when every result is true, a failed check among the three falls through to
                // the rationale logic below, while an exception ends the callback.
                if (!anyDenied) {
                    try {
                        if (ContextCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_STATE") == 0 &&
                            ContextCompat.checkSelfPermission(activity, "android.permission.READ_PHONE_NUMBERS") == 0 &&
                            activity.hasAnswerCallPermission()) {
                            activity.requestCallPermissions()
                            val mainPrefs = activity.mainPrefs
                            val editor = mainPrefs?.edit()
                            editor?.putBoolean("perPhoneState", true)?.apply()
                            return
                        }
                    } catch (_: Exception) {
                        return
                    }
                }

                try {
                    // The flag is saved only when both call permissions still offer a rationale;
                    // otherwise a flag saved earlier opens the deny dialog.
                    if (ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.CALL_PHONE") &&
                        ActivityCompat.shouldShowRequestPermissionRationale(activity, "android.permission.ANSWER_PHONE_CALLS")) {
                        val mainPrefs2 = activity.mainPrefs
                        val editor2 = mainPrefs2?.edit()
                        editor2?.putBoolean("perPhoneState", true)?.apply()
                    } else {
                        val mainPrefs3 = activity.mainPrefs
                        if (mainPrefs3 != null && mainPrefs3.getBoolean("perPhoneState", false)) {
                            activity.showDenyDialog()
                        }
                    }
                } catch (_: Exception) {
                }
            }
        }
    }
}
