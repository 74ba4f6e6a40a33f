/*
 * Binds a list of date headers and call rows into a RecyclerView, with view type 0 for headers and
 * 1 for calls. Each call row gets a display name, a reformatted clock time, status text and icon,
 * and a contact photo or initial loaded through the adapter's Main-thread scope. A single
 * expandedPosition marks the one expanded row; ClickHandler type 0 changes it and requests a
 * partial rebind with the "expansion_change" payload. Cancelling the scope on detach stops pending
 * photo loads.
 */
package app.callhistory

import android.graphics.Color
import android.view.LayoutInflater
import android.view.ViewGroup

import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView

import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.CallHistoryScreen

import android.view.View
import app.notch.ContactLookup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import androidx.core.content.ContextCompat

import java.text.SimpleDateFormat
import java.util.Locale

class CallHistoryAdapter(
    val screen: CallHistoryScreen,
    val context: CallHistoryScreen
) : ListAdapter<ListRow, RecyclerView.ViewHolder>(CallDiffCallback(2)) {

    /**
     * SupervisorJob keeps a failed or cancelled photo load from cancelling its siblings, and the
     * Main dispatcher lets results update views directly.
     */
    val scope: CoroutineScope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    // Position of the currently expanded call row, -1 when none is expanded
    var expandedPosition = -1

    // Pending contact photo load of each call holder, replaced when the holder is bound again
    private val photoJobs = HashMap<RecyclerView.ViewHolder, Job>()

    // Time of the last accepted expand/collapse click, used for debouncing
    var lastClickTime: Long = 0

    override fun getItemViewType(position: Int): Int = when (getItem(position)) {
        is Header -> 0
        is CallItem -> 1
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        when (viewType) {
            0 -> DateViewHolder(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_call_history_date, parent, false)
            )

            1 -> CallViewHolder2(
                LayoutInflater.from(parent.context)
                    .inflate(R.layout.item_call_history_layout, parent, false),
                screen, this, scope
            )

            else -> {
                throw IllegalArgumentException("Unknown view type: $viewType")
            }
        }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (val item = getItem(position)) {
            is Header -> (holder as DateViewHolder).dateText.text = item.date

            is CallItem -> {
                val vh = holder as CallViewHolder2
                val call = item.call
                // Set on every full bind so a recycled holder never keeps another row's expansion.
                val isExpanded = position == expandedPosition
                val missedCount = item.missedCallCount
                val timeText = vh.statusTimeText
                val statusIcon = vh.statusIcon
                var time = call.time
                // A name of exactly "Unknown" is shown as the number instead.
                val name = call.name.takeIf { it != "Unknown" } ?: call.number

                vh.callerText.apply { isSelected = true }
                vh.setCollapsibleVisible(isExpanded)

                timeText.setTextColor(
                    if (call.status == "Missed Call")
                        ContextCompat.getColor(context, R.color.red)
                    else
                        Color.parseColor("#8C000000")
                )

                // Only missed calls show a count, and only above one: three grouped missed calls
                // show "name (3)".
                vh.callerText.text =
                    if (missedCount > 1 && call.status == "Missed Call")
                        "$name ($missedCount)"
                    else
                        name

                // A value in yyyy-MM-dd HH:mm form with time 14:05 becomes "02:05 PM" in an
                // English locale; text that fails to parse is shown as stored.
                val inputFormat = SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault())
                val outputFormat = SimpleDateFormat("hh:mm a", Locale.getDefault())
                try {
                    val date = inputFormat.parse(time)
                    date?.let {
                        time = outputFormat.format(it)
                    }
                } catch (e: Exception) {
                    // keep original time on parse error
                }
                // The clock time goes to tv_time, while the local timeText is tv_statusTime and
                // receives status and duration on the next line.
                vh.timeText.text = time
                timeText.text = "${call.status} • ${call.duration}"

                // Any other status leaves the icon from the holder's earlier bind.
                when (call.status) {
                    "Missed Call" -> statusIcon.setImageResource(R.drawable.missedcall)
                    "Incoming" -> statusIcon.setImageResource(R.drawable.incoming)
                    "Outgoing" -> statusIcon.setImageResource(R.drawable.outgoing)
                    "Declined Call" -> statusIcon.setImageResource(R.drawable.declined)
                }

                // Contact photo of the number, else the caller's initial, as on the call-end screen.
                photoJobs.remove(vh)?.cancel()
                // The previous load is cancelled first so a slow lookup for an old row cannot
                // overwrite the photo after the holder is rebound.
                photoJobs[vh] = scope.launch {
                    val photo = withContext(Dispatchers.IO) { ContactLookup.contactPhoto(context, call.number) }
                    val callerName = call.name.orEmpty()
                    // A name starting with a letter, other than "Unknown" or "Phone", shows its
                    // first letter over a placeholder; a number-like name such as "+1 555" gets
                    // the plain placeholder.
                    if (photo != null) {
                        vh.profileImage.setImageBitmap(photo)
                        vh.profileText.visibility = View.GONE
                    } else if (callerName.isNotEmpty() && Character.isLetter(callerName[0]) && callerName != "Unknown" && callerName != "Phone") {
                        vh.profileImage.setImageResource(R.drawable.user_profile_call3)
                        vh.profileText.visibility = View.VISIBLE
                        vh.profileText.text = callerName[0].toString()
                    } else {
                        vh.profileImage.setImageResource(R.drawable.user_profile_call)
                        vh.profileText.visibility = View.GONE
                    }
                }

                vh.callButton.setOnClickListener(CallActionClickListener(vh, call, 0))
                vh.messageButton.setOnClickListener(CallActionClickListener(vh, call, 1))
                vh.whatsAppButton.setOnClickListener(CallActionClickListener(vh, call, 2))
                vh.historyLayout.setOnClickListener(ClickHandler(vh, 0))
                vh.historyButton.setOnClickListener(CallActionClickListener(vh, call, 3))
            }
        }
        
    }

    override fun onBindViewHolder(
        holder: RecyclerView.ViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        val payload = if (payloads.isNotEmpty()) {
            payloads[0]
        } else {
            null
        }
        
        // The expansion payload only toggles the collapsible area, skipping the full bind and its
        // photo reload; other payloads fall to super, which runs the full bind.
        if (payload == "expansion_change" && holder is CallViewHolder2) {
            val isExpanded = position == expandedPosition
            holder.setCollapsibleVisible(isExpanded)
        } else {
            super.onBindViewHolder(holder, position, payloads)
        }
    }

    override fun onDetachedFromRecyclerView(recyclerView: RecyclerView) {
        super.onDetachedFromRecyclerView(recyclerView)
        // After cancellation the scope runs no new launches, so this adapter instance loads no
        // photos if attached again.
        scope.cancel()
    }
}
