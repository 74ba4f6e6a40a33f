package aaaaaaaaaaaaaaaaa

import android.content.Context

/**
 * Call-back reminders set from the call end screen, kept per phone number as a set of alarm ids.
 */
object CallReminderStore {
    private const val PREFS = "call_reminders"

    /** Forgets reminder [id] of [phone]; the number's entry goes once it has no reminders left. */
    fun removeReminder(context: Context, phone: String, id: Int) {
        val prefs = context.getSharedPreferences(PREFS, Context.MODE_PRIVATE)
        val ids = prefs.getStringSet(phone, null)?.toMutableSet() ?: return
        ids.remove(id.toString())
        if (ids.isEmpty()) {
            prefs.edit().remove(phone).apply()
        } else {
            prefs.edit().putStringSet(phone, ids).apply()
        }
    }
}
