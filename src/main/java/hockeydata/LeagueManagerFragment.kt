package hockeydata

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.ImageButton
import android.widget.LinearLayout
import android.widget.ScrollView
import androidx.lifecycle.lifecycleScope
import com.google.android.material.bottomsheet.BottomSheetDialogFragment
import com.zentenix.notchscreenview.liveScore.hockey.model.HockeyLeague
import kotlinx.coroutines.launch
import za.LeagueOrderItem

/**
 * League manager of the hockey screen: every known league with a shown/hidden tick and a button
 * moving it up. The order and states are saved when the sheet closes; then the dismiss callback
 * runs.
 */
class LeagueManagerFragment : BottomSheetDialogFragment() {

    private var onDismissed: (() -> Unit)? = null
    private val order = mutableListOf<HockeyLeague>()
    private val shown = mutableMapOf<String, Boolean>()
    private var listView: LinearLayout? = null

    fun setOnDismissed(callback: () -> Unit) {
        onDismissed = callback
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val repository = RepositoryProvider.getRepository(requireContext())
        order.clear()
        order.addAll(repository.leagues())
        order.forEach { shown[it.leagueId] = it.leagueState == 0 }
        val list = LinearLayout(requireContext()).apply { orientation = LinearLayout.VERTICAL }
        listView = list
        render()
        return ScrollView(requireContext()).apply { addView(list) }
    }

    private fun render() {
        val list = listView ?: return
        list.removeAllViews()
        order.forEachIndexed { index, league ->
            val row = LinearLayout(list.context).apply {
                orientation = LinearLayout.HORIZONTAL
                gravity = Gravity.CENTER_VERTICAL
            }
            row.addView(CheckBox(list.context).apply {
                text = league.leagueName
                isChecked = shown[league.leagueId] == true
                setOnCheckedChangeListener { _, checked -> shown[league.leagueId] = checked }
            }, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
            if (index > 0) {
                row.addView(ImageButton(list.context).apply {
                    setImageResource(android.R.drawable.arrow_up_float)
                    setOnClickListener {
                        order.add(index - 1, order.removeAt(index))
                        render()
                    }
                })
            }
            list.addView(row)
        }
    }

    override fun onDismiss(dialog: android.content.DialogInterface) {
        val context = context?.applicationContext
        if (context != null) {
            val entries = order.map { LeagueOrderItem.Entry(it.leagueId, it.leagueName, it.leagueLogo, shown[it.leagueId] != false) }
            val callback = onDismissed
            activity?.lifecycleScope?.launch {
                RepositoryProvider.getRepository(context).saveLeagueOrder(context, entries)
                callback?.invoke()
            } ?: callback?.invoke()
        } else {
            onDismissed?.invoke()
        }
        super.onDismiss(dialog)
    }
}
