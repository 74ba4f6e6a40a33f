package ia

import android.view.View
import android.widget.TextView
import androidx.constraintlayout.widget.ConstraintLayout
import com.google.android.material.card.MaterialCardView

/**
 * Binding of font_item_layout: the root, the card (cvItem) and its text (tvText). kind tells which
 * list built it (5 = font list).
 */
class ActivityBinding(
    val root: ConstraintLayout,
    val cardView: MaterialCardView,
    val textView: TextView,
    val kind: Int
) {
    fun getRoot(): View = root
}
