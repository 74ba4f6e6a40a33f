/*
 * Runs one of two UI tasks on a NotchTextHost, chosen by kind. A kind of 0 focuses the host's edit
 * text, requests the soft keyboard and installs a touch listener. Any other value sets the
 * adjustment view's bottom margin to a scaled _6sdp and keeps its other margins.
 */
package app.notch

import android.view.ViewGroup
import com.intuit.sdp.R

class FocusOrMarginRunnable(
    private val host: NotchTextHost,
    private val kind: Int
) : Runnable {
    override fun run() {
        when (kind) {
            0 -> {
                // Does nothing when the edit text is null.
                val editText = host.editText ?: return
                editText.isFocusable = true
                editText.isFocusableInTouchMode = true
                editText.requestFocus()
                try {
                    val imm = editText.context
                        ?.getSystemService(android.content.Context.INPUT_METHOD_SERVICE) as android.view.inputmethod.InputMethodManager
                    // SHOW_IMPLICIT is only a request, so the keyboard may stay hidden. Any
                    // exception from the lookup or the call is ignored.
                    imm.showSoftInput(host.editText, android.view.inputmethod.InputMethodManager.SHOW_IMPLICIT)
                } catch (e: Exception) {
                }
                // The listener is attached even when showing the keyboard failed.
                editText.setOnTouchListener(
                    SoftInputTouchListener(editText, host)
                )
            }
            else -> {
                // Only the bottom margin changes, and only when resources are available
                val adjustmentView = host.adjustmentView
                // The cast requires a non-null view whose layout params support margins.
                val params = adjustmentView?.layoutParams as ViewGroup.MarginLayoutParams
                val ctx = adjustmentView.context
                val resources = ctx?.resources
                if (resources != null) {
                    val bottomMargin = DimenUtils.scaled(
                        resources.getDimensionPixelSize(R.dimen._6sdp)
                    )
                    params.setMargins(
                        params.leftMargin,
                        params.topMargin,
                        params.rightMargin,
                        bottomMargin
                    )
                }
                // Reassigning layoutParams makes the view request a new layout. This also happens
                // when resources were null and the margins did not change.
                adjustmentView.layoutParams = params
            }
        }
    }
}
