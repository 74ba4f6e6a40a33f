package com.zentenix.notchscreenview.activity

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.zentenix.notchscreenview.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** The "explore what's new" and what's-new screens list the features; a row opens its full-screen page. */
@RunWith(RobolectricTestRunner::class)
class ExploreNewActivityTest {
    @Test
    fun listsTheFeaturesAndOpensOne() {
        val explore = Robolectric.buildActivity(ExploreNewActivity::class.java).setup().get()
        ShadowLooper.idleMainLooper()
        val list = explore.findViewById<RecyclerView>(R.id.recyclerView)
        assertEquals(WhatsUseActivity.featureImages.size, list.adapter!!.itemCount)
        list.findViewHolderForAdapterPosition(0)!!.itemView.findViewById<View>(R.id.layoutWhatScreen).performClick()
        val page = shadowOf(explore).nextStartedActivity
        assertEquals(ShowImageWhatsUseActivity::class.java.name, page.component?.className)
        assertEquals(0, page.getIntExtra("index", -1))
    }

    @Test
    fun whatsNewScreenLaysOutItsRowsAndOpensOne() {
        val whatsNew = Robolectric.buildActivity(WhatsUseActivity::class.java).setup().visible().get()
        ShadowLooper.idleMainLooper()
        val list = whatsNew.findViewById<RecyclerView>(R.id.rvAuUses)
        assertTrue(list.childCount > 0)
        val row = list.findViewHolderForAdapterPosition(1)!!.itemView
        assertEquals(View.VISIBLE, row.findViewById<View>(R.id.txtNewTag).visibility)
        row.findViewById<View>(R.id.layoutWhatScreen).performClick()
        val page = shadowOf(whatsNew).nextStartedActivity
        assertEquals(ShowImageWhatsUseActivity::class.java.name, page.component?.className)
        assertEquals(1, page.getIntExtra("index", -1))
    }
}
