/*
 * Handles a scheduled call-back reminder broadcast. It reads the phone, message, name, id,
 * duration and time extras and posts a high-priority notification whose tap opens
 * CallEndSummaryScreen for that contact. It then removes the stored reminder through
 * CallReminderStore. The work runs under goAsync, and the pending result is finished on every exit
 * path.
 */
package com.zentenix.notchscreenview.callendservices

import aaaaaaaaaaaaaaaaa.CallReminderStore
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import androidx.core.app.NotificationCompat
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.CallEndSummaryScreen

class ReminderSmsReceiver : BroadcastReceiver() {

    override fun onReceive(context: Context, intent: Intent?) {
        // A null intent returns before goAsync, so there is no pending result to finish.
        val safeIntent = intent ?: return

        // Keeps the broadcast alive while the notification is built; the finally block below
        // releases it even on the early return for an empty message.
        val pendingResult = goAsync()

        try {
            val appCtx = context.applicationContext

            val phone = safeIntent.getStringExtra("extra_phone")
                .orEmpty()

            val message = safeIntent.getStringExtra("extra_message")
                .orEmpty()

            val name = safeIntent.getStringExtra("extra_name")
                .orEmpty()

            // A missing id gives -1, which the notification code clamps to 0 for both the request
            // code and the notification id.
            val alarmId = safeIntent.getIntExtra("extra_id", -1)

            val duration = safeIntent.getStringExtra("extra_call_duration")
                .orEmpty()

            val time = safeIntent.getStringExtra("extra_call_time")
                .orEmpty()

            // Without a message, nothing is shown and the stored reminder is kept.
            if (message.isEmpty()) return

            showReminderNotification(
                context = appCtx,
                phone = phone,
                message = message,
                name = name,
                id = alarmId,
                duration = duration,
                time = time

            )

            // The reminder is removed only after the notification is posted, and only when both
            // the id and the phone are usable.
            if (alarmId >= 0 && phone.isNotEmpty()) {
                CallReminderStore.removeReminder(appCtx, phone, alarmId)
            }

        } finally {
            pendingResult.finish()
        }
    }

    fun showReminderNotification(
        context: Context,
        phone: String,
        message: String,
        name: String,
        id: Int,
        duration: String,
        time: String
    ) {
        val manager = context.getSystemService(
            Context.NOTIFICATION_SERVICE
        ) as NotificationManager

        // Creating a channel that already exists with this id leaves its importance and sound as
        // they were first set, so changes here reach only fresh installs.
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Reminders",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Personal call-back reminders"
            enableVibration(true)
            setSound(
                android.media.RingtoneManager
                    .getDefaultUri(
                        android.media.RingtoneManager.TYPE_NOTIFICATION
                    ),
                null
            )
        }

        manager.createNotificationChannel(channel)

        val i = CallEndSummaryScreen.newIntentQuick(
            context,
            name,
            phone,
            duration
        ).apply {

            // The tap starts a new task if needed and reuses an existing CallEndSummaryScreen at
            // the top instead of stacking another one.
            flags =
                Intent.FLAG_ACTIVITY_NEW_TASK or
                        Intent.FLAG_ACTIVITY_CLEAR_TOP or
                        Intent.FLAG_ACTIVITY_SINGLE_TOP
        }

        val piFlags = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE

        // The request code comes from the reminder id, so each reminder gets its own
        // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras of an earlier one with the same
        // code.
        val pi = PendingIntent.getActivity(context, id.coerceAtLeast(0), i, piFlags)

        // The label uses the trimmed name, then the phone. For example, a blank name with a phone
        // number gives "Reminder · " followed by the number, and a blank name with no phone gives
        // plain "Reminder".
        val displayLabel =
            name.trim().ifEmpty { null }
                ?: phone.ifEmpty { null }
        val contentTitle =
            if (displayLabel.isNullOrEmpty()) "Reminder" else "Reminder · $displayLabel"
        // If the app icon resolves to 0 or its lookup throws, the platform alarm icon is used
        // instead.
        val iconRes =
            try {
                R.drawable.ic_reminder.takeIf { it != 0 }
                    ?: android.R.drawable.ic_lock_idle_alarm
            } catch (e: Exception) {
                android.R.drawable.ic_lock_idle_alarm
            }

        val notification =
            NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(iconRes)
                .setContentTitle(contentTitle)
                .setContentText(message)
                .setStyle(NotificationCompat.BigTextStyle().bigText(message))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setCategory(NotificationCompat.CATEGORY_REMINDER)
                .setVisibility(NotificationCompat.VISIBILITY_PUBLIC)
                .setAutoCancel(true)
                .setContentIntent(pi)
                .setSound(
                    android.media.RingtoneManager.getDefaultUri(
                        android.media.RingtoneManager.TYPE_NOTIFICATION
                    )
                )
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .build()

        // The offset keeps these notification ids in their own range. For example, reminder id 5
        // posts as 10005, while ids -1 and 0 both post as 10000 and replace each other.
        manager.notify(id.coerceAtLeast(0) + 10_000, notification)
    }

    companion object {
        /**
         * The channel shared by all reminder notifications and referenced by both the channel
         * setup and the builder.
         */
        private const val CHANNEL_ID = "call_end_reminders"
    }
}
