package app.lanrano

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.weatherpkgs.customView.FullMargeView
import com.zentenix.notchscreenview.weatherpkgs.customView.SwitchView

/** View binding of layout weather.xml (the weather settings screen), as generated would be. */
class WeatherBinding private constructor(
    private val rootView: FrameLayout,
    @JvmField val backButton: LinearLayout,
    @JvmField val InfoView: LinearLayout,
    @JvmField val txtActLocationName: TextView,
    @JvmField val txtActSelectedLoc: TextView,
    @JvmField val txtActWeatherType: TextView,
    @JvmField val backgroundLottie: LottieAnimationView,
    @JvmField val backgroundLottieSmall: LottieAnimationView,
    @JvmField val bigAnimationView: LottieAnimationView,
    @JvmField val smallAnimationView: LottieAnimationView,
    @JvmField val icon: ImageView,
    @JvmField val smallIcon: ImageView,
    @JvmField val nameText: TextView,
    @JvmField val descriptionText: TextView,
    @JvmField val locationText: TextView,
    @JvmField val temperatureText: TextView,
    @JvmField val smallTemperatureText: TextView,
    @JvmField val sunriseText: TextView,
    @JvmField val hourlyText: TextView,
    @JvmField val dailyText: TextView,
    @JvmField val forecastContainer: LinearLayout,
    @JvmField val hourlyView: FullMargeView,
    @JvmField val autoLocationView: LinearLayout,
    @JvmField val autoLocationIcon: ImageView,
    @JvmField val autoLocationLabel: TextView,
    @JvmField val currentLocationIcon: ImageView,
    @JvmField val refreshProgress: ProgressBar,
    @JvmField val loadingView: FrameLayout,
    @JvmField val imgSwitchWeather: SwitchView,
    @JvmField val currentLocation: SwitchView,
    @JvmField val locationSwitch: SwitchView,
    @JvmField val switchShowInSmallNotch: SwitchView,
    @JvmField val switchshowrefreshIcon: SwitchView,
    @JvmField val switchSmallWeatherLottieBack: SwitchView,
    @JvmField val searchCity: LinearLayout,
    @JvmField val changeTimeFormat: LinearLayout,
    @JvmField val changeTemperatureFormat: LinearLayout,
    @JvmField val changeAppearance: LinearLayout
) {

    val root: FrameLayout
        get() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): WeatherBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): WeatherBinding {
            val root = inflater.inflate(R.layout.weather, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): WeatherBinding = WeatherBinding(
            rootView as FrameLayout,
            rootView.findViewById(R.id.backButton),
            rootView.findViewById(R.id.InfoView),
            rootView.findViewById(R.id.txtActLocationName),
            rootView.findViewById(R.id.txtActSelectedLoc),
            rootView.findViewById(R.id.txtActWeatherType),
            rootView.findViewById(R.id.backgroundLottie),
            rootView.findViewById(R.id.backgroundLottieSmall),
            rootView.findViewById(R.id.bigAnimationView),
            rootView.findViewById(R.id.smallAnimationView),
            rootView.findViewById(R.id.icon),
            rootView.findViewById(R.id.smallIcon),
            rootView.findViewById(R.id.nameText),
            rootView.findViewById(R.id.descriptionText),
            rootView.findViewById(R.id.locationText),
            rootView.findViewById(R.id.temperatureText),
            rootView.findViewById(R.id.smallTemperatureText),
            rootView.findViewById(R.id.sunriseText),
            rootView.findViewById(R.id.hourlyText),
            rootView.findViewById(R.id.dailyText),
            rootView.findViewById(R.id.forecastContainer),
            rootView.findViewById(R.id.hourlyView),
            rootView.findViewById(R.id.autoLocationView),
            rootView.findViewById(R.id.autoLocationIcon),
            rootView.findViewById(R.id.autoLocationLabel),
            rootView.findViewById(R.id.currentLocationIcon),
            rootView.findViewById(R.id.refreshProgress),
            rootView.findViewById(R.id.loadingView),
            rootView.findViewById(R.id.imgSwitchWeather),
            rootView.findViewById(R.id.currentLocation),
            // WeatherCallback's name for the main switch
            rootView.findViewById(R.id.imgSwitchWeather),
            rootView.findViewById(R.id.switchShowInSmallNotch),
            rootView.findViewById(R.id.switchshowrefreshIcon),
            rootView.findViewById(R.id.switchSmallWeatherLottieBack),
            rootView.findViewById(R.id.searchCity),
            rootView.findViewById(R.id.changeTimeFormat),
            rootView.findViewById(R.id.changeTemperatureFormat),
            rootView.findViewById(R.id.changeAppearance)
        )
    }
}
