package com.zentenix.notchscreenview.activity

import android.content.Intent
import android.view.View
import android.widget.EditText
import com.zentenix.notchscreenview.R
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** The survey: stars and written answers per question, mailed on submit. */
@RunWith(RobolectricTestRunner::class)
class SurveyActivityTest {
    @Before
    fun fresh() = freshPreferences()

    @Test
    fun starsAndTheWrittenAnswerAreKeptUnderTheirQuestionInTheMail() {
        val survey = Robolectric.buildActivity(SurveyActivity::class.java).setup().get()
        survey.findViewById<View>(R.id.questionOneStar3).performClick()
        survey.findViewById<View>(R.id.firstOptionLayout).performClick()
        val dialog = ShadowDialog.getLatestDialog()
        dialog.findViewById<EditText>(R.id.edtIssue).setText("The call panel hides the clock")
        dialog.findViewById<View>(R.id.txtDone).performClick()
        survey.findViewById<View>(R.id.submitLayout).performClick()
        val mail = shadowOf(survey).nextStartedActivity.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT)!!.contains("◆ Call : ⭐⭐⭐\nThe call panel hides the clock\n"))
    }

    @Test
    fun theCloseCardClosesTheSurvey() {
        val survey = Robolectric.buildActivity(SurveyActivity::class.java).setup().get()
        survey.findViewById<View>(R.id.rate_us_card).performClick()
        assertTrue(survey.isFinishing)
    }
}
