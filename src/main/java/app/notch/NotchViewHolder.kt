package app.notch

import android.view.View
import android.widget.EditText
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.cardview.widget.CardView
import androidx.constraintlayout.motion.widget.MotionLayout
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.customviews.CustomRadiusCardView
import com.zentenix.notchscreenview.languageutils.MyLanguageTextView
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout
import com.zentenix.notchscreenview.weatherpkgs.customView.FullMargeView
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import de.hdodenhof.circleimageview.CircleImageView
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator

// Shared references to the notch overlay views, their visibility states and the
// layout-to-container id map, with small getters and resetters for them.
object NotchViewHolder {

    // Each big notch layout mapped to the id of its root container, in insertion order.
    @JvmField
    val viewMap: LinkedHashMap<Int, Int> = linkedMapOf(
        R.layout.layout_notch_big_charging to R.id.layoutCharging,
        R.layout.layout_notch_big_silentalert to R.id.layoutSilentAlert,
        R.layout.layout_notch_big_feature_highlight to R.id.layoutFeatureHighlights,
        R.layout.layout_notch_big_weather to R.id.layoutWeather,
        R.layout.layout_notch_big_expanded to R.id.layoutExpanded,
        R.layout.layout_notch_big_music to R.id.layoutMusic,
        R.layout.layout_notch_big_expiry to R.id.layoutExpiry,
        R.layout.layout_notch_big_welcome to R.id.layoutWelcome,
        R.layout.layout_notch_big_map to R.id.layoutFindDirection,
        R.layout.layout_notch_big_multi_notification to R.id.layoutNotif,
        R.layout.layout_notch_big_bluetooth to R.id.layoutBluetooth,
        R.layout.layout_notch_big_single_notification to R.id.layoutSingleNotif,
        R.layout.layout_notch_big_alarm to R.id.layoutAlarm,
        R.layout.layout_notch_big_stopwatch to R.id.layoutStopWatch,
        R.layout.layout_notch_big_timer to R.id.layoutTimer,
        R.layout.layout_notch_big_flash to R.id.layoutFlash,
        R.layout.layout_notch_big_screen_recording to R.id.layoutScreenRecording,
        R.layout.layout_notch_big_system_call to R.id.layoutCall,
        R.layout.layout_notch_big_other_call to R.id.layoutOtherCall,
        R.layout.layout_notch_big_ongoing_call to R.id.relSmallTelyCallLayout,
        R.layout.layout_notch_big_ongoing_other_call to R.id.relSmallOtherCallLayout
    )

    /**
     * Each group below pairs a nullable root with a visibility int that starts as View.GONE. Every
     * view field stays null until assigned, so each read has to handle null.
     */
    @JvmField var buttonsRoot: RelativeLayout? = null
    /**
     * This holds a View visibility constant as a plain int. Assigning it changes no view's actual
     * visibility, and nothing here checks that it is VISIBLE, INVISIBLE or GONE.
     */
    @JvmField var buttonsVisibility = View.GONE
    @JvmField var buttonsMotion: MotionLayout? = null
    @JvmField var buttonsContainer: RelativeLayout? = null
    @JvmField var buttonsContent: RelativeLayout? = null
    @JvmField var buttonsOverlay: View? = null
    @JvmField var buttonsFirstIcon: ImageView? = null
    @JvmField var buttonsSecondIcon: ImageView? = null
    @JvmField var buttonsThirdIcon: ImageView? = null
    @JvmField var buttonsFourthIcon: ImageView? = null

    @JvmField var listRoot: RelativeLayout? = null
    @JvmField var listVisibility = View.GONE
    @JvmField var listContainer: RelativeLayout? = null
    @JvmField var listAvatar: CircleImageView? = null
    @JvmField var listFirstText: TextView? = null
    @JvmField var listSecondText: TextView? = null
    @JvmField var listRecycler: RecyclerView? = null
    @JvmField var listThirdText: TextView? = null
    @JvmField var listFirstIcon: ImageView? = null
    @JvmField var listSecondIcon: ImageView? = null
    @JvmField var listThirdIcon: ImageView? = null
    @JvmField var listFourthIcon: ImageView? = null
    @JvmField var listFifthIcon: ImageView? = null
    @JvmField var listSixthIcon: ImageView? = null
    @JvmField var listFourthText: TextView? = null
    @JvmField var listFifthText: TextView? = null
    @JvmField var listSixthText: TextView? = null
    @JvmField var listSeventhText: TextView? = null
    @JvmField var listEighthText: TextView? = null
    @JvmField var listProgress: ProgressBar? = null
    @JvmField var listSeventhIcon: ImageView? = null
    @JvmField var listEighthIcon: ImageView? = null
    @JvmField var listRow: LinearLayout? = null
    @JvmField var listNinthText: TextView? = null

    @JvmField var seekRoot: RelativeLayout? = null
    @JvmField var seekVisibility = View.GONE
    @JvmField var seekMotion: MotionLayout? = null
    @JvmField var seekCard: CustomRadiusCardView? = null
    @JvmField var seekContainer: RelativeLayout? = null
    @JvmField var seekFirstIcon: ImageView? = null
    @JvmField var seekFirstText: TextView? = null
    @JvmField var seekSecondText: TextView? = null
    @JvmField var seekThirdText: TextView? = null
    @JvmField var seekBar: AppCompatSeekBar? = null
    @JvmField var seekFourthText: TextView? = null
    @JvmField var seekSecondIcon: ImageView? = null
    @JvmField var seekThirdIcon: ImageView? = null
    @JvmField var seekFourthIcon: ImageView? = null
    @JvmField var seekFirstRow: LinearLayout? = null
    @JvmField var seekFifthIcon: ImageView? = null
    @JvmField var seekSecondRow: LinearLayout? = null

    /**
     * This group has no root field, so it can only be reset through its visibility.
     */
    @JvmField var cardVisibility = View.GONE
    @JvmField var cardText: TextView? = null
    @JvmField var cardOverlay: View? = null
    @JvmField var cardIcon: ImageView? = null
    @JvmField var cardFrame: CardView? = null
    @JvmField var cardAnimation: LottieAnimationView? = null
    /**
     * Both flags start false, and no function in this object sets or clears them.
     */
    @JvmField var cardFirstFlag = false
    @JvmField var cardSecondFlag = false

    @JvmField var rowsRoot: RelativeLayout? = null
    @JvmField var rowsVisibility = View.GONE
    @JvmField var rowsMotion: MotionLayout? = null
    @JvmField var rowsContainer: RelativeLayout? = null
    @JvmField var rowsContent: RelativeLayout? = null
    @JvmField var rowsFirstLine: LinearLayout? = null
    @JvmField var rowsSecondLine: LinearLayout? = null
    @JvmField var rowsOverlay: View? = null

    @JvmField var animatedRoot: RelativeLayout? = null
    @JvmField var animatedVisibility = View.GONE
    @JvmField var animatedMotion: MotionLayout? = null
    @JvmField var animatedContainer: RelativeLayout? = null
    @JvmField var animatedContent: RelativeLayout? = null
    @JvmField var animatedLottie: LottieAnimationView? = null
    @JvmField var animatedFirstRow: LinearLayout? = null
    @JvmField var animatedFirstText: TextView? = null
    @JvmField var animatedSecondText: TextView? = null
    @JvmField var animatedSecondRow: LinearLayout? = null
    @JvmField var animatedThirdRow: LinearLayout? = null

    @JvmField var avatarRoot: RelativeLayout? = null
    @JvmField var avatarVisibility = View.GONE
    @JvmField var avatarContainer: RelativeLayout? = null
    @JvmField var avatarImage: CircleImageView? = null
    @JvmField var avatarFirstText: TextView? = null
    @JvmField var avatarSecondText: TextView? = null
    @JvmField var avatarFirstRow: LinearLayout? = null
    @JvmField var avatarSecondRow: LinearLayout? = null
    @JvmField var avatarOverlay: View? = null
    @JvmField var avatarMotion: MotionLayout? = null
    @JvmField var avatarContent: RelativeLayout? = null

    @JvmField var duoRoot: RelativeLayout? = null
    @JvmField var duoVisibility = View.GONE
    @JvmField var duoContainer: RelativeLayout? = null
    @JvmField var duoFirstImage: CircleImageView? = null
    @JvmField var duoSecondImage: CircleImageView? = null
    @JvmField var duoFirstText: TextView? = null
    @JvmField var duoSecondText: TextView? = null
    @JvmField var duoFirstRow: LinearLayout? = null
    @JvmField var duoSecondRow: LinearLayout? = null
    @JvmField var duoOverlay: View? = null
    @JvmField var duoMotion: MotionLayout? = null
    @JvmField var duoContent: RelativeLayout? = null

    @JvmField var compactRoot: RelativeLayout? = null
    @JvmField var compactVisibility = View.GONE
    @JvmField var compactContainer: RelativeLayout? = null
    @JvmField var compactIcon: ImageView? = null
    @JvmField var compactText: TextView? = null
    @JvmField var compactLottie: LottieAnimationView? = null

    @JvmField var profileRoot: RelativeLayout? = null
    @JvmField var profileVisibility = View.GONE
    @JvmField var profileImage: CircleImageView? = null
    @JvmField var profileFirstText: TextView? = null
    @JvmField var profileSecondText: TextView? = null
    @JvmField var profileFirstRow: LinearLayout? = null
    @JvmField var profileFirstIcon: ImageView? = null
    @JvmField var profileSecondRow: LinearLayout? = null
    @JvmField var profileOverlay: View? = null
    @JvmField var profileFirstMotion: MotionLayout? = null
    @JvmField var profileContainer: RelativeLayout? = null
    @JvmField var profileContent: RelativeLayout? = null
    @JvmField var profileSecondMotion: MotionLayout? = null
    @JvmField var profileFirstPanel: RelativeLayout? = null
    @JvmField var profileSecondPanel: RelativeLayout? = null
    @JvmField var profileThirdPanel: RelativeLayout? = null
    @JvmField var profileCard: CustomRadiusCardView? = null
    @JvmField var profileSecondIcon: ImageView? = null

    @JvmField var flexibleRoot: FlexibleRelativeLayout? = null
    @JvmField var flexibleVisibility = View.GONE
    @JvmField var flexibleContainer: RelativeLayout? = null
    @JvmField var flexibleContent: RelativeLayout? = null
    @JvmField var flexibleIcon: ImageView? = null
    @JvmField var flexibleText: TextView? = null
    @JvmField var flexibleLottie: LottieAnimationView? = null
    @JvmField var flexiblePanel: RelativeLayout? = null

    /**
     * This group has no root field. stackFlag starts false and no function in this object resets
     * it.
     */
    @JvmField var stackVisibility = View.GONE
    @JvmField var stackOverlay: View? = null
    @JvmField var stackFirstMotion: MotionLayout? = null
    @JvmField var stackContainer: RelativeLayout? = null
    @JvmField var stackSecondMotion: MotionLayout? = null
    @JvmField var stackContent: RelativeLayout? = null
    @JvmField var stackFirstImage: CircleImageView? = null
    @JvmField var stackSecondImage: CircleImageView? = null
    @JvmField var stackFirstText: TextView? = null
    @JvmField var stackSecondText: TextView? = null
    @JvmField var stackRow: LinearLayout? = null
    @JvmField var stackFirstPanel: RelativeLayout? = null
    @JvmField var stackSecondPanel: RelativeLayout? = null
    @JvmField var stackCard: CustomRadiusCardView? = null
    @JvmField var stackIcon: ImageView? = null
    @JvmField var stackFlag = false

    @JvmField var pagerRoot: RelativeLayout? = null
    @JvmField var pagerVisibility = View.GONE
    @JvmField var pagerMotion: MotionLayout? = null
    @JvmField var pagerContainer: RelativeLayout? = null
    @JvmField var pagerContent: RelativeLayout? = null
    @JvmField var viewPager: ViewPager2? = null
    @JvmField var pagerIndicator: ScrollingPagerIndicator? = null
    @JvmField var pagerOverlay: View? = null
    @JvmField var pagerIcon: ImageView? = null

    @JvmField var frameRoot: RelativeLayout? = null
    @JvmField var frameVisibility = View.GONE
    @JvmField var frameMotion: MotionLayout? = null
    @JvmField var frameContainer: RelativeLayout? = null
    @JvmField var frameContent: RelativeLayout? = null
    @JvmField var framePanel: RelativeLayout? = null
    @JvmField var frameHolder: FrameLayout? = null
    @JvmField var frameFirstRow: LinearLayout? = null
    @JvmField var frameOverlay: View? = null
    @JvmField var frameFirstIcon: ImageView? = null
    @JvmField var frameSecondRow: LinearLayout? = null
    @JvmField var frameSecondIcon: ImageView? = null
    @JvmField var frameFirstText: TextView? = null
    @JvmField var frameSecondText: TextView? = null
    @JvmField var frameThirdText: TextView? = null
    @JvmField var frameThirdIcon: ImageView? = null
    @JvmField var frameFourthText: TextView? = null
    @JvmField var frameFifthText: TextView? = null
    @JvmField var frameThirdRow: LinearLayout? = null

    /**
     * The toggle group holds only its visibility and two icon and row pairs. resetToggleVisibility
     * is the only reset this object offers for it.
     */
    @JvmField var toggleVisibility = View.GONE
    @JvmField var toggleFirstIcon: ImageView? = null
    @JvmField var toggleFirstRow: LinearLayout? = null
    @JvmField var toggleSecondIcon: ImageView? = null
    @JvmField var toggleSecondRow: LinearLayout? = null

    @JvmField var inputVisibility = View.GONE
    @JvmField var inputFirstIcon: ImageView? = null
    @JvmField var inputContainer: RelativeLayout? = null
    @JvmField var inputFirstRow: LinearLayout? = null
    @JvmField var inputFirstText: TextView? = null
    @JvmField var inputSecondText: TextView? = null
    @JvmField var inputThirdText: TextView? = null
    @JvmField var inputContent: RelativeLayout? = null
    @JvmField var inputField: EditText? = null
    @JvmField var inputSecondIcon: ImageView? = null
    @JvmField var inputPanel: RelativeLayout? = null
    @JvmField var inputThirdIcon: ImageView? = null
    @JvmField var inputLottie: LottieAnimationView? = null
    @JvmField var inputSecondRow: LinearLayout? = null
    @JvmField var inputFourthText: TextView? = null
    @JvmField var inputThirdRow: LinearLayout? = null
    @JvmField var inputFourthIcon: ImageView? = null
    /**
     * Starts at 0. No function in this object resets it, so it keeps its last assigned value.
     */
    @JvmField var inputTimestamp: Long = 0

    @JvmField var textsRoot: RelativeLayout? = null
    @JvmField var textsVisibility = View.GONE
    @JvmField var textsMotion: MotionLayout? = null
    @JvmField var textsContainer: RelativeLayout? = null
    @JvmField var textsContent: RelativeLayout? = null
    @JvmField var textsFirstLine: TextView? = null
    @JvmField var textsSecondLine: TextView? = null
    @JvmField var textsThirdLine: TextView? = null
    @JvmField var textsFourthLine: TextView? = null
    @JvmField var textsRow: LinearLayout? = null

    /**
     * Like the toggle and input groups, this one has no root field. resetLocalizedVisibility is
     * its only reset here.
     */
    @JvmField var localizedVisibility = View.GONE
    @JvmField var localizedLabel: MyLanguageTextView? = null
    @JvmField var localizedFirstIcon: ImageView? = null
    @JvmField var localizedSecondIcon: ImageView? = null
    @JvmField var localizedFirstText: TextView? = null
    @JvmField var localizedOverlay: View? = null
    @JvmField var localizedImage: CircleImageView? = null
    @JvmField var localizedMotion: MotionLayout? = null
    @JvmField var localizedContainer: RelativeLayout? = null
    @JvmField var localizedContent: RelativeLayout? = null
    @JvmField var localizedFirstLottie: LottieAnimationView? = null
    @JvmField var localizedSecondText: TextView? = null
    @JvmField var localizedSecondLottie: LottieAnimationView? = null
    @JvmField var localizedThirdText: TextView? = null
    @JvmField var localizedFourthText: TextView? = null
    @JvmField var localizedFifthText: TextView? = null
    @JvmField var localizedCard: CardView? = null

    @JvmField var circularRoot: RelativeLayout? = null
    @JvmField var circularVisibility = View.GONE
    @JvmField var circularMotion: MotionLayout? = null
    @JvmField var circularContainer: RelativeLayout? = null
    @JvmField var circularContent: RelativeLayout? = null
    @JvmField var circularFirstLabel: MyLanguageTextView? = null
    @JvmField var circularSecondLabel: MyLanguageTextView? = null
    @JvmField var circularProgress: CircularProgressBar? = null
    @JvmField var circularIcon: ImageView? = null

    @JvmField var detailsRoot: RelativeLayout? = null
    @JvmField var detailsVisibility = View.GONE
    @JvmField var detailsMotion: MotionLayout? = null
    @JvmField var detailsContainer: RelativeLayout? = null
    @JvmField var detailsContent: RelativeLayout? = null
    @JvmField var detailsFirstText: TextView? = null
    @JvmField var detailsSecondText: TextView? = null
    @JvmField var detailsThirdText: TextView? = null
    @JvmField var detailsFirstIcon: ImageView? = null
    @JvmField var detailsSecondIcon: ImageView? = null
    @JvmField var detailsOverlay: View? = null

    @JvmField var iconsRoot: RelativeLayout? = null
    @JvmField var iconsVisibility = View.GONE
    @JvmField var iconsMotion: MotionLayout? = null
    @JvmField var iconsContainer: RelativeLayout? = null
    @JvmField var iconsContent: RelativeLayout? = null
    @JvmField var iconsText: TextView? = null
    @JvmField var iconsFirstIcon: ImageView? = null
    @JvmField var iconsSecondIcon: ImageView? = null
    @JvmField var iconsThirdIcon: ImageView? = null
    @JvmField var iconsFourthIcon: ImageView? = null
    @JvmField var iconsOverlay: View? = null

    @JvmField var gridRoot: RelativeLayout? = null
    @JvmField var gridVisibility = View.GONE
    @JvmField var gridMotion: MotionLayout? = null
    @JvmField var gridContainer: RelativeLayout? = null
    @JvmField var gridContent: RelativeLayout? = null
    @JvmField var gridFirstIcon: ImageView? = null
    @JvmField var gridSecondIcon: ImageView? = null
    @JvmField var gridThirdIcon: ImageView? = null
    @JvmField var gridFourthIcon: ImageView? = null
    @JvmField var gridFirstText: TextView? = null
    @JvmField var gridSecondText: TextView? = null
    @JvmField var gridThirdText: TextView? = null
    @JvmField var gridOverlay: View? = null

    @JvmField var simpleRoot: RelativeLayout? = null
    @JvmField var simpleVisibility = View.GONE
    @JvmField var simpleMotion: MotionLayout? = null
    @JvmField var simpleContainer: RelativeLayout? = null
    @JvmField var simpleContent: RelativeLayout? = null
    @JvmField var simpleFirstIcon: ImageView? = null
    @JvmField var simpleSecondIcon: ImageView? = null
    @JvmField var simpleOverlay: View? = null

    @JvmField var barRoot: RelativeLayout? = null
    @JvmField var barVisibility = View.GONE
    @JvmField var barMotion: MotionLayout? = null
    @JvmField var barContainer: RelativeLayout? = null
    @JvmField var barContent: RelativeLayout? = null
    @JvmField var barFirstText: TextView? = null
    @JvmField var barSecondText: TextView? = null
    @JvmField var barProgress: RoundCornerProgressBar? = null
    @JvmField var barFirstOverlay: View? = null
    @JvmField var barSecondOverlay: View? = null

    @JvmField var lottieRoot: RelativeLayout? = null
    @JvmField var lottieVisibility = View.GONE
    @JvmField var lottieMotion: MotionLayout? = null
    @JvmField var lottieContainer: RelativeLayout? = null
    @JvmField var lottieContent: RelativeLayout? = null
    @JvmField var lottieFirstAnimation: LottieAnimationView? = null
    @JvmField var lottieFirstPanel: RelativeLayout? = null
    @JvmField var lottieSecondAnimation: LottieAnimationView? = null
    @JvmField var lottieSecondPanel: RelativeLayout? = null
    @JvmField var lottieThirdAnimation: LottieAnimationView? = null
    @JvmField var lottieOverlay: View? = null

    @JvmField var hostRoot: RelativeLayout? = null
    @JvmField var hostVisibility = View.GONE
    @JvmField var hostMotion: MotionLayout? = null
    @JvmField var hostContainer: RelativeLayout? = null
    @JvmField var hostContent: RelativeLayout? = null
    @JvmField var hostFrame: FrameLayout? = null
    @JvmField var hostPanel: RelativeLayout? = null
    @JvmField var hostRow: LinearLayout? = null
    @JvmField var hostFirstText: TextView? = null
    @JvmField var hostSecondText: TextView? = null
    @JvmField var hostThirdText: TextView? = null
    @JvmField var hostIcon: ImageView? = null
    @JvmField var hostOverlay: View? = null

    @JvmField var marqueeRoot: RelativeLayout? = null
    @JvmField var marqueeVisibility = View.GONE
    @JvmField var marqueeLottie: LottieAnimationView? = null
    @JvmField var marqueeIcon: ImageView? = null
    @JvmField var marqueeFirstText: TextView? = null
    @JvmField var marqueeSecondText: TextView? = null
    @JvmField var marqueeFirstRow: LinearLayout? = null
    @JvmField var marqueeSecondRow: LinearLayout? = null
    @JvmField var marqueeThirdText: TextView? = null
    @JvmField var marqueeView: FullMargeView? = null
    @JvmField var marqueeOverlay: View? = null
    @JvmField var marqueeCard: CustomRadiusCardView? = null
    @JvmField var marqueeContainer: RelativeLayout? = null
    @JvmField var marqueeMotion: MotionLayout? = null
    @JvmField var marqueeThirdRow: LinearLayout? = null
    @JvmField var marqueeContent: RelativeLayout? = null
    /**
     * Starts at 0. No function in this object resets it.
     */
    @JvmField var marqueeValue: Int = 0

    /**
     * The loading group has no root field and no reset function in this object.
     */
    @JvmField var loadingVisibility = View.GONE
    @JvmField var loadingRow: LinearLayout? = null
    @JvmField var loadingProgress: ProgressBar? = null
    @JvmField var loadingText: TextView? = null

    @JvmField var actionRoot: RelativeLayout? = null
    @JvmField var actionVisibility = View.GONE
    @JvmField var actionMotion: MotionLayout? = null
    @JvmField var actionCard: CustomRadiusCardView? = null
    @JvmField var actionContainer: RelativeLayout? = null
    @JvmField var actionLottie: LottieAnimationView? = null
    @JvmField var actionFirstText: TextView? = null
    @JvmField var actionSecondText: TextView? = null
    @JvmField var actionRow: LinearLayout? = null
    @JvmField var actionLayout: ConstraintLayout? = null

    @JvmStatic
    fun getActionRoot(): RelativeLayout? = actionRoot

    @JvmStatic
    fun resetToggleVisibility() {
        toggleVisibility = View.GONE
    }

    @JvmStatic
    fun getSimpleRoot(): RelativeLayout? = simpleRoot

    @JvmStatic
    fun resetBarRoot() {
        barRoot = null
    }

    @JvmStatic
    fun getHostRoot(): RelativeLayout? = hostRoot

    @JvmStatic
    fun resetBarVisibility() {
        barVisibility = View.GONE
    }

    @JvmStatic
    fun getMarqueeRoot(): RelativeLayout? = marqueeRoot

    @JvmStatic
    fun resetButtonsRoot() {
        // Only buttonsRoot is cleared. buttonsMotion, buttonsContainer and the icon fields keep
        // their references.
        buttonsRoot = null
    }

    @JvmStatic
    fun getListFifthText(): TextView? = listFifthText

    @JvmStatic
    fun resetButtonsVisibility() {
        buttonsVisibility = View.GONE
    }

    @JvmStatic
    fun getListSixthText(): TextView? = listSixthText

    @JvmStatic
    fun resetDetailsRoot() {
        detailsRoot = null
    }

    @JvmStatic
    fun getListThirdText(): TextView? = listThirdText

    @JvmStatic
    fun resetDetailsVisibility() {
        detailsVisibility = View.GONE
    }

    @JvmStatic
    fun getListNinthText(): TextView? = listNinthText

    @JvmStatic
    fun resetInputVisibility() {
        inputVisibility = View.GONE
    }

    @JvmStatic
    fun getSeekThirdText(): TextView? = seekThirdText

    @JvmStatic
    fun resetCircularRoot() {
        circularRoot = null
    }

    @JvmStatic
    fun getStackFirstText(): TextView? = stackFirstText

    @JvmStatic
    fun resetCircularVisibility() {
        circularVisibility = View.GONE
    }

    @JvmStatic
    fun getSeekSecondText(): TextView? = seekSecondText

    @JvmStatic
    fun resetRowsRoot() {
        rowsRoot = null
    }

    @JvmStatic
    fun getDuoFirstText(): TextView? = duoFirstText

    @JvmStatic
    fun resetRowsVisibility() {
        rowsVisibility = View.GONE
    }

    @JvmStatic
    fun getSeekFirstText(): TextView? = seekFirstText

    @JvmStatic
    fun resetActionRoot() {
        actionRoot = null
    }

    @JvmStatic
    fun getDuoSecondText(): TextView? = duoSecondText

    @JvmStatic
    fun resetActionVisibility() {
        actionVisibility = View.GONE
    }

    @JvmStatic
    fun getListSecondText(): TextView? = listSecondText

    @JvmStatic
    fun resetTextsRoot() {
        textsRoot = null
    }

    @JvmStatic
    fun getSeekFourthText(): TextView? = seekFourthText

    @JvmStatic
    fun resetTextsVisibility() {
        textsVisibility = View.GONE
    }

    @JvmStatic
    fun getTextsSecondLine(): TextView? = textsSecondLine

    @JvmStatic
    fun resetSimpleRoot() {
        simpleRoot = null
    }

    @JvmStatic
    fun getTextsThirdLine(): TextView? = textsThirdLine

    @JvmStatic
    fun resetSimpleVisibility() {
        simpleVisibility = View.GONE
    }

    @JvmStatic
    fun getTextsFourthLine(): TextView? = textsFourthLine

    @JvmStatic
    fun resetCardVisibility() {
        cardVisibility = View.GONE
    }

    @JvmStatic
    fun getListProgress(): ProgressBar? = listProgress

    @JvmStatic
    fun resetHostRoot() {
        hostRoot = null
    }

    @JvmStatic
    fun resetHostVisibility() {
        hostVisibility = View.GONE
    }

    @JvmStatic
    fun resetLottieRoot() {
        lottieRoot = null
    }

    @JvmStatic
    fun resetLottieVisibility() {
        lottieVisibility = View.GONE
    }

    @JvmStatic
    fun resetFrameRoot() {
        frameRoot = null
    }

    @JvmStatic
    fun resetFrameVisibility() {
        frameVisibility = View.GONE
    }

    @JvmStatic
    fun resetIconsRoot() {
        iconsRoot = null
    }

    @JvmStatic
    fun resetIconsVisibility() {
        iconsVisibility = View.GONE
    }

    @JvmStatic
    fun getDetailsContainer(): RelativeLayout? = detailsContainer

    @JvmStatic
    fun resetGridRoot() {
        gridRoot = null
    }

    @JvmStatic
    fun getCircularContainer(): RelativeLayout? = circularContainer

    @JvmStatic
    fun resetGridVisibility() {
        gridVisibility = View.GONE
    }

    @JvmStatic
    fun getRowsContainer(): RelativeLayout? = rowsContainer

    @JvmStatic
    fun resetMarqueeRoot() {
        marqueeRoot = null
    }

    @JvmStatic
    fun getListContainer(): RelativeLayout? = listContainer

    @JvmStatic
    fun resetMarqueeVisibility() {
        marqueeVisibility = View.GONE
    }

    @JvmStatic
    fun getIconsContainer(): RelativeLayout? = iconsContainer

    @JvmStatic
    fun resetAnimatedRoot() {
        animatedRoot = null
    }

    @JvmStatic
    fun getGridContainer(): RelativeLayout? = gridContainer

    @JvmStatic
    fun resetAnimatedVisibility() {
        animatedVisibility = View.GONE
    }

    @JvmStatic
    fun getMarqueeCard(): CustomRadiusCardView? = marqueeCard

    @JvmStatic
    fun resetSeekRoot() {
        seekRoot = null
    }

    @JvmStatic
    fun getAnimatedContainer(): RelativeLayout? = animatedContainer

    @JvmStatic
    fun resetSeekVisibility() {
        seekVisibility = View.GONE
    }

    @JvmStatic
    fun getButtonsThirdIcon(): ImageView? = buttonsThirdIcon

    @JvmStatic
    fun resetLocalizedVisibility() {
        localizedVisibility = View.GONE
    }

    @JvmStatic
    fun getListSeventhIcon(): ImageView? = listSeventhIcon

    @JvmStatic
    fun resetPagerRoot() {
        pagerRoot = null
    }

    @JvmStatic
    fun getListEighthIcon(): ImageView? = listEighthIcon

    @JvmStatic
    fun resetPagerVisibility() {
        pagerVisibility = View.GONE
    }

    @JvmStatic
    fun getButtonsFirstIcon(): ImageView? = buttonsFirstIcon

    @JvmStatic
    fun resetListVisibility() {
        listVisibility = View.GONE
    }

    @JvmStatic
    fun getButtonsSecondIcon(): ImageView? = buttonsSecondIcon

    @JvmStatic
    fun resetFlexibleRoot() {
        flexibleRoot = null
    }

    @JvmStatic
    fun getDuoRoot(): RelativeLayout? = duoRoot

    @JvmStatic
    fun resetFlexibleVisibility() {
        flexibleVisibility = View.GONE
    }

    @JvmStatic
    fun getListFirstIcon(): ImageView? = listFirstIcon
}
