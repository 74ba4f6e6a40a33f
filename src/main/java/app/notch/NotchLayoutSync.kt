package app.notch

import android.content.Context
import com.zentenix.notchscreenview.service.MyAccesibilityService

/** Copies the current view visibilities into the flags the notch checks read. */
object NotchLayoutSync {

    fun sync(context: Context) {
        MyAccesibilityService.layoutCollapsed?.let { MyAccesibilityService.layoutCollapsed_visibility = it.visibility }
        MyAccesibilityService.back2SmallRoundNotif?.let { MyAccesibilityService.back2SmallRoundNotif_visibility = it.visibility }
        MyAccesibilityService.back3SmallRoundMusic?.let { MyAccesibilityService.back3SmallRoundMusic_visibility = it.visibility }
    }
}
