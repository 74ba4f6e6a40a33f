/*
 * Suspends the calling coroutine until VoipCallController.waitForAudio returns.
 */
package app.notch

import android.content.Context
import com.zentenix.notchscreenview.notificationListenerService.callvoipservices.voipenums.VoIPCallAppsEnum
import kotlinx.coroutines.CoroutineScope

internal suspend fun CoroutineScope.VoIPCallCheckLambda(
        app: VoIPCallAppsEnum,
        context: Context
    ) {
        VoipCallController.waitForAudio()
    }
