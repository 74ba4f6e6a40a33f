/*
 * Keeps the views of the notch island's expanded layouts in one process-wide object and inflates
 * each layout on demand into MyAccesibilityService.containerBig. Each bind, show, init or inflate
 * method first checks whether its layout is already attached. If not, it inflates the layout
 * through addViewInOrder, which keeps the container's children in the order listed in viewMap,
 * then looks up every child it needs in containerBig and stores it in a field. It then records the
 * layout in AnimationState.closeButtonMap, registers it with AnimationState.attachLayout and wires
 * its touch and click listeners. All lookups search containerBig, so they must run after
 * addViewInOrder has added the layout, and fields keep pointing at old views after containerBig is
 * replaced until the binder runs again. The properties at the end give other names to the same
 * storage, mostly forwarding to NotchViewHolder or to fields declared here.
 */
package app.notch

import app.call.notification.CallActionHelper
import com.zentenix.notchscreenview.notificationListenerService.callvoipservices.voipenums.VoipCallActionEnum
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
import com.zentenix.notchscreenview.customthemeviews.MyLanguageTextView
import com.zentenix.notchscreenview.service.MyAccesibilityService
import de.hdodenhof.circleimageview.CircleImageView
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import android.graphics.Color
import android.graphics.Typeface
import android.os.UserManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.intuit.ssp.R.dimen
import app.keywords.PopupSettingsStore
import app.keywords.PreferenceStore
import app.util.ListUtils
import app.util.BitMath
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator
import androidx.appcompat.widget.AppCompatSeekBar
import com.airbnb.lottie.RenderMode
import com.zentenix.notchscreenview.customviews.CustomRadiusCardView
import com.google.android.material.search.g_2
import android.widget.FrameLayout
import android.widget.ProgressBar
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout
import java.util.LinkedHashMap
import android.text.TextUtils
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import android.os.SystemClock
import android.widget.EditText


/**
 * As a Kotlin object, every field here is one shared slot for the whole process. A bound view
 * stays referenced whether or not its layout is still attached, which is why each binder checks
 * containerBig again instead of trusting a non-null field.
 */
object NotchViews {
    /**
     * Flashlight island views, filled by inflateFlashLayout. layoutFlash also serves as that
     * binder's guard and is the root it registers with AnimationState.
     */
    var layoutFlash: RelativeLayout? = null
    var flashMotionLayout: MotionLayout? = null
    var bgFlashLight: RelativeLayout? = null
    var visibleFlashLayout: RelativeLayout? = null
    var flashShadow: ImageView? = null
    var torchIcon: ImageView? = null
    var viewFlashLight: View? = null
    /**
     * Navigation island views, filled by inflateMapLayout from layout_notch_big_map.
     * directionLayout (the layoutFindDirection view) is the root that gets registered, the guard
     * against binding twice, and the layout both close buttons dismiss.
     */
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
    /**
     * Arrival part of the same map layout, bound in the same inflateMapLayout pass. Its motion
     * layout is stored in motionContainer, declared further down, which is also reached as
     * destinationMotion.
     */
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

    /**
     * Several of these slots are written by binders for other layouts: containerLinear gets
     * layoutHideMusicbar and bigLayoutOuter gets visibleImgMusicLayout in bindMusicViews,
     * motionContainer gets the destination motion layout in inflateMapLayout, and batteryIcon gets
     * the speaker icon in bindCallViews.
     */
    var containerLinear: LinearLayout? = null
    var motionContainer: MotionLayout? = null
    var rootLayout: RelativeLayout? = null
    var batteryIcon: ImageView? = null
    var iconView: ImageView? = null
    var finalDirLinear: LinearLayout? = null
    var statusText: TextView? = null
    var bigLayoutOuter: RelativeLayout? = null
    var motionLayout: MotionLayout? = null
    var contentLayout: RelativeLayout? = null
    /**
     * containerLayout is not assigned by any binder in this object. expandedLayout and
     * expandedRoot both read and write it.
     */
    var containerLayout: RelativeLayout? = null
    var imageIcon: ImageView? = null
    var secondaryText: TextView? = null
    var circleImage: CircleImageView? = null
    var lastResult = -8
    var lastState = -8
    var alarmCardVisibility = 8

    /**
     * Brings the music island in line with playback after a media change: while music is
     * [enabled], the island may show it and a track plays, the small music layout is shown;
     * otherwise the music layouts that are showing are hidden.
     */
    suspend fun updateMusicIsland(enabled: Boolean, context: Context) {
        // A null mediaManager makes the checkMedia comparison false, because null == true is
        // false, so the hide branch runs. The per-package flag is read with a false default, so a
        // package that was never flagged counts as allowed.
        if (enabled && NotchBg.canShowIsland(context) && MediaState.mediaManager?.checkMedia() == true
            // a player blocked in MusicBlockAppsActivity is not shown
            && !app.keywords.AppPrefs.getBoolean(context, "music_${MediaState.mediaManager?.mediaPkg}", false)) {
            // showMediaIsland is called only when the small music layout is not recorded as
            // VISIBLE, so repeated media updates while it shows do nothing more. The return skips
            // the hide path below.
            if (MyAccesibilityService.relSmallMusicLayout_visibility != View.VISIBLE) NotchBg.showMediaIsland()
            return
        }
        // Reached when any condition above fails. hideMusicAnimation runs first, then each music
        // layout is hidden only if its recorded visibility says it is showing, so a call with
        // nothing visible just runs the animation hide and resets the flag.
        hideMusicAnimation()
        if (MyAccesibilityService.relSmallMusicLayout_visibility == View.VISIBLE) NotchVisibility.setRelSmallMusicVisible(false)
        if (MyAccesibilityService.back3SmallRoundMusic_visibility == View.VISIBLE) NotchVisibility.setBack3SmallMusicVisible(false)
        // Cleared on every pass through the hide branch, even when neither layout was visible, so
        // MediaHolder.mediaShown is false after any call that did not show music.
        MediaHolder.mediaShown = false
    }

    /**
     * Returns the view for layoutRes in containerBig, or null when containerBig is null. If the
     * layout is new, it is inflated and inserted before the first child whose root id maps to a
     * later viewMap entry, or at the end if there is none. Layouts missing from viewMap get
     * insertIndex -1 and go before the first mapped child. Example: children statusBarLayout,
     * iconLayout and mapLayout sit at viewMap positions 0, 1 and 6. Adding layout_notch_big_flash
     * (position 5) stops at mapLayout, i = 2, so flash lands between iconLayout and mapLayout.
     */
    suspend fun addViewInOrder(layoutRes: Int, context: ContextThemeWrapper): View? {
        val parent = MyAccesibilityService.containerBig ?: return null

        // -1 is View.NO_ID, and findViewById returns null for it. Layouts without a viewMap entry
        // therefore never take the early return and are inflated on every call that reaches this
        // point; their own binders' guards are what stop repeats.
        val existingId = viewMap[layoutRes] ?: -1
        // Check if View is already added or not
        parent.findViewById<View?>(existingId)?.let { return it }

        // Inflation runs on the main dispatcher. attachToRoot is false, so the parent only
        // supplies layout params and the view is attached by the insertion code below.
        val view = withContext(Dispatchers.Main) {
            LayoutInflater.from(context).inflate(layoutRes, parent, false)
        } ?: return null


        // The new layout's position in viewMap's insertion order. indexOf gives -1 when the layout
        // has no entry.
        val insertIndex = viewMap.keys.indexOf(layoutRes)
        // Defaults to the end of the child list, which is used when no existing child belongs
        // after the new one.
        var index = parent.childCount
        for (i in 0 until parent.childCount) {
            val childId = parent.getChildAt(i).id
            // Reverse lookup from a child's root id to its layout resource. Only the child's own
            // id is compared, and children whose id is not a viewMap value give null and are
            // passed over.
            val mappedIndex = viewMap.entries.find { it.value == childId }?.key
            if (mappedIndex != null && viewMap.keys.indexOf(mappedIndex) > insertIndex) {
                index = i
                break
            }
        }

        // If the indexed add throws, the stack trace is printed and the view is appended with
        // plain addView, which gives up the ordering for this view.
        try {
            MyAccesibilityService.containerBig?.addView(view, index)
        } catch (e: Exception) {
            e.printStackTrace()
            MyAccesibilityService.containerBig?.addView(view)
        }
        // Every caller in this object ignores this return value and finds its children through
        // containerBig instead.
        return view
    }

    /**
     * Binds the flashlight island once per attached layout. It returns early only when layoutFlash
     * is set and R.id.layoutFlash is still in containerBig, so a rebuilt container gets a fresh
     * inflate and fresh fields. After inflating, it fills the flash fields, registers layoutFlash
     * with no close button, and makes a tap anywhere on layoutFlash close the island through
     * NotchController.close.
     */
    suspend fun inflateFlashLayout(context: Context) {
        if (layoutFlash != null && MyAccesibilityService.containerBig?.findViewById<View?>(
                R.id.layoutFlash
            ) != null
        ) return

        // The wrapper makes the inflated views resolve theme attributes from the app theme style
        // rather than from the caller's theme. The same wrapper is passed to attachLayout below.
        val themedContext = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
        addViewInOrder(R.layout.layout_notch_big_flash, themedContext)
        // These lookups come after addViewInOrder, which suspends until the main-thread inflate
        // and insertion are done, so the new views can already be found in containerBig.
        layoutFlash = MyAccesibilityService.containerBig?.findViewById(R.id.layoutFlash)
        flashMotionLayout = MyAccesibilityService.containerBig?.findViewById(R.id.flashMotionLayout)
        bgFlashLight = MyAccesibilityService.containerBig?.findViewById(R.id.bgFlashLight)
        visibleFlashLayout = MyAccesibilityService.containerBig?.findViewById(R.id.visibleFlashLayout)
        flashShadow =
            MyAccesibilityService.containerBig?.findViewById(R.id.iv_flash_shadow)
        torchIcon = MyAccesibilityService.containerBig?.findViewById(R.id.iv_torch)
        viewFlashLight = MyAccesibilityService.containerBig?.findViewById(R.id.viewFlashLight)

        // A null entry records that this layout has no close button. inflateMapLayout is the only
        // binder in this object that stores a real one.
        AnimationState.closeButtonMap[layoutFlash] = null
        AnimationState.attachLayout(themedContext, false, layoutFlash)
        // The lambda ignores the event, so every MotionEvent that reaches this view, not only a
        // completed tap, calls performClick. Its Boolean result is what tells the framework
        // whether the touch was consumed.
        viewFlashLight?.setOnTouchListener { v, _ -> v.performClick() }

        // The flash layout has no close icon, so tapping the layout itself is how it gets
        // dismissed.
        layoutFlash?.setOnClickListener {
            NotchController.close(
                context, true, layoutFlash,
                layoutFlash
            )
        }
    }

    /**
     * Binds the navigation layout, arrival section included, once per attached copy, guarded by
     * directionLayout and R.id.layoutFindDirection. After the lookups it registers directionLayout
     * with closeDirection as its close button. It sends touches on the route and arrival cards to
     * AnimationState.bgTouchListener, and makes both the close icon and the done button close the
     * island.
     */
    suspend fun inflateMapLayout(context: Context) {
        if (directionLayout != null && MyAccesibilityService.containerBig?.findViewById<View?>(
                R.id.layoutFindDirection
            ) != null
        ) return

        val themedContext = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
        addViewInOrder(R.layout.layout_notch_big_map, themedContext)
        // Every lookup searches the whole of containerBig, so an id shared with another inflated
        // layout would resolve to whichever view comes first in the tree.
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
        // The destination motion layout goes into motionContainer, the shared field that
        // destinationMotion reads and writes.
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

        // Unlike every other binder here, this one stores a real close button, pairing
        // directionLayout with closeDirection in AnimationState.closeButtonMap.
        AnimationState.closeButtonMap[directionLayout] = closeDirection
        AnimationState.attachLayout(themedContext, false, directionLayout)
        // Same pattern as the flash layout: every touch event on the notification view becomes a
        // performClick call.
        notifDirectionView?.setOnTouchListener { v, _ -> v.performClick() }
        // The route card and the arrival card both hand their touches to the shared
        // AnimationState.bgTouchListener rather than each having its own listener.
        mapLayout?.setOnTouchListener(AnimationState.bgTouchListener)
        destinationLayout?.setOnTouchListener(AnimationState.bgTouchListener)

        // The close icon and the done button run the same NotchController.close call on
        // directionLayout, so either one dismisses the whole navigation layout, arrival card
        // included.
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

    // ---- merged from NotchViews.2.kt ----

    var isPagerReady: Boolean = false
    /**
     * Multi-notification pager views, filled by setupNotifPager. notifLayout is that binder's
     * guard and the root it registers.
     */
    var extraView: View? = null
    var notifLayout: RelativeLayout? = null
    var notifMotionLayout: MotionLayout? = null
    var notifSizeLayout: RelativeLayout? = null
    var visibleNotifLayout: RelativeLayout? = null
    var notifPager: ViewPager2? = null
    var dotsIndicator: ScrollingPagerIndicator? = null
    /**
     * Shared slot: setupNotifPager stores the multi-notification left icon here and bindMusicViews
     * overwrites it with the music one. It holds whichever of the two was bound last.
     */
    var leftBigIcon: ImageView? = null

    /**
     * Adds the multi-notification layout, binds its views, builds the pager adapter from the
     * saved preferences and colors the dots indicator.
     */
    suspend fun setupNotifPager(context: Context) {
        // Returns early only if the pager layout is bound and R.id.layoutNotif is still in
        // containerBig. This also keeps the page-change callback below from being registered twice
        // on the same pager.
        if (notifLayout != null && MyAccesibilityService.containerBig?.findViewById<View>(R.id.layoutNotif) != null) return
        val themedContext = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
        // layout_notch_big_multi_notification has no viewMap entry, so addViewInOrder puts it
        // before the first mapped child in the container.
        addViewInOrder(R.layout.layout_notch_big_multi_notification, themedContext)
        notifLayout = MyAccesibilityService.containerBig?.findViewById(R.id.layoutNotif)
        notifMotionLayout = MyAccesibilityService.containerBig?.findViewById(R.id.layoutNotifMotionLayout)
        notifSizeLayout = MyAccesibilityService.containerBig?.findViewById(R.id.notifSizeLayout)
        visibleNotifLayout = MyAccesibilityService.containerBig?.findViewById(R.id.visibleNotifLayout)
        notifPager = MyAccesibilityService.containerBig?.findViewById(R.id.viewPagerNotification)
        dotsIndicator = MyAccesibilityService.containerBig?.findViewById(R.id.dotsIndicator)
        extraView = MyAccesibilityService.containerBig?.findViewById(R.id.viewNotifExtra)
        leftBigIcon = MyAccesibilityService.containerBig?.findViewById(R.id.imgLeftBigIconMultiProfileNotif)
        // The lookup result is discarded; only the left icon inside the card is kept, in
        // leftBigIcon above.
        MyAccesibilityService.containerBig?.findViewById<CardView>(R.id.cardLeftBigIconParentMultiNotif)
        AnimationState.closeButtonMap[notifLayout] = null
        AnimationState.attachLayout(themedContext, false, notifLayout)
        extraView?.setOnTouchListener(com.google.android.material.search.g_2(4))

        // The adapter uses MultiBigNotificationAdapter.sharedDiffer. The assignments inside apply
        // run in order, so later ones replace the white-on-black defaults and the dimension-based
        // sizes set first.
        val multiAdapter = MultiBigNotificationAdapter(MultiBigNotificationAdapter.sharedDiffer).apply {
            textColor = Color.WHITE
            accentTextColor = Color.WHITE
            tintColor = Color.WHITE
            backgroundColor = Color.BLACK
            // Each size falls back to 0 when the service context is null.
            primaryTextSize = MyAccesibilityService.context?.resources?.getDimensionPixelSize(dimen._12ssp) ?: 0
            secondaryTextSize = MyAccesibilityService.context?.resources?.getDimensionPixelSize(dimen._10ssp) ?: 0
            smallTextSize = MyAccesibilityService.context?.resources?.getDimensionPixelSize(dimen._8ssp) ?: 0
            fontName = "System"
            typeface = Typeface.DEFAULT
            // Theme colors from AnimationState replace the black background and white text set
            // just above.
            val (nColor, nTextColor) = AnimationState.getThemeColors(true)
            backgroundColor = nColor
            textColor = nTextColor
            // A ratio of 1 - 0.55 = 0.45 gives 55% of the theme text color and 45% gray, a dimmer
            // shade used for the accent text.
            accentTextColor = androidx.core.graphics.ColorUtils.blendARGB(nTextColor, Color.GRAY, 1f - 0.55f)
            MyAccesibilityService.context?.let { ctx ->
                try {
                    // The preferences are opened once and cached in PopupSettingsStore. While the
                    // user is locked, credential-protected storage can't be read, so the
                    // device-protected storage context is used for the same file name.
                    if (PopupSettingsStore.permissionPrefs == null) {
                        val um = ctx.getSystemService(Context.USER_SERVICE) as UserManager?
                        PopupSettingsStore.permissionPrefs = if (um?.isUserUnlocked == true)
                            ctx.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                        else ctx.createDeviceProtectedStorageContext()?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    }
                } catch (_: Exception) {}
            }
            // A null cached preferences object compares as not true, and any exception is caught,
            // so either way silentMode ends up false.
            silentMode = try { PopupSettingsStore.permissionPrefs?.getBoolean("key_silent_notification", false) == true } catch (_: Exception) { false }
            // Each size starts from the stored int, or from the dimension in pixels when nothing
            // is stored (0 without a service context). The value is then passed through
            // NotchConstants.resolveTextSize.
            primaryTextSize = NotchConstants.resolveTextSize(PreferenceStore.getInt(MyAccesibilityService.context, MyAccesibilityService.context?.resources?.getDimensionPixelSize(dimen._12ssp) ?: 0, "key_notif_title_size"))
            secondaryTextSize = NotchConstants.resolveTextSize(PreferenceStore.getInt(MyAccesibilityService.context, MyAccesibilityService.context?.resources?.getDimensionPixelSize(dimen._10ssp) ?: 0, "key_notif_text_size"))
            smallTextSize = NotchConstants.resolveTextSize(PreferenceStore.getInt(MyAccesibilityService.context, MyAccesibilityService.context?.resources?.getDimensionPixelSize(dimen._8ssp) ?: 0, "key_notif_actionbtn_size"))
            // The font name falls back to "System" when no style is saved.
            fontName = PreferenceStore.getString(MyAccesibilityService.context, "key_font_style", "System")
            // Only the exact default palette, a pure black background with pure white text, swaps
            // the action color for the fixed accent. Any other theme uses the text color for
            // actions.
            val actionTextColor = if (backgroundColor == Color.BLACK && textColor == Color.WHITE) Color.parseColor("#79A8FF") else textColor
            tintColor = actionTextColor
            // Button fill and dividers take the action and text colors with an alpha argument of
            // 38, so they follow the theme instead of having colors of their own.
            buttonBackgroundColor = BitMath.withAlpha(actionTextColor, 38)
            dividerColor = BitMath.withAlpha(textColor, 38)
        }

        // PREVENT_WHEN_EMPTY makes RecyclerView hold back restored scroll state until the adapter
        // has items. An empty first bind therefore doesn't use up the pager's saved page.
        notifPager?.let { pager ->
            multiAdapter.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
            pager.adapter = multiAdapter
        }
        // The same adapter instance is also stored on MyAccesibilityService.notifPagerAdapter.
        MyAccesibilityService.notifPagerAdapter = multiAdapter
        // The task is posted only while isPagerReady is false. Exceptions from posting are
        // swallowed, so a failure here does not stop the rest of the setup.
        try { if (!isPagerReady) notifPager?.post(com.google.firebase.crashlytics.internal.concurrency.c_2(19)) } catch (_: Exception) {}

        // One callback is registered each time execution gets past the guard. The guard limits
        // that to one per inflated pager.
        val pageChangeCallback = NotifPageChangeCallback(context)
        notifPager?.registerOnPageChangeCallback(pageChangeCallback)

        // Notifications that arrived before the pager existed are pushed in now. The list is read
        // a second time for ListUtils.toArrayList, and a null read there gives an empty ArrayList.
        val currentList = MyAccesibilityService.latestNotificationList
        if (!currentList.isNullOrEmpty()) {
            val safeList = MyAccesibilityService.latestNotificationList?.let { ListUtils.toArrayList(it) } ?: ArrayList()
            // View.post queues the submission on the pager's UI thread instead of running it
            // inside this suspend call. The runnable receives the list and 0 as given.
            notifPager?.post(SubmitNotificationsRunnable(safeList, 0))
        }

        try {
            // The color string is read on the IO dispatcher, with white as the default when
            // nothing is stored.
            val colorStr = withContext(Dispatchers.IO) { PreferenceStore.getString(context, "NotchTextColor", "#FFFFFF") }
            // Unselected dots use the same color with an alpha argument of 76, and the selected
            // dot uses the full color. If Color.parseColor rejects the string it throws, and the
            // catch leaves the indicator's own colors in place.
            dotsIndicator?.setDotColor(BitMath.withAlpha(Color.parseColor(colorStr), 76))
            dotsIndicator?.setSelectedDotColor(Color.parseColor(colorStr))
        } catch (_: Exception) {}
    }
    // ---- merged from NotchViews.3.kt ----


    // region -- fields --
    var musicLayout: RelativeLayout? = null
    /**
     * Together with musicLayout just above, these are the music island views filled by
     * bindMusicViews. musicLayout is that binder's guard and the root it registers.
     */
    var musicMotion: MotionLayout? = null
    var musicBackground: CustomRadiusCardView? = null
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
    /**
     * bindCallViews stores the relSmallTelyCallLayout root here. It is also that binder's guard
     * and is reached as telyOngoingRoot.
     */
    var alarmCard: RelativeLayout? = null
    var clockText: TextView? = null
    var musicExtraView: View? = null
    var callExtraView: View? = null
    /**
     * Private, but it can still be read and written from outside through telyOngoingExtraView and
     * telyOngoingSmallView, which both point at it.
     */
    private var ongoingCallExtraView: View? = null
    var leftBigIconCard: CardView? = null
    var bigMusicAnimation: LottieAnimationView? = null
    var callContactName: TextView? = null
    var callSpeakerButton: LinearLayout? = null
    var callEndButton: LinearLayout? = null
    /**
     * Set to true by bindMusicViews on each fresh inflate. No code in this object sets it back to
     * false.
     */
    var isAnimating = false
    // endregion

    var callDuration: TextView? = null
    var animationView: LottieAnimationView? = null
    var callWaveBackground: RelativeLayout? = null
    var callWaveVisibleLayout: RelativeLayout? = null
    var callWaveMotion: MotionLayout? = null
    var callWaveInnerLayout: RelativeLayout? = null
    var callWaveLayout: RelativeLayout? = null
    var callEndBackground: RelativeLayout? = null
    /**
     * Holds visibleTelyCallOngoingEndLayout from bindCallViews, and is also reached as
     * telyEndView.
     */
    var calendarCard: RelativeLayout? = null
    var callEndInnerLayout: RelativeLayout? = null
    var callEndMotion: MotionLayout? = null
    var bigCallDuration: TextView? = null
    var callDialIcon: ImageView? = null
    var callContactIcon: CircleImageView? = null
    /**
     * Filled by initSingleNotif with the banner loader row, not by any call binder.
     */
    var linearContainer: LinearLayout? = null
    var leftCallCutCard: CustomRadiusCardView? = null
    var leftCallCutIcon: ImageView? = null
    var arrowIcon: ImageView? = null
    var infoText: TextView? = null
    var secondaryMotion: MotionLayout? = null
    var mainLayout: RelativeLayout? = null
    var overlayLayout: RelativeLayout? = null
    var profileImage: CircleImageView? = null
    var counter = 0
    var state = 0

    /**
     * Inflates and binds the big music layout unless musicLayout is set and R.id.layoutMusic is
     * still in containerBig; the return inside let exits the whole function. The rest runs with
     * the themed wrapper as receiver, so this is the wrapper for addViewInOrder and attachLayout,
     * while the click listeners get the plain context. It sets isAnimating, fills the music
     * fields, switches the Lottie view to hardware rendering, and hooks each control to a
     * NotchClickListener and the seek bar to ProgressSeekListener.
     */
    suspend fun bindMusicViews(context: Context) {
        val theme = R.style.Theme_ZenteNix
        musicLayout?.let {
            val view = MyAccesibilityService.containerBig?.findViewById<View>(R.id.layoutMusic)
            if (view != null) return
        }

        // Wrapping the context applies Theme_ZenteNix to the inflated views, even though the
        // service context has another theme.
        ContextThemeWrapper(context, theme).run {
            // Runs before isAnimating is set and before any lookup, so the lookups below find the
            // new layout if containerBig exists.
            addViewInOrder(R.layout.layout_notch_big_music, this)
            isAnimating = true

            musicLayout = MyAccesibilityService.containerBig?.findViewById(R.id.layoutMusic)
            musicMotion = MyAccesibilityService.containerBig?.findViewById(R.id.musicMotionLayout)
            musicBackground = MyAccesibilityService.containerBig?.findViewById(R.id.bgMusicNotch)
            bigLayoutOuter = MyAccesibilityService.containerBig?.findViewById(R.id.visibleImgMusicLayout)
            musicThumb = MyAccesibilityService.containerBig?.findViewById(R.id.imgMusicBackThumb)
            musicTitle = MyAccesibilityService.containerBig?.findViewById(R.id.txtTitleMusic)
            musicText = MyAccesibilityService.containerBig?.findViewById(R.id.txtTextMusic)
            currentDuration = MyAccesibilityService.containerBig?.findViewById(R.id.txtCurrentDuration)
            songProgress = MyAccesibilityService.containerBig?.findViewById(R.id.seekSongProgress)
            // titleText receives the total-duration view and also gets a click listener below.
            titleText = MyAccesibilityService.containerBig?.findViewById(R.id.txtTotalDuration)
            iconPrimary = MyAccesibilityService.containerBig?.findViewById(R.id.imgPrevMusic)
            iconSecondary = MyAccesibilityService.containerBig?.findViewById(R.id.imgPlayMusic)
            headerIconView = MyAccesibilityService.containerBig?.findViewById(R.id.imgNextMusic)
            extraLinearLayout = MyAccesibilityService.containerBig?.findViewById(R.id.layoutRedirectMusicApp)
            extraImageView = MyAccesibilityService.containerBig?.findViewById(R.id.imgRedirectMusicApp)
            // containerLinear and clockText receive the hide-music-bar row and its text,
            // overwriting any earlier value in those shared slots.
            containerLinear = MyAccesibilityService.containerBig?.findViewById(R.id.layoutHideMusicbar)
            clockText = MyAccesibilityService.containerBig?.findViewById(R.id.txtHideMusicbar)
            musicExtraView = MyAccesibilityService.containerBig?.findViewById(R.id.viewmusicExtra)
            leftBigIcon = MyAccesibilityService.containerBig?.findViewById(R.id.imgLeftBigIconMusic)
            leftBigIconCard = MyAccesibilityService.containerBig?.findViewById(R.id.cardLeftBigIconParentMusic)
            bigMusicAnimation = MyAccesibilityService.containerBig?.findViewById(R.id.lottieBigMusic)
            // The result is discarded; the Lottie parent isn't kept in a field.
            MyAccesibilityService.containerBig?.findViewById<RelativeLayout>(R.id.lottieParentBigMusicView)
            AnimationState.closeButtonMap[musicLayout] = null
            // The call and silent-alert Lottie views get the same hardware rendering mode in their
            // binders.
            bigMusicAnimation?.setRenderMode(RenderMode.HARDWARE)

            AnimationState.attachLayout(this, false, musicLayout)
            musicExtraView?.setOnTouchListener(g_2(9))
            // Each control gets a NotchClickListener with its own number and the plain context,
            // not the themed wrapper.
            containerLinear?.setOnClickListener(NotchClickListener(context, 19))
            iconSecondary?.setOnClickListener(NotchClickListener(context, 20))
            headerIconView?.setOnClickListener(NotchClickListener(context, 21))
            iconPrimary?.setOnClickListener(NotchClickListener(context, 22))
            titleText?.setOnClickListener(NotchClickListener(context, 23))
            musicBackground?.setOnClickListener(NotchClickListener(context, 25))
            extraLinearLayout?.setOnClickListener(NotchClickListener(context, 26))
            // Seek bar changes go to a separate ProgressSeekListener rather than through a
            // NotchClickListener number.
            songProgress?.setOnSeekBarChangeListener(ProgressSeekListener())
        }
    }

    /**
     * Binds the ongoing telephony call layout once per attached copy, guarded by alarmCard and
     * R.id.relSmallTelyCallLayout. It fills the wave, end-state and duration views, switches the
     * running-call Lottie to hardware rendering, and registers alarmCard with AnimationState with
     * no close button.
     */
    suspend fun bindCallViews(context: Context) {
        val theme = R.style.Theme_ZenteNix
        alarmCard?.let {
            val view = MyAccesibilityService.containerBig?.findViewById<View>(R.id.relSmallTelyCallLayout)
            if (view != null) return
        }

        ContextThemeWrapper(context, theme).run {
            // layout_notch_big_ongoing_call has no viewMap entry, so it is inserted before the
            // first mapped child of the container.
            addViewInOrder(R.layout.layout_notch_big_ongoing_call, this)
            alarmCard = MyAccesibilityService.containerBig?.findViewById(R.id.relSmallTelyCallLayout)
            callWaveBackground = MyAccesibilityService.containerBig?.findViewById(R.id.bgTelyCallOngoingWaveLayout)
            callDialIcon = MyAccesibilityService.containerBig?.findViewById(R.id.dialTelyCallIc)
            callDuration = MyAccesibilityService.containerBig?.findViewById(R.id.txtTelyCallDuration)
            animationView = MyAccesibilityService.containerBig?.findViewById(R.id.lottieCallRunn)
            callEndBackground = MyAccesibilityService.containerBig?.findViewById(R.id.bgTelyCallOngoingEndLayout)
            callContactIcon = MyAccesibilityService.containerBig?.findViewById(R.id.imgContactOngoingIcon)
            bigCallDuration = MyAccesibilityService.containerBig?.findViewById(R.id.txtTelyCallBigDuration)
            callContactName = MyAccesibilityService.containerBig?.findViewById(R.id.txtTelyCallNameOngoingEnd)
            callSpeakerButton = MyAccesibilityService.containerBig?.findViewById(R.id.buttonSpeakerOngoingTele)
            // The speaker icon goes into batteryIcon, a shared field declared near the top of the
            // object.
            batteryIcon = MyAccesibilityService.containerBig?.findViewById(R.id.ivTeleSpeakerOngoing)
            callEndButton = MyAccesibilityService.containerBig?.findViewById(R.id.buttonCallCutOngoingTele)
            ongoingCallExtraView = MyAccesibilityService.containerBig?.findViewById(R.id.viewsmallcallExtra)
            callEndMotion = MyAccesibilityService.containerBig?.findViewById(R.id.telyCallOngoingEndMotionLayout)
            // The visible end layout goes into calendarCard, which telyEndView reads and writes.
            calendarCard = MyAccesibilityService.containerBig?.findViewById(R.id.visibleTelyCallOngoingEndLayout)
            callEndInnerLayout = MyAccesibilityService.containerBig?.findViewById(R.id.bgInnerTelyCallOngoingEndLayout)
            callWaveVisibleLayout = MyAccesibilityService.containerBig?.findViewById(R.id.visibleTelyCallOngoingWaveLayout)
            callWaveMotion = MyAccesibilityService.containerBig?.findViewById(R.id.telyCallOngoingWaveMotionLayout)
            callWaveInnerLayout = MyAccesibilityService.containerBig?.findViewById(R.id.bgInnerTelyCallOngoingWaveLayout)
            callWaveLayout = MyAccesibilityService.containerBig?.findViewById(R.id.waveTelyCallLayout)
            leftCallCutCard = MyAccesibilityService.containerBig?.findViewById(R.id.cardLeftTelyCallCutIcon)
            leftCallCutIcon = MyAccesibilityService.containerBig?.findViewById(R.id.imgLeftTelyCallCutIcon)
            animationView?.setRenderMode(RenderMode.HARDWARE)
            AnimationState.closeButtonMap[alarmCard] = null
            AnimationState.attachLayout(this, false, alarmCard)
            ongoingCallExtraView?.setOnTouchListener(g_2(17))
        }
    }
    // ---- merged from NotchViews.4.kt ----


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
    @JvmField var linearLayout: LinearLayout? = null
    @JvmField var relativeLayout: RelativeLayout? = null
    @JvmField var circleImageView: CircleImageView? = null
    @JvmField var smallOtherCallLayout: FlexibleRelativeLayout? = null
    @JvmField var otherCallWaveBackground: RelativeLayout? = null

    @JvmField var number: Int = 0
    @JvmField var value: Int = 0

    /**
     * Binds the ongoing other-call layout. Its condition is the inverse of the other binders'
     * guard: the body runs when the field is null or the view is no longer in containerBig. It
     * registers smallOtherCallLayout with AnimationState and wires the hang-up button to
     * CallActionHelper.endCall, using AudioManagerHolder.callInfo as read at click time. A click
     * while callInfo is null does nothing.
     */
    suspend fun bindOngoingCallViews(context: Context) {

        // Inflate only when the layout isn't already attached to the big container
        if ((smallOtherCallLayout == null) || (MyAccesibilityService.containerBig?.findViewById<View?>(R.id.relSmallOtherCallLayout) == null)) {
            // Inflating through this wrapper resolves theme attributes in the layout against
            // Theme_ZenteNix rather than the theme of the context passed in.
            val contextThemeWrapper =
                ContextThemeWrapper(context, R.style.Theme_ZenteNix)
            addViewInOrder(
                R.layout.layout_notch_big_ongoing_other_call,
                contextThemeWrapper
            )
            // smallOtherCallLayout is also the guard checked at the top, so it must be assigned
            // before the next call to this method.
            smallOtherCallLayout = MyAccesibilityService.containerBig?.findViewById(R.id.relSmallOtherCallLayout)
            otherCallWaveBackground =
                MyAccesibilityService.containerBig?.findViewById(R.id.bgOtherCallOngoingWaveLayout)
            innerOtherCallWaveLayout =
                MyAccesibilityService.containerBig?.findViewById(R.id.bgInnerOtherCallOngoingWaveLayout)
            otherCallDialIcon = MyAccesibilityService.containerBig?.findViewById(R.id.dialOtherCallIc)
            otherCallDurationText = MyAccesibilityService.containerBig?.findViewById(R.id.txtOtherCallDuration)
            otherCallRunnAnimation = MyAccesibilityService.containerBig?.findViewById(R.id.lottieCallOtherRunn)
            otherCallEndBackground =
                MyAccesibilityService.containerBig?.findViewById(R.id.bgOtherCallOngoingEndLayout)
            otherCallSmallExtraView =
                MyAccesibilityService.containerBig?.findViewById(R.id.viewsmallcallotherExtra)
            otherCallEndMotion =
                MyAccesibilityService.containerBig?.findViewById(R.id.otherCallOngoingEndMotionLayout)
            visibleOtherCallEndLayout =
                MyAccesibilityService.containerBig?.findViewById(R.id.visibleOtherCallOngoingEndLayout)
            visibleOtherCallWaveLayout =
                MyAccesibilityService.containerBig?.findViewById(R.id.visibleOtherCallOngoingWaveLayout)
            otherCallWaveMotion =
                MyAccesibilityService.containerBig?.findViewById(R.id.otherCallOngoingWaveMotionLayout)
            otherCallCutButton = MyAccesibilityService.containerBig?.findViewById(R.id.buttonOtherCallCutOngoing)
            innerOtherCallEndLayout =
                MyAccesibilityService.containerBig?.findViewById(R.id.bgInnerOtherCallOngoingEndLayout)
            otherContactIcon =
                MyAccesibilityService.containerBig?.findViewById(R.id.imgOtherContactOngoingIcon)
            ongoingCallAppLogo = MyAccesibilityService.containerBig?.findViewById(R.id.ivOtherOngoingCallAppLogo)
            otherCallNameText = MyAccesibilityService.containerBig?.findViewById(R.id.txtOtherCallNameOngoingEnd)
            otherCallBigDurationText = MyAccesibilityService.containerBig?.findViewById(R.id.txtOtherCallBigDuration)
            otherCallWaveLayout = MyAccesibilityService.containerBig?.findViewById(R.id.waveOtherCallLayout)
            otherCallCutCard = MyAccesibilityService.containerBig?.findViewById(R.id.cardLeftOtherCallCutIcon)
            otherCallCutIcon = MyAccesibilityService.containerBig?.findViewById(R.id.imgLeftOtherCallCutIcon)
            // Same hardware rendering as the running-call animation in bindCallViews.
            otherCallRunnAnimation?.setRenderMode(RenderMode.HARDWARE)
            AnimationState.closeButtonMap[smallOtherCallLayout] = null
            AnimationState.attachLayout(
                contextThemeWrapper,
                false,
                smallOtherCallLayout
            )

            otherCallSmallExtraView?.setOnTouchListener(g_2(11))
            // The ongoing call's hang-up acts as the ringing view's: the notification's own hang-up.
            otherCallCutButton?.setOnClickListener { AudioManagerHolder.callInfo?.let { CallActionHelper.endCall(context, it) {} } }

        }
    }

    /**
     * Binds the other-call layout with answer and hang-up buttons, using the same guard shape as
     * bindOngoingCallViews. Both buttons read AudioManagerHolder.callInfo when clicked, so a click
     * while it is null does nothing, and both pass an empty callback to CallActionHelper.
     */
    suspend fun bindOtherCallViews(context: Context) {

        if ((otherCallLayout == null) || (MyAccesibilityService.containerBig?.findViewById<View?>(R.id.layoutOtherCall) == null)) {
            val contextThemeWrapper =
                ContextThemeWrapper(context, R.style.Theme_ZenteNix)
            addViewInOrder(
                R.layout.layout_notch_big_other_call,
                contextThemeWrapper
            )
            otherCallLayout = MyAccesibilityService.containerBig?.findViewById(R.id.layoutOtherCall)
            otherCallNotchBackground = MyAccesibilityService.containerBig?.findViewById(R.id.bgOtherCallNotch)
                otherContactAvatar = MyAccesibilityService.containerBig?.findViewById(R.id.imgContactOtherCallIcon)
            otherCallAppIcon = MyAccesibilityService.containerBig?.findViewById(R.id.ivOtherCallAppLogo)
                // The try covers two typed lookups. A ClassCastException from a view of another
                // type would be caught, and the two fields would keep their earlier values.
                try {
                    otherCallText = MyAccesibilityService.containerBig?.findViewById(R.id.txtTextOtherCall)
                    otherCallTitleText = MyAccesibilityService.containerBig?.findViewById(R.id.txtTitleOtherCall)
                } catch (e: Exception) {
                }
            otherCallHangupButton = MyAccesibilityService.containerBig?.findViewById(R.id.buttonCutOtherCall)
            otherCallAcceptButton = MyAccesibilityService.containerBig?.findViewById(R.id.buttonReceiveOtherCall)
            otherCallExtraView = MyAccesibilityService.containerBig?.findViewById(R.id.viewothercallExtra)
            // as? turns a view that isn't a MotionLayout into null instead of throwing, unlike the
            // typed lookups around it.
            otherCallMotion = (MyAccesibilityService.containerBig?.findViewById<View>(R.id.otherCallMotionLayout)) as? MotionLayout
            visibleOtherCallLayout = MyAccesibilityService.containerBig?.findViewById(R.id.visibleOtherCallLayout)
            AnimationState.closeButtonMap[otherCallLayout] = null
            AnimationState.attachLayout(
                contextThemeWrapper,
                false,
                otherCallLayout
            )

            otherCallExtraView?.setOnTouchListener(g_2(1))
            // Answer and hang-up act on the VoIP call notification's own actions.
            otherCallAcceptButton?.setOnClickListener { AudioManagerHolder.callInfo?.let { CallActionHelper.performCallAction(context, it, VoipCallActionEnum.Answer) {} } }
            otherCallHangupButton?.setOnClickListener { AudioManagerHolder.callInfo?.let { CallActionHelper.endCall(context, it) {} } }

        }
    }

    /**
     * Binds the screen-recording layout once per attached copy. The big layout and the stop button
     * get NotchClickListener numbers 9 and 10, and the extra view gets its touch listener.
     */
    suspend fun bindScreenRecordingViews(context: Context) {

        if ((screenRecordingLayout == null) || (MyAccesibilityService.containerBig?.findViewById<View?>(R.id.layoutScreenRecording) == null)) {
            val contextThemeWrapper =
                ContextThemeWrapper(context, R.style.Theme_ZenteNix)
            addViewInOrder(
                R.layout.layout_notch_big_screen_recording,
                contextThemeWrapper
            )
            // screenRecordingLayout doubles as this binder's guard and as the root registered with
            // AnimationState.
            screenRecordingLayout = MyAccesibilityService.containerBig?.findViewById(R.id.layoutScreenRecording)
            screenRecordingMotion = MyAccesibilityService.containerBig?.findViewById(R.id.screenRecordingMotionLayout)
            screenRecordingBackground = MyAccesibilityService.containerBig?.findViewById(R.id.bgScreenRecording)
            visibleScreenRecordingLayout =
                MyAccesibilityService.containerBig?.findViewById(R.id.visiblescreenRecording)
            screenRecordingRemoteFrame =
                MyAccesibilityService.containerBig?.findViewById(R.id.frameScreenRecordingRemote)
            bigScreenRecordingLayout = MyAccesibilityService.containerBig?.findViewById(R.id.relBigScreenRecording)
            screenRecordingTimeLayout = MyAccesibilityService.containerBig?.findViewById(R.id.linScRecorderTime)
            screenRecordingTimeText = MyAccesibilityService.containerBig?.findViewById(R.id.txtScrnRecordTime)
            screenRecordingTitleText = MyAccesibilityService.containerBig?.findViewById(R.id.txtTitleScrnRecord)
            screenRecordingSubtitleText = MyAccesibilityService.containerBig?.findViewById(R.id.txtSubScrnRecord)
            screenRecordingStopButton = MyAccesibilityService.containerBig?.findViewById(R.id.btnStopScrnRecording)
            screenRecordingExtraView = MyAccesibilityService.containerBig?.findViewById(R.id.viewScreenRecordExtra)
            AnimationState.closeButtonMap[screenRecordingLayout] = null
            AnimationState.attachLayout(
                contextThemeWrapper,
                false,
                screenRecordingLayout
            )

            screenRecordingExtraView?.setOnTouchListener(g_2(6))
            bigScreenRecordingLayout?.setOnClickListener(NotchClickListener(context, 9))
            screenRecordingStopButton?.setOnClickListener(NotchClickListener(context, 10))

        }
    }


    // ---- merged from NotchViews.5.kt ----

     var bigNotifRoot: RelativeLayout? = null
     /**
      * Incoming system-call views, filled by bindCallViews2 together with bigNotifRoot above,
      * which is both that binder's guard and the root it registers.
      */
     var callBackground: RelativeLayout? = null
    var contactIcon: CircleImageView? = null
    var callText: TextView? = null
     var callTitle: TextView? = null
     var cutCallButton: LinearLayout? = null
    var receiveCallButton: LinearLayout? = null
    var callMotionLayout: MotionLayout? = null
    var visibleCallLayout: RelativeLayout? = null

     /**
      * Stopwatch island views, filled by bindStopWatchViews. stopWatchLayout is the guard.
      */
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

    var layoutFlags = View.GONE

     /**
      * Timer island views, filled by bindTimerViews. timerLayout is the guard.
      */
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
     /**
      * Reached from outside as expiryMotion. No binder in this object assigns it.
      */
     var expiryMotionLayout: MotionLayout? = null

     /**
      * Bound from text_bg_timer by bindTimerViews and reached as timerTimeContainer.
      */
     var bgTimerText: TextView? = null

     var containerLayout2: RelativeLayout? = null
     var timerExtraView: View? = null
     var avatarImage: CircleImageView? = null


     /**
      * Inflates and binds the stopwatch layout, registers it with no close button, then wires the
      * background and four buttons to ViewClickListener numbers 11, 17, 21, 22 and 23.
      */
     suspend fun bindStopWatchViews(context: Context) {
        // Already inflated and still attached to the big container
        if (stopWatchLayout != null && MyAccesibilityService.containerBig?.findViewById<View?>(
                R.id.layoutStopWatch
            ) != null
        ) {
            return
        }

        // The themed wrapper lets the inflated layout resolve Theme_ZenteNix attributes. The
        // same wrapper is passed to prepareLayout.
        val style = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
        addViewInOrder(R.layout.layout_notch_big_stopwatch, style)

        // Looked up right after the insert, so a non-null result means the layout really is in
        // containerBig. This is what the guard at the top checks on the next call.
        stopWatchLayout =
            MyAccesibilityService.containerBig?.findViewById(R.id.layoutStopWatch)
        stopWatchMotionLayout =
            MyAccesibilityService.containerBig?.findViewById(R.id.stopWatchMotionLayout)
        stopWatchBackground =
            MyAccesibilityService.containerBig?.findViewById(R.id.bgStopWatchNotch)
        visibleStopWatchLayout =
            MyAccesibilityService.containerBig?.findViewById(R.id.visibleStopWatchLayout)
        stopWatchText = MyAccesibilityService.containerBig?.findViewById(R.id.text_stopwatch)
        lapButton = MyAccesibilityService.containerBig?.findViewById(R.id.btn_lap_stopwatch)
        resetStopWatchButton =
            MyAccesibilityService.containerBig?.findViewById(R.id.btn_reset_stopwatch)
        pauseStopWatchButton =
            MyAccesibilityService.containerBig?.findViewById(R.id.btn_pause_stopwatch)
        resumeStopWatchButton =
            MyAccesibilityService.containerBig?.findViewById(R.id.btn_resume_stopwatch)
        stopWatchExtraView =
            MyAccesibilityService.containerBig?.findViewById(R.id.viewStopWatchExtra)

        AnimationState.closeButtonMap[stopWatchLayout] = null
        // Registered with the same themed wrapper used for inflation, after the close-button entry
        // has been recorded.
        AnimationState.attachLayout(style, false, stopWatchLayout)
        stopWatchExtraView?.setOnTouchListener(g_2(12))
        // The ViewClickListener numbers used in this object never repeat: 11, 17, 21, 22 and 23
        // here, 14 to 16 in bindCallViews2, and 18 to 20 in showAlarmNotch.
        stopWatchBackground?.setOnClickListener(ViewClickListener(context, 11))
        pauseStopWatchButton?.setOnClickListener(ViewClickListener(context, 17))
        lapButton?.setOnClickListener(ViewClickListener(context, 21))
        resumeStopWatchButton?.setOnClickListener(ViewClickListener(context, 22))
        resetStopWatchButton?.setOnClickListener(ViewClickListener(context, 23))
    }

     /**
      * Binds the system incoming-call layout. Answer, hang-up and the root itself each get their
      * own ViewClickListener number, so a tap on the card outside the two buttons is handled as
      * well.
      */
     suspend fun bindCallViews2(context: Context) {
        // Already inflated and still attached to the big container
        if (bigNotifRoot != null && MyAccesibilityService.containerBig?.findViewById<View?>(
                R.id.layoutCall
            ) != null
        ) {
            return
        }

        val style = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
        addViewInOrder(R.layout.layout_notch_big_system_call, style)

        // bigNotifRoot holds the layoutCall root and is also reached as incomingCallRoot.
        bigNotifRoot = MyAccesibilityService.containerBig?.findViewById(R.id.layoutCall)
        callBackground = MyAccesibilityService.containerBig?.findViewById(R.id.bgCallIncomeNotch)
        contactIcon = MyAccesibilityService.containerBig?.findViewById(R.id.imgContactIcon)
        callText = MyAccesibilityService.containerBig?.findViewById(R.id.txtTextCall)
        callTitle = MyAccesibilityService.containerBig?.findViewById(R.id.txtTitleCall)
        cutCallButton = MyAccesibilityService.containerBig?.findViewById(R.id.buttonCutCall)
        receiveCallButton =
            MyAccesibilityService.containerBig?.findViewById(R.id.buttonReceiveCall)
        // callExtraView is declared with the music fields, and incomingCallSmallView points at it.
        callExtraView = MyAccesibilityService.containerBig?.findViewById(R.id.viewcallExtra)
        callMotionLayout = MyAccesibilityService.containerBig?.findViewById(R.id.callMotionLayout)
        visibleCallLayout = MyAccesibilityService.containerBig?.findViewById(R.id.visibleCallLayout)

        AnimationState.closeButtonMap[bigNotifRoot] = null
        AnimationState.attachLayout(style, false, bigNotifRoot)
        callExtraView?.setOnTouchListener(g_2(14))
        receiveCallButton?.setOnClickListener(ViewClickListener(context, 14))
        cutCallButton?.setOnClickListener(ViewClickListener(context, 15))
        bigNotifRoot?.setOnClickListener(ViewClickListener(context, 16))
    }

     /**
      * Binds the timer layout once per attached copy. Reset, background, add, pause and resume get
      * NotchClickListener numbers 13 and 15 to 18.
      */
     suspend fun bindTimerViews(context: Context) {
        // Already inflated and still attached to the big container
        if (timerLayout != null && MyAccesibilityService.containerBig?.findViewById<View?>(
                R.id.layoutTimer
            ) != null
        ) {
            return
        }

        val style = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
        addViewInOrder(R.layout.layout_notch_big_timer, style)

        timerLayout = MyAccesibilityService.containerBig?.findViewById(R.id.layoutTimer)
        timerMotionLayout = MyAccesibilityService.containerBig?.findViewById(R.id.timerMotionLayout)
        timerBackground = MyAccesibilityService.containerBig?.findViewById(R.id.bgTimerNotch)
        visibleTimerLayout = MyAccesibilityService.containerBig?.findViewById(R.id.visibleTimerLayout)
        pauseTimerButton = MyAccesibilityService.containerBig?.findViewById(R.id.btn_pause_timer)
        resumeTimerButton = MyAccesibilityService.containerBig?.findViewById(R.id.btn_resume_timer)
        addTimerButton = MyAccesibilityService.containerBig?.findViewById(R.id.btn_add_timer)
        resetTimerButton = MyAccesibilityService.containerBig?.findViewById(R.id.btn_reset_timer)
        timesUpText = MyAccesibilityService.containerBig?.findViewById(R.id.text_timesUp)
        // timerText and bgTimerText are two separate text views, reached as timerTimeText and
        // timerTimeContainer.
        timerText = MyAccesibilityService.containerBig?.findViewById(R.id.timer_text)
        bgTimerText = MyAccesibilityService.containerBig?.findViewById(R.id.text_bg_timer)
        timerExtraView = MyAccesibilityService.containerBig?.findViewById(R.id.viewTimerExtra)

        AnimationState.closeButtonMap[timerLayout] = null
        AnimationState.attachLayout(style, false, timerLayout)

        timerExtraView?.setOnTouchListener(g_2(8))
        // NotchClickListener numbers are also distinct across this object: 9 and 10 for screen
        // recording, 13 and 15 to 18 here, 19 to 23, 25 and 26 for music, and 24 for Bluetooth.
        resetTimerButton?.setOnClickListener(NotchClickListener(context, 13))
        timerBackground?.setOnClickListener(NotchClickListener(context, 15))
        addTimerButton?.setOnClickListener(NotchClickListener(context, 16))
        pauseTimerButton?.setOnClickListener(NotchClickListener(context, 17))
        resumeTimerButton?.setOnClickListener(NotchClickListener(context, 18))
    }
    // ---- merged from notch_NotchViews.kt ----

    var bluetoothNameText: MyLanguageTextView? = null
    /**
     * Bluetooth and charging island views, bound by showBluetoothNotch and showChargingNotch.
     */
    var chargingText: TextView? = null
    var bluetoothBatteryText: MyLanguageTextView? = null
    var chargingPercentageText: TextView? = null
    var bluetoothBatteryProgress: CircularProgressBar? = null
    var chargingProgressBar: RoundCornerProgressBar? = null
    var bluetoothImage: ImageView? = null
    var chargingBatteryView: View? = null
    /**
     * Alarm island views, bound by showAlarmNotch. alarmLayout is the guard.
     */
    var alarmLayout: RelativeLayout? = null
    var chargingExtraView: View? = null
    var alarmMotionLayout: MotionLayout? = null
    var alarmNotchBackground: RelativeLayout? = null
    var alarmVisibleLayout: RelativeLayout? = null
    var alarmTitleText: TextView? = null
    var alarmTimeText: TextView? = null
    var alarmAmPmText: TextView? = null
    var alarmLaterButton: ImageView? = null
    var alarmDismissButton: ImageView? = null
    var alarmExtraView: View? = null
    var bluetoothLayout: RelativeLayout? = null
    var chargingLayout: RelativeLayout? = null
    var bluetoothMotionLayout: MotionLayout? = null
    var chargingMotionLayout: MotionLayout? = null
    var bluetoothNotchBackground: RelativeLayout? = null
    var chargingNotchBackground: RelativeLayout? = null
    var bluetoothVisibleLayout: RelativeLayout? = null
    var chargingVisibleLayout: RelativeLayout? = null
    val layoutMap: LinkedHashMap<Any?, Any?> = LinkedHashMap()
    var visibleCount = 0
    /**
     * Binds the alarm layout once per attached copy. It turns the title into a marquee before
     * registering the layout, and wires dismiss, later and the background to ViewClickListener
     * numbers 18, 19 and 20.
     */
    suspend fun showAlarmNotch(context: Context) {
        // Nothing to do while the alarm notch is still attached to the big container
        if (alarmLayout != null && MyAccesibilityService.containerBig?.findViewById<View?>(R.id.layoutAlarm) != null) {
            return
        }
        val contextThemeWrapper: ContextThemeWrapper = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
        addViewInOrder(R.layout.layout_notch_big_alarm, contextThemeWrapper)
        // Reached from outside as alarmRoot, and the other alarm views have alias names at the end
        // as well.
        alarmLayout = MyAccesibilityService.containerBig?.findViewById<RelativeLayout?>(R.id.layoutAlarm)
        alarmMotionLayout =
            MyAccesibilityService.containerBig?.findViewById<MotionLayout?>(R.id.alarmMotionLayout)
        alarmNotchBackground =
            MyAccesibilityService.containerBig?.findViewById<RelativeLayout?>(R.id.bgAlarmNotch)
        alarmVisibleLayout =
            MyAccesibilityService.containerBig?.findViewById<RelativeLayout?>(R.id.visibleAlarmLayout)
        alarmTitleText =
            MyAccesibilityService.containerBig?.findViewById<TextView?>(R.id.alarm_title)
        alarmTimeText = MyAccesibilityService.containerBig?.findViewById<TextView?>(R.id.time_text)
        alarmAmPmText = MyAccesibilityService.containerBig?.findViewById<TextView?>(R.id.am_pm_text)
        alarmLaterButton =
            MyAccesibilityService.containerBig?.findViewById<ImageView?>(R.id.btn_later_alarm)
        alarmDismissButton =
            MyAccesibilityService.containerBig?.findViewById<ImageView?>(R.id.btn_dismiss_alarm)
        alarmExtraView =
            MyAccesibilityService.containerBig?.findViewById<View?>(R.id.viewalarmExtra)
        AnimationState.closeButtonMap[alarmLayout] = null
        // Scrolling marquee for long alarm titles
        if (alarmTitleText != null) {
            // Marquee text moves only while the view is selected. A repeat limit of -1 makes it
            // scroll without end, and single-line mode is needed for the marquee to take effect.
            alarmTitleText!!.setSelected(true)
            (alarmTitleText as TextView).setEllipsize(TextUtils.TruncateAt.MARQUEE)
            (alarmTitleText as TextView).setMarqueeRepeatLimit(-1)
            (alarmTitleText as TextView).setSingleLine(true)
        }
        AnimationState.attachLayout(contextThemeWrapper, false, alarmLayout)
        alarmExtraView?.setOnTouchListener(g_2(16))
        alarmDismissButton?.setOnClickListener(
            ViewClickListener(
                context,
                18
            )
        )
        alarmLaterButton?.setOnClickListener(
            ViewClickListener(
                context,
                19
            )
        )
        // The background has its own number, so a tap on the card outside the two buttons is
        // handled separately.
        alarmNotchBackground?.setOnClickListener(
            ViewClickListener(
                context,
                20
            )
        )
    }

    /**
     * Binds the Bluetooth layout once per attached copy and gives only its background a click
     * listener, NotchClickListener number 24.
     */
    suspend fun showBluetoothNotch(context: Context) {
        // Nothing to do while the bluetooth notch is still attached to the big container
        if (bluetoothLayout != null && MyAccesibilityService.containerBig?.findViewById<View?>(R.id.layoutBluetooth) != null) {
            return
        }
        val contextThemeWrapper: ContextThemeWrapper = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
        // Inflated with the Theme_ZenteNix wrapper, so theme attributes in the layout resolve
        // against that style. The lookups below depend on this view being in containerBig.
        addViewInOrder(R.layout.layout_notch_big_bluetooth, contextThemeWrapper)
        bluetoothLayout =
            MyAccesibilityService.containerBig?.findViewById<RelativeLayout?>(R.id.layoutBluetooth)
        bluetoothMotionLayout =
            MyAccesibilityService.containerBig?.findViewById<MotionLayout?>(R.id.bluetoothMotionLayout)
        bluetoothNotchBackground =
            MyAccesibilityService.containerBig?.findViewById<RelativeLayout?>(R.id.bgBluetoothNotch)
        bluetoothVisibleLayout =
            MyAccesibilityService.containerBig?.findViewById<RelativeLayout?>(R.id.visibleBluetoothLayout)
        bluetoothNameText =
            MyAccesibilityService.containerBig?.findViewById<MyLanguageTextView?>(R.id.txtBluetoothname)
        bluetoothBatteryText =
            MyAccesibilityService.containerBig?.findViewById<MyLanguageTextView?>(R.id.txtBluetoothbettary)
        // Battery level here is a CircularProgressBar, while the charging layout uses a
        // RoundCornerProgressBar.
        bluetoothBatteryProgress =
            MyAccesibilityService.containerBig?.findViewById<CircularProgressBar?>(R.id.bigbettaryProgessbar)
        bluetoothImage =
            MyAccesibilityService.containerBig?.findViewById<ImageView?>(R.id.bigImgBluetooth)
        AnimationState.closeButtonMap[bluetoothLayout] = null
        AnimationState.attachLayout(contextThemeWrapper, false, bluetoothLayout)
        bluetoothNotchBackground?.setOnClickListener(
            NotchClickListener(
                context,
                24
            )
        )
    }

    /**
     * Binds the charging layout once per attached copy. It registers the root with AnimationState
     * and sets a touch listener on the extra view, with no click listener on any of its views.
     */
    suspend fun showChargingNotch(context: Context) {
        // Nothing to do while the charging notch is still attached to the big container
        if (chargingLayout != null && MyAccesibilityService.containerBig?.findViewById<View?>(R.id.layoutCharging) != null) {
            return
        }
        val contextThemeWrapper: ContextThemeWrapper = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
        addViewInOrder(R.layout.layout_notch_big_charging, contextThemeWrapper)
        chargingLayout =
            MyAccesibilityService.containerBig?.findViewById<RelativeLayout?>(R.id.layoutCharging)
        chargingMotionLayout =
            MyAccesibilityService.containerBig?.findViewById<MotionLayout?>(R.id.chargingMotionLayout)
        chargingNotchBackground =
            MyAccesibilityService.containerBig?.findViewById<RelativeLayout?>(R.id.bgChargingNotch)
        chargingVisibleLayout =
            MyAccesibilityService.containerBig?.findViewById<RelativeLayout?>(R.id.visibleChargingLayout)
        chargingText = MyAccesibilityService.containerBig?.findViewById<TextView?>(R.id.txtCharging)
        chargingPercentageText =
            MyAccesibilityService.containerBig?.findViewById<TextView?>(R.id.txtChargingPercentage)
        chargingProgressBar =
            MyAccesibilityService.containerBig?.findViewById<RoundCornerProgressBar?>(R.id.batterProgrssBar)
        chargingBatteryView = MyAccesibilityService.containerBig?.findViewById<View?>(R.id.viewBattery)
        // chargingExtraView is the same slot as chargingSmallView at the end of the object.
        chargingExtraView =
            MyAccesibilityService.containerBig?.findViewById<View?>(R.id.viewChargingExtra)
        AnimationState.closeButtonMap[chargingLayout] = null
        AnimationState.attachLayout(contextThemeWrapper, false, chargingLayout)
        chargingExtraView?.setOnTouchListener(g_2(7))
    }

    // ---- merged from notch_NotchViews.2.kt ----



    var albumArt: ImageView? = null

    /**
     * The silent, vibrate and ring states share one layout. initSilentAlert binds all three
     * visible layouts and their Lottie views.
     */
    var silentAlertLayout: RelativeLayout? = null
    var visibleSilentLayout: RelativeLayout? = null
    var visibleVibrateLayout: RelativeLayout? = null
    var visibleRingLayout: RelativeLayout? = null
    var silentLottie: LottieAnimationView? = null
    var vibrationLottie: LottieAnimationView? = null
    var ringLottie: LottieAnimationView? = null
    var silentAlertMotion: MotionLayout? = null
    var silentBgLayout: RelativeLayout? = null
    /**
     * Reply, block, clear and action-button views of the single-notification layout, bound by
     * initSingleNotif.
     */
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


    /**
     * Further single-notification views, looked up in the same initSingleNotif pass.
     */
    var contentText: TextView? = null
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
     * Elapsed-realtime timestamp in milliseconds of the last initSingleNotif pass. It starts at 0,
     * so the first call passes the throttle once the device has been up for more than 5 seconds.
     */
    var lastShownTime: Long = 0
    var silentExtraView: View? = null

    /**
     * Reached from outside as expiryRoot. No binder in this object assigns it.
     */
    var expiryLayout: RelativeLayout? = null

    /**
     * Binds the silent-alert layout once per attached copy, puts all three Lottie views into
     * hardware rendering before attachLayout, and gives the extra view a touch listener.
     */
    suspend fun initSilentAlert(context: Context) {
        if (silentAlertLayout != null && MyAccesibilityService.containerBig?.findViewById<View>(R.id.layoutSilentAlert) != null) return
        // Inflating through this wrapper applies Theme_ZenteNix, so the layout gets its theme
        // attributes from that style instead of the service context's theme.
        val viewState = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
        addViewInOrder(R.layout.layout_notch_big_silentalert, viewState)
        // Every lookup goes through MyAccesibilityService.containerBig?. If containerBig is null, all of these fields
        // become null and the later ?. calls do nothing.
        silentAlertLayout = MyAccesibilityService.containerBig?.findViewById(R.id.layoutSilentAlert)
        silentAlertMotion = MyAccesibilityService.containerBig?.findViewById(R.id.silentAlertMotionLayout)
        silentBgLayout = MyAccesibilityService.containerBig?.findViewById(R.id.bgSilentLayout)
        visibleSilentLayout = MyAccesibilityService.containerBig?.findViewById(R.id.visibleSilentAlertLayout)
        silentLottie = MyAccesibilityService.containerBig?.findViewById(R.id.lottie_silent)
        visibleVibrateLayout = MyAccesibilityService.containerBig?.findViewById(R.id.visibleVibrateAlertLayout)
        vibrationLottie = MyAccesibilityService.containerBig?.findViewById(R.id.lottie_vibration)
        visibleRingLayout = MyAccesibilityService.containerBig?.findViewById(R.id.visibleRingAlertLayout)
        ringLottie = MyAccesibilityService.containerBig?.findViewById(R.id.lottie_ring)
        silentExtraView = MyAccesibilityService.containerBig?.findViewById(R.id.viewSilentExtra)

        AnimationState.closeButtonMap[silentAlertLayout] = null
        // The three Lottie views cover the silent, vibrate and ring states, and all are set to the
        // same rendering mode.
        silentLottie?.setRenderMode(RenderMode.HARDWARE)
        vibrationLottie?.setRenderMode(RenderMode.HARDWARE)
        ringLottie?.setRenderMode(RenderMode.HARDWARE)

        AnimationState.attachLayout(viewState, false, silentAlertLayout)
        silentExtraView?.setOnTouchListener(g_2(15))
    }

    /**
     * Throttles, then binds the single-notification layout. The 5-second check comes before the
     * attached-layout guard and updates lastShownTime even when that guard returns, so any call
     * within 5 seconds of the previous one does nothing, even if containerBig lost the layout in
     * between. Example: a call at 20,000 ms stores 20,000; a call at 23,000 sees 3,000 and is
     * skipped; a call at 25,001 sees 5,001 and goes on. After binding, it hands the title and text
     * views to NotchViewHolder and registers the root.
     */
    suspend fun initSingleNotif(context: Context) {
        // Rebuilds the single notification layout at most once every 5 seconds
        if ((SystemClock.elapsedRealtime() - lastShownTime) > 5_000) {
            // Stamped before the guard below, so a return from that guard still starts a new
            // 5-second window.
            lastShownTime = SystemClock.elapsedRealtime()
            if (singleNotifLayout != null && MyAccesibilityService.containerBig?.findViewById<View>(R.id.layoutSingleNotif) != null) return
            val viewState = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
            addViewInOrder(R.layout.layout_notch_big_single_notification, viewState)
            singleNotifLayout = MyAccesibilityService.containerBig?.findViewById(R.id.layoutSingleNotif)
            singleNotifMotion = MyAccesibilityService.containerBig?.findViewById(R.id.singleNotifMotionLayout)
            singleNotifSizeLayout = MyAccesibilityService.containerBig?.findViewById(R.id.notifSingleSizeLayout)
            iconLayout = MyAccesibilityService.containerBig?.findViewById(R.id.visibleSingleNotifLayout)
            bannerCardLayout = MyAccesibilityService.containerBig?.findViewById(R.id.cardBAnner)
            admobBannerFrame = MyAccesibilityService.containerBig?.findViewById(R.id.admobBanner)
            linearContainer = MyAccesibilityService.containerBig?.findViewById(R.id.linearNotchBannerLoader)
            singleNotifExtraView = MyAccesibilityService.containerBig?.findViewById(R.id.viewSingleNotifExtra)
            leftBigIconImage = MyAccesibilityService.containerBig?.findViewById(R.id.imgLeftBigIconSingleProfileNotif)
            // The lookup result is discarded; only the image inside the card is kept, in
            // leftBigIconImage.
            MyAccesibilityService.containerBig?.findViewById<CardView>(R.id.cardLeftBigIconParentSingleNotif)
            clickerLayout = MyAccesibilityService.containerBig?.findViewById(R.id.linSingleNotifClicker)
            appLogoImage = MyAccesibilityService.containerBig?.findViewById(R.id.imgSingleNotifIconApplogo)
            appNameText2 = MyAccesibilityService.containerBig?.findViewById(R.id.txtSingleNotifAppName)
            dotText = MyAccesibilityService.containerBig?.findViewById(R.id.txtDotSingleNotifTop)
            timeArrivedText = MyAccesibilityService.containerBig?.findViewById(R.id.txtSingleNotifTimeArrived)
            userProfileImage = MyAccesibilityService.containerBig?.findViewById(R.id.imgIconSingleNotifUserProfile)
            notifTitleText = MyAccesibilityService.containerBig?.findViewById(R.id.txtSingleNotifTitle)
            notifText = MyAccesibilityService.containerBig?.findViewById(R.id.txtSingleNotifText)
            // bindExpandedNotification writes the title and text through NotchViewHolder
            NotchViewHolder.txtTitle = notifTitleText
            NotchViewHolder.txtText = notifText
            smallPictureLayout = MyAccesibilityService.containerBig?.findViewById(R.id.cardSingleNotifSmallPicture)
            smallPictureImage = MyAccesibilityService.containerBig?.findViewById(R.id.imgSingleNotifSmallPicture)
            arrowLayout = MyAccesibilityService.containerBig?.findViewById(R.id.layoutSingleNotifArrow)
            arrowImage = MyAccesibilityService.containerBig?.findViewById(R.id.imgSingleNotifArrow)
            bigPictureLayout = MyAccesibilityService.containerBig?.findViewById(R.id.layoutSingleNotifBigPicture)
            bigPictureImage = MyAccesibilityService.containerBig?.findViewById(R.id.imgSingleNotifBigPicture)
            expandLineLayout = MyAccesibilityService.containerBig?.findViewById(R.id.relSingleNotifExpandLine)
            actionButtonsLayout = MyAccesibilityService.containerBig?.findViewById(R.id.linSingleNotifActionButtons)
            actionButton1Text = MyAccesibilityService.containerBig?.findViewById(R.id.txtSingleNotifActionButton1)
            actionButton2Text = MyAccesibilityService.containerBig?.findViewById(R.id.txtSingleNotifActionButton2)
            actionButton3Text = MyAccesibilityService.containerBig?.findViewById(R.id.txtSingleNotifActionButton3)
            replyLayout = MyAccesibilityService.containerBig?.findViewById(R.id.relSingleNotifReplyLayout)
            replyEditText = MyAccesibilityService.containerBig?.findViewById(R.id.etSingleNotifReply)
            sendReplyButton = MyAccesibilityService.containerBig?.findViewById(R.id.imgSingleNotifButtonSendReply)
            blockLayout = MyAccesibilityService.containerBig?.findViewById(R.id.layoutSingleNotifBlock)
            blockImage = MyAccesibilityService.containerBig?.findViewById(R.id.imgSingleNotifBlock)
            blockLottie = MyAccesibilityService.containerBig?.findViewById(R.id.lottieSingleNotifBlock)
            clearAllLayout = MyAccesibilityService.containerBig?.findViewById(R.id.layoutSingleNotifClearAll)
            clearAllText = MyAccesibilityService.containerBig?.findViewById(R.id.txtSingleNotifClearAll)
            clearLayout = MyAccesibilityService.containerBig?.findViewById(R.id.layoutClearSingleNotif)
            clearImage = MyAccesibilityService.containerBig?.findViewById(R.id.imgClearSingleNotif)
            AnimationState.closeButtonMap[singleNotifLayout] = null

            AnimationState.attachLayout(viewState, false, singleNotifLayout)
            // Called only after attachLayout has registered the layout, and it receives the themed
            // wrapper, not the caller's context.
            NotchController.showSingleNotifView(viewState)
            // The size layout uses the shared background touch listener, like the map layout's
            // route and arrival cards.
            singleNotifSizeLayout?.setOnTouchListener(AnimationState.bgTouchListener)
            singleNotifExtraView?.setOnTouchListener(g_2(18))
        }
    }

    // ---- members kept in NotchViewHolder, reached here under the same name ----
    var actionRow: LinearLayout?
        get() = NotchViewHolder.actionRow
        set(value) { NotchViewHolder.actionRow = value }
    /**
     * Each property in this group has no storage of its own. Reading or writing it goes straight
     * to the NotchViewHolder field of the same name, so both names always see the same value.
     */
    var bigWeatherLayout: RelativeLayout?
        get() = NotchViewHolder.bigWeatherLayout
        set(value) { NotchViewHolder.bigWeatherLayout = value }
    var bigWeatherLottie: LottieAnimationView?
        get() = NotchViewHolder.bigWeatherLottie
        set(value) { NotchViewHolder.bigWeatherLottie = value }
    var bigWeatherVisibleLayout: RelativeLayout?
        get() = NotchViewHolder.bigWeatherVisibleLayout
        set(value) { NotchViewHolder.bigWeatherVisibleLayout = value }
    var clockCard: RelativeLayout?
        get() = NotchViewHolder.clockCard
        set(value) { NotchViewHolder.clockCard = value }
    var expiryVisibleLayout: RelativeLayout?
        get() = NotchViewHolder.expiryVisibleLayout
        set(value) { NotchViewHolder.expiryVisibleLayout = value }
    var featureHighlightsLayout: RelativeLayout?
        get() = NotchViewHolder.featureHighlightsLayout
        set(value) { NotchViewHolder.featureHighlightsLayout = value }
    var hintText: TextView?
        get() = NotchViewHolder.hintText
        set(value) { NotchViewHolder.hintText = value }
    /**
     * Hands the whole welcome binding to NotchViewHolder.loadWelcomeView and returns its result.
     */
    suspend fun loadWelcomeView(context: Context) = NotchViewHolder.loadWelcomeView(context)
    var loadingAnimation: LottieAnimationView?
        get() = NotchViewHolder.loadingAnimation
        set(value) { NotchViewHolder.loadingAnimation = value }
    /**
     * musicVisibility and bigMusicVisibility further down forward to two different NotchViewHolder
     * fields, and musicLayoutVisibility is separate storage here, so the three are not kept in
     * step by this object.
     */
    var musicVisibility: Int
        get() = NotchViewHolder.musicVisibility
        set(value) { NotchViewHolder.musicVisibility = value }
    var notifLayoutFlag: Int
        get() = NotchViewHolder.notifLayoutFlag
        set(value) { NotchViewHolder.notifLayoutFlag = value }
    var optionsRow: LinearLayout?
        get() = NotchViewHolder.optionsRow
        set(value) { NotchViewHolder.optionsRow = value }
    var progressCard: RelativeLayout?
        get() = NotchViewHolder.progressCard
        set(value) { NotchViewHolder.progressCard = value }
    /**
     * recordingVisibility, screenRecordingVisibility and bigScreenRecordVisibility each forward to
     * their own NotchViewHolder field, so writing one leaves the others unchanged.
     */
    var recordingVisibility: Int
        get() = NotchViewHolder.recordingVisibility
        set(value) { NotchViewHolder.recordingVisibility = value }
    var smallNotifVisibility: Int
        get() = NotchViewHolder.smallNotifVisibility
        set(value) { NotchViewHolder.smallNotifVisibility = value }
    /**
     * timerVisibility, timerLayoutVisibility and bigTimerVisibility are three separate
     * NotchViewHolder fields.
     */
    var timerVisibility: Int
        get() = NotchViewHolder.timerVisibility
        set(value) { NotchViewHolder.timerVisibility = value }
    var volumeProgressBar: ProgressBar?
        get() = NotchViewHolder.volumeProgressBar
        set(value) { NotchViewHolder.volumeProgressBar = value }
    var weatherLabel: TextView?
        get() = NotchViewHolder.weatherLabel
        set(value) { NotchViewHolder.weatherLabel = value }
    var weatherVisibility: Int
        get() = NotchViewHolder.weatherVisibility
        set(value) { NotchViewHolder.weatherVisibility = value }

    // ---- other names the island code uses for these views and visibility states ----
    var alarmBg: RelativeLayout?
        get() = alarmNotchBackground
        set(value) { alarmNotchBackground = value }
    /**
     * alarmBg (just above), alarmLabelText and the other alarm names here forward to the fields
     * bound by showAlarmNotch. Setting one through either name replaces the bound view for both.
     */
    var alarmLabelText: TextView?
        get() = alarmTitleText
        set(value) { alarmTitleText = value }
    var alarmMotion: MotionLayout?
        get() = alarmMotionLayout
        set(value) { alarmMotionLayout = value }
    var alarmPeriodText: TextView?
        get() = alarmAmPmText
        set(value) { alarmAmPmText = value }
    var alarmRoot: RelativeLayout?
        get() = alarmLayout
        set(value) { alarmLayout = value }
    var alarmSnoozeButton: ImageView?
        get() = alarmLaterButton
        set(value) { alarmLaterButton = value }
    /**
     * alarmVisibility lives in NotchViewHolder, while bigAlarmVisibility below is separate storage
     * in this object. Writing one leaves the other unchanged.
     */
    var alarmVisibility: Int
        get() = NotchViewHolder.alarmVisibility
        set(value) { NotchViewHolder.alarmVisibility = value }
    @JvmField var bigAirplaneVisibility: Int = View.GONE
    @JvmField var bigAlarmVisibility: Int = View.GONE
    @JvmField var bigBatteryVisibility: Int = View.GONE
    @JvmField var bigBluetoothVisibility: Int = View.GONE
    @JvmField var bigBrightnessVisibility: Int = View.GONE
    /**
     * Forwards to NotchViewHolder, unlike incomingCallVisibility, telyOngoingVisibility and the
     * other call visibility fields stored here.
     */
    var bigCallVisibility: Int
        get() = NotchViewHolder.bigCallVisibility
        set(value) { NotchViewHolder.bigCallVisibility = value }
    @JvmField var bigChargingVisibility: Int = View.GONE
    @JvmField var bigHotspotVisibility: Int = View.GONE
    @JvmField var bigLockVisibility: Int = View.GONE
    var bigMapVisibility: Int
        get() = NotchViewHolder.bigMapVisibility
        set(value) { NotchViewHolder.bigMapVisibility = value }
    var bigMusicVisibility: Int
        get() = NotchViewHolder.bigMusicVisibility
        set(value) { NotchViewHolder.bigMusicVisibility = value }
    @JvmField var bigNotificationVisibility: Int = View.GONE
    @JvmField var bigRingerVisibility: Int = View.GONE
    var bigScreenRecordVisibility: Int
        get() = NotchViewHolder.bigScreenRecordVisibility
        set(value) { NotchViewHolder.bigScreenRecordVisibility = value }
    @JvmField var bigSilentVisibility: Int = View.GONE
    var bigStopWatchVisibility: Int
        get() = NotchViewHolder.bigStopWatchVisibility
        set(value) { NotchViewHolder.bigStopWatchVisibility = value }
    var bigTimerVisibility: Int
        get() = NotchViewHolder.bigTimerVisibility
        set(value) { NotchViewHolder.bigTimerVisibility = value }
    @JvmField var bigTorchVisibility: Int = View.GONE
    @JvmField var bigVolumeVisibility: Int = View.GONE
    var bigWeatherVisibility: Int
        get() = NotchViewHolder.bigWeatherVisibility
        set(value) { NotchViewHolder.bigWeatherVisibility = value }
    @JvmField var bigWifiVisibility: Int = View.GONE
    /**
     * The Bluetooth names forward to the fields showBluetoothNotch fills, so they are null until
     * that binder has run.
     */
    var bluetoothBg: RelativeLayout?
        get() = bluetoothNotchBackground
        set(value) { bluetoothNotchBackground = value }
    var bluetoothMotion: MotionLayout?
        get() = bluetoothMotionLayout
        set(value) { bluetoothMotionLayout = value }
    var bluetoothRoot: RelativeLayout?
        get() = bluetoothLayout
        set(value) { bluetoothLayout = value }
    /**
     * Plain storage starting at null, whereas chargingSmallView below forwards to
     * chargingExtraView.
     */
    @JvmField var bluetoothSmallView: View? = null
    var bluetoothVisibility: Int
        get() = NotchViewHolder.bluetoothVisibility
        set(value) { NotchViewHolder.bluetoothVisibility = value }
    var chargingBg: RelativeLayout?
        get() = chargingNotchBackground
        set(value) { chargingNotchBackground = value }
    var chargingMotion: MotionLayout?
        get() = chargingMotionLayout
        set(value) { chargingMotionLayout = value }
    var chargingRoot: RelativeLayout?
        get() = chargingLayout
        set(value) { chargingLayout = value }
    /**
     * chargingSmallView and chargingExtraView are one field under two names; showChargingNotch
     * sets it through chargingExtraView.
     */
    var chargingSmallView: View?
        get() = chargingExtraView
        set(value) { chargingExtraView = value }
    var chargingVisibility: Int
        get() = NotchViewHolder.chargingVisibility
        set(value) { NotchViewHolder.chargingVisibility = value }
    @JvmField var containerVisibility: Int = View.GONE
    /**
     * These are the arrival card and its motion layout from inflateMapLayout. destinationMotion
     * writes motionContainer, the shared field declared near the top.
     */
    var destinationBg: RelativeLayout?
        get() = destinationLayout
        set(value) { destinationLayout = value }
    var destinationMotion: MotionLayout?
        get() = motionContainer
        set(value) { motionContainer = value }
    var directionVisibility: Int
        get() = NotchViewHolder.directionVisibility
        set(value) { NotchViewHolder.directionVisibility = value }
    /**
     * expandedBackground and expandedBg both forward to NotchViewHolder.expandedBackgroundLayout,
     * so the two are interchangeable.
     */
    var expandedBackground: RelativeLayout?
        get() = NotchViewHolder.expandedBackgroundLayout
        set(value) { NotchViewHolder.expandedBackgroundLayout = value }
    var expandedBg: RelativeLayout?
        get() = NotchViewHolder.expandedBackgroundLayout
        set(value) { NotchViewHolder.expandedBackgroundLayout = value }
    /**
     * expandedLayout and expandedRoot both read and write containerLayout in this object, not a
     * NotchViewHolder field.
     */
    var expandedLayout: RelativeLayout?
        get() = containerLayout
        set(value) { containerLayout = value }
    var expandedLayoutVisibility: Int
        get() = NotchViewHolder.expandedLayoutVisibility
        set(value) { NotchViewHolder.expandedLayoutVisibility = value }
    var expandedMotion: MotionLayout?
        get() = NotchViewHolder.expandedMotionLayout
        set(value) { NotchViewHolder.expandedMotionLayout = value }
    /**
     * expandedOverlay and expandedSmallView both forward to NotchViewHolder.expandedExtraView.
     */
    var expandedOverlay: View?
        get() = NotchViewHolder.expandedExtraView
        set(value) { NotchViewHolder.expandedExtraView = value }
    var expandedRoot: RelativeLayout?
        get() = containerLayout
        set(value) { containerLayout = value }
    var expandedSmallView: View?
        get() = NotchViewHolder.expandedExtraView
        set(value) { NotchViewHolder.expandedExtraView = value }
    var expandedView: RelativeLayout?
        get() = NotchViewHolder.expandedVisibleLayout
        set(value) { NotchViewHolder.expandedVisibleLayout = value }
    /**
     * Separate from expandedLayoutVisibility, which forwards to NotchViewHolder.
     */
    @JvmField var expandedVisibility: Int = View.GONE
    var expiryBg: RelativeLayout?
        get() = NotchViewHolder.expiryBgLayout
        set(value) { NotchViewHolder.expiryBgLayout = value }
    var expiryMotion: MotionLayout?
        get() = expiryMotionLayout
        set(value) { expiryMotionLayout = value }
    var expiryRoot: RelativeLayout?
        get() = expiryLayout
        set(value) { expiryLayout = value }
    /**
     * Forwards to NotchViewHolder.divider, a field with a different name.
     */
    var expirySmallView: View?
        get() = NotchViewHolder.divider
        set(value) { NotchViewHolder.divider = value }
    var expiryVisibility: Int
        get() = NotchViewHolder.expiryVisibility
        set(value) { NotchViewHolder.expiryVisibility = value }
    var featureHighlightsVisibility: Int
        get() = NotchViewHolder.featureHighlightsVisibility
        set(value) { NotchViewHolder.featureHighlightsVisibility = value }
    /**
     * flashVisibility lives in NotchViewHolder, while flashlightVisibility and bigTorchVisibility
     * below are separate fields here.
     */
    var flashVisibility: Int
        get() = NotchViewHolder.flashVisibility
        set(value) { NotchViewHolder.flashVisibility = value }
    /**
     * The flashlight names forward to the fields inflateFlashLayout fills: flashlightRoot is
     * layoutFlash and flashlightSmallView is viewFlashLight.
     */
    var flashlightBg: RelativeLayout?
        get() = bgFlashLight
        set(value) { bgFlashLight = value }
    var flashlightMotion: MotionLayout?
        get() = flashMotionLayout
        set(value) { flashMotionLayout = value }
    var flashlightRoot: RelativeLayout?
        get() = layoutFlash
        set(value) { layoutFlash = value }
    var flashlightSmallView: View?
        get() = viewFlashLight
        set(value) { viewFlashLight = value }
    @JvmField var flashlightVisibility: Int = View.GONE
    var highlightsBg: CustomRadiusCardView?
        get() = NotchViewHolder.featureHighlightsBgCard
        set(value) { NotchViewHolder.featureHighlightsBgCard = value }
    /**
     * highlightsLottie and featureHighlightsAnimation at the end of the object both forward to
     * NotchViewHolder.featureHighlightsAnimation.
     */
    var highlightsLottie: LottieAnimationView?
        get() = NotchViewHolder.featureHighlightsAnimation
        set(value) { NotchViewHolder.featureHighlightsAnimation = value }
    var highlightsMotion: MotionLayout?
        get() = NotchViewHolder.featureHighlightsMotionLayout
        set(value) { NotchViewHolder.featureHighlightsMotionLayout = value }
    /**
     * Forwards to featureHighlightsLayout, which in turn forwards to NotchViewHolder, so the value
     * is stored two steps away.
     */
    var highlightsRoot: RelativeLayout?
        get() = featureHighlightsLayout
        set(value) { featureHighlightsLayout = value }
    @JvmField var highlightsSmallView: View? = null
    @JvmField var highlightsVisibility: Int = View.GONE
    /**
     * The incoming-call names forward to the fields bindCallViews2 fills; incomingCallRoot is
     * bigNotifRoot.
     */
    var incomingCallBg: RelativeLayout?
        get() = callBackground
        set(value) { callBackground = value }
    var incomingCallMotion: MotionLayout?
        get() = callMotionLayout
        set(value) { callMotionLayout = value }
    var incomingCallRoot: RelativeLayout?
        get() = bigNotifRoot
        set(value) { bigNotifRoot = value }
    var incomingCallSmallView: View?
        get() = callExtraView
        set(value) { callExtraView = value }
    @JvmField var incomingCallVisibility: Int = View.GONE
    var largeLayoutVisibility: Int
        get() = NotchViewHolder.largeLayoutVisibility
        set(value) { NotchViewHolder.largeLayoutVisibility = value }
    /**
     * mapBg and mapMotion forward to the route card and its motion layout from inflateMapLayout.
     */
    var mapBg: RelativeLayout?
        get() = mapLayout
        set(value) { mapLayout = value }
    var mapMotion: MotionLayout?
        get() = mapMotionLayout
        set(value) { mapMotionLayout = value }
    /**
     * The music names forward to the fields bindMusicViews fills, so they are null until it has
     * run.
     */
    var musicBg: CustomRadiusCardView?
        get() = musicBackground
        set(value) { musicBackground = value }
    @JvmField var musicLayoutVisibility: Int = View.GONE
    var musicLottie: LottieAnimationView?
        get() = bigMusicAnimation
        set(value) { bigMusicAnimation = value }
    @JvmField var musicProgressVisibility: Int = View.GONE
    var musicRoot: RelativeLayout?
        get() = musicLayout
        set(value) { musicLayout = value }
    var musicSmallView: View?
        get() = musicExtraView
        set(value) { musicExtraView = value }
    /**
     * navigationExtraView and navigationSmallView are both notifDirectionView, and navigationRoot
     * is directionLayout.
     */
    var navigationExtraView: View?
        get() = notifDirectionView
        set(value) { notifDirectionView = value }
    var navigationRoot: RelativeLayout?
        get() = directionLayout
        set(value) { directionLayout = value }
    var navigationSmallView: View?
        get() = notifDirectionView
        set(value) { notifDirectionView = value }
    @JvmField var navigationVisibility: Int = View.GONE
    /**
     * The notification-pager names forward to the fields setupNotifPager fills; notifSmallView is
     * extraView.
     */
    var notifBg: RelativeLayout?
        get() = notifSizeLayout
        set(value) { notifSizeLayout = value }
    var notifMotion: MotionLayout?
        get() = notifMotionLayout
        set(value) { notifMotionLayout = value }
    var notifRoot: RelativeLayout?
        get() = notifLayout
        set(value) { notifLayout = value }
    var notifSmallView: View?
        get() = extraView
        set(value) { extraView = value }
    var notifVisibility: Int
        get() = NotchViewHolder.notifVisibility
        set(value) { NotchViewHolder.notifVisibility = value }
    /**
     * The other-call names forward to the fields bindOtherCallViews fills.
     */
    var otherCallBg: RelativeLayout?
        get() = otherCallNotchBackground
        set(value) { otherCallNotchBackground = value }
    var otherCallRoot: RelativeLayout?
        get() = otherCallLayout
        set(value) { otherCallLayout = value }
    var otherCallSmallView: View?
        get() = otherCallExtraView
        set(value) { otherCallExtraView = value }
    var otherCallVisibility: Int
        get() = NotchViewHolder.otherCallVisibility
        set(value) { NotchViewHolder.otherCallVisibility = value }
    /**
     * The end-state names forward to fields bindOngoingCallViews fills.
     */
    var otherEndBg: RelativeLayout?
        get() = otherCallEndBackground
        set(value) { otherCallEndBackground = value }
    var otherEndMotion: MotionLayout?
        get() = otherCallEndMotion
        set(value) { otherCallEndMotion = value }
    var otherEndView: RelativeLayout?
        get() = visibleOtherCallEndLayout
        set(value) { visibleOtherCallEndLayout = value }
    @JvmField var otherEndVisibility: Int = View.GONE
    /**
     * otherOngoingExtraView and otherOngoingSmallView both forward to otherCallSmallExtraView.
     */
    var otherOngoingExtraView: View?
        get() = otherCallSmallExtraView
        set(value) { otherCallSmallExtraView = value }
    /**
     * It keeps the FlexibleRelativeLayout type of smallOtherCallLayout, the guard of
     * bindOngoingCallViews, so assigning null here makes that binder inflate again on its next
     * call.
     */
    var otherOngoingRoot: FlexibleRelativeLayout?
        get() = smallOtherCallLayout
        set(value) { smallOtherCallLayout = value }
    var otherOngoingSmallView: View?
        get() = otherCallSmallExtraView
        set(value) { otherCallSmallExtraView = value }
    @JvmField var otherOngoingVisibility: Int = View.GONE
    var otherWaveBg: RelativeLayout?
        get() = otherCallWaveBackground
        set(value) { otherCallWaveBackground = value }
    var otherWaveMotion: MotionLayout?
        get() = otherCallWaveMotion
        set(value) { otherCallWaveMotion = value }
    var otherWaveView: RelativeLayout?
        get() = visibleOtherCallWaveLayout
        set(value) { visibleOtherCallWaveLayout = value }
    /**
     * The recording names forward to the fields bindScreenRecordingViews fills.
     */
    var recordingBg: RelativeLayout?
        get() = screenRecordingBackground
        set(value) { screenRecordingBackground = value }
    var recordingMotion: MotionLayout?
        get() = screenRecordingMotion
        set(value) { screenRecordingMotion = value }
    var recordingRoot: RelativeLayout?
        get() = screenRecordingLayout
        set(value) { screenRecordingLayout = value }
    var recordingSmallView: View?
        get() = screenRecordingExtraView
        set(value) { screenRecordingExtraView = value }
    var screenRecordingVisibility: Int
        get() = NotchViewHolder.screenRecordingVisibility
        set(value) { NotchViewHolder.screenRecordingVisibility = value }
    /**
     * silentAlertVisibility lives in NotchViewHolder, while silentVisibility and
     * bigSilentVisibility are separate fields here.
     */
    var silentAlertVisibility: Int
        get() = NotchViewHolder.silentAlertVisibility
        set(value) { NotchViewHolder.silentAlertVisibility = value }
    /**
     * The silent names forward to initSilentAlert's fields; silentDetailView is only the silent
     * variant's visible layout.
     */
    var silentBg: RelativeLayout?
        get() = silentBgLayout
        set(value) { silentBgLayout = value }
    var silentDetailView: RelativeLayout?
        get() = visibleSilentLayout
        set(value) { visibleSilentLayout = value }
    var silentMotion: MotionLayout?
        get() = silentAlertMotion
        set(value) { silentAlertMotion = value }
    var silentRoot: RelativeLayout?
        get() = silentAlertLayout
        set(value) { silentAlertLayout = value }
    var silentSmallView: View?
        get() = silentExtraView
        set(value) { silentExtraView = value }
    @JvmField var silentVisibility: Int = View.GONE
    /**
     * The single-notification names forward to initSingleNotif's fields. Assigning null to
     * singleNotifRoot makes that binder's guard fail, so it inflates again once the 5-second
     * throttle allows.
     */
    var singleNotifBg: RelativeLayout?
        get() = singleNotifSizeLayout
        set(value) { singleNotifSizeLayout = value }
    var singleNotifRoot: RelativeLayout?
        get() = singleNotifLayout
        set(value) { singleNotifLayout = value }
    var singleNotifSmallView: View?
        get() = singleNotifExtraView
        set(value) { singleNotifExtraView = value }
    var singleNotifVisibility: Int
        get() = NotchViewHolder.singleNotifVisibility
        set(value) { NotchViewHolder.singleNotifVisibility = value }
    var smallOtherCallVisibility: Int
        get() = NotchViewHolder.smallOtherCallVisibility
        set(value) { NotchViewHolder.smallOtherCallVisibility = value }
    /**
     * stopWatchVisibility and stopwatchVisibility near the end both forward to
     * NotchViewHolder.stopWatchVisibility. bigStopWatchVisibility is a different holder field.
     */
    var stopWatchVisibility: Int
        get() = NotchViewHolder.stopWatchVisibility
        set(value) { NotchViewHolder.stopWatchVisibility = value }
    /**
     * The stopwatch names forward to bindStopWatchViews' fields; stopwatchStartButton maps to
     * resumeStopWatchButton.
     */
    var stopwatchBg: RelativeLayout?
        get() = stopWatchBackground
        set(value) { stopWatchBackground = value }
    var stopwatchLapButton: ImageView?
        get() = lapButton
        set(value) { lapButton = value }
    var stopwatchMotion: MotionLayout?
        get() = stopWatchMotionLayout
        set(value) { stopWatchMotionLayout = value }
    var stopwatchPauseButton: ImageView?
        get() = pauseStopWatchButton
        set(value) { pauseStopWatchButton = value }
    var stopwatchResetButton: ImageView?
        get() = resetStopWatchButton
        set(value) { resetStopWatchButton = value }
    var stopwatchRoot: RelativeLayout?
        get() = stopWatchLayout
        set(value) { stopWatchLayout = value }
    var stopwatchStartButton: ImageView?
        get() = resumeStopWatchButton
        set(value) { resumeStopWatchButton = value }
    var stopwatchTimeText: TextView?
        get() = stopWatchText
        set(value) { stopWatchText = value }
    /**
     * The tely names forward to bindCallViews' fields: telyEndView is calendarCard and
     * telyOngoingRoot is alarmCard.
     */
    var telyEndBg: RelativeLayout?
        get() = callEndBackground
        set(value) { callEndBackground = value }
    var telyEndMotion: MotionLayout?
        get() = callEndMotion
        set(value) { callEndMotion = value }
    var telyEndView: RelativeLayout?
        get() = calendarCard
        set(value) { calendarCard = value }
    @JvmField var telyEndVisibility: Int = View.GONE
    /**
     * telyOngoingExtraView and telyOngoingSmallView both reach the private ongoingCallExtraView.
     */
    var telyOngoingExtraView: View?
        get() = ongoingCallExtraView
        set(value) { ongoingCallExtraView = value }
    var telyOngoingRoot: RelativeLayout?
        get() = alarmCard
        set(value) { alarmCard = value }
    var telyOngoingSmallView: View?
        get() = ongoingCallExtraView
        set(value) { ongoingCallExtraView = value }
    @JvmField var telyOngoingVisibility: Int = View.GONE
    var telyWaveBg: RelativeLayout?
        get() = callWaveBackground
        set(value) { callWaveBackground = value }
    var telyWaveMotion: MotionLayout?
        get() = callWaveMotion
        set(value) { callWaveMotion = value }
    var telyWaveView: RelativeLayout?
        get() = callWaveVisibleLayout
        set(value) { callWaveVisibleLayout = value }
    /**
     * The timer names forward to bindTimerViews' fields: timerStartButton is resumeTimerButton,
     * timerFinishedView is timesUpText and timerTimeContainer is bgTimerText.
     */
    var timerAddButton: ImageView?
        get() = addTimerButton
        set(value) { addTimerButton = value }
    var timerBg: RelativeLayout?
        get() = timerBackground
        set(value) { timerBackground = value }
    var timerFinishedView: TextView?
        get() = timesUpText
        set(value) { timesUpText = value }
    var timerLayoutVisibility: Int
        get() = NotchViewHolder.timerLayoutVisibility
        set(value) { NotchViewHolder.timerLayoutVisibility = value }
    var timerMotion: MotionLayout?
        get() = timerMotionLayout
        set(value) { timerMotionLayout = value }
    var timerPauseButton: ImageView?
        get() = pauseTimerButton
        set(value) { pauseTimerButton = value }
    var timerResetButton: ImageView?
        get() = resetTimerButton
        set(value) { resetTimerButton = value }
    var timerRoot: RelativeLayout?
        get() = timerLayout
        set(value) { timerLayout = value }
    var timerSmallView: View?
        get() = timerExtraView
        set(value) { timerExtraView = value }
    var timerStartButton: ImageView?
        get() = resumeTimerButton
        set(value) { resumeTimerButton = value }
    var timerTimeContainer: TextView?
        get() = bgTimerText
        set(value) { bgTimerText = value }
    var timerTimeText: TextView?
        get() = timerText
        set(value) { timerText = value }
    @JvmField var viewsReady: Boolean = false
    /**
     * weatherBg forwards to NotchViewHolder.bigWeatherBgCard, while weatherLottie forwards to
     * bigWeatherLottie, which forwards again to NotchViewHolder.
     */
    var weatherBg: CustomRadiusCardView?
        get() = NotchViewHolder.bigWeatherBgCard
        set(value) { NotchViewHolder.bigWeatherBgCard = value }
    var weatherLottie: LottieAnimationView?
        get() = bigWeatherLottie
        set(value) { bigWeatherLottie = value }
    var weatherMotion: MotionLayout?
        get() = NotchViewHolder.bigWeatherMotionLayout
        set(value) { NotchViewHolder.bigWeatherMotionLayout = value }
    var weatherRoot: RelativeLayout?
        get() = bigWeatherLayout
        set(value) { bigWeatherLayout = value }
    var weatherSmallView: View?
        get() = NotchViewHolder.bigWeatherExtraView
        set(value) { NotchViewHolder.bigWeatherExtraView = value }
    /**
     * welcomeBg forwards to NotchViewHolder.batteryCard, and welcomeRoot reaches
     * NotchViewHolder.progressCard in two steps through progressCard.
     */
    var welcomeBg: RelativeLayout?
        get() = NotchViewHolder.batteryCard
        set(value) { NotchViewHolder.batteryCard = value }
    /**
     * Goes through loadingAnimation to NotchViewHolder.loadingAnimation.
     */
    var welcomeLottie: LottieAnimationView?
        get() = loadingAnimation
        set(value) { loadingAnimation = value }
    var welcomeMotion: MotionLayout?
        get() = NotchViewHolder.welcomeMotionLayout
        set(value) { NotchViewHolder.welcomeMotionLayout = value }
    var welcomeRoot: RelativeLayout?
        get() = progressCard
        set(value) { progressCard = value }
    @JvmField var welcomeSmallView: View? = null
    var welcomeVisibility: Int
        get() = NotchViewHolder.welcomeVisibility
        set(value) { NotchViewHolder.welcomeVisibility = value }

    // ---- other names the island code calls these binders by ----
    suspend fun prepareAlarmView(context: Context) = showAlarmNotch(context)

    /**
     * Each prepare function only forwards to the binder of the same layout, so the guard, lookups
     * and listeners are that binder's.
     */
    suspend fun prepareStopwatchView(context: Context) = bindStopWatchViews(context)

    suspend fun prepareTimerView(context: Context) = bindTimerViews(context)

    /**
     * With a null context nothing happens; otherwise only the music layout is bound, through
     * bindMusicViews.
     */
    suspend fun inflateViews(context: Context?) {
        if (context != null) bindMusicViews(context)
    }

    /**
     * A second name for NotchViewHolder.stopWatchVisibility, the same field stopWatchVisibility
     * reaches.
     */
    var stopwatchVisibility: Int
        get() = NotchViewHolder.stopWatchVisibility
        set(value) { NotchViewHolder.stopWatchVisibility = value }
    var featureHighlightsVisibleLayout: RelativeLayout?
        get() = NotchViewHolder.featureHighlightsVisibleLayout
        set(value) { NotchViewHolder.featureHighlightsVisibleLayout = value }
    /**
     * The same holder field that highlightsLottie forwards to.
     */
    var featureHighlightsAnimation: LottieAnimationView?
        get() = NotchViewHolder.featureHighlightsAnimation
        set(value) { NotchViewHolder.featureHighlightsAnimation = value }
}
