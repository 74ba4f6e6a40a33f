/*
 * Packs several one-argument functions into one object: invoke switches on b and casts both the
 * captured value c and the argument p1 to the types that branch needs. Kind 9 updates the road
 * label from a notification's text and kind 13 resets the battery views and then posts a
 * UiTaskRunner to the main thread; both return Unit. Kind 17 turns a saved weather snapshot into a
 * WeatherDataModelVersionUI, formatting temperatures and hours to the view model's chosen units
 * and computing a background for each hour. Any other kind throws IllegalStateException.
 */
package androidx.compose.runtime

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.service.notification.StatusBarNotification
import android.view.View

import app.dispatch2.UiTaskRunner
import app.keywords.BatteryAnimations
import app.notch.NotchBatteryController
import app.notch.NotchViews
import weather.WeatherDataModelVersionSave
import weather.WeatherDataModelVersionUI
import weather.WeatherViewModel
import weather2.WeatherIconMapper
import weather2.WeatherInput

/**
 * Several one-argument lambdas in one class; [b] selects the body and [c] holds its captured value.
 */
class q1_2(
    val c: Any,
    val b: Int,
) : (Any?) -> Any? {

    override fun invoke(p1: Any?): Any? =
        when (b) {
            // Kinds 0-8, 10-12, 14-16 and 18 and the old else branch (compose recomposer/snapshot,
            // kotlinx.serialization descriptors, play-update dialog, and lambdas over members no class of
            // this app has) are left out: no app code constructs a q1_2 with those kinds.
            9 -> {
                // Shows the nearby road that matches the navigation notification's text.
                val statusBarNotification = c as StatusBarNotification
                // The cast is unchecked, so elements are only checked as strings when contains
                // runs on them.
                val matchingLeg = p1 as List<String>
                // An empty list leaves the road label as it was.
                if (matchingLeg.isNotEmpty()) {
                    val notification = statusBarNotification.notification
                    // A missing notification, extras bundle or text entry gives an empty string
                    // rather than a failure.
                    val directionsStr = notification?.extras?.get("android.text")?.toString() ?: ""
                    // Keeps only the text before the first "/", then drops "towards" in any case,
                    // e.g. "towards Park Ave/1 km" becomes "Park Ave".
                    val validDirStr = directionsStr
                        .split("/")[0].trim()
                    val possibleStr = validDirStr
                        .replace("towards", "", true).trim()
                    // Takes the first entry containing that text; when none does, the last entry
                    // is used instead.
                    val item = matchingLeg
                        .firstOrNull { it.contains(possibleStr) }
                        ?: matchingLeg.lastOrNull()
                    if (item != null) {
                        NotchViews.nearRoad?.text = item
                    } else {
                        NotchViews.nearRoad?.text = "--"
                    }
                }
                Unit
            }

            13 -> {
                val context = c as Context
                val progress = p1 as Int
                // The left animation, its width, the percent text and the icon are reset before
                // the runner is posted.
                NotchBatteryController.leftAnimation?.setAnimation(
                    BatteryAnimations.selectedModel.background,
                )
                NotchBatteryController.leftAnimation?.layoutParams?.width = 1
                NotchBatteryController.percentText?.text = "0"
                // The icon is shown only for selectedIndex 1 and hidden otherwise.
                NotchBatteryController.iconView?.visibility =
                    if (BatteryAnimations.selectedIndex == 1) View.VISIBLE else View.GONE
                // Posting queues the UiTaskRunner on the main looper, so it runs on the UI thread
                // after the resets above have been applied.
                Handler(Looper.getMainLooper())
                    .post(UiTaskRunner(context, progress, 4))
                Unit
            }

            17 -> {
                val vm = c as WeatherViewModel
                val wpdInfo = p1 as WeatherDataModelVersionSave
                val currentCondition = wpdInfo.location
                val hourlyTemps = wpdInfo.hoursTemperature
                val hourly = wpdInfo.hoursTime
                val daily = wpdInfo.weather
                val currentTemp = wpdInfo.temperature
                // Format 0 shows the value rounded as is; any other value converts it, e.g. 21.4
                // becomes 21.4 * 9 / 5 + 32 = 70.52, shown as "71°".
                val stringFormat =
                    if (vm.temperatureFormatLive.value == 0) {
                        Math.round(currentTemp).toString() + "°"
                    } else {
                        Math.round(currentTemp * 9 / 5 + 32).toString() + "°"
                    }
                val dailyWeatherCode = daily.background
                val backgrounds = daily.backgrounds
                val weatherType = daily.weatherType
                // backgrounds needs at least two entries, or this throws
                // IndexOutOfBoundsException.
                val firstBackground = backgrounds[0]
                val secondBackground = backgrounds[1]
                val weatherIcon = daily.weatherIcon
                val hourlyTimeList = arrayListOf<String>()
                hourly.forEach { timeStr ->
                    var currentHourStr = timeStr.split("T")[1]
                    val use24Hour = vm.timeFormatLive.value == 1
                    var suffix = "PM"
                    if (currentHourStr != "") {
                        // Times without AM/PM are in 24-hour form; convert only when that differs from the chosen format.
                        val is24Hour = !currentHourStr.contains("AM", true) &&
                            !currentHourStr.contains("PM", true)
                        // Conversion runs only when the stored form differs from the chosen one.
                        if (is24Hour != use24Hour) {
                            var hours = 12
                            try {
                                if (is24Hour) {
                                    // 24-hour to 12-hour: "15:00" gives "3PM", "00:00" gives
                                    // "12AM" because hour12 is 0, and "12:00" gives "12PM".
                                    val hourPrefix = currentHourStr.split(":")[0].toInt()
                                    if (hourPrefix < 12) {
                                        suffix = "AM"
                                    }
                                    val hour12 = hourPrefix - (if (suffix == "AM") 0 else 12)
                                    if (hour12 != 0) {
                                        hours = hour12
                                    }
                                    currentHourStr = hours.toString() + suffix
                                } else {
                                    // 12-hour to 24-hour: "3PM" gives "15:00", "12AM" gives "0:00"
                                    // and "12PM" gives "12:00"; the hour is not zero-padded.
                                    val pre = currentHourStr.substring(
                                        currentHourStr.length - 2,
                                        currentHourStr.length
                                    )
                                    val addNum = if (pre.equals("AM", true)) {
                                        0
                                    } else {
                                        12
                                    }
                                    var hourPrefix = currentHourStr.substring(
                                        0,
                                        currentHourStr.length - 2
                                    ).toInt()
                                    if (hourPrefix == 12) {
                                        hourPrefix = 0
                                    }
                                    currentHourStr = (hourPrefix + addNum).toString() + ":00"
                                }
                            } catch (e: Exception) {
                                e.printStackTrace()
                                // A hour that fails to parse becomes an empty string, so the list
                                // keeps one entry per time.
                                currentHourStr = ""
                            }
                        }
                    }
                    hourlyTimeList.add(currentHourStr)
                }
                val temperaturesList = arrayListOf<String>()
                hourlyTemps.forEach { t ->
                    val temp = t.toDouble()
                    // Each hourly temperature uses the same unit rule as the current temperature.
                    if (vm.temperatureFormatLive.value == 0) {
                        temperaturesList.add(
                            Math.round(temp)
                                .toString() + "°"
                        )
                    } else {
                        temperaturesList.add(
                            Math.round(9 * temp / 5 + 32)
                                .toString() + "°"
                        )
                    }
                }
                val weatherCodeList = arrayListOf<Int>()
                // index is reused on hourly, hourlyTemps and the view model's iconList, alertList
                // and dailyForecasts, so each must have at least as many entries as hoursIcon, and
                // sunTimes needs two; the hour passed is the raw text from hourly, not the
                // converted one.
                wpdInfo.hoursIcon.forEachIndexed { index, code ->
                    weatherCodeList.add(
                        WeatherIconMapper
                            .buildWeatherInfo(
                                WeatherInput(
                                    code.toInt(),
                                    hourly[index]
                                        .split("T")[1]
                                        .split(":")[0],
                                    vm.iconList[index] == 1,
                                    vm.alertList[index].toDouble(),
                                    vm.dailyForecasts[index].toDouble(),
                                    hourlyTemps[index].toDouble(),
                                    vm.sunTimes[0],
                                    vm.sunTimes[1],
                                )
                            ).background
                    )
                }
                // The assembled UI model is the value invoke returns for kind 17.
                WeatherDataModelVersionUI(
                    currentCondition,
                    stringFormat,
                    dailyWeatherCode,
                    weatherType,
                    firstBackground,
                    secondBackground,
                    weatherIcon,
                    hourlyTimeList,
                    temperaturesList,
                    weatherCodeList,
                )
            }

            else -> throw IllegalStateException("q1_2 kind $b is not used by this app")
        }
}
