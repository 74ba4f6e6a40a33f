package adapters

import android.view.View

/**
 * Click on a font row of MultiTypeAdapter (0 the text, 1 the card; both pick the font): the row's
 * asset path becomes the selection, the list redraws, and the path goes to the owner's callback
 * held in the adapter's extra.
 */
class AdConfigHolder(
    private val adapter: MultiTypeAdapter,
    private val position: Int,
    private val part: Int
) : View.OnClickListener {

    override fun onClick(v: View?) {
        @Suppress("UNCHECKED_CAST")
        val font = (adapter.data as Array<String>)[position]
        adapter.selection = font
        adapter.notifyDataSetChanged()
        @Suppress("UNCHECKED_CAST")
        (adapter.extra as? (String) -> Unit)?.invoke(font)
    }
}
