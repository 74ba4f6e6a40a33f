/*
 * Runs as a suspend block: it checks ServiceStatusChecker on IO, then, on the caller's dispatcher,
 * shows the small round notification view when the check passes. It also hides the notification
 * counter once the list is empty. Each change to a view is mirrored in its MyAccesibilityService
 * visibility field, so the two stay in step.
 */
package app.notch

import android.view.View
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout
import kotlin.coroutines.Continuation
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

class VisibilityUpdateLambda(arity: Int, completion: Continuation<Any?>?) :
    suspend (CoroutineScope) -> Unit {

    override suspend fun invoke(scope: CoroutineScope) {
        val importantNotif = withContext(Dispatchers.IO) { ServiceStatusChecker().check() }

        if (importantNotif) {
            val back2SmallRoundNotif = MyAccesibilityService.back2SmallRoundNotif as? FlexibleRelativeLayout
            if (back2SmallRoundNotif != null) {
                FlexibleRelativeLayout.refreshStyle(back2SmallRoundNotif)
            }
            MyAccesibilityService.back2SmallRoundNotif?.visibility = View.VISIBLE
            MyAccesibilityService.back2SmallRoundNotif_visibility = View.VISIBLE
        }

        // Hide the counter once there are no notifications left
        if ((MyAccesibilityService.latestNotificationList.isNullOrEmpty()) && MyAccesibilityService.txtNumberNotif2Round_visibility == View.VISIBLE) {
            MyAccesibilityService.txtNumberNotif2Round?.visibility = View.GONE
            MyAccesibilityService.txtNumberNotif2Round_visibility = View.GONE
        }
    }
}
