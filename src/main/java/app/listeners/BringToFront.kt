package app.listeners

import android.app.Activity
import android.content.Intent

/**
 * Brings [activity]'s own screen back over the system settings page the user went to, reusing the
 * existing instance.
 */
internal fun bringToFront(activity: Activity) {
    try {
        val intent = Intent(activity, activity.javaClass)
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT or Intent.FLAG_ACTIVITY_SINGLE_TOP)
        activity.startActivity(intent)
    } catch (_: Exception) {
    }
}
