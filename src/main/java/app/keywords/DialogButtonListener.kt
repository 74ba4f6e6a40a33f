/*
 * A single click listener whose behaviour is chosen by an action code. Codes 0 and 2 log a cancel
 * event and drop the shared update dialog. Code 1 finishes the activity along with those below it
 * that share its affinity. Every other code dismisses the dialog held in contextRef.
 */
package app.keywords

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.view.View
import androidx.appcompat.app.AlertDialog
import config.AdConfig
import kotlin.jvm.internal.Ref

class DialogButtonListener(
    private val contextRef: Ref.ObjectRef<out Any?>,
    private val action: Int
) : View.OnClickListener {
    override fun onClick(view: View) {
        when (action) {
            0 -> {
                AdConfig.logEvent(
                    contextRef.element as Context,
                    "Home",
                    "UpdateDialog_CancelButton"
                )
                // Failures are swallowed. If dismiss throws, the next line is skipped and the
                // dialog reference stays set.
                try {
                    AppPrefs.updateDialog?.takeIf { it.isShowing }?.dismiss()
                    AppPrefs.updateDialog = null
                } catch (_: Exception) {
                }
            }

            1 -> {
                (contextRef.element as Activity).finishAffinity()
            }

            2 -> {
                AdConfig.logEvent(
                    contextRef.element as Context,
                    "Home",
                    "UpdateDialog_CancelButton"
                )
                try {
                    AppPrefs.updateDialog?.takeIf { it.isShowing }?.dismiss()
                    AppPrefs.updateDialog = null
                } catch (_: Exception) {
                }
            }

            3 -> {
                (contextRef.element as AlertDialog?)?.dismiss()
            }

            4 -> {
                (contextRef.element as AlertDialog?)?.dismiss()
            }

            5 -> {
                (contextRef.element as Dialog).dismiss()
            }

            6 -> {
                (contextRef.element as Dialog).dismiss()
            }

            7 -> {
                (contextRef.element as Dialog).dismiss()
            }

            8 -> {
                (contextRef.element as Dialog).dismiss()
            }

            else -> {
                (contextRef.element as AlertDialog?)?.dismiss()
            }
        }
    }
}
