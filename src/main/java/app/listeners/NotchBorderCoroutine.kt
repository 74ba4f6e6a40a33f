/*
 * Suspending block that performs one notch-border preference action chosen by routingKey. Keys 1,
 * 2, 5 and 6 store true or false for the normal or big border flag through the application context
 * and return Unit. Keys 3 and 7 read a colour string through the activity, defaulting to
 * #FFFF00FF, and keys 4 and 8 return the flags, defaulting to false. Key 0 and any unlisted key
 * call M on the activity.
 */
package app.listeners

import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.activity.DisplayActivity
import kotlinx.coroutines.CoroutineScope

class NotchBorderCoroutine(
    val activity: DisplayActivity, // Captured reference to Activity
    val routingKey: Int
) : suspend (CoroutineScope) -> Any? {

    /** Form used where a continuation slot is passed along (always null). */
    constructor(activity: DisplayActivity, completion: Any?, routingKey: Int) : this(activity, routingKey)

    /**
     * The scope is not used, so the result depends only on routingKey.
     */
    override suspend fun invoke(scope: CoroutineScope): Any? = invokeSuspend(Unit)

    private fun invokeSuspend(result: Any?): Any? {
        val activityContext = activity.applicationContext
        val prefs = PreferenceStore.prefs
        val target = activity

        when (routingKey) {
            0 -> {
                target.M()
            }
            1 -> {
                PreferenceStore.putBoolean(activityContext, "isNotchBorderEnabled", true)
            }
            2 -> {
                PreferenceStore.putBoolean(activityContext, "isNotchBorderEnabled", false)
            }
            3 -> {
                return PreferenceStore.getString(target, "notchBorderColorKey", "#FFFF00FF")
            }
            4 -> {
                return PreferenceStore.getBoolean(activityContext, "isNotchBorderEnabled", false)
            }
            5 -> {
                PreferenceStore.putBoolean(activityContext, "isBigNotchBorderEnabled", true)
            }
            6 -> {
                PreferenceStore.putBoolean(activityContext, "isBigNotchBorderEnabled", false)
            }
            7 -> {
                return PreferenceStore.getString(target, "notchExpandedBorderColorKey", "#FFFF00FF")
            }
            8 -> {
                return PreferenceStore.getBoolean(activityContext, "isBigNotchBorderEnabled", false)
            }
            else -> {
                target.M()
            }
        }
        return Unit
    }
}
