/*
 * Binds call-history rows to item_call views. onCreateViewHolder inflates a row and wraps it in a
 * CallViewHolder that carries the screen listener. onBindViewHolder fills the name, status icon
 * and button listeners right away, but launches the time text on the holder's own coroutine scope.
 * onViewRecycled cancels that scope's jobs before the view is reused, so a pending launch cannot
 * write an old row's time into a new row.
 */
package app.callhistory

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.CallEndSummaryScreen
import java.util.Date
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancelChildren

class CallAdapter(
    val listener: CallEndSummaryScreen,
    val context: CallEndSummaryScreen
) : ListAdapter<Any, RecyclerView.ViewHolder>(CallDiffCallback(0)) {

    val scope = CoroutineScope(Dispatchers.Default + SupervisorJob())

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val holder = holder as CallViewHolder
        // This cast fails with ClassCastException for any other item class.
        val call = getItem(position) as CallAllItem
        val iv_statusIcon = holder.statusIcon
        val combinedCall = call.call
        val missedCountInt = call.missedCount
        // The suffix is built only for counts above one. For example, 3 gives " (3)", while 1 or 0
        // gives an empty string.
        val missedCount = if (missedCountInt > 1) " (${missedCountInt})" else ""
        val tv_status = holder.timeView
        val statusTime = combinedCall.status
        tv_status.setTextColor(if (statusTime == "Missed Call") ContextCompat.getColor(context, R.color.red) else Color.parseColor("#8C000000"))
        val tv_name = holder.nameView
        val name = combinedCall.name
        val number = combinedCall.number
        // A name of exactly "Unknown" falls back to the number. For example, an unknown missed
        // caller with count 3 is shown as "<number> (3)".
        val dName = if (name == "Unknown") number else name
        tv_name.text = if (missedCountInt > 1 && statusTime == "Missed Call") "${dName}${missedCount}" else "${dName}"

        // This block runs later on the holder's main scope, not within this bind call, so the
        // row's time text appears after binding returns.
        holder.scope.launch {
            val today = java.text.SimpleDateFormat("yyyy-MM-dd", java.util.Locale.getDefault()).format(Date())
            // The stored time goes through toDate from the "yyyy-MM-dd HH:mm" pattern to a day
            // pattern and is compared as a string with today's "yyyy-MM-dd" date.
            if (combinedCall.time.toDate("yyyy-MM-dd HH:mm", "yyyy-MM-dd") == today) {
                holder.timeView.text = combinedCall.time.toDate("yyyy-MM-dd HH:mm", "hh:mm a")
                if (combinedCall.status != "Missed Call") {
                    // Calls that are not missed get " • " plus the duration, or "unavailable" when
                    // the duration string is empty.
                    holder.timeView.append(" • " + if (combinedCall.duration.isNotEmpty()) combinedCall.duration else "unavailable")
                }
            } else {
                holder.timeView.text = combinedCall.time.toDate("yyyy-MM-dd HH:mm", "MMM d")
                if (combinedCall.status != "Missed Call") {
                    holder.timeView.append(" • " + if (combinedCall.duration.isNotEmpty()) combinedCall.duration else "unavailable")
                }
            }
        }

        // Only these four exact status strings set an image. Any other status sets none.
        when (statusTime) {
            "Incoming" -> {
                iv_statusIcon.setImageResource(R.drawable.incoming)
            }
            "Outgoing" -> {
                iv_statusIcon.setImageResource(R.drawable.outgoing)
            }
            "Missed Call" -> {
                iv_statusIcon.setImageResource(R.drawable.missedcall)
            }
            "Declined Call" -> {
                iv_statusIcon.setImageResource(R.drawable.declined)
            }
        }
        // Both buttons get a CallClickListener for the same holder and call; they differ only in
        // the last argument, 0 or 1.
        holder.callButton.setOnClickListener(CallClickListener(holder, combinedCall, 0))
        holder.messageButton.setOnClickListener(CallClickListener(holder, combinedCall, 1))
    }



    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        // attachToRoot is false because RecyclerView adds the row to the parent itself.
        val view =
            LayoutInflater.from(parent.context).inflate(R.layout.item_call, parent, false)
        val holder = CallViewHolder(listener, view)
        return holder
    }

    override fun onViewRecycled(holder: RecyclerView.ViewHolder) {
        // The holder scope's running jobs are cancelled before the view is reused for another row.
        (holder as CallViewHolder).scope.coroutineContext.cancelChildren()
        super.onViewRecycled(holder)

    }


}
