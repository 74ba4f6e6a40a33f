package bindingutils

import android.view.View
import android.view.ViewGroup

/** Child lookup used by hand-built view bindings. */
object ViewBindingUtils {

    /** The first view with [id] under [rootView] (depth first, the root itself excluded), or null. */
    @JvmStatic
    fun findChildViewById(id: Int, rootView: View?): View? {
        if (rootView !is ViewGroup) return null
        for (i in 0 until rootView.childCount) {
            val child = rootView.getChildAt(i)
            if (child.id == id) return child
        }
        for (i in 0 until rootView.childCount) {
            val found = findChildViewById(id, rootView.getChildAt(i))
            if (found != null) return found
        }
        return null
    }
}
