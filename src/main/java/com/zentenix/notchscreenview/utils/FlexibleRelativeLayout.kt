/*
 * Restyles child views at runtime from tags written as semicolon-separated "key:value" pairs. Each
 * value names a dimen resource, which is resolved to pixels and multiplied by 0.65 while the
 * device reports folded. applyAttributes handles one view, applyRecursively walks a subtree in
 * pre-order, and the companion's refreshStyle runs both over the whole layout when a foldable's
 * width changes. Resolved, unscaled pixel sizes are cached by resource name in dimenCache, which
 * refreshStyle clears after each pass.
 */
package com.zentenix.notchscreenview.utils

import android.content.Context
import android.content.res.Resources
import android.util.AttributeSet
import android.util.TypedValue
import android.view.View
import android.view.ViewGroup
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import com.zentenix.notchscreenview.customviews.CustomRadiusCardView
import com.intuit.sdp.R
import app.keywords.PreferenceStore
import kotlin.math.roundToInt
import app.notch.AppConstants
import app.notch.AppConstants.deviceConfig

class FlexibleRelativeLayout : RelativeLayout {
    constructor(context: Context, attrs: AttributeSet?) : super(context, attrs)

    /**
     * One-based index into a styledBackgroundCorner list; 1 rounds all four corners, any other
     * value rounds only the bottom two.
     */
    var style: Int = 1
    /**
     * Width the layout was last styled for; refreshStyle skips its work while deviceConfig.width
     * still equals it.
     */
    var currentWidth: Int = 0
    /** Page slot of this layout in the DynamicNotchScroller. */
    var thePosition: Int = 0
    /** What this page shows; its id is the page priority the scroller compares. */
    var theDynamicFunction: dynamicfunction.DynamicFunction = dynamicfunction.DynamicFunction.Blank
    val thePriority: Int
        get() = theDynamicFunction.id
    // Cache dimension attributes to avoid repeated lookups
    private val dimenCache = mutableMapOf<String, Int>()

     /**
      * Read-only view of the same map as dimenCache, so it reflects later caching and clearing.
      */
     val values: Map<String, Int>
        get() = dimenCache

    override fun onFinishInflate() {
        super.onFinishInflate()
        // A folded foldable is styled right after inflation. Otherwise only the width is recorded,
        // so a later refreshStyle runs only once the width actually changes.
        if (deviceConfig.foldable && deviceConfig.foldStatus) {
            refreshStyle(this)
        }
        else{
            currentWidth = deviceConfig.width
        }
    }

    fun applyAttributes(view: View) {
        // Views whose tag is not a String are left completely untouched, including their layout
        // params.
        val tag = view.tag as? String ?: return
        val resources = context.resources

        // "width:_40sdp; margin : _8sdp" parses to {width=_40sdp, margin=_8sdp}. Pieces without
        // exactly one colon are dropped, and for a duplicate key the later one wins.
        val attributes = tag.split(";")
            .mapNotNull { attr ->
                val parts = attr.split(":").takeIf { it.size == 2 } ?: return@mapNotNull null
                val key = parts[0].trim()
                val value = parts[1].trim()
                key to value
            }
            .toMap()

        // Null when the view's params are not MarginLayoutParams; every margin key then has no
        // effect.
        val layoutParams = view.layoutParams as? MarginLayoutParams

        // Use the public fun here:
        attributes["width"]?.let { raw ->
            resolveDimen(resources, raw).takeIf { it > 0 }?.let { px ->
                view.layoutParams.width = px
            }
        }
        // Like width above, each size key here ignores a result of 0. An unknown resource name
        // resolves to 0, so a tag can never set a size to zero.
        attributes["height"]?.let { raw ->
            resolveDimen(resources, raw).takeIf { it > 0 }?.let { px ->
                view.layoutParams.height = px
            }
        }
        attributes["minHeight"]?.let { raw ->
            resolveDimen(resources, raw).takeIf { it > 0 }?.let { px ->
                view.minimumHeight = px
            }
        }
        // TextView keeps its own minimum width, so it is set there; other views get View's
        // minimumWidth.
        attributes["minWidth"]?.let { raw ->
            resolveDimen(resources, raw).takeIf { it > 0 }?.let { px ->
                if (view is TextView) view.minWidth = px else view.minimumWidth = px
            }
        }
        // Keys are applied in this fixed code order, not in tag order. "padding" sets all sides
        // first, and the side-specific keys below then override single sides because each one
        // rereads the current padding.
        attributes["padding"]?.let { raw ->
            resolveDimen(resources, raw).takeIf { it > 0 }?.let { px ->
                view.setPadding(px, px, px, px)
            }
        }
        // Relative padding, so start and end follow the layout direction.
        attributes["paddingStart"]?.let { raw ->
            resolveDimen(resources, raw).takeIf { it > 0 }?.let { px ->
                view.setPaddingRelative(px, view.paddingTop, view.paddingEnd, view.paddingBottom)
            }
        }
        attributes["paddingEnd"]?.let { raw ->
            resolveDimen(resources, raw).takeIf { it > 0 }?.let { px ->
                view.setPaddingRelative(view.paddingStart, view.paddingTop, px, view.paddingBottom)
            }
        }
        attributes["paddingTop"]?.let { raw ->
            resolveDimen(resources, raw).takeIf { it > 0 }?.let { px ->
                view.setPaddingRelative(view.paddingStart, px, view.paddingEnd, view.paddingBottom)
            }
        }
        attributes["paddingBottom"]?.let { raw ->
            resolveDimen(resources, raw).takeIf { it > 0 }?.let { px ->
                view.setPaddingRelative(view.paddingStart, view.paddingTop, view.paddingEnd, px)
            }
        }
        attributes["paddingHorizontal"]?.let { raw ->
            resolveDimen(resources, raw).takeIf { it > 0 }?.let { px ->
                view.setPaddingRelative(px, view.paddingTop, px, view.paddingBottom)
            }
        }
        attributes["paddingVertical"]?.let { raw ->
            resolveDimen(resources, raw).takeIf { it > 0 }?.let { px ->
                view.setPaddingRelative(view.paddingStart, px, view.paddingEnd, px)
            }
        }
        // As with padding, "margin" is applied first and the narrower margin keys below overwrite
        // parts of it.
        attributes["margin"]?.let { raw ->
            resolveDimen(resources, raw).takeIf { it > 0 }?.let { px ->
                layoutParams?.setMargins(px, px, px, px)
            }
        }
        attributes["marginVertical"]?.let { raw ->
            resolveDimen(resources, raw).takeIf { it > 0 }?.let { px ->
                val left = (view.layoutParams as? MarginLayoutParams)?.marginStart ?: 0
                val right = (view.layoutParams as? MarginLayoutParams)?.marginEnd ?: 0
                layoutParams?.setMargins(left, px, right, px)
            }
        }
        // Keeps the current top and bottom margins and replaces both horizontal ones with px.
        attributes["marginHorizontal"]?.let { raw ->
            resolveDimen(resources, raw).takeIf { it > 0 }?.let { px ->
                val top = (view.layoutParams as? MarginLayoutParams)?.topMargin ?: 0
                val bottom = (view.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0
                layoutParams?.setMargins(px, top, px, bottom)
            }
        }
        attributes["marginStart"]?.let { raw ->
            resolveDimen(resources, raw).takeIf { it > 0 }?.let { px ->
                layoutParams?.setMarginStart(px)
            }
        }
        attributes["marginEnd"]?.let { raw ->
            resolveDimen(resources, raw).takeIf { it > 0 }?.let { px ->
                layoutParams?.setMarginEnd(px)
            }
        }
        attributes["marginTop"]?.let { raw ->
            resolveDimen(resources, raw).takeIf { it > 0 }?.let { px ->
                val left = (view.layoutParams as? MarginLayoutParams)?.marginStart ?: 0
                val right = (view.layoutParams as? MarginLayoutParams)?.marginEnd ?: 0
                val bottom = (view.layoutParams as? MarginLayoutParams)?.bottomMargin ?: 0
                layoutParams?.setMargins(left, px, right, bottom)
            }
        }
        attributes["marginBottom"]?.let { raw ->
            resolveDimen(resources, raw).takeIf { it > 0 }?.let { px ->
                val left = (view.layoutParams as? MarginLayoutParams)?.marginStart ?: 0
                val top = (view.layoutParams as? MarginLayoutParams)?.topMargin ?: 0
                val right = (view.layoutParams as? MarginLayoutParams)?.marginEnd ?: 0
                layoutParams?.setMargins(left, top, right, px)
            }
        }
        // Only GradientDrawable backgrounds, or GradientDrawable layers inside a LayerDrawable,
        // get the uniform radius; any other background type is unchanged.
        attributes["backgroundCorner"]?.let { raw ->
            resolveDimen(resources, raw).takeIf { it > 0 }?.let { px ->
                val bg = view.background
                when (bg) {
                    is android.graphics.drawable.GradientDrawable -> {
                        bg.cornerRadius = px.toFloat()
                    }
                    is android.graphics.drawable.LayerDrawable -> {
                        for (i in 0 until bg.numberOfLayers) {
                            val layer = bg.getDrawable(i)
                            if (layer is android.graphics.drawable.GradientDrawable) {
                                layer.cornerRadius = px.toFloat()
                            }
                        }
                    }
                }
            }
        }

        // The value "[_26sdp,_20sdp]" has its brackets trimmed and is split on commas, so style 2
        // picks "_20sdp". A style larger than the list size throws IndexOutOfBoundsException.
        attributes["styledBackgroundCorner"]?.let {
            val cleanedList = it.trim { c -> c == '[' || c == ']' }.split(",")
            var radius = cleanedList.get(style-1)


            val cachedValue = dimenCache[radius]
            if (cachedValue != null) {
                radius = cachedValue.toString()
            } else {
                // A name that is not a dimen falls back to _26sdp, and that fallback is cached
                // under the requested name.
                val dimenId = resources.getIdentifier(radius, "dimen", context.packageName)
                if (dimenId != 0) {
                    val dimenPx = resources.getDimensionPixelSize(dimenId)
                    dimenCache[radius] = dimenPx
                    radius = dimenPx.toString()
                } else {
                    val dimenPx = resources.getDimensionPixelSize(R.dimen._26sdp)
                    dimenCache[radius] = dimenPx
                    radius = dimenPx.toString()
                }
            }


            // Folded scaling applies here as well: a 52px radius becomes 52 * 0.65 = 33.8.
            var fadeFactor = if (deviceConfig.foldStatus) 0.65f else 1.0f
            radius = (radius.toFloat() * fadeFactor).toString()

            var  corner = floatArrayOf(
                radius.toFloat(), radius.toFloat(),
                radius.toFloat(), radius.toFloat(),
                radius.toFloat(), radius.toFloat(),
                radius.toFloat(), radius.toFloat()
            )
            // GradientDrawable radii come in pairs ordered top-left, top-right, bottom-right,
            // bottom-left, so this leaves the top corners square.
            if(style != 1){
                corner = floatArrayOf(
                    0f,0f,
                    0f,0f,
                    radius.toFloat(), radius.toFloat(),
                    radius.toFloat(), radius.toFloat()
                )
            }

            // A radius of zero leaves the background's corners as they were.
            if (radius.toFloat() > 0f) {
                val bg = view.background
                when (bg) {
                    is android.graphics.drawable.GradientDrawable -> {
                        bg.cornerRadii = corner
                    }
                    is android.graphics.drawable.LayerDrawable -> {
                        for (i in 0 until bg.numberOfLayers) {
                            val layer = bg.getDrawable(i)
                            if (layer is android.graphics.drawable.GradientDrawable) {
                                layer.cornerRadii = corner
                            }
                        }
                    }
                }
            }


        }

        // Apply textSize
        if (view is TextView && attributes["textSize"] != null) {
            // The size is given in raw pixels, so the fold scaling from resolveDimen carries
            // through unchanged.
            attributes["textSize"]?.let {
                resolveDimen(resources, it).takeIf { px -> px > 0 }?.let { px ->
                    view.setTextSize(TypedValue.COMPLEX_UNIT_PX, px.toFloat())
                }
            }
        }

        if (view is CardView) {
            attributes["corner"]?.let { raw ->
                resolveDimen(resources, raw).takeIf { it > 0 }?.let { px ->
                    view.radius = px.toFloat()
                }
            }
        }

        // horizontal and vertical padding
        if (view is CustomRadiusCardView) {
            // Padding here comes from fixed sdp dimens rather than the tag. Folded state is read
            // from AppConstants.isFoldableFolded(), and the result is rounded: 40px folded gives
            // 26.
            view.horizontalPadding = (view.resources.getDimensionPixelSize(R.dimen._15sdp) * (if (AppConstants.isFoldableFolded()) 0.65f else 1.0f)).roundToInt()
            view.verticalPadding = (view.resources.getDimensionPixelSize(R.dimen._26sdp) * (if (AppConstants.isFoldableFolded()) 0.65f else 1.0f)).roundToInt()
            view.setContentPadding(view.contentPaddings,true)
        }





        // Set layout params back (for margin changes)
        view.layoutParams = layoutParams
    }

    // Helper to resolve dimension with caching
    fun resolveDimen(resources: Resources, raw: String): Int {
        // A cache hit skips the resource lookup. On a miss, the name is looked up as a dimen in
        // the app's package, and an unknown name returns 0 without being cached.
        val dimenId = dimenCache[raw]
        val baseSize = if (dimenId != null) {
            dimenId
        } else {
            val id = resources.getIdentifier(raw, "dimen", context.packageName)
            if (id == 0) return 0
            val px = resources.getDimensionPixelSize(id)
            dimenCache[raw] = px
            px
        }
        // Always calculate fade factor at runtime so it reflects current foldStatus
        val fadeFactor = if (deviceConfig.foldStatus) 0.65f else 1.0f
        // Scaling is recomputed on every call and truncated: 45px folded gives 29.25, which
        // becomes 29.
        return (baseSize * fadeFactor).toInt()
    }

    // Properly recurse for all children and their children
    fun applyRecursively(view: View?) {
        // A null child is skipped. Parents are styled before their children.
        view ?: return
        applyAttributes(view)
        if (view is ViewGroup) {
            for (i in 0 until view.childCount) {
                applyRecursively(view.getChildAt(i))
            }
        }
    }

    companion object {
        fun refreshStyle(layout: FlexibleRelativeLayout) {
            try {
                // Only foldables are restyled; on any other device this returns at once.
                if (deviceConfig.foldable == false) return

                // Only refresh if currentWidth has changed
                if (deviceConfig.width == layout.currentWidth) return

                // Width is recorded before the work begins. If an exception ends the pass, the
                // same width will not trigger another attempt, and the cache is left uncleared.
                layout.currentWidth = deviceConfig.width
                val prefs = PreferenceStore.preferences
                // Reloads the style index from the keyNotchStyle preference before any corners are
                // chosen.
                layout.style = PreferenceStore.getInt(layout.context, 1, "keyNotchStyle")
                // The layout's own tag is applied first, then every descendant through
                // applyRecursively.
                layout.applyAttributes(layout)
                for (i in 0 until layout.childCount) {
                    layout.applyRecursively(layout.getChildAt(i))
                }
                layout.requestLayout()
                // Names repeated during the pass hit the cache; clearing it afterwards makes the
                // next refresh resolve the resources again.
                layout.dimenCache.clear() // Clear cache on refresh
            } catch (e: Exception) {
                // Defensive: never crash the app
            }
        }
    }
}
