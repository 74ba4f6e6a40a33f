package decorations

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

/**
 * Puts [spacing] px between neighbouring items: to the right of each item but the last in a
 * horizontal list, below each item but the last otherwise.
 */
class SpacingItemDecoration(private val spacing: Int, private val horizontal: Boolean) :
    RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        val last = (parent.adapter?.itemCount ?: 0) - 1
        if (position == RecyclerView.NO_POSITION || position >= last) return
        if (horizontal) outRect.right = spacing else outRect.bottom = spacing
    }
}
