package androidx.compose.runtime

import android.app.Activity
import android.content.Context
import android.os.Handler
import android.os.Looper
import android.service.notification.StatusBarNotification
import android.view.View

import builtins.GeneratedDescriptor
import builtins.TripleValueSerializer
import builtins.TypeNameDescriptor
import collection.TrackedInstances
import com.zentenix.notchscreenview.Models.AppsDataModel
import com.zentenix.notchscreenview.Models.NotificationData
import coroutines.Cancellations
import descriptors.ClassDescriptor
import descriptors.Descriptor
import descriptors.DescriptorBuilder
import descriptors.SerialKinds
import weather2.WeatherIconMapper
import weather2.WeatherInput
import handlers.JobCompletionCallback
import islands.NavigationIsland
import islands.ProgressIsland
import lists.ItemProvider
import providers.ValueProvider
import serialization.BaseClassSerializer
import serializers.AnnotatedSerializer
import snapshots.IdSet
import snapshots.SnapshotGlobals
import snapshots.StateObserver
import snapshots.StateSnapshot
import sync.Gate
import sync.GateWaiter
import tasks.ContextTask
import utils.AnimationSettings
import utils.AppUtils
import weather.WeatherDataModelVersionSave
import weather.WeatherDataModelVersionUI
import weather.WeatherViewModel

/**
 * Several one-argument lambdas in one class; [b] selects the body and [c] holds its captured value.
 */
class q1_2(
    val c: Any,
    val b: Int,
) : (Any?) -> Any? {

    /**
     * Builds the case 4 lambda, which releases lock when invoked.
     */
    constructor(lock: Gate, waiter: GateWaiter) : this(lock, 4)

    /**
     * Each case casts c and p1 to the types it needs, so a mismatched b and capture throw
     * ClassCastException. Cases ending in Unit act only by side effect.
     */
    override fun invoke(p1: Any?): Any? =
        when (b) {
            0 -> {
                val flowK = c as w_2
                flowK.u(p1)
                Unit
            }

            1 -> {
                val controller = c as w1_2
                // p1 is the cause the effect job ended with, or null when it ended normally.
                val theJob = p1 as Throwable?
                val completion = Cancellations.create("Recomposer effect job completed", theJob)
                // The state changes below happen together under controller.b.
                synchronized(controller.b) {
                    val oldState = controller.c
                    if (oldState != null) {
                        // compareAndSet from null marks ShuttingDown only when no state is
                        // recorded yet. An existing value is kept.
                        controller.t.compareAndSet(null, `Recomposer$State`.ShuttingDown)
                        oldState.cancel(completion)
                        controller.q = null
                        oldState.onCompletion(JobCompletionCallback(2, controller, theJob))
                    } else {
                        // With nothing running, the completion cause is stored and the state goes
                        // straight to ShutDown.
                        controller.d = completion
                        controller.t.compareAndSet(null, `Recomposer$State`.ShutDown)
                    }
                }
                Unit
            }

            2 -> {
                val other = p1
                // A collection that contains itself prints a placeholder instead of recursing into
                // its own toString.
                if (other === c) "(this Collection)" else other.toString()
            }

            3 -> {
                val map = c
                p1 as Map.Entry<*, *>
                // A key or value that is the map itself prints as a placeholder, so the entry
                // reads "(this Map)=1".
                val keyStr = if (p1.key === map) "(this Map)" else p1.key.toString()
                val valueStr = if (p1.value === map) "(this Map)" else p1.value.toString()
                "$keyStr=$valueStr"
            }

            4 -> {
                val lock = c as Gate
                lock.release(null)
                Unit
            }

            5 -> {
                val cons = c as BaseClassSerializer
                val builder = p1 as DescriptorBuilder
                // The descriptor has two elements: "type", described by
                // TypeNameDescriptor.instance, and "value", a polymorphic descriptor named after
                // the base class.
                DescriptorBuilder.addElement(builder, "type", TypeNameDescriptor.instance)
                DescriptorBuilder.addElement(
                    builder,
                    "value",
                    com.google.android.play.core.appupdate.b_2.g(
                        "kotlinx.serialization.Polymorphic<" + cons.baseClass.simpleName + ">",
                        SerialKinds.polymorphic,
                        arrayOf<Descriptor>(),
                    ),
                )
                builder.annotations = cons.annotations
                Unit
            }

            6 -> {
                val builder = c as (Any?) -> Any?
                val state = builder.invoke(p1 as IdSet) as StateSnapshot
                synchronized(SnapshotGlobals.lock) {
                    // The read-modify-write of openIds happens under the global lock, so
                    // concurrent updates do not drop an id.
                    SnapshotGlobals.openIds = SnapshotGlobals.openIds.withId(state.id())
                }
                state
            }

            7 -> {
                val observer = c as StateObserver
                synchronized(observer.lock) {
                    // A read is valid only while currentMap and its currentScope are set.
                    // Otherwise !! throws NullPointerException.
                    val read = observer.currentMap!!
                    val immutableSet = read.currentScope!!
                    val subscribed = read.currentToken
                    var result = read.currentReads
                    // The reads set is created on the first read of a scope and registered under
                    // that scope, so later reads reuse it.
                    if (result == null) {
                        result = TrackedInstances()
                        read.currentReads = result
                        read.scopeReads.put(immutableSet, result)
                    }
                    read.recordRead(p1, subscribed, immutableSet, result)
                }
                Unit
            }

            8 -> {
                val descriptor = c as ClassDescriptor
                val index = p1 as Int
                // index must be a valid element index. The result reads "name: serialName".
                descriptor.elementNames[index] + ": " + descriptor.elementDescriptors[index].serialName()
            }

            9 -> {
                // Shows the nearby road that matches the navigation notification's text.
                val statusBarNotification = c as StatusBarNotification
                val matchingLeg = p1 as List<String>
                // An empty list leaves the shown road text unchanged.
                if (matchingLeg.isNotEmpty()) {
                    val notification = statusBarNotification.notification
                    val directionsStr = notification?.extras?.get("android.text")?.toString() ?: ""
                    val validDirStr = directionsStr
                        .split("/")[0].trim()
                    val possibleStr = validDirStr
                        .replace("towards", "", true).trim()
                    // Takes the first leg that contains that text, and falls back to the last leg.
                    val item = matchingLeg
                        .firstOrNull { it.contains(possibleStr) }
                        ?: matchingLeg.lastOrNull()
                    if (item != null) {
                        NavigationIsland.nearRoadText?.text = item
                    } else {
                        NavigationIsland.nearRoadText?.text = "--"
                    }
                }
                Unit
            }

            10 -> {
                val serializer = c as AnnotatedSerializer
                val builder = p1 as DescriptorBuilder
                builder.annotations = serializer.annotations
                Unit
            }

            11 -> {
                val descr = c as GeneratedDescriptor
                val index = p1 as Int
                descr.elementNames[index] + ": " + descr.elementDescriptor(index).serialName()
            }

            12 -> {
                val triple = c as TripleValueSerializer
                val builder = p1 as DescriptorBuilder
                DescriptorBuilder.addElement(builder, "first", triple.firstSerializer.descriptor)
                DescriptorBuilder.addElement(builder, "second", triple.secondSerializer.descriptor)
                DescriptorBuilder.addElement(builder, "third", triple.thirdSerializer.descriptor)
                Unit
            }

            13 -> {
                val context = c as Context
                val progress = p1 as Int
                ProgressIsland.leftAnimation?.setAnimation(
                    AnimationSettings.selectedModel.animation(),
                )
                ProgressIsland.leftAnimation?.layoutParams?.width = 1
                ProgressIsland.percentText?.text = "0"
                ProgressIsland.iconView?.visibility =
                    if (AnimationSettings.selectedIndex == 1) View.VISIBLE else View.GONE
                // The remaining work runs later on the main thread, after these views are reset.
                Handler(Looper.getMainLooper())
                    .post(ContextTask(context, progress, 4))
                Unit
            }

            14 -> {
                val keyName = c as String
                val notification = p1 as NotificationData
                (notification.key() == keyName) && !notification.isRemoved()
            }

            15 -> {
                val activity = c as Activity
                val updateInfo = p1 as com.google.android.play.core.appupdate.a_2
                // Nothing is shown for an activity that is finishing or destroyed.
                if (!activity.isDestroyed && !activity.isFinishing) {
                    // Any exception while checking or showing the dialog is dropped, and no dialog
                    // appears.
                    try {
                        if (updateInfo.b == 2 &&
                            updateInfo.a > 40
                        ) {
                            AppUtils.showUpdateDialog(activity, updateInfo)
                        }
                    } catch (e: Exception) {
                    }
                }
                Unit
            }

            16 -> {
                val task = c as ValueProvider
                // p1 is ignored; the result is whatever task returns.
                task.invoke()
            }

            17 -> {
                val vm = c as WeatherViewModel
                val wpdInfo = p1 as WeatherDataModelVersionSave
                val currentCondition = wpdInfo.location
                val hourlyTemps = wpdInfo.hoursTemperature
                val hourly = wpdInfo.hoursTime
                val daily = wpdInfo.weather
                val currentTemp = wpdInfo.temperature
                // When temperatureFormatLive is 0 the value is kept. Otherwise it is converted
                // with F = C × 9 / 5 + 32, so 20 becomes "68°".
                val stringFormat =
                    if (vm.temperatureFormatLive.value == 0) {
                        Math.round(currentTemp).toString() + "°"
                    } else {
                        Math.round(currentTemp * 9 / 5 + 32).toString() + "°"
                    }
                val dailyWeatherCode = daily.background
                val backgrounds = daily.backgrounds
                val weatherType = daily.weatherType
                // backgrounds needs at least two entries or this throws IndexOutOfBoundsException.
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
                        if (is24Hour != use24Hour) {
                            var hours = 12
                            try {
                                if (is24Hour) {
                                    // This converts 24-hour to 12-hour time. For example, "13:00"
                                    // becomes "1PM", "00:00" becomes "12AM" and "12:00" becomes
                                    // "12PM".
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
                                    // This converts 12-hour to 24-hour time using the last two
                                    // characters. For example, "1PM" becomes "13:00", "12AM"
                                    // becomes "0:00" and "12PM" becomes "12:00". A value with
                                    // minutes, such as "1:30PM", fails to parse.
                                    val pre = currentHourStr.substring(
                                        currentHourStr.length - 2,
                                        currentHourStr.length
                                    )
                                    val addNum = if (pre == "AM") {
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
                                // An unparsable time becomes an empty string, so hourlyTimeList
                                // stays as long as hourly.
                                currentHourStr = ""
                            }
                        }
                    }
                    hourlyTimeList.add(currentHourStr)
                }
                val temperaturesList = arrayListOf<String>()
                // Each hourly temperature is rounded and converted the same way as the current
                // one.
                hourlyTemps.forEach { t ->
                    val temp = t.toDouble()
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
                // The same index reads hourly, iconList, alertList, dailyForecasts and
                // hourlyTemps, so each must be at least as long as weatherCodes. sunTimes needs
                // two entries.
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

            18 -> {
                val execute = c as ItemProvider
                // p1 must be an Int index.
                execute.itemAt(p1 as Int)
            }

            else -> {
                val model = c as AppsDataModel
                val timeModel = p1 as AppsDataModel
                // Two models match when their appKey values are equal; nothing else is compared.
                timeModel.appKey() == model.appKey()
            }
        }
}
