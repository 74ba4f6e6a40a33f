/*
 * Drives an in-app rating dialog. showRateAppDialog builds and shows the dialog, starts the
 * rating-bar check and enables the rate button after a delay. requestInAppReview runs the Play
 * review flow and falls back to the store page. State lives in this singleton: preferences is
 * replaced each time a dialog is built, and mainHandler is shared by all scheduled checks. Each
 * method catches its own exceptions, so a failure ends that method without propagating.
 */
package app.keywords

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.app.Dialog
import android.content.Context
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Handler
import android.os.Looper
import android.os.SystemClock
import android.os.UserManager
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import android.content.Intent
import androidx.core.net.toUri
import app.notch.invoke
import com.google.android.play.core.review.ReviewManagerFactory
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.MainActivity
import com.willy.ratingbar.ScaleRatingBar

object RatingPrompt {
    var lastPromptTime = 0L
    var preferences: SharedPreferences? = null
    /**
     * Read once, when the object is first initialized. elapsedRealtime counts from boot and
     * includes time spent asleep.
     */
    var startTime: Long = SystemClock.elapsedRealtime()
    val mainHandler = Handler(Looper.getMainLooper())

    fun pulseRatingBar(ratingBar: ScaleRatingBar) {
        try {
            // Each axis goes 1 to 1.2 and back to 1 over 300 ms, giving one pulse. The outer set
            // wraps a single set and adds no timing of its own.
            val scaleX = ObjectAnimator.ofFloat(ratingBar, "scaleX", 1f, 1.2f, 1f)
            val scaleY = ObjectAnimator.ofFloat(ratingBar, "scaleY", 1f, 1.2f, 1f)
            val animatorSet = AnimatorSet()
            animatorSet.playTogether(scaleX, scaleY)
            animatorSet.duration = 300
            val outerSet = AnimatorSet()
            outerSet.playTogether(animatorSet)
            outerSet.start()
        } catch (_: Exception) {
        }
    }

    fun requestInAppReview(activity: MainActivity) {
        try {
            // Only the review manager uses this context; launchReviewFlow still needs the activity
            // itself.
            val context = activity.applicationContext ?: activity
            val reviewManager = ReviewManagerFactory.create(context)
            // Opens the app's store page when the in-app review flow can't be had.
            val goToPlayStore = {
                try {
                    activity.startActivity(
                        Intent(Intent.ACTION_VIEW, "https://play.google.com/store/apps/details?id=${activity.packageName}".toUri())
                    )
                } catch (_: Exception) {
                }
            }

            try {
                // The request completes asynchronously. The store page opens only when the task
                // fails or the request call itself throws.
                reviewManager.requestReviewFlow().addOnCompleteListener { task ->
                    if (task.isSuccessful) {
                        reviewManager.launchReviewFlow(activity, task.result)
                    } else {
                        goToPlayStore.invoke()
                    }
                }
            } catch (_: Exception) {
                goToPlayStore.invoke()
            }
        } catch (_: Exception) {
        }
    }

    fun scheduleRatingCheck(ratingBar: ScaleRatingBar, delayMs: Long) {
        try {
            val currentRating = ratingBar.rating
            // Below five stars the check runs after delayMs with mode 0. At five stars it runs
            // with mode 1 after a fixed 600 ms, ignoring delayMs. For example, a rating of 4.5
            // with delayMs 0 posts mode 0 at once.
            if (currentRating < 5f) {
                mainHandler.postDelayed(RatingBarRunnable(ratingBar, 0), delayMs)
            } else {
                mainHandler.postDelayed(RatingBarRunnable(ratingBar, 1), 600L)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun showRateAppDialog(context: MainActivity) {
        try {
            val dialog = Dialog(context)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_rate_app)
            // Back presses and outside touches are ignored, so only the wired buttons close the
            // dialog.
            dialog.setCancelable(false)

            val window = dialog.window
            window?.setLayout(
                WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.WRAP_CONTENT
            )
            dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val attributes: WindowManager.LayoutParams? = window?.attributes
            attributes?.gravity = Gravity.CENTER

            window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
            // The dim amount runs from 0 (no dim) to 1 (fully dark); 0.82 darkens the content
            // behind the dialog heavily.
            window?.setDimAmount(0.82f)
            // The edited attributes are set back on the window so the centre gravity takes effect.
            window?.setAttributes(attributes)

            val userManager = context.getSystemService(Context.USER_SERVICE) as UserManager?
            preferences = if (userManager != null && userManager.isUserUnlocked) {
                context.getSharedPreferences("keyReviewManagement", Context.MODE_PRIVATE)
            } else {
                context.createDeviceProtectedStorageContext()
                    ?.getSharedPreferences("keyReviewManagement", Context.MODE_PRIVATE)
            }

            val btnRateNow = dialog.findViewById<TextView>(R.id.buttonRateNowPop)
            val btnSkip = dialog.findViewById<TextView>(R.id.buttonSkipRatePop)
            val ratingBar = dialog.findViewById<ScaleRatingBar>(R.id.scaleRateBar)
            val closeButton = dialog.findViewById<ImageView>(R.id.dismissRatePop)

            // The first rating check is posted with no delay.
            scheduleRatingCheck(ratingBar, 0L)

            // The close icon and the skip button get the same dismiss listener with mode 0.
            val viewsToDismiss = listOf<View>(closeButton, btnSkip)
            viewsToDismiss.forEach { view ->
                view.setOnClickListener(DismissClickListener(dialog, 0))
            }

            // Rate Now does nothing for the first 1800 ms, because its listener is attached only
            // then. The listener passes the bar, dialog, activity and clicked view to the imported
            // invoke.
            Handler(Looper.getMainLooper()).postDelayed(
                { btnRateNow.setOnClickListener { invoke(ratingBar, dialog, context, it) } },
                1800L
            )

            // Showing a dialog for a finishing activity can throw a BadTokenException, so the show
            // is skipped in that case.
            if (!context.isFinishing) {
                dialog.show()
            }
        } catch (_: Exception) {
        }
    }
}
