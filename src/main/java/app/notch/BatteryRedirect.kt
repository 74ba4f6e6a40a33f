package app.notch

import android.content.Context
import android.content.Intent
import com.zentenix.notchscreenview.activity.MainActivity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Deferred step after an island button press. Kinds 5 (feature highlight press) and 7 (welcome
 * "customize") open the app's main screen; kind 6 (after the music app was opened) folds the
 * music island away.
 */
class BatteryRedirect(private val context: Context, private val kind: Int) : Runnable {
    override fun run() {
        when (kind) {
            5, 7 -> try {
                val intent = Intent(context, MainActivity::class.java).apply {
                    addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                }
                context.startActivity(intent)
            } catch (e: Exception) {
            }
            6 -> CoroutineScope(Dispatchers.Main).launch { NotchLayoutAnimator.showMusicLayout("Hide") }
        }
    }
}
