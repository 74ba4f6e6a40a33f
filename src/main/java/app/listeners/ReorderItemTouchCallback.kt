/*
 * Drives drag-to-reorder in a list whose adapter position 0 is a header and whose next rows are
 * the adapter's selectedApps. Mode 0 casts the adapter to AppShortcutAdapter and any other mode
 * casts it to QuickSettingsEditAdapter; the cast must match the adapter passed in.
 */
package app.listeners

import adapters.QuickSettingsEditAdapter
import androidx.recyclerview.widget.ItemTouchHelper
import androidx.recyclerview.widget.RecyclerView

class ReorderItemTouchCallback(
    private val adapter: RecyclerView.Adapter<*>,
    private val mode: Int
) : ItemTouchHelper.Callback() {

    /**
     * Both branches pass 0 as swipe flags, so rows can only be dragged vertically.
     */
    override fun getMovementFlags(recyclerView: RecyclerView, viewHolder: RecyclerView.ViewHolder): Int {
        return when (mode) {
            // Rows above selectedApps.size + 1 (header 0 and the selected rows) may be dragged up or
            // down. Every later row cannot move.
            0 -> if (viewHolder.adapterPosition < (adapter as AppShortcutAdapter).selectedApps.size + 1) {
                makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
            } else {
                makeMovementFlags(0, 0)
            }
            else -> if (viewHolder.adapterPosition < (adapter as QuickSettingsEditAdapter).selectedApps.size + 1) {
                makeMovementFlags(ItemTouchHelper.UP or ItemTouchHelper.DOWN, 0)
            } else {
                makeMovementFlags(0, 0)
            }
        }
    }

    // Adapter position 0 is a header, so list indices are one less than adapter positions
    override fun onMove(recyclerView: RecyclerView, from: RecyclerView.ViewHolder, to: RecyclerView.ViewHolder): Boolean {
        return when (mode) {
            0 -> {
                // Positions are shifted down by one. Dragging adapter row 2 onto row 3 swaps list
                // entries 1 and 2, and a header target gives -1, so the move is refused.
                val list = (adapter as AppShortcutAdapter).selectedApps
                val fromPos = from.adapterPosition - 1
                val toPos = to.adapterPosition - 1
                if (fromPos < 0 || fromPos >= list.size || toPos < 0 || toPos >= list.size) {
                    false
                } else {
                    val item = list[fromPos]
                    // The two entries are swapped in place, not shifted, before the adapter is
                    // told about the move.
                    list[fromPos] = list[toPos]
                    list[toPos] = item
                    adapter.notifyItemMoved(from.adapterPosition, to.adapterPosition)
                    // The new order is persisted after every single step of a drag, not once when
                    // the drag ends.
                    adapter.saveSelection()
                    true
                }
            }
            else -> {
                val list = (adapter as QuickSettingsEditAdapter).selectedApps
                val fromPos = from.adapterPosition - 1
                val toPos = to.adapterPosition - 1
                if (fromPos < 0 || fromPos >= list.size || toPos < 0 || toPos >= list.size) {
                    false
                } else {
                    val item = list[fromPos]
                    list[fromPos] = list[toPos]
                    list[toPos] = item
                    adapter.notifyItemMoved(from.adapterPosition, to.adapterPosition)
                    adapter.saveSettings()
                    true
                }
            }
        }
    }

    /**
     * onSwiped stays empty because the swipe flags are 0.
     */
    override fun onSwiped(viewHolder: RecyclerView.ViewHolder, direction: Int) {
    }
}
