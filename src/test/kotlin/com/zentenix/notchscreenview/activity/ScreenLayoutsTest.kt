package com.zentenix.notchscreenview.activity

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.zentenix.notchscreenview.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Screens open showing their own texts, and hold no views that only another layout's users look up. */
@RunWith(RobolectricTestRunner::class)
class ScreenLayoutsTest {
    @Before
    fun fresh() = freshPreferences()

    private fun shownTexts(view: View): List<String> = when {
        !view.isShown -> emptyList()
        view is TextView -> listOf(view.text.toString())
        view is ViewGroup -> (0 until view.childCount).flatMap { shownTexts(view.getChildAt(it)) }
        else -> emptyList()
    }

    private fun <T : Activity> open(screen: Class<T>): T =
        Robolectric.buildActivity(screen).setup().get().also { ShadowLooper.idleMainLooper() }

    @Test
    fun screensShowTheirOwnTextsAndNoViewsOfOtherLayouts() {
        for ((screen, text) in listOf(
            FAQActivity::class.java to "Question 1", PremiumFAQActivity::class.java to "Question 1",
            HelpActivity::class.java to "Write review", ReferToGetPremiumActivity::class.java to "Refresh",
            NotificationActivity::class.java to "Notification access", LiveAlertsActivity::class.java to "Map navigation",
            DisplayActivity::class.java to "Reset colors"
        )) {
            val texts = shownTexts(open(screen).window.decorView)
            assertTrue("${screen.simpleName}: $texts", text in texts)
        }
        // The retry dialog's, permission dialog's and report dialog's views belong to those dialogs only.
        for ((screen, ids) in listOf(
            SplashActivity::class.java to listOf(R.id.btnClickRetry, R.id.btnClickQuit),
            AnimatorActivity::class.java to listOf(R.id.btnClickQuit, R.id.txt1, R.id.txt, R.id.btnClickRetry),
            NotchAutoKillActivity::class.java to listOf(R.id.btnClickQuit, R.id.btnClickRetry),
            SurveyActivity::class.java to listOf(R.id.txtReportIssue, R.id.edtIssue, R.id.txtCancel, R.id.txtDone)
        )) {
            val activity = open(screen)
            ids.forEach { assertNull(screen.simpleName, activity.findViewById(it)) }
        }
        val splash = open(SplashActivity::class.java)
        splash.showNoNetworkDialog()
        assertEquals(listOf("No internet connection", "Retry", "Quit"),
            shownTexts(ShadowDialog.getLatestDialog().window!!.decorView))
    }
}
