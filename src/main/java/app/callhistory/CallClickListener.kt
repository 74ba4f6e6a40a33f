package app.callhistory

import android.view.View

/** Call (action 0) and message (action 1) buttons of a call end screen row. */
class CallClickListener(
    private val holder: CallViewHolder,
    private val call: CallRecord,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        when (action) {
            0 -> holder.listener.onCallClicked(call)
            else -> holder.listener.onMessageClicked(call)
        }
    }
}
