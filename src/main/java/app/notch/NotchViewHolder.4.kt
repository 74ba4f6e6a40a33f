package app.notch

import analytics.AdConfig
import android.content.Context
import android.graphics.drawable.Drawable
import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.view.ContextThemeWrapper
import androidx.constraintlayout.motion.widget.MotionLayout
import ads.NotchSettingsLoader
import bd.o_2
import com.airbnb.lottie.LottieAnimationView
import com.airbnb.lottie.RenderMode
import com.bumptech.glide.Glide
import com.zentenix.notchscreenview.Models.NotificationData
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.customviews.CustomRadiusCardView
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.zentenix.notchscreenview.service.MyAccesibilityService
import com.zentenix.notchscreenview.weatherpkgs.customView.FullMargeView
import de.hdodenhof.circleimageview.CircleImageView
import java.util.LinkedHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import location.LocationDataSource
import query.DocumentQuery
import remote.WeatherDataSource
import weather.WeatherViewModel
import weather.ui.ApiClient

// This file holds one part of the NotchViewHolder object: the loaders for the big weather
// and welcome panels, and the handler for a notification tap. Members declared in the
// other parts that this code uses:
// suspend fun addViewInOrder(layout: Int, themedContext: ContextThemeWrapper)
// suspend fun setupNotifPager(context: Context)
object NotchViewHolder {
    var containerLayout: RelativeLayout? = null
    var callColonText: TextView? = null
    var rootLayout: RelativeLayout? = null
    var bigNotifRoot: RelativeLayout? = null
    var batteryCard: RelativeLayout? = null
    var clockCard: RelativeLayout? = null
    var bigLayoutOuter: RelativeLayout? = null
    var expandedVisibleLayout: RelativeLayout? = null
    var expandedBackgroundLayout: RelativeLayout? = null
    var expiryVisibleLayout: RelativeLayout? = null
    var expiryBgLayout: RelativeLayout? = null
    var bigWeatherLayout: RelativeLayout? = null
    var progressCard: RelativeLayout? = null
    var bigWeatherErrorView: RelativeLayout? = null
    var bigWeatherVisibleLayout: RelativeLayout? = null
    var leftSmallIcon: ImageView? = null
    var notifBadgeIcon: ImageView? = null
    var leftBigIcon: ImageView? = null
    var batteryIcon: ImageView? = null
    var rightSmallIcon: ImageView? = null
    var clockText: TextView? = null
    var callDuration: TextView? = null
    var bigCallDuration: TextView? = null
    var batteryText: TextView? = null
    var hintText: TextView? = null
    var weatherLabel: TextView? = null
    var bigWeatherTypeText: TextView? = null
    var bigWeatherTempText: TextView? = null
    var bigWeatherLocationText: TextView? = null
    var bigWeatherLastUpdate: TextView? = null
    var expandedGradientView: View? = null
    var bigWeatherExtraView: View? = null
    var micImageView: ImageView? = null
    var callDialIcon: ImageView? = null
    var bigWeatherBgCard: CustomRadiusCardView? = null
    var welcomeCustomizeButton: LinearLayout? = null
    var welcomeCloseButton: LinearLayout? = null
    var bigWeatherCloseButton: LinearLayout? = null
    var bigWeatherRefreshImage: LinearLayout? = null
    var bigWeatherRefreshButton: LinearLayout? = null
    var bigWeatherInnerErrorView: LinearLayout? = null
    var expiryCloseButton: LinearLayout? = null
    var viewIndicators: LinearLayout? = null
    var optionsRow: LinearLayout? = null
    var bigWeatherImageView: ImageView? = null
    var bigWeatherHourlyView: FullMargeView? = null
    var bigWeatherProgressBar: ProgressBar? = null
    val viewMap: LinkedHashMap<*, *> = LinkedHashMap<Any?, Any?>()
    var expandedMotionLayout: MotionLayout? = null
    var welcomeMotionLayout: MotionLayout? = null
    var bigWeatherMotionLayout: MotionLayout? = null
    var callEndMotion: MotionLayout? = null
    var expiryMotionLayout: MotionLayout? = null
    var bigWeatherLottie: LottieAnimationView? = null
    var loadingAnimation: LottieAnimationView? = null
    var avatarImage: CircleImageView? = null
    var bigWeatherVisibilityFlag: Int = 0
    var smallNotifVisibility: Int = 0
    var notifLayoutFlag: Int = 0
    var bigNotifFlag: Int = 0
    var expiryFlag: Int = 0

    /**
     * Inflates the big weather panel into containerBig once, caches its child views in the fields
     * above, wires listeners and starts a weather fetch. It returns without doing anything when
     * the panel is already attached.
     */
    suspend fun loadBigWeatherView(context: Context) {
        // The panel is rebuilt when the cached layout is null or when containerBig no longer holds
        // a layoutWeather view. Without the second check, a replaced container would leave the
        // fields pointing at detached views.
        if (bigWeatherLayout == null || MyAccesibilityService.containerBig?.findViewById<View>(R.id.layoutWeather) == null) {
            val themedContext = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
            // This must run before the lookups below, because every field is resolved by searching
            // containerBig for the freshly added views.
            addViewInOrder(R.layout.layout_notch_big_weather, themedContext)
            bigWeatherLayout = MyAccesibilityService.containerBig?.findViewById(R.id.layoutWeather)
            bigWeatherLottie = MyAccesibilityService.containerBig?.findViewById(R.id.bigWeatherLottie)
            bigWeatherImageView = MyAccesibilityService.containerBig?.findViewById(R.id.imgBigCurrentWeather)
            bigWeatherTypeText = MyAccesibilityService.containerBig?.findViewById(R.id.txtWeatherType)
            bigWeatherTempText = MyAccesibilityService.containerBig?.findViewById(R.id.txtBigWeatherTemperature)
            bigWeatherCloseButton = MyAccesibilityService.containerBig?.findViewById(R.id.layoutCloseWeather)
            bigWeatherRefreshImage = MyAccesibilityService.containerBig?.findViewById(R.id.imgManualRefresh)
            bigWeatherLocationText = MyAccesibilityService.containerBig?.findViewById(R.id.txtWeatherLocationName)
            bigWeatherHourlyView = MyAccesibilityService.containerBig?.findViewById(R.id.hoursWeatherFullView)
            bigWeatherExtraView = MyAccesibilityService.containerBig?.findViewById(R.id.viewWeatherExtra)
            bigWeatherBgCard = MyAccesibilityService.containerBig?.findViewById(R.id.bgWeatherLayout)
            bigWeatherVisibleLayout = MyAccesibilityService.containerBig?.findViewById(R.id.visibleWeatherLayout)
            bigWeatherMotionLayout = MyAccesibilityService.containerBig?.findViewById(R.id.weatherMotionLayout)
            bigWeatherErrorView = MyAccesibilityService.containerBig?.findViewById(R.id.bigWeatherErrorView)
            bigWeatherRefreshButton = MyAccesibilityService.containerBig?.findViewById(R.id.btnBigWeatherRefresh)
            bigWeatherProgressBar = MyAccesibilityService.containerBig?.findViewById(R.id.weatherProgressBar)
            bigWeatherLastUpdate = MyAccesibilityService.containerBig?.findViewById(R.id.weatherLastUpdate)
            bigWeatherInnerErrorView = MyAccesibilityService.containerBig?.findViewById(R.id.weather_big_inner_error_view)
            bigWeatherBgCard?.setOnTouchListener(AnimationState.bgTouchListener)
            // A fresh panel starts in its error state with the flag at 0. The fetch started below
            // is what moves it on.
            bigWeatherErrorView?.visibility = View.VISIBLE
            bigWeatherVisibilityFlag = 0
            // Marquee scrolling in a TextView only runs while the view is selected, so long
            // weather types and place names would otherwise be cut off.
            bigWeatherTypeText?.isSelected = true
            bigWeatherLocationText?.isSelected = true
            // The view model is created only once and shared. Later rebuilds reuse it instead of
            // making new data sources.
            if (BannerController.weatherViewModel == null) {
                BannerController.weatherViewModel = WeatherViewModel(
                    WeatherDataSource(ApiClient.weatherApiService),
                    LocationDataSource(ApiClient.locationApiService, 7)
                )
            }
            // Cleared just before the fetch, so every rebuilt panel asks for data again.
            DocumentQuery.hasFetched = false
            BannerController.weatherViewModel?.let {
                DocumentQuery.fetchWeather(context, it)
            }
            // The weather panel is registered with no close button. Its close action comes from
            // the click listener on bigWeatherCloseButton instead.
            AnimationState.closeButtonMap[bigWeatherLayout] = null
            AnimationState.attachLayout(themedContext, false, bigWeatherLayout)
            bigWeatherLottie?.setRenderMode(RenderMode.HARDWARE)
            val touchListener = com.google.android.material.search.g_2(2)
            bigWeatherExtraView?.setOnTouchListener(touchListener)
            // The int passed to NotchClickListener selects the action. The values 2, 3, 4, 11 and
            // 12 are all distinct in this file.
            bigWeatherCloseButton?.setOnClickListener(NotchClickListener(context, 2))
            bigWeatherRefreshImage?.setOnClickListener(NotchClickListener(context, 3))
            bigWeatherRefreshButton?.setOnClickListener(NotchClickListener(context, 4))
        }
    }

    /**
     * Same rebuild rule as the weather panel. Here progressCard is the cached layout that is
     * checked against containerBig.
     */
    suspend fun loadWelcomeView(context: Context) {
        if (progressCard == null || MyAccesibilityService.containerBig?.findViewById<View>(R.id.layoutWelcome) == null) {
            val themedContext = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
            addViewInOrder(R.layout.layout_notch_big_welcome, themedContext)
            progressCard = MyAccesibilityService.containerBig?.findViewById(R.id.layoutWelcome)
            welcomeMotionLayout = MyAccesibilityService.containerBig?.findViewById(R.id.welcomeMotionLayout)
            batteryCard = MyAccesibilityService.containerBig?.findViewById(R.id.bgWelcomeLayout)
            clockCard = MyAccesibilityService.containerBig?.findViewById(R.id.visibleWelcomeLayout)
            loadingAnimation = MyAccesibilityService.containerBig?.findViewById(R.id.lottieWelcome)
            optionsRow = MyAccesibilityService.containerBig?.findViewById(R.id.layCustomizeWelcome)
            hintText = MyAccesibilityService.containerBig?.findViewById(R.id.txtCustomizeWelcomeTitle)
            weatherLabel = MyAccesibilityService.containerBig?.findViewById(R.id.txtCustomizeWelcomeDesc)
            welcomeCustomizeButton = MyAccesibilityService.containerBig?.findViewById(R.id.linWelcomeCustomizeButton)
            welcomeCloseButton = MyAccesibilityService.containerBig?.findViewById(R.id.imgCloseWelcome)
            val welcomeNotif = MyAccesibilityService.containerBig?.findViewById<CircleImageView>(R.id.imgWelcome)

            loadingAnimation?.setRenderMode(RenderMode.HARDWARE)
            // Unlike the weather panel, the welcome panel maps its own close button.
            AnimationState.closeButtonMap[progressCard] = welcomeCloseButton
            AnimationState.attachLayout(themedContext, false, progressCard)
            batteryCard?.setOnTouchListener(AnimationState.bgTouchListener)
            welcomeCustomizeButton?.setOnClickListener(NotchClickListener(context, 11))
            welcomeCloseButton?.setOnClickListener(NotchClickListener(context, 12))
        }
    }

    /**
     * The event is logged and the pager is set up on every tap. Everything after the settings
     * check runs only when loadAds() returns true.
     */
    suspend fun handleNotificationClick(context: Context) {
        val app = MyAppIsland.instance
        AdConfig.logEvent(context, "Notch", "NnotificationClick")
        setupNotifPager(context)
        // The settings load runs on the IO dispatcher so it stays off the main thread.
        val loadAds = withContext(Dispatchers.IO) {
            NotchSettingsLoader(context).loadAds()
        }
        var clickNotifData: NotificationData?
        if (!loadAds) {
            return
        }
        // This is null when there is no notification list. The steps below all cope with a null
        // value.
        clickNotifData = MyAccesibilityService.latestNotificationList?.let { o_2.C0(it) }
        AnimationState.notifStateFlag = false
        NotchAnimator.showMultiNotif(clickNotifData)
        AdHelper.isShowingNotif = true
        val notifDrawable: Drawable? = clickNotifData?.icon
        var notifIcon: Any? = notifDrawable
        // Icon precedence: an expiry notification gets the premium drawable, otherwise the large
        // icon is used, and the small icon is the fallback.
        if (clickNotifData?.isExpiryNotif == true) {
            notifIcon = R.drawable.ic_premium_white
        } else if (clickNotifData != null) {
            notifIcon = clickNotifData.largeIcon ?: notifIcon
        }
        leftBigIcon?.let { imageView ->
            Glide.with(context).load(notifIcon ?: notifDrawable).h(notifDrawable).override(150, 150).into(imageView)
        }
        // View.VISIBLE is 0, so this block runs while the small layout is marked visible. Storing
        // GONE makes later taps skip it.
        if (smallNotifVisibility == 0) {
            containerLayout?.visibility = View.GONE
            smallNotifVisibility = View.GONE
            expandedVisibleLayout?.visibility = View.GONE
        }
        // This swaps the small notification layout for the banner.
        if (MyAccesibilityService.relSmallNotifLayout_visibility == View.VISIBLE) {
            MyAccesibilityService.relSmallNotifLayout?.visibility = View.GONE
            MyAccesibilityService.relSmallNotifLayout_visibility = View.GONE
            BannerController.bannerView?.visibility = View.VISIBLE
        }
        // Refresh the pager at most once per second
        if (SystemClock.elapsedRealtime() - NotificationReplyHelper.lastActionTime > 1000L) {
            MyAccesibilityService.notifPagerAdapter?.let {
                // updatePages is switched to Main because the adapter drives views.
                withContext(Dispatchers.Main) {
                    it.updatePages(false)
                }
            }
        }
        // The timestamp is updated even when the refresh was skipped, so a steady run of taps
        // keeps delaying it. For example, with taps at 0, 600 and 1400 ms (the first one
        // refreshing), the gaps are only 600 and 800 ms, so neither later tap refreshes.
        NotificationReplyHelper.lastActionTime = SystemClock.elapsedRealtime()
    }
}
