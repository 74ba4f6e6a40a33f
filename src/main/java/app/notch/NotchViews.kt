package app.notch

import android.annotation.SuppressLint
import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.languageutils.MyLanguageTextView
import com.zentenix.notchscreenview.service.MyAccesibilityService
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Every view field here lives as long as the process and keeps its view, and that view's context,
 * reachable until it is replaced.
 */
object NotchViews {
    var layoutFlash: RelativeLayout? = null
    var flashMotionLayout: MotionLayout? = null
    var bgFlashLight: RelativeLayout? = null
    var visibleFlashLayout: RelativeLayout? = null
    var flashShadow: ImageView? = null
    var torchIcon: ImageView? = null
    var viewFlashLight: View? = null
    var directionLayout: RelativeLayout? = null
    var mapMotionLayout: MotionLayout? = null
    var mapLayout: RelativeLayout? = null
    var visibleMapLayout: RelativeLayout? = null
    var mapTitle: TextView? = null
    var distanceKm: TextView? = null
    var durationMin: TextView? = null
    var nearRoad: TextView? = null
    var nextDirectionCard: LinearLayout? = null
    var thenText: MyLanguageTextView? = null
    var nextDirectionIcon: ImageView? = null
    var closeDirection: ImageView? = null
    var exitDirection: TextView? = null
    var notifDirectionView: View? = null
    var directionImg: CircleImageView? = null
    var destinationLayout: RelativeLayout? = null
    var visibleDestinationMapLayout: RelativeLayout? = null
    var destinationMapAnimation: LottieAnimationView? = null
    var finalTitle: TextView? = null
    var destinationAnimation: LottieAnimationView? = null
    var finalDistance: TextView? = null
    var finalRoad: TextView? = null
    var finalTime: TextView? = null
    var btnMapDone: CardView? = null

    // Maps each layout resource to the id of its root view; the order defines the stacking order in the container
    val viewMap = linkedMapOf(
        R.layout.layout_notch_status_bar to R.id.statusBarLayout,
        R.layout.notch_icon_layout to R.id.iconLayout,
        R.layout.notif_big to R.id.directionLayout,
        R.layout.notch_show to R.id.linear_big,
        R.layout.layout_notch_big_call to R.id.notch_big_call_layout,
        R.layout.layout_notch_big_flash to R.id.layoutFlash,
        R.layout.layout_notch_big_map to R.id.mapLayout
    )

    lateinit var containerLinear: LinearLayout
    var motionContainer: MotionLayout? = null
    lateinit var rootLayout: RelativeLayout
    @SuppressLint("StaticFieldLeak")
    lateinit var batteryIcon: ImageView
    @SuppressLint("StaticFieldLeak")
    lateinit var iconView: ImageView
    lateinit var finalDirLinear: LinearLayout
    lateinit var statusText: TextView
    lateinit var bigLayoutOuter: RelativeLayout
    var motionLayout: MotionLayout? = null
    var contentLayout: RelativeLayout? = null
    var containerLayout: RelativeLayout? = null
    var imageIcon: ImageView? = null
    var secondaryText: TextView? = null
    var circleImage: CircleImageView? = null
    var lastResult = -8
    var lastState = -8
    var activeAlertCount = 0

    /**
     * Inflates layoutRes and inserts it into containerBig so children keep the viewMap order.
     * Returns null when the container is absent, or returns the already attached root when a view
     * with the mapped id exists.
     */
    suspend fun addViewInOrder(layoutRes: Int, context: ContextThemeWrapper): View? {
        val parent = MyAccesibilityService.containerBig ?: return null

        // A layout not in viewMap gets -1, which equals View.NO_ID, so the lookup matches nothing
        // and that layout is inflated every time.
        val existingId = viewMap[layoutRes] ?: -1
        // Check if View is already added or not
        parent.findViewById<View?>(existingId)?.let { return it }

        // attachToRoot is false, so the parent only supplies layout params; the view is attached
        // below at the computed index.
        val view = withContext(Dispatchers.Default) {
            LayoutInflater.from(context).inflate(layoutRes, parent, false)
        } ?: return null


        // The view goes before the first child whose viewMap position is later. Example: adding
        // the flash layout (position 5) to children statusBar(0), iconLayout(1), mapLayout(6)
        // gives index 2. Children with unmapped ids are skipped, and with no later child the view
        // is appended. An unmapped layout has position -1, so it lands before the first mapped
        // child.
        val insertIndex = viewMap.keys.indexOf(layoutRes)
        var index = parent.childCount
        for (i in 0 until parent.childCount) {
            val childId = parent.getChildAt(i).id
            val mappedIndex = viewMap.entries.find { it.value == childId }?.key
            if (mappedIndex != null && viewMap.keys.indexOf(mappedIndex) > insertIndex) {
                index = i
                break
            }
        }

        // If inserting at the index throws, the view is appended at the end instead.
        try {
            MyAccesibilityService.containerBig?.addView(view, index)
        } catch (e: Exception) {
            e.printStackTrace()
            MyAccesibilityService.containerBig?.addView(view)
        }
        return view
    }

    /**
     * Returns early only when the cached view exists and is still inside the current container. If
     * the container was replaced, the layout is inflated again into the new one.
     */
    suspend fun inflateFlashLayout(context: Context) {
        if (layoutFlash != null && MyAccesibilityService.containerBig?.findViewById<View?>(
                R.id.layoutFlash
            ) != null
        ) return

        val themedContext = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
        addViewInOrder(R.layout.layout_notch_big_flash, themedContext)
        // References are looked up from the container rather than the returned view, so they also
        // resolve when addViewInOrder returned an existing view. They all stay null if
        // containerBig is null.
        layoutFlash = MyAccesibilityService.containerBig?.findViewById(R.id.layoutFlash)
        flashMotionLayout = MyAccesibilityService.containerBig?.findViewById(R.id.flashMotionLayout)
        bgFlashLight = MyAccesibilityService.containerBig?.findViewById(R.id.bgFlashLight)
        visibleFlashLayout = MyAccesibilityService.containerBig?.findViewById(R.id.visibleFlashLayout)
        flashShadow =
            MyAccesibilityService.containerBig?.findViewById(R.id.iv_flash_shadow)
        torchIcon = MyAccesibilityService.containerBig?.findViewById(R.id.iv_torch)
        viewFlashLight = MyAccesibilityService.containerBig?.findViewById(R.id.viewFlashLight)

        // The flash layout registers null as its anchor view, while the map layout registers its
        // close icon.
        NotchController.anchorViews[layoutFlash] = null
        NotchController.show(themedContext, false, layoutFlash)
        viewFlashLight?.setOnTouchListener { v, _ -> v.performClick() }

        // bigLayoutOuter must be initialized before this click fires, or reading it throws.
        layoutFlash?.setOnClickListener {
            NotchController.close(
                context, true, bigLayoutOuter,
                bigLayoutOuter
            )
        }
    }

    /**
     * This guard checks layoutFindDirection, while addViewInOrder detects duplicates by mapLayout,
     * the root id listed in viewMap.
     */
    suspend fun inflateMapLayout(context: Context) {
        if (directionLayout != null && MyAccesibilityService.containerBig?.findViewById<View?>(
                R.id.layoutFindDirection
            ) != null
        ) return

        val themedContext = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
        addViewInOrder(R.layout.layout_notch_big_map, themedContext)
        directionLayout = MyAccesibilityService.containerBig?.findViewById(R.id.layoutFindDirection)
        mapMotionLayout = MyAccesibilityService.containerBig?.findViewById(R.id.mapMotionLayout)
        mapLayout = MyAccesibilityService.containerBig?.findViewById(R.id.mapLayout)
        visibleMapLayout = MyAccesibilityService.containerBig?.findViewById(R.id.visibleMapLayout)
        mapTitle = MyAccesibilityService.containerBig?.findViewById(R.id.txtTittleMapNavi)
        distanceKm = MyAccesibilityService.containerBig?.findViewById(R.id.txtkm)
        durationMin = MyAccesibilityService.containerBig?.findViewById(R.id.txtmin)
        nearRoad = MyAccesibilityService.containerBig?.findViewById(R.id.txtnearroad)
        nextDirectionCard =
            MyAccesibilityService.containerBig?.findViewById(R.id.nextDirectionCard)
        thenText = MyAccesibilityService.containerBig?.findViewById(R.id.txtThen)
        nextDirectionIcon =
            MyAccesibilityService.containerBig?.findViewById(R.id.txtnextdirection)
        closeDirection = MyAccesibilityService.containerBig?.findViewById(R.id.imgCloseDirection)
        exitDirection = MyAccesibilityService.containerBig?.findViewById(R.id.exitDirectionImg)
        notifDirectionView = MyAccesibilityService.containerBig?.findViewById(R.id.viewNotifDirection)
        directionImg = MyAccesibilityService.containerBig?.findViewById(R.id.directionImg)
        motionContainer = MyAccesibilityService.containerBig?.findViewById(R.id.destinationMapMotionLayout)
        destinationLayout = MyAccesibilityService.containerBig?.findViewById(R.id.destinationLayout)
        visibleDestinationMapLayout =
            MyAccesibilityService.containerBig?.findViewById(R.id.visibleDesatinationMapLayout)
        destinationMapAnimation =
            MyAccesibilityService.containerBig?.findViewById(R.id.destinationMapAnimation)
        finalTitle = MyAccesibilityService.containerBig?.findViewById(R.id.txtfinaltitle)
        destinationAnimation =
            MyAccesibilityService.containerBig?.findViewById(R.id.destinationAnimation)
        finalDistance = MyAccesibilityService.containerBig?.findViewById(R.id.finaltxtkm)
        finalRoad = MyAccesibilityService.containerBig?.findViewById(R.id.finaltxtroad)
        finalTime = MyAccesibilityService.containerBig?.findViewById(R.id.finaltxttime)
        btnMapDone = MyAccesibilityService.containerBig?.findViewById(R.id.btnMapDone)

        NotchController.anchorViews[directionLayout] = closeDirection
        NotchController.show(themedContext, false, directionLayout)
        notifDirectionView?.setOnTouchListener { v, _ -> v.performClick() }
        mapLayout?.setOnTouchListener(NotchController.blockTouchListener)
        destinationLayout?.setOnTouchListener(NotchController.blockTouchListener)

        // The close icon and the done button both close directionLayout the same way.
        closeDirection?.setOnClickListener {
            NotchController.close(
                context, true, directionLayout,
                directionLayout
            )
        }
        btnMapDone?.setOnClickListener {
            NotchController.close(
                context, true, directionLayout,
                directionLayout
            )
        }
    }
}
