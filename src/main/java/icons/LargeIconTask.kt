package icons

import android.graphics.drawable.Icon
import app.notch.NotchViewHolder
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope
import kotlin.coroutines.Continuation

/**
 * Main-thread step of a navigation notification whose text has no fixed turn icon: the
 * notification's large icon (the maps app draws the turn arrow there) becomes the direction image
 * of the small and the expanded map views. A null icon clears them.
 */
class LargeIconTask(
    private val icon: Icon?,
    private val completion: Continuation<Any?>?,
) : suspend (CoroutineScope) -> Any? {
    override suspend fun invoke(scope: CoroutineScope): Any? {
        MyAccesibilityService.imgDirection?.setImageIcon(icon)
        NotchViewHolder.directionImg?.setImageIcon(icon)
        return Unit
    }
}
