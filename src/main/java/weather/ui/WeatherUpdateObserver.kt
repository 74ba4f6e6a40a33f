/*
 * Reacts to each new weather value by comparing it field by field with
 * weatherViewModel.currentWeather and pushing only changed fields, unless forced, into the shared
 * views held by NotchLayoutHolder and NotchViewHolder. weatherViewModel.updateType picks what is
 * refreshed: UPDATE covers icon, type, location, backgrounds and temperature, Temperature covers
 * temperature only, and DocumentQuery.forceUpdate forces every group. onChanged never writes
 * currentWeather itself. Instead it posts a WeatherViewUpdater on the hourly view, which refreshes
 * the hourly slots, then copies the view model's latest display value into currentWeather and
 * clears forceUpdate. If the hourly view is null nothing is posted, so neither of those resets
 * happens.
 */
package weather.ui

import android.content.Context
import android.graphics.drawable.GradientDrawable
import androidx.lifecycle.Observer
import app.notch.NotchLayoutHolder
import app.notch.NotchViewHolder
import app.notch.ViewAnimator
import app.notch.ViewResetTask
import query.DocumentQuery
import com.bumptech.glide.Glide
import com.zentenix.notchscreenview.weatherpkgs.mVVM.WeatherAppViewModel.UpdateType
import androidx.core.content.ContextCompat
import weather.WeatherDataModelVersionUI
import weather.WeatherViewModel

/**
 * Observes weather data changes and updates the notch views.
 */
class WeatherUpdateObserver(
    val context: Context,
    val weatherViewModel: WeatherViewModel
) : Observer<WeatherDataModelVersionUI> {

    override fun onChanged(newWeatherData: WeatherDataModelVersionUI) {

        val location        = newWeatherData.location
        val weatherType     = newWeatherData.weatherType
        val weatherIcon     = newWeatherData.weatherIcon
        val temperature     = newWeatherData.temperature
        val smallBackground = newWeatherData.smallBackground
        val bigBackGround   = newWeatherData.bigBackGround
        val background      = newWeatherData.background

        val updateType = weatherViewModel.updateType

        val isUpdating      = updateType == UpdateType.UPDATE || DocumentQuery.forceUpdate
        val isUpdatingTime  = updateType == UpdateType.TIME   || DocumentQuery.forceUpdate
        val isUpdatingTemp  = updateType == UpdateType.Temperature || DocumentQuery.forceUpdate

        val currentWeatherData     = weatherViewModel.currentWeather
        // An empty hoursTime in the current data means no hourly data has been shown yet. The
        // updater then writes every slot, and because of the || short circuit it never indexes the
        // empty current lists.
        val autoLocationNotInitialized = currentWeatherData.hoursTime.isEmpty()

        if (isUpdating) {
            // ── Weather Icon ──────────────────────────────────────────────
            if (currentWeatherData.weatherIcon != weatherIcon || DocumentQuery.forceUpdate) {
                NotchLayoutHolder.smallWeatherIcon?.setImage(weatherIcon)

                // Glide loads the icon into the view asynchronously, and the safe calls skip views
                // that are absent.
                NotchViewHolder.bigWeatherImageView?.let { iv ->
                    Glide.with(iv).load(weatherIcon).into(iv)
                }
            }

            // ── Weather Type ──────────────────────────────────────────────
            if (currentWeatherData.weatherType != weatherType || DocumentQuery.forceUpdate) {
                NotchViewHolder.bigWeatherTypeText?.setText(weatherType)
            }

            // ── Location ──────────────────────────────────────────────────
            if (currentWeatherData.location != location || DocumentQuery.forceUpdate) {
                NotchViewHolder.bigWeatherLocationText?.setText(location)
            }

            // ── Big Background (Lottie) ───────────────────────────────────
            if (currentWeatherData.bigBackGround != bigBackGround || DocumentQuery.forceUpdate) {
                // A value with this prefix is used as a Lottie animation name. Any other value
                // must be a numeric drawable resource id, since toInt throws NumberFormatException
                // otherwise.
                if (bigBackGround.startsWith("WeatherPredicationBigLayoutLottieFiles", false)) {
                    NotchViewHolder.bigWeatherLottie?.setAnimation(bigBackGround)
                    weatherViewModel.setAnimating(true)

                    // Animate only while the view is attached; otherwise drop the pending flag
                    val lottie = NotchViewHolder.bigWeatherLottie
                    // The task posted depends on NotchLayoutHolder.weatherViewModel's animating
                    // flag, not on weatherViewModel. ViewAnimator(lottie, 4) also requires the
                    // view not to be playing already. post queues the task to run after this
                    // callback returns.
                    if (lottie != null && lottie.isAttachedToWindow && lottie.context != null) {
                        if (NotchLayoutHolder.weatherViewModel?.animating == true) {
                            if (NotchLayoutHolder.bigLottieAnimating && !lottie.isAnimating) {
                                lottie.post(ViewAnimator(lottie, 4))
                            }
                        } else {
                            if (NotchLayoutHolder.bigLottieAnimating) {
                                lottie.post(ViewAnimator(lottie, 5))
                            }
                        }
                    } else {
                        NotchLayoutHolder.bigLottieAnimating = false
                    }
                } else {
                    NotchViewHolder.bigWeatherLottie?.cancelAnimation()
                    NotchViewHolder.bigWeatherLottie?.clearAnimation()
                    NotchViewHolder.bigWeatherLottie?.setImageDrawable(null)
                    // The animation is cancelled and the image cleared first, so only the resource
                    // background remains on the view, and the view model is marked as not
                    // animating.
                    NotchViewHolder.bigWeatherLottie?.setBackgroundResource(bigBackGround.toInt())
                    weatherViewModel.setAnimating(false)
                }

                // Background card color
                ContextCompat.getDrawable(context, background)?.let { drawable ->
                    drawable.mutate()?.let { mutated ->
                        mutated as? GradientDrawable
                    }?.let { backGround ->
                        NotchViewHolder.bigWeatherBgCard?.background      = backGround
                        // mutate gives the card drawable state not shared with other drawables
                        // from the same resource, non-GradientDrawable results are ignored, and
                        // the tint is cleared so it cannot recolor the gradient. Because this sits
                        // inside the bigBackGround check, a change in background alone never
                        // reaches the card.
                        NotchViewHolder.bigWeatherBgCard?.backgroundTintList = null
                    }
                }
            }

            // ── Small Background (Lottie) ─────────────────────────────────
            if (currentWeatherData.smallBackground != smallBackground || DocumentQuery.forceUpdate) {
                // Same prefix rule as the big background, but this branch never calls
                // setAnimating, so the view model's animating flag follows the big background
                // only.
                if (smallBackground.startsWith("WeatherPredicationSmallLayoutLottieFiles", false)) {
                    NotchLayoutHolder.smallLottie?.setAnimation(smallBackground)

                    // Animate only while the view is attached; otherwise drop the pending flag
                    val lottie = NotchLayoutHolder.smallLottie
                    if (lottie != null && lottie.isAttachedToWindow && lottie.context != null) {
                        if (NotchLayoutHolder.weatherViewModel?.animating == true) {
                            if (NotchLayoutHolder.smallLottieAnimating) {
                                val current = NotchLayoutHolder.smallLottie
                                if (current != null && !current.isAnimating) {
                                    NotchLayoutHolder.smallLottie?.post(ViewResetTask(24))
                                }
                            }
                        } else {
                            if (NotchLayoutHolder.smallLottieAnimating) {
                                NotchLayoutHolder.smallLottie?.post(ViewResetTask(21))
                            }
                        }
                    } else {
                        NotchLayoutHolder.smallLottieAnimating = false
                    }
                } else {
                    NotchLayoutHolder.smallLottie?.cancelAnimation()
                    NotchLayoutHolder.smallLottie?.clearAnimation()
                    NotchLayoutHolder.smallLottie?.setImageDrawable(null)
                    NotchLayoutHolder.smallLottie?.setBackgroundResource(smallBackground.toInt())
                }
            }
        }

        // ── Temperature ───────────────────────────────────────────────────
        if (isUpdating || isUpdatingTemp || DocumentQuery.forceUpdate) {
            // Both temperature views get the same string. TIME updates skip this block unless
            // forceUpdate is set.
            if (currentWeatherData.temperature != temperature || DocumentQuery.forceUpdate) {
                NotchViewHolder.bigWeatherTempText?.setText(temperature)
                NotchLayoutHolder.smallTemperatureText?.setText(temperature)
            }
        }

        // ── Hourly forecast (UI update on main thread) ────────────────────
        NotchViewHolder.bigWeatherHourlyView?.post(
            WeatherViewUpdater(
                newWeatherData, isUpdating, isUpdatingTime,
                autoLocationNotInitialized, currentWeatherData, isUpdatingTemp,
                weatherViewModel
            )
        )
    }
}
