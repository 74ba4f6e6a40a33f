package views

import android.view.View
import android.view.ViewGroup

object ViewFinder {
    /** The first descendant of rootView (not rootView itself) with the id, or null. */
    @JvmStatic
    fun findChildViewById(id: Int, rootView: View?): View? {
        if (rootView !is ViewGroup) return null
        for (i in 0 until rootView.childCount) {
            val found = rootView.getChildAt(i).findViewById<View>(id)
            if (found != null) return found
        }
        return null
    }
}
