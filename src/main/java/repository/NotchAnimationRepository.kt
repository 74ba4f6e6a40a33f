package repository

import app.keywords.BatteryAnimations
import com.zentenix.notchscreenview.Models.BatteryNotchModel

/** The charging notch animations, looked up by id. */
object NotchAnimationRepository {

    /** The model with [id] (ids match the positions in BatteryAnimations.animations), or null. */
    fun getBatteryNotchModel(id: Int): BatteryNotchModel? =
        BatteryAnimations.animations.firstOrNull { it.id == id }
}
