package app.call.notification

import android.content.Context
import app.notch.AudioManagerHolder
import app.notch.NotificationTextHelper
import com.zentenix.notchscreenview.service.FloatingCallScreeningService
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope

// Shows the ongoing call for the screened number, then sets the muted flag and refreshes.
class OngoingCallCoroutine(
    val context: Context,
    @Suppress("UNUSED_PARAMETER") completion: Continuation<Any?>?
) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val num = FloatingCallScreeningService.schemeSpecificPart

        AudioManagerHolder.showCallInfo(
            context,
            num,
            "ongoing call"
        )

        // These run only after showCallInfo has completed.
        NotificationTextHelper.isMuted = true

        AudioManagerHolder.refresh()
    }
}
