package compat

import android.app.ActivityOptions
import android.os.Build

/** Lets a PendingIntent sent with these options start an activity from the background (Android 14+). */
object ActivityOptionsHelper {

    @JvmStatic
    fun allowBackgroundActivityStart(options: ActivityOptions): ActivityOptions {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            options.setPendingIntentBackgroundActivityStartMode(ActivityOptions.MODE_BACKGROUND_ACTIVITY_START_ALLOWED)
        }
        return options
    }

    @JvmStatic fun applyOptions(options: ActivityOptions): ActivityOptions = allowBackgroundActivityStart(options)

    @JvmStatic fun withBackgroundActivityStartMode(options: ActivityOptions): ActivityOptions = allowBackgroundActivityStart(options)
}
