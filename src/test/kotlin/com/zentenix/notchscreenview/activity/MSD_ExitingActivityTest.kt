package com.zentenix.notchscreenview.activity

import android.view.View
import com.zentenix.notchscreenview.R
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner

/** The exit screen: "no" goes back, "yes" closes the whole app. */
@RunWith(RobolectricTestRunner::class)
class MSD_ExitingActivityTest {
    @Test
    fun noReturnsAndYesClosesTheApp() {
        val stay = Robolectric.buildActivity(MSD_ExitingActivity::class.java).setup().get()
        stay.findViewById<View>(R.id.noButton).performClick()
        assertTrue(stay.isFinishing)

        val leave = Robolectric.buildActivity(MSD_ExitingActivity::class.java).setup().get()
        assertFalse(leave.isFinishing)
        leave.findViewById<View>(R.id.yesButton).performClick()
        assertTrue(leave.isFinishing)
    }
}
