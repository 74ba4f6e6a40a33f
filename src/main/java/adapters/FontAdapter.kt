package adapters

import android.content.Context
import android.graphics.Typeface
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.google.android.material.card.MaterialCardView
import com.zentenix.notchscreenview.R

/**
 * Font list of the charging theme screen: each row shows its sample text in its own asset font.
 * The screen marks its stored font's row as selected (blue text and stroke); a tapped row becomes
 * the selected one and is reported to [fontClickListener] with its position and asset path.
 */
class FontAdapter(
    private val context: Context,
    private val fonts: Array<String>
) : RecyclerView.Adapter<FontAdapter.FontHolder>() {

    var fontClickListener: OnFontSelectedListener? = null
    var selectedPosition = -1

    class FontHolder(view: View) : RecyclerView.ViewHolder(view) {
        val card: MaterialCardView = view.findViewById(R.id.cvItem)
        val text: TextView = view.findViewById(R.id.tvText)
    }

    override fun getItemCount(): Int = fonts.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): FontHolder =
        FontHolder(LayoutInflater.from(context).inflate(R.layout.font_item_layout, parent, false))

    override fun onBindViewHolder(holder: FontHolder, position: Int) {
        try {
            holder.text.typeface = Typeface.createFromAsset(context.assets, fonts[position])
        } catch (_: Exception) {
            holder.text.typeface = Typeface.DEFAULT
        }
        if (position == selectedPosition) {
            holder.text.setTextColor(context.getColor(R.color.blue))
            holder.card.strokeColor = context.getColor(R.color.blue)
            holder.card.strokeWidth = 2
        } else {
            holder.text.setTextColor(context.getColor(R.color.black))
            holder.card.strokeWidth = 0
        }
        val click = View.OnClickListener {
            val pos = holder.bindingAdapterPosition
            if (pos == RecyclerView.NO_POSITION) return@OnClickListener
            val previous = selectedPosition
            selectedPosition = pos
            if (previous >= 0) notifyItemChanged(previous)
            notifyItemChanged(pos)
            fontClickListener?.onFontSelected(pos, fonts[pos])
        }
        holder.card.setOnClickListener(click)
        holder.text.setOnClickListener(click)
    }
}
