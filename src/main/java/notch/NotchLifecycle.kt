package notch

import android.content.Context
import app.keywords.PreferenceStore
import app.notch.AutoHideState

/** Island on/off state and the time of its last media event, for the settings screens. */
object NotchLifecycle {

    /** Whether the island is switched on ("isIslandEnabled", off until enabled). */
    @JvmStatic
    fun isNotchEnabled(context: Context?): Boolean =
        PreferenceStore.getBoolean(context, "isIslandEnabled", false)

    /** Wall-clock time of the last media event; -1 while none happened. */
    var lastEventTime: Long
        get() = AutoHideState.lastEventTime
        set(value) {
            AutoHideState.lastEventTime = value
        }
}
