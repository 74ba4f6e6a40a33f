/*
 * Base OnTouchListener that passes every touch event to a GestureDetector driven by
 * SwipeGestureListener, which calls back into this class; a subclass supplies the down, tap,
 * long-press, double-tap and left or right swipe handlers, while the top and bottom swipe hooks
 * here do nothing.
 */
package app.keywords

import android.content.Context
import android.view.GestureDetector
import android.view.MotionEvent
import android.view.View

abstract class SwipeTouchListener(context: Context) : View.OnTouchListener {
    private val gestureDetector: GestureDetector = GestureDetector(context, SwipeGestureListener(this))

    abstract fun onDown(e: MotionEvent?)
    abstract fun onLongPress(e: MotionEvent?)
    abstract fun onSingleTapConfirmed(e: MotionEvent?)
    abstract fun onSwipeLeft(width: Int)
    abstract fun onSwipeRight(width: Int)
    abstract fun onDoubleTap(e: MotionEvent?)

    fun onSwipeTop(height: Int){}
    fun onSwipeBottom(height: Int){}
    fun onScroll(e1: MotionEvent?, e2: MotionEvent?,distanceX: Float, distanceY: Float){}

    override fun onTouch(v: View, event: MotionEvent): Boolean {
        return gestureDetector.onTouchEvent(event)
    }

    companion object {
        private const val SWIPE_THRESHOLD = 100
        private const val SWIPE_VELOCITY_THRESHOLD = 5
    }
}
