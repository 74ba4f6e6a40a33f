/*
 * Turns GestureDetector callbacks into calls on a SwipeTouchListener: downs, long presses, taps
 * and double taps are forwarded, and scrolls are cut into 40-pixel steps per axis. onDown records
 * the touch origin; each onScroll measures the distance from it on each axis and, when the step
 * count changes, reports the signed count through onSwipeBottom/onSwipeTop or
 * onSwipeRight/onSwipeLeft. Two flags per axis remember the current direction, and when the finger
 * turns back the origin moves to the turning point so counting restarts at zero.
 */
package app.keywords

import android.view.GestureDetector
import android.view.MotionEvent
import kotlin.math.ceil

internal class SwipeGestureListener(private val swipeHandler: SwipeTouchListener) : GestureDetector.SimpleOnGestureListener() {

    /**
     * Armed marks movement toward negative values (up or left) and reverse toward positive values
     * (down or right); onScroll swaps them and moves the origin when the direction flips.
     */
    private var horizontalSwipeArmed = false
    private var horizontalSwipeReverse = false
    private var verticalSwipeArmed = false
    private var verticalSwipeReverse = false
    /**
     * True until the first nonzero step on that axis sets its direction flag.
     */
    private var horizontalFirstStep = true
    private var verticalFirstStep = true

    /**
     * Last reported step count per axis; a callback fires only when the new count differs from it.
     */
    private var lastHorizontalStep = 0
    private var lastVerticalStep = 0
    private var horizontalDelta: Long = 0
    private var verticalDelta: Long = 0
    private var previousHorizontalDelta: Long = 0
    private var previousVerticalDelta: Long = 0
    private var startX: Float = 0.0f
    private var startY: Float = 0.0f

    companion object {
        /**
         * Pixels per step: a delta of 85 gives 85/40 = 2 steps, and -45 gives -1 because Long
         * division truncates toward zero.
         */
        private const val stepSize = 40
    }


    override fun onDown(event: MotionEvent): Boolean {
        startX = event.x
        startY = event.y
        verticalFirstStep = true // reset so the next vertical move sets it again
        swipeHandler.onDown(event)
        // Returning true lets the detector, and through it the view's touch listener, claim the
        // gesture so move and up events keep arriving.
        return true
    }

    override fun onLongPress(event: MotionEvent) {
        swipeHandler.onLongPress(event)
    }

    override fun onDoubleTap(event: MotionEvent): Boolean {
        swipeHandler.onDoubleTap(event)
        return true
    }

    override fun onSingleTapConfirmed(e: MotionEvent): Boolean {
        return true
    }

    override fun onSingleTapUp(event: MotionEvent): Boolean {
        // Taps are reported when the finger lifts instead of after the double-tap timeout, so the
        // handler also hears the first tap of a double tap; onSingleTapConfirmed above reports
        // nothing.
        swipeHandler.onSingleTapConfirmed(event)
        return true
    }

    override fun onScroll(
        e1: MotionEvent?,
        e2: MotionEvent,
        distanceX1: Float,
        distanceY1: Float
    ): Boolean {
        try {
            try {
                this.previousVerticalDelta = this.verticalDelta
                this.verticalDelta = ceil((e2.y - startY)).toLong()
                // Example: origin 100, finger at 190 gives delta 90 and onSwipeBottom(2), which
                // sets reverse; moving back to 170 drops delta to 70, so the origin becomes 170
                // and delta 0; reaching 120 then gives -50 and onSwipeTop(-1).
                if (this.previousVerticalDelta < this.verticalDelta && this.verticalSwipeArmed) {
                    this.verticalSwipeReverse = true
                    this.verticalSwipeArmed = false
                    this.startY = e2.y
                    this.verticalDelta = ceil((e2.y - startY)).toLong()
                } else if (this.previousVerticalDelta > this.verticalDelta && this.verticalSwipeReverse) {
                    this.verticalSwipeArmed = true
                    this.verticalSwipeReverse = false
                    this.startY = e2.y
                    this.verticalDelta = ceil((e2.y - startY)).toLong()
                }
            } catch (ignored: java.lang.Exception) {
                return true
            }

            try {
                // The == 0 test allows a new count to be taken after a count of zero; if the new
                // count is also zero, neither branch below fires and nothing is reported.
                if (this.lastVerticalStep != ((this.verticalDelta / stepSize).toInt()) || this.lastVerticalStep == 0) {
                    this.lastVerticalStep = (this.verticalDelta / stepSize).toInt()
                    if (this.lastVerticalStep > 0) {
                        if (this.verticalFirstStep) {
                            this.verticalFirstStep = false
                            this.verticalSwipeReverse = true
                        }
                        // The value passed is the total step count since the origin, not the
                        // change since the last call; top and left receive negative counts.
                        this.swipeHandler.onSwipeBottom(this.lastVerticalStep)
                    } else if (this.lastVerticalStep < 0) {
                        if (this.verticalFirstStep) {
                            this.verticalFirstStep = false
                            this.verticalSwipeArmed = true
                        }
                        this.swipeHandler.onSwipeTop(this.lastVerticalStep)
                    }
                }
            } catch (ignored: Exception) {
                return true
            }


            // horizontal state machine
            try {
                this.previousHorizontalDelta = this.horizontalDelta
                this.horizontalDelta = ceil((e2.x - startX)).toLong()
                if (this.previousHorizontalDelta < this.horizontalDelta && this.horizontalSwipeArmed) {
                    this.horizontalSwipeReverse = true
                    this.horizontalSwipeArmed = false
                    this.startX = e2.x
                    this.horizontalDelta = ceil((e2.x - startX)).toLong()
                } else if (this.previousHorizontalDelta > this.horizontalDelta && this.horizontalSwipeReverse) {
                    this.horizontalSwipeArmed = true
                    this.horizontalSwipeReverse = false
                    this.startX = e2.x
                    this.horizontalDelta = ceil((e2.x - startX)).toLong()
                }
            } catch (ignored: java.lang.Exception) {
                return true
            }

            // Same step rule as the vertical axis, but outside an inner try, so an exception here
            // is caught by the outer handler.
            if (lastHorizontalStep != ((horizontalDelta / stepSize)).toInt() || lastHorizontalStep == 0) {
                this.lastHorizontalStep =
                    (horizontalDelta / stepSize).toInt()
                if (lastHorizontalStep > 0) {
                    if (horizontalFirstStep) {
                        horizontalFirstStep = false

                        horizontalSwipeReverse = true

                    }
                    swipeHandler.onSwipeRight(lastHorizontalStep)
                } else if (lastHorizontalStep < 0) {
                    if (horizontalFirstStep) {
                        horizontalFirstStep = false

                        horizontalSwipeArmed = true

                    }
                    swipeHandler.onSwipeLeft(lastHorizontalStep)
                }
            }
            return true
        } catch (ignored: Exception) {
        }

        return true
    }

    override fun onFling(
        e1: MotionEvent?,
        e2: MotionEvent,
        velocityX: Float,
        velocityY: Float
    ): Boolean {
        // Flings are consumed without reporting anything; swipes are reported only through
        // onScroll.
        return true
    }
}
