package mb

import android.content.Context

/**
 * Live hockey settings of the notch: games the user skipped, whether the live games are shown in
 * order (all live games of shown leagues), the single selected game and the leagues kept in the
 * upcoming list (the shown ones of the saved league order).
 */
object LiveScoreSettings {
    private const val PREFS = "hockey_live_settings"

    private fun prefs(context: Context) = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    fun skippedMatchIds(context: Context): Set<String> =
        prefs(context).getStringSet("skipped_match_ids", emptySet()) ?: emptySet()

    fun setSkippedMatchIds(context: Context, ids: Set<String>) {
        prefs(context).edit().putStringSet("skipped_match_ids", ids).apply()
    }

    fun isOrderEnabled(context: Context): Boolean = prefs(context).getBoolean("order_enabled", true)

    fun selectedMatchId(context: Context): String = prefs(context).getString("selected_match_id", "") ?: ""

    /** Leagues shown in the saved league order (state 0). */
    fun visibleLeagueIds(context: Context): Set<String> =
        ab.LeagueStore.loadLeagueOrder(context).values.filter { it.leagueState == 0 }.map { it.leagueId }.toSet()
}
