/*
 * Holds the views of one battery-notch row and serves as the AnimationController that its
 * BatteryNotchModel calls back into, so a change of selection or battery level redraws the row
 * without a rebind. BatteryNotchAdapter sets animationType at bind time. setNumber and refresh
 * rely on it to find the model and to decide whether the character image moves. setPlaying pauses
 * or resumes the two Lottie views, and uses playingStates so that a resume is issued only on the
 * change from stopped to playing.
 */
package adapters

import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.cardview.widget.CardView
import androidx.recyclerview.widget.RecyclerView
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.customviews.FlexibleAspectRatioLayout
import app.keywords.AnimationController
import app.keywords.BatteryAnimations
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class BatteryNotchViewHolder(val adapter: BatteryNotchAdapter, view: View) : RecyclerView.ViewHolder(view), AnimationController {
    val rootLayout: FlexibleAspectRatioLayout = view.findViewById(R.id.rootLayout)
    val mainNotch: CardView = view.findViewById(R.id.mainNotch)
    val amongUsImage: ImageView = view.findViewById(R.id.amongUsImage)
    val backgroundAnimation: LottieAnimationView = view.findViewById(R.id.background)
    val characterAnimation: LottieAnimationView = view.findViewById(R.id.CharacterNormal)
    val chargingView: LinearLayout = view.findViewById(R.id.chargingView)
    val batteryPercentage: TextView = view.findViewById(R.id.batteryPercentage)
    val chargingView2: LinearLayout = view.findViewById(R.id.chargingView2)
    val batteryPercentage2: TextView = view.findViewById(R.id.batteryPercentage2)

    /**
     * Number of the model last bound to this row; kind 1 is the one whose character image follows
     * the level.
     */
    var animationType = DEFAULT_POSITION

    // Playing state of the background (0) and character (1) animations
    val playingStates = arrayListOf(false, false)

    companion object {
        const val DEFAULT_POSITION = 0

        @JvmStatic
        fun launchProgressUpdate(holder: BatteryNotchViewHolder) {
            val adapter = holder.adapter
            // Integer math. With maxProgress 100 and level 37 this gives 37; with maxProgress 200
            // it gives 74, which the offset below still treats as a percent of the row width.
            val progress = adapter.maxProgress * BatteryNotchAdapter.batteryLevel / 100

            // Runs on the main thread whichever thread calls refresh, because it touches views.
            CoroutineScope(Dispatchers.Main).launch {
                holder.batteryPercentage.text = progress.toString()
                holder.batteryPercentage2.text = progress.toString()
                if (holder.animationType == 1) {
                    val maxWidth = holder.rootLayout.width
                    holder.amongUsImage.translationX =
                        (maxWidth - (maxWidth * progress) / 100 - holder.amongUsImage.width / 2).toFloat()
                }
            }
        }
    }

    /** Redraws the selection of the model this row shows now (a recycled row shows another). */
    override fun setNumber(number: Int) {
        // Reads the selected flag of the list entry at animationType, the model number stored at
        // bind time, rather than the number passed in.
        rootLayout.setBackgroundResource(if (BatteryAnimations.animations[animationType].selected)
            R.drawable.battery_notch_animation_option_selected_background else R.drawable.battery_notch_animation_option_background)
    }

    /** Shows the new battery level. */
    override fun refresh() = launchProgressUpdate(this)

    fun setPlaying(playing: Boolean) {
        // When no composition is loaded, the flag is cleared so a later setPlaying(true) still
        // resumes once one loads. A pause always goes through, but a resume happens only when the
        // flag was false, so repeated true calls issue a single resume.
        if (backgroundAnimation.composition != null) {
            if (playing) {
                if (!playingStates[0]) {
                    playingStates[0] = true
                    backgroundAnimation.resumeAnimation()
                }
            } else {
                playingStates[0] = false
                backgroundAnimation.pauseAnimation()
            }
        } else {
            playingStates[0] = false
        }
        if (characterAnimation.composition != null) {
            if (playing) {
                if (!playingStates[1]) {
                    playingStates[1] = true
                    characterAnimation.resumeAnimation()
                }
            } else {
                playingStates[1] = false
                characterAnimation.pauseAnimation()
            }
        } else {
            playingStates[1] = false
        }
    }


}
