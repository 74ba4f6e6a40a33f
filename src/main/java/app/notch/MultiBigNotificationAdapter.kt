package app.notch

import android.app.Notification
import android.graphics.Color
import android.graphics.Typeface
import android.util.TypedValue
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.graphics.ColorUtils
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import app.keywords.PreferenceStore
import com.intuit.sdp.R.dimen
import com.zentenix.notchscreenview.Models.NotificationData
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.TextSettingsActivity
import com.zentenix.notchscreenview.service.MyAccesibilityService

/**
 * Pages of the notification pager on the big island: one notification per page, styled with the
 * island colours and the notification text sizes and font the user picked. Invoking it redraws
 * every page.
 */
class MultiBigNotificationAdapter(diff: DiffUtil.ItemCallback<NotificationData>) :
    ListAdapter<NotificationData, NotchPopup>(diff), () -> Unit {

    var textColor: Int = Color.WHITE
    var accentTextColor: Int = Color.WHITE
    var tintColor: Int = Color.WHITE
    var backgroundColor: Int = Color.BLACK
    var buttonBackgroundColor: Int = Color.TRANSPARENT
    var dividerColor: Int = Color.TRANSPARENT
    var primaryTextSize: Int = 0
    var secondaryTextSize: Int = 0
    var smallTextSize: Int = 0
    /** The chosen font's name; its typeface is taken from the text settings screen's table. */
    var fontName: String? = "System"
        set(value) { field = value; MyAccesibilityService.context?.let { typeface = TextSettingsActivity.fontOf(it, value) } }
    var typeface: Typeface? = Typeface.DEFAULT
    /** Silent notifications get no sound animation on the island. */
    var silentMode: Boolean = false

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): NotchPopup =
        NotchPopup(LayoutInflater.from(parent.context).inflate(R.layout.item_notch_multi_notification, parent, false))

    override fun onBindViewHolder(holder: NotchPopup, position: Int) {
        val data = getItem(position) ?: return
        holder.itemView.setBackgroundColor(backgroundColor)

        holder.titleText?.text = data.title ?: data.appName
        holder.titleText?.setTextColor(textColor)
        holder.textView?.text = data.text
        holder.textView?.setTextColor(accentTextColor)
        if (primaryTextSize > 0) holder.titleText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, primaryTextSize.toFloat())
        if (secondaryTextSize > 0) holder.textView?.setTextSize(TypedValue.COMPLEX_UNIT_PX, secondaryTextSize.toFloat())
        typeface?.let {
            holder.titleText?.typeface = Typeface.create(it, Typeface.BOLD)
            holder.textView?.typeface = it
        }

        holder.smallIconView?.setImageDrawable(data.icon)
        if (data.largeIcon != null) {
            holder.largeIconView?.visibility = View.VISIBLE
            holder.largeIconView?.setImageBitmap(data.largeIcon)
        } else {
            holder.largeIconView?.visibility = View.GONE
        }

        holder.arrowView?.setImageResource(R.drawable.ic_downarrow)
        holder.arrowView?.setColorFilter(tintColor)
        holder.closeView?.setColorFilter(tintColor)
        holder.extraView.setBackgroundColor(dividerColor)
        holder.expandedLayout?.visibility = View.GONE
        holder.titleView?.maxLines = 2

        holder.arrowView?.setOnClickListener(NotificationClickListener(data, holder, this))
        holder.contentLayout?.setOnClickListener(NotificationClickListener(data, holder, this))
        holder.closeView?.setOnClickListener(NotificationClickListener.NotificationClickListener2(holder, data, this))

        // The reply row is offered only for an action that takes typed input.
        val reply: Notification.Action? = data.statusBarNotification?.notification?.actions
            ?.firstOrNull { !it.remoteInputs.isNullOrEmpty() }
        if (reply != null) {
            holder.clearLayout?.setOnClickListener(NotifClickListener(holder, reply, data, 0))
        } else {
            holder.clearLayout?.setOnClickListener(null)
        }
        holder.clearLayout?.setBackgroundColor(buttonBackgroundColor)
        holder.editText?.setTextColor(textColor)
        if (smallTextSize > 0) holder.editText?.setTextSize(TypedValue.COMPLEX_UNIT_PX, smallTextSize.toFloat())
    }

    /** Re-reads the island colours and the text settings, then redraws every page. */
    suspend fun applyStyleSettings() {
        val ctx = MyAccesibilityService.context
        val (bg, text) = AnimationState.getThemeColors(true)
        backgroundColor = bg
        textColor = text
        accentTextColor = ColorUtils.blendARGB(text, Color.GRAY, 0.45f)
        tintColor = if (bg == Color.BLACK && text == Color.WHITE) Color.parseColor("#79A8FF") else text
        buttonBackgroundColor = ColorUtils.setAlphaComponent(tintColor, 38)
        dividerColor = ColorUtils.setAlphaComponent(textColor, 38)
        val res = ctx?.resources
        primaryTextSize = NotchConstants.resolveTextSize(PreferenceStore.getInt(ctx, res?.getDimensionPixelSize(com.intuit.ssp.R.dimen._12ssp) ?: 0, "key_notif_title_size"))
        secondaryTextSize = NotchConstants.resolveTextSize(PreferenceStore.getInt(ctx, res?.getDimensionPixelSize(com.intuit.ssp.R.dimen._10ssp) ?: 0, "key_notif_text_size"))
        smallTextSize = NotchConstants.resolveTextSize(PreferenceStore.getInt(ctx, res?.getDimensionPixelSize(com.intuit.ssp.R.dimen._8ssp) ?: 0, "key_notif_actionbtn_size"))
        fontName = PreferenceStore.getString(ctx, "key_font_style", "System")
        notifyItemRangeChanged(0, itemCount)
    }

    /** The pager's dots follow the list: one dot per page. */
    override fun onCurrentListChanged(previousList: MutableList<NotificationData>, currentList: MutableList<NotificationData>) {
        NotchViews.dotsIndicator?.setDotCount(currentList.size)
    }

    /** Hands the service's current notification list to the pager. */
    fun updatePages(animated: Boolean) {
        val list = MyAccesibilityService.latestNotificationList ?: return
        submitList(ArrayList(list)) {
            if (animated) scrollPagerAfterLayout()
        }
    }

    /** Goes back to the first page once the pager has laid out the new list. */
    fun scrollPagerAfterLayout() {
        val pager = NotchViews.notifPager ?: return
        pager.post { pager.setCurrentItem(0, false) }
    }

    fun refreshItemSafely(position: Int) {
        if (position in 0 until itemCount) notifyItemChanged(position)
    }

    override fun invoke() {
        notifyDataSetChanged()
    }

    companion object {
        /** Notifications are the same page when their status-bar keys match. */
        @JvmField
        val sharedDiffer = object : DiffUtil.ItemCallback<NotificationData>() {
            override fun areItemsTheSame(oldItem: NotificationData, newItem: NotificationData): Boolean =
                oldItem.statusBarNotification?.key == newItem.statusBarNotification?.key

            override fun areContentsTheSame(oldItem: NotificationData, newItem: NotificationData): Boolean =
                oldItem == newItem
        }
    }
}
