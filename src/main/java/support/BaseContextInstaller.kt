package support

import android.content.Context

/**
 * Called from Application.attachBaseContext once the base context is set. The app ships as a
 * single APK without feature splits, so there is nothing to add to the class path; the
 * application context is kept for code that runs before onCreate.
 */
object BaseContextInstaller {

    var context: Context? = null
        private set

    fun install(context: Context) {
        this.context = context
    }
}
