package fb

import android.content.Context
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.service.voIpUtils.VoIPCallStatus

/**
 * Keeps the phone call state in preferences, so a receiver started in a fresh process still knows
 * the state of the call in progress.
 */
object CallStateStore {
    private const val PREFS = "call_state"
    private const val KEY = "state"

    private fun prefs() = MyAppIsland.instance?.getSharedPreferences(PREFS, Context.MODE_PRIVATE)

    /** The stored state, or null when none was saved yet. */
    fun savedState(): VoIPCallStatus? {
        val name = prefs()?.getString(KEY, null) ?: return null
        return try {
            VoIPCallStatus.valueOf(name)
        } catch (e: IllegalArgumentException) {
            null
        }
    }

    fun save(state: VoIPCallStatus) {
        prefs()?.edit()?.putString(KEY, state.name)?.apply()
    }
}
