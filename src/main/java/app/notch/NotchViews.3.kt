package app.notch

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.RenderMode
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.customviews.CustomRadiusCardView
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.google.android.material.search.g_2
import de.hdodenhof.circleimageview.CircleImageView

// This file shows part of the NotchViews object. This part finds the music and call
// views inside the big notch, stores them in the object's fields and attaches their listeners.
// Members used here, declared in other parts:
//   suspend fun addViewInOrder(layoutRes: Int, view: ContextThemeWrapper)
object NotchViews {

    // region -- fields --
    var musicLayout: RelativeLayout? = null
    var musicMotion: MotionLayout? = null
    var musicBackground: CustomRadiusCardView? = null
    var bigLayoutOuter: RelativeLayout? = null
    var musicThumb: ImageView? = null
    var musicTitle: TextView? = null
    var musicText: TextView? = null
    var currentDuration: TextView? = null
    var songProgress: AppCompatSeekBar? = null
    var titleText: TextView? = null
    var iconPrimary: ImageView? = null
    var iconSecondary: ImageView? = null
    var headerIconView: ImageView? = null
    var extraLinearLayout: LinearLayout? = null
    var extraImageView: ImageView? = null
    var alarmCard: RelativeLayout? = null
    var containerLinear: LinearLayout? = null
    var clockText: TextView? = null
    var musicExtraView: View? = null
    var callExtraView: View? = null
    var leftBigIcon: ImageView? = null
    var leftBigIconCard: CardView? = null
    var bigMusicAnimation: LottieAnimationView? = null
    var callContactName: TextView? = null
    var callSpeakerButton: LinearLayout? = null
    var iconView: ImageView? = null
    var callEndButton: LinearLayout? = null
    /**
     * bindMusicViews sets this to true after adding the music layout. Nothing in this file resets
     * it.
     */
    var isAnimating = false
    // endregion

    var callDuration: TextView? = null
    var animationView: LottieAnimationView? = null
    var batteryIcon: ImageView? = null
    var callWaveBackground: RelativeLayout? = null
    var callWaveVisibleLayout: RelativeLayout? = null
    var callWaveMotion: MotionLayout? = null
    var callWaveInnerLayout: RelativeLayout? = null
    var callWaveLayout: RelativeLayout? = null
    var callEndBackground: RelativeLayout? = null
    var calendarCard: RelativeLayout? = null
    var callEndInnerLayout: RelativeLayout? = null
    var callEndMotion: MotionLayout? = null
    var bigCallDuration: TextView? = null
    var callDialIcon: ImageView? = null
    var callContactIcon: CircleImageView? = null
    var linearContainer: LinearLayout? = null
    var leftCallCutCard: CustomRadiusCardView? = null
    var leftCallCutIcon: ImageView? = null
    var arrowIcon: ImageView? = null
    var infoText: TextView? = null
    var secondaryMotion: MotionLayout? = null
    var mainLayout: RelativeLayout? = null
    var overlayLayout: RelativeLayout? = null
    var profileImage: CircleImageView? = null
    /**
     * LinkedHashMap keeps its entries in insertion order when iterated.
     */
    val viewMap = LinkedHashMap<Any?, Any?>()
    var counter = 0
    var state = 0

    suspend fun bindMusicViews(context: Context) {
        val theme = R.style.Theme_ZenteNix
        // The guard skips inflating only when the cached layout is still inside the current big
        // container. A stale reference left from an earlier container falls through, and the
        // layout is inflated again.
        musicLayout?.let {
            val view = MyAccesibilityService.getContainerBig()?.findViewById<View>(R.id.layoutMusic)
            // Returning here keeps a second copy of the music layout out of the container and
            // keeps the listeners from being attached twice.
            if (view != null) return
        }

        // Wrapping the context applies Theme_ZenteNix to the inflated views, even though the
        // service context has another theme.
        ContextThemeWrapper(context, theme).run {
            // This must finish before the lookups below. Until the layout is added, findViewById
            // on the big container returns null for every id.
            addViewInOrder(R.layout.layout_notch_big_music, this)
            // This is set as soon as the layout is added, before the views are looked up or
            // attached.
            isAnimating = true

            // Each lookup asks for the container again. If it is null, the field becomes null, and
            // the later ?. calls quietly skip that view.
            musicLayout = MyAccesibilityService.getContainerBig()?.findViewById(R.id.layoutMusic)
            musicMotion = MyAccesibilityService.getContainerBig()?.findViewById(R.id.musicMotionLayout)
            musicBackground = MyAccesibilityService.getContainerBig()?.findViewById(R.id.bgMusicNotch)
            bigLayoutOuter = MyAccesibilityService.getContainerBig()?.findViewById(R.id.visibleImgMusicLayout)
            musicThumb = MyAccesibilityService.getContainerBig()?.findViewById(R.id.imgMusicBackThumb)
            musicTitle = MyAccesibilityService.getContainerBig()?.findViewById(R.id.txtTitleMusic)
            musicText = MyAccesibilityService.getContainerBig()?.findViewById(R.id.txtTextMusic)
            currentDuration = MyAccesibilityService.getContainerBig()?.findViewById(R.id.txtCurrentDuration)
            songProgress = MyAccesibilityService.getContainerBig()?.findViewById(R.id.seekSongProgress)
            titleText = MyAccesibilityService.getContainerBig()?.findViewById(R.id.txtTotalDuration)
            iconPrimary = MyAccesibilityService.getContainerBig()?.findViewById(R.id.imgPrevMusic)
            iconSecondary = MyAccesibilityService.getContainerBig()?.findViewById(R.id.imgPlayMusic)
            headerIconView = MyAccesibilityService.getContainerBig()?.findViewById(R.id.imgNextMusic)
            extraLinearLayout = MyAccesibilityService.getContainerBig()?.findViewById(R.id.layoutRedirectMusicApp)
            extraImageView = MyAccesibilityService.getContainerBig()?.findViewById(R.id.imgRedirectMusicApp)
            containerLinear = MyAccesibilityService.getContainerBig()?.findViewById(R.id.layoutHideMusicbar)
            clockText = MyAccesibilityService.getContainerBig()?.findViewById(R.id.txtHideMusicbar)
            musicExtraView = MyAccesibilityService.getContainerBig()?.findViewById(R.id.viewmusicExtra)
            leftBigIcon = MyAccesibilityService.getContainerBig()?.findViewById(R.id.imgLeftBigIconMusic)
            leftBigIconCard = MyAccesibilityService.getContainerBig()?.findViewById(R.id.cardLeftBigIconParentMusic)
            bigMusicAnimation = MyAccesibilityService.getContainerBig()?.findViewById(R.id.lottieBigMusic)
            MyAccesibilityService.getContainerBig()?.findViewById<RelativeLayout>(R.id.lottieParentBigMusicView)
            // The layout is registered with a null value before attachLayout runs. If the lookup
            // failed, the key itself is null.
            NotchController.layoutMap[musicLayout] = null
            // The Lottie animation is drawn with hardware rendering instead of the library's
            // automatic choice.
            bigMusicAnimation?.setRenderMode(RenderMode.HARDWARE)

            NotchController.attachLayout(this, false, musicLayout)
            musicExtraView?.setOnTouchListener(g_2(9))
            // Each control passes its own integer to ClickActionListener. Keep every number paired
            // with the same view when moving or renaming controls.
            containerLinear?.setOnClickListener(ClickActionListener(context, 19))
            iconSecondary?.setOnClickListener(ClickActionListener(context, 20))
            headerIconView?.setOnClickListener(ClickActionListener(context, 21))
            iconPrimary?.setOnClickListener(ClickActionListener(context, 22))
            titleText?.setOnClickListener(ClickActionListener(context, 23))
            musicBackground?.setOnClickListener(ClickActionListener(context, 25))
            extraLinearLayout?.setOnClickListener(ClickActionListener(context, 26))
            // The seek bar is the only control here with a change listener. Its progress is
            // handled by ProgressSeekListener, not by a click code.
            songProgress?.setOnSeekBarChangeListener(ProgressSeekListener())
        }
    }

    suspend fun bindCallViews(context: Context) {
        val theme = R.style.Theme_ZenteNix
        // This is the same reuse check as the music layout, keyed on alarmCard and the call layout
        // id.
        alarmCard?.let {
            val view = MyAccesibilityService.getContainerBig()?.findViewById<View>(R.id.relSmallTelyCallLayout)
            if (view != null) return
        }

        ContextThemeWrapper(context, theme).run {
            // The call layout must be added first, so the lookups below find its children in the
            // big container.
            addViewInOrder(R.layout.layout_notch_big_ongoing_call, this)
            alarmCard = MyAccesibilityService.getContainerBig()?.findViewById(R.id.relSmallTelyCallLayout)
            callWaveBackground = MyAccesibilityService.getContainerBig()?.findViewById(R.id.bgTelyCallOngoingWaveLayout)
            callDialIcon = MyAccesibilityService.getContainerBig()?.findViewById(R.id.dialTelyCallIc)
            callDuration = MyAccesibilityService.getContainerBig()?.findViewById(R.id.txtTelyCallDuration)
            animationView = MyAccesibilityService.getContainerBig()?.findViewById(R.id.lottieCallRunn)
            callEndBackground = MyAccesibilityService.getContainerBig()?.findViewById(R.id.bgTelyCallOngoingEndLayout)
            callContactIcon = MyAccesibilityService.getContainerBig()?.findViewById(R.id.imgContactOngoingIcon)
            bigCallDuration = MyAccesibilityService.getContainerBig()?.findViewById(R.id.txtTelyCallBigDuration)
            callContactName = MyAccesibilityService.getContainerBig()?.findViewById(R.id.txtTelyCallNameOngoingEnd)
            callSpeakerButton = MyAccesibilityService.getContainerBig()?.findViewById(R.id.buttonSpeakerOngoingTele)
            batteryIcon = MyAccesibilityService.getContainerBig()?.findViewById(R.id.ivTeleSpeakerOngoing)
            callEndButton = MyAccesibilityService.getContainerBig()?.findViewById(R.id.buttonCallCutOngoingTele)
            callExtraView = MyAccesibilityService.getContainerBig()?.findViewById(R.id.viewsmallcallExtra)
            callEndMotion = MyAccesibilityService.getContainerBig()?.findViewById(R.id.telyCallOngoingEndMotionLayout)
            calendarCard = MyAccesibilityService.getContainerBig()?.findViewById(R.id.visibleTelyCallOngoingEndLayout)
            callEndInnerLayout = MyAccesibilityService.getContainerBig()?.findViewById(R.id.bgInnerTelyCallOngoingEndLayout)
            callWaveVisibleLayout = MyAccesibilityService.getContainerBig()?.findViewById(R.id.visibleTelyCallOngoingWaveLayout)
            callWaveMotion = MyAccesibilityService.getContainerBig()?.findViewById(R.id.telyCallOngoingWaveMotionLayout)
            callWaveInnerLayout = MyAccesibilityService.getContainerBig()?.findViewById(R.id.bgInnerTelyCallOngoingWaveLayout)
            callWaveLayout = MyAccesibilityService.getContainerBig()?.findViewById(R.id.waveTelyCallLayout)
            leftCallCutCard = MyAccesibilityService.getContainerBig()?.findViewById(R.id.cardLeftTelyCallCutIcon)
            leftCallCutIcon = MyAccesibilityService.getContainerBig()?.findViewById(R.id.imgLeftTelyCallCutIcon)
            // Hardware rendering is applied only when the call animation view was found.
            animationView?.setRenderMode(RenderMode.HARDWARE)
            // This registers the call layout with a null value before attaching it, the same order
            // used for the music layout.
            NotchController.layoutMap[alarmCard] = null
            NotchController.attachLayout(this, false, alarmCard)
            // The extra call view gets only a touch listener. None of the other call controls get
            // a listener here.
            callExtraView?.setOnTouchListener(g_2(17))
        }
    }
}
