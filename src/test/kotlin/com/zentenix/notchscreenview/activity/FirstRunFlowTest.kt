package com.zentenix.notchscreenview.activity

import android.app.Activity
import android.content.Intent
import android.view.View
import androidx.recyclerview.widget.RecyclerView
import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.utils.SharedPrefer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import java.util.concurrent.TimeUnit

/** A first-run user goes from the language screen through the how-to-use and premium screens to the main screen. */
@RunWith(RobolectricTestRunner::class)
class FirstRunFlowTest {
    @Before
    fun fresh() = freshPreferences()


    private fun <T : Activity> open(cls: Class<T>, intent: Intent): T {
        val a = Robolectric.buildActivity(cls, intent).setup().get()
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS)
        return a
    }

    private fun tapAndFollow(a: Activity, id: Int): Intent {
        val button = a.findViewById<View>(id)
        assertTrue("a tap can reach it", button.isShown && button.width > 0 && button.height > 0)
        button.performClick()
        ShadowLooper.idleMainLooper(8, TimeUnit.SECONDS)
        return shadowOf(a).nextStartedActivity
    }

    @Test
    fun firstRunScreensLeadToTheMainScreen() {
        val app = RuntimeEnvironment.getApplication()
        val language = open(LanguageActivity::class.java, Intent(app, LanguageActivity::class.java).putExtra("wantNext", true))
        assertEquals(View.GONE, language.findViewById<View>(R.id.backButton).visibility)
        // The user scrolls to German (the sixth row), picks it, then applies.
        val list = language.findViewById<RecyclerView>(R.id.recyclerLanguage)
        list.scrollToPosition(5)
        ShadowLooper.idleMainLooper()
        list.findViewHolderForAdapterPosition(5)!!.itemView.performClick()
        val info = tapAndFollow(language, R.id.btn_apply)
        assertEquals("de", SharedPrefer(app).getStringValue("my_languageCode"))
        assertTrue(PreferenceStore.getBoolean(app, "isLanguageKeyShown", false))
        assertEquals(DynamicInfoActivity::class.java.name, info.component?.className)

        val premium = tapAndFollow(open(DynamicInfoActivity::class.java, info), R.id.txtSkip)
        assertEquals(PremiumActivity::class.java.name, premium.component?.className)
        assertTrue(premium.getBooleanExtra("comesfrom_new", false))

        val main = tapAndFollow(open(PremiumActivity::class.java, premium), R.id.premiumClose)
        assertEquals(MainActivity::class.java.name, main.component?.className)
        open(MainActivity::class.java, main)
    }
}
