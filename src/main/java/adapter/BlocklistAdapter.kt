package adapter

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.R
import entity.BlockedNumber

/**
 * Rows of the call blocklist: the blocked number, an unblock button and a history arrow. The text
 * is white in night mode and black otherwise. Clicks go to the screen through [Listener].
 */
class BlocklistAdapter(
    private val context: Context,
    private val callbacks: Listener,
    private val isNightMode: Boolean
) : RecyclerView.Adapter<BlocklistAdapter.BlockedViewHolder>() {

    interface Listener {
        fun onUnblockContact(contact: BlockedNumber)
        fun onOpenHistory(contact: BlockedNumber)
    }

    class BlockedViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val numberText: TextView = view.findViewById(R.id.txtBlockedNumber)
        val unblockButton: TextView = view.findViewById(R.id.btnUnblock)
        val historyArrow: ImageView = view.findViewById(R.id.imgOpenHistory)
    }

    private val items = ArrayList<BlockedNumber>()

    /** Replaces the shown list with [list]. */
    fun setItems(list: List<BlockedNumber>) {
        items.clear()
        items.addAll(list)
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): BlockedViewHolder =
        BlockedViewHolder(LayoutInflater.from(context).inflate(R.layout.item_blocklist, parent, false))

    override fun onBindViewHolder(holder: BlockedViewHolder, position: Int) {
        val contact = items[position]
        holder.numberText.text = contact.number
        holder.numberText.setTextColor(if (isNightMode) Color.WHITE else Color.BLACK)
        holder.unblockButton.setOnClickListener { callbacks.onUnblockContact(contact) }
        holder.itemView.setOnClickListener { callbacks.onOpenHistory(contact) }
        holder.historyArrow.setOnClickListener { callbacks.onOpenHistory(contact) }
    }
}
