/*
 * Lets the user pick a star rating, type feedback, and then either email it or share it as text.
 * Each rating change swaps the emoji animation and label and stores the whole-number rating in
 * `rating`. `submitFeedback` later reads that value for the mail body. The submit button scales
 * down while pressed and fires its click itself when the finger lifts. The views are lazy lookups,
 * so they only resolve after `setContentView` in onCreate.
 */
package com.zentenix.notchscreenview.activity

import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.WindowInsetsController
import android.view.WindowManager
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.activity.enableEdgeToEdge
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import androidx.core.view.updatePadding
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.languageutils.MyUtils
import com.willy.ratingbar.BaseRatingBar

class FeedbackActivity : BaseActivity() {

    /**
     * Starts at 5, which is the value the mail body reports if the rating bar never fires a
     * change.
     */
    var rating = 5

    /**
     * Each lazy lookup runs once, on first access, and must not be touched before
     * `setContentView`.
     */
    private val submitLayout: LinearLayout by lazy { findViewById(R.id.submit_layout) }
    val feedbackInput: EditText by lazy { findViewById(R.id.feedback_input) }
    private val shareView: TextView by lazy { findViewById(R.id.share_tv) }
    private val ratingBar: BaseRatingBar by lazy { findViewById(R.id.rating_bar) }
    val emojiView: LottieAnimationView by lazy { findViewById(R.id.emoji_view) }
    val ratingLabel: TextView by lazy { findViewById(R.id.rating_label) }

    /**
     * Stores the rating, then picks the emoji animation and localized label for it. Any exception
     * is swallowed, so a failed animation load leaves the previous emoji showing.
     */
    fun onRatingChanged(value: Float) {
        // Fractions are truncated: 3.5 becomes 3 ("okay"). A value of 0 or above 5 takes the else
        // branch and shows the 1-star "poor" look, while `rating` still holds the raw truncated
        // number.
        val newRating = value.toInt()
        try {
            rating = newRating
            when (newRating) {
                1 -> {
                    emojiView.setAnimation(R.raw.emoji_1)
                    ratingLabel.text = MyUtils.getRealStringFromOtherLanguage(this, R.string.poor)
                }

                2 -> {
                    emojiView.setAnimation(R.raw.emoji_2)
                    ratingLabel.text = MyUtils.getRealStringFromOtherLanguage(this, R.string.bad)
                }

                3 -> {
                    emojiView.setAnimation(R.raw.emoji_3)
                    ratingLabel.text = MyUtils.getRealStringFromOtherLanguage(this, R.string.okay)
                }

                4 -> {
                    emojiView.setAnimation(R.raw.emoji_4_update)
                    ratingLabel.text = MyUtils.getRealStringFromOtherLanguage(this, R.string.good)
                }

                5 -> {
                    emojiView.setAnimation(R.raw.emoji_5)
                    ratingLabel.text = MyUtils.getRealStringFromOtherLanguage(this, R.string.excellent)
                }

                else -> {
                    emojiView.setAnimation(R.raw.emoji_1)
                    ratingLabel.text = MyUtils.getRealStringFromOtherLanguage(this, R.string.poor)
                }
            }
            // Plays whichever animation was just set. Without this call, the new emoji would show
            // only its first frame.
            emojiView.playAnimation()
        } catch (e: Exception) {
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The layout must be set before any lazy view property is read.
        setContentView(R.layout.activity_feedback)
        enableEdgeToEdge()
        try {
            window?.let { w ->
                try {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        w.insetsController?.let { controller ->
                            controller.setSystemBarsAppearance(
                                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                                WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                            )
                        }
                    } else {
                        @Suppress("DEPRECATION")
                        val flags = (View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                                View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR)
                        w.decorView.systemUiVisibility = w.decorView.systemUiVisibility or flags
                    }
                } catch (e: WindowManager.BadTokenException) {
                    // Ignored
                } catch (e: NullPointerException) {
                    // Ignored
                }
            }
        } catch (e: Exception) {
        }
        // The screen draws edge-to-edge, so the root is padded by the system-bar insets and the
        // insets are passed on unconsumed.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById(R.id.main)) { view, inset ->
            val systemBars = inset.getInsets(WindowInsetsCompat.Type.systemBars())
            view.updatePadding(systemBars.left, systemBars.top, systemBars.right, systemBars.bottom)
            inset
        }

        // Submit on click
        submitLayout.setOnClickListener {
            submitFeedback()
        }
        // Submit Touch Visual Feedback
        submitLayout.setOnTouchListener { v: View, event: MotionEvent ->
            when (event.action) {
                // Returning true on press keeps the rest of this gesture coming to the listener.
                MotionEvent.ACTION_DOWN -> {
                    v.animate().scaleX(0.95f).scaleY(0.95f).alpha(0.9f).setDuration(100).start()
                    true
                }

                // Cancel only restores the scale and alpha, while lift also triggers the click.
                MotionEvent.ACTION_UP, MotionEvent.ACTION_CANCEL -> {
                    v.animate().scaleX(1f).scaleY(1f).alpha(1f).setDuration(100).start()
                    // The press was consumed above, so the view never entered its pressed state.
                    // This explicit `performClick` is what runs the click listener and
                    // `submitFeedback`.
                    if (event.action == MotionEvent.ACTION_UP) v.performClick()
                    false
                }

                else -> false
            }
        }
        // Set the hint
        feedbackInput.hint = MyUtils.getRealStringFromOtherLanguage(this, R.string.feedback_prompt)
        // Share Logic
        val appName = getString(R.string.app_name)
        // The app name is read once in onCreate and captured here, and it serves as both the share
        // subject and the chooser title.
        shareView.setOnClickListener {
            shareFeedback(
                appName = appName,
            )
        }

        // Handle rating change
        ratingBar.setOnRatingChangeListener { _, newRating, _ ->
            onRatingChanged(newRating)
        }
    }

    /**
     * Mails the typed feedback with the rating and device details (Gmail when installed, else a
     * chooser of mail apps).
     */
    private fun submitFeedback() {
        // Blank input becomes an empty string, so the body can contain only the rating and device
        // lines.
        val text = feedbackInput.text?.toString()?.trim() ?: ""
        // With "Great" typed and a rating of 4, the body reads "Great", a blank line, "Rating:
        // 4/5", then the manufacturer and model line and the OS release line.
        val body = StringBuilder(text)
            .append("\n\nRating: ").append(rating).append("/5\n")
            .append("Phone Model: ").append(android.os.Build.MANUFACTURER).append(" ").append(android.os.Build.MODEL).append(" \n")
            .append("OS Version: ").append(android.os.Build.VERSION.RELEASE).append(" \n")
            .toString()
        // SENDTO with a bare "mailto:" URI limits the receivers to mail handlers. The recipient
        // and subject travel as extras.
        val intent = android.content.Intent(android.content.Intent.ACTION_SENDTO).apply {
            data = android.net.Uri.parse("mailto:")
            putExtra(android.content.Intent.EXTRA_EMAIL, arrayOf("feedback@support.example"))
            putExtra(android.content.Intent.EXTRA_SUBJECT, getString(R.string.app_name) + " Feedback")
            putExtra(android.content.Intent.EXTRA_TEXT, body)
        }
        // This is a copy of the mail intent with a package pinned, so the unpinned original is
        // still available for the chooser fallback.
        val gmail = android.content.Intent(intent).apply { setPackage("com.google.android.gm") }
        try {
            // A null result means the pinned app cannot take the intent, so the chooser is shown
            // instead.
            if (gmail.resolveActivity(packageManager) != null) {
                startActivity(gmail)
            } else {
                startActivity(android.content.Intent.createChooser(intent, "Send feedback via"))
            }
        } catch (e: Exception) {
            // Any failure from either start path, such as no mail handler at all, ends up here.
            android.widget.Toast.makeText(this, "No default email app found!", android.widget.Toast.LENGTH_SHORT).show()
        }
    }

    /** Shares the typed feedback as plain text. */
    private fun shareFeedback(appName: String) {
        try {
            // The raw text is sent without trimming and without the rating or device details that
            // the mail body includes.
            val intent = android.content.Intent(android.content.Intent.ACTION_SEND).apply {
                type = "text/plain"
                putExtra(android.content.Intent.EXTRA_SUBJECT, appName)
                putExtra(android.content.Intent.EXTRA_TEXT, feedbackInput.text?.toString() ?: "")
            }
            startActivity(android.content.Intent.createChooser(intent, appName))
        } catch (_: Exception) {
        }
    }
}
