/*
 * Rescales the saved notch width, height and x position after the display metrics change, stores
 * the new values, then resizes and re-animates the overlay on the main thread and restyles the
 * visible flexible views. The old scale factors and base sizes are copied into otherviews before
 * refreshMetrics, so the size and position helpers get both the old and the new values. Moving
 * that copy after the refresh would lose the old ones. An exception anywhere ends the run
 * silently, and steps already done stay in place, for example preferences saved without the layout
 * update.
 */
package app.notch

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.view.View
import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlin.math.roundToInt

class NotchLayoutUpdater(
    private val context: Context,
    private val callback: (Any?, Any?, Any?) -> Unit,
){
    suspend fun run() {
        try {

                // Rescale the stored notch size and position to the current display
                val notchWidth = PreferenceStore.getInt(context, DimenUtils.baseWidth, "notchWidth")
                val notchHeight = PreferenceStore.getInt(context, DimenUtils.baseHeight, "notchHeight")
                val notchX = PreferenceStore.getInt(context, 0, "x_coordinate")
                // A snapshot taken before the refresh: 0 widthScale, 1 heightScale, 2 xScale, 3
                // baseWidth, 4 baseHeight, 5 baseX.
                val otherviews =
                    listOf(
                        DimenUtils.widthScale,
                        DimenUtils.heightScale,
                        DimenUtils.xScale,
                        DimenUtils.baseWidth.toFloat(),
                        DimenUtils.baseHeight.toFloat(),
                        DimenUtils.baseX.toFloat()
                    )
                // From here on, the DimenUtils fields hold the new metrics, while otherviews still
                // holds the old ones.
                DimenUtils.refreshMetrics()

                val updatedWidth = DimenUtils.computeSize(
                    notchWidth,
                    otherviews[0],
                    otherviews[3],
                    otherviews[2],
                    DimenUtils.widthScale,
                    DimenUtils.baseWidth,
                    DimenUtils.xScale
                )
                // Height gets the old width scale, the old base height and the old height scale,
                // together with the new width scale, base height and height scale.
                val updatedHeight = DimenUtils.computeSize(
                    notchHeight,
                    otherviews[0],
                    otherviews[4],
                    otherviews[1],
                    DimenUtils.widthScale,
                    DimenUtils.baseHeight,
                    DimenUtils.heightScale
                )

                val displayInfo = DimenUtils.displayInfo
                // The new x is worked out from the current display width and the old base x,
                // rounded to an Int.
                val updatedX = DimenUtils.computeX(
                    notchX,
                    displayInfo.width,
                    otherviews[5].roundToInt()

                )

                // The new values are saved before any view changes, so the read used for
                // animTargetWidth below sees the updated width.
                PreferenceStore.putInt(context, updatedWidth, "notchWidth")
                PreferenceStore.putInt(context, updatedHeight, "notchHeight")
                PreferenceStore.putInt(context, updatedX, "x_coordinate")




                // On a folded display the layout height grows by 1.45. For example, 100 becomes
                // 145, while the animation still gets the unscaled height.
                val expandedHeight = (updatedHeight * (if (displayInfo.isFolded()) 1.45f else 1f)).roundToInt()

                withContext(Dispatchers.Main) {
                    LayoutResizeLambda(
                        updatedWidth,
                        expandedHeight,
                        context,
                        updatedX
                    )
                }


                // The animation target is at least 1.25 times the base width. With a base of 200
                // and a stored width of 300, the target is 300. With a stored width of 220, it is
                // 250.
                val animTargetWidth =
                    maxOf((DimenUtils.baseWidth * 1.25).toInt(), PreferenceStore.getInt(context, DimenUtils.baseWidth, "notchWidth"))

                withContext(Dispatchers.Main) {

                    OverlayAnimationCoroutine(
                        callback,
                        updatedWidth,
                        updatedHeight,
                        updatedX,
                        context,
                        animTargetWidth,
                        expandedHeight
                    ).invoke()
                }

                // Only visible FlexibleRelativeLayout views are restyled. Each restyle is posted
                // to the main looper, so this loop doesn't wait for it.
                NotchController.flexibleViews.keys.forEach { view ->
                    if (view?.visibility == View.VISIBLE && view is FlexibleRelativeLayout) {
                        Handler(Looper.getMainLooper()).post { FlexibleRelativeLayout.refreshStyle(view) }
                    }
                }

                // Pending views are restyled the same way, each in a new main-dispatcher
                // coroutine.
                NotchController.pendingViews.forEach { view ->
                    if (view?.visibility == View.VISIBLE && view is FlexibleRelativeLayout) {
                        CoroutineScope(Dispatchers.Main).launch { FlexibleRelativeLayout.refreshStyle(view) }
                    }
                }

        } catch (_: Exception) {
        }
    }
}
