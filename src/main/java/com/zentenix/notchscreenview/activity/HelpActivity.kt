/*
 * Builds a help screen: onCreate inflates activity_help, turns on edge-to-edge drawing with dark
 * bar icons and attaches an insets listener to the root view. Each view comes from DataStoreLoader
 * by an index and is cast to its widget type. The views are then wired to HelpClickListener
 * instances that differ only by an integer selector. A coroutine is launched on the IO dispatcher
 * and remote config is preloaded last, after every view and listener is in place.
 */
package com.zentenix.notchscreenview.activity

import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowManager
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.constraintlayout.widget.ConstraintLayout
import com.bumptech.glide.d_2
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.utils.RemoteUtils
import com.google.android.material.search.g_2
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import edgetoedge.EdgeToEdgeHelper
import utils.WindowUtils
import app.listeners.ActivityInsetsListener
import listeners.DataStoreLoader
import app.listeners.HelpClickListener
import app.notch.coroutines2.NotchCoroutine
import androidx.core.view.ViewCompat

class HelpActivity : AppCompatActivity() {
    var selectedText: String? = null
    /**
     * Each view below is fetched from DataStoreLoader with its own index, 0 to 6, and cast; if an
     * index yields a different widget type, the cast throws ClassCastException.
     */
    private val firstLayout: LinearLayout by d_2.E { DataStoreLoader(this, 0).invoke() as LinearLayout }
    private val secondCard: ConstraintLayout by d_2.E { DataStoreLoader(this, 1).invoke() as ConstraintLayout }
    private val thirdCard: ConstraintLayout by d_2.E { DataStoreLoader(this, 2).invoke() as ConstraintLayout }
    private val titleText: TextView by d_2.E { DataStoreLoader(this, 3).invoke() as TextView }
    /**
     * Unlike its neighbours, this property has no declared type and is given the DataStoreLoader
     * itself rather than a lambda that invokes and casts it.
     */
    private val extraView by d_2.E(
        DataStoreLoader(this, 4)
    )
    private val touchText: TextView by d_2.E { DataStoreLoader(this, 5).invoke() as TextView }
    private val touchLayout: LinearLayout by d_2.E { DataStoreLoader(this, 6).invoke() as LinearLayout }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_help)
        EdgeToEdgeHelper.enableEdgeToEdge(this)
        // System bar appearance; failures here are ignored
        try {
            window?.let { w ->
                try {
                    // From API 30 the insets controller is used; passing the same flags as value
                    // and mask switches both bars to dark icons without changing other appearance
                    // bits.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        w.insetsController?.let { controller ->
                            controller.setSystemBarsAppearance(android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS, android.view.WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or android.view.WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS)
                        }
                    } else {
                        // This assignment adds the two light-bar flags to the other system UI
                        // flags on the decor view rather than replacing them.
                        w.decorView.systemUiVisibility = w.decorView.systemUiVisibility or
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or
                                    View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    }
                } catch (e: WindowManager.BadTokenException) {
                } catch (e: NullPointerException) {
                }
            }
        } catch (e: Exception) {
        }

        // R.id.main must exist in activity_help, because the lookup runs after setContentView and
        // its result goes straight to the listener.
        ViewCompat.setOnApplyWindowInsetsListener(findViewById<View>(R.id.main), ActivityInsetsListener(8))


        // The integer given to HelpClickListener selects the behaviour for that view; in this
        // method the codes 0 to 5 are each used exactly once.
        firstLayout.setOnClickListener(HelpClickListener(this, 4))
        WindowUtils.prepare(firstLayout)
        secondCard.setOnClickListener(HelpClickListener(this, 5))
        thirdCard.setOnClickListener(HelpClickListener(this, 0))
        titleText.setOnClickListener(HelpClickListener(this, 1))

        // NotchCoroutine is cast to a suspend block so it can be the launch body, and
        // Dispatchers.IO keeps its work off the main thread.
        CoroutineScope(Dispatchers.IO).launch(block = NotchCoroutine(this, null, 12) as suspend CoroutineScope.() -> Unit)
        // Both touch targets get the same touch listener with argument 19, then separate click
        // listeners with codes 2 and 3.
        touchText.setOnTouchListener(g_2(19))
        touchLayout.setOnTouchListener(g_2(19))
        touchText.setOnClickListener(HelpClickListener(this, 2))
        touchLayout.setOnClickListener(HelpClickListener(this, 3))
        RemoteUtils.preloadRemoteConfig(this)


    }


    companion object {
        const val defaultValue = 0
    }
}
