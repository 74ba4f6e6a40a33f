/*
 * Keeps a catalogue of 22 charging animations plus a mutable current selection. Each animation
 * pairs a foreground asset with a background asset and may set scale and aspect values.
 * applyAnimation sizes and scales a LottieAnimationView from the chosen model, then starts an
 * asynchronous asset load whose result goes to AnimationLoadListener along with the given height
 * and state. Because this is a process-wide singleton, selectedIndex and selectedModel are shared
 * by every caller.
 */
package app.keywords

import android.view.View
import androidx.compose.runtime.q1_2
import androidx.constraintlayout.widget.ConstraintLayout
import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenview.Models.BatteryNotchModel

object BatteryAnimations {
    /**
     * Entry ids run from 0 to 21 in list order, so each id equals its index. Entries that omit
     * scaleX, scaleY or dimension take the model's default arguments. Asset paths mix the .json
     * and .lottie extensions.
     */
    val animations = arrayListOf(
        BatteryNotchModel(0, "charginganims/0_ghost.json", "charginganims/0_Ghost_BG.lottie", dimension = 1.0f),
        BatteryNotchModel(1, "charginganims/1_amongUs.json", "charginganims/1_AmongUs_BG.json"),
        BatteryNotchModel(2, "charginganims/2_crab.json", "charginganims/2_Crab_BG.json", dimension = 1.6657143f),
        BatteryNotchModel(3, "charginganims/3_car.json", "charginganims/3_Car_BG.json", scaleX = 0.9f, scaleY = 0.9f, dimension = 2.0f),
        BatteryNotchModel(4, "charginganims/4_bee.json", "charginganims/4_Bee_BG.json"),
        BatteryNotchModel(5, "charginganims/5_heart.lottie", "charginganims/5_Heart_BG.json", dimension = 1.4545455f),
        BatteryNotchModel(6, "charginganims/6_emoji.json", "charginganims/6_Emoji_BG.json"),
        BatteryNotchModel(7, "charginganims/7_snail.json", "charginganims/7_Snail_BG.json", scaleX = 1.1f, scaleY = 1.1f),
        BatteryNotchModel(8, "charginganims/8_hand.json", "charginganims/8_Hand_BG.json"),
        BatteryNotchModel(9, "charginganims/9_waterMelon.json", "charginganims/9_WaterMelon_BG.json"),
        BatteryNotchModel(10, "charginganims/10_shark.json", "charginganims/10_BatteryLiquid_BG.json"),
        BatteryNotchModel(11, "charginganims/11_flash.json", "charginganims/11_Flash_BG.json"),
        BatteryNotchModel(12, "charginganims/12_bettle.json", "charginganims/12_Bettle_BG.json", dimension = 1.6129032f),
        BatteryNotchModel(13, "charginganims/13_pumpkin.json", "charginganims/13_Pumpkin_BG.json"),
        BatteryNotchModel(14, "charginganims/14_fruit.json", "charginganims/14_Fruit_BG.json"),
        BatteryNotchModel(15, "charginganims/15_magicWand.json", "charginganims/15_MagicWand_BG.json", dimension = 2.456221f),
        BatteryNotchModel(16, "charginganims/16_robot.json", "charginganims/16_Robot_BG.json", scaleX = 1.2f, scaleY = 1.2f, dimension = 0.6666667f),
        BatteryNotchModel(17, "charginganims/17_shoes.json", "charginganims/17_Shoes_BG.json", dimension = 1.5f),
        BatteryNotchModel(18, "charginganims/18_snowMan.json", "charginganims/18_SnowMan_BG.json", scaleX = 1.2f, scaleY = 1.2f, dimension = 0.868f),
        BatteryNotchModel(19, "charginganims/19_ninja.json", "charginganims/19_Ninja_BG.json"),
        BatteryNotchModel(20, "charginganims/20_ball.json", "charginganims/20_Ball_BG.json"),
        BatteryNotchModel(21, "charginganims/21_juice.json", "charginganims/21_Juice_BG.json")
    )

    /**
     * selectedModel is computed once from selectedIndex when the object initializes. Changing
     * selectedIndex later does not update selectedModel, so the two must be set together.
     */
    var selectedIndex = 0
    var selectedModel = animations[selectedIndex]

    fun applyAnimation(
        animationView: LottieAnimationView?,
        rootView: View?,
        height: Int,
        model: BatteryNotchModel,
        state: q1_2
    ) {
        // If either view is null, the call returns without changing anything or starting a load.
        if (animationView == null || rootView == null) {
            return
        }
        // The cast requires the view's layout params to be ConstraintLayout params; any other type
        // throws ClassCastException.
        val layoutParams = animationView.layoutParams as ConstraintLayout.LayoutParams
        // The ratio is width to height. For example, dimension 2.0 gives "2.0:1", a view twice as
        // wide as it is tall.
        layoutParams.dimensionRatio = "${model.dimension}:1"
        // The params are reassigned so the view picks up the new ratio on its next layout.
        animationView.layoutParams = layoutParams
        animationView.scaleX = model.scaleX
        animationView.scaleY = model.scaleY
        // Clears any horizontal offset so the view sits at its laid-out position.
        animationView.translationX = 0.0f

        // The load runs asynchronously and returns a task. The listener receives the parsed
        // composition later, so the view is not updated with it before this method returns.
        val composition = com.airbnb.lottie.LottieCompositionFactory.fromAsset(
            animationView.context,
            model.character
        )
        composition.addListener(AnimationLoadListener(animationView, state, height, model))
    }
}
