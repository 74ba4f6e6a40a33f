/*
 * A frame layout that strokes a rotating sweep gradient along a rounded outline inset by half the
 * stroke width, drawn over its children. A repeating linear ValueAnimator updates rotationAngle
 * and invalidates the view; dispatchDraw then rebuilds the shader rotated about the center and
 * draws the path. The animation starts on attach when animating is true and is cancelled on
 * detach. While visibilityHandled is true, the visibility callbacks cancel it when the view is
 * hidden and restart it when shown. Changing speed replaces the animator, while changing duration
 * reuses it.
 */
package com.zentenix.notchscreenview.customviews

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Matrix
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.SweepGradient
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout

class GradientBorderAnimation @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    companion object {
        /**
         * Splits on semicolons and keeps empty pieces: "a;;b" gives three items, the middle one
         * empty.
         */
        fun splitList(input: String): List<String> {
            val parts = input.split(";")
            val result = ArrayList<String>()
            for (p in parts) result.add(p)
            return result
        }
    }

    private val borderPaint: Paint
    private val borderPath = Path()
    private val borderBounds = RectF()
    private val gradientMatrix = Matrix()

    private val cornerRadii = FloatArray(8)
    /**
     * Starts at, and resets to, 270 degrees, the animator's start value.
     */
    private var rotationAngle = 270f

    private var animator: ValueAnimator? = null

    @Suppress("unused")
    var animating = true
        set(value) {
            if (field == value) return
            field = value

            if (value) startAnimation() else stopAnimation()
        }

    /**
     * When false, view and window visibility changes no longer start or cancel the animation.
     */
    private var visibilityHandled = true
    var animationDuration = 1_000L
        set(value) {
            field = value

            animator?.let {
                val running = it.isRunning
                it.cancel()
                it.duration = field
                if (running) it.start()
            }
        }

    var speed = 1F
        set(value) {
            // The equality check runs before clamping, and values below 0.1 become 0.1; any change
            // rebuilds the animator.
            if (field == value) return
            field = value.coerceAtLeast(0.1f)
            applySpeed(field)
        }

    var gradientColors = intArrayOf(
        Color.parseColor("#00000000"), Color.parseColor("#FFFFFF00")
    )
        set(value) {
            // Arrays with fewer than two colors are ignored, since SweepGradient needs at least
            // two.
            if (value.size < 2) return
            field = value
            invalidate()
        }

    var borderWidth = 8F
        set(value) {
            field = value
            borderPaint.strokeWidth = value
            updateCornerRadii(cornerRadius)
            updateBounds()
            invalidate()
        }

    var cornerRadius = 24f
        set(value) {
            field = value
            updateCornerRadii(value)
            invalidate()
        }

    init {
        borderPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
            style = Paint.Style.STROKE
            strokeWidth = borderWidth
        }

        setWillNotDraw(false)
        clipToPadding = false
        clipChildren = false
        updateCornerRadii(cornerRadius)
        initAnimator()
    }

    fun setVisibilityHandler(handle: Boolean) {
        visibilityHandled = handle
    }

    private fun updateRotation(animator: ValueAnimator) {
        // The modulo keeps the angle within 0..360 while the animated value climbs past 360.
        rotationAngle = (animator.animatedValue as Float) % 360
        invalidate()
    }

    private fun createAnimator(speed: Float): ValueAnimator {
        // One cycle turns speed full circles in animationDuration ms. Example: speed 2 runs 270 to
        // 990, so at 1000 ms it spins 720 degrees per second.
        return ValueAnimator.ofFloat(270f, 270f + (360f * speed)).apply {
            duration = animationDuration
            repeatCount = ValueAnimator.INFINITE
            interpolator = LinearInterpolator()

            addUpdateListener { updateRotation(it) }

            addListener(object : AnimatorListenerAdapter() {
                // Also runs on cancel, so every stop or cancel resets the angle to 270.
                override fun onAnimationEnd(animation: Animator) {
                    super.onAnimationEnd(animation)
                    rotationAngle = 270f
                    invalidate()
                }
            })
        }
    }

    /**
     * Drawn after super, so the border lies over the children.
     */
    override fun dispatchDraw(canvas: Canvas) {
        super.dispatchDraw(canvas)

        if (width == 0 || height == 0) return

        updateShader()
        borderPath.reset()
        borderPath.addRoundRect(borderBounds, cornerRadii, Path.Direction.CW)
        canvas.drawPath(borderPath, borderPaint)
    }

    private fun initAnimator() {
        animator = createAnimator(speed)
    }

    private fun startAnimation() {
        if (animator?.isRunning != true) animator?.start()
    }

    private fun stopAnimation() {
        animator?.cancel()
        rotationAngle = 270f
        invalidate()
    }

    private fun updateCornerRadii(radius: Float) {
        // The stroke is centered on the path, so the radius shrinks by half the width to keep the
        // outer edge at cornerRadius. Example: 24 and 8 give 20 for all eight values (x and y for
        // four corners).
        val adjusted = (radius - borderWidth / 2f).coerceAtLeast(0f)
        for (i in cornerRadii.indices) cornerRadii[i] = adjusted
    }

    private fun updateShader() {
        if (width == 0 || height == 0) return

        // A new shader is built on each draw, rotated about the view center by the current angle.
        val cx = width / 2f
        val cy = height / 2f

        gradientMatrix.setRotate(rotationAngle, cx, cy)

        SweepGradient(cx, cy, gradientColors, null).apply {
            setLocalMatrix(gradientMatrix)
            borderPaint.shader = this
        }
    }

    private fun updateBounds() {
        if (width == 0 || height == 0) return

        // Inset by half the stroke so the whole stroke stays inside the view. Example: a width of
        // 8 on a 200 × 100 view gives bounds from 4,4 to 196,96.
        val offset = borderWidth / 2f
        borderBounds.set(offset, offset, width - offset, height - offset)
    }

    private fun applySpeed(newSpeed: Float) {
        val running = animator?.isRunning == true
        // Cancels the old animator and resets the angle before replacing it; the new animator
        // starts only if the old one was running.
        stopAnimation()
        animator?.cancel()
        animator = createAnimator(newSpeed)
        if (running) startAnimation()
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        if (animating) startAnimation()
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        stopAnimation()
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        updateBounds()
    }

    /**
     * Hiding cancels instead of setting animating to false: the end listener still resets the
     * angle, and animating stays true, so showing the view again restarts it.
     */
    override fun onVisibilityChanged(changedView: View, visibility: Int) {
        super.onVisibilityChanged(changedView, visibility)
        if (!visibilityHandled) return

        when (visibility) {
            VISIBLE -> {
                if (animating) {
                    if (animator?.isRunning != true) {
                        startAnimation()
                    }
                }
            }
            GONE, INVISIBLE -> {
                animator?.cancel()
            }
        }
    }

    override fun onWindowVisibilityChanged(visibility: Int) {
        super.onWindowVisibilityChanged(visibility)
        if (!visibilityHandled) return

        when (visibility) {
            VISIBLE -> {
                if (animating) {
                    if (animator?.isRunning != true) {
                        startAnimation()
                    }
                }
            }
            GONE, INVISIBLE -> {
                animator?.cancel()
            }
        }
    }
}
