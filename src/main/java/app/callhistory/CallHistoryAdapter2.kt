/*
 * Shows a call history list that mixes date headers and call rows, with ListAdapter working out
 * the changes between lists. getItemViewType labels each item, onCreateViewHolder inflates the
 * layout for that label, and onBindViewHolder casts the holder back by item type, so the three
 * must stay in step. Call rows get a status color, a reformatted time, a compact duration and a
 * status icon.
 */
package app.callhistory

import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.UserCallHistory
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import java.text.SimpleDateFormat
import java.util.Locale

/**
 * Lists arrive through submitList, and CallDiffCallback decides which rows change. The
 * UserCallHistory given here is passed to every call row holder.
 */
class CallHistoryAdapter2(
    val userCallHistory: UserCallHistory
) : ListAdapter<ListItem, RecyclerView.ViewHolder>(CallDiffCallback(1)) {

    /**
     * Main-dispatcher scope whose SupervisorJob stops one failed child from cancelling the others.
     * It is cancelled when the adapter is detached from its RecyclerView.
     */
    private val coroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    override fun getItemViewType(position: Int): Int {
        return when (getItem(position)) {
            is HeaderItem -> VIEW_TYPE_HEADER
            is CallItem2 -> VIEW_TYPE_CALL
        }
    }

    /**
     * Any view type other than the two constants throws, so a new item type needs both a constant
     * and a branch here.
     */
    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_HEADER -> DateHeaderViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_call_history_date, parent, false)
            )
            VIEW_TYPE_CALL -> UserCallViewHolder(
                userCallHistory,
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_user_call_history, parent, false)
            )
            else -> throw IllegalArgumentException("Unknown view type: $viewType")
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The cast relies on getItemViewType: a header position always gets a
        // DateHeaderViewHolder, so a mismatch would surface as a ClassCastException.
        when (val item = getItem(position)) {
            is HeaderItem -> (holder as DateHeaderViewHolder).dateText.text = item.headerDate
            is CallItem2 -> bindCallItem(holder as UserCallViewHolder, item.callRecord)
        }
    }

    private fun bindCallItem(holder: UserCallViewHolder, call: CallRecord) {
        val context = holder.context
        val avatarImageView = holder.avatar

        val time = call.time
        val status = call.status
        holder.statusText.text = status
        // Both branches set a color because holders are recycled. Without the else, a row reused
        // after a missed call would stay red. Only an exact string match turns the text red.
        if(status == "Missed Call"){
            holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.red))
        }
        else{
            holder.statusText.setTextColor(ContextCompat.getColor(context, R.color.black))
        }

        // Reparses a stored "yyyy-MM-dd HH:mm" time into month, day and 12-hour clock form in the
        // device locale. If parsing fails, the stored text is shown unchanged.
        val date = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
        val timeFormat = SimpleDateFormat("MMM dd, hh:mm a", Locale.getDefault())
        holder.timeText.text = try {
            timeFormat.format(date.parse(time))
        } catch (e: Exception) {
            time
        }

        // Converts an "mm:ss" duration into a short "1h 2m 3s" form
        var duration = call.duration
        try {
            // Only exactly two numeric parts are converted, so "1:02:03" or "ab:10" keep the
            // stored text. For example, "75:05" gives 4505 s and shows "1h 15m 5s", while "2:00"
            // shows "2m".
            val parts = duration.split(":")
            if (parts.size == 2) {
                val minutes = parts[0].toLongOrNull()
                if (minutes != null) {
                    val seconds = parts[1].toLongOrNull()
                    if (seconds != null) {
                        val totalSeconds = minutes * 60 + seconds
                        val hours = totalSeconds / 3600
                        val mins = totalSeconds % 3600 / 60
                        val secs = totalSeconds % 60
                        val builder = StringBuilder()
                        if (hours > 0L) {
                            builder.append("${hours}h")
                        }
                        if (mins > 0L) {
                            if (hours > 0L) {
                                builder.append(" ")
                            }
                            builder.append("${mins}m")
                        }
                        // Seconds are also written when hours and minutes are both zero, so "0:00"
                        // shows as "0s" rather than an empty string.
                        if (secs > 0L || (hours == 0L && mins == 0L)) {
                            if (hours > 0L || mins > 0L) {
                                builder.append(" ")
                            }
                            builder.append("${secs}s")
                        }
                        duration = builder.toString().takeIf { it.isNotEmpty() } ?: "0s"
                    }
                }
            }
        } catch (e: Exception) {
            // Unparsable durations are shown as stored
        }
        holder.durationText.text = duration


        // Any status other than these four leaves whatever image the recycled holder last showed.
        when (status) {
            "Missed Call" -> avatarImageView.setImageResource(R.drawable.missedcall)
            "Declined Call" -> avatarImageView.setImageResource(R.drawable.declined)
            "Outgoing" -> avatarImageView.setImageResource(R.drawable.outgoing)
            "Incoming" -> avatarImageView.setImageResource(R.drawable.incoming)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // A cancelled scope can't start new coroutines, so this scope stays cancelled if the
        // adapter is attached again.
        coroutineScope.cancel()
    }

    companion object {
        const val VIEW_TYPE_HEADER = 0
        const val VIEW_TYPE_CALL = 1
    }
}
