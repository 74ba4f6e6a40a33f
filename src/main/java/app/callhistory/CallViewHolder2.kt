/*
 * Holds the views of one call-history row and shows or hides the row's collapsible action area.
 * CallHistoryAdapter fills these views on bind and calls setCollapsibleVisible from both full and
 * payload binds, and ClickHandler type 0 reaches the adapter through the adapter field to change
 * the expanded row.
 */
package app.callhistory

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.zentenix.notchscreenview.R

class CallViewHolder2(
    itemView: View,
    val listener: CallListener,
    val adapter: CallHistoryAdapter,
    scope: kotlinx.coroutines.CoroutineScope
) : RecyclerView.ViewHolder(itemView) {

    val callerText: TextView = itemView.findViewById(R.id.tv_caller)
    val statusTimeText: TextView = itemView.findViewById(R.id.tv_statusTime)
    val profileImage: ImageView = itemView.findViewById(R.id.call_info_profile)
    val profileText: TextView = itemView.findViewById(R.id.call_info_profile_text)
    val statusIcon: ImageView = itemView.findViewById(R.id.statusIcon)
    val callButton: ImageView = itemView.findViewById(R.id.btn_call)
    val messageButton: RelativeLayout = itemView.findViewById(R.id.btn_message)
    val whatsAppButton: RelativeLayout = itemView.findViewById(R.id.btn_WPcall)
    val timeText: TextView = itemView.findViewById(R.id.tv_time)
    val collapsibleLayout: LinearLayout = itemView.findViewById(R.id.collapsibleLayout)
    val historyLayout: LinearLayout = itemView.findViewById(R.id.lay_history)
    val historyButton: RelativeLayout = itemView.findViewById(R.id.btn_history)

    /**
     * Visibility and alpha change only when the visibility differs, so repeated binds with the
     * same state do nothing; alpha is restored to 1 on show because hiding sets it to 0.
     */
    fun setCollapsibleVisible(visible: Boolean) {
        if (visible) {
            if (collapsibleLayout.visibility != View.VISIBLE) {
                collapsibleLayout.apply {
                    visibility = View.VISIBLE
                    alpha = 1f
                }
            }
        } else {
            if (collapsibleLayout.visibility != View.GONE) {
                collapsibleLayout.apply {
                    visibility = View.GONE
                    alpha = 0f
                }
            }
        }
    }

}
