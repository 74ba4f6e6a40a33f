/*
 * Draws a horizontal row of rounded bars in which the bar at currentDot is wider and fills from
 * left to right as a ValueAnimator runs from 0 to 1. startAnimation builds that animator for the
 * current bar, its update listener writes progress and redraws, and DotCompletionListener reports
 * the bar's index through onDotCompleted once the animation ends with progress near 1.
 * setCurrentDot, pauseAnimation, resumeAnimation, resetProgress and updateDotCount all change the
 * shared currentDot, progress, isRunning and isPaused state. Colors come from theme resources and
 * are reapplied when the theme preference changes while the view is attached.
 */
package com.zentenix.notchscreenview.customviews

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.RectF
import android.util.AttributeSet
import android.view.View
import android.view.animation.LinearInterpolator
import c2.ColorResources
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.AppConfig
import com.zentenix.notchscreenview.utils.SharedPrefer
import om.PageClickCallback
import um.RangeUtils

class ProgressDotIndicator @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null, defStyleAttr: Int = 0) : View(context, attrs, defStyleAttr) {
    // ========== Dimensions in px, converted from dp ==========
    private var dotCount: Int = 10
    /**
     * These defaults are converted from dp at construction, and init replaces them with XML values
     * where those are given.
     */
    private var inactiveDotWidth: Float = dpToPx(8f)
    private var dotHeight: Float = dpToPx(4f)
    private var activeDotWidth: Float = dpToPx(32f)
    private var dotSpacing: Float = dpToPx(5f)
    private var dotCornerRadius: Float = dpToPx(4f)

    /**
     * Fallback colors; applyThemeColors in init normally replaces them.
     */
    private var activeColor: Int = Color.parseColor("#3478F6")
    private var inactiveColor: Int = Color.parseColor("#DEDEDE")

    /**
     * Milliseconds one bar takes to fill; the XML progressDuration attribute can override this.
     */
    private var progressDuration: Long = 1000

    /**
     * Multiplier for the first dot animation duration
     */
    private var firstDotMultiplier: Int = 2

    private val activePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val inactivePaint: Paint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    /**
     * One rectangle is reused for every bar in onDraw, so drawing allocates none per frame.
     */
    private val dotRect = RectF()

    /**
     * Index of the bar being filled; setCurrentDot keeps it within 0..dotCount-1.
     */
    var currentDot = 0
    /**
     * Fill fraction of the current bar, written by the animator's update listener and read by
     * drawActiveDot.
     */
    private var progress = 0f
    private var animator: ValueAnimator? = null
    /**
     * isRunning is set by startAnimation and cleared only by resetProgress; isPaused gates pausing
     * and resuming so each takes effect once.
     */
    private var isPaused = false
    private var isRunning = false

    /**
     * Receives the index of a bar whose animation reached its end.
     */
    var onDotCompleted: PageClickCallback? = null

    // ListenerReference=========================
    private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { sharedPreferences: SharedPreferences?, key: String? ->
        when (key) {
            "key_current_theme_mode" -> applyThemeColors()
        }
    }

    /**
     * Read-only access to progress.
     */
    val currentProgress: Float
        get() = progress

    // ================Init Part============================
    init {
        // XML values are read first, and then applyThemeColors overrides both colors; an exception
        // leaves the remaining fields at their defaults, and the typed array is recycled either
        // way.
        context.theme.obtainStyledAttributes(attrs, R.styleable.ProgressDotIndicator, 0, 0).apply {
            try {
                dotCount = getInt(R.styleable.ProgressDotIndicator_dotCount, 10)

                inactiveDotWidth = getDimension(R.styleable.ProgressDotIndicator_inactiveDotWidth, dpToPx(8f))
                dotHeight = getDimension(R.styleable.ProgressDotIndicator_dotHeight, dpToPx(4f))
                activeDotWidth = getDimension(R.styleable.ProgressDotIndicator_activeDotWidth, dpToPx(32f))
                dotSpacing = getDimension(R.styleable.ProgressDotIndicator_dotSpacing, dpToPx(5f))
                dotCornerRadius = getDimension(R.styleable.ProgressDotIndicator_dotCornerRadius, dpToPx(4f))

                activeColor = getColor(R.styleable.ProgressDotIndicator_activeColor, activeColor)
                inactiveColor = getColor(R.styleable.ProgressDotIndicator_inactiveColor, inactiveColor)
                // The attribute is read as a whole number of milliseconds.
                progressDuration = getInt(R.styleable.ProgressDotIndicator_progressDuration, 1000).toLong()
                applyThemeColors()
            } catch (_: Exception) {
            } finally {
                recycle()
            }
        }

        // Initialize paint colors
        activePaint.color = activeColor
        inactivePaint.color = inactiveColor
    }

    // Applies the colors for the current theme================
    private fun applyThemeColors() {
        try {
            // AppConfig's override wins when it is non-null; otherwise the stored theme preference
            // decides.
            val isDark = AppConfig.getDarkThemeOverride() ?: SharedPrefer.isCurrentThemeDark(context)

            // A dark theme pairs light_blue with white_10, and a light theme pairs dark_blue with
            // black_10.
            activeColor = if (isDark) ColorResources.getColor(context, R.color.light_blue)
            else ColorResources.getColor(context, R.color.dark_blue)

            inactiveColor = if (isDark) ColorResources.getColor(context, R.color.white_10)
            else ColorResources.getColor(context, R.color.black_10)

            activePaint.color = activeColor
            inactivePaint.color = inactiveColor
            invalidate()

        } catch (_: Exception) {
        }
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The width covers the active bar, the remaining bars, the gaps between bars, the padding
        // and twice the corner radius. Example at density 1 with defaults: 32 + 9*8 + 9*5 + 8 =
        // 157 px, plus padding.
        val totalWidth = (activeDotWidth + (dotCount - 1) * inactiveDotWidth + (dotCount - 1) * dotSpacing + paddingLeft + paddingRight + (dotCornerRadius * 2)).toInt()
        val totalHeight = (dotHeight + paddingTop + paddingBottom).toInt()

        // resolveSize lets an exact or smaller parent limit win over the computed size.
        setMeasuredDimension(resolveSize(totalWidth, widthMeasureSpec), resolveSize(totalHeight, heightMeasureSpec))
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)

        try {
            val totalDotsWidth = activeDotWidth + (dotCount - 1) * inactiveDotWidth + (dotCount - 1) * dotSpacing
            // The row is centered in the padded area; when the view is narrower than the row, the
            // gap is negative and the row starts left of paddingLeft.
            var startX = paddingLeft + (width - paddingLeft - paddingRight - totalDotsWidth) / 2f
            val startY = paddingTop + (height - paddingTop - paddingBottom - dotHeight) / 2f

            for (i in 0..<dotCount) {
                // Only the current bar is wide, so every bar to its right shifts by the difference
                // in width.
                val dotWidth = if (i == currentDot) activeDotWidth else inactiveDotWidth

                if (i == currentDot) drawActiveDot(canvas, startX, startY, dotWidth, progress)
                else drawInactiveDot(canvas, startX, startY, dotWidth, inactivePaint)

                startX += dotWidth + dotSpacing
            }
        } catch (_: Exception) {
        }
    }

    private fun drawActiveDot(canvas: Canvas, left: Float, top: Float, width: Float, progress: Float) {
        try {
            // Background portion (inactive color)
            dotRect.set(left, top, left + width, top + dotHeight)
            // The full bar is drawn in the inactive color first, so the unfilled part keeps the
            // look of a track.
            canvas.drawRoundRect(dotRect, dotCornerRadius, dotCornerRadius, inactivePaint)

            // Progress portion (active color)
            val progressWidth = width * RangeUtils.clamp(progress, 0f, 1f)
            // At zero progress no sliver of the active color is drawn.
            if (progressWidth > 0) {
                dotRect.set(left, top, left + progressWidth, top + dotHeight)
                canvas.drawRoundRect(dotRect, dotCornerRadius, dotCornerRadius, activePaint)
            }
        } catch (_: Exception) {
        }
    }

    private fun drawInactiveDot(canvas: Canvas, left: Float, top: Float, width: Float, paint: Paint) {
        try {
            // The indexed assignment is Kotlin's operator form of RectF.set(left, top, right,
            // bottom).
            dotRect[left, top, left + width] = top + dotHeight
            canvas.drawRoundRect(dotRect, dotCornerRadius, dotCornerRadius, paint)
        } catch (_: Exception) {
        }
    }

    /**
     * The public var currentDot already gives the JVM a setCurrentDot(int) setter, so this
     * function needs a different JVM name.
     */
    @JvmName("setCurrentDotAnimated")
    fun setCurrentDot(dotIndex: Int) {
        try {
            // Example with 10 bars: -3 becomes 0 and 15 becomes 9.
            val safeDotIndex = RangeUtils.clampInt(dotIndex, 0, dotCount - 1)
            // The old animator is stopped before progress is reset, so its update listener cannot
            // overwrite the 0.
            cancelAnimator()

            currentDot = safeDotIndex
            progress = 0f
            invalidate()

            // Restart animation for the current dot
            startAnimation()
        } catch (_: Exception) {
        }
    }

    fun startAnimation() {
        try {
            cancelAnimator()

            isRunning = true
            isPaused = false

            // With defaults, bar 0 fills in 2000 ms and every later bar in 1000 ms.
            val duration = getDotDuration(currentDot)
            val newAnimator = ValueAnimator.ofFloat(0f, 1f).apply {
                setDuration(duration)
                interpolator = LinearInterpolator()
                addUpdateListener { animation: ValueAnimator -> progress = animation.getAnimatedValue() as Float
                    invalidate()
                }
                // The listener holds the animator so it can check the pause state when the end
                // event arrives.
                addListener(DotCompletionListener(this, this@ProgressDotIndicator))
            }

            newAnimator.start()
            // The animator is stored after it starts so that cancelAnimator can later stop this
            // instance.
            animator = newAnimator

        } catch (_: Exception) {
        }
    }

    /**
     * Helper method to get the correct animation duration for each dot
     * First dot gets a longer duration based on multiplier
     */
    private fun getDotDuration(dotIndex: Int): Long {
        return if (dotIndex == 0) progressDuration * firstDotMultiplier else progressDuration
    }

    fun pauseAnimation() {
        if (isRunning && !isPaused) {
            isPaused = true
            animator?.pause()
        }
    }

    fun resumeAnimation() {
        if (isPaused) {
            isPaused = false
            animator?.resume()
        }
    }

    fun resetProgress() {
        cancelAnimator()
        // Unlike setCurrentDot, this does not restart anything, so the view stays idle on bar 0
        // until startAnimation is called.
        isRunning = false
        isPaused = false
        currentDot = 0
        progress = 0f
        invalidate()
    }

    fun updateDotCount(newCount: Int, deleteIndex: Int) {
        try {
            // A count of zero or less clears all state instead of drawing no bars.
            if (newCount <= 0) {
                resetProgress()
                return
            }

            // If the current index no longer exists, filling starts again from bar 0.
            if (currentDot >= newCount) {
                currentDot = 0
                progress = 0f
            }

            dotCount = newCount
            // The measured width depends on dotCount, so a new layout pass is needed.
            requestLayout()
            invalidate()

            // Adjust animation if current dot is deleted
            if (isRunning && deleteIndex == currentDot) {
                cancelAnimator()
                startAnimation()
            }

        } catch (_: Exception) {
        }
    }

    private fun cancelAnimator() {
        // Listeners are removed after cancelling, so the discarded animator can no longer change
        // progress or report completion.
        animator?.cancel()
        animator?.removeAllUpdateListeners()
        animator?.removeAllListeners()
        animator = null
    }

    private fun dpToPx(dp: Float): Float {
        // Example: at density 3, 8 dp becomes 24 px.
        val density = context.resources.displayMetrics.density
        return dp * density
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is kept in a field because SharedPreferences does not hold a strong
        // reference to registered listeners.
        SharedPrefer.getPreferences(context)?.registerOnSharedPreferenceChangeListener(preferenceListener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        // Stopping the animation keeps it from redrawing a detached view, and the listener removal
        // matches the registration in onAttachedToWindow.
        cancelAnimator()
        SharedPrefer.getPreferences(context)?.unregisterOnSharedPreferenceChangeListener(preferenceListener)
    }

    // Animation listener that reports a completed dot
    class DotCompletionListener(private val animator: ValueAnimator, private val indicator: ProgressDotIndicator) : AnimatorListenerAdapter() {
        override fun onAnimationEnd(animation: Animator) {
            // ValueAnimator.cancel also triggers onAnimationEnd, so the progress check keeps an
            // interrupted bar from being reported; for example, cancelling at 0.5 reports nothing.
            if (!animator.isPaused && indicator.progress >= 0.99f) {
                indicator.onDotCompleted?.invoke(indicator.currentDot)
            }
        }
    }
}
