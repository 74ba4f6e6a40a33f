package ab

import android.content.Context
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.zentenix.notchscreenview.liveScore.hockey.model.HockeyLeague

/**
 * Saved hockey league settings: the league order with each league's shown/hidden state, the
 * selected live games and the grid column count.
 */
object LeagueStore {
    private const val PREFS = "hockey_league_store"
    private const val KEY_ORDER = "league_order"
    private const val KEY_SELECTED = "selected_match_ids"
    private const val KEY_COLUMNS = "column_count"
    private val gson = Gson()

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun saveLeagueOrder(context: Context, leagues: Map<String, HockeyLeague>) {
        prefs(context).edit().putString(KEY_ORDER, gson.toJson(leagues.values.toList())).apply()
    }

    fun loadLeagueOrder(context: Context): Map<String, HockeyLeague> {
        val json = prefs(context).getString(KEY_ORDER, null) ?: return emptyMap()
        return try {
            val list: List<HockeyLeague> = gson.fromJson(json, object : TypeToken<List<HockeyLeague>>() {}.type)
            list.sortedBy { it.leaguePosition }.associateBy { it.leagueId }
        } catch (_: Exception) {
            emptyMap()
        }
    }

    /** Column count of the league grid (1 to 3); 1 until set. */
    fun columnCount(context: Context): Int = prefs(context).getInt(KEY_COLUMNS, 1)

    fun loadSelectedIds(context: Context): List<String> =
        prefs(context).getString(KEY_SELECTED, "")!!.split(',').filter { it.isNotBlank() }

    fun saveSelectedIds(context: Context, ids: List<String>) {
        prefs(context).edit().putString(KEY_SELECTED, ids.joinToString(",")).apply()
    }
}
