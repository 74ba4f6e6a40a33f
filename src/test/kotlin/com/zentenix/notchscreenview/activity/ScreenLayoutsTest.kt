package com.zentenix.notchscreenview.activity

import android.app.Activity
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import app.keywords.AppPrefs
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.CallEndSummaryScreen
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowLooper

/** Screens open showing their own texts, their buttons can be tapped, and they hold no views that only another layout's users look up. */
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

    private fun tap(screen: Activity, id: Int) {
        val view = screen.findViewById<View>(id)
        assertTrue(screen.resources.getResourceEntryName(id), view.isShown && view.width > 0 && view.height > 0)
        view.performClick()
    }

    @Test
    fun callSummarySettingsLeadToTheCutCallChoice() {
        val summary = open(CallEndSummaryScreen::class.java)
        tap(summary, R.id.call_info_settingBtn)
        val calls = Robolectric.buildActivity(CallActivity::class.java, shadowOf(summary).nextStartedActivity).setup().get()
        tap(calls, R.id.layoutCutCallOff)
        assertFalse(AppPrefs.getBoolean(calls, "key_show_cutcall_small_ongoing", true))
    }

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
