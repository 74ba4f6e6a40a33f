package notch

import android.content.Context
import android.os.SystemClock
import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.RenderMode
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.MyAccesibilityService.Companion.containerBig
import com.google.android.material.search.g_2
import java.util.LinkedHashMap

// Holds the view references for the silent alert and single notification overlays and sets
// them up from the accessibility service's big container.
object NotchViews {

    val viewMap = LinkedHashMap<Any, Any?>()

    var albumArt: ImageView? = null

    var silentAlertLayout: RelativeLayout? = null
    var visibleSilentLayout: RelativeLayout? = null
    var visibleVibrateLayout: RelativeLayout? = null
    var visibleRingLayout: RelativeLayout? = null
    var silentLottie: LottieAnimationView? = null
    var vibrationLottie: LottieAnimationView? = null
    var ringLottie: LottieAnimationView? = null
    var silentAlertMotion: MotionLayout? = null
    var silentBgLayout: RelativeLayout? = null
    var replyLayout: RelativeLayout? = null
    var replyEditText: EditText? = null
    var sendReplyButton: ImageView? = null
    var blockLayout: RelativeLayout? = null
    var blockLottie: LottieAnimationView? = null
    var blockImage: ImageView? = null
    var clearAllLayout: LinearLayout? = null
    var clearAllText: TextView? = null
    var clearLayout: LinearLayout? = null
    var clearImage: ImageView? = null
    var expandLineLayout: RelativeLayout? = null
    var actionButtonsLayout: LinearLayout? = null
    var actionButton1Text: TextView? = null
    var actionButton2Text: TextView? = null
    var actionButton3Text: TextView? = null

    var bigLayoutOuter: RelativeLayout? = null

    var rootLayout: RelativeLayout? = null
    var overlayLayout: RelativeLayout? = null
    var linearContainer: LinearLayout? = null
    var iconView: ImageView? = null
    var titleText: TextView? = null
    var contentText: TextView? = null
    var batteryIcon: ImageView? = null
    var arrowImage: ImageView? = null
    var arrowLayout: LinearLayout? = null
    var bigPictureLayout: LinearLayout? = null
    var smallPictureImage: ImageView? = null
    var smallPictureLayout: LinearLayout? = null
    var bigPictureImage: ImageView? = null
    var userProfileImage: ImageView? = null
    var notifTitleText: TextView? = null
    var notifText: TextView? = null
    var admobBannerFrame: FrameLayout? = null
    var bannerCardLayout: RelativeLayout? = null
    var singleNotifLayout: RelativeLayout? = null
    var singleNotifMotion: MotionLayout? = null
    var singleNotifSizeLayout: RelativeLayout? = null
    var leftBigIconImage: ImageView? = null
    var dotText: TextView? = null
    var appNameText2: TextView? = null
    var timeArrivedText: TextView? = null
    var appLogoImage: ImageView? = null
    var iconLayout: RelativeLayout? = null
    var clickerLayout: LinearLayout? = null
    var singleNotifExtraView: View? = null
    /**
     * Uses elapsedRealtime milliseconds, which only move forward and ignore wall-clock changes.
     * Starting at 0 means the first call passes once the device has been up for more than 5
     * seconds.
     */
    var lastShownTime: Long = 0
    var silentExtraView: View? = null
    var activeAlertCount = 0
    var bgTimerText: TextView? = null
    var motionContainer: MotionLayout? = null
    var isAnimating = false

    var expiryLayout: RelativeLayout? = null

    suspend fun initSilentAlert(context: Context) {
        // Skips inflation only when the layout is cached and still attached to containerBig. If
        // containerBig was replaced, the stale cached reference fails the lookup and the layout is
        // inflated again.
        if (silentAlertLayout != null && containerBig?.findViewById<View>(R.id.layoutSilentAlert) != null) return
        // Inflating through this wrapper applies Theme_ZenteNix, so the layout gets its theme
        // attributes from that style instead of the service context's theme.
        val viewState = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
        // Inflation must happen first, because every lookup below searches containerBig for views
        // this layout adds.
        addViewInOrder(R.layout.layout_notch_big_silentalert, viewState)
        // Every lookup goes through containerBig?. If containerBig is null, all of these fields
        // become null and the later ?. calls do nothing.
        silentAlertLayout = containerBig?.findViewById(R.id.layoutSilentAlert)
        silentAlertMotion = containerBig?.findViewById(R.id.silentAlertMotionLayout)
        silentBgLayout = containerBig?.findViewById(R.id.bgSilentLayout)
        visibleSilentLayout = containerBig?.findViewById(R.id.visibleSilentAlertLayout)
        silentLottie = containerBig?.findViewById(R.id.lottie_silent)
        visibleVibrateLayout = containerBig?.findViewById(R.id.visibleVibrateAlertLayout)
        vibrationLottie = containerBig?.findViewById(R.id.lottie_vibration)
        visibleRingLayout = containerBig?.findViewById(R.id.visibleRingAlertLayout)
        ringLottie = containerBig?.findViewById(R.id.lottie_ring)
        silentExtraView = containerBig?.findViewById(R.id.viewSilentExtra)

        // The layout is added to alertViews with a null value before showAlertView runs. A null
        // silentAlertLayout is still used as a key.
        NotchViewController.alertViews[silentAlertLayout] = null
        // Lottie's hardware render mode draws the animations on the GPU instead of into a software
        // bitmap.
        silentLottie?.setRenderMode(RenderMode.HARDWARE)
        vibrationLottie?.setRenderMode(RenderMode.HARDWARE)
        ringLottie?.setRenderMode(RenderMode.HARDWARE)

        NotchViewController.showAlertView(viewState, false, silentAlertLayout)
        silentExtraView?.setOnTouchListener(g_2(15))
    }

    suspend fun initSingleNotif(context: Context) {
        // Rebuilds the single notification layout at most once every 5 seconds
        if ((SystemClock.elapsedRealtime() - lastShownTime) > 5_000) {
            // The timestamp is updated before the early return, so any call within 5 seconds of
            // the previous one does nothing, even when the layout is missing. For example, calls
            // at 10,000 ms and 14,000 ms are both skipped if the first call was at 9,000 ms.
            lastShownTime = SystemClock.elapsedRealtime()
            // Same reuse check as the silent alert. It runs only after the 5 second gate has
            // passed.
            if (singleNotifLayout != null && containerBig?.findViewById<View>(R.id.layoutSingleNotif) != null) return
            val viewState = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
            // Inflation must come first, because every lookup below depends on the views this
            // layout adds.
            addViewInOrder(R.layout.layout_notch_big_single_notification, viewState)
            singleNotifLayout = containerBig?.findViewById(R.id.layoutSingleNotif)
            singleNotifMotion = containerBig?.findViewById(R.id.singleNotifMotionLayout)
            singleNotifSizeLayout = containerBig?.findViewById(R.id.notifSingleSizeLayout)
            iconLayout = containerBig?.findViewById(R.id.visibleSingleNotifLayout)
            bannerCardLayout = containerBig?.findViewById(R.id.cardBAnner)
            admobBannerFrame = containerBig?.findViewById(R.id.admobBanner)
            linearContainer = containerBig?.findViewById(R.id.linearNotchBannerLoader)
            singleNotifExtraView = containerBig?.findViewById(R.id.viewSingleNotifExtra)
            leftBigIconImage = containerBig?.findViewById(R.id.imgLeftBigIconSingleProfileNotif)
            containerBig?.findViewById<CardView>(R.id.cardLeftBigIconParentSingleNotif)
            clickerLayout = containerBig?.findViewById(R.id.linSingleNotifClicker)
            appLogoImage = containerBig?.findViewById(R.id.imgSingleNotifIconApplogo)
            appNameText2 = containerBig?.findViewById(R.id.txtSingleNotifAppName)
            dotText = containerBig?.findViewById(R.id.txtDotSingleNotifTop)
            timeArrivedText = containerBig?.findViewById(R.id.txtSingleNotifTimeArrived)
            userProfileImage = containerBig?.findViewById(R.id.imgIconSingleNotifUserProfile)
            notifTitleText = containerBig?.findViewById(R.id.txtSingleNotifTitle)
            notifText = containerBig?.findViewById(R.id.txtSingleNotifText)
            smallPictureLayout = containerBig?.findViewById(R.id.cardSingleNotifSmallPicture)
            smallPictureImage = containerBig?.findViewById(R.id.imgSingleNotifSmallPicture)
            arrowLayout = containerBig?.findViewById(R.id.layoutSingleNotifArrow)
            arrowImage = containerBig?.findViewById(R.id.imgSingleNotifArrow)
            bigPictureLayout = containerBig?.findViewById(R.id.layoutSingleNotifBigPicture)
            bigPictureImage = containerBig?.findViewById(R.id.imgSingleNotifBigPicture)
            expandLineLayout = containerBig?.findViewById(R.id.relSingleNotifExpandLine)
            actionButtonsLayout = containerBig?.findViewById(R.id.linSingleNotifActionButtons)
            actionButton1Text = containerBig?.findViewById(R.id.txtSingleNotifActionButton1)
            actionButton2Text = containerBig?.findViewById(R.id.txtSingleNotifActionButton2)
            actionButton3Text = containerBig?.findViewById(R.id.txtSingleNotifActionButton3)
            replyLayout = containerBig?.findViewById(R.id.relSingleNotifReplyLayout)
            replyEditText = containerBig?.findViewById(R.id.etSingleNotifReply)
            sendReplyButton = containerBig?.findViewById(R.id.imgSingleNotifButtonSendReply)
            blockLayout = containerBig?.findViewById(R.id.layoutSingleNotifBlock)
            blockImage = containerBig?.findViewById(R.id.imgSingleNotifBlock)
            blockLottie = containerBig?.findViewById(R.id.lottieSingleNotifBlock)
            clearAllLayout = containerBig?.findViewById(R.id.layoutSingleNotifClearAll)
            clearAllText = containerBig?.findViewById(R.id.txtSingleNotifClearAll)
            clearLayout = containerBig?.findViewById(R.id.layoutClearSingleNotif)
            clearImage = containerBig?.findViewById(R.id.imgClearSingleNotif)
            // Registered in alertViews before showAlertView and showSingleNotifView run, in the
            // same order as the silent alert.
            NotchViewController.alertViews[singleNotifLayout] = null

            NotchViewController.showAlertView(viewState, false, singleNotifLayout)
            NotchViewController.showSingleNotifView(viewState)
            // The shared controller touch listener is attached only after the views are resolved.
            // If the lookup failed, nothing is attached.
            singleNotifSizeLayout?.setOnTouchListener(NotchViewController.touchListener)
            singleNotifExtraView?.setOnTouchListener(g_2(18))
        }
    }
}
