/*
 * Pushes a weather refresh to NotchLayoutHolder.weatherViewModel. When both referenced values are
 * nonzero it sends those; otherwise it turns weather auto-detect off and sends the two constructor
 * doubles instead.
 */
package app.notch

import android.content.Context
import app.keywords.AppPrefs
import kotlin.jvm.internal.Ref

class BorderUpdateLambda(
    val currentWeatherId: Ref.DoubleRef,
    val currentTemp: Ref.DoubleRef,
    val setContext: Context,
    val setAnimType: Double,
    val setMotionStateRem: Double
) {
    suspend operator fun invoke(): Any? {
        if (currentWeatherId.element != 0.0 && currentTemp.element != 0.0
        ) {
            val updater = NotchLayoutHolder.weatherViewModel ?: return null
            updater.refreshWeather(
                currentWeatherId.element,
                currentTemp.element,
                { }
            )
            return Unit
        } else {
            // This runs before the view-model null check, so auto-detect is switched off even when
            // the lambda then returns null.
            AppPrefs.setWeatherAutoDetect(
                setContext,
                false
            )
            val updater = NotchLayoutHolder.weatherViewModel ?: return null
            updater.refreshWeather(
                setAnimType,
                setMotionStateRem,
                { }
            )
            return Unit
        }
    }
}
