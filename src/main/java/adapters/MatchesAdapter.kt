package adapters

import android.content.Context
import android.graphics.Typeface
import android.view.Gravity
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.recyclerview.widget.DiffUtil
import androidx.recyclerview.widget.ListAdapter
import androidx.recyclerview.widget.RecyclerView
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import models.MatchItem

/**
 * Rows of the baseball screen: one per game (live, upcoming, finished). The first row of each
 * league carries the league title; tapping it collapses or expands the league (reported through
 * onPageChanged with the league id). While the list holds games a last row offers "Manage
 * leagues" (onLeagueAction(true)) and "Reset" (onLeagueAction(false)).
 */
class MatchesAdapter(
    private val context: Context,
    private val listener: Listener,
    private val onMatchClicked: (MatchItem) -> Unit,
    private val onLeagueAction: (Boolean) -> Unit
) : ListAdapter<MatchItem, MatchesAdapter.RowHolder>(DIFF) {

    interface Listener {
        /** index: the league id; isForward: expand (true) or collapse; scrollFromBar: the league id. */
        fun onPageChanged(index: Int, isForward: Boolean, scrollFromBar: Int)
        fun onWeekChanged(startTimestamp: Long, isForward: Boolean)
        fun onDateSelected(timestamp: Long?)
    }

    class RowHolder(val root: LinearLayout) : RecyclerView.ViewHolder(root)

    private var selectedTimestamp: Long = System.currentTimeMillis()
    private val collapsed = mutableSetOf<Int>()

    fun submitItems(list: List<MatchItem>, onDone: () -> Unit) {
        val wasEmpty = currentList.isEmpty()
        submitList(list.toList()) {
            // The last row comes and goes with the games; the diff does not report it.
            if (wasEmpty != currentList.isEmpty()) notifyDataSetChanged()
            onDone()
        }
    }

    /** The day whose games show; upcoming games of other days show their date too. */
    fun setSelectedTimestamp(timestamp: Long) {
        selectedTimestamp = timestamp
        notifyDataSetChanged()
    }

    override fun getItemCount(): Int = currentList.size.let { if (it > 0) it + 1 else 0 }

    override fun getItemViewType(position: Int): Int = if (position >= currentList.size) 1 else 0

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
        if (position >= currentList.size) {
            root.addView(text("Manage leagues", bold = true).apply { setOnClickListener { onLeagueAction(true) } })
            root.addView(text("Reset").apply { setOnClickListener { onLeagueAction(false) } })
            return
        }
        val item = getItem(position)
        val firstOfLeague = position == 0 || getItem(position - 1).leagueId != item.leagueId
        if (firstOfLeague) {
            val isCollapsed = item.leagueId in collapsed
            root.addView(text("${item.leagueName} ${if (isCollapsed) "+" else "-"}", bold = true).apply {
                setOnClickListener {
                    if (isCollapsed) collapsed.remove(item.leagueId) else collapsed.add(item.leagueId)
                    listener.onPageChanged(item.leagueId, isCollapsed, item.leagueId)
                }
            })
        }
        val game = item.game
        val home = game.teams?.home
        val away = game.teams?.away
        val middle = when (item) {
            is MatchItem.Live -> "${away?.score ?: 0} - ${home?.score ?: 0}"
            is MatchItem.Finished -> "${away?.score ?: 0} - ${home?.score ?: 0}"
            is MatchItem.Upcoming -> startText(item.startMillis)
        }
        val row = LinearLayout(context).apply {
            orientation = LinearLayout.HORIZONTAL
            gravity = Gravity.CENTER_VERTICAL
        }
        row.addView(text(away?.team?.name ?: ""), LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        row.addView(text(middle, bold = true))
        row.addView(text(home?.team?.name ?: "").apply { gravity = Gravity.END }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        root.addView(row)
        val state = when (item) {
            is MatchItem.Live -> "${game.status?.detailedState ?: "Live"}${game.inning?.let { " - Inning $it" } ?: ""}"
            else -> game.status?.detailedState ?: ""
        }
        if (state.isNotEmpty()) root.addView(text(state))
        row.setOnClickListener { onMatchClicked(item) }
    }

    private fun startText(millis: Long): String {
        if (millis == 0L) return ""
        val start = Calendar.getInstance().apply { timeInMillis = millis }
        val selected = Calendar.getInstance().apply { timeInMillis = selectedTimestamp }
        val sameDay = start.get(Calendar.YEAR) == selected.get(Calendar.YEAR) &&
            start.get(Calendar.DAY_OF_YEAR) == selected.get(Calendar.DAY_OF_YEAR)
        val pattern = if (sameDay) "HH:mm" else "dd MMM HH:mm"
        return SimpleDateFormat(pattern, Locale.getDefault()).format(Date(millis))
    }

    private fun text(value: String, bold: Boolean = false) = TextView(context).apply {
        text = value
        if (bold) setTypeface(typeface, Typeface.BOLD)
    }

    companion object {
        private val DIFF = object : DiffUtil.ItemCallback<MatchItem>() {
            override fun areItemsTheSame(oldItem: MatchItem, newItem: MatchItem) = oldItem.matchId == newItem.matchId
            override fun areContentsTheSame(oldItem: MatchItem, newItem: MatchItem) = oldItem == newItem
        }
    }
}
