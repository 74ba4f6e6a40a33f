/*
 * Handles clicks on the wave theme editor, where the integer action fixed at construction chooses
 * the effect. Tap-mode actions check one of the two radio buttons, store 0 for single tap or 1 for
 * double tap under "click" in PreferenceStore, and update the status text. Card actions expand a
 * date, font or style card into the shared expandedLayout and rotate its arrow. The remaining
 * actions either apply the theme after checkOverlayAndBattery passes or go back.
 */
package app.listeners

import android.view.View
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.constraintlayout.widget.ConstraintLayout
import config.AdConfig
import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.activity.MainActivity
import com.zentenix.notchscreenview.activity.WaveThemeCreateActivity
import com.zentenix.notchscreenview.languageutils.MyUtils

class WaveThemeClickListener(
    val activity: WaveThemeCreateActivity,
    val action: Int
) : View.OnClickListener {

    override fun onClick(v: View) {
        // Action 0 and any unlisted value select double tap; actions 7 and 8 select single tap,
        // with identical bodies and the same event name.
        when (action) {
            0 -> {
                AdConfig.logEvent(activity, "WaveAnimationScreen", "Wake_DoubleTap")
                // Both radios are set explicitly so exactly one ends up checked. With a null
                // binding neither changes, but the preference is still saved.
                activity.binding?.let {
                    (it.singleClickRadio as RadioButton).isChecked = false
                }
                activity.binding?.let {
                    (it.doubleClickRadio as RadioButton).isChecked = true
                }
                PreferenceStore.putInt(
                    activity.applicationContext,
                    1, "click"
                )
                // A null clickStatusText skips only the label update.
                activity.clickStatusText?.text = MyUtils.getRealStringFromOtherLanguage(
                    activity, R.string.double_click
                )
            }

            1 -> {
                // The !! throws NullPointerException when binding or these views are null, unlike
                // the tap actions, which skip silently.
                activity.toggleExpandedLayout(
                    (activity.binding?.dateCard1 as LinearLayout?)!!,
                    (activity.binding?.expandedLayout as ConstraintLayout?)!!
                )
                // The arrow is passed as-is and may be null.
                activity.rotateExpandArrow(activity.binding?.dateArrow1)
            }

            2 -> {
                // Each card action passes its own card but the same expandedLayout.
                activity.toggleExpandedLayout(
                    (activity.binding?.dateCard2 as LinearLayout?)!!,
                    (activity.binding?.expandedLayout as ConstraintLayout?)!!
                )
                activity.rotateExpandArrow(activity.binding?.dateArrow2)
            }

            3 -> {
                activity.toggleExpandedLayout(
                    (activity.binding?.fontCard as LinearLayout?)!!,
                    (activity.binding?.expandedLayout as ConstraintLayout?)!!
                )
                activity.rotateExpandArrow(activity.binding?.fontArrow)
            }

            4 -> {
                activity.toggleExpandedLayout(
                    (activity.binding?.styleCard as LinearLayout?)!!,
                    (activity.binding?.expandedLayout as ConstraintLayout?)!!
                )
                activity.rotateExpandArrow(activity.binding?.styleArrow)
            }

            5 -> {
                // When the check fails, the theme is not applied and
                // MainActivity.rateresumechecker is cleared.
                if (WaveThemeCreateActivity.checkOverlayAndBattery(activity)) {
                    activity.applyTheme()
                } else {
                    MainActivity.rateresumechecker = false
                }
            }

            6 -> {
                activity.onBackPressed()
            }

            7 -> {
                AdConfig.logEvent(activity, "WaveAnimationScreen", "Wake_SingleTap")
                activity.binding?.let {
                    (it.singleClickRadio as RadioButton).isChecked = true
                }
                activity.binding?.let {
                    (it.doubleClickRadio as RadioButton).isChecked = false
                }
                PreferenceStore.putInt(
                    activity.applicationContext,
                    0, "click"
                )
                // Single tap is stored as 0, matching the single_click label.
                activity.clickStatusText?.text = MyUtils.getRealStringFromOtherLanguage(
                    activity, R.string.single_click
                )
            }

            8 -> {
                // Same body as action 7, logging the same Wake_SingleTap event.
                AdConfig.logEvent(activity, "WaveAnimationScreen", "Wake_SingleTap")
                activity.binding?.let {
                    (it.singleClickRadio as RadioButton).isChecked = true
                }
                activity.binding?.let {
                    (it.doubleClickRadio as RadioButton).isChecked = false
                }
                PreferenceStore.putInt(
                    activity.applicationContext,
                    0, "click"
                )
                activity.clickStatusText?.text = MyUtils.getRealStringFromOtherLanguage(
                    activity, R.string.single_click
                )
            }

            else -> {
                // Same as action 0: stores 1 and shows double_click.
                AdConfig.logEvent(activity, "WaveAnimationScreen", "Wake_DoubleTap")
                activity.binding?.let {
                    (it.singleClickRadio as RadioButton).isChecked = false
                }
                activity.binding?.let {
                    (it.doubleClickRadio as RadioButton).isChecked = true
                }
                PreferenceStore.putInt(
                    activity.applicationContext,
                    1, "click"
                )
                activity.clickStatusText?.text = MyUtils.getRealStringFromOtherLanguage(
                    activity, R.string.double_click
                )
            }
        }
    }
}
