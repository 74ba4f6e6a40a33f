package app.notch

import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.R

/** One page of the notification pager (layout item_notch_multi_notification). */
class NotchPopup(view: View) : RecyclerView.ViewHolder(view) {
    val titleText: TextView? = view.findViewById(R.id.notifItemTitle)
    val titleView: TextView? get() = titleText
    val textView: TextView? = view.findViewById(R.id.notifItemText)
    val smallIconView: ImageView? = view.findViewById(R.id.notifItemSmallIcon)
    val largeIconView: ImageView? = view.findViewById(R.id.notifItemLargeIcon)
    val arrowView: ImageView? = view.findViewById(R.id.notifItemArrow)
    val closeView: ImageView? = view.findViewById(R.id.notifItemClose)
    val contentLayout: View? = view.findViewById(R.id.notifItemContent)
    val extraView: View = view.findViewById(R.id.notifItemExtra)
    val expandedLayout: View? = view.findViewById(R.id.notifItemExpanded)
    val edtNotifExpanded: EditText? = view.findViewById(R.id.notifItemReply)
    val editText: EditText? get() = edtNotifExpanded
    val focusedView: View? get() = edtNotifExpanded
    val adjustmentView: View? get() = expandedLayout
    /** The send button of the reply row. */
    val clearLayout: ImageView? = view.findViewById(R.id.notifItemSend)
}
