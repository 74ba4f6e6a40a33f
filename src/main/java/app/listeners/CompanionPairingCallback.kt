/*
 * Handles the results of a companion-device association request. When a device is found, it
 * launches the system chooser for a result, using the popup activity's settingsRequestCode. Two
 * seconds later it posts a DelayedDialogTask on the main looper. On failure it dismisses the popup
 * activity's dialog. If Wi-Fi is off and the popup activity's userCancelled flag is not set, it
 * then shows a Wi-Fi prompt whose two buttons are wired to listeners.
 */
package app.listeners

import android.app.Activity
import android.app.Dialog
import android.companion.CompanionDeviceManager
import android.content.Context
import android.content.IntentSender
import android.graphics.drawable.ColorDrawable
import android.net.wifi.WifiManager
import android.os.Handler
import android.os.Looper
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.DisablePopupsActivity
import com.zentenix.notchscreenview.languageutils.MyLanguageTextView
import app.keywords.DialogButtonListener
import app.notch.NotifClickListener
import kotlin.jvm.internal.Ref

class CompanionPairingCallback(
    private val activity: Activity,
    private val popupActivity: DisablePopupsActivity
) : CompanionDeviceManager.Callback() {

    override fun onDeviceFound(chooserLauncher: IntentSender) {
        try {
            // The chooser result returns to the activity under popupActivity.settingsRequestCode,
            // so the handler for that result must use the same code.
            activity.startIntentSenderForResult(chooserLauncher, popupActivity.settingsRequestCode, null, 0, 0, 0)
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // This is posted whether or not the launch above threw, because the exception is only
        // printed.
        Handler(Looper.getMainLooper()).postDelayed(DelayedDialogTask(popupActivity, 1), 2000L)
    }

    override fun onFailure(error: CharSequence?) {
        // The existing dialog is dismissed first, so a failure always removes it, even when no
        // Wi-Fi prompt follows.
        popupActivity.dismissDialog()
        try {
            val wifiManager = activity.getSystemService(Context.WIFI_SERVICE) as WifiManager
            // A Wi-Fi prompt appears only when both conditions hold. If Wi-Fi is enabled or the
            // user cancelled, the failure ends with the dismissal alone.
            if (!wifiManager.isWifiEnabled && !popupActivity.userCancelled) {
                val dialog = Dialog(popupActivity)
                dialog.requestWindowFeature(1)
                dialog.setCancelable(true)
                dialog.setContentView(R.layout.wifi_dialog)
                dialog.window?.setLayout(-1, -2)
                dialog.window?.setBackgroundDrawable(ColorDrawable(0))
                val btnCancel = dialog.findViewById<MyLanguageTextView>(R.id.btnClickCancel)
                val btnTurnOn = dialog.findViewById<MyLanguageTextView>(R.id.btnClickTurnOnWifi)
                btnTurnOn.setOnClickListener(NotifClickListener(activity, wifiManager, dialog, 3))
                // The cancel listener receives the dialog wrapped in a Ref.ObjectRef holder
                // instead of receiving the dialog directly.
                btnCancel.setOnClickListener(DialogButtonListener(Ref.ObjectRef<Dialog>().apply { element = dialog }, 6))
                dialog.show()
            }
        } catch (e: Exception) {
        }
    }
}
