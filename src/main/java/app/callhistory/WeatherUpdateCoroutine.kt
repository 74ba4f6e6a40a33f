/*
 * Runs one of six UI updates, chosen by kind, on the three untyped values it captures. The six are
 * a call-history list submission, a navigation instruction with its turn icon, an error toast, a
 * weather screen refresh, a battery row click listener, and a battery animation sized to the
 * charge level. Each branch casts first, second and third to the types it expects, so callers must
 * pass them in that branch's order or the cast throws ClassCastException. The three-argument
 * constructor fixes kind 1, and the five-argument one drops its fourth value. Launched as a
 * suspend function of CoroutineScope, it only forwards to the no-argument invoke.
 */
package app.callhistory

import android.content.Context
import android.content.res.ColorStateList
import android.view.View
import android.widget.ProgressBar
import android.widget.Toast
import androidx.core.content.ContextCompat
import app.ads.BatteryAnimationListener
import adapters.BatteryNotchAdapter
import adapters.BatteryNotchViewHolder
import app.navigation.NavigationNotchViews
import app.lanrano.WeatherBinding
import app.task.RunnableTask
import com.bumptech.glide.Glide
import com.zentenix.notchscreenview.Models.BatteryNotchModel
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.WeatherActivity
import com.zentenix.notchscreenview.service.CallHistoryUpdater
import com.zentenix.notchscreenview.weatherpkgs.mVVM.WeatherAppViewModel.UpdateType
import com.yandex.div.core.view2.divs.DispatchingClickListener
import weather.WeatherDataModelVersionUI
import weather.WeatherViewModel
import weather.ui.WeatherViewUpdater

/**
 * Coroutine body that runs one of several UI updates, chosen by [kind],
 * on the three captured values.
 */
class WeatherUpdateCoroutine(
    private val first: Any?,
    private val second: Any?,
    private val third: Any?,
    private val kind: Int
) : suspend (kotlinx.coroutines.CoroutineScope) -> Unit {

    /** Launch form: the fourth value is the completion, unused here. */
    constructor(first: Any?, second: Any?, third: Any?, @Suppress("UNUSED_PARAMETER") completion: Any?, kind: Int) :
        this(first, second, third, kind)

    /** Navigation form: (text, instruction, context) runs kind 1. */
    constructor(first: Any?, second: Any?, third: Any?) : this(first, second, third, 1)

    /**
     * The scope is ignored and the result of the inner invoke is discarded.
     */
    override suspend fun invoke(scope: kotlinx.coroutines.CoroutineScope) {
        invoke()
    }

    @Suppress("UNCHECKED_CAST")
    suspend operator fun invoke(): Any {
        when (kind) {
            0 -> {
                val adapter = first as CallHistoryAdapter2
                val list = second as List<ListItem>
                val updater = third as CallHistoryUpdater
                // The RunnableTask is the commit callback, so it runs only after ListAdapter has
                // applied this list.
                adapter.submitList(list, RunnableTask(updater, 1))
                return Unit
            }
            1 -> {
                val instruction = second as String
                // The shown text comes from first, while the icon is picked from second. Null
                // views are skipped by the safe calls.
                NavigationNotchViews.instructionText?.text = first as String
                // Case-sensitive substring tests run top to bottom, and the first match wins.
                // "head north" gets ic_head, and so does "continue straight" on its own. With "at"
                // anywhere in it, as in "continue straight at the roundabout", it moves on to the
                // later tests and usually reaches the roundabout-straight icon. Anything unmatched
                // shows the reached-location icon.
                val icon = when {
                    instruction.contains("turn left") -> R.drawable.ic_left
                    instruction.contains("turn right") -> R.drawable.ic_right
                    instruction.contains("make a u-turn") -> R.drawable.ic_uturn
                    instruction.contains("head") ||
                        (instruction.contains("continue straight") && !instruction.contains("at")) -> R.drawable.ic_head
                    instruction.contains("merge") -> R.drawable.ic_merge
                    instruction.contains("slight left") -> R.drawable.ic_slightleft
                    instruction.contains("slight right") -> R.drawable.ic_slightright
                    instruction.contains("keep right") -> R.drawable.ic_keepright
                    instruction.contains("keep left") -> R.drawable.ic_keepleft
                    instruction.contains("sharp left") -> R.drawable.ic_sharpleft
                    instruction.contains("sharp right") -> R.drawable.ic_sharpright
                    instruction.contains("take the 5th exit") -> R.drawable.ic_roundabout5th
                    instruction.contains("take the 1st exit") -> R.drawable.ic_roundabout1st
                    instruction.contains("take the 3rd exit") -> R.drawable.ic_roundabout3th
                    instruction.contains("take the 4th exit") -> R.drawable.ic_roundabout4th
                    instruction.contains("continue straight") ||
                        instruction.contains("take the 2nd exit") -> R.drawable.ic_roundaboutstraight
                    else -> R.drawable.ic_reached_location
                }
                val context = third as Context
                NavigationNotchViews.directionIcon?.setImageResource(icon)
                NavigationNotchViews.directionIcon?.imageTintList =
                    ColorStateList.valueOf(ContextCompat.getColor(context, R.color.green))
                return Unit
            }
            2 -> {
                val throwable = second as Throwable
                // A throwable with no message shows as "Error: null". The progress bar is hidden
                // either way.
                Toast.makeText(first as Context, "Error: ${throwable.message}", Toast.LENGTH_SHORT).show()
                (third as ProgressBar).visibility = View.GONE
                return Unit
            }
            3 -> {
                val model = third as WeatherDataModelVersionUI
                val binding = second as WeatherBinding
                val smallAnimation = binding.smallAnimationView
                val bigAnimation = binding.bigAnimationView
                val activity = first as WeatherActivity
                val viewModel = activity.weatherViewModel
                try {
                    // updateAll turns on all three flags; otherwise only the flag matching the
                    // view model's update type is set.
                    val type = viewModel.updateType
                    val isUpdate = type == UpdateType.UPDATE || activity.updateAll
                    val isTime = type == UpdateType.TIME || activity.updateAll
                    val isTemperature = type == UpdateType.Temperature || activity.updateAll
                    // Captured before any later replacement of activity.weatherData and passed on
                    // to WeatherViewUpdater.
                    val wasEmpty = activity.weatherData.hoursTime.isEmpty()
                    if (isUpdate) {
                        activity.updateLastUpdateText(binding)
                        val newIcon = model.weatherIcon
                        // Every field below is compared with the previous activity.weatherData,
                        // and only changed values touch the views. Icon loads are skipped once the
                        // activity is finishing, and load errors are swallowed.
                        if (activity.weatherData.weatherIcon != newIcon && !activity.isFinishing) {
                            try {
                                Glide.with(activity).load(newIcon).into(binding.icon)
                                Glide.with(activity).load(newIcon).into(binding.smallIcon)
                            } catch (e: Exception) {
                                // Icon loading failures are ignored
                            }
                        }
                        val description = model.weatherType
                        if (activity.weatherData.weatherType != description) {
                            binding.descriptionText.text = description
                        }
                        val name = model.location
                        if (activity.weatherData.location != name) {
                            binding.nameText.text = name
                        }
                        val bigAnimationName = model.bigBackGround
                        if (activity.weatherData.bigBackGround != bigAnimationName) {
                            // A name containing the animation folder is played as an animation and
                            // marks the view model as animating. Any other name is read as a
                            // drawable resource id. A non-numeric name throws
                            // NumberFormatException, which ends the update at the outer catch.
                            if (bigAnimationName.contains("WeatherPredicationBigLayoutLottieFiles")) {
                                bigAnimation.setBackgroundResource(0)
                                bigAnimation.setAnimation(bigAnimationName)
                                bigAnimation.playAnimation()
                                viewModel.setAnimating(true)
                            } else {
                                viewModel.setAnimating(false)
                                bigAnimation.cancelAnimation()
                                bigAnimation.clearAnimation()
                                bigAnimation.setImageDrawable(null)
                                bigAnimation.setBackgroundResource(bigAnimationName.toInt())
                            }
                        }
                        val smallAnimationName = model.smallBackground
                        if (activity.weatherData.smallBackground != smallAnimationName) {
                            // Same split as the big view, but the view model's animating flag is
                            // left alone.
                            if (smallAnimationName.contains("WeatherPredicationSmallLayoutLottieFiles")) {
                                smallAnimation.setBackgroundResource(0)
                                smallAnimation.setAnimation(smallAnimationName)
                                smallAnimation.playAnimation()
                            } else {
                                smallAnimation.cancelAnimation()
                                smallAnimation.clearAnimation()
                                smallAnimation.setImageDrawable(null)
                                smallAnimation.setBackgroundResource(smallAnimationName.toInt())
                            }
                        }
                        binding.locationText.text = if (viewModel.useDeviceLocale) {
                            model.location
                        } else {
                            WeatherViewModel.defaultLocation.displayName
                        }
                    }
                    // The temperature texts change on a full update or a temperature-only update,
                    // and only when the value differs.
                    if ((isUpdate || isTemperature) && activity.weatherData.temperature != model.temperature) {
                        binding.temperatureText.text = model.temperature
                        binding.smallTemperatureText.text = model.temperature
                    }
                    // With hourly icons, the forecast work is posted to the container's queue
                    // along with all the flags, and this branch leaves activity.weatherData as it
                    // was. Without them, the model becomes the new comparison baseline at once.
                    if (model.hoursIcon.isNotEmpty()) {
                        binding.forecastContainer.post(
                            WeatherViewUpdater(activity, binding, isUpdate, isTime, wasEmpty, model, isTemperature)
                        )
                    } else {
                        activity.weatherData = model
                    }
                } catch (e: Exception) {
                    // A failed update leaves the screen as it was
                }
                return Unit
            }
            4 -> {
                val container = (first as BatteryNotchViewHolder).rootLayout
                val adapter = second as BatteryNotchAdapter
                val model = third as BatteryNotchModel
                // Clicks on the whole row go to one listener built from the adapter and this row's
                // model.
                container.setOnClickListener(DispatchingClickListener(25, adapter, model))
                return Unit
            }
            else -> {
                val holder = first as BatteryNotchViewHolder
                // This cast only checks the type; the value is not used.
                second as BatteryNotchAdapter
                // Multiplying before dividing keeps integer precision: level 40 on a 500 px row
                // gives 200 px. A row not yet laid out has width 0, so the result is 0.
                holder.characterAnimation.layoutParams.width =
                    BatteryNotchAdapter.batteryLevel * holder.rootLayout.width / 100
                val animationView = holder.characterAnimation
                animationView.setAnimation(third as String)
                // Unlike the other branches, this returns the result of the listener registration
                // rather than Unit.
                return animationView.addLottieOnCompositionLoadedListener(BatteryAnimationListener(holder, 0))
            }
        }
    }
}
