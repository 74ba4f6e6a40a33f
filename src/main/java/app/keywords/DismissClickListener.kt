package app.keywords

import android.app.Dialog
import android.view.View

/**
 * Closes a dialog from its close/skip/negative button. The kind names the dialog it serves
 * (0 rating prompt, 2 permission hint, 3 survey prompt); each simply dismisses it.
 */
class DismissClickListener(private val dialog: Dialog, private val kind: Int) : View.OnClickListener {
    override fun onClick(v: View?) {
        try {
            if (dialog.isShowing) dialog.dismiss()
        } catch (_: Exception) {
        }
    }
}
