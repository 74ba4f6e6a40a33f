package app.billing

import android.content.DialogInterface
import app.callbacks.AdCallback

/** Dismissing the plans dialog lets the waiting caller go on. */
class CallHistoryEntry(val callback: AdCallback, val mode: Int) : DialogInterface.OnDismissListener {
    override fun onDismiss(dialog: DialogInterface?) {
        callback.onAdClosed()
    }
}
