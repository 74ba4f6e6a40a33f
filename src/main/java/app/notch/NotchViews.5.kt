package app.notch

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.motion.widget.MotionLayout
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.google.android.material.search.g_2
import de.hdodenhof.circleimageview.CircleImageView
import java.util.LinkedHashMap

// Holds the big notch's views and binds them with their touch and click listeners.
object NotchViews {
     var statusText: TextView? = null
     var bigNotifRoot: RelativeLayout? = null
     var callBackground: RelativeLayout? = null
    var contactIcon: CircleImageView? = null
    var callText: TextView? = null
     var callTitle: TextView? = null
     var cutCallButton: LinearLayout? = null
    var receiveCallButton: LinearLayout? = null
     var callExtraView: View? = null
    var callMotionLayout: MotionLayout? = null
    var visibleCallLayout: RelativeLayout? = null

     var stopWatchLayout: RelativeLayout? = null
     var stopWatchMotionLayout: MotionLayout? = null
    var stopWatchBackground: RelativeLayout? = null
    var visibleStopWatchLayout: RelativeLayout? = null
     var stopWatchText: TextView? = null
    var lapButton: ImageView? = null
    var resetStopWatchButton: ImageView? = null
    var pauseStopWatchButton: ImageView? = null
     var resumeStopWatchButton: ImageView? = null
     var stopWatchExtraView: View? = null

     /**
      * Insertion-ordered, so iterating the map follows the order in which entries were added.
      */
     val viewMap = LinkedHashMap<Any, Any>()
    var lastResult = 0
    var layoutFlags = 0
     var activeAlertCount = 0

     var timerLayout: RelativeLayout? = null
     var timerMotionLayout: MotionLayout? = null
    var timerBackground: RelativeLayout? = null
    var visibleTimerLayout: RelativeLayout? = null
     var pauseTimerButton: ImageView? = null
    var resumeTimerButton: ImageView? = null
    var addTimerButton: ImageView? = null
     var resetTimerButton: ImageView? = null
     var timesUpText: TextView? = null
    var timerText: TextView? = null
    var iconView: ImageView? = null
     var expiryMotionLayout: MotionLayout? = null

    var batteryIcon: ImageView? = null
     var linearContainer: LinearLayout? = null
     var motionContainer: MotionLayout? = null
     var bgTimerText: TextView? = null

     var rootLayout: RelativeLayout? = null
     var containerLayout2: RelativeLayout? = null
     var timerExtraView: View? = null
     var avatarImage: CircleImageView? = null

     var arrowIcon: ImageView? = null

     /**
      * Returns early while the stopwatch layout is cached and still found in the big container. If
      * the container no longer holds it, or nothing is cached, the layout is inflated again and
      * every field below is rebound, replacing any stale references.
      */
     suspend fun bindStopWatchViews(context: Context) {
        // Already inflated and still attached to the big container
        if (stopWatchLayout != null && MyAccesibilityService.getContainerBig()?.findViewById<View?>(
                R.id.layoutStopWatch
            ) != null
        ) {
            return
        }

        // The themed wrapper lets the inflated layout resolve Theme_ZenteNix attributes. The
        // same wrapper is passed to prepareLayout.
        val style = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
        addViewInOrder(R.layout.layout_notch_big_stopwatch, style)

        // These lookups have to come after addViewInOrder, since the views only exist in the big
        // container once it has been inflated. If getContainerBig() returns null, every field
        // stays null and the safe calls below attach no listeners.
        stopWatchLayout =
            MyAccesibilityService.getContainerBig()?.findViewById(R.id.layoutStopWatch)
        stopWatchMotionLayout =
            MyAccesibilityService.getContainerBig()?.findViewById(R.id.stopWatchMotionLayout)
        stopWatchBackground =
            MyAccesibilityService.getContainerBig()?.findViewById(R.id.bgStopWatchNotch)
        visibleStopWatchLayout =
            MyAccesibilityService.getContainerBig()?.findViewById(R.id.visibleStopWatchLayout)
        stopWatchText = MyAccesibilityService.getContainerBig()?.findViewById(R.id.text_stopwatch)
        lapButton = MyAccesibilityService.getContainerBig()?.findViewById(R.id.btn_lap_stopwatch)
        resetStopWatchButton =
            MyAccesibilityService.getContainerBig()?.findViewById(R.id.btn_reset_stopwatch)
        pauseStopWatchButton =
            MyAccesibilityService.getContainerBig()?.findViewById(R.id.btn_pause_stopwatch)
        resumeStopWatchButton =
            MyAccesibilityService.getContainerBig()?.findViewById(R.id.btn_resume_stopwatch)
        stopWatchExtraView =
            MyAccesibilityService.getContainerBig()?.findViewById(R.id.viewStopWatchExtra)

        // The layout is registered in layoutStates with a null value before prepareLayout receives
        // it.
        NotchController.layoutStates.put(stopWatchLayout, null)
        NotchController.prepareLayout(style, false, stopWatchLayout)
        stopWatchExtraView?.setOnTouchListener(g_2(12))
        // The QuickControlClickListener codes used here (11, 17, 21, 22, 23) don't overlap with
        // those in bindCallViews2 (14, 15, 16), so each button across both notches gets its own
        // code.
        stopWatchBackground?.setOnClickListener(QuickControlClickListener(context, 11))
        pauseStopWatchButton?.setOnClickListener(QuickControlClickListener(context, 17))
        lapButton?.setOnClickListener(QuickControlClickListener(context, 21))
        resumeStopWatchButton?.setOnClickListener(QuickControlClickListener(context, 22))
        resetStopWatchButton?.setOnClickListener(QuickControlClickListener(context, 23))
    }

     /**
      * Follows the same early-return and rebind rule as bindStopWatchViews, keyed on bigNotifRoot
      * and R.id.layoutCall.
      */
     suspend fun bindCallViews2(context: Context) {
        // Already inflated and still attached to the big container
        if (bigNotifRoot != null && MyAccesibilityService.getContainerBig()?.findViewById<View?>(
                R.id.layoutCall
            ) != null
        ) {
            return
        }

        val style = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
        addViewInOrder(R.layout.layout_notch_big_system_call, style)

        bigNotifRoot = MyAccesibilityService.getContainerBig()?.findViewById(R.id.layoutCall)
        callBackground = MyAccesibilityService.getContainerBig()?.findViewById(R.id.bgCallIncomeNotch)
        contactIcon = MyAccesibilityService.getContainerBig()?.findViewById(R.id.imgContactIcon)
        callText = MyAccesibilityService.getContainerBig()?.findViewById(R.id.txtTextCall)
        callTitle = MyAccesibilityService.getContainerBig()?.findViewById(R.id.txtTitleCall)
        cutCallButton = MyAccesibilityService.getContainerBig()?.findViewById(R.id.buttonCutCall)
        receiveCallButton =
            MyAccesibilityService.getContainerBig()?.findViewById(R.id.buttonReceiveCall)
        callExtraView = MyAccesibilityService.getContainerBig()?.findViewById(R.id.viewcallExtra)
        callMotionLayout = MyAccesibilityService.getContainerBig()?.findViewById(R.id.callMotionLayout)
        visibleCallLayout = MyAccesibilityService.getContainerBig()?.findViewById(R.id.visibleCallLayout)

        NotchController.layoutStates.put(bigNotifRoot, null)
        NotchController.prepareLayout(style, false, bigNotifRoot)
        callExtraView?.setOnTouchListener(g_2(14))
        receiveCallButton?.setOnClickListener(QuickControlClickListener(context, 14))
        cutCallButton?.setOnClickListener(QuickControlClickListener(context, 15))
        // The call root gets its own click code, 16, separate from the codes on the receive and
        // cut buttons.
        bigNotifRoot?.setOnClickListener(QuickControlClickListener(context, 16))
    }

     /**
      * Follows the same early-return and rebind rule as bindStopWatchViews, keyed on timerLayout
      * and R.id.layoutTimer.
      */
     suspend fun bindTimerViews(context: Context) {
        // Already inflated and still attached to the big container
        if (timerLayout != null && MyAccesibilityService.getContainerBig()?.findViewById<View?>(
                R.id.layoutTimer
            ) != null
        ) {
            return
        }

        val style = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
        addViewInOrder(R.layout.layout_notch_big_timer, style)

        timerLayout = MyAccesibilityService.getContainerBig()?.findViewById(R.id.layoutTimer)
        timerMotionLayout = MyAccesibilityService.getContainerBig()?.findViewById(R.id.timerMotionLayout)
        timerBackground = MyAccesibilityService.getContainerBig()?.findViewById(R.id.bgTimerNotch)
        visibleTimerLayout = MyAccesibilityService.getContainerBig()?.findViewById(R.id.visibleTimerLayout)
        pauseTimerButton = MyAccesibilityService.getContainerBig()?.findViewById(R.id.btn_pause_timer)
        resumeTimerButton = MyAccesibilityService.getContainerBig()?.findViewById(R.id.btn_resume_timer)
        addTimerButton = MyAccesibilityService.getContainerBig()?.findViewById(R.id.btn_add_timer)
        resetTimerButton = MyAccesibilityService.getContainerBig()?.findViewById(R.id.btn_reset_timer)
        timesUpText = MyAccesibilityService.getContainerBig()?.findViewById(R.id.text_timesUp)
        timerText = MyAccesibilityService.getContainerBig()?.findViewById(R.id.timer_text)
        bgTimerText = MyAccesibilityService.getContainerBig()?.findViewById(R.id.text_bg_timer)
        timerExtraView = MyAccesibilityService.getContainerBig()?.findViewById(R.id.viewTimerExtra)

        NotchController.layoutStates.put(timerLayout, null)
        NotchController.prepareLayout(style, false, timerLayout)

        timerExtraView?.setOnTouchListener(g_2(8))
        // These buttons use NotchClickListener rather than QuickControlClickListener, so codes 15,
        // 16 and 17 here are read by a different listener class than the same numbers in the other
        // bind methods.
        resetTimerButton?.setOnClickListener(NotchClickListener(context, 13))
        timerBackground?.setOnClickListener(NotchClickListener(context, 15))
        addTimerButton?.setOnClickListener(NotchClickListener(context, 16))
        pauseTimerButton?.setOnClickListener(NotchClickListener(context, 17))
        resumeTimerButton?.setOnClickListener(NotchClickListener(context, 18))
    }
}
