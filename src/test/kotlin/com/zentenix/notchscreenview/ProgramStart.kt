package com.zentenix.notchscreenview

import android.accessibilityservice.AccessibilityService
import android.app.Activity
import android.app.Service
import android.content.BroadcastReceiver
import android.content.Intent
import androidx.startup.InitializationProvider
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import android.widget.TextView
import app.keywords.PreferenceStore
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.GraphicsMode
import org.robolectric.shadow.api.Shadow
import org.robolectric.shadows.ShadowChoreographer
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowWindowManagerImpl
import java.io.File
import java.time.Duration

/**
 * Starts the program under Robolectric as Android would, and shows what the screen shows.
 * Not a test (surefire doesn't pick it up by itself): run it with
 *   mvn -q test -Dtest=ProgramStart [-Dstart=<what>]
 * where <what> is empty (the launcher activity, then each screen it hands on to), an activity class,
 * "service:<AccessibilityService class>" or "receiver:<receiver class>:<action>". -Dprefs=key=value,...
 * stores settings first, as the user would have set them on the settings screens (e.g.
 * isIslandEnabled=true before starting the accessibility service).
 * Prints the activity and its visible texts, and saves a PNG of each screen under target/.
 */
@RunWith(RobolectricTestRunner::class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class ProgramStart {

    @Test
    fun start() {
        val app = RuntimeEnvironment.getApplication()
        println("application: ${app.javaClass.name}")
        // The manifest's startup provider, which Android creates with the process (WorkManager).
        Robolectric.setupContentProvider(InitializationProvider::class.java, "${app.packageName}.androidx-startup")
        val what = System.getProperty("start").orEmpty()
        System.getProperty("prefs").orEmpty().split(',').filter { '=' in it }.forEach {
            val (key, value) = it.split('=', limit = 2)
            when {
                value == "true" || value == "false" -> PreferenceStore.putBoolean(app, key, value.toBoolean())
                value.toIntOrNull() != null -> PreferenceStore.putInt(app, value.toInt(), key)
                else -> PreferenceStore.putString(app, key, value)
            }
        }
        when {
            what.startsWith("service:") -> startService(what.removePrefix("service:"))
            what.startsWith("receiver:") -> {
                val (cls, action) = what.removePrefix("receiver:").split(":", limit = 2).let { it[0] to it.getOrElse(1) { "" } }
                val receiver = Class.forName(cls).getDeclaredConstructor().newInstance() as BroadcastReceiver
                receiver.onReceive(app, Intent(action))
                ShadowLooper.idleMainLooper(10, java.util.concurrent.TimeUnit.SECONDS)
                println("receiver ${receiver.javaClass.name} handled $action")
            }
            else -> {
                // Frames run as the clock moves, so a screen's endless animation can't keep setup's idle busy.
                ShadowChoreographer.setPaused(true)
                var intent: Intent? = if (what.isEmpty()) app.packageManager.getLaunchIntentForPackage(app.packageName)
                else Intent().setClassName(app, what)
                var hops = 0
                while (intent != null && hops++ < 6) {
                    val cls = Class.forName(intent.component!!.className).asSubclass(Activity::class.java)
                    val activity = Robolectric.buildActivity(cls, intent).setup().get()
                    ShadowLooper.idleMainLooper(Duration.ofSeconds(8).toMillis(), java.util.concurrent.TimeUnit.MILLISECONDS)
                    show(activity.javaClass.simpleName, activity.window.decorView)
                    intent = shadowOf(activity).nextStartedActivity?.takeIf { what.isEmpty() && it.component != null }
                }
            }
        }
    }

    private fun startService(cls: String) {
        val service = Robolectric.buildService(Class.forName(cls).asSubclass(Service::class.java)).create().get()
        if (service is AccessibilityService) {
            val connected = AccessibilityService::class.java.getDeclaredMethod("onServiceConnected")
            connected.isAccessible = true
            connected.invoke(service)
        }
        val wm = service.getSystemService(WindowManager::class.java)
        val views = Shadow.extract<ShadowWindowManagerImpl>(wm).views
        // Its windows are drawn on each frame, as a screen draws them: a MotionLayout moves on drawn frames only.
        val frame = Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888))
        repeat(250) {
            ShadowLooper.idleMainLooper(20, java.util.concurrent.TimeUnit.MILLISECONDS)
            views.toList().forEach { it.draw(frame) }
        }
        println("service ${service.javaClass.name}: ${views.size} window(s)")
        views.forEachIndexed { i, v -> show("${service.javaClass.simpleName}-window$i", v) }
    }

    private fun show(name: String, root: View) {
        val texts = ArrayList<String>()
        fun walk(v: View) {
            if (!v.isShown) return
            if (v is TextView && v.text.isNotBlank()) texts.add(v.text.toString())
            if (v is ViewGroup) for (i in 0 until v.childCount) walk(v.getChildAt(i))
        }
        walk(root)
        println("screen: $name")
        texts.forEach { println("  text: $it") }
        if (root.width == 0 && root.parent == null) {
            // An overlay window added through WindowManager is not laid out by Robolectric: lay it
            // out here within the screen's size.
            val dm = root.resources.displayMetrics
            root.measure(View.MeasureSpec.makeMeasureSpec(dm.widthPixels, View.MeasureSpec.AT_MOST),
                View.MeasureSpec.makeMeasureSpec(dm.heightPixels, View.MeasureSpec.AT_MOST))
            root.layout(0, 0, root.measuredWidth, root.measuredHeight)
        }
        if (root.width > 0 && root.height > 0) {
            val bitmap = Bitmap.createBitmap(root.width, root.height, Bitmap.Config.ARGB_8888)
            root.draw(Canvas(bitmap))
            val out = File("target/start-$name.png")
            out.outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
            println("  png: ${out.path}")
        }
    }
}
