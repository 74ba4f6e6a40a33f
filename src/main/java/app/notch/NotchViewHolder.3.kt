package app.notch

import android.content.Context
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.premium.ItemClickCallback
import adapters.QuickSettingsAdapter
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.RenderMode
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.customviews.CustomRadiusCardView
import com.zentenix.notchscreenview.service.MyAccesibilityService
import de.hdodenhof.circleimageview.CircleImageView

/**
 * Holds the views of the big notch panels, inflated into MyAccesibilityService.containerBig on
 * demand. Every field stays null until its bind function runs, and stays null if containerBig is
 * null or the inflated layout lacks that id, so every use must null-check.
 */
object NotchViewHolder {
    /**
     * Fields filled by bindExpandedPanel. Some names differ from the ids they hold; the id in
     * bindExpandedPanel is what counts.
     */
    var containerLayout: RelativeLayout? = null
    var expandedMotionLayout: MotionLayout? = null
    var expandedVisibleLayout: RelativeLayout? = null
    var expandedBackgroundLayout: RelativeLayout? = null
    var expandedExtraView: View? = null
    var iconSeven: ImageView? = null
    var notifBadgeIcon: ImageView? = null
    var leftIcon: ImageView? = null
    var iconView: ImageView? = null
    var rootLayout: RelativeLayout? = null
    var overlayLayout: RelativeLayout? = null
    var avatarImage: CircleImageView? = null
    var appNameText: TextView? = null
    var messageText: TextView? = null
    var listView: RecyclerView? = null
    var appShortcutTitleView: TextView? = null
    var appsButton: ImageView? = null
    var appIcon: ImageView? = null
    var iconBadge: ImageView? = null
    var iconOne: ImageView? = null
    var fourthLogoView: ImageView? = null
    var arrowIcon: ImageView? = null
    var firstTitleView: TextView? = null
    var statusText: TextView? = null
    var thirdTitleView: TextView? = null
    var fourthTitleView: TextView? = null
    var fifthTitleView: TextView? = null
    var volumeProgressBar: ProgressBar? = null
    var bigWeatherIcon: ImageView? = null
    var volumeUpButton: ImageView? = null
    var actionRow: LinearLayout? = null
    var quickCallHistoryText: TextView? = null

    /**
     * Fields filled by bindExpiryPanel.
     */
    var expiryLayout: RelativeLayout? = null
    var expiryMotionLayout: MotionLayout? = null
    var containerLayout2: RelativeLayout? = null
    var expiryVisibleLayout: RelativeLayout? = null
    var notifContentLayout: LinearLayout? = null
    var bottomRow: LinearLayout? = null
    var divider: View? = null

    /**
     * Fields filled by bindFeatureHighlightsPanel.
     */
    var featureHighlightsLayout: RelativeLayout? = null
    var featureHighlightsMotionLayout: MotionLayout? = null
    var featureHighlightsBgCard: CustomRadiusCardView? = null
    var featureHighlightsVisibleLayout: RelativeLayout? = null
    var featureHighlightsAnimation: LottieAnimationView? = null
    var featureHighlightDescView: TextView? = null
    var featureHighlightExploreButton: TextView? = null
    var featureHighlightCloseButton: LinearLayout? = null
    var featureHighlightBottomBar: ConstraintLayout? = null

    var lastResult: Int = 0
    var activeAlertCount = 0




    suspend fun bindExpandedPanel(context: Context) {
        // Binding runs only once per live layout. The cached field alone is not enough, because
        // containerBig can lose the inflated view. Then the field points at a detached view and
        // the layout is added and bound again.
        if (containerLayout != null && MyAccesibilityService.containerBig?.findViewById<View>(R.id.layoutExpanded) != null) {
            return
        }

        // Layout attributes resolve against Theme_ZenteNix here. Listeners below still get
        // the plain context.
        val themedContext = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
        addViewInOrder(R.layout.layout_notch_big_expanded, themedContext)

        // These lookups only work after addViewInOrder has added the layout. They search all of
        // containerBig, so ids must stay unique across the panels it holds.
        containerLayout = MyAccesibilityService.containerBig?.findViewById(R.id.layoutExpanded)
        expandedMotionLayout = MyAccesibilityService.containerBig?.findViewById(R.id.expandMotionLayout)
        expandedVisibleLayout =
            MyAccesibilityService.containerBig?.findViewById(R.id.visibleExpandView)
        expandedBackgroundLayout =
            MyAccesibilityService.containerBig?.findViewById(R.id.bgExpandedNotch)
        expandedExtraView = MyAccesibilityService.containerBig?.findViewById(R.id.viewexpandExtra)
        iconSeven = MyAccesibilityService.containerBig?.findViewById(R.id.buttonLockQuick)
        notifBadgeIcon = MyAccesibilityService.containerBig?.findViewById(R.id.buttonSettingQuick)
        leftIcon = MyAccesibilityService.containerBig?.findViewById(R.id.buttonScreenshot)
        iconView = MyAccesibilityService.containerBig?.findViewById(R.id.edt_controls)
        rootLayout = MyAccesibilityService.containerBig?.findViewById(R.id.relSmallInnerNotifLayout)
        overlayLayout = MyAccesibilityService.containerBig?.findViewById(R.id.bgSmallNotifLayout)
        avatarImage = MyAccesibilityService.containerBig?.findViewById(R.id.imglInnerNotifCollapsIcon)
        appNameText = MyAccesibilityService.containerBig?.findViewById(R.id.txtlInnerNumberNotifCollaps)
        messageText = MyAccesibilityService.containerBig?.findViewById(R.id.txtTitleQuickControl)
        listView = MyAccesibilityService.containerBig?.findViewById(R.id.recyclerShortcutTool)
        appShortcutTitleView = MyAccesibilityService.containerBig?.findViewById(R.id.titleAppShortcut)
        appsButton = MyAccesibilityService.containerBig?.findViewById(R.id.edt_apps)
        appIcon = MyAccesibilityService.containerBig?.findViewById(R.id.firstlogo)
        iconBadge = MyAccesibilityService.containerBig?.findViewById(R.id.secondlogo)
        iconOne = MyAccesibilityService.containerBig?.findViewById(R.id.thirdlogo)
        fourthLogoView = MyAccesibilityService.containerBig?.findViewById(R.id.fourthlogo)
        arrowIcon = MyAccesibilityService.containerBig?.findViewById(R.id.fifthlogo)
        firstTitleView = MyAccesibilityService.containerBig?.findViewById(R.id.firstTitle)
        statusText = MyAccesibilityService.containerBig?.findViewById(R.id.secondTitle)
        thirdTitleView = MyAccesibilityService.containerBig?.findViewById(R.id.thirdTitle)
        fourthTitleView = MyAccesibilityService.containerBig?.findViewById(R.id.fourthTitle)
        fifthTitleView = MyAccesibilityService.containerBig?.findViewById(R.id.fifthTitle)
        volumeProgressBar = MyAccesibilityService.containerBig?.findViewById(R.id.volume_progress_bar)
        // Despite its name, this field holds the volume-down button.
        bigWeatherIcon = MyAccesibilityService.containerBig?.findViewById(R.id.btnVolumeDown)
        volumeUpButton = MyAccesibilityService.containerBig?.findViewById(R.id.btnVolumeUp)
        actionRow = MyAccesibilityService.containerBig?.findViewById(R.id.layQuickCallHistory)
        quickCallHistoryText = MyAccesibilityService.containerBig?.findViewById(R.id.txtCallHistoryQuick)

        // The entry is in viewMap before preparePanel runs with this layout. The expanded panel
        // maps to null, while the other panels map to their close view.
        NotchController.viewMap[containerLayout] = null
        NotchController.preparePanel(themedContext, false, containerLayout)

        // The integer picks which action the shared listener class runs. Changing it changes the
        // behaviour, not just a label.
        actionRow?.setOnClickListener(ClickActionListener(context, 29))
        bigWeatherIcon?.setOnClickListener(ViewClickListener(context, 6))
        volumeUpButton?.setOnClickListener(ViewClickListener(context, 7))
        volumeProgressBar?.setOnTouchListener(ViewTouchListener(context, 0))

        listView?.layoutManager = LinearLayoutManager(0)
        // The adapter is also kept on the service, so code outside this object can reach the same
        // instance the list shows.
        MyAccesibilityService.quickSettingsAdapter = QuickSettingsAdapter(
            context,
            NotifList.quickSettings,
            ItemClickCallback(context, 10)
        )
        listView?.adapter = MyAccesibilityService.quickSettingsAdapter

        expandedExtraView?.setOnTouchListener(com.google.android.material.search.g_2(13))
        expandedBackgroundLayout?.setOnTouchListener(NotchController.panelTouchListener)
        rootLayout?.setOnClickListener(ViewClickListener(context, 8))
        iconView?.setOnClickListener(ViewClickListener(context, 9))
        appsButton?.setOnClickListener(ViewClickListener(context, 10))
        appIcon?.setOnClickListener(ViewClickListener(context, 12))
        iconBadge?.setOnClickListener(ViewClickListener(context, 13))
        iconOne?.setOnClickListener(ViewClickListener(context, 0))
        fourthLogoView?.setOnClickListener(ViewClickListener(context, 1))
        arrowIcon?.setOnClickListener(ViewClickListener(context, 2))
        iconSeven?.setOnClickListener(ViewClickListener(context, 3))
        leftIcon?.setOnClickListener(ViewClickListener(context, 4))
        notifBadgeIcon?.setOnClickListener(ViewClickListener(context, 5))
    }

    suspend fun bindExpiryPanel(context: Context) {
        // Same rule as the expanded panel: the layout is added again if the cached view is no
        // longer inside containerBig.
        if (expiryLayout != null && MyAccesibilityService.containerBig?.findViewById<View>(R.id.layoutExpiry) != null) {
            return
        }

        val themedContext = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
        addViewInOrder(R.layout.layout_notch_big_expiry, themedContext)

        expiryLayout = MyAccesibilityService.containerBig?.findViewById(R.id.layoutExpiry)
        expiryMotionLayout = MyAccesibilityService.containerBig?.findViewById(R.id.expryMotionLayout)
        containerLayout2 = MyAccesibilityService.containerBig?.findViewById(R.id.bgExpryLayout)
        expiryVisibleLayout = MyAccesibilityService.containerBig?.findViewById(R.id.visibleExpryLayout)
        notifContentLayout = MyAccesibilityService.containerBig?.findViewById(R.id.layUnlockButton)
        bottomRow = MyAccesibilityService.containerBig?.findViewById(R.id.imgCloseExpiry)
        divider = MyAccesibilityService.containerBig?.findViewById(R.id.viewExpiryExtra)

        // Maps this panel to bottomRow, which holds R.id.imgCloseExpiry and gets action 27 below.
        NotchController.viewMap[expiryLayout] = bottomRow
        NotchController.preparePanel(themedContext, false, expiryLayout)

        val touchListener = com.google.android.material.search.g_2(10)
        divider?.setOnTouchListener(touchListener)
        containerLayout2?.setOnTouchListener(NotchController.panelTouchListener)
        bottomRow?.setOnClickListener(ClickActionListener(context, 27))
        notifContentLayout?.setOnClickListener(ClickActionListener(context, 28))
    }

    suspend fun bindFeatureHighlightsPanel(context: Context) {
        // Inverse form of the guard in the other bind functions. It binds when the field is null
        // or the view is gone from containerBig, and otherwise does nothing.
        if (featureHighlightsLayout == null || MyAccesibilityService.containerBig?.findViewById<View>(R.id.layoutFeatureHighlights) == null) {
            val themedContext = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
            addViewInOrder(R.layout.layout_notch_big_feature_highlight, themedContext)

            featureHighlightsLayout = MyAccesibilityService.containerBig?.findViewById(R.id.layoutFeatureHighlights)
            featureHighlightsMotionLayout = MyAccesibilityService.containerBig?.findViewById(R.id.featureHighlightsMotionLayout)
            featureHighlightsBgCard = MyAccesibilityService.containerBig?.findViewById(R.id.bgFeatureHighlightsLayout)
            featureHighlightsVisibleLayout = MyAccesibilityService.containerBig?.findViewById(R.id.visibleFeatureHighlightsLayout)
            featureHighlightsAnimation = MyAccesibilityService.containerBig?.findViewById(R.id.lottieFeatureHighlights)
            featureHighlightDescView = MyAccesibilityService.containerBig?.findViewById(R.id.txtFeatureHighlightDesc)
            featureHighlightExploreButton = MyAccesibilityService.containerBig?.findViewById(R.id.txtBtnExploreFeatureHighlight)
            featureHighlightCloseButton = MyAccesibilityService.containerBig?.findViewById(R.id.imgCloseFeatureHighlights)
            featureHighlightBottomBar = MyAccesibilityService.containerBig?.findViewById(R.id.layBottomBarOfFeature)
            // Draws the Lottie animation on a hardware canvas instead of in software.
            featureHighlightsAnimation?.setRenderMode(RenderMode.HARDWARE)

            // Maps this panel to its close button before preparePanel runs with it.
            NotchController.viewMap[featureHighlightsLayout] = featureHighlightCloseButton
            NotchController.preparePanel(themedContext, false, featureHighlightsLayout)

            featureHighlightsBgCard?.setOnTouchListener(NotchController.panelTouchListener)
            // The background card gets both the shared panel touch listener and its own click
            // action.
            featureHighlightsBgCard?.setOnClickListener(ClickActionListener(context, 6))
            featureHighlightCloseButton?.setOnClickListener(ClickActionListener(context, 14))
        }
    }
}
