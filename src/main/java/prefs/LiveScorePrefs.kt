package prefs

import android.content.Context
import app.keywords.AppPrefs
import app.keywords.PreferenceStore

/**
 * Live hockey settings and the access checks of its switch. Premium comes from the stored
 * purchases in AppPrefs; free and reward access are stored grants, none given by default.
 */
object LiveScorePrefs {

    fun isLiveHockeyEnabled(context: Context?): Boolean = PreferenceStore.getBoolean(context, "key_live_hockey", false)
    fun setLiveHockeyEnabled(context: Context?, value: Boolean) = PreferenceStore.putBoolean(context, "key_live_hockey", value)

    fun saveLiveHockeyMatchIds(context: Context?, ids: List<String>) =
        PreferenceStore.putString(context, "key_live_hockey_match_ids", ids.joinToString(","))

    fun isPremiumUser(context: Context?): Boolean = AppPrefs.isPremium(context)
    fun isSubscriptionActive(context: Context?): Boolean = AppPrefs.isSubscribed(context)

    /** (a free use is left, access was earned by watching a reward). */
    fun getFreeAccessState(context: Context?): Pair<Boolean, Boolean> = Pair(
        PreferenceStore.getBoolean(context, "key_live_score_free_access", false),
        PreferenceStore.getBoolean(context, "key_live_score_reward_access", false)
    )

    /** The free use is spent once live hockey is switched on with it. */
    fun consumeFreeAccess(context: Context?) =
        PreferenceStore.putBoolean(context, "key_live_score_free_access", false)
}
