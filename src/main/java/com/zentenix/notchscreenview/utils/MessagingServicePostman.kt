/*
 * Turns Firebase Cloud Messaging data messages into system notifications that open a chosen screen
 * when tapped. onMessageReceived pulls the title, description, image URL and screen name from the
 * data map and passes them to showNotification. showNotification first builds the tap
 * PendingIntent, then posts either a plain or a big-picture notification. getScreenIntent and
 * getScreenClass share one screen-name mapping. Every notification and PendingIntent uses id 509,
 * so a new message replaces the one still shown.
 */
package com.zentenix.notchscreenview.utils

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.app.TaskStackBuilder
import android.content.Context
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.BitmapFactory

import androidx.core.app.NotificationCompat

import com.bumptech.glide.Glide
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.activity.PremiumActivity
import com.zentenix.notchscreenview.activity.SplashActivity
import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage

import ads.AdFlags

import app.keywords.AppPrefs

class MessagingServicePostman : FirebaseMessagingService() {

    /**
     * Maps a case-insensitive screen name to a launch Intent: "premium" opens MainActivity for
     * premium users and otherwise PremiumActivity with comesfrom_new=true, while null or an
     * unknown name falls back to SplashActivity.
     */
    fun getScreenIntent(context: Context?, screenName: String?): Intent {
        return when (screenName?.lowercase()) {
            "home" -> Intent(context, MainActivity::class.java)
            "premium" -> {
                try {
                    if(AppPrefs.isPremium(this)) {
                        Intent(this, MainActivity::class.java)
                    }else{
                        Intent(this, PremiumActivity::class.java).putExtra("comesfrom_new",true)
                    }
                }catch (ex:Exception){
                    // If the premium lookup throws, the user is treated as non-premium.
                    Intent(this, PremiumActivity::class.java).putExtra("comesfrom_new",true)
                }
            }

            else -> Intent(context, SplashActivity::class.java)
        }
    }

    /**
     * Mirrors getScreenIntent's mapping but returns just the class, without extras, so it can be
     * compared with the activity recorded in AdFlags.currentActivity.
     */
    fun getScreenClass(screenName: String?): Class<*> {
        return when (screenName?.lowercase()) {
            "home" -> MainActivity::class.java
            "premium" -> {
                try {
                    if(AppPrefs.isPremium(this)) {
                        MainActivity::class.java
                    }else{
                        PremiumActivity::class.java
                    }
                }catch (ex:Exception){
                    PremiumActivity::class.java
                }
            }
            else -> SplashActivity::class.java
        }
    }

    fun showNotification(title: String?, message: String?, imageUrl: String?, screenName: String?) {
        var resultPendingIntent: PendingIntent? = null
        val resultTaskStack = TaskStackBuilder.create(this)
        try {
            if (AdFlags.currentActivity != null) {
                // If the recorded activity already is the target, CLEAR_TOP with SINGLE_TOP reuses
                // that instance through onNewIntent instead of stacking a copy; this path adds no
                // comesfrom_new extra.
                val resultIntent: Intent = if (AdFlags.currentActivity!!::class.java.name != getScreenClass(screenName).name) {
                    Intent(MyAppIsland.instance?.applicationContext, getScreenClass(screenName)).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    }
                } else {
                    Intent(MyAppIsland.instance?.applicationContext, AdFlags.currentActivity?.javaClass).apply {
                        addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP or Intent.FLAG_ACTIVITY_SINGLE_TOP)
                    }
                }
                // Request code 509 with FLAG_UPDATE_CURRENT makes each later notification
                // overwrite this PendingIntent's extras instead of adding another one.
                resultPendingIntent = PendingIntent.getActivity(MyAppIsland.instance, 509, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            } else {
                // With no recorded activity, the tap builds a stack of MainActivity's declared
                // parents, then MainActivity, then the requested screen, so Back leads to
                // MainActivity; "home" puts MainActivity there twice.
                resultTaskStack.addParentStack(MainActivity::class.java)
                resultTaskStack.addNextIntent(Intent(MyAppIsland.instance, MainActivity::class.java))
                val nextIntent: Intent? = getScreenIntent(MyAppIsland.instance?.applicationContext, screenName)
                resultTaskStack.addNextIntent(nextIntent)
                resultPendingIntent = resultTaskStack.getPendingIntent(509, PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE)
            }
        }catch (ex:Exception){
            val nextIntentSplash: Intent? = getScreenIntent(MyAppIsland.instance?.applicationContext, screenName)
            resultPendingIntent = PendingIntent.getActivity(this, 509, nextIntentSplash!!.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP), PendingIntent.FLAG_MUTABLE)
        }

        try {
            val channelId = "dynamic_island_channel"

            var notificationCompat = androidx.core.app.NotificationCompat.Builder(this.applicationContext, channelId)
                .setSmallIcon(R.drawable.phonenotification)
                .apply {
                    setAutoCancel(true)
                    setContentTitle(title)
                    setContentText(message)
                    // Android vibration patterns alternate off and on durations, so this waits 1
                    // s, vibrates 1 s, waits 1 s, vibrates 1 s, then waits 1 s.
                    setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))
                    // Because every post reuses id 509, an update to a notification that is still
                    // showing stays silent instead of buzzing again.
                    setOnlyAlertOnce(true)
                    setSmallIcon(R.drawable.phonenotification)
                    setContentIntent(resultPendingIntent)
                }

            // Start the task to load the image in the background
            if (imageUrl != null) {
                val value = Glide.with(this).asBitmap().load(imageUrl)
                val futureTarget = value.submit()
                // The image is downloaded and decoded on the calling thread, which blocks until it
                // finishes; any failure yields a null bitmap and the notification is still posted,
                // just without a picture.
                val bitmap = try {
                    java.net.URL(imageUrl).openStream().use { BitmapFactory.decodeStream(it) }
                } catch (e: Exception) {
                    e.printStackTrace()
                    null
                }

                // create style with the downloaded bitmap
                val bigPictureBuilder = NotificationCompat.Builder(this.applicationContext, channelId)
                    .setSmallIcon(R.drawable.phonenotification)
                    .apply {
                        setAutoCancel(true)
                        setContentTitle(title)
                        setContentText(message)
                        setLargeIcon(bitmap)
                        // bigLargeIcon(null) hides the large icon while the notification is
                        // expanded, so the thumbnail appears only in collapsed form and the big
                        // picture takes its place.
                        val style = NotificationCompat.BigPictureStyle().bigPicture(bitmap).bigLargeIcon(null as Bitmap?)
                        setStyle(style)
                        setVibrate(longArrayOf(1000, 1000, 1000, 1000, 1000))
                        setOnlyAlertOnce(true)
                        setSmallIcon(R.drawable.phonenotification)
                        setContentIntent(resultPendingIntent)
                        setFullScreenIntent(null, true)
                    }

                this@MessagingServicePostman.let { Glide.with(it).clear(futureTarget) }

                // Creating the channel before every post ensures it exists for the first message;
                // recreating an existing id leaves the user's channel settings intact.
                val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                var mChannel = NotificationChannel(channelId, "zentenix", NotificationManager.IMPORTANCE_HIGH)
                notificationManager?.createNotificationChannel(mChannel)
                notificationManager?.notify(509, bigPictureBuilder.build())
            } else {
                val notificationManager =
                    getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager?
                val mChannel = NotificationChannel(channelId, "zentenix", NotificationManager.IMPORTANCE_HIGH)
                notificationManager?.createNotificationChannel(mChannel)
                notificationManager?.notify(509, notificationCompat.build())
            }
        } catch (ex: Exception) {

        }
    }

    /**
     * Reads only the data payload. A missing title or description gets a fixed default, a missing
     * image gives a text-only notification, and a missing screen_name opens SplashActivity;
     * exceptions escaping showNotification are swallowed here.
     */
    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        try {
            showNotification(remoteMessage.data["title"] ?: "Dynamic Island", remoteMessage.data["description"] ?: "Experience dynamic notch for better look.", remoteMessage.data["image"], remoteMessage.data["screen_name"])
        }catch (ex:Exception){

        }
    }

    override fun onNewToken(token: String) {
        super.onNewToken(token)
    }
}
