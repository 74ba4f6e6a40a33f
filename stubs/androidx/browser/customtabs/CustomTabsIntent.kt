// Stand-in for androidx.browser Custom Tabs (not on this build's class path): the built intent is
// a plain ACTION_VIEW intent for the url, so a "custom tab" opens as an ordinary browser page;
// the toolbar colour is kept as an extra only. Just the members the app calls.
package androidx.browser.customtabs

import android.content.Context
import android.content.Intent
import android.net.Uri

class CustomTabsIntent private constructor(@JvmField val intent: Intent) {

    /** Opens [url] with the built intent. */
    fun launchUrl(context: Context, url: Uri) {
        intent.data = url
        context.startActivity(intent)
    }

    class Builder {
        private var toolbarColor: Int? = null

        fun setToolbarColor(color: Int): Builder {
            toolbarColor = color
            return this
        }

        fun build(): CustomTabsIntent {
            val intent = Intent(Intent.ACTION_VIEW)
            toolbarColor?.let { intent.putExtra(EXTRA_TOOLBAR_COLOR, it) }
            return CustomTabsIntent(intent)
        }
    }

    companion object {
        const val EXTRA_TOOLBAR_COLOR = "android.support.customtabs.extra.TOOLBAR_COLOR"
    }
}
