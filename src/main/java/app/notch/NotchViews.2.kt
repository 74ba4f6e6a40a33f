package app.notch

import android.content.Context
import android.graphics.Color
import android.graphics.Typeface
import android.os.UserManager
import android.view.View
import android.widget.ImageView
import android.widget.RelativeLayout
import androidx.appcompat.view.ContextThemeWrapper
import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.intuit.ssp.R.dimen
import app.keywords.PopupSettingsStore
import app.keywords.PreferenceStore
import ads.NotchSettingsLoader
import app.util.ListUtils
import app.colors.BitMath
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

object NotchViews {
    var isPagerReady: Boolean = false
    var extraView: View? = null
    var notifLayout: RelativeLayout? = null
    var notifMotionLayout: MotionLayout? = null
    var notifSizeLayout: RelativeLayout? = null
    var visibleNotifLayout: RelativeLayout? = null
    var notifPager: ViewPager2? = null
    var dotsIndicator: ScrollingPagerIndicator? = null
    var leftBigIcon: ImageView? = null

    /**
     * Adds the multi-notification layout, binds its views, builds the pager adapter from the
     * saved preferences and colors the dots indicator.
     */
    suspend fun setupNotifPager(context: Context) {
        // Skips setup only when the cached layout exists and is still attached under containerBig.
        // If the container was rebuilt without it, the layout is inflated and bound again.
        if (notifLayout != null && MyAccesibilityService.containerBig?.findViewById<View>(R.id.layoutNotif) != null) return
        val themedContext = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
        addViewInOrder(R.layout.layout_notch_big_multi_notification, themedContext)
        notifLayout = MyAccesibilityService.containerBig?.findViewById(R.id.layoutNotif)
        notifMotionLayout = MyAccesibilityService.containerBig?.findViewById(R.id.layoutNotifMotionLayout)
        notifSizeLayout = MyAccesibilityService.containerBig?.findViewById(R.id.notifSizeLayout)
        visibleNotifLayout = MyAccesibilityService.containerBig?.findViewById(R.id.visibleNotifLayout)
        notifPager = MyAccesibilityService.containerBig?.findViewById(R.id.viewPagerNotification)
        dotsIndicator = MyAccesibilityService.containerBig?.findViewById(R.id.dotsIndicator)
        extraView = MyAccesibilityService.containerBig?.findViewById(R.id.viewNotifExtra)
        leftBigIcon = MyAccesibilityService.containerBig?.findViewById(R.id.imgLeftBigIconMultiProfileNotif)
        MyAccesibilityService.containerBig?.findViewById<CardView>(R.id.cardLeftBigIconParentMultiNotif)
        // Clears any stored animation state for this layout before applyStyle styles it.
        AnimationState.layoutStates[notifLayout] = null
        AnimationState.applyStyle(themedContext, false, notifLayout)
        extraView?.setOnTouchListener(com.google.android.material.search.g_2(4))

        // These defaults are overwritten below by theme colors and saved preferences. The text
        // sizes stay 0 when the service context is null.
        val multiAdapter = MultiBigNotificationAdapter(MultiBigNotificationAdapter.sharedDiffer).apply {
            textColor = Color.WHITE
            accentTextColor = Color.WHITE
            tintColor = Color.WHITE
            backgroundColor = Color.BLACK
            primaryTextSize = MyAccesibilityService.context?.resources?.getDimensionPixelSize(dimen._12ssp) ?: 0
            secondaryTextSize = MyAccesibilityService.context?.resources?.getDimensionPixelSize(dimen._10ssp) ?: 0
            smallTextSize = MyAccesibilityService.context?.resources?.getDimensionPixelSize(dimen._8ssp) ?: 0
            fontName = "System"
            typeface = Typeface.DEFAULT
            val (nColor, nTextColor) = AnimationState.getThemeColors(true)
            backgroundColor = nColor
            textColor = nTextColor
            // Blends the theme text color with gray using a factor of 0.45 (1 - 0.55).
            accentTextColor = BitMath.blend(1f - 0.55f, nTextColor, Color.GRAY)
            MyAccesibilityService.context?.let { ctx ->
                try {
                    // The preferences are opened once and cached. Credential storage is used only
                    // after the user unlocks; before that, device-protected storage is the one
                    // that can be read. Any failure leaves them null.
                    if (PopupSettingsStore.permissionPrefs == null) {
                        val um = ctx.getSystemService(Context.USER_SERVICE) as UserManager?
                        PopupSettingsStore.permissionPrefs = if (um?.isUserUnlocked == true)
                            ctx.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                        else ctx.createDeviceProtectedStorageContext()?.getSharedPreferences("time_pref_key", Context.MODE_PRIVATE)
                    }
                } catch (_: Exception) {}
            }
            // Falls back to false when the preferences are null or the read throws.
            silentMode = try { PopupSettingsStore.permissionPrefs?.getBoolean("key_silent_notification", false) == true } catch (_: Exception) { false }
            // A saved size replaces the dimension default, then goes through resolveTextSize.
            primaryTextSize = NotchConstants.resolveTextSize(PreferenceStore.getInt(MyAccesibilityService.context, MyAccesibilityService.context?.resources?.getDimensionPixelSize(dimen._12ssp) ?: 0, "key_notif_title_size"))
            secondaryTextSize = NotchConstants.resolveTextSize(PreferenceStore.getInt(MyAccesibilityService.context, MyAccesibilityService.context?.resources?.getDimensionPixelSize(dimen._10ssp) ?: 0, "key_notif_text_size"))
            smallTextSize = NotchConstants.resolveTextSize(PreferenceStore.getInt(MyAccesibilityService.context, MyAccesibilityService.context?.resources?.getDimensionPixelSize(dimen._8ssp) ?: 0, "key_notif_actionbtn_size"))
            fontName = PreferenceStore.getString(MyAccesibilityService.context, "key_font_style", "System")
            // Only the default black background with white text gets a separate blue action color.
            // Other themes reuse the text color.
            val actionTextColor = if (backgroundColor == Color.BLACK && textColor == Color.WHITE) Color.parseColor("#79A8FF") else textColor
            tintColor = actionTextColor
            // An alpha of 38 out of 255 is about 15% opacity.
            buttonBackgroundColor = BitMath.withAlpha(actionTextColor, 38)
            dividerColor = BitMath.withAlpha(textColor, 38)
        }

        notifPager?.let { pager ->
            multiAdapter.stateRestorationPolicy = RecyclerView.Adapter.StateRestorationPolicy.PREVENT_WHEN_EMPTY
            pager.adapter = multiAdapter
        }
        // The service keeps this adapter so later notification updates reach the pager.
        MyAccesibilityService.notifPagerAdapter = multiAdapter
        try { if (!isPagerReady) notifPager?.post(com.google.firebase.crashlytics.internal.concurrency.c_2(19)) } catch (_: Exception) {}

        val pageChangeCallback = NotifPageChangeCallback(context)
        notifPager?.b(pageChangeCallback)

        val currentList = MyAccesibilityService.latestNotificationList
        if (!currentList.isNullOrEmpty()) {
            val safeList = MyAccesibilityService.latestNotificationList?.let { ListUtils.toArrayList(it) } ?: ArrayList()
            // Posting submits the list from the pager's message queue, after the current setup
            // work.
            notifPager?.post(SubmitNotificationsRunnable(safeList, 0))
        }

        try {
            // Suspends while the settings are read on the IO dispatcher.
            val colorStr = withContext(Dispatchers.IO, NotchSettingsLoader(context))
            // An alpha of 76 is about 30%. If the color string fails to parse, the exception is
            // caught and the indicator colors stay unchanged.
            dotsIndicator?.setDotColor(BitMath.withAlpha(Color.parseColor(colorStr), 76))
            dotsIndicator?.setSelectedDotColor(Color.parseColor(colorStr))
        } catch (_: Exception) {}
    }
}
