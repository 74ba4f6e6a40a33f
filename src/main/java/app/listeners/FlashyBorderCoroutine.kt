package app.listeners

import android.graphics.Color
import android.graphics.PorterDuff
import android.view.View
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.DisplayActivity
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope
import app.keywords.AppPrefs
import app.keywords.PreferenceStore
import app.notch.AnimationState

/**
 * Each invocation flips the stored flag and the icon. The color preview is refreshed in both
 * directions.
 */
class FlashyBorderCoroutine(val activity: DisplayActivity) : suspend (CoroutineScope) -> Unit {

    /** Toggles the flashy border and refreshes the running service view. */
    override suspend fun invoke(p1: CoroutineScope) {
        val m = activity

//toggle flashy border...
//->toggle icon
//->update shared prefs ON/OFF
//->update the running service view
        if (AppPrefs.isFlashyBorderEnabled(m)) {
            m.toggleIcon().setImageResource(R.drawable.off)
            AppPrefs.setFlashyBorderEnabled(m, false)
            m.colorOptionsLayout().setVisibility(View.INVISIBLE)
        } else {
            m.toggleIcon().setImageResource(R.drawable.on)
            AppPrefs.setFlashyBorderEnabled(m, true)
            m.colorOptionsLayout().setVisibility(View.VISIBLE)

            //check if Service already Started then Start FlashyBoarder Border Animation
            try {
                // The border animation is started only when enabling and only if the floating view
                // exists.
                if (MyAccesibilityService.mFloatingSmallView != null) {
                    AnimationState.startBorderAnimation()
                }
            } catch (ex: Exception) {
            }
        }


        //Retrive Color stored at pref then set color...
        val savedColorHex = PreferenceStore.getString(m, "flashyBorderColorKey", "#FFFFFF00")
        m.iconView().setColorFilter(
            Color.parseColor(savedColorHex),
            PorterDuff.Mode.SRC_IN
        )


        //Refresh the floating view when the service is running..
        try {
            // A refresh needs both a running service and an existing floating view.
            if (MyAccesibilityService.isServiceRunning()) {
                if (MyAccesibilityService.mFloatingSmallView != null) {
                    AnimationState.refreshBorder(m.applicationContext)
                }
            }
        } catch (ignored: Exception) {}
    }
}
