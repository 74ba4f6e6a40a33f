package edgetoedge

import androidx.activity.ComponentActivity
import androidx.activity.enableEdgeToEdge as enableEdgeToEdgeImpl

/** Lets an activity draw behind the status and navigation bars, with bar colours chosen by the theme. */
object EdgeToEdgeHelper {

    @JvmStatic
    fun enable(activity: ComponentActivity) {
        activity.enableEdgeToEdgeImpl()
    }

    @JvmStatic fun apply(activity: ComponentActivity) = enable(activity)

    @JvmStatic fun enableEdgeToEdge(activity: ComponentActivity) = enable(activity)
}

/** Function form of EdgeToEdgeHelper.enable. */
fun enableEdgeToEdge(activity: ComponentActivity) = EdgeToEdgeHelper.enable(activity)
