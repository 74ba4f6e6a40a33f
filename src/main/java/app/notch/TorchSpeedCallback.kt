/*
 * Works as a (Double, Double) callback that writes into DoubleRef cells shared with its creator.
 * It saves both values as the current weather latitude and longitude strings, then asks the
 * weather view model to refresh.
 */
package app.notch

import android.content.Context
import app.keywords.AppPrefs
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref

/**
 * Stores a received non-zero value pair, then launches the follow-up work on the main scope.
 */
class TorchSpeedCallback(
    private val firstValueRef: Ref.DoubleRef,
    private val secondValueRef: Ref.DoubleRef,
    private val context: Context
) : (Double, Double) -> Unit {

    override fun invoke(first: Double, second: Double) {
        // If either value is exactly 0.0, nothing is stored. The refresh below still runs with
        // whatever the refs held before.
        if (first == 0.0 || second == 0.0) {
        } else {
            this.firstValueRef.element = first
            this.secondValueRef.element = second
            AppPrefs.setCurrentWeatherLatitude(this.context, this.firstValueRef.element.toString())
            AppPrefs.setCurrentWeatherLongitude(this.context, this.secondValueRef.element.toString())
        }
        CoroutineScope(Dispatchers.Main).launch {
            // When weatherViewModel is null, the launched block does nothing.
            NotchLayoutHolder.weatherViewModel?.refreshWeather(firstValueRef.element, secondValueRef.element)
        }
    }
}
