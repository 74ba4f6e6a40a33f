/*
 * Caches the status, time, duration and avatar views of one call-list row, finding each once when
 * the holder is created, and keeps the screen it receives as a plain Context.
 */
package app.callhistory

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.UserCallHistory

class UserCallViewHolder(
    context: UserCallHistory,
    itemView: View
) : RecyclerView.ViewHolder(itemView) {
    val context: Context
    val statusText: TextView
    val timeText: TextView
    val durationText: TextView
    val avatar: ImageView

    init {
        this.context = context
        statusText = itemView.findViewById(R.id.tv_status)
        timeText = itemView.findViewById(R.id.tv_timeCall)
        durationText = itemView.findViewById(R.id.tv_duration)
        avatar = itemView.findViewById(R.id.iv_iconUser)
    }
}
