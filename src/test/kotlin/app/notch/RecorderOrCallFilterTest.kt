package app.notch

import android.app.Notification
import android.os.Process
import android.service.notification.StatusBarNotification
import org.robolectric.RuntimeEnvironment
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

@RunWith(RobolectricTestRunner::class)
class RecorderOrCallFilterTest {

    private fun posted(pkg: String, channel: String, category: String? = null): StatusBarNotification {
        val context = RuntimeEnvironment.getApplication()
        val n = Notification.Builder(context, channel).setCategory(category).build()
        return StatusBarNotification(pkg, pkg, 1, null, 0, 0, 0, n, Process.myUserHandle(), 0L)
    }

    @Test
    fun recorderMatchesByPackageOrScreenRecordChannel() {
        assertTrue(RecorderOrCallFilter("com.any.ScreenRecorder", posted("com.any", "x"), 0).invoke())
        assertTrue(RecorderOrCallFilter("com.other", posted("com.other", "Screen_Record"), 0).invoke())
        assertFalse(RecorderOrCallFilter("com.other", posted("com.other", "music"), 0).invoke())
    }

    @Test
    fun callKindNeedsMessengerPackageAndCallCategory() {
        assertTrue(RecorderOrCallFilter("com.facebook.orca", posted("com.facebook.orca", "c", "call"), 1).invoke())
        assertFalse(RecorderOrCallFilter("com.facebook.orca", posted("com.facebook.orca", "c", "msg"), 1).invoke())
        assertFalse(RecorderOrCallFilter("com.whatsapp", posted("com.whatsapp", "c", "call"), 1).invoke())
    }
}
