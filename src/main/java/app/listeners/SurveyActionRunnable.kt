/*
 * Runs one of three UI steps for the survey screen, chosen by action. Action 0 resets the survey:
 * it nulls the stored answers, rebinds seven option rows with the report-issue string and colours,
 * sets every star row back to zero and clears the issue text, then shows a non-cancelable thanks
 * dialog. Action 1 posts action 2 onto the scroll view's queue. Action 2 then animates the scroll
 * view to the bottom edge of the rating card.
 */
package app.listeners

import android.animation.ValueAnimator
import android.app.Dialog
import android.graphics.Color
import android.graphics.Rect
import android.graphics.drawable.ColorDrawable
import android.view.Gravity
import android.view.View
import android.view.Window
import android.view.WindowManager
import android.widget.ImageView
import android.widget.TextView
import app.keywords.DismissClickListener
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.SurveyActivity

class SurveyActionRunnable(private val activity: SurveyActivity, private val action: Int) :
    Runnable {

    override fun run() {
        when (action) {
            0 -> {
                // Each field set to null is followed by a bindOptionView call for one option row.
                // All seven calls pass the same string, colours and View.GONE, and only the views
                // differ.
                try {
                    activity.surveyId = null
                    SurveyActivity.bindOptionView(
                        activity,
                        R.string.report_issue,
                        R.color.blue,
                        R.color.blue03,
                        View.GONE,
                        activity.titleText,
                        activity.descriptionText,
                        activity.firstOptionLayout
                    )
                    activity.reportReason = null
                    SurveyActivity.bindOptionView(
                        activity,
                        R.string.report_issue,
                        R.color.blue,
                        R.color.blue03,
                        View.GONE,
                        activity.subtitleText,
                        activity.questionOneText,
                        activity.secondOptionLayout
                    )
                    activity.surveyName = null
                    SurveyActivity.bindOptionView(
                        activity,
                        R.string.report_issue,
                        R.color.blue,
                        R.color.blue03,
                        View.GONE,
                        activity.closeButton,
                        activity.questionTwoText,
                        activity.thirdOptionLayout
                    )
                    activity.issueText = null
                    SurveyActivity.bindOptionView(
                        activity,
                        R.string.report_issue,
                        R.color.blue,
                        R.color.blue03,
                        View.GONE,
                        activity.submitButton,
                        activity.questionThreeText,
                        activity.fourthOptionLayout
                    )
                    activity.userFeedback = null
                    SurveyActivity.bindOptionView(
                        activity,
                        R.string.report_issue,
                        R.color.blue,
                        R.color.blue03,
                        View.GONE,
                        activity.cancelButton,
                        activity.questionFourText,
                        activity.fifthOptionLayout
                    )
                    activity.deviceInfo = null
                    SurveyActivity.bindOptionView(
                        activity,
                        R.string.report_issue,
                        R.color.blue,
                        R.color.blue03,
                        View.GONE,
                        activity.thanksText,
                        activity.questionFiveText,
                        activity.sixthOptionLayout
                    )
                    activity.appVersion = null
                    SurveyActivity.bindOptionView(
                        activity,
                        R.string.report_issue,
                        R.color.blue,
                        R.color.blue03,
                        View.GONE,
                        activity.progressBar,
                        activity.questionSixText,
                        activity.seventhOptionLayout
                    )
                    // The lambda runs once per star in the row, each time zeroing the counter and
                    // redrawing the whole row at zero. A null or empty row skips both steps and
                    // leaves that counter unchanged.
                    activity.questionStars1?.forEachIndexed { _, _ ->
                        activity.currentQuestion = 0
                        SurveyActivity.updateStarImages(0, activity.questionStars1)
                    }
                    activity.questionStars2?.forEachIndexed { _, _ ->
                        activity.selectedStars = 0
                        SurveyActivity.updateStarImages(0, activity.questionStars2)
                    }
                    activity.questionStars3?.forEachIndexed { _, _ ->
                        activity.selectedIndex = 0
                        SurveyActivity.updateStarImages(0, activity.questionStars3)
                    }
                    activity.questionStars4?.forEachIndexed { _, _ ->
                        activity.questionCount = 0
                        SurveyActivity.updateStarImages(0, activity.questionStars4)
                    }
                    activity.questionStars5?.forEachIndexed { _, _ ->
                        activity.answerCount = 0
                        SurveyActivity.updateStarImages(0, activity.questionStars5)
                    }
                    activity.questionStars6?.forEachIndexed { _, _ ->
                        activity.pageIndex = 0
                        SurveyActivity.updateStarImages(0, activity.questionStars6)
                    }
                    activity.questionStars7?.forEachIndexed { _, _ ->
                        activity.submitAttempts = 0
                        SurveyActivity.updateStarImages(0, activity.questionStars7)
                    }
                    activity.issueEditText.setText("")
                } catch (e: Exception) { /* No-op */
                }
                // This is a separate try block, so an exception swallowed during the reset above
                // still lets the thanks dialog be built and shown.
                try {
                    val dialog: Dialog = Dialog(activity)
                    dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
                    dialog.setContentView(R.layout.dialog_thanks_feedback)
                    dialog.setCancelable(false)
                    val window: Window? = dialog.window
                    // The window is full width with height from its content. The transparent
                    // background means only the inflated layout is drawn, over a screen dimmed by
                    // FLAG_DIM_BEHIND at 0.82.
                    window?.setLayout(
                        WindowManager.LayoutParams.MATCH_PARENT,
                        WindowManager.LayoutParams.WRAP_CONTENT
                    )
                    dialog.window?.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
                    // Gravity is changed on the attributes object and is written back to the
                    // window after the dim settings.
                    val attributes: WindowManager.LayoutParams? = window?.attributes
                    attributes?.gravity = Gravity.CENTER
                    window?.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
                    window?.setDimAmount(0.82F)
                    window?.attributes = attributes
                    val iv_pop_dismiss: ImageView = dialog.findViewById(R.id.dismissPop)
                    val tv_pop_continue: TextView = dialog.findViewById(R.id.buttonContinuePop)
                    // Because of setCancelable(false), back presses and outside taps do not close
                    // the dialog, so these two click listeners are what the user acts on.
                    iv_pop_dismiss.setOnClickListener(DismissClickListener(dialog, 3))
                    tv_pop_continue.setOnClickListener(SurveyClickListener(activity, 9))
                    // Showing a dialog for a finishing activity can fail because its window is
                    // going away, so show is skipped then. Both paths return and end run.
                    if (!activity.isFinishing) {
                        dialog.show()
                        return
                    } else {
                        return
                    }
                } catch (e: Exception) { /* No-op */
                }
            }

            1 -> {
                // Posting defers action 2 until the scroll view's queue runs it, after the current
                // pass. This lets the rating card's position be read once pending layout has been
                // done.
                activity.scrollView.post(SurveyActionRunnable(activity, 2))
            }

            else -> {
                // Gets the rating card's bounds in its own coordinates, then converts them into
                // the scroll view's content coordinates. The result is that bottom is the card's
                // bottom edge measured from the top of the scrolled content.
                val scrollViewRect: Rect = Rect()
                activity.ratingCard.getDrawingRect(scrollViewRect)
                activity.scrollView.offsetDescendantRectToMyCoords(
                    activity.ratingCard,
                    scrollViewRect
                )
                val currentScrollY: Int = activity.scrollView.scrollY
                val targetScrollY: Int = scrollViewRect.bottom
                // A scrollY equal to bottom brings the card's bottom edge to the top of the
                // viewport. For example, a current value of 0 and a bottom of 1200 animate from 0
                // to 1200 over 700 ms. When the two values are equal, no animator is started.
                if (targetScrollY != currentScrollY) {
                    ValueAnimator.ofInt(
                        currentScrollY,
                        targetScrollY
                    ).apply {
                        duration = 700
                        addUpdateListener(
                            com.airbnb.lottie.v_2(activity, 9)
                        )
                        start()
                    }
                }
            }
        }
    }

}
