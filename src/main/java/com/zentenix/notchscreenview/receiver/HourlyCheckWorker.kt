/*
 * A WorkManager job that calls hourlyTimerWakeUp on MyAccesibilityService when the service reports
 * it is running. Exceptions are swallowed and the job still reports success, so it is not retried.
 */
package com.zentenix.notchscreenview.receiver

import android.content.Context
import androidx.work.Worker
import androidx.work.WorkerParameters
import com.zentenix.notchscreenview.service.MyAccesibilityService

class HourlyCheckWorker(context: Context, workerParams: WorkerParameters) : Worker(context, workerParams) {
    override fun doWork(): Result {
        try {
            if (MyAccesibilityService.isServiceRunning()) {
                MyAccesibilityService.hourlyTimerWakeUp()
            }
        } catch (_: Exception) {
        }
        return Result.success()
    }
}
