/*
 * Draws a horizontal slider whose value lies in valueRange, as a rounded track with a filled
 * progress segment and a pill-shaped thumb that changes shape while dragged. Touches are sorted by
 * the touch slop into vertical scrolls, which are handed back to the parent, and horizontal drags,
 * which are forwarded to a DragAnimator. The animator's onUpdate callback turns pixel deltas into
 * values, stores them in valueBacking and notifies the listeners. Each frame reads animated
 * progress, drag progress, scale and velocity from the animator to size the thumb. During a drag,
 * an offscreen bitmap copy of the track is shown scaled inside the thumb. Track, shadow and glow
 * colors follow a dark or light choice, refreshed while attached whenever the theme preference key
 * changes.
 */
package com.zentenix.notchscreenview.customliquid

import android.content.Context
import android.content.SharedPreferences
import android.graphics.Bitmap
import android.graphics.BlurMaskFilter
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import android.view.ViewConfiguration
import androidx.core.content.ContextCompat
import animation.DragAnimator
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.helpers.AppConfig
import com.zentenix.notchscreenview.utils.SharedPrefer
import kotlin.math.abs
import kotlin.math.max
import kotlin.math.min
import kotlin.math.roundToInt

 class LiquidSliderView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : View(context, attrs, defStyleAttr) {

    /**
     * The setter writes straight into progressPaint, but applyThemeColors replaces that color with
     * the styled resource color whenever the id for the current theme is nonzero, so this color
     * only shows when no such resource was given.
     */
    var progressColor: Int = 0xFF0088FF.toInt()
        set(value) {
            field = value
            progressPaint.setColor(value)
            invalidate()
        }

    /**
     * Receives the clamped value whenever it changes through the value property, a drag that jumps
     * to the touch point, or any drag animation update; setValueSilently never calls it.
     */
    var onValueChangeListener: ((Float) -> Unit)? = null

    /**
     * Called once per finished horizontal drag, on ACTION_UP or ACTION_CANCEL, with valueBacking
     * at that moment; taps that never pass the slop don't reach it.
     */
    var onValueCommitListener: ((Float) -> Unit)? = null

    /**
     * Set to true once a horizontal drag begins and cleared by the value setter and on detach, so
     * listeners can tell drag changes from programmatic ones; setValueSilently leaves it
     * unchanged.
     */
    var fromUser: Boolean = false
        private set

    /**
     * Fires once per gesture, when horizontal movement first passes the slop, after any jump to
     * the touch point.
     */
    var onDragStartListener: (() -> Unit)? = null

    /**
     * These hold color resource ids, not color ints; 0 means the attribute was not set.
     */
    private var lightTrackColor: Int = 0
    private var darkTrackColor: Int = 0

    // Drawing
    private val unitSize = context.resources.getDimension(R.dimen.sdp_1)
    /**
     * Finger movement within this distance is not yet treated as either a scroll or a drag.
     */
    private val touchSlop = ViewConfiguration.get(context).scaledTouchSlop.toFloat()
    private val trackHeight = 5f * unitSize

    /**
     * Rest and expanded sizes are blended by drag progress in updateThumbBounds.
     */
    private var expandedThumbWidth = 33f * unitSize
    private var expandedThumbHeight = 20f * unitSize

    /**
     * The hit area used by isThumbTouched is at least this big on each axis, even when the drawn
     * thumb is smaller.
     */
    private val minTouchSize = 48f * unitSize

    // Thumb
    private val shadowRadius = 4f * unitSize
    private var restThumbWidth = 28f * unitSize
    private var restThumbHeight = 17f * unitSize
    /**
     * Kept at one pixel or more, so the outline stays visible on low-density screens.
     */
    private val strokeWidth = max(1f * unitSize, 1f)
    private val glowRadius = 4f * unitSize

    private val shadowFilter = BlurMaskFilter(shadowRadius, BlurMaskFilter.Blur.NORMAL)
    /**
     * The initial -1 never matches a real radius, so the first obtainBlurFilter call always
     * creates a filter.
     */
    private var cachedBlurRadius = -1f

    private val trackPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL }
    private val progressPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL; color = progressColor }
    private val thumbPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL; color = Color.WHITE }
    private val shadowPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.FILL; color = Color.BLACK }
    private val bitmapPaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { isFilterBitmap = true }
    private val outlinePaint = Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.WHITE; strokeWidth = this@LiquidSliderView.strokeWidth }
    private val glowPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply { style = Paint.Style.STROKE; color = Color.BLACK }

    private val trackRect = RectF()
    private val progressRect = RectF()
    private val thumbRect = RectF()
    private val tempRect = RectF()
    /**
     * Filled by isThumbTouched with the enlarged hit area around the thumb.
     */
    val touchRect = RectF()

    /**
     * Reused by drawDragBitmap and drawGlow, each of which resets it before adding the thumb's
     * rounded rectangle.
     */
    private val clipPath = Path()

    // Offscreen
    private var sliderBitmap: Bitmap? = null
    private var sliderCanvas: Canvas? = null
    /**
     * NaN never equals any float, so the first renderOffscreen call always draws; ensureBitmapSize
     * resets it to NaN whenever it makes a new bitmap.
     */
    private var lastRenderedProgress = Float.NaN

    lateinit var dragAnimation: DragAnimator

    /**
     * Registered in onAttachedToWindow and removed in onDetachedFromWindow.
     */
    private val preferenceListener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "key_current_theme_mode") onThemeChanged()
    }

    /**
     * Narrowing the range clamps the current value without calling the change listener; for
     * example, a value of 12 becomes 10 when the range is set to 0..10.
     */
    var valueRange: ClosedFloatingPointRange<Float> = 0f..1f
        set(v) {
            require(v.endInclusive >= v.start) { "valueRange endInclusive must be >= start" }
            field = v
            valueBacking = valueBacking.coerceIn(v.start, v.endInclusive)
            if (::dragAnimation.isInitialized) {
                dragAnimation.updateValueRange(v)
                dragAnimation.snapTo(valueBacking)
            }
            invalidate()
        }

    /**
     * Values below 0.0001 are raised to it; the animator is rebuilt because the threshold is
     * passed to its constructor.
     */
    var visibilityThreshold = 0.001f
        set(threshold) {
            field = threshold.coerceAtLeast(0.0001f)
            rebuildDragAnimation()
        }

    private var valueBacking: Float = 0f
    /**
     * Setting a value that clamps to the current one does nothing, so the listener never sees
     * duplicates; with range 0..1 and value 1, setting 1.5 is a no-op.
     */
    var value: Float
        get() = valueBacking
        set(newValue) {
            val clamped = newValue.coerceIn(valueRange.start, valueRange.endInclusive)
            if (valueBacking == clamped) return
            valueBacking = clamped
            if (::dragAnimation.isInitialized) dragAnimation.snapTo(clamped)
            fromUser = false
            onValueChangeListener?.invoke(clamped)
            invalidate()
        }

    private var downX = 0f
    private var downY = 0f
    private var moved = false

    private var isDragging = false

    init {
        setWillNotDraw(false)
        // A software layer makes the blur mask filters used for the shadow and glow render on
        // every API level.
        setLayerType(LAYER_TYPE_SOFTWARE, null)
        attrs?.let {
            readStyledAttributes(it)
        }
        // Styled attributes are read first so that applyThemeColors can see the resource ids; the
        // animator is built last, from the current value and range.
        applyThemeColors()
        rebuildDragAnimation()
    }

    fun onThemeChanged() {
        applyThemeColors()
    }

    private fun readStyledAttributes(attrs: AttributeSet) {
        val arr = context.obtainStyledAttributes(attrs, R.styleable.LiquidSliderView)
        try {
            lightTrackColor = arr.getResourceId(R.styleable.LiquidSliderView_liquid_lightTrackColor, 0)
            darkTrackColor = arr.getResourceId(R.styleable.LiquidSliderView_liquid_darkTrackColor, 0)
        } finally {
            arr.recycle()
        }
    }

    /**
     * An app-wide override decides dark mode when it is non-null; otherwise the stored theme
     * decides. The track alpha works out to 92 of 255 in dark mode and 51 in light mode.
     */
    private fun applyThemeColors() {
        val isDark = AppConfig.darkThemeOverride() ?: SharedPrefer.isCurrentThemeDark(context)
        val trackColor = if (isDark) Color.argb((.36f * 255f).roundToInt(), 120, 120, 128) else Color.argb((.2f * 255f).roundToInt(), 120, 120, 120)
        trackPaint.setColor(trackColor)
        val progressResId = if (isDark) darkTrackColor else lightTrackColor
        progressPaint.setColor(if (progressResId != 0) ContextCompat.getColor(context, progressResId) else progressColor)
        val shadowRgb = if (isDark) Color.WHITE else Color.BLACK
        shadowPaint.setColor(shadowRgb)
        glowPaint.setColor(shadowRgb)
        invalidate()
    }

    /**
     * Any running animator is stopped before it is replaced, so two animators never drive the view
     * at once. The new one starts from the current value, range and threshold.
     */
    private fun rebuildDragAnimation() {
        if (::dragAnimation.isInitialized) dragAnimation.stop()
        dragAnimation = DragAnimator(
            this,
            valueBacking,
            valueRange,
            visibilityThreshold,
            1f,
            1.5f,
            onUpdate = { animator: DragAnimator, velocityX: Int, velocityY: Int, deltaX: Float, deltaY: Float ->
                onDragAnimationUpdate(animator, velocityX, velocityY, deltaX, deltaY)
            }
        )
        dragAnimation.snapTo(valueBacking)
    }

    /**
     * A zero-width range reports a span of 1 so that callers can divide by it; every value still
     * clamps to the single allowed value.
     */
    fun getValueSpan(): Float {
        val span = valueRange.endInclusive - valueRange.start
        return if (span == 0f) 1f else span
    }

    /**
     * Works like the value setter but calls no listener and leaves fromUser as it was.
     */
    fun setValueSilently(newValue: Float) {
        val clamped = newValue.coerceIn(valueRange.start, valueRange.endInclusive)
        if (valueBacking == clamped) return
        valueBacking = clamped
        if (::dragAnimation.isInitialized) dragAnimation.snapTo(clamped)
        invalidate()
    }

    private fun isRtlLayout(): Boolean = layoutDirection == LAYOUT_DIRECTION_RTL

    private val trackLeft: Float get() = paddingLeft.toFloat()
    private val trackRight: Float get() = width.toFloat() - paddingRight
    private val trackWidth: Float get() = (trackRight - trackLeft).coerceAtLeast(0f)

    /**
     * With the track from 0 to 400 px, a progress of 0.25 maps to x = 100 in left-to-right layouts
     * and to x = 300 in right-to-left ones.
     */
    private fun progressToX(progress: Float): Float {
        val p = progress.coerceIn(0f, 1f)
        val fraction = if (isRtlLayout()) 1f - p else p
        return trackLeft + trackWidth * fraction
    }

    /**
     * Reverses progressToX. The divisor is at least 1 px, so a track of zero width gives 0 instead
     * of dividing by zero.
     */
    private fun xToFraction(x: Float): Float {
        val raw = ((x - trackLeft) / trackWidth.coerceAtLeast(1f)).coerceIn(0f, 1f)
        return if (isRtlLayout()) 1f - raw else raw
    }

    /**
     * With range 0..10, a touch three quarters of the way along a left-to-right track gives 7.5.
     */
    private fun xToValue(x: Float): Float = valueRange.start + getValueSpan() * xToFraction(x)

    /**
     * Always reports the click as handled after running the base behaviour, such as accessibility
     * events.
     */
    override fun performClick(): Boolean {
        super.performClick()
        return true
    }

    /**
     * The theme may have changed while the view was detached, so colors are refreshed on every
     * attach.
     */
    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        SharedPrefer.getPreferences(context)?.registerOnSharedPreferenceChangeListener(preferenceListener)
        onThemeChanged()
    }

    /**
     * Releases the bitmap and clears all three listeners, so callers must set the listeners again
     * after the view is reattached. ensureBitmapSize recreates the bitmap on the next draw.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        if (::dragAnimation.isInitialized) dragAnimation.stop()
        sliderBitmap?.recycle()
        sliderBitmap = null
        sliderCanvas = null
        blurFilter = null
        onValueChangeListener = null
        onValueCommitListener = null
        onDragStartListener = null
        fromUser = false
        SharedPrefer.getPreferences(context)?.unregisterOnSharedPreferenceChangeListener(preferenceListener)
    }

    override fun onSizeChanged(w: Int, h: Int, oldw: Int, oldh: Int) {
        super.onSizeChanged(w, h, oldw, oldh)
        // The offscreen bitmap must match the view size, because drawDragBitmap draws it at 0,0 as
        // a copy of the whole view.
        ensureBitmapSize(w, h)
        if (::dragAnimation.isInitialized) dragAnimation.snapTo(valueBacking)
    }

    override fun onMeasure(widthMeasureSpec: Int, heightMeasureSpec: Int) {
        // The height leaves room for the expanded thumb plus the shadow: 20 × 1.05 + 4 × 4 = 37
        // units.
        val desiredWidth = (240 * unitSize).roundToInt()
        val minHeight =
            ((expandedThumbHeight * 1.05f) + shadowRadius * 4).roundToInt()

        val width = resolveSize(desiredWidth, widthMeasureSpec)
        val height = resolveSize(minHeight, heightMeasureSpec)

        setMeasuredDimension(width, height)
    }

    /**
     * Layers go from back to front. The thumb fades out as drag progress rises and reveals the
     * scaled track copy beneath it, while the outline and glow fade in.
     */
    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        ensureBitmapSize(width, height)
        val prog = dragAnimation.animatedProgress()
        renderOffscreen(prog)
        drawTrack(canvas, prog)
        val cornerRadius = updateThumbBounds()
        drawShadow(canvas, cornerRadius)
        drawDragBitmap(canvas, cornerRadius)
        drawThumb(canvas, cornerRadius)
        drawOutline(canvas, cornerRadius)
        drawGlow(canvas, cornerRadius)
    }

    // Keeps an offscreen copy of the track, shown scaled inside the thumb while dragging
    private fun renderOffscreen(progress: Float) {
        // Redrawing is skipped while progress is unchanged, so frames that only change thumb shape
        // reuse the bitmap.
        if (progress == lastRenderedProgress) return
        lastRenderedProgress = progress
        val bmp = sliderBitmap ?: return
        val offscreen = sliderCanvas ?: return

        bmp.eraseColor(Color.TRANSPARENT)
        drawTrack(offscreen, progress)
    }

    private fun drawDragBitmap(canvas: Canvas, cornerRadius: Float) {
        val bmp = sliderBitmap ?: return
        val dragWidthProgress = dragAnimation.dragProgress()
        // At drag progress 0.5 the copy is scaled to 0.833 horizontally and 0.5 vertically, around
        // the thumb center and clipped to the thumb's rounded shape.
        val scaleX = lerp(0.6666667f, 1f, dragWidthProgress)
        val scaleY = lerp(0f, 1f, dragWidthProgress)

        if (scaleY <= 0.001f) return

        clipPath.reset()
        clipPath.addRoundRect(thumbRect, cornerRadius, cornerRadius, Path.Direction.CW)

        val save = canvas.save()
        canvas.clipPath(clipPath)
        canvas.scale(scaleX, scaleY, thumbRect.centerX(), thumbRect.centerY())
        canvas.drawBitmap(bmp, 0f, 0f, bitmapPaint)
        canvas.restoreToCount(save)
    }

    private fun drawShadow(canvas: Canvas, cornerRadius: Float) {
        // At rest the shadow alpha is 0.25 × 255 ≈ 64, falling to 0 at full drag progress, where
        // the shadow is skipped.
        val effectShadowAlpha = (1f - dragAnimation.dragProgress()) * 0.25f
        val a = (effectShadowAlpha * 255).roundToInt().coerceIn(0, 255)
        if (a <= 0) return

        shadowPaint.setAlpha(a)
        shadowPaint.setMaskFilter(shadowFilter)

        val shadowOffsetY = shadowRadius / 6f
        tempRect.set(
            thumbRect.left,
            thumbRect.top + shadowOffsetY,
            thumbRect.right,
            thumbRect.bottom + shadowOffsetY
        )
        canvas.drawRoundRect(tempRect, cornerRadius, cornerRadius, shadowPaint)
        // Cleared after each draw so that the paint carries no filter between frames.
        shadowPaint.setMaskFilter(null)
    }

    /**
     * The thumb is fully opaque at drag progress 0 and invisible at 1.
     */
    private fun drawThumb(canvas: Canvas, cornerRadius: Float) {
        val thumbAlpha = (1f - dragAnimation.dragProgress()).coerceIn(0f, 1f)
        val a = (255 * thumbAlpha).roundToInt().coerceIn(0, 255)
        if (a <= 0) return
        thumbPaint.setAlpha(a)
        canvas.drawRoundRect(thumbRect, cornerRadius, cornerRadius, thumbPaint)
    }

    /**
     * Serves both the screen canvas and the offscreen bitmap. Progress is a fraction of the track
     * width, and corner radius equal to half the height gives pill ends.
     */
    private fun drawTrack(canvas: Canvas, progress: Float) {
        val cy = height / 2f
        val halfTrack = trackHeight / 2f
        val top = cy - halfTrack
        val bottom = cy + halfTrack

        trackRect.set(trackLeft, top, trackRight, bottom)
        canvas.drawRoundRect(trackRect, halfTrack, halfTrack, trackPaint)

        if (progress <= 0f) return

        // Left-to-right layouts fill from the left edge; right-to-left layouts fill from the right
        // edge, matching progressToX.
        if (!isRtlLayout()) {
            progressRect.set(trackLeft, top, trackLeft + trackWidth * progress, bottom)
        } else {
            progressRect.set(trackRight - trackWidth * progress, top, trackRight, bottom)
        }

        canvas.drawRoundRect(progressRect, halfTrack, halfTrack, progressPaint)
    }

    private fun drawOutline(canvas: Canvas, cornerRadius: Float) {
        val outlineWidthProgress = dragAnimation.dragProgress()
        // The outline alpha goes up to 180 at full drag, and the rectangle is inset by half the
        // stroke so the stroke stays inside thumbRect.
        if (outlineWidthProgress <= 0.001f) return

        outlinePaint.setAlpha((outlineWidthProgress * 180f).roundToInt().coerceIn(0, 255))
        outlinePaint.setStrokeWidth(strokeWidth)

        val half = strokeWidth / 2f
        tempRect.set(
            thumbRect.left + half,
            thumbRect.top + half,
            thumbRect.right - half,
            thumbRect.bottom - half
        )
        // The corner radius shrinks by the same inset so the stroke follows the thumb's curve, but
        // it never goes below zero.
        val r = (cornerRadius - half).coerceAtLeast(0f)
        canvas.drawRoundRect(tempRect, r, r, outlinePaint)
    }

    private var blurFilter: BlurMaskFilter? = null

    /**
     * A new filter is built only when the radius changes. The cache key is the raw radius, while
     * the filter itself gets at least 0.5.
     */
    private fun obtainBlurFilter(blurRadius: Float): BlurMaskFilter {
        if (blurRadius != cachedBlurRadius || blurFilter == null) {
            blurFilter = BlurMaskFilter(blurRadius.coerceAtLeast(0.5f), BlurMaskFilter.Blur.NORMAL)
            cachedBlurRadius = blurRadius
        }
        return blurFilter!!
    }

    private fun drawGlow(canvas: Canvas, cornerRadius: Float) {
        val progress = dragAnimation.dragProgress()
        if (progress <= 0.001f) return

        // With drag progress 0.5 and a glow radius of 4 units, the glow uses a 2-unit blur, a
        // 4-unit stroke and alpha 20.
        val currentGlowRadius = glowRadius * progress
        if (currentGlowRadius <= 0f) return

        clipPath.reset()
        clipPath.addRoundRect(thumbRect, cornerRadius, cornerRadius, Path.Direction.CW)

        val saveCount = canvas.save()
        canvas.clipPath(clipPath)

        val alpha = (progress * 40f).roundToInt().coerceIn(0, 255)
        glowPaint.setAlpha(alpha)
        glowPaint.setStrokeWidth(currentGlowRadius * 2f)
        glowPaint.setMaskFilter(obtainBlurFilter(currentGlowRadius))

        val yOffset = currentGlowRadius * 0.25f
        // The stroked rectangle extends past the thumb's sides and is shifted down; clipping to
        // the thumb keeps only the blurred inner edge, which is heavier toward the bottom.
        tempRect.set(
            thumbRect.left - currentGlowRadius,
            thumbRect.top + yOffset,
            thumbRect.right + currentGlowRadius,
            thumbRect.bottom + (yOffset * 5f)
        )

        canvas.drawRoundRect(
            tempRect,
            cornerRadius + currentGlowRadius,
            cornerRadius + currentGlowRadius,
            glowPaint
        )

        glowPaint.setMaskFilter(null)
        canvas.restoreToCount(saveCount)
    }

    /**
     * Returns the corner radius, half the thumb's shorter side, which gives pill-shaped ends.
     */
    private fun updateThumbBounds(): Float {
        val prog = dragAnimation.animatedProgress()
        val widthProgress = dragAnimation.dragProgress()
        val scaleX = dragAnimation.scaleX()
        val scaleY = dragAnimation.scaleY()
        val velocityFraction = dragAnimation.velocity()
        val nominalW = lerp(restThumbWidth, expandedThumbWidth, widthProgress)
        val nominalH = lerp(restThumbHeight, expandedThumbHeight, widthProgress)
        // Velocity stretches the thumb horizontally and squashes it vertically
        val velocityScaled = velocityFraction / 10f
        // With velocity 2, velocityScaled is 0.2 and widthMorph is 0.85, so the width grows about
        // 1.18 times while heightMorph is 0.95. Negative velocity reverses both effects, and the
        // clamps keep each factor within ±0.2.
        val widthMorph = 1f - (velocityScaled * .75f).coerceIn(-0.2f, 0.2f)
        val wConcrete = (nominalW * scaleX) / widthMorph
        val heightMorph = 1f - (velocityScaled * .25f).coerceIn(-0.2f, 0.2f)
        val hConcrete = nominalH * scaleY * heightMorph

        val thumbCenterX = progressToX(prog)
        val halfW = wConcrete / 4f
        val minCx = trackLeft + halfW
        val maxCx = trackRight - halfW
        // When the track is too narrow for both margins, the thumb is centered on the track.
        val cx = if (minCx <= maxCx) thumbCenterX.coerceIn(minCx, maxCx) else (trackLeft + trackRight) / 2f
        val cy = height / 2f

        thumbRect.set(
            cx - wConcrete / 2f,
            cy - hConcrete / 2f,
            cx + wConcrete / 2f,
            cy + hConcrete / 2f
        )

        return min(thumbRect.width(), thumbRect.height()) / 2f
    }

    private fun ensureBitmapSize(w: Int, h: Int) {
        // Zero sizes occur before layout, and creating a bitmap with them is not possible, so they
        // are skipped.
        if (w <= 0 || h <= 0) return
        val bmp = sliderBitmap
        if (bmp == null || bmp.width != w || bmp.height != h) {
            bmp?.recycle()
            sliderBitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888)
            sliderCanvas = sliderBitmap?.let { Canvas(it) }
            // The new bitmap is blank, so the cached progress is reset to force renderOffscreen to
            // draw into it.
            lastRenderedProgress = Float.NaN
        }
    }

    override fun onTouchEvent(e: MotionEvent): Boolean {
        // Touches before layout are ignored, since positions cannot be mapped onto a track that
        // has no size.
        if (width == 0 || height == 0) return false

        when (e.actionMasked) {
            MotionEvent.ACTION_DOWN -> {
                downX = e.x
                downY = e.y
                moved = false
                isDragging = false
                // Down only records the start point; claiming the event here lets the view receive
                // the moves that follow.
                return true
            }
            MotionEvent.ACTION_MOVE -> {
                val dx = e.x - downX
                val dy = e.y - downY

                if (!isDragging) {
                    // Mostly vertical movement is left to the parent, for example a scrolling
                    // container, and the view stops consuming this gesture.
                    if (abs(dy) > touchSlop && abs(dy) > abs(dx)) {
                        parent?.requestDisallowInterceptTouchEvent(false)
                        return false
                    }
                    if (abs(dx) > touchSlop && abs(dx) > abs(dy)) {
                        isDragging = true
                        fromUser = true
                        parent?.requestDisallowInterceptTouchEvent(true)

                        // The thumb hit test uses the original down point. If the finger started
                        // off the thumb, the value jumps to the current touch x before dragging
                        // continues from there.
                        val wasTouchingThumb = isThumbTouched(downX, downY)
                        dragAnimation.onDragStart(e)
                        if (!wasTouchingThumb) {
                            val newVal = xToValue(e.x)
                            if (valueBacking != newVal) {
                                valueBacking = newVal
                                onValueChangeListener?.invoke(newVal)
                            }
                            dragAnimation.snapTo(newVal)
                        }
                        onDragStartListener?.invoke()
                    }
                }

                if (isDragging) {
                    moved = true
                    dragAnimation.onDragMove(e)
                    fromUser = true
                    return true
                }
                // Until either axis passes the slop, moves go to the base View handling.
                return super.onTouchEvent(e)
            }
            MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                // The parent is allowed to intercept again whether or not a drag took place.
                parent?.requestDisallowInterceptTouchEvent(false)
                if (isDragging) {
                    dragAnimation.onDragEnd()
                    fromUser = true
                    onValueCommitListener?.invoke(valueBacking)
                }
                isDragging = false
                return true
            }
            else -> return super.onTouchEvent(e)
        }
    }

    private fun isThumbTouched(x: Float, y: Float): Boolean {
        // Bounds are recomputed first because a touch can arrive before the next draw has updated
        // thumbRect.
        updateThumbBounds()
        val touchWidth = max(thumbRect.width(), minTouchSize)
        val touchHeight = max(thumbRect.height(), minTouchSize)

        touchRect.set(
            thumbRect.centerX() - touchWidth / 2f,
            thumbRect.centerY() - touchHeight / 2f,
            thumbRect.centerX() + touchWidth / 2f,
            thumbRect.centerY() + touchHeight / 2f
        )

        return touchRect.contains(x, y)
    }

    /**
     * x is the horizontal offset reported by the animator and is mirrored in right-to-left
     * layouts. On a 300 px track with span 10, an offset of 60 adds 2 to the animator's
     * startValue, and the result is clamped to the animator's range.
     */
    private fun onDragAnimationUpdate(
        animator: DragAnimator,
        velocityX: Int,
        velocityY: Int,
        x: Float,
        y: Float
    ) {
        val widthPx = trackWidth.coerceAtLeast(1f)
        val deltaX = if (isRtlLayout()) -x else x

        val deltaValue = (deltaX / widthPx) * getValueSpan()

        val newVal = (animator.startValue() + deltaValue).coerceIn(
            animator.valueRange().start,
            animator.valueRange().endInclusive
        )

        if (valueBacking != newVal) {
            valueBacking = newVal
            onValueChangeListener?.invoke(newVal)
        }

        // The animator is snapped even when the value didn't change, so it stays at the clamped
        // value at the track ends.
        animator.snapTo(newVal)
    }

    /**
     * The fraction is not clamped, so inputs outside 0..1 extrapolate past start or stop.
     */
    private fun lerp(start: Float, stop: Float, fraction: Float): Float {
        return start + (stop - start) * fraction
    }
}
