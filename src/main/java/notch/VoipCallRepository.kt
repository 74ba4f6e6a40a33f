package notch

import android.content.Context
import android.view.View
import app.notch.AudioManagerHolder
import app.notch.NotchViews
import app.notch.hideSmallOtherCallGroup
import app.callhistory.CallDao
import app.notch.VoipCallStateHandler
import com.zentenix.notchscreenview.db.CallDatabase
import com.zentenix.notchscreenview.notificationListenerService.callvoipservices.voipenums.VoIPCallAppsEnum
import com.zentenix.notchscreenview.notificationListenerService.callvoipservices.voipenums.VoIPCallStatusEnum
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Where VoIP call states read from the calling apps' notifications reach the island, plus the call
 * database handles the VoIP jobs open lazily.
 */
object VoipCallRepository {

    @JvmField var callDatabase: CallDatabase? = null
    @JvmField var callDao: CallDao? = null

    /**
     * Hands a new state of [app]'s call to the island. A ringing call shows as initiated, a running
     * one (ongoing or active) as started; an ended call releases the island's call owner and leaves
     * the island.
     */
    suspend fun updateCallStatus(context: Context, app: VoIPCallAppsEnum, status: VoIPCallStatusEnum) {
        val islandStatus = when (status) {
            VoIPCallStatusEnum.INCOMING -> VoIPCallStatusEnum.CALL_INITIATED
            VoIPCallStatusEnum.ONGOING, VoIPCallStatusEnum.ACTIVE -> VoIPCallStatusEnum.CALL_STARTED
            else -> status
        }
        withContext(Dispatchers.Main) {
            val shown = AudioManagerHolder.currentApp == app
            VoipCallStateHandler(context, islandStatus == VoIPCallStatusEnum.CALL_ENDED, app, islandStatus).run()
            // The call that is answered or ended takes its ringing view off the island, an ended
            // one its running view too.
            if (islandStatus != VoIPCallStatusEnum.CALL_INITIATED && shown) {
                NotchViews.otherCallLayout?.visibility = View.GONE
                NotchViews.weatherVisibility = View.GONE
                if (islandStatus == VoIPCallStatusEnum.CALL_ENDED) hideSmallOtherCallGroup(true)
            }
        }
    }
}
