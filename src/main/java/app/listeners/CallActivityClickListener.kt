/*
 * Handles clicks on the call screen's permission dialogs in one of two modes fixed at
 * construction. Mode 0 asks the CallActivity to toggle the call island and, if that returns false,
 * opens this app's details page in system settings. Mode 1 schedules a delayed task on the
 * activity and opens accessibility settings aimed at this app's service. Each mode first dismisses
 * the dialog held in the shared Ref. The Handler and task used by mode 1 are stored on the
 * activity, so they carry over from one click to the next.
 */
package app.listeners

import android.app.Dialog
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.provider.Settings
import android.view.View
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.CallActivity
import com.zentenix.notchscreenview.languageutils.MyUtils
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlin.jvm.internal.Ref

class CallActivityClickListener private constructor(
    private val mode: Int,
    private val dialog: Ref.ObjectRef<Dialog?>,
    private val activity: CallActivity
) : View.OnClickListener {

    /**
     * The two public constructors take the same arguments in swapped order: (activity, dialog)
     * selects mode 0 and (dialog, activity) selects mode 1.
     */
    constructor(activity: CallActivity, dialog: Ref.ObjectRef<Dialog?>) : this(0, dialog, activity)
    constructor(dialog: Ref.ObjectRef<Dialog?>, activity: CallActivity) : this(1, dialog, activity)

    override fun onClick(v: View?) {

        val c = activity
        val dlg = dialog
        val foo: Int = CallActivity.initialCounter

        when (mode) {
            0 -> {
                // A true result dismisses the dialog and ends the click. On false the dialog is
                // still dismissed, and the app details screen opens instead.
                if (c.toggleCallIsland()) {
                    (dlg.element as AlertDialog?)?.dismiss()
                    return
                }
                (dlg.element as AlertDialog?)?.dismiss()
                try {
                    val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                    val uri = Uri.fromParts("package", c.getPackageName(), null)
                    intent.data = uri
                    c.startActivity(intent)
                } catch (e: Exception) {
                    Toast.makeText(c, "Can't redirect to settings!", Toast.LENGTH_SHORT).show()
                }
            }
            else -> {
                dlg.element?.dismiss()
                try {
                    // Cancels a task left pending from an earlier click. Any failure here is
                    // ignored, so the settings screen still opens.
                    if (c.xiaomiDelayedTask != null && c.accessibilityHandler != null) {
                        c.accessibilityHandler?.removeCallbacks(c.xiaomiDelayedTask!!)
                    }
                } catch (e: Exception) {
                }

                // Initialize Handler and Runnable
                try {
                    // A new task is created and posted only while accessibilityHandler is still
                    // null. Once the handler exists, later clicks only cancel the pending task
                    // above.
                    if (c.accessibilityHandler == null) {
                        c.accessibilityHandler = Handler(Looper.getMainLooper())
                        c.xiaomiDelayedTask = BigNativeAdLoadCallback(c, 1)

                        // Post the delayed callback with a delay
                        c.accessibilityHandler?.postDelayed(
                            c.xiaomiDelayedTask!!,
                            c.delayMillis
                        )
                    }
                } catch (e: Exception) {
                }
                // Prefer Samsung's installed-services screen, else the generic accessibility settings
                var intent = Intent("com.samsung.accessibility.installed_service")
                // resolveActivity returns null when no installed activity handles the
                // vendor-specific action. In that case the generic accessibility settings action
                // is used.
                val validActivity = intent.resolveActivity(c.packageManager)
                if (validActivity == null) {
                    intent = Intent("android.settings.ACCESSIBILITY_SETTINGS")
                }
                // Point the settings screen at this app's accessibility service
                val componentName = "${c.packageName}/${MyAccesibilityService::class.java.name}"
                // The component name, of the form "<package>/<service class name>", is sent twice:
                // once as a direct extra and once inside the bundle under the show-fragment key.
                val bundle = Bundle()
                bundle.putString(":settings:fragment_args_key", componentName)
                intent.putExtra(":settings:fragment_args_key", componentName)
                intent.putExtra(":settings:show_fragment_args", bundle)
                // If starting the activity throws, the exception is swallowed and no toast
                // appears. The toast is shown only after a successful start.
                try {
                    c.startActivity(intent)
                    Toast.makeText(
                        c,
                        MyUtils.getRealStringFromOtherLanguage(c, R.string.installed_apps_dynamic),
                        Toast.LENGTH_LONG
                    ).show()
                } catch (e: Exception) {
                }
            }
        }
    }

}
