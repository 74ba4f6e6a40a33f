/*
 * Caches the views of one call row and holds the screen passed in as its listener.
 * onCreateViewHolder builds one holder per inflated row, and onBindViewHolder fills these views
 * and launches its time text in the holder's scope.
 */
package app.callhistory

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.CallEndSummaryScreen
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob

class CallViewHolder(
    listener: CallEndSummaryScreen,
    view: View
) : RecyclerView.ViewHolder(view) {
    /**
     * Assigning the screen to a CallListener field requires CallEndSummaryScreen to implement
     * CallListener.
     */
    val listener: CallListener = listener
    val nameView: TextView = view.findViewById(R.id.tv_caller)
    val timeView: TextView = view.findViewById(R.id.tv_statusTime)
    val statusIcon: ImageView = view.findViewById(R.id.statusIcon)
    val avatar: CircleImageView = view.findViewById(R.id.iv_icon)
    val callButton: ImageView = view.findViewById(R.id.btn_call)
    val messageButton: ImageView = view.findViewById(R.id.btn_message)
    /**
     * Each holder has its own main-thread scope. The adapter cancels its children in
     * onViewRecycled.
     */
    val scope = CoroutineScope(Dispatchers.Main + SupervisorJob())

    companion object {
        // This matches the default view type 0, because CallAdapter does not override
        // getItemViewType.
        const val VIEW_TYPE = 0
    }
}
