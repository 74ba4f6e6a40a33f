package hockeylist

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.zentenix.notchscreenview.liveScore.hockey.model.HockeyAdapterItems
import com.zentenix.notchscreenview.liveScore.hockey.model.HockeyItem

/**
 * Rows of the hockey screen: section titles (tap collapses or expands the section), league
 * headers (tap collapses or expands the league), live games with a follow toggle (shown while the
 * live score notch is on), upcoming games and the "manage leagues" row (with the reset of the
 * league settings).
 */
class HockeyListAdapter(private val context: Context, private val listener: Listener) :
    RecyclerView.Adapter<HockeyListAdapter.RowHolder>() {

    interface Listener {
        fun onFollowClicked(matchId: String)
        fun onSectionExpandChanged(key: String, expanded: Boolean)
        fun onLeagueExpandChanged(key: String, expanded: Boolean, position: Int)
        fun onManageLeaguesClicked()
        fun onResetClicked()
    }

    class RowHolder(val root: LinearLayout) : RecyclerView.ViewHolder(root)

    private var items: List<HockeyAdapterItems> = emptyList()
    private var liveScoreEnabled = false
    private val collapsedSections = mutableSetOf<String>()

    fun setItems(list: List<HockeyAdapterItems>) {
        items = list.toList()
        notifyDataSetChanged()
    }

    /** Shows the list's rows (entries that are not rows are left out), then runs onDone. */
    fun submitList(list: List<Any?>, onDone: () -> Unit) {
        setItems(list.filterIsInstance<HockeyAdapterItems>())
        onDone()
    }

    fun updateItems(list: List<Any?>, onComplete: () -> Unit) = submitList(list, onComplete)

    fun setLiveScoreEnabled(enabled: Boolean) {
        liveScoreEnabled = enabled
        notifyDataSetChanged()
    }

    fun updateFollowState(matchId: String, followed: Boolean) {
        items.forEachIndexed { index, item ->
            if (item is HockeyAdapterItems.LiveMatchSection && item.match.id == matchId) {
                item.isActiveMatch = followed
                item.isMatchSkipped = !followed
                notifyItemChanged(index)
            }
        }
    }

    override fun getItemCount(): Int = items.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RowHolder =
        RowHolder(LinearLayout(parent.context).apply {
            orientation = LinearLayout.VERTICAL
            layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            val pad = (8 * parent.resources.displayMetrics.density).toInt()
            setPadding(pad, pad, pad, pad)
        })

    override fun onBindViewHolder(holder: RowHolder, position: Int) {
        val root = holder.root
        root.removeAllViews()
        root.setOnClickListener(null)
        when (val item = items[position]) {
            is HockeyAdapterItems.TitleSection -> {
                root.addView(text(item.name, bold = true))
                val key = if (item.live) "live" else "upcoming"
                root.setOnClickListener {
                    val expanded = key in collapsedSections
                    if (expanded) collapsedSections.remove(key) else collapsedSections.add(key)
                    listener.onSectionExpandChanged(key, expanded)
                }
            }
            is HockeyAdapterItems.LeagueSection -> {
                val row = horizontal()
                row.addView(logo(item.logo))
                row.addView(text("${item.name} (${item.count})", bold = true), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
                row.addView(text(if (item.isSkipped) "+" else "-", bold = true))
                root.addView(row)
                root.setOnClickListener {
                    listener.onLeagueExpandChanged(item.id, item.isSkipped, holder.bindingAdapterPosition)
                }
            }
            is HockeyAdapterItems.LiveMatchSection -> {
                root.addView(matchRow(item.match, "${item.match.homeGoal} - ${item.match.awayGoal}"))
                root.addView(text(item.match.passedTime))
                if (liveScoreEnabled) {
                    root.addView(text(if (item.isActiveMatch) "Following" else "Follow", bold = item.isActiveMatch).apply {
                        setOnClickListener { listener.onFollowClicked(item.match.id) }
                    })
                }
            }
            is HockeyAdapterItems.UpcomingMatchSection -> {
                root.addView(matchRow(item.match, item.match.time))
            }
            is HockeyAdapterItems.ManageLeagueSection -> {
                root.addView(text("Manage leagues", bold = true).apply {
                    setOnClickListener { listener.onManageLeaguesClicked() }
                })
                root.addView(text("Reset").apply {
                    setOnClickListener { listener.onResetClicked() }
                })
            }
        }
    }

    private fun matchRow(match: HockeyItem, middle: String): View {
        val row = horizontal()
        row.addView(logo(match.homeTeamLogo))
        row.addView(text("${match.homeTeamName} ${match.homeWinLost}"), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        row.addView(text(middle, bold = true))
        row.addView(text("${match.awayTeamName}${match.awayWinLost}").apply { gravity = Gravity.END }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        row.addView(logo(match.awayTeamLogo))
        return row
    }

    private fun horizontal() = LinearLayout(context).apply {
        orientation = LinearLayout.HORIZONTAL
        gravity = Gravity.CENTER_VERTICAL
    }

    private fun text(value: String, bold: Boolean = false) = TextView(context).apply {
        text = value
        if (bold) setTypeface(typeface, Typeface.BOLD)
    }

    private fun logo(url: String): ImageView {
        val size = (24 * context.resources.displayMetrics.density).toInt()
        return ImageView(context).apply {
            layoutParams = LinearLayout.LayoutParams(size, size)
            Glide.with(this).load(url).into(this)
        }
    }
}
