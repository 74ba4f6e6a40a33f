package app.listeners

import adapters.QuickSettingsEditAdapter
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.f1
import androidx.recyclerview.widget.l0_2
import androidx.recyclerview.widget.l2_2

/**
 * mode 0 requires an AppShortcutAdapter and any other mode a QuickSettingsEditAdapter. A
 * mismatched adapter throws ClassCastException.
 */
class ReorderItemTouchCallback(
    private val adapter: f1<*>,
    private val mode: Int
) : l0_2() {
    init {
        a = -1
    }

    override fun d(recyclerView: RecyclerView, viewHolder: l2_2): Int {
        return when (mode) {
            // Positions below selectedApps.size + 1, which includes header position 0, get
            // l0_2.f(3). Every later row gets l0_2.f(0).
            0 -> if (viewHolder.adapterPosition < (adapter as AppShortcutAdapter).selectedApps.size + 1) {
                l0_2.f(3)
            } else {
                l0_2.f(0)
            }
            else -> if (viewHolder.adapterPosition < (adapter as QuickSettingsEditAdapter).selectedApps.size + 1) {
                l0_2.f(3)
            } else {
                l0_2.f(0)
            }
        }
    }

    // Adapter position 0 is a header, so list indices are one less than adapter positions
    override fun h(recyclerView: RecyclerView, from: l2_2, to: l2_2): Boolean {
        return when (mode) {
            0 -> {
                val list = (adapter as AppShortcutAdapter).selectedApps
                val fromPos = from.adapterPosition - 1
                val toPos = to.adapterPosition - 1
                // Moves touching the header or rows past the selected list are refused and leave
                // the list unchanged.
                if (fromPos < 0 || fromPos >= list.size || toPos < 0 || toPos >= list.size) {
                    false
                } else {
                    // Swaps the two entries. Example: adapter positions 2 and 3 swap list[1] and
                    // list[2].
                    val item = list[fromPos]
                    list[fromPos] = list[toPos]
                    list[toPos] = item
                    adapter.notifyItemMoved(from.adapterPosition, to.adapterPosition)
                    // Saves after every single move, not once the drag ends.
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

    override fun i(viewHolder: l2_2) {
    }
}
