package app.notch

import android.content.Context
import android.view.View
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
import com.zentenix.notchscreenview.customviews.CustomRadiusCardView
import com.zentenix.notchscreenview.service.MyAccesibilityService.Companion.containerBig
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout
import com.google.android.material.search.g_2
import de.hdodenhof.circleimageview.CircleImageView
import java.util.LinkedHashMap

// View lookups and bindings for the other-call, ongoing-call and screen-recording notch layouts.
object NotchViews {

    /**
     * Each of these holds a view from containerBig once one of the bind functions has run. Each
     * stays null until its layout has been inflated, and it can refer to a detached view after
     * containerBig loses that layout.
     */
    @JvmField var innerOtherCallWaveLayout: RelativeLayout? = null
    @JvmField var textView: TextView? = null
    @JvmField var otherCallDialIcon: ImageView? = null
    @JvmField var otherCallDurationText: TextView? = null
    @JvmField var otherCallRunnAnimation: LottieAnimationView? = null
    @JvmField var otherCallEndBackground: RelativeLayout? = null
    @JvmField var otherCallSmallExtraView: View? = null
    @JvmField var otherCallEndMotion: MotionLayout? = null
    @JvmField var visibleOtherCallEndLayout: RelativeLayout? = null
    @JvmField var otherCallWaveMotion: MotionLayout? = null
    @JvmField var visibleOtherCallWaveLayout: RelativeLayout? = null
    @JvmField var otherContactIcon: CircleImageView? = null
    @JvmField var ongoingCallAppLogo: CircleImageView? = null
    @JvmField var otherCallLayout: RelativeLayout? = null
    @JvmField var otherCallNameText: TextView? = null
    @JvmField var otherCallBigDurationText: TextView? = null
    @JvmField var otherCallNotchBackground: RelativeLayout? = null
    @JvmField var otherCallCutButton: LinearLayout? = null
    @JvmField var otherContactAvatar: CircleImageView? = null
    @JvmField var innerOtherCallEndLayout: RelativeLayout? = null
    @JvmField var screenRecordingLayout: RelativeLayout? = null
    @JvmField var otherCallAppIcon: CircleImageView? = null
    @JvmField var otherCallWaveLayout: RelativeLayout? = null
    @JvmField var otherCallText: TextView? = null
    @JvmField var otherCallCutCard: CustomRadiusCardView? = null
    @JvmField var screenRecordingMotion: MotionLayout? = null
    @JvmField var otherCallTitleText: TextView? = null
    @JvmField var otherCallCutIcon: ImageView? = null
    @JvmField var screenRecordingBackground: RelativeLayout? = null
    @JvmField var otherCallHangupButton: LinearLayout? = null
    @JvmField var visibleScreenRecordingLayout: RelativeLayout? = null
    @JvmField var otherCallAcceptButton: LinearLayout? = null
    @JvmField var screenRecordingRemoteFrame: FrameLayout? = null
    @JvmField var otherCallExtraView: View? = null
    @JvmField var bigScreenRecordingLayout: RelativeLayout? = null
    @JvmField var otherCallMotion: MotionLayout? = null
    @JvmField var screenRecordingTimeLayout: LinearLayout? = null
    @JvmField var visibleOtherCallLayout: RelativeLayout? = null
    @JvmField var screenRecordingTimeText: TextView? = null
    @JvmField var screenRecordingTitleText: TextView? = null
    @JvmField var screenRecordingSubtitleText: TextView? = null
    @JvmField var screenRecordingStopButton: ImageView? = null
    @JvmField var screenRecordingExtraView: View? = null
    @JvmField var cardView: CardView? = null
    @JvmField var lottieView: LottieAnimationView? = null
    @JvmField var flag: Boolean = false
    @JvmField var imageView: ImageView? = null
    @JvmField var iconView: ImageView? = null
    @JvmField var linearLayout: LinearLayout? = null
    @JvmField var motionLayout: MotionLayout? = null
    @JvmField var relativeLayout: RelativeLayout? = null
    @JvmField var containerLayout: RelativeLayout? = null
    @JvmField var circleImageView: CircleImageView? = null
    @JvmField var smallOtherCallLayout: FlexibleRelativeLayout? = null
    @JvmField var extraImageView: ImageView? = null
    @JvmField var otherCallWaveBackground: RelativeLayout? = null

    /**
     * LinkedHashMap keeps entries in insertion order when iterated.
     */
    @JvmField val viewMap = LinkedHashMap<Any?, Any?>()
    @JvmField var number: Int = 0
    @JvmField var value: Int = 0

    suspend fun bindOngoingCallViews(context: Context) {

        // Inflate only when the layout isn't already attached to the big container
        if ((smallOtherCallLayout == null) || (containerBig?.findViewById<View?>(R.id.relSmallOtherCallLayout) == null)) {
            // Inflating through this wrapper resolves theme attributes in the layout against
            // Theme_ZenteNix rather than the theme of the context passed in.
            val contextThemeWrapper =
                ContextThemeWrapper(context, R.style.Theme_ZenteNix)
            addViewInOrder(
                R.layout.layout_notch_big_ongoing_other_call,
                contextThemeWrapper
            )
            // These lookups must run after addViewInOrder, because they search containerBig for
            // the views it has just added. Any id missing from the layout leaves its field null.
            smallOtherCallLayout = containerBig?.findViewById(R.id.relSmallOtherCallLayout)
            otherCallWaveBackground =
                containerBig?.findViewById(R.id.bgOtherCallOngoingWaveLayout)
            innerOtherCallWaveLayout =
                containerBig?.findViewById(R.id.bgInnerOtherCallOngoingWaveLayout)
            otherCallDialIcon = containerBig?.findViewById(R.id.dialOtherCallIc)
            otherCallDurationText = containerBig?.findViewById(R.id.txtOtherCallDuration)
            otherCallRunnAnimation = containerBig?.findViewById(R.id.lottieCallOtherRunn)
            otherCallEndBackground =
                containerBig?.findViewById(R.id.bgOtherCallOngoingEndLayout)
            otherCallSmallExtraView =
                containerBig?.findViewById(R.id.viewsmallcallotherExtra)
            otherCallEndMotion =
                containerBig?.findViewById(R.id.otherCallOngoingEndMotionLayout)
            visibleOtherCallEndLayout =
                containerBig?.findViewById(R.id.visibleOtherCallOngoingEndLayout)
            visibleOtherCallWaveLayout =
                containerBig?.findViewById(R.id.visibleOtherCallOngoingWaveLayout)
            otherCallWaveMotion =
                containerBig?.findViewById(R.id.otherCallOngoingWaveMotionLayout)
            otherCallCutButton = containerBig?.findViewById(R.id.buttonOtherCallCutOngoing)
            innerOtherCallEndLayout =
                containerBig?.findViewById(R.id.bgInnerOtherCallOngoingEndLayout)
            otherContactIcon =
                containerBig?.findViewById(R.id.imgOtherContactOngoingIcon)
            ongoingCallAppLogo = containerBig?.findViewById(R.id.ivOtherOngoingCallAppLogo)
            otherCallNameText = containerBig?.findViewById(R.id.txtOtherCallNameOngoingEnd)
            otherCallBigDurationText = containerBig?.findViewById(R.id.txtOtherCallBigDuration)
            otherCallWaveLayout = containerBig?.findViewById(R.id.waveOtherCallLayout)
            otherCallCutCard = containerBig?.findViewById(R.id.cardLeftOtherCallCutIcon)
            otherCallCutIcon = containerBig?.findViewById(R.id.imgLeftOtherCallCutIcon)
            // Lottie draws this animation with hardware acceleration instead of its default
            // render-mode choice.
            otherCallRunnAnimation?.setRenderMode(RenderMode.HARDWARE)
            // The layout gets an entry with a null value in windowStates before attachOverlay is
            // called with it.
            NotchOverlayManager.windowStates[smallOtherCallLayout] = null
            NotchOverlayManager.attachOverlay(
                contextThemeWrapper,
                false,
                smallOtherCallLayout
            )

            // The touch listener goes on this fresh view on every inflation, because views from an
            // earlier inflation are no longer in containerBig.
            otherCallSmallExtraView?.setOnTouchListener(g_2(11))

        }
    }

    suspend fun bindOtherCallViews(context: Context) {

        // This uses the same stale-reference check as bindOngoingCallViews, keyed on
        // layoutOtherCall.
        if ((otherCallLayout == null) || (containerBig?.findViewById<View?>(R.id.layoutOtherCall) == null)) {
            val contextThemeWrapper =
                ContextThemeWrapper(context, R.style.Theme_ZenteNix)
            addViewInOrder(
                R.layout.layout_notch_big_other_call,
                contextThemeWrapper
            )
            otherCallLayout = containerBig?.findViewById(R.id.layoutOtherCall)
            otherCallNotchBackground = containerBig?.findViewById(R.id.bgOtherCallNotch)
                otherContactAvatar = containerBig?.findViewById(R.id.imgContactOtherCallIcon)
            otherCallAppIcon = containerBig?.findViewById(R.id.ivOtherCallAppLogo)
                // A view under one of these ids that is not a TextView makes the assignment throw
                // ClassCastException. The empty catch swallows it, and any field not yet reached
                // keeps its previous value instead of being cleared. If the first lookup throws,
                // the second is skipped.
                try {
                    otherCallText = containerBig?.findViewById(R.id.txtTextOtherCall)
                    otherCallTitleText = containerBig?.findViewById(R.id.txtTitleOtherCall)
                } catch (e: Exception) {
                }
            otherCallHangupButton = containerBig?.findViewById(R.id.buttonCutOtherCall)
            otherCallAcceptButton = containerBig?.findViewById(R.id.buttonReceiveOtherCall)
            otherCallExtraView = containerBig?.findViewById(R.id.viewothercallExtra)
            // The safe cast sets otherCallMotion to null rather than throwing when the view under
            // this id is not a MotionLayout.
            otherCallMotion = (containerBig?.findViewById<View>(R.id.otherCallMotionLayout)) as? MotionLayout
            visibleOtherCallLayout = containerBig?.findViewById(R.id.visibleOtherCallLayout)
            NotchOverlayManager.windowStates[otherCallLayout] = null
            NotchOverlayManager.attachOverlay(
                contextThemeWrapper,
                false,
                otherCallLayout
            )

            otherCallExtraView?.setOnTouchListener(g_2(1))

        }
    }

    suspend fun bindScreenRecordingViews(context: Context) {

        // This uses the same stale-reference check, keyed on layoutScreenRecording.
        if ((screenRecordingLayout == null) || (containerBig?.findViewById<View?>(R.id.layoutScreenRecording) == null)) {
            val contextThemeWrapper =
                ContextThemeWrapper(context, R.style.Theme_ZenteNix)
            addViewInOrder(
                R.layout.layout_notch_big_screen_recording,
                contextThemeWrapper
            )
            screenRecordingLayout = containerBig?.findViewById(R.id.layoutScreenRecording)
            screenRecordingMotion = containerBig?.findViewById(R.id.screenRecordingMotionLayout)
            screenRecordingBackground = containerBig?.findViewById(R.id.bgScreenRecording)
            visibleScreenRecordingLayout =
                containerBig?.findViewById(R.id.visiblescreenRecording)
            screenRecordingRemoteFrame =
                containerBig?.findViewById(R.id.frameScreenRecordingRemote)
            bigScreenRecordingLayout = containerBig?.findViewById(R.id.relBigScreenRecording)
            screenRecordingTimeLayout = containerBig?.findViewById(R.id.linScRecorderTime)
            screenRecordingTimeText = containerBig?.findViewById(R.id.txtScrnRecordTime)
            screenRecordingTitleText = containerBig?.findViewById(R.id.txtTitleScrnRecord)
            screenRecordingSubtitleText = containerBig?.findViewById(R.id.txtSubScrnRecord)
            screenRecordingStopButton = containerBig?.findViewById(R.id.btnStopScrnRecording)
            screenRecordingExtraView = containerBig?.findViewById(R.id.viewScreenRecordExtra)
            // As with the call layouts, the root layout gets a null windowStates entry before it
            // is attached as an overlay.
            NotchOverlayManager.windowStates[screenRecordingLayout] = null
            NotchOverlayManager.attachOverlay(
                contextThemeWrapper,
                false,
                screenRecordingLayout
            )

            screenRecordingExtraView?.setOnTouchListener(g_2(6))
            // Click listeners are set again after each inflation so they land on the views
            // currently in containerBig.
            bigScreenRecordingLayout?.setOnClickListener(NotchClickListener(context, 9))
            screenRecordingStopButton?.setOnClickListener(NotchClickListener(context, 10))

        }
    }


}
