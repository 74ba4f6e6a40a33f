package intents

import android.content.Context
import android.content.Intent

object IntentUtils {

    /** Starts the intent; true when it started, false when no activity could take it. */
    @JvmStatic
    fun tryStartActivity(context: Context, intent: Intent): Boolean {
        return try {
            context.startActivity(intent)
            true
        } catch (_: Exception) {
            false
        }
    }
}
