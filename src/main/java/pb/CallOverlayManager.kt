package pb

import android.content.Context
import app.notch.hideAlarmCardGroup
import app.notch.hideSmallOtherCallGroup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/** Takes the phone call layouts off the island when the call ends. */
object CallOverlayManager {
    /** The expanded (ringing) call card. */
    fun hideIncomingOverlay(context: Context) {
        CoroutineScope(Dispatchers.Main).launch { hideAlarmCardGroup(true) }
    }

    /** The small in-call layout. */
    fun hideOngoingOverlay(context: Context) {
        CoroutineScope(Dispatchers.Main).launch { hideSmallOtherCallGroup(true) }
    }
}
