package app.lanrano

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioButton
import com.zentenix.notchscreenview.R

/** View binding of layout activity_notification.xml, as generated would be. */
class NotificationViewHolder private constructor(
    private val rootView: LinearLayout,
    @JvmField val backButton: LinearLayout,
    @JvmField val imgSwitchNotification: ImageView,
    @JvmField val lin2ndApproach: LinearLayout,
    @JvmField val llApps: LinearLayout,
    @JvmField val llRefreshNotification: LinearLayout,
    @JvmField val rdStyle1: RadioButton,
    @JvmField val rdStyle2: RadioButton,
    @JvmField val layoutRefreshed: LinearLayout
) {

    val root: LinearLayout
        get() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): NotificationViewHolder = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): NotificationViewHolder {
            val root = inflater.inflate(R.layout.activity_notification, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): NotificationViewHolder {
            var id = 0
            try {
                id = R.id.backButton
                val backButton = rootView.findViewById<LinearLayout>(id)!!
                id = R.id.imgSwitchNotification
                val imgSwitchNotification = rootView.findViewById<ImageView>(id)!!
                id = R.id.lin2ndApproach
                val lin2ndApproach = rootView.findViewById<LinearLayout>(id)!!
                id = R.id.llApps
                val llApps = rootView.findViewById<LinearLayout>(id)!!
                id = R.id.llRefreshNotification
                val llRefreshNotification = rootView.findViewById<LinearLayout>(id)!!
                id = R.id.rdStyle1
                val rdStyle1 = rootView.findViewById<RadioButton>(id)!!
                id = R.id.rdStyle2
                val rdStyle2 = rootView.findViewById<RadioButton>(id)!!
                id = R.id.layoutRefreshed
                val layoutRefreshed = rootView.findViewById<LinearLayout>(id)!!
                return NotificationViewHolder(rootView as LinearLayout, backButton, imgSwitchNotification, lin2ndApproach, llApps, llRefreshNotification, rdStyle1, rdStyle2, layoutRefreshed)
            } catch (e: NullPointerException) {
                throw NullPointerException("Missing required view with ID: " + rootView.resources.getResourceName(id))
            }
        }
    }
}
