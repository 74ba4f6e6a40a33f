package com.zentenix.notchscreenview.activity

import android.content.ClipboardManager
import android.content.Intent
import android.view.View
import android.widget.EditText
import android.widget.TextView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.settings.idleUntil
import com.zentenix.notchscreenview.utils.RemoteUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowToast

/** The help screen's entries, its activation code, and the feedback screen they lead to. */
@RunWith(RobolectricTestRunner::class)
class HelpActivityTest {
    @Before
    fun fresh() = freshPreferences()

    private val app get() = RuntimeEnvironment.getApplication()

    @Test
    fun writeReviewOpensFeedbackAndCopyCodeCopiesTheShownActivationCode() {
        val help = Robolectric.buildActivity(HelpActivity::class.java).setup().get()
        val shown = help.findViewById<TextView>(R.id.txtActivationCode)
        idleUntil { shown.text.isNotEmpty() }
        help.findViewById<View>(R.id.txtWriteReview).performClick()
        assertEquals(FeedbackActivity::class.java.name, shadowOf(help).nextStartedActivity.component?.className)

        help.findViewById<View>(R.id.layoutCopyCode).performClick()
        val clip = app.getSystemService(ClipboardManager::class.java).primaryClip!!
        assertEquals(RemoteUtils.generateUniqueDeviceKey(app), clip.getItemAt(0).text.toString())
        assertEquals(shown.text.toString(), clip.getItemAt(0).text.toString())
        assertEquals("Copy Success.", ShadowToast.getTextOfLatestToast())
    }

    @Test
    fun feedbackIsMailedWithTheTypedTextAndDeviceDetails() {
        val feedback = Robolectric.buildActivity(FeedbackActivity::class.java).setup().get()
        feedback.findViewById<EditText>(R.id.feedback_input).setText("  The island hides the clock  ")
        feedback.findViewById<View>(R.id.submit_layout).performClick()
        val chooser = shadowOf(feedback).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        val mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SENDTO, mail.action)
        val body = mail.getStringExtra(Intent.EXTRA_TEXT)!!
        assertTrue(body.startsWith("The island hides the clock\n\nRating: "))
        assertTrue(body.contains("OS Version: "))
    }
}
