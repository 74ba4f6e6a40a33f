package ui

import android.app.Activity
import helper.ActivityHelper

object SystemBarsHelper {

    /** Bar icons to suit the theme after edge-to-edge: dark on a light theme, light at night. */
    @JvmStatic
    fun applyColors(activity: Activity) = ActivityHelper.setup(activity)
}
