package ui

import android.content.Context
import androidx.recyclerview.widget.GridLayoutManager

/**
 * Grid for the font choices: orientation first (1 = vertical), spanCount last. Like the app's other
 * "Npa" managers it turns predictive item animations off, which avoids the RecyclerView
 * inconsistency crash when the list changes during a layout.
 */
class FontLayoutManager(orientation: Int, @Suppress("UNUSED_PARAMETER") unused: Int, spanCount: Int) :
    GridLayoutManager(null as Context?, spanCount, orientation, false) {

    override fun supportsPredictiveItemAnimations(): Boolean = false
}
