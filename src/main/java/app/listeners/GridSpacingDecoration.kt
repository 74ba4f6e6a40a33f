package app.listeners

import android.graphics.Rect
import android.view.View
import androidx.recyclerview.widget.RecyclerView

class GridSpacingDecoration(val spacing: Int) : RecyclerView.ItemDecoration() {

    override fun getItemOffsets(outRect: Rect, view: View, parent: RecyclerView, state: RecyclerView.State) {
        val position = parent.getChildAdapterPosition(view)
        // A view that has no adapter position keeps its offsets unchanged.
        if (position == RecyclerView.NO_POSITION) return

        // There are two columns. With spacing 16, column 0 gets left 16 and right 8, and column 1
        // gets left 8 and right 16. The middle gap is 8+8=16.
        val column = position % 2
        val row = position / 2

        // Each card gets equal space around it - horizontal and vertical
        outRect.left = spacing - column * spacing / 2
        outRect.right = (column + 1) * spacing / 2

        // Top spacing for first row
        if (row == 0) {
            outRect.top = spacing
        }
        // Bottom spacing for all rows
        outRect.bottom = spacing
    }
}
