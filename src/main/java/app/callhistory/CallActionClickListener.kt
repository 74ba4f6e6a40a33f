package app.callhistory

import android.content.Intent
import android.net.Uri
import android.view.View
import com.zentenix.notchscreenview.service.UserCallHistory

/**
 * Buttons of an expanded history row: 0 call, 1 message, 2 WhatsApp chat, 3 the number's own
 * history.
 */
class CallActionClickListener(
    private val holder: CallViewHolder2,
    private val call: CallRecord,
    private val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        val context = v.context
        when (action) {
            0 -> holder.listener.onCallClicked(call)
            1 -> holder.listener.onMessageClicked(call)
            2 -> {
                // wa.me takes the number as digits only.
                val digits = call.number.replace(Regex("[^0-9]"), "")
                try {
                    context.startActivity(
                        Intent(Intent.ACTION_VIEW, Uri.parse("https://wa.me/$digits"))
                            .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
                    )
                } catch (e: Exception) {
                }
            }
            else -> context.startActivity(
                Intent(context, UserCallHistory::class.java).putExtra("user_number", call.number)
            )
        }
    }
}
