package helper

import android.app.Activity
import android.os.Build
import android.view.View
import android.view.WindowInsetsController

/** Screen setup shared by the settings screens. */
object ActivityHelper {

    /**
     * Dark status and navigation bar icons on the light edge-to-edge screen (insets controller
     * from API 30, decor-view flags before).
     */
    @JvmStatic
    fun setup(activity: Activity) {
        try {
            val window = activity.window ?: return
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                val light = WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or
                        WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                window.insetsController?.setSystemBarsAppearance(light, light)
            } else {
                @Suppress("DEPRECATION")
                window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                    View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
            }
        } catch (_: Exception) {
        }
    }
}
