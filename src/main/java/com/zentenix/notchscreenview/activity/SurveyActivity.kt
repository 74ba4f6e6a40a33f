/*
 * Runs a survey screen with seven five-star rating rows, seven option rows, a rating card and a
 * submit row. onCreate gathers each row's stars into a list and attaches click handlers. A star
 * tap stores a 1-based count in that row's Int field and repaints the row through
 * updateStarImages. Option, card and submit taps go to SurveyClickListener with codes 0 to 8.
 * showReportDialog collects free text into one of the String fields, chosen by the dialog's title
 * resource. All answers live only in this activity's fields; buildStarString turns a count into
 * text.
 */
package com.zentenix.notchscreenview.activity

import config.AdConfig
import android.app.Dialog
import android.content.Context
import android.os.Build
import android.os.Bundle
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import android.view.inputmethod.InputMethodManager
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.cardview.widget.CardView
import androidx.core.widget.NestedScrollView
import com.bumptech.glide.d_2
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.languageutils.MyLanguageTextView
import edgetoedge.EdgeToEdgeHelper
import localization.LanguageResolver
import androidx.core.view.ViewCompat
import app.listeners.SurveyClickListener

/**
 * All answers are plain public fields that start at 0 or null in each new instance;
 * savedInstanceState is only passed to super, so a recreated activity starts with no answers.
 */
class SurveyActivity : BaseActivity() {

    /**
     * Every view field below calls findViewById on the activity layout, so it can only be read
     * after setContentView; onCreate reads them only after that call.
     */
    val firstOptionLayout: LinearLayout by d_2.E { findViewById(R.id.firstOptionLayout) }
    val secondOptionLayout: LinearLayout by d_2.E { findViewById(R.id.secondOptionLayout) }
    val thirdOptionLayout: LinearLayout by d_2.E { findViewById(R.id.thirdOptionLayout) }
    val fourthOptionLayout: LinearLayout by d_2.E { findViewById(R.id.fourthOptionLayout) }
    val fifthOptionLayout: LinearLayout by d_2.E { findViewById(R.id.fifthOptionLayout) }
    val sixthOptionLayout: LinearLayout by d_2.E { findViewById(R.id.sixthOptionLayout) }
    val seventhOptionLayout: LinearLayout by d_2.E { findViewById(R.id.seventhOptionLayout) }
    val submitLayout: LinearLayout by d_2.E { findViewById(R.id.submitLayout) }
    val ratingCard: CardView by d_2.E { findViewById(R.id.rate_us_card) }
    val scrollView: NestedScrollView by d_2.E { findViewById(R.id.scrollView) }
    val issueEditText: EditText by d_2.E { findViewById(R.id.issueEditText) }
    val titleText: MyLanguageTextView by d_2.E { findViewById(R.id.title_text) }
    val subtitleText: MyLanguageTextView by d_2.E { findViewById(R.id.tv_what_happened) }
    val closeButton: MyLanguageTextView by d_2.E { findViewById(R.id.clsTxt) }
    val submitButton: MyLanguageTextView by d_2.E { findViewById(R.id.btn_submit) }
    val cancelButton: MyLanguageTextView by d_2.E { findViewById(R.id.btn_cancel) }
    val thanksText: MyLanguageTextView by d_2.E { findViewById(R.id.txtThanks) }
    val progressBar: LinearLayout by d_2.E { findViewById(R.id.pr) }

    // Description text
    val descriptionText: MyLanguageTextView by d_2.E { findViewById(R.id.txtDescription) }

    // Question text views
    val questionOneText: MyLanguageTextView by d_2.E { findViewById(R.id.questionOneText) }
    val questionTwoText: MyLanguageTextView by d_2.E { findViewById(R.id.questionTwoText) }
    val questionThreeText: MyLanguageTextView by d_2.E { findViewById(R.id.questionThreeText) }
    val questionFourText: MyLanguageTextView by d_2.E { findViewById(R.id.questionFourText) }
    val questionFiveText: MyLanguageTextView by d_2.E { findViewById(R.id.questionFiveText) }
    val questionSixText: MyLanguageTextView by d_2.E { findViewById(R.id.questionSixText) }

    // Star ImageViews for Question 1
    val questionOneStar1: ImageView by d_2.E { findViewById(R.id.questionOneStar1) }
    val questionOneStar2: ImageView by d_2.E { findViewById(R.id.questionOneStar2) }
    val questionOneStar3: ImageView by d_2.E { findViewById(R.id.questionOneStar3) }
    val questionOneStar4: ImageView by d_2.E { findViewById(R.id.questionOneStar4) }
    val questionOneStar5: ImageView by d_2.E { findViewById(R.id.questionOneStar5) }

    // Star ImageViews for Question 2
    val questionTwoStar1: ImageView by d_2.E { findViewById(R.id.questionTwoStar1) }
    val questionTwoStar2: ImageView by d_2.E { findViewById(R.id.questionTwoStar2) }
    val questionTwoStar3: ImageView by d_2.E { findViewById(R.id.questionTwoStar3) }
    val questionTwoStar4: ImageView by d_2.E { findViewById(R.id.questionTwoStar4) }
    val questionTwoStar5: ImageView by d_2.E { findViewById(R.id.questionTwoStar5) }

    // Star ImageViews for Question 3
    val questionThreeStar1: ImageView by d_2.E { findViewById(R.id.questionThreeStar1) }
    val questionThreeStar2: ImageView by d_2.E { findViewById(R.id.questionThreeStar2) }
    val questionThreeStar3: ImageView by d_2.E { findViewById(R.id.questionThreeStar3) }
    val questionThreeStar4: ImageView by d_2.E { findViewById(R.id.questionThreeStar4) }
    val questionThreeStar5: ImageView by d_2.E { findViewById(R.id.questionThreeStar5) }

    // Star ImageViews for Question 4
    val questionFourStar1: ImageView by d_2.E { findViewById(R.id.questionFourStar1) }
    val questionFourStar2: ImageView by d_2.E { findViewById(R.id.questionFourStar2) }
    val questionFourStar3: ImageView by d_2.E { findViewById(R.id.questionFourStar3) }
    val questionFourStar4: ImageView by d_2.E { findViewById(R.id.questionFourStar4) }
    val questionFourStar5: ImageView by d_2.E { findViewById(R.id.questionFourStar5) }

    // Star ImageViews for Question 5
    val questionFiveStar1: ImageView by d_2.E { findViewById(R.id.questionFiveStar1) }
    val questionFiveStar2: ImageView by d_2.E { findViewById(R.id.questionFiveStar2) }
    val questionFiveStar3: ImageView by d_2.E { findViewById(R.id.questionFiveStar3) }
    val questionFiveStar4: ImageView by d_2.E { findViewById(R.id.questionFiveStar4) }
    val questionFiveStar5: ImageView by d_2.E { findViewById(R.id.questionFiveStar5) }

    // Star ImageViews for Question 6
    val questionSixStar1: ImageView by d_2.E { findViewById(R.id.questionSixStar1) }
    val questionSixStar2: ImageView by d_2.E { findViewById(R.id.questionSixStar2) }
    val questionSixStar3: ImageView by d_2.E { findViewById(R.id.questionSixStar3) }
    val questionSixStar4: ImageView by d_2.E { findViewById(R.id.questionSixStar4) }
    val questionSixStar5: ImageView by d_2.E { findViewById(R.id.questionSixStar5) }

    // Star ImageViews for Question 7
    val questionSevenStar1: ImageView by d_2.E { findViewById(R.id.questionSevenStar1) }
    val questionSevenStar2: ImageView by d_2.E { findViewById(R.id.questionSevenStar2) }
    val questionSevenStar3: ImageView by d_2.E { findViewById(R.id.questionSevenStar3) }
    val questionSevenStar4: ImageView by d_2.E { findViewById(R.id.questionSevenStar4) }
    val questionSevenStar5: ImageView by d_2.E { findViewById(R.id.questionSevenStar5) }

    // Lists of star ImageViews for each question
    var questionStars1: List<ImageView>? = null
    var questionStars2: List<ImageView>? = null
    var questionStars3: List<ImageView>? = null
    var questionStars4: List<ImageView>? = null
    var questionStars5: List<ImageView>? = null
    var questionStars6: List<ImageView>? = null
    var questionStars7: List<ImageView>? = null

    /**
     * Each field from here to submitAttempts holds one star row's count: 0 means not rated,
     * otherwise 1 to 5. currentQuestion is row 1, selectedStars row 2, selectedIndex row 3,
     * questionCount row 4, answerCount row 5, pageIndex row 6 and submitAttempts row 7.
     */
    var currentQuestion = 0
    var selectedStars = DEFAULT_RATING

    var selectedIndex = 0

    var questionCount = 0
    var answerCount = 0
    var pageIndex = 0
    var submitAttempts = 0

    /**
     * showReportDialog fills these from the dialog title: calls_survey sets surveyId,
     * notification_survey reportReason, music_player_survey surveyName, charging_notch_survey or
     * help_us_to_improve issueText, and any other title userFeedback. Null means that dialog was
     * never submitted with text.
     */
    var surveyId: String? = null
    var reportReason: String? = null
    var surveyName: String? = null
    var issueText: String? = null
    var userFeedback: String? = null

    /**
     * Only showReportDialog fills these two, from free text: customization_survey sets deviceInfo
     * and ease_of_use_survey sets appVersion; nothing here reads them from the device.
     */
    var deviceInfo: String? = null
    var appVersion: String? = null

    companion object {
        /**
         * Starting value of the second row's count; 0 means no star chosen.
         */
        const val DEFAULT_RATING = 0

        /**
         * Styles one option row in a fixed order: localized text, text color, background tint,
         * then arrow visibility. If textView is not a TextView, the first two steps are skipped
         * silently. Any exception, such as a bad resource id, stops the remaining steps and is
         * swallowed, leaving the row partly updated.
         */
        fun bindOptionView(
            context: Context,
            stringRes: Int,
            colorRes: Int,
            backgroundRes: Int,
            arrowVisibility: Int,
            textView: android.view.View,
            arrowView: android.view.View,
            layout: LinearLayout
        ) {
            try {
                (textView as? android.widget.TextView)?.text = LanguageResolver.getString(context, stringRes)
                (textView as? android.widget.TextView)?.setTextColor(context.resources.getColor(colorRes))
                layout.backgroundTintList = context.resources.getColorStateList(backgroundRes)
                arrowView.visibility = arrowVisibility
            } catch (_: Exception) {
            }
        }

        /**
         * Fills stars from the left. With selectedCount 3, indices 0, 1 and 2 get the selected
         * drawable and 3 and 4 the unselected one. A count of 0 clears the row, any count of 5 or
         * more fills it, and a null list does nothing.
         */
        fun updateStarImages(selectedCount: Int, stars: List<ImageView>?) {
            try {
                stars?.forEachIndexed { index, imageView ->
                    imageView.setImageResource(
                        if (index < selectedCount) R.drawable.ic_selected_survey_start else R.drawable.ic_unselected_survey_start
                    )
                }
            } catch (_: Exception) {
            }
        }

        /**
         * Turns a count into text: 0 gives "0" and 3 gives three star characters. A negative count
         * makes repeat throw IllegalArgumentException, which is not caught here.
         */
        fun buildStarString(count: Int): String {
            return if (count == 0) "0" else "⭐".repeat(count)
        }

        /**
         * Hides the keyboard with the token of the dialog window's decor view before dismissing,
         * so the token is read while the window still exists. If the input service is null, only
         * the hide is skipped and the dialog is still dismissed.
         */
        fun hideKeyboardAndDismiss(context: Context, dialog: Dialog) {
            try {
                androidx.core.content.ContextCompat.getSystemService(context, InputMethodManager::class.java)?.hideSoftInputFromWindow(dialog.window?.decorView?.windowToken,
                    0
                )
                dialog.dismiss()
            } catch (_: Exception) {
            }
        }
    }

    /**
     * Steps run in order: the layout is set before EdgeToEdgeHelper runs or any view field is
     * read, and each star list is built before the listeners that iterate over it.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_survey)
        EdgeToEdgeHelper.enable(this)
        // Asks for dark status and navigation bar icons. API 30 and up uses
        // WindowInsetsController; older versions OR the deprecated flags into the current ones, so
        // other flags stay set. A failure only leaves the default bar look.
        try {
            val window: Window? = window
            if (window != null) {
                try {
                    if (Build.VERSION.SDK_INT >= 30) {
                        window.insetsController?.let {
                            it.setSystemBarsAppearance(android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
                        }
                    } else {
                        @Suppress("DEPRECATION")
                        window.decorView.systemUiVisibility = window.decorView.systemUiVisibility or
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    }
                } catch (_: WindowManager.BadTokenException) {
                } catch (_: NullPointerException) {
                }
            }
        } catch (_: Exception) {
        }
        // Returns the insets unchanged and applies no padding, so this listener does not shift the
        // root view for the system bars.
        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById(R.id.main)
        ) { _, insets ->
            insets
        }
        questionStars1 = listOf(
            questionOneStar1, questionOneStar2, questionOneStar3, questionOneStar4, questionOneStar5
        )
        questionStars2 = listOf(
            questionTwoStar1, questionTwoStar2, questionTwoStar3, questionTwoStar4, questionTwoStar5
        )
        questionStars3 = listOf(
            questionThreeStar1,
            questionThreeStar2,
            questionThreeStar3,
            questionThreeStar4,
            questionThreeStar5
        )
        questionStars4 = listOf(
            questionFourStar1, questionFourStar2, questionFourStar3, questionFourStar4, questionFourStar5
        )
        questionStars5 = listOf(
            questionFiveStar1, questionFiveStar2, questionFiveStar3, questionFiveStar4, questionFiveStar5
        )
        questionStars6 = listOf(
            questionSixStar1, questionSixStar2, questionSixStar3, questionSixStar4, questionSixStar5
        )
        questionStars7 = listOf(
            questionSevenStar1,
            questionSevenStar2,
            questionSevenStar3,
            questionSevenStar4,
            questionSevenStar5
        )
        // Logged on every onCreate, so it fires again when the activity is recreated.
        AdConfig.logEvent(this, "SurveyScreen", "Opened")
        // Tapping the star at index 2 passes 3, so the count is 1-based and includes the tapped
        // star; it is kept as that question's count, which the mail (SurveyClickListener 8) prints.
        questionStars1?.forEachIndexed { index, imageView ->
            imageView.setOnClickListener { currentQuestion = index + 1; updateStarImages(currentQuestion, questionStars1) }
        }
        questionStars2?.forEachIndexed { index, imageView ->
            imageView.setOnClickListener { selectedStars = index + 1; updateStarImages(selectedStars, questionStars2) }
        }
        questionStars3?.forEachIndexed { index, imageView ->
            imageView.setOnClickListener { selectedIndex = index + 1; updateStarImages(selectedIndex, questionStars3) }
        }
        questionStars4?.forEachIndexed { index, imageView ->
            imageView.setOnClickListener { questionCount = index + 1; updateStarImages(questionCount, questionStars4) }
        }
        questionStars5?.forEachIndexed { index, imageView ->
            imageView.setOnClickListener { answerCount = index + 1; updateStarImages(answerCount, questionStars5) }
        }
        questionStars6?.forEachIndexed { index, imageView ->
            imageView.setOnClickListener { pageIndex = index + 1; updateStarImages(pageIndex, questionStars6) }
        }
        questionStars7?.forEachIndexed { index, imageView ->
            imageView.setOnClickListener { submitAttempts = index + 1; updateStarImages(submitAttempts, questionStars7) }
        }
        // Each option opens its question's text dialog: the first option is code 0, the seventh 6.
        firstOptionLayout.setOnClickListener(SurveyClickListener(this, 0))
        secondOptionLayout.setOnClickListener(SurveyClickListener(this, 1))
        thirdOptionLayout.setOnClickListener(SurveyClickListener(this, 2))
        fourthOptionLayout.setOnClickListener(SurveyClickListener(this, 3))
        fifthOptionLayout.setOnClickListener(SurveyClickListener(this, 4))
        sixthOptionLayout.setOnClickListener(SurveyClickListener(this, 5))
        seventhOptionLayout.setOnClickListener(SurveyClickListener(this, 6))
        // The submit row and the rating card use codes 8 and 7, outside the 0 to 6 range of the
        // option rows.
        submitLayout.setOnClickListener(SurveyClickListener(this, 8))
        ratingCard.setOnClickListener(SurveyClickListener(this, 7))
        // Returning false leaves the NestedScrollView to handle its own scrolling.
        scrollView.setOnTouchListener { _: View?, _: MotionEvent? -> false }
        // On ACTION_DOWN the field asks its ancestors not to intercept, so a drag inside it
        // scrolls the text instead of the surrounding scroll view. Returning false still lets the
        // EditText handle the touch.
        issueEditText.setOnTouchListener { v: View, event: MotionEvent ->
            if (event.action == MotionEvent.ACTION_DOWN) {
                v.parent.requestDisallowInterceptTouchEvent(true)
            }
            false
        }
    }

    /**
     * Opens a dialog that cannot be cancelled with back or an outside tap. Only the cancel button,
     * or a submit with non-blank text, closes it, and titleRes also picks which String field gets
     * the text.
     */
    fun showReportDialog(titleRes: Int, defaultText: String?) {
        try {
            val dialog = Dialog(this).apply {
                setContentView(R.layout.dialog_survey_report)
                window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
                window?.setBackgroundDrawableResource(android.R.color.transparent)
                setCancelable(false)
            }
            // Takes focus off the screen's own issue field before the dialog takes input.
            issueEditText.clearFocus()
            // These non-null declarations throw if the dialog layout lacks one of the ids. The
            // outer catch swallows the error and show() is never reached.
            val reportIssueText: MyLanguageTextView = dialog.findViewById(R.id.txtReportIssue)
            val cancelBtn: MyLanguageTextView = dialog.findViewById(R.id.txtCancel)
            val submitBtn: MyLanguageTextView = dialog.findViewById(R.id.txtDone)
            val edtIssue: EditText = dialog.findViewById(R.id.edtIssue)
            reportIssueText.text = getString(titleRes)
            cancelBtn.setOnClickListener {
                hideKeyboardAndDismiss(this@SurveyActivity, dialog)
            }
            // A null defaultText leaves the field empty; an earlier answer appears only if the
            // caller passes it in.
            if (defaultText != null) {
                edtIssue.setText(defaultText)
            }

            submitBtn.setOnClickListener {
                // Whitespace-only input trims to empty, so the tap does nothing and the dialog
                // stays open.
                val text = edtIssue.text.toString().trim()
                if (text.isNotEmpty()) {
                    // Each title stores into the field SurveyClickListener opened it with and
                    // mails in that question's section.
                    when (titleRes) {
                        R.string.calls_survey -> surveyId = text
                        R.string.notification_survey -> reportReason = text
                        R.string.music_player_survey -> surveyName = text
                        // Two titles share issueText, so a later submit from either one overwrites
                        // the other's answer.
                        R.string.charging_notch_survey, R.string.help_us_to_improve -> issueText = text
                        R.string.customization_survey -> deviceInfo = text
                        R.string.ease_of_use_survey -> appVersion = text
                        else -> userFeedback = text
                    }
                    hideKeyboardAndDismiss(this@SurveyActivity, dialog)
                }
            }

            // Each call builds a new Dialog and the activity keeps no reference to it; it is shown
            // only after all its listeners are set.
            dialog.show()

        } catch (_: Exception) {
        }
    }
}
