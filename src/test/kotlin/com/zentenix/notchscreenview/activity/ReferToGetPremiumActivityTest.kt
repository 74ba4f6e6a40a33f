package com.zentenix.notchscreenview.activity

import android.app.Dialog
import android.provider.Settings
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.settings.idle
import com.zentenix.notchscreenview.settings.idleUntil
import kotlin.jvm.internal.Ref
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

/** The referral screen against the local referral server replacement. */
@RunWith(RobolectricTestRunner::class)
class ReferToGetPremiumActivityTest {
    @Before
    fun fresh() = freshPreferences()

    private val app get() = RuntimeEnvironment.getApplication()

    private fun onDevice(androidId: String): ReferToGetPremiumActivity {
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, androidId)
        return Robolectric.buildActivity(ReferToGetPremiumActivity::class.java).setup().get()
    }

    private fun ReferToGetPremiumActivity.submit(code: String): Ref.IntRef {
        val state = Ref.IntRef()
        submitReferralCode(state, code, Dialog(this), ImageView(this), TextView(this), TextView(this),
            TextView(this), TextView(this), TextView(this), EditText(this), null)
        return state
    }

    @Test
    fun anotherInstallsCodeIsAppliedOnceAndAnUnknownOneRejected() {
        var friendCode = ""
        onDevice("friend-device").getAnalytics().fetchReferralStatus { friendCode = it.referralCode }
        val screen = onDevice("my-device")
        val unknown = screen.submit("ZZZZZ1")
        idleUntil { unknown.element == 2 }
        val applied = screen.submit(friendCode)
        // The applied flag is stored on the IO thread just after the state turns 1.
        idleUntil { applied.element == 1 && PreferenceStore.getBoolean(app, "key_referral_code_applied", false) }
        assertEquals(1, applied.element)
        assertTrue(PreferenceStore.getBoolean(app, "key_referral_code_applied", false))
        var friendCount = 0
        onDevice("friend-device").getAnalytics().fetchReferralStatus { friendCount = it.referralCount }
        assertEquals(1, friendCount)
    }

    @Test
    fun theScreenShowsTheInstallsCodeAndCountOnOpeningAndAfterRefresh() {
        val friend = onDevice("sharing-device")
        idle()
        val code = friend.findViewById<TextView>(R.id.txtReferralCode).text.toString()
        assertEquals(6, code.length)
        assertEquals("0", friend.findViewById<TextView>(R.id.personCount).text.toString())
        val mine = onDevice("joining-device").submit(code)
        idleUntil { mine.element == 1 }
        Settings.Secure.putString(app.contentResolver, Settings.Secure.ANDROID_ID, "sharing-device")
        friend.findViewById<View>(R.id.refreshTheCount).performClick()
        idle()
        assertEquals(code, friend.findViewById<TextView>(R.id.txtReferralCode).text.toString())
        assertEquals("1", friend.findViewById<TextView>(R.id.personCount).text.toString())
    }
}
