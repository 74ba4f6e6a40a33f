/*
 * Implements the ViewDragHelper.Callback through which a child of SlidingPaneLayout is dragged
 * horizontally. Capture and edge callbacks go ahead only when canDragPanel allows it, and that
 * check reads lockMode, k and d(). While the child moves, its left is clamped into a span j wide
 * that starts after padding and margin. The span is mirrored when c() is true, and every new
 * position is stored in h as that distance divided by j. On release a target left is chosen from
 * velocity or h and handed to q.s, and once q.a reads 0 the listeners in o are enabled or disabled
 * depending on whether h equals 1.
 */
package androidx.slidingpanelayout.widget

import android.view.View
import androidx.customview.widget.ViewDragHelper
import androidx.preference.o_2
import kotlin.math.max
import kotlin.math.min

class f_2(
  @JvmField val slidingPaneLayout: SlidingPaneLayout,
) : ViewDragHelper.Callback() {

  override fun tryCaptureView(child: View, pointerId: Int): Boolean {
    // Capture is refused outright when canDragPanel is false; otherwise the child's own
    // LayoutParams.b decides, so only children whose params set b can be dragged.
    if (!canDragPanel()) return false

    val layoutParams = child.layoutParams as SlidingPaneLayout.LayoutParams
    return layoutParams.b
  }

  override fun onEdgeTouched(edgeFlags: Int, pointerId: Int) {
    if (!canDragPanel()) return

    // Edge touches and edge drag starts both hand the pointer and g to q.c, behind the same
    // canDragPanel gate.
    with(slidingPaneLayout) { q.c(pointerId, g) }
  }

  override fun onEdgeDragStarted(edgeFlags: Int, pointerId: Int) {
    if (!canDragPanel()) {
      return
    }

    with(slidingPaneLayout) { q.c(pointerId, g) }
  }

  override fun onViewDragStateChanged(state: Int) {
    with(slidingPaneLayout) {
      val listeners = o
      // Nothing changes until q.a reads 0; then an h of exactly 1f disables every listener in o
      // and clears r, and any other h enables them and sets r.
      if (q.a != 0) {
        return
      }
      if (h == 1f) {
        g(g)
        for (listener in listeners) {
          (listener as o_2).isEnabled = false
        }
        sendAccessibilityEvent(32)
        r = false
      } else {
        for (listener in listeners) {
          (listener as o_2).isEnabled = true
        }
        sendAccessibilityEvent(32)
        r = true
      }
    }
  }

  override fun onViewCaptured(capturedChild: View, activePointerId: Int) {
    for (i in 0 until slidingPaneLayout.childCount) {
      val child = slidingPaneLayout.getChildAt(i)
      if (child.visibility == View.INVISIBLE) {
        child.visibility = View.VISIBLE
      }
    }
  }

  override fun onViewPositionChanged(changedView: View, left: Int, top: Int, dx: Int, dy: Int) {
    with(slidingPaneLayout) {
      // With no g the value is reset to 0 and only invalidate runs.
      if (g == null) {
        h = 0f
      } else {
        val isLayoutRtl = c()
        val layoutParams = g.layoutParams as SlidingPaneLayout.LayoutParams
        val childWidth = g.width
        var newStart = left
        // Mirrors left into a distance from the right edge: width 1000, child width 600 and left
        // 100 give newStart 300, so h = (300 - paddingStart) / j.
        if (isLayoutRtl) newStart = width - newStart - childWidth
        val paddingStart =
          if (isLayoutRtl) paddingRight + layoutParams.rightMargin else paddingLeft + layoutParams.leftMargin
        h = (newStart - paddingStart).toFloat() / j
        if (l != 0) e(h)
        for (listener in o) {
          // the registered callbacks have no work to do while the panel slides
          listener as o_2
        }
      }
      invalidate()
    }
  }

  override fun onViewReleased(releasedChild: View, xvel: Float, yvel: Float) {
    val value = releasedChild.layoutParams as SlidingPaneLayout.LayoutParams

    var left: Int
    with(slidingPaneLayout) {
      if (c()) {
        var startToLeft = paddingRight + value.rightMargin
        // Velocity toward the end, or zero velocity with h above 0.5, adds j; in the other branch
        // paddingLeft 10, margin 0, j 300, xvel 0 and h 0.6 give left 310, while h 0.4 gives 10.
        if (xvel < 0 || xvel == 0f && h > 0.5f) {
          startToLeft += j
        }

        val childWidth = g.width
        left = width - startToLeft - childWidth
      } else {
        left = paddingLeft + value.leftMargin
        if (xvel > 0 || xvel == 0f && h > 0.5f) {
          left += j
        }
      }
      q.s(left, releasedChild.top)
      invalidate()
    }
  }

  override fun clampViewPositionHorizontal(child: View, left: Int, dx: Int): Int {
    with(slidingPaneLayout) {
      val layoutParams = g.layoutParams as SlidingPaneLayout.LayoutParams
      // One branch keeps left between startBound - j and startBound, the other between startBound
      // and startBound + j (for example 10 and 310, so a left of 400 becomes 310).
      return if (c()) {
        val startBound = width - (paddingRight + layoutParams.rightMargin + g.width)
        val endBound = startBound - j
        max(min(left, startBound), endBound)
      } else {
        val startBound = paddingLeft + layoutParams.leftMargin
        val endBound = startBound + j
        min(max(left, startBound), endBound)
      }
    }
  }

  override fun clampViewPositionVertical(child: View, top: Int, dy: Int) = child.top

  /**
   * Returns the same j used as the clamp span, so the reported range matches how far the child can
   * actually move.
   */
  override fun getViewHorizontalDragRange(child: View) = slidingPaneLayout.j

  fun canDragPanel(): Boolean {
    // lock modes: 1 locked open, 2 locked closed, 3 locked
    with(slidingPaneLayout) {
      // Also false when k is true, when lockMode is 1 while d() is true, or when lockMode is 2
      // while d() is false.
      return (!k &&
        lockMode != 3 &&
          (!d() || lockMode != 1) &&
          (d() || lockMode != 2))
    }
  }
}
