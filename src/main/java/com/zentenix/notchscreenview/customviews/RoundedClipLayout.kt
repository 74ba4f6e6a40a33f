/*
 * A RelativeLayout that clips its children to a rounded rectangle with per-corner radii and can
 * stroke a border along that outline. A stored 0–100 corner value is mapped linearly into a pixel
 * range, and that range itself depends on the view's size relative to the screen. The result
 * passes through calcNotchRadii into setCornerRadiiVal, which stores it in cornerRadii, refreshes
 * the flags and marks the paths dirty. draw() rebuilds the clip and border paths lazily from that
 * shared state. Preference changes, size changes, rotation updates and setCorner all feed the same
 * chain, and applyTagAttributes separately styles child views from a tag string of dimen names.
 */
package com.zentenix.notchscreenview.customviews

import android.content.Context
import android.content.SharedPreferences
import android.content.res.Resources
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.graphics.Path
import android.graphics.RectF
import android.graphics.drawable.GradientDrawable
import android.os.UserManager
import android.util.AttributeSet
import android.util.TypedValue
import android.view.Surface
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.annotation.ColorInt
import androidx.cardview.widget.CardView
import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.MyAccesibilityService
import java.util.Arrays
import kotlin.math.min
import kotlin.math.roundToLong

/**
 * JvmOverloads generates both the (context, attrs) and the (context, attrs, defStyleAttr)
 * constructors; attrs may be null, in which case no XML radii or border are read.
 */
class RoundedClipLayout @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet?,
    defStyleAttr: Int = 0,
) : RelativeLayout(context, attrs, defStyleAttr) {
    // 0 = top-left, 1 = top-right, 2 = bottom-right, 3 = bottom-left
    private val cornerRadii = floatArrayOf(0f, 0f, 0f, 0f)

    /**
     * Zero equals Color.TRANSPARENT, so no border is drawn until a color is set.
     */
    private var borderColor = 0
    var currentWidth = Resources.getSystem().getDisplayMetrics().widthPixels
    /**
     * Starts at 0 px, which keeps hasBorder false until setBorderWidth or the XML borderWidth
     * gives a positive value.
     */
    private var borderWidth = dpToPx(0f)

    /**
     * Both paths are rebuilt in draw() only when dirty is set or the size differs from
     * lastWidth/lastHeight.
     */
    private var clipPath = Path()
    private var borderPath: Path = Path()

    /**
     * bounds is the full view rect used for clipping; borderRect is inset by half the stroke width
     * so the whole stroke lies inside the view.
     */
    private var bounds = RectF()
    private var borderRect = RectF()
    /**
     * Its color and stroke width are assigned in updateFlags, and only while hasBorder is true.
     */
    private val borderPaint =
        Paint(Paint.ANTI_ALIAS_FLAG).apply {
            this.style = Paint.Style.STROKE
        }

    /**
     * Both flags are derived by updateFlags and gate the work done in draw().
     */
    private var clipToCorners = false
    private var hasBorder = false

    /**
     * Path.addRoundRect takes an x/y pair per corner, so the four cornerRadii become eight values
     * in the order TL, TR, BR, BL.
     */
    private var cachedClipRadii = FloatArray(8)
    private var cachedBorderRadii = FloatArray(8)

    /**
     * -1 can never equal a real size, so the first draw with a valid size always builds the paths.
     */
    private var lastWidth = -1
    private var lastHeight = -1
    private var dirty = true

    /**
     * The limits bound the view size that mapRange scales over, for example 2400 px gives maxLimit
     * 168 and minLimit 60.
     */
    private var screenSize = context.resources.displayMetrics.heightPixels
    private var maxLimit = (screenSize * 0.07).roundToLong()
    private var minLimit = (screenSize * 0.025).roundToLong()

    // Lists to store upper and lower sizes
    private val upperSizes = arrayListOf(110f.coerceAtMost(sdpToPx(27f)), 30f.coerceAtMost(sdpToPx(9f)))
    /**
     * Each list holds [large, small] radii in px, capped by the matching sdp dimen (or its dp
     * fallback) through coerceAtMost.
     */
    private val lowerSizes = arrayListOf(35f.coerceAtMost(sdpToPx(10f)), 14f.coerceAtMost(sdpToPx(4f)))
    /**
     * A separate list seeded from upperSizes; index 0 is the radius for cornerValue 100 and index
     * 1 for cornerValue 0, and both are rewritten by onSizeChanged and recalculate.
     */
    private val cornerSizes = arrayListOf(upperSizes[0], upperSizes[1])
    var radius: Float = 60f
        private set
    /**
     * A percentage from 0 to 100 that picks a point between cornerSizes[1] and cornerSizes[0].
     */
    private var cornerValue = 100
    private var notchStyle = true

    private var resizing = false

    /**
     * Every radius update goes through this function value rather than calling calcNotchRadii
     * directly.
     */
    private var calculateRadii: (Float, Boolean, Int) -> FloatArray = { radius, notch, rotation -> calcNotchRadii(radius, notch, rotation) }

    /**
     * Holds a Surface.ROTATION_* value, set by updateForRotation and read by calcNotchRadii and
     * onSizeChanged.
     */
    var displayRotation = 0

    /**
     * Radii in cornerRadii order (top-left, top-right, bottom-right, bottom-left). The island style
     * rounds every corner. The notch style keeps the two corners on the screen edge the notch hangs
     * from square, which edge that is following the display rotation (0, 90, 180, 270 as
     * Surface.ROTATION_0..3).
     */
    private fun calcNotchRadii(radius: Float, notch: Boolean, rotation: Int): FloatArray {
        if (!notch) return floatArrayOf(radius, radius, radius, radius)
        return when (rotation) {
            // Rotation 1 squares the left edge (top-left and bottom-left).
            1 -> floatArrayOf(0f, radius, radius, 0f)
            // Rotation 2 squares the bottom edge.
            2 -> floatArrayOf(radius, radius, 0f, 0f)
            // Rotation 3 squares the right edge; rotation 0 and any other value square the top
            // edge.
            3 -> floatArrayOf(radius, 0f, 0f, radius)
            else -> floatArrayOf(0f, 0f, radius, radius)
        }
    }

    /**
     * Example: with cornerSizes [110, 30], corner 50 gives 30 + 80 × 0.5 = 70 px. The value is
     * applied to the view only and not written to preferences.
     */
    fun setCorner(corner: Int) {
        this.cornerValue = corner // Store the relative value
        radius = mapRange(corner.toFloat(), 0f, 100f, cornerSizes[1], cornerSizes[0])
        setCornerRadiiVal(calculateRadii(radius, notchStyle, displayRotation))
    }

    // device-protected storage is used while the user is still locked
    private val prefs: SharedPreferences? = run {
        // Which storage is used is decided once, when the view is constructed; a null UserManager
        // also falls back to device-protected storage.
        val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager?
        if (userManager != null && userManager.isUserUnlocked) {
            context.getSharedPreferences("mySmartPreference", Context.MODE_MULTI_PROCESS)
        } else {
            context.createDeviceProtectedStorageContext()
                ?.getSharedPreferences("mySmartPreference", Context.MODE_MULTI_PROCESS)
        }
    }

    // stored interface instance so we can unregister it when detached
    private val listener = SharedPreferences.OnSharedPreferenceChangeListener { _, key ->
        if (key == "keyNotchStyle" || key == "notchRadius") {
            // The listener reacts only to these two keys and re-reads both values through
            // PreferenceStore, not from the changed SharedPreferences instance.
            notchStyle = PreferenceStore.getInt(getContext(), 1, "keyNotchStyle") == 1
            cornerValue = PreferenceStore.getInt(getContext(), 100, "notchRadius")
            radius = mapRange(cornerValue.toFloat(), 0f, 100f, cornerSizes[1], cornerSizes[0])
            // Cleared so setCornerRadiiVal invalidates when the radii really change.
            resizing = false
            setCornerRadiiVal(calculateRadii(radius, notchStyle, displayRotation))
        }
    }

    init {
        // Renders the view into a hardware layer, on which the clipped draw() output is composed.
        setLayerType(LAYER_TYPE_HARDWARE, null)
        // make sure our draw() override is always called
        setWillNotDraw(false)

        // Only the stored style and corner value are loaded here. radius stays 60 until
        // onSizeChanged, setCorner, updateForRotation or the listener computes it, so XML radii
        // (if any) apply until the first size change.
        PreferenceStore.getInt(context, 1, "keyNotchStyle").let{
            notchStyle = (it == 1)
        }
        PreferenceStore.getInt(context, 100, "notchRadius").let{
            cornerValue = it
        }


        attrs?.let {
            val a =
                getContext().obtainStyledAttributes(
                    it,
                    R.styleable.RoundedClipLayout,
                    0,
                    0,
                )
            try {
                // Each per-corner attribute falls back to cornerRadius, which itself defaults to
                // 0.
                val defRadius = a.getDimension(R.styleable.RoundedClipLayout_cornerRadius, 0f)
                val radii =
                    floatArrayOf(
                        a.getDimension(R.styleable.RoundedClipLayout_topLeftRadius, defRadius),
                        a.getDimension(R.styleable.RoundedClipLayout_topRightRadius, defRadius),
                        a.getDimension(R.styleable.RoundedClipLayout_bottomRightRadius, defRadius),
                        a.getDimension(R.styleable.RoundedClipLayout_bottomLeftRadius, defRadius),
                    )
                borderWidth = a.getDimension(R.styleable.RoundedClipLayout_borderWidth, 0f)
                borderColor = a.getColor(R.styleable.RoundedClipLayout_borderColor, Color.TRANSPARENT)
                setCornerRadiiVal(Arrays.copyOf(radii, 4))

            } finally {
                // TypedArray must be recycled even if reading an attribute throws.
                a.recycle()
            }
        }
        // Also runs when attrs is null, so the flags match the initial all-zero radii.
        updateFlags()
    }

    /**
     * array must hold at least 4 values, and only the first 4 are used. While resizing, or when
     * the values are unchanged, the radii are stored and the flags updated without marking dirty
     * or invalidating.
     */
    private fun setCornerRadiiVal(array: FloatArray) {
        // contentEquals compares all elements, so an identical array causes no redraw; the radii
        // are still copied in both branches.
        if (resizing || cornerRadii.contentEquals(array)) {
            // Copy arrays manually
            System.arraycopy(array, 0, cornerRadii, 0, 4)
            updateFlags()
            return
        }

        // Copy arrays manually
        System.arraycopy(array, 0, cornerRadii, 0, 4)

        // mark dirty so draw() will recalc Path
        dirty = true

        // update clip and border flags
        updateFlags()

        // trigger a redraw
        invalidate()
    }

    /**
     * The tag has the form "key:value;key:value", where each value is a dimen resource name such
     * as "_8sdp". Entries without exactly one colon are dropped, a repeated key keeps its last
     * value, and an unknown name resolves to id 0, which makes the Resources getters throw.
     */
    fun applyTagAttributes(view: View) {
        // get whatever was stored in view.tag (commonly a String), but guard against null
        val tag = view.tag
        val tagStr = (tag as? String) ?: return

        val res = context.resources

        val tagMap = tagStr.split(";")
            .mapNotNull { entry ->
                entry.split(":").takeIf { it.size == 2 }?.let { (k, v) ->
                    k.trim() to v.trim()
                }
            }
            .toMap()

        // Null when the child's params carry no margins; every margin key then does nothing.
        val layoutParams = view.layoutParams as? ViewGroup.MarginLayoutParams // Cast to MarginLayoutParams

        // Helper function to get and set margin values
        fun applyMargin(key : String,function: (String)-> Unit) {
            tagMap[key]?.let {
                function(it)
            }
        }

        // Helper function to apply padding
        fun applyPadding(key: String, function: (String) -> Unit) {
            // retrieve raw string

            tagMap[key]?.let {
                function(it)
            }
        }

        // Apply width and height if specified
        tagMap["width"]?.let { w ->
            view.layoutParams.width = res.getDimensionPixelSize(dimenId(res, this, w))
        }
        // Width and height write straight into view.layoutParams and take effect once the params
        // are set back at the end.
        tagMap["height"]?.let { h ->
            view.layoutParams.height = res.getDimensionPixelSize(dimenId(res, this, h))
        }

        // Apply minHeight and minWidth if specified
        tagMap["minHeight"]?.let { mh ->
            view.minimumHeight = res.getDimensionPixelSize(dimenId(res, this, mh))
        }
        // Minimum sizes are applied to the view itself, not to its layout params.
        tagMap["minWidth"]?.let { mw ->
            view.minimumWidth = res.getDimensionPixelSize(dimenId(res, this, mw))
        }

        // Apply padding if specified
        applyPadding("padding") {
            val pad = res.getDimensionPixelSize(dimenId(res, this, it))
            view.setPadding(pad, pad, pad, pad)
        }
        // Padding keys run in fixed order, so later keys win. "padding" sets all four sides, then
        // start, end, top and bottom, then horizontal and vertical override them. For example
        // "padding:a;paddingTop:b" leaves top at b.
        applyPadding("paddingStart") {
            view.setPaddingRelative(res.getDimensionPixelSize(dimenId(res, this, it)), view.paddingTop, view.paddingEnd, view.paddingBottom)
        }
        applyPadding("paddingEnd") {
            val pad = res.getDimensionPixelSize(dimenId(res, this, it))
            view.setPaddingRelative(view.paddingStart, view.paddingTop, pad, view.paddingBottom)
        }
        applyPadding("paddingTop") {
            val pad = res.getDimensionPixelSize(dimenId(res, this, it))
            view.setPaddingRelative(view.paddingStart, pad, view.paddingEnd, view.paddingBottom)
        }
        applyPadding("paddingBottom") {
            val pad = res.getDimensionPixelSize(dimenId(res, this, it))
            view.setPaddingRelative(view.paddingStart, view.paddingTop, view.paddingEnd, pad)
        }
        applyPadding("paddingHorizontal") {
            val pad = res.getDimensionPixelSize(dimenId(res, this, it))
            view.setPaddingRelative(pad, view.paddingTop, pad, view.paddingBottom)
        }
        applyPadding("paddingVertical") {
            val pad = res.getDimensionPixelSize(dimenId(res, this, it))
            view.setPaddingRelative(view.paddingStart, pad, view.paddingEnd, pad)
        }


        // Apply margins using the helper function
        applyMargin("margin") { margin ->
            val value = res.getDimensionPixelSize(dimenId(res, this, margin))
            // "margin" sets all four sides first, and the later keys then adjust single sides.
            layoutParams?.setMargins(value, value, value, value)
        }
        applyMargin("marginStart") { marginStart ->
            layoutParams?.marginStart = res.getDimensionPixelSize(dimenId(res, this, marginStart))
        }
        applyMargin("marginEnd") { marginEnd ->
            layoutParams?.marginEnd = res.getDimensionPixelSize(dimenId(res, this, marginEnd))
        }
        applyMargin("marginTop") { marginTop ->
            val value = res.getDimensionPixelSize(dimenId(res, this, marginTop))
            // The other sides are read back from the same params object, so only the top changes.
            layoutParams?.setMargins(
                (view.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0,
                value,
                (view.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0,
                (view.layoutParams as? ViewGroup.MarginLayoutParams)?.bottomMargin ?: 0,
            ) // Preserve other margins
        }
        applyMargin("marginBottom") { marginBottom ->
            val value = res.getDimensionPixelSize(dimenId(res, this, marginBottom))
            layoutParams?.setMargins(
                (view.layoutParams as? ViewGroup.MarginLayoutParams)?.marginStart ?: 0,
                (view.layoutParams as? ViewGroup.MarginLayoutParams)?.topMargin ?: 0,
                (view.layoutParams as? ViewGroup.MarginLayoutParams)?.marginEnd ?: 0,
                value,
            ) // Preserve other margins
        }

        // Apply background corner radius if specified
        tagMap["backgroundCorner"]?.let { bc ->
            val radius = res.getDimensionPixelSize(dimenId(res, this, bc))
            val background = view.background
            // Only GradientDrawable backgrounds have their corner radius changed; other
            // backgrounds are left as they are.
            if (background != null && background is GradientDrawable) {
                (background as GradientDrawable).cornerRadius = radius.toFloat()
            }
        }

        // Handle specific view types if necessary
        if (view is TextView) {
            // getDimension returns pixels, hence the pixel unit.
            tagMap["textSize"]?.let { ts ->
                val sizeId = dimenId(res, this, ts)
                view.setTextSize(TypedValue.COMPLEX_UNIT_PX, res.getDimension(sizeId))
            }
            tagMap["shadow"]?.let { sh ->
                val shadowSize = res.getDimension(dimenId(res, this, sh))
                // The dimen sets the blur radius of a black shadow with no offset.
                view.setShadowLayer(shadowSize, 0f, 0f, Color.BLACK)
            }
        }

        if (view is CardView) {
            // CardView takes the corner radius in pixels.
            tagMap["corner"]?.let { c ->
                val radius = res.getDimension(dimenId(res, this, c))
                view.radius = radius
            }
        }


        // Apply the changes to the LayoutParams; params without margins are set back as they are.
        view.layoutParams = layoutParams ?: view.layoutParams
    }

    /**
     * Input is in dp and negative results clamp to 0; an unchanged value returns early without a
     * relayout.
     */
    fun setBorderWidth(widthDp: Float) {
        val w = dpToPx(widthDp).coerceAtLeast(0f)
        if (borderWidth == w) return
        borderWidth = w
        updateFlags()
        dirty = true
        requestLayout()
        invalidate()
    }

    fun setBorderColor(
        @ColorInt color: Int,
    ) {
        if (borderColor == color) {
            return
        }
        borderColor = color
        updateFlags()
        // The border path may have been skipped while the border was off.
        dirty = true
        // The redraw is skipped while no border is visible, for example when the width is 0 or the
        // color is transparent; dirty stays set for the next draw.
        if (hasBorder) {
            invalidate()
        }
    }

    override fun onAttachedToWindow() {
        super.onAttachedToWindow()
        // The listener is held only while the view is attached, and onDetachedFromWindow removes
        // it again.
        prefs?.registerOnSharedPreferenceChangeListener(listener)
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        prefs?.unregisterOnSharedPreferenceChangeListener(listener)
    }

    /**
     * Clipping applies when any corner radius is positive; a border needs both a positive width
     * and a non-transparent color.
     */
    fun updateFlags() {
        clipToCorners = cornerRadii.any { it > 0f }
        hasBorder = borderWidth > 0f && borderColor != Color.TRANSPARENT
        if (hasBorder) {
            borderPaint.color = borderColor
            borderPaint.strokeWidth = borderWidth
        }
    }

    override fun onLayout(
        changed: Boolean,
        l: Int,
        t: Int,
        r: Int,
        b: Int,
    ) {
        super.onLayout(changed, l, t, r, b)
    }

    override fun onMeasure(
        widthMeasureSpec: Int,
        heightMeasureSpec: Int,
    ) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec)
    }


    override fun onSizeChanged(
        w: Int,
        h: Int,
        oldw: Int,
        oldh: Int,
    ) {
        // in landscape the width is the notch height
        val size = (if (displayRotation != 0 && displayRotation != 2) w else h).toFloat()
        // mapRange does not clamp. Example: screenSize 2400 gives min 60 and max 168, so size 114
        // yields t = 0.5 and cornerSizes[0] = 35 + 75 × 0.5 = 72.5 (assuming the sdp caps are not
        // lower). A size above 168 extrapolates beyond upperSizes.
        cornerSizes[0] = mapRange(size, minLimit.toFloat(), maxLimit.toFloat(), lowerSizes[0], upperSizes[0])
        cornerSizes[1] = mapRange(size, minLimit.toFloat(), maxLimit.toFloat(), lowerSizes[1], upperSizes[1])
        radius = mapRange(cornerValue.toFloat(), 0f, 100f, cornerSizes[1], cornerSizes[0])
        // Flags the change as a resize so setCornerRadiiVal only stores the radii and their flags.
        // dirty is set below only when the size really changed.
        resizing = true
        setCornerRadiiVal(calculateRadii(radius, notchStyle, displayRotation))
        resizing = false
        // The layout may call this without a change; dirty is set only when the size really
        // differs.
        if (w != oldw || h != oldh) {
            dirty = true
        }
    }

    override fun draw(canvas: Canvas) {
        // With no rounded corners and no border, drawing falls straight through to RelativeLayout.
        if (!clipToCorners && !hasBorder) {
            super.draw(canvas)
            return
        }
        // --- Recalculate paths only when dirty ---
        val currentWidth = width
        val currentHeight = height

        // Reset paths if dimensions are invalid
        if (currentWidth <= 0 || currentHeight <= 0) {
            // An empty path clips everything away. dirty and lastWidth are left untouched, so the
            // paths are rebuilt once the size becomes valid.
            clipPath.reset()
            borderPath.reset()
        } else {
            // *** Only recalculate paths if needed ***
            if (dirty || lastWidth != currentWidth || lastHeight != currentHeight) {
                if (hasBorder) {
                    // Example: 200×60 with a 4 px border gives borderRect 2..198 × 2..58 (196×56),
                    // so a 70 px radius becomes 28 for the border and 30 for the clip.
                    val half = borderWidth * 0.5f
                    borderRect.set(half, half, currentWidth - half, currentHeight - half)
                    bounds.set(0f, 0f, currentWidth.toFloat(), currentHeight.toFloat())
                    // Radii are capped at half the shorter side so opposite corners cannot
                    // overlap.
                    val maxRect = min(borderRect.width(), borderRect.height()) * 0.5f
                    val maxBounds = min(bounds.width(), bounds.height()) * 0.5f
                    var idx = 0
                    for (i in 0..3) {
                        val r = min(cornerRadii[i], maxRect)
                        cachedBorderRadii[idx++] = r
                        cachedBorderRadii[idx++] = r
                    }
                    idx = 0
                    for (i in 0..3) {
                        val r = min(cornerRadii[i], maxBounds)
                        cachedClipRadii[idx++] = r
                        cachedClipRadii[idx++] = r
                    }

                    borderPath.reset()
                    borderPath.addRoundRect(borderRect, cachedBorderRadii, Path.Direction.CW)
                } else {
                    // Only clip, no border
                    bounds.set(0f, 0f, currentWidth.toFloat(), currentHeight.toFloat())
                    // Without a border the border path is emptied and only the clip radii are
                    // capped.
                    val maxBounds = min(currentWidth, currentHeight) * 0.5f
                    var idx = 0
                    for (i in 0..3) {
                        val r = min(cornerRadii[i], maxBounds)
                        cachedClipRadii[idx++] = r
                        cachedClipRadii[idx++] = r
                    }
                    borderPath.reset()
                }

                // Common clip path update
                clipPath.reset()
                clipPath.addRoundRect(bounds, cachedClipRadii, Path.Direction.CW)

                // Update last known dimensions and clear dirty flag
                lastWidth = currentWidth
                lastHeight = currentHeight
                // Cleared only after both paths match the current radii and size.
                dirty = false
            }
        }

        // --- Clip & Draw --- Always perform clipping/drawing using the current cached path
        if (clipToCorners) {
            // The save/restore pair limits the clip to the children; the border below is drawn
            // unclipped.
            val saveCount = canvas.save()
            try {
                canvas.clipPath(clipPath)
                super.draw(canvas) // Delegate drawing to RelativeLayout
            } finally {
                canvas.restoreToCount(saveCount)
            }
        } else {
            // Need super.draw() if only border but no clipping
            super.draw(canvas)
        }

        // --- Draw Border --- (Always use current paths/paint)
        if (hasBorder) {
            // borderRect was set during the last path rebuild, because a rebuild happens whenever
            // dirty is set by a border change.
            if (clipToCorners) {
                canvas.drawPath(borderPath, borderPaint)
            } else {
                // If not clipping corners, draw rectangular border
                canvas.drawRect(borderRect, borderPaint)
            }
        }
    }

    // ------- Helper calculation functions -------

    // Convert density-independent pixels (dp) to actual pixels
    fun dpToPx(dp: Float): Float = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, context.resources.displayMetrics)

    /**
     * Reads the rotation from the service's static window manager (0 if it is unavailable) and
     * resets the size limits. cornerSizes are not remapped here; that happens in the next
     * onSizeChanged or recalculate, which then use the new displayRotation.
     */
    fun updateForRotation()
    {
        displayRotation = MyAccesibilityService.mWindowManager?.defaultDisplay?.rotation ?: 0
        screenSize = when (displayRotation) {
            // The axis chosen here is the same one whose 7% and 2.5% become the limits.
            Surface.ROTATION_0, Surface.ROTATION_180 -> context.resources.displayMetrics.heightPixels // Portrait
            Surface.ROTATION_90, Surface.ROTATION_270 -> context.resources.displayMetrics.widthPixels // Landscape
            else -> context.resources.displayMetrics.widthPixels // Default to width
        }
        maxLimit = (screenSize * 0.07).roundToLong()
        minLimit = (screenSize * 0.025).roundToLong()

        notchStyle = PreferenceStore.getInt(getContext(), 1, "keyNotchStyle") == 1
        cornerValue = PreferenceStore.getInt(getContext(), 100, "notchRadius")
        radius = mapRange(cornerValue.toFloat(), 0f, 100f, cornerSizes[1], cornerSizes[0])
        // Cleared so a changed radius is drawn immediately.
        resizing = false
        setCornerRadiiVal(calculateRadii(radius, notchStyle, displayRotation))
    }


    /**
     * Recomputes the limits, the caps and cornerSizes from the current height (whatever the
     * rotation), applies the radius and stores it through PreferenceStore.putNotchCorner. Any
     * exception stops the remaining steps without being reported.
     */
    fun recalculate() {
        try {
            // Local aliases of the same lists, so the writes below update the fields.
            val upperSizes = this.upperSizes
            val lowerSizes = this.lowerSizes
            val cornerSizes = this.cornerSizes

            screenSize = when (displayRotation) {
                Surface.ROTATION_0, Surface.ROTATION_180 -> context.resources.displayMetrics.heightPixels // Portrait
                Surface.ROTATION_90, Surface.ROTATION_270 -> context.resources.displayMetrics.widthPixels // Landscape
                else -> context.resources.displayMetrics.widthPixels // Default to width
            }

            maxLimit = (screenSize * 0.07).roundToLong()
            minLimit = (screenSize * 0.025).roundToLong()

            // The caps are re-read from the sdp dimens, which may differ after a configuration
            // change.
            upperSizes[0] = 110f.coerceAtMost(sdpToPx(27f))
            upperSizes[1] = 30f.coerceAtMost(sdpToPx(9f))

            lowerSizes[0] = 35f.coerceAtMost(sdpToPx(10f))
            lowerSizes[1] = 14f.coerceAtMost(sdpToPx(4f))

            cornerSizes[0] = mapRange(height.toFloat(), minLimit.toFloat(), maxLimit.toFloat(), lowerSizes[0], upperSizes[0])
            cornerSizes[1] = mapRange(height.toFloat(), minLimit.toFloat(), maxLimit.toFloat(), lowerSizes[1], upperSizes[1])

            // The new radius uses the current cornerValue; notchStyle and displayRotation are not
            // re-read here.
            radius = mapRange(cornerValue.toFloat(), 0f, 100f, cornerSizes[1], cornerSizes[0])
            setCornerRadiiVal(calculateRadii(radius, notchStyle, displayRotation))

            PreferenceStore.putNotchCorner(context, radius)
        } catch (e: Exception) {
            // failures are ignored
        }
    }

    /**
     * Looks up a dimen named "_<n>sdp" with n the truncated dp value (27f gives "_27sdp", 9.7f
     * gives "_9sdp"). If there is no such dimen, or the lookup throws, it converts the dp value
     * directly.
     */
    fun sdpToPx(dp: Float): Float {
        return try {
            val resourceId = context.resources.getIdentifier("_${dp.toInt()}sdp", "dimen", context.packageName)

            if (resourceId != 0) {
                context.resources.getDimension(resourceId)
            } else {
                dpToPx(dp)
            }
        } catch (e: Exception) {
            dpToPx(dp)
        }
    }

    companion object {
        const val ZERO = 0

        /**
         * Returns 0 when the name is not a dimen in the package.
         */
        @JvmStatic
        fun dimenId(resources: Resources, target: RoundedClipLayout, name: String): Int =
            resources.getIdentifier(name, "dimen", target.context.packageName)

        /**
         * A linear map without clamping. Example: mapRange(50, 0, 100, 30, 110) = 30 + 80 × 0.5 =
         * 70. Equal inMin and inMax divide by zero and give an infinite or NaN result.
         */
        @JvmStatic
        fun mapRange(
            value: Float,
            inMin: Float,
            inMax: Float,
            outMin: Float,
            outMax: Float,
        ): Float = outMin + ((outMax - outMin) * ((value - inMin) / (inMax - inMin)))
    }
}
