/*
 * Shows a swipeable pager of feature explanations and opens it on the page for the feature the
 * caller picked. Three parallel arrays plus WhatsUseActivity.featureTitles feed WhatsNewAdapter,
 * so position i in each array describes the same feature. The "index" intent extra picks both the
 * start page and the analytics name. onCreate does all the work once: it inflates the binding,
 * styles the system bars, wires the back button, logs the press, builds the adapter and then moves
 * the pager to the chosen page.
 */
package com.zentenix.notchscreenview.activity

import adapters.WhatsNewAdapter
import android.os.Build
import android.os.Bundle
import android.view.View
import android.view.WindowInsetsController
import android.view.WindowManager
import androidx.activity.enableEdgeToEdge
import androidx.appcompat.app.AppCompatActivity
import androidx.core.view.ViewCompat
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.databinding.ActivityShowImageWhatsUseBinding
import config.AdConfig

class ShowImageWhatsUseActivity : AppCompatActivity() {
    private var binding: ActivityShowImageWhatsUseBinding? = null

    private var selectedIndex = 0  // store clicked index

    /**
     * Description string for each page. Its order must match lottieIds, itemNames and the title
     * array, since the adapter pairs them by position; all three local arrays hold 18 entries.
     */
    private val descriptionIds = arrayOf(
        R.string.what_showscreen_des18,
        R.string.what_showscreen_des17,
        R.string.what_showscreen_des19,
        R.string.what_showscreen_des16,
        R.string.what_showscreen_des15,
        R.string.whats_showscreen_des14,
        R.string.whats_showscreen_des13,
        R.string.whats_showscreen_des12,
        R.string.whats_showscreen_des11,
        R.string.whats_showscreen_des10,
        R.string.whats_showscreen_des9,
        R.string.whats_showscreen_des8,
        R.string.whats_showscreen_des7,
        R.string.whats_showscreen_des4,
        R.string.whats_showscreen_des1,
        R.string.whats_showscreen_des2,
        R.string.whats_showscreen_des3,
        R.string.whats_showscreen_des5,
    )


    /**
     * Animation for each page, indexed like descriptionIds. Several features share the same flashy
     * animation, for example entries 1 and 3 to 9.
     */
    private val lottieIds = arrayOf(
        R.raw.whatuse_weather_lottie,
        R.raw.whatuse5_flashy_og_80,
        R.raw.whatuse_call_speacker_lottie,
        R.raw.whatuse5_flashy_og_80,
        R.raw.whatuse5_flashy_og_80,
        R.raw.whatuse5_flashy_og_80,
        R.raw.whatuse5_flashy_og_80,
        R.raw.whatuse5_flashy_og_80,
        R.raw.whatuse5_flashy_og_80,
        R.raw.whatuse5_flashy_og_80,
        R.raw.whatuse9_hidesysnotif,
        R.raw.whatuse5_flashy_og_80,
        R.raw.whatuse5_flashy_og_80,
        R.raw.whatuse_location_lottie,
        R.raw.whatsusescreen2,
        R.raw.whatsusescreen3,
        R.raw.whatsusescreen1,
        R.raw.whatuse5_flashy_og_80,


    )

    /**
     * Analytics names by page index, used only to build the logged event name; for example, index
     * 2 logs "ItemPress_CallSpeaker".
     */
    private val itemNames = arrayOf(
        "Weather",
        "SmallChargingAnim",
        "CallSpeaker",
        "TextCustomization",
        "ScreenRecording",
        "FlashLight",
        "ChargingScreen",
        "AlarmStopwatchTimer",
        "SilentVibrateRing",
        "BluetoothDevice",
        "HideSystemNotification",
        "AutoColor",
        "TwoNotch",
        "MapDirection",
        "MusicPlayback",
        "MuteNotification",
        "RemoveNotchInSelectedApp",
        "FlashyBorder",


        )
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding = ActivityShowImageWhatsUseBinding.inflate(layoutInflater)
        // binding was assigned on the line above, so the non-null assertion cannot fail here;
        // later code uses safe calls instead.
        setContentView(binding!!.root)

        enableEdgeToEdge()
        // Light status and navigation bar icons
        try {
            val currentWindow = window
            if (currentWindow != null) {
                try {
                    // On Android 11 and later, passing both flags as value and mask turns
                    // light-bar appearance on, so bar icons draw dark. Older versions OR the
                    // legacy flags into the existing visibility bits so other flags stay set.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        currentWindow.insetsController?.setSystemBarsAppearance(
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS,
                            WindowInsetsController.APPEARANCE_LIGHT_STATUS_BARS or WindowInsetsController.APPEARANCE_LIGHT_NAVIGATION_BARS
                        )
                    } else {
                        currentWindow.decorView.systemUiVisibility = currentWindow.decorView.systemUiVisibility or
                            View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR or View.SYSTEM_UI_FLAG_LIGHT_NAVIGATION_BAR
                    }
                } catch (e: WindowManager.BadTokenException) {
                } catch (e: NullPointerException) {
                }
            }
        } catch (e: Exception) {
        }
        // Returns the insets as they are and applies no padding, so with edge-to-edge the content
        // of R.id.main draws behind the bars.
        ViewCompat.setOnApplyWindowInsetsListener(
            findViewById(R.id.main)
        ) { _, insets ->
            insets
        }

        binding?.backButton?.setOnClickListener {
            finish()
        }

        // A missing extra gives 0, the Weather page. The value must lie in 0..17, because the next
        // line indexes itemNames with it.
        selectedIndex = intent.getIntExtra("index", 0)

        AdConfig.logEvent(this, "WhatsNewScreen", "ItemPress_" + itemNames[selectedIndex])


        // Titles mapped to item index
        val titles = WhatsUseActivity.featureTitles

        val adapter = WhatsNewAdapter().apply { activity = this@ShowImageWhatsUseActivity
            descriptionResIds = descriptionIds
            // requireNoNulls throws if any title is null, so the shared title array must hold a
            // title for every page.
            titleResIds = titles.requireNoNulls()
            animationResIds = lottieIds
        }

        binding?.viewpager?.adapter = adapter
        binding?.let { it.dotsIndicator.setViewPager2(it.viewpager) }

        // Runs after the adapter is set so the chosen position exists; true animates the move from
        // page 0.
        binding?.viewpager?.setCurrentItem(selectedIndex, true)
    }

    companion object {
        private const val initialIndex= 0
    }
}
