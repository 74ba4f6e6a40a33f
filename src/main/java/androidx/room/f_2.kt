package androidx.room

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.HelpActivity
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Main-thread step run as a coroutine block (launch / withContext), picked by kind:
 * 5 restyles a visible island layout for the current display (NotchLayoutUpdater),
 * 9 shows the help screen's device key (selectedText) as its activation code (NotchCoroutine 12),
 * 10 hides the home premium icon once the device key unlocked premium (MainActivityCoroutine).
 * The other kinds built in the code (1, 7, 8) are on paths no running code starts and have no
 * body here.
 */
class f_2(private val target: Any?, completion: Continuation<*>?, private val kind: Int) : suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        when (kind) {
            5 -> FlexibleRelativeLayout.refreshStyle(target as FlexibleRelativeLayout)
            9 -> (target as HelpActivity).findViewById<TextView>(R.id.txtActivationCode)?.text = target.selectedText
            10 -> (target as MainActivity).findViewById<ImageView>(R.id.homePremiumIcon)?.visibility = View.GONE
            else -> Unit
        }
    }
}
