/*
 * Restyles the notification pager's adapter and submits a copy of the latest notification list.
 * Colors come from NotchController. Text sizes, font, accent color and the silent flag are each
 * computed on the IO dispatcher. The coroutine then suspends until the submitted list is applied.
 * After the list view settles, it resets the pager and dots to page 0. A non-animated refresh also
 * forces every item to rebind.
 */
package app.notch

import android.graphics.Color
import config.AdConfig
import app.util.BitMath
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlinx.coroutines.withContext

private suspend fun CoroutineScope.refreshRecyclerAdapter(animated: Boolean, adapter: Worker2) {
    // Animated refreshes wait 100 ms and others wait 400 ms before touching the views.
    kotlinx.coroutines.delay(if (animated) 100 else 400)
    val pager = NotchViewHolder.notifPager ?: return
    try {
        // If the pager's first child is not a RecyclerView, nothing is updated.
        val recyclerView = pager.getChildAt(0) as? androidx.recyclerview.widget.RecyclerView ?: return
        recyclerView.itemAnimator = null

        val colors =
            NotchController.getColors(true)

        adapter.backgroundColor = colors.first
        adapter.textColor = colors.second
            // The accent is the text color blended 45% toward gray, e.g. white: 255*0.55 +
            // 136*0.45 = 201, giving 0xFFC9C9C9.
            adapter.accentTextColor = withContext(Dispatchers.IO) { androidx.core.graphics.ColorUtils.blendARGB(colors.second, Color.GRAY, 0.45f) }
            adapter.silentMode = withContext(Dispatchers.IO) { SilentNotificationLambda(2, null).invokeSuspend(Result.success(Unit)) as Boolean }
            adapter.primaryTextSize = withContext(Dispatchers.IO) { notificationTitleSizeLoader() }
            adapter.secondaryTextSize = withContext(Dispatchers.IO) { NotifTextSizeLoader2()() }
            adapter.smallTextSize = withContext(Dispatchers.IO) { loadActionButtonSize() }
            adapter.fontName = withContext(Dispatchers.IO) { FontStyleLoader2.load() }
        
        // A black background with white text gets a fixed blue tint
        if (adapter.backgroundColor == Color.BLACK && adapter.textColor == Color.WHITE) {
            adapter.tintColor = Color.parseColor("#79A8FF")
        } else {
            adapter.tintColor = adapter.textColor
        }
        
        // The alpha value 38 is half the 76 used for the dots, about 15% of 255.
        adapter.buttonBackgroundColor = BitMath.withAlpha(adapter.tintColor, 38)
        adapter.dividerColor = BitMath.withAlpha(adapter.textColor, 38)
        
        NotchViewHolder.dotsIndicator?.let {
            it.setDotColor(BitMath.withAlpha(adapter.textColor, 76)) // 30% opacity for inactive dots
            it.setSelectedDotColor(adapter.textColor)
        }

        // Each item is copied with copy(). A missing list submits an empty one.
        val safeList = MyAccesibilityService.latestNotificationList?.map { it.copy() } ?: emptyList()
        AdConfig.log(MyAccesibilityService.context, "Notch", "RefreshAdapter_SubmitStart")
        // Suspends until the submitList commit callback runs. The isActive check avoids resuming a
        // continuation that was already cancelled.
        suspendCancellableCoroutine<Unit> { cont ->
            adapter.submitList(safeList) {
                if (cont.isActive) cont.resume(Unit, {})
            }
        }
        AdConfig.log(MyAccesibilityService.context, "Notch", "RefreshAdapter_SubmitEnd")

        // With nothing to show, the pager position and dots are left as they were.
        if (safeList.isEmpty()) return
        kotlinx.coroutines.delay(150)

        // Wait until item animations and layout have settled, at most maxWait ms
        var elapsed = 0L
        val maxWait = 800L
        while (true) {
            // Polls every 20 ms. After 40 busy checks elapsed reaches 800, so the wait stops
            // there.
            val isAnim = recyclerView.isAnimating || (recyclerView.itemAnimator?.isRunning == true) || recyclerView.isComputingLayout
            if (!isAnim) break
            if (elapsed >= maxWait) break
            kotlinx.coroutines.delay(20)
            elapsed += 20
        }

        // Once settled, the pager goes back to the first page.
        recyclerView.post { pager.setCurrentItem(0, false) }
        NotchViewHolder.dotsIndicator?.let { it.setDotCount(safeList.size); it.setCurrentPosition(0) }
        
        if (!animated) {
            // The pages are rebound with the new style, since equal items are not redrawn by the submit.
            recyclerView.postDelayed({ adapter.notifyItemRangeChanged(0, adapter.itemCount) }, 150)
        }
    } catch (e: Exception) {
        e.printStackTrace()
    }
}
