package ui

import android.app.Activity
import androidx.appcompat.app.AlertDialog
import fixtures.FixtureRepositoryFactory

/**
 * The baseball league manager: a checklist of the leagues of the loaded games (checked = shown).
 * OK saves the hidden leagues; onClosed runs whenever the dialog goes away.
 */
class ManageLeaguesHelper private constructor() {

    fun show(activity: Activity, onClosed: () -> Unit) {
        if (activity.isFinishing || activity.isDestroyed) return
        val repository = FixtureRepositoryFactory.getRepository(activity.applicationContext)
        val hidden = repository.hiddenLeagues(activity).toMutableSet()
        // Hidden leagues have no loaded games, so they are listed by id until shown again.
        val leagues = repository.knownLeagues().toMutableMap()
        hidden.filter { it !in leagues }.forEach { leagues[it] = "League $it" }
        val ids = leagues.keys.sorted()
        val names = ids.map { leagues[it] ?: it.toString() }.toTypedArray()
        val checked = ids.map { it !in hidden }.toBooleanArray()
        AlertDialog.Builder(activity)
            .setTitle("Manage leagues")
            .setMultiChoiceItems(names, checked) { _, which, isChecked -> checked[which] = isChecked }
            .setPositiveButton(android.R.string.ok) { _, _ ->
                repository.setHiddenLeagues(activity, ids.filterIndexed { i, _ -> !checked[i] }.toSet())
            }
            .setNegativeButton(android.R.string.cancel, null)
            .setOnDismissListener { onClosed() }
            .show()
    }

    companion object {
        val instance: ManageLeaguesHelper by lazy { ManageLeaguesHelper() }
    }
}
