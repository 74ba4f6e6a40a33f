/*
 * Gathers nine toggle states, each read in turn on the IO dispatcher, and pairs them with the
 * ringer mode from the shared AudioManagerHolder. The mode is null when no audio manager is held.
 */
package app.notch

import android.content.Context
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class RingerStateCollector(private val context: Context) {

    suspend fun collect(): Pair<List<Boolean>, Int?> {
        // "13" marks the enabled hotspot state
        val hotspot = withContext(Dispatchers.IO) { AppUtils.getHotspotState(context) } == "13"
        val bt = withContext(Dispatchers.IO) { AppUtils.getBluetoothStatus(context) }
        val gps = withContext(Dispatchers.IO) { AppUtils.isGpsOn(context) }
        val torch = withContext(Dispatchers.IO) { AppUtils.isFlistOn() }
        val airPlane = withContext(Dispatchers.IO) { AppUtils.isAirPlaneModeOn(context) }
        val ringerEnable = withContext(Dispatchers.IO) { AppUtils.getRingAndVibrateState(context) }
        val rotate = withContext(Dispatchers.IO) { AppUtils.getAutoRotation(context) }
        val dnd = withContext(Dispatchers.IO) { AppUtils.getDndMode(context) }
        val wifi = withContext(Dispatchers.IO) { !AppUtils.isWiFiOn(context) }
        // The list's position is the only key to which state is which: hotspot, Bluetooth, GPS,
        // torch, airplane, ringer, rotation, DND, wifi.
        val states = listOf(hotspot, bt, gps, torch, airPlane, ringerEnable, rotate, dnd, wifi)
        return states to AudioManagerHolder.audioManager?.ringerMode
    }
}
