/*
 * On each touch, refreshes NotchController and asks the input method to show the keyboard for the
 * host's focused view, using the edit text only for its context. Failures are ignored, and
 * returning false lets the view's own touch handling run as well.
 */
package app.notch

import android.content.Context
import android.view.MotionEvent
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.EditText

internal class SoftInputTouchListener(
    private val editText: EditText,
    private val host: NotchTextHost
) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        try {
            NotchController.refresh()
            val imm = editText.context?.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            imm.showSoftInput(host.focusedView, InputMethodManager.SHOW_IMPLICIT)
        } catch (e: Exception) {
        }
        return false
    }
}
