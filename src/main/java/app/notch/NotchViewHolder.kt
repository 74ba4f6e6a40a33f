/*
 * Keeps, in one process-wide object, references to the notch overlay's views and the plain Int
 * visibility states the island code shares. It also holds handlers that turn a press on an alarm,
 * stopwatch, timer or screen-recording control into a notification action or an app launch. Many
 * properties hold no storage here and forward to NotchViews, and several names forward to one
 * backing value, so a write under one name shows under all the others. The suspend binders inflate
 * a big layout into MyAccesibilityService.containerBig, look its children up by id, register it
 * with AnimationState, then attach listeners. They touch views directly, so callers must be on the
 * main thread.
 */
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
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager2.widget.ViewPager2
import com.airbnb.lottie.LottieAnimationView
import com.akexorcist.roundcornerprogressbar.RoundCornerProgressBar
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.customviews.CustomRadiusCardView
import com.zentenix.notchscreenview.customthemeviews.MyLanguageTextView
import com.zentenix.notchscreenview.utils.FlexibleRelativeLayout
import com.zentenix.notchscreenview.weatherpkgs.customView.FullMargeView
import com.mikhaellopez.circularprogressbar.CircularProgressBar
import de.hdodenhof.circleimageview.CircleImageView
import ru.tinkoff.scrollingpagerindicator.ScrollingPagerIndicator
import android.app.ActivityOptions
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import app.keywords.KeywordMatcher
import compat.ActivityOptionsHelper
import strings.StringUtils
import com.zentenix.notchscreenview.service.FloatingNotifService
import com.zentenix.notchscreenview.service.MyAccesibilityService
import androidx.appcompat.view.ContextThemeWrapper
import androidx.recyclerview.widget.LinearLayoutManager
import app.premium.ItemClickCallback
import adapters.QuickSettingsAdapter
import com.airbnb.lottie.RenderMode
import config.AdConfig
import android.graphics.drawable.Drawable
import android.os.SystemClock
import ads.NotchSettingsLoader
import com.bumptech.glide.Glide
import com.zentenix.notchscreenview.Models.NotificationData
import com.zentenix.notchscreenview.helpers.MyAppIsland
import java.util.LinkedHashMap
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import query.DocumentQuery
import weather.WeatherViewModel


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
     * First of the buttons group: a root, its motion, container and content layouts, an overlay
     * and four icons, all null until something assigns them. Most groups below have this shape,
     * and every group has an Int visibility state that starts at View.GONE. resetButtonsRoot and
     * resetButtonsVisibility put this group's root back to null and its state back to View.GONE,
     * and getButtonsFirstIcon, getButtonsSecondIcon and getButtonsThirdIcon read its icons.
     */
    @JvmField var buttonsRoot: RelativeLayout? = null
    /**
     * The state is a plain Int holding a View visibility constant, where View.GONE is 8 and
     * View.VISIBLE is 0. Writing it changes no view; it only records a value that other code
     * compares later, the way handleNotificationClick tests smallNotifVisibility against 0.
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

    /**
     * The list group: a root, an avatar, a RecyclerView, a progress bar, nine texts and eight
     * icons. resetListVisibility resets its state, but no function here clears listRoot.
     * getListSecondText, getListThirdText, getListFifthText, getListSixthText, getListNinthText,
     * getListProgress, getListFirstIcon, getListSeventhIcon, getListEighthIcon and
     * getListContainer read its children.
     */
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

    /**
     * The seek group is built around an AppCompatSeekBar inside a CustomRadiusCardView.
     * resetSeekRoot and resetSeekVisibility clear it, and getSeekFirstText through
     * getSeekFourthText read its four texts.
     */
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
     * The card group has no root field. resetCardVisibility resets its state, and its two Boolean
     * flags start false.
     */
    @JvmField var cardVisibility = View.GONE
    @JvmField var cardText: TextView? = null
    @JvmField var cardOverlay: View? = null
    @JvmField var cardIcon: ImageView? = null
    @JvmField var cardFrame: CardView? = null
    @JvmField var cardAnimation: LottieAnimationView? = null
    @JvmField var cardFirstFlag = false
    @JvmField var cardSecondFlag = false

    /**
     * The rows group holds a root, a motion layout, container and content layouts, two
     * LinearLayout lines and an overlay. Its accessors here are resetRowsRoot, resetRowsVisibility
     * and getRowsContainer.
     */
    @JvmField var rowsRoot: RelativeLayout? = null
    @JvmField var rowsVisibility = View.GONE
    @JvmField var rowsMotion: MotionLayout? = null
    @JvmField var rowsContainer: RelativeLayout? = null
    @JvmField var rowsContent: RelativeLayout? = null
    @JvmField var rowsFirstLine: LinearLayout? = null
    @JvmField var rowsSecondLine: LinearLayout? = null
    @JvmField var rowsOverlay: View? = null

    /**
     * The animated group pairs a LottieAnimationView with two texts and three rows.
     * resetAnimatedRoot, resetAnimatedVisibility and getAnimatedContainer serve it.
     */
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

    /**
     * The avatar group has no reset or getter in this object. Its image is the only member of the
     * group that forwards elsewhere.
     */
    @JvmField var avatarRoot: RelativeLayout? = null
    @JvmField var avatarVisibility = View.GONE
    @JvmField var avatarContainer: RelativeLayout? = null
    /**
     * Has no storage here: reads and writes go to NotchViews.avatarImage. bindExpandedPanel's
     * assignment of the imglInnerNotifCollapsIcon view therefore lands in NotchViews too.
     */
    var avatarImage: CircleImageView?
        get() = NotchViews.avatarImage
        set(value) { NotchViews.avatarImage = value }
    @JvmField var avatarFirstText: TextView? = null
    @JvmField var avatarSecondText: TextView? = null
    @JvmField var avatarFirstRow: LinearLayout? = null
    @JvmField var avatarSecondRow: LinearLayout? = null
    @JvmField var avatarOverlay: View? = null
    @JvmField var avatarMotion: MotionLayout? = null
    @JvmField var avatarContent: RelativeLayout? = null

    /**
     * The duo group holds two CircleImageViews, each with its own text and row. getDuoRoot,
     * getDuoFirstText and getDuoSecondText read it; no reset is provided for it.
     */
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

    /**
     * The compact group is an icon, a text and an animation under one root, with no accessor
     * functions in this object.
     */
    @JvmField var compactRoot: RelativeLayout? = null
    @JvmField var compactVisibility = View.GONE
    @JvmField var compactContainer: RelativeLayout? = null
    @JvmField var compactIcon: ImageView? = null
    @JvmField var compactText: TextView? = null
    @JvmField var compactLottie: LottieAnimationView? = null

    /**
     * The profile group carries two motion layouts, three panels and a rounded card. Its image
     * forwards to NotchViews.profileImage, and every other member is stored here.
     */
    @JvmField var profileRoot: RelativeLayout? = null
    @JvmField var profileVisibility = View.GONE
    var profileImage: CircleImageView?
        get() = NotchViews.profileImage
        set(value) { NotchViews.profileImage = value }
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

    /**
     * The flexible group's root is a FlexibleRelativeLayout rather than a plain RelativeLayout.
     * resetFlexibleRoot and resetFlexibleVisibility clear it.
     */
    @JvmField var flexibleRoot: FlexibleRelativeLayout? = null
    @JvmField var flexibleVisibility = View.GONE
    @JvmField var flexibleContainer: RelativeLayout? = null
    @JvmField var flexibleContent: RelativeLayout? = null
    @JvmField var flexibleIcon: ImageView? = null
    @JvmField var flexibleText: TextView? = null
    @JvmField var flexibleLottie: LottieAnimationView? = null
    @JvmField var flexiblePanel: RelativeLayout? = null

    /**
     * The stack group has no root field. stackFlag starts false, and getStackFirstText is the
     * group's one accessor here.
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

    /**
     * The pager group holds a ViewPager2 with its ScrollingPagerIndicator. resetPagerRoot and
     * resetPagerVisibility clear it.
     */
    @JvmField var pagerRoot: RelativeLayout? = null
    @JvmField var pagerVisibility = View.GONE
    @JvmField var pagerMotion: MotionLayout? = null
    @JvmField var pagerContainer: RelativeLayout? = null
    @JvmField var pagerContent: RelativeLayout? = null
    @JvmField var viewPager: ViewPager2? = null
    @JvmField var pagerIndicator: ScrollingPagerIndicator? = null
    @JvmField var pagerOverlay: View? = null
    @JvmField var pagerIcon: ImageView? = null

    /**
     * The frame group nests a FrameLayout holder among its panels and rows. resetFrameRoot and
     * resetFrameVisibility clear it.
     */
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
     * The toggle group is only a state, two icons and two rows; resetToggleVisibility is its one
     * reset.
     */
    @JvmField var toggleVisibility = View.GONE
    @JvmField var toggleFirstIcon: ImageView? = null
    @JvmField var toggleFirstRow: LinearLayout? = null
    @JvmField var toggleSecondIcon: ImageView? = null
    @JvmField var toggleSecondRow: LinearLayout? = null

    /**
     * The input group carries an EditText among its texts and icons. resetInputVisibility resets
     * its state, and inputTimestamp starts at 0.
     */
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
    @JvmField var inputTimestamp: Long = 0

    /**
     * The texts group holds four TextView lines. getTextsSecondLine, getTextsThirdLine and
     * getTextsFourthLine read them, and resetTextsRoot and resetTextsVisibility clear the group.
     */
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
     * The localized group has no root field, and its label is a MyLanguageTextView.
     * resetLocalizedVisibility is its only reset.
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

    /**
     * The circular group shows a CircularProgressBar between two MyLanguageTextView labels.
     * resetCircularRoot, resetCircularVisibility and getCircularContainer serve it.
     */
    @JvmField var circularRoot: RelativeLayout? = null
    @JvmField var circularVisibility = View.GONE
    @JvmField var circularMotion: MotionLayout? = null
    @JvmField var circularContainer: RelativeLayout? = null
    @JvmField var circularContent: RelativeLayout? = null
    @JvmField var circularFirstLabel: MyLanguageTextView? = null
    @JvmField var circularSecondLabel: MyLanguageTextView? = null
    @JvmField var circularProgress: CircularProgressBar? = null
    @JvmField var circularIcon: ImageView? = null

    /**
     * The details group has three texts, two icons and an overlay. resetDetailsRoot,
     * resetDetailsVisibility and getDetailsContainer serve it.
     */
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

    /**
     * The icons group has one text and four icons. resetIconsRoot, resetIconsVisibility and
     * getIconsContainer serve it.
     */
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

    /**
     * The grid group has four icons and three texts. resetGridRoot, resetGridVisibility and
     * getGridContainer serve it.
     */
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

    /**
     * The simple group has two icons and an overlay. resetSimpleRoot, resetSimpleVisibility and
     * getSimpleRoot serve it.
     */
    @JvmField var simpleRoot: RelativeLayout? = null
    @JvmField var simpleVisibility = View.GONE
    @JvmField var simpleMotion: MotionLayout? = null
    @JvmField var simpleContainer: RelativeLayout? = null
    @JvmField var simpleContent: RelativeLayout? = null
    @JvmField var simpleFirstIcon: ImageView? = null
    @JvmField var simpleSecondIcon: ImageView? = null
    @JvmField var simpleOverlay: View? = null

    /**
     * The bar group shows a RoundCornerProgressBar with two texts and two overlays. resetBarRoot
     * and resetBarVisibility clear it.
     */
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

    /**
     * The lottie group holds three animations, two of them inside panels. resetLottieRoot and
     * resetLottieVisibility clear it.
     */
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

    /**
     * The host group nests a FrameLayout with a panel, a row, three texts and an icon.
     * resetHostRoot, resetHostVisibility and getHostRoot serve it.
     */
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

    /**
     * The marquee group includes a FullMargeView and a CustomRadiusCardView. getMarqueeRoot,
     * getMarqueeCard, resetMarqueeRoot and resetMarqueeVisibility serve it, and marqueeValue
     * starts at 0.
     */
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
    @JvmField var marqueeValue: Int = 0

    /**
     * The loading group has no root: just a row, a ProgressBar and a text beside its state.
     */
    @JvmField var loadingVisibility = View.GONE
    @JvmField var loadingRow: LinearLayout? = null
    @JvmField var loadingProgress: ProgressBar? = null
    @JvmField var loadingText: TextView? = null

    /**
     * The action group ends in a ConstraintLayout. getActionRoot, resetActionRoot and
     * resetActionVisibility serve it.
     */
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

    /**
     * Each reset below writes one starting value and nothing else: a visibility goes back to
     * View.GONE, or a root back to null.
     */
    @JvmStatic
    fun resetToggleVisibility() {
        toggleVisibility = View.GONE
    }

    @JvmStatic
    fun getSimpleRoot(): RelativeLayout? = simpleRoot

    /**
     * Dropping the reference does not detach the view from any parent that holds it. Only this
     * object forgets it, and barRoot reads null until it is assigned again.
     */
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

    // ---- merged from NotchViewHolder.2.kt ----

    var overlayLayout: RelativeLayout?
        get() = NotchViews.overlayLayout
        set(value) { NotchViews.overlayLayout = value }
    /**
     * bindExpiryPanel stores the imgCloseExpiry view here. It also registers that view in
     * AnimationState.closeButtonMap as the expiry layout's close button and gives it a
     * NotchClickListener built with 27.
     */
    @JvmField
    var bottomRow: LinearLayout? = null
    /**
     * bindExpandedPanel sets this from the firstlogo id and gives it a ViewClickListener built
     * with 12.
     */
    @JvmField
    var appIcon: ImageView? = null
    /**
     * The expiry panel's viewExpiryExtra view. bindExpiryPanel gives it the touch listener it
     * creates with g_2 and 10.
     */
    @JvmField
    var divider: View? = null
    @JvmField
    var appNameText: TextView? = null
    /**
     * Forwards to NotchViews.callEndInnerLayout; nothing is stored here.
     */
    var callEndInnerLayout: RelativeLayout?
        get() = NotchViews.callEndInnerLayout
        set(value) { NotchViews.callEndInnerLayout = value }
    /**
     * Holds the expanded panel's txtTitleQuickControl text, found by bindExpandedPanel.
     */
    @JvmField
    var messageText: TextView? = null
    /**
     * The expanded panel's thirdlogo view, clicked through a ViewClickListener built with 0.
     */
    @JvmField
    var iconOne: ImageView? = null
    /**
     * Forwards to NotchViews.closeDirection and is also exposed to Java as iconFive_uiViews.
     */
    var closeDirection: ImageView?
        get() = NotchViews.closeDirection
        set(value) { NotchViews.closeDirection = value }
    /**
     * The expanded panel's fourthlogo view, clicked through a ViewClickListener built with 1.
     */
    @JvmField
    var fourthLogoView: ImageView? = null
    @JvmField
    var iconSix: ImageView? = null
    /**
     * Storage is NotchViews.callWaveMotion, which telyCallMotion and telyCallWaveMotion also
     * forward to, so all three names give the same MotionLayout.
     */
    var callWaveMotion: MotionLayout?
        get() = NotchViews.callWaveMotion
        set(value) { NotchViews.callWaveMotion = value }
    var batteryIcon: ImageView?
        get() = NotchViews.batteryIcon
        set(value) { NotchViews.batteryIcon = value }
    /**
     * The expanded panel's secondlogo view, clicked through a ViewClickListener built with 13.
     */
    @JvmField
    var iconBadge: ImageView? = null
    /**
     * The welcome panel's lottieWelcome animation, which loadWelcomeView switches to hardware
     * rendering.
     */
    @JvmField
    var loadingAnimation: LottieAnimationView? = null
    /**
     * Forwards to NotchViews.iconPrimary and is read by Java under the name iconPrimary_uiViews.
     */
    var iconPrimary: ImageView?
        get() = NotchViews.iconPrimary
        set(value) { NotchViews.iconPrimary = value }
    /**
     * The same NotchViews.iconSecondary value is reached as playPauseButton, play_pause and
     * iconSecondary_uiViews, so all four names always agree.
     */
    var iconSecondary: ImageView?
        get() = NotchViews.iconSecondary
        set(value) { NotchViews.iconSecondary = value }
    /**
     * Stored here, not in NotchViews. bindExpandedPanel writes the expandMotionLayout view into
     * it, and secondaryMotion reads and writes this same field.
     */
    @JvmField
    var expandedMotionLayout: MotionLayout? = null
    /**
     * Forwards to NotchViews.bigNotifRoot, which callLayout also reaches. clearTimerCard sets it
     * to null, so callLayout reads null afterwards as well.
     */
    var bigNotifRoot: RelativeLayout?
        get() = NotchViews.bigNotifRoot
        set(value) { NotchViews.bigNotifRoot = value }
    /**
     * Forwards to NotchViews.otherCallLayout; clearStopwatchCard sets it to null.
     */
    var otherCallLayout: RelativeLayout?
        get() = NotchViews.otherCallLayout
        set(value) { NotchViews.otherCallLayout = value }
    /**
     * The welcome panel's txtCustomizeWelcomeTitle text.
     */
    @JvmField
    var hintText: TextView? = null
    /**
     * Forwards to NotchViews.calendarCard, the same value callEndVisibleLayout reads and writes.
     */
    var calendarCard: RelativeLayout?
        get() = NotchViews.calendarCard
        set(value) { NotchViews.calendarCard = value }
    /**
     * The welcome panel's txtCustomizeWelcomeDesc text.
     */
    @JvmField
    var weatherLabel: TextView? = null
    /**
     * Stored here; loadWelcomeView writes the visibleWelcomeLayout view into it.
     */
    @JvmField
    var clockCard: RelativeLayout? = null
    /**
     * The expanded panel's recyclerShortcutTool list. bindExpandedPanel gives it a horizontal
     * LinearLayoutManager and the quick-settings adapter.
     */
    @JvmField
    var listView: RecyclerView? = null
    /**
     * Forwards to NotchViews.callWaveVisibleLayout, which telyCallContent and
     * telyCallWaveVisibleLayout also reach.
     */
    var callWaveVisibleLayout: RelativeLayout?
        get() = NotchViews.callWaveVisibleLayout
        set(value) { NotchViews.callWaveVisibleLayout = value }
    /**
     * Forwards to NotchViews.arrowIcon. bindExpandedPanel sets it to the fifthlogo view with a
     * ViewClickListener built with 2.
     */
    var arrowIcon: ImageView?
        get() = NotchViews.arrowIcon
        set(value) { NotchViews.arrowIcon = value }
    /**
     * The welcome panel's bgWelcomeLayout, which gets AnimationState's shared background touch
     * listener.
     */
    @JvmField
    var batteryCard: RelativeLayout? = null
    /**
     * The expanded panel's edt_apps view, clicked through a ViewClickListener built with 10.
     */
    @JvmField
    var appsButton: ImageView? = null

    /**
     * 8 is View.GONE, so this starts in the same state as the fields initialised with the
     * constant. welcomeVisibility reads and writes this field.
     */
    @JvmField
    var timerVisibility: Int = 8
    /**
     * loadBigWeatherView sets this to 0 (View.VISIBLE), and hideReminderView sets it back to 8. It
     * is a separate field from bigWeatherVisibility, which viewState reads.
     */
    @JvmField
    var bigWeatherVisibilityFlag: Int = 8

    /**
     * The expanded panel's firstTitle text, which Java reads as stopwatchTitle_uiViews.
     */
    @JvmField
    var firstTitleView: TextView? = null
    /**
     * Forwards to NotchViews. handleStopwatchAction hides this button whenever it ends in its
     * fallback layout.
     */
    var pauseStopWatchButton: ImageView?
        get() = NotchViews.pauseStopWatchButton
        set(value) { NotchViews.pauseStopWatchButton = value }
    var resumeStopWatchButton: ImageView?
        get() = NotchViews.resumeStopWatchButton
        set(value) { NotchViews.resumeStopWatchButton = value }
    var lapButton: ImageView?
        get() = NotchViews.lapButton
        set(value) { NotchViews.lapButton = value }
    var resetStopWatchButton: ImageView?
        get() = NotchViews.resetStopWatchButton
        set(value) { NotchViews.resetStopWatchButton = value }
    var animationView: LottieAnimationView?
        get() = NotchViews.animationView
        set(value) { NotchViews.animationView = value }
    /**
     * The expanded panel's fourthTitle text, which Java reads as timerTitle_uiViews.
     */
    @JvmField
    var fourthTitleView: TextView? = null
    /**
     * Starts at 8 (View.GONE); hideRecordingView writes 8 into it again.
     */
    @JvmField
    var recordingVisibility: Int = 8
    /**
     * Forwards to NotchViews.pauseTimerButton, which timerPauseButton also reaches.
     * handleTimerAction hides it in its fallback layout.
     */
    var pauseTimerButton: ImageView?
        get() = NotchViews.pauseTimerButton
        set(value) { NotchViews.pauseTimerButton = value }
    var resumeTimerButton: ImageView?
        get() = NotchViews.resumeTimerButton
        set(value) { NotchViews.resumeTimerButton = value }
    var addTimerButton: ImageView?
        get() = NotchViews.addTimerButton
        set(value) { NotchViews.addTimerButton = value }
    var resetTimerButton: ImageView?
        get() = NotchViews.resetTimerButton
        set(value) { NotchViews.resetTimerButton = value }
    /**
     * Forwards to NotchViews.headerIconView and is exposed to Java as iconTertiary_uiViews.
     */
    var headerIconView: ImageView?
        get() = NotchViews.headerIconView
        set(value) { NotchViews.headerIconView = value }
    /**
     * Starts at 8 (View.GONE). hideMusicView writes 8, and musicCardVisibility reads and writes
     * this field.
     */
    @JvmField
    var musicVisibility: Int = 8
    /**
     * The expanded panel's fifthTitle text, which Java reads as stopwatchTime_uiViews.
     */
    @JvmField
    var fifthTitleView: TextView? = null
    /**
     * The welcome panel's layCustomizeWelcome row.
     */
    @JvmField
    var optionsRow: LinearLayout? = null
    /**
     * Forwards to NotchViews.extraImageView and is exposed to Java as iconQuaternary_uiViews.
     */
    var extraImageView: ImageView?
        get() = NotchViews.extraImageView
        set(value) { NotchViews.extraImageView = value }
    /**
     * Forwards to NotchViews.alarmCardVisibility; hideAlarmView writes 8 through it.
     */
    var alarmCardVisibility: Int
        get() = NotchViews.alarmCardVisibility
        set(value) { NotchViews.alarmCardVisibility = value }
    /**
     * Root of the welcome layout. loadWelcomeView's guard checks it, and that function sets it and
     * registers it with AnimationState.
     */
    @JvmField
    var progressCard: RelativeLayout? = null
    /**
     * Forwards to NotchViews.iconView. bindExpandedPanel sets it to edt_controls with a
     * ViewClickListener built with 9, and Java reads it as iconSix_uiViews.
     */
    var iconView: ImageView?
        get() = NotchViews.iconView
        set(value) { NotchViews.iconView = value }
    /**
     * Starts at 8 (View.GONE); hideCountdownView writes 8 into it.
     */
    @JvmField
    var countdownVisibility: Int = 8
    /**
     * Forwards to NotchViews.alarmCard, which telyCallLayout and telyCallParent also reach.
     */
    var alarmCard: RelativeLayout?
        get() = NotchViews.alarmCard
        set(value) { NotchViews.alarmCard = value }
    /**
     * Starts at 8 (View.GONE); hideWeatherView writes 8 into it.
     */
    @JvmField
    var weatherVisibility: Int = 8
    var singleNotifLayout: RelativeLayout?
        get() = NotchViews.singleNotifLayout
        set(value) { NotchViews.singleNotifLayout = value }

    /**
     * Runs the alarm control named by action. With neither a dismiss nor a snooze action on
     * FloatingNotifService, it only opens the alarm's content intent. Otherwise "Dismiss" and
     * "Snooze" (compared ignoring case) run their notification action when present and when
     * KeywordMatcher accepts its title, and every other case opens the content intent too. For
     * example, "snooze" with a snoozeAction whose title isSnoozeTitle rejects reaches the last
     * branch and opens the alarm app instead. Every failure is swallowed, and no view is changed
     * here.
     */
    @JvmStatic
    fun handleAlarmAction(action: String) {
        // Checked first: when FloatingNotifService holds neither action, action is not looked at
        // at all and the content intent is opened.
        if (FloatingNotifService.dismissAction == null && FloatingNotifService.snoozeAction == null) {
            try {
                // On API 34 and up the intent is sent with an ActivityOptions bundle that first
                // passes through ActivityOptionsHelper.applyOptions. Below that it is sent with no
                // options.
                if (Build.VERSION.SDK_INT >= 34) {
                    val intent = FloatingNotifService.alarmContentOpenIntent
                    if (intent != null) {
                        val opts = ActivityOptions.makeBasic()
                        ActivityOptionsHelper.applyOptions(opts)
                        try {
                            intent.send(opts.toBundle())
                        } catch (e: PendingIntent.CanceledException) {
                            // If the PendingIntent was cancelled, the launcher activity of its
                            // creator package is started through the accessibility service context
                            // instead. A missing context, creator package or launch intent ends
                            // the attempt quietly.
                            val accContext = MyAccesibilityService.context
                            if (accContext != null) {
                                val pkg = intent.creatorPackage
                                if (pkg != null) {
                                    val launchIntent = accContext.packageManager.getLaunchIntentForPackage(pkg)
                                    if (launchIntent != null) accContext.startActivity(launchIntent)
                                }
                            }
                        }
                    }
                } else if (FloatingNotifService.alarmContentOpenIntent != null) {
                    // Below API 34 a cancelled intent only prints its stack trace; this path has
                    // no launcher fallback.
                    try {
                        FloatingNotifService.alarmContentOpenIntent?.send()
                    } catch (e: PendingIntent.CanceledException) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
            }
        } else if (FloatingNotifService.dismissAction != null && KeywordMatcher.isIgnoredTitle(FloatingNotifService.dismissAction?.title.toString()) && action.equals(
                "Dismiss",
                ignoreCase = true
            )
        ) {
            // Reached only for a Dismiss press when dismissAction exists and
            // KeywordMatcher.isIgnoredTitle accepts its title. A null title becomes the text
            // "null" through toString() before that check. The action is handed to
            // floatingNotifInstance, and with no instance nothing runs.
            try {
                FloatingNotifService.dismissAction?.let {
                    FloatingNotifService.floatingNotifInstance?.performAction(it)
                }
            } catch (e: Exception) {
            }
        } else if (FloatingNotifService.snoozeAction != null && KeywordMatcher.isSnoozeTitle(FloatingNotifService.snoozeAction?.title.toString()) && action.equals(
                "Snooze",
                ignoreCase = true
            )
        ) {
            // The same rule applies to Snooze, with KeywordMatcher.isSnoozeTitle judging
            // snoozeAction's title. A Snooze press whose title is rejected drops to the
            // content-intent branch below.
            try {
                FloatingNotifService.snoozeAction?.let {
                    FloatingNotifService.floatingNotifInstance?.performAction(it)
                }
            } catch (e: Exception) {
            }
        } else {
            // The fallback for any other press, including a Dismiss or Snooze that failed its
            // title check. It repeats the first branch's content-intent launch, with the same API
            // 34 split and launcher fallback.
            try {
                if (Build.VERSION.SDK_INT >= 34) {
                    val intent = FloatingNotifService.alarmContentOpenIntent
                    if (intent != null) {
                        val opts = ActivityOptions.makeBasic()
                        ActivityOptionsHelper.applyOptions(opts)
                        try {
                            intent.send(opts.toBundle())
                        } catch (e: PendingIntent.CanceledException) {
                            val accContext = MyAccesibilityService.context
                            if (accContext != null) {
                                val pkg = intent.creatorPackage
                                if (pkg != null) {
                                    val launchIntent = accContext.packageManager.getLaunchIntentForPackage(pkg)
                                    if (launchIntent != null) accContext.startActivity(launchIntent)
                                }
                            }
                        }
                    }
                } else if (FloatingNotifService.alarmContentOpenIntent != null) {
                    try {
                        FloatingNotifService.alarmContentOpenIntent?.send()
                    } catch (e: PendingIntent.CanceledException) {
                        e.printStackTrace()
                    }
                }
            } catch (e: Exception) {
            }
        }
    }

    /**
     * Sets NotchViews.alarmCard to null through the forwarding property. telyCallLayout and
     * telyCallParent read the same value, so all three names return null afterwards.
     */
    @JvmStatic
    fun clearAlarmCard() {
        alarmCard = null
    }

    /**
     * A press whose text StringUtils.contains finds "stop" in (third argument true) runs
     * FloatingNotifService.srStop and then cancels NotifHelper.screenJob. Any other press, or any
     * press while srStop is null, opens screenRecordingIntent instead. For example, "Stop" with
     * srStop null opens the recording app's content rather than stopping anything. Below API 34
     * the catch around send() covers only PendingIntent.CanceledException.
     */
    @JvmStatic
    fun handleScreenRecordingAction(action: String) {
        if (FloatingNotifService.srStop != null && StringUtils.contains(action, "stop", true)) {
            FloatingNotifService.srStop?.let {
                FloatingNotifService.floatingNotifInstance?.performAction(it)
            }
            // The job is cancelled after the stop action is handed over. It is cancelled even when
            // floatingNotifInstance is null and no action ran.
            if (NotifHelper.screenJob != null) NotifHelper.screenJob?.cancel(null)
        } else {
            // On API 34 and up a cancelled recording intent falls back to launching its creator
            // package, the same way the alarm handler does.
            if (Build.VERSION.SDK_INT >= 34) {
                try {
                    val intent = FloatingNotifService.screenRecordingIntent
                    if (intent != null) {
                        val opts = ActivityOptions.makeBasic()
                        ActivityOptionsHelper.applyOptions(opts)
                        try {
                            intent.send(opts.toBundle())
                        } catch (e: PendingIntent.CanceledException) {
                            val accContext = MyAccesibilityService.context
                            if (accContext != null) {
                                val pkg = intent.creatorPackage
                                if (pkg != null) {
                                    val launchIntent = accContext.packageManager.getLaunchIntentForPackage(pkg)
                                    if (launchIntent != null) accContext.startActivity(launchIntent)
                                }
                            }
                        }
                    }
                } catch (e: Exception) {
                }
            } else if (FloatingNotifService.screenRecordingIntent != null) {
                try {
                    FloatingNotifService.screenRecordingIntent?.send()
                } catch (e: PendingIntent.CanceledException) {
                }
            }
        }
    }

    /**
     * Writes 8 (View.GONE) into NotchViews.alarmCardVisibility through the forwarding property; no
     * view is hidden here.
     */
    @JvmStatic
    fun hideAlarmView() {
        alarmCardVisibility = 8
    }

    /**
     * Sets the shared NotchViews.bigNotifRoot to null. callLayout forwards to the same value, so
     * it reads null afterwards as well.
     */
    @JvmStatic
    fun clearTimerCard() {
        bigNotifRoot = null
    }

    /**
     * Maps a stopwatch press (Pause, Lap, Resume or Reset, ignoring case) to the matching
     * FloatingNotifService action and returns once the action is handed over. A press with no
     * matching action opens swContentOpenIntent. When nothing ran or an attempt threw, control
     * reaches the end and the paused layout is shown: pause and lap gone, resume and reset
     * visible. For example, "Lap" on API 33 with lapSWAction and the content intent both null
     * hides pause and lap.
     */
    @JvmStatic
    fun handleStopwatchAction(action: String) {
        if (FloatingNotifService.pauseSWAction != null && action.equals(
                "Pause",
                ignoreCase = true
            )
        ) {
            try {
                // Pause and Reset cancel NotifHelper.stopwatchJob before the action is sent, so
                // the job stops even if performAction then throws. Lap and Resume leave the job
                // running.
                NotifHelper.stopwatchJob?.cancel(null)
                FloatingNotifService.pauseSWAction?.let {
                    FloatingNotifService.floatingNotifInstance?.performAction(
                        it
                    )
                }
                // Returns even when floatingNotifInstance is null and no action ran. In that case
                // the buttons keep their current visibility.
                return
            } catch (e: Exception) {
            }
        } else if (FloatingNotifService.lapSWAction != null && action.equals(
                "Lap",
                ignoreCase = true
            )
        ) {
            try {
                FloatingNotifService.lapSWAction?.let {
                    FloatingNotifService.floatingNotifInstance?.performAction(
                        it
                    )
                }
                return
            } catch (e: Exception) {
            }
        } else if (FloatingNotifService.startSWAction != null && action.equals(
                "Resume",
                ignoreCase = true
            )
        ) {
            try {
                FloatingNotifService.startSWAction?.let {
                    FloatingNotifService.floatingNotifInstance?.performAction(
                        it
                    )
                }
                return
            } catch (e: Exception) {
            }
        } else if (FloatingNotifService.resetSWAction != null && action.equals(
                "Reset",
                ignoreCase = true
            )
        ) {
            try {
                NotifHelper.stopwatchJob?.cancel(null)
                FloatingNotifService.resetSWAction?.let {
                    FloatingNotifService.floatingNotifInstance?.performAction(
                        it
                    )
                }
                return
            } catch (e: Exception) {
            }
        } else if (Build.VERSION.SDK_INT >= 34) {
            // Only reached when no earlier branch matched. The intent is read a second time with
            // ?: return and that second read is the one used. A null there ends the method without
            // touching the buttons.
            try {
                if (FloatingNotifService.swContentOpenIntent != null) {
                    val intent = FloatingNotifService.swContentOpenIntent ?: return
                    val opts = ActivityOptions.makeBasic()
                    ActivityOptionsHelper.applyOptions(opts)
                    try {
                        intent.send(opts.toBundle())
                        return
                    } catch (e: PendingIntent.CanceledException) {
                        // These early returns skip the button update at the end: with no
                        // accessibility context or no creator package, the buttons stay as they
                        // were. Only a missing launch intent falls through to the paused layout.
                        val accContext = MyAccesibilityService.context ?: return
                        val pkg = intent.creatorPackage ?: return
                        accContext.packageManager.getLaunchIntentForPackage(pkg)?.let {
                            accContext.startActivity(
                                it
                            )
                            return
                        }
                    }
                }
            } catch (e: Exception) {
            }
        } else if (FloatingNotifService.swContentOpenIntent != null) {
            // Below API 34, a cancelled send prints its stack trace and any other exception is
            // ignored. Both cases then fall through to the button update.
            try {
                FloatingNotifService.swContentOpenIntent?.send()
                return
            } catch (e: PendingIntent.CanceledException) {
                e.printStackTrace()
            } catch (e: Exception) {
            }
        }
        // Reached when nothing was run or the action failed
        pauseStopWatchButton?.setVisibility(8)
        // Together with the line above and the two below, this leaves the stopwatch looking
        // paused: pause and lap at 8 (View.GONE), resume and reset VISIBLE.
        resumeStopWatchButton?.setVisibility(View.VISIBLE)
        lapButton?.setVisibility(8)
        resetStopWatchButton?.setVisibility(View.VISIBLE)
    }

    /**
     * Writes 8 (View.GONE) into recordingVisibility only; no view is touched.
     */
    @JvmStatic
    fun hideRecordingView() {
        recordingVisibility = 8
    }

    /**
     * Maps a timer press (Pause, Add, Resume or Reset, ignoring case) to its FloatingNotifService
     * action, in the same shape as handleStopwatchAction. It returns once an action is handed
     * over, otherwise opens timerContentOpenIntent, otherwise falls through to the paused layout.
     * For example, "Add" with addTIAction set runs it and leaves the buttons alone. A "Pause"
     * whose performAction throws has already cancelled both jobs and then shows the paused layout.
     */
    @JvmStatic
    fun handleTimerAction(action: String) {
        if (FloatingNotifService.pauseTIAction != null && action.equals("Pause", ignoreCase = true)) {
            try {
                // Pause cancels both NotifHelper.notifJob and NotifHelper.timerJob before the
                // action. Reset, below, cancels only notifJob, and Add and Resume cancel nothing.
                NotifHelper.notifJob?.cancel(null)
                if (NotifHelper.timerJob != null) NotifHelper.timerJob?.cancel(null)
                FloatingNotifService.pauseTIAction?.let {
                    FloatingNotifService.floatingNotifInstance?.performAction(it)
                }
                return
            } catch (e: Exception) {
            }
        } else if (FloatingNotifService.addTIAction != null && action.equals(
                "Add",
                ignoreCase = true
            )
        ) {
            try {
                FloatingNotifService.addTIAction?.let {
                    FloatingNotifService.floatingNotifInstance?.performAction(it)
                }
                return
            } catch (e: Exception) {
            }
        } else if (FloatingNotifService.startTIAction != null && action.equals(
                "Resume",
                ignoreCase = true
            )
        ) {
            try {
                FloatingNotifService.startTIAction?.let {
                    FloatingNotifService.floatingNotifInstance?.performAction(it)
                }
                return
            } catch (e: Exception) {
            }
        } else if (FloatingNotifService.resetTIAction != null && action.equals(
                "Reset",
                ignoreCase = true
            )
        ) {
            try {
                NotifHelper.notifJob?.cancel(null)
                FloatingNotifService.resetTIAction?.let {
                    FloatingNotifService.floatingNotifInstance?.performAction(it)
                }
                return
            } catch (e: Exception) {
            }
        } else if (Build.VERSION.SDK_INT >= 34) {
            // Only reached when no earlier branch matched. The content intent is reread with ?:
            // return, and a null on that read ends the method without the button update.
            try {
                if (FloatingNotifService.timerContentOpenIntent != null) {
                    val intent = FloatingNotifService.timerContentOpenIntent ?: return
                    val opts = ActivityOptions.makeBasic()
                    ActivityOptionsHelper.applyOptions(opts)
                    try {
                        intent.send(opts.toBundle())
                        return
                    } catch (e: PendingIntent.CanceledException) {
                        // As in the stopwatch handler, a missing accessibility context or creator
                        // package returns without touching the buttons. A null launch intent falls
                        // through to them.
                        val accContext = MyAccesibilityService.context ?: return
                        val pkg = intent.creatorPackage ?: return
                        val launchIntent = accContext.packageManager.getLaunchIntentForPackage(pkg)
                        if (launchIntent != null) {
                            accContext.startActivity(launchIntent)
                            return
                        }
                    }
                }
            } catch (e: Exception) {
            }
        } else if (FloatingNotifService.timerContentOpenIntent != null) {
            try {
                FloatingNotifService.timerContentOpenIntent?.send()
                return
            } catch (e: PendingIntent.CanceledException) {
                e.printStackTrace()
            } catch (e: Exception) {
            }
        }
        // Reached when nothing was run or the action failed
        pauseTimerButton?.setVisibility(8)
        // With the line above and the two below, this hides pause and add and shows resume and
        // reset; 8 is View.GONE.
        resumeTimerButton?.setVisibility(View.VISIBLE)
        addTimerButton?.setVisibility(8)
        resetTimerButton?.setVisibility(View.VISIBLE)
    }

    /**
     * Starts packageName's launcher activity. getLaunchIntentForPackage returns null when the
     * package is absent or has no launcher entry; in that case an ACTION_VIEW intent for that id's
     * store page is used instead. Any exception is swallowed, for example when no app can open the
     * store page, so the call can end without starting anything.
     */
    @JvmStatic
    fun openAppOrStore(context: Context, packageName: String) {
        try {
            val launchIntent = context.packageManager.getLaunchIntentForPackage(packageName)
            val intentToLaunch = launchIntent ?: Intent(
                Intent.ACTION_VIEW,
                Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
            )

            // FLAG_ACTIVITY_NEW_TASK is needed because context need not be an Activity, and
            // Android refuses to start an activity from a non-Activity context without it.
            intentToLaunch.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intentToLaunch)
        } catch (e: Exception) {
        }
    }

    @JvmStatic
    val iconPrimary_uiViews: ImageView?
        get() = iconPrimary
    @JvmStatic
    val iconSecondary_uiViews: ImageView?
        get() = iconSecondary
    /**
     * Reads actionRow, which bindExpandedPanel sets to the layQuickCallHistory view.
     */
    @JvmStatic
    val actionRow_uiViews: LinearLayout?
        get() = actionRow

    /**
     * Writes 8 (View.GONE) into countdownVisibility; no view is touched.
     */
    @JvmStatic
    fun hideCountdownView() {
        countdownVisibility = 8
    }

    /**
     * Sets bigWeatherVisibilityFlag, which loadBigWeatherView sets to 0, back to 8 (View.GONE). It
     * leaves bigWeatherVisibility, the field viewState reads, unchanged.
     */
    @JvmStatic
    fun hideReminderView() {
        bigWeatherVisibilityFlag = 8
    }
    /**
     * Sets the shared NotchViews.otherCallLayout to null.
     */
    @JvmStatic
    fun clearStopwatchCard() {
        otherCallLayout = null
    }
    /**
     * Writes 8 (View.GONE) into weatherVisibility; no view is touched.
     */
    @JvmStatic
    fun hideWeatherView() {
        weatherVisibility = 8
    }

    @JvmStatic
    val stopwatchTitle_uiViews: TextView?
        get() = firstTitleView

    /**
     * musicCardVisibility reads the same field, so it reports 8 after this call.
     */
    @JvmStatic
    fun hideMusicView() {
        musicVisibility = 8
    }

    /**
     * The getters from here down expose views under other names. fifthTitleView holds the
     * fifthTitle text and fourthTitleView holds fourthTitle. The others read headerIconView,
     * extraImageView, closeDirection and iconView, the last set to edt_controls.
     */
    @JvmStatic
    val stopwatchTime_uiViews: TextView?
        get() = fifthTitleView
    @JvmStatic
    val timerTitle_uiViews: TextView?
        get() = fourthTitleView
    @JvmStatic
    val iconTertiary_uiViews: ImageView?
        get() = headerIconView
    @JvmStatic
    val iconQuaternary_uiViews: ImageView?
        get() = extraImageView
    @JvmStatic
    val iconFive_uiViews: ImageView?
        get() = closeDirection
    @JvmStatic
    val iconSix_uiViews: ImageView?
        get() = iconView
    // ---- merged from NotchViewHolder.3.kt ----

    var containerLayout: RelativeLayout?
        get() = NotchViews.containerLayout
        set(value) { NotchViews.containerLayout = value }
    /**
     * The expanded panel's views stored directly in this object, filled by bindExpandedPanel.
     * secondaryContent reads and writes expandedVisibleLayout under another name.
     */
    var expandedVisibleLayout: RelativeLayout? = null
    var expandedBackgroundLayout: RelativeLayout? = null
    var expandedExtraView: View? = null
    var iconSeven: ImageView? = null
    var notifBadgeIcon: ImageView? = null
    var leftIcon: ImageView? = null
    /**
     * Forwards to NotchViews.rootLayout. bindExpandedPanel sets it to relSmallInnerNotifLayout
     * with a ViewClickListener built with 8.
     */
    var rootLayout: RelativeLayout?
        get() = NotchViews.rootLayout
        set(value) { NotchViews.rootLayout = value }
    var appShortcutTitleView: TextView? = null
    /**
     * Forwards to NotchViews.statusText, which bindExpandedPanel sets to the secondTitle text.
     */
    var statusText: TextView?
        get() = NotchViews.statusText
        set(value) { NotchViews.statusText = value }
    var thirdTitleView: TextView? = null
    /**
     * bindExpandedPanel gives this bar a VolumeTouchListener built with 0.
     */
    var volumeProgressBar: ProgressBar? = null
    /**
     * bindExpandedPanel stores the btnVolumeDown view here and gives it a ViewClickListener built
     * with 6.
     */
    var bigWeatherIcon: ImageView? = null
    /**
     * The btnVolumeUp view, clicked through a ViewClickListener built with 7.
     */
    var volumeUpButton: ImageView? = null
    var quickCallHistoryText: TextView? = null

    /**
     * Forwards to NotchViews.expiryLayout. bindExpiryPanel's guard checks this reference together
     * with the presence of layoutExpiry in containerBig.
     */
    var expiryLayout: RelativeLayout?
        get() = NotchViews.expiryLayout
        set(value) { NotchViews.expiryLayout = value }
    var expiryMotionLayout: MotionLayout?
        get() = NotchViews.expiryMotionLayout
        set(value) { NotchViews.expiryMotionLayout = value }
    var containerLayout2: RelativeLayout?
        get() = NotchViews.containerLayout2
        set(value) { NotchViews.containerLayout2 = value }
    /**
     * Stored here and filled by bindExpiryPanel; expiryContent reads and writes it under another
     * name.
     */
    var expiryVisibleLayout: RelativeLayout? = null
    var notifContentLayout: LinearLayout? = null

    /**
     * The feature-highlight views, all filled by bindFeatureHighlightsPanel.
     * featureHighlightsLayout is also the reference that binder's guard checks.
     */
    var featureHighlightsLayout: RelativeLayout? = null
    var featureHighlightsMotionLayout: MotionLayout? = null
    var featureHighlightsBgCard: CustomRadiusCardView? = null
    var featureHighlightsVisibleLayout: RelativeLayout? = null
    var featureHighlightsAnimation: LottieAnimationView? = null
    var featureHighlightDescView: TextView? = null
    var featureHighlightExploreButton: TextView? = null
    var featureHighlightCloseButton: LinearLayout? = null
    var featureHighlightBottomBar: ConstraintLayout? = null

    var lastResult: Int = 0




    /**
     * Inflates and binds the expanded panel. It returns at once while containerLayout is set and
     * containerBig still holds a layoutExpanded view; otherwise it adds the layout again and
     * re-reads every child. Each lookup searches all of containerBig, so it finds the first view
     * with that id anywhere in the container. The layout is registered with AnimationState before
     * any listener or the quick-settings adapter is attached. If containerBig is null, every
     * lookup yields null and the safe calls skip the listeners.
     */
    suspend fun bindExpandedPanel(context: Context) {
        // A held reference alone is not enough to skip. If the container no longer holds
        // layoutExpanded, the panel is inflated again even though containerLayout is non-null.
        if (containerLayout != null && MyAccesibilityService.containerBig?.findViewById<View>(R.id.layoutExpanded) != null) {
            return
        }

        // Layout attributes resolve against Theme_ZenteNix here. Listeners below still get
        // the plain context.
        val themedContext = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
        // Inflation must precede every lookup below, since the views exist in containerBig only
        // after this call returns.
        NotchViews.addViewInOrder(R.layout.layout_notch_big_expanded, themedContext)

        containerLayout = MyAccesibilityService.containerBig?.findViewById(R.id.layoutExpanded)
        expandedMotionLayout = MyAccesibilityService.containerBig?.findViewById(R.id.expandMotionLayout)
        expandedVisibleLayout =
            MyAccesibilityService.containerBig?.findViewById(R.id.visibleExpandView)
        expandedBackgroundLayout =
            MyAccesibilityService.containerBig?.findViewById(R.id.bgExpandedNotch)
        expandedExtraView = MyAccesibilityService.containerBig?.findViewById(R.id.viewexpandExtra)
        iconSeven = MyAccesibilityService.containerBig?.findViewById(R.id.buttonLockQuick)
        notifBadgeIcon = MyAccesibilityService.containerBig?.findViewById(R.id.buttonSettingQuick)
        leftIcon = MyAccesibilityService.containerBig?.findViewById(R.id.buttonScreenshot)
        // iconView, rootLayout, overlayLayout, avatarImage, arrowIcon and statusText forward to
        // NotchViews. Their assignments here therefore update the shared storage other code reads.
        iconView = MyAccesibilityService.containerBig?.findViewById(R.id.edt_controls)
        rootLayout = MyAccesibilityService.containerBig?.findViewById(R.id.relSmallInnerNotifLayout)
        overlayLayout = MyAccesibilityService.containerBig?.findViewById(R.id.bgSmallNotifLayout)
        avatarImage = MyAccesibilityService.containerBig?.findViewById(R.id.imglInnerNotifCollapsIcon)
        appNameText = MyAccesibilityService.containerBig?.findViewById(R.id.txtlInnerNumberNotifCollaps)
        messageText = MyAccesibilityService.containerBig?.findViewById(R.id.txtTitleQuickControl)
        listView = MyAccesibilityService.containerBig?.findViewById(R.id.recyclerShortcutTool)
        appShortcutTitleView = MyAccesibilityService.containerBig?.findViewById(R.id.titleAppShortcut)
        appsButton = MyAccesibilityService.containerBig?.findViewById(R.id.edt_apps)
        appIcon = MyAccesibilityService.containerBig?.findViewById(R.id.firstlogo)
        iconBadge = MyAccesibilityService.containerBig?.findViewById(R.id.secondlogo)
        iconOne = MyAccesibilityService.containerBig?.findViewById(R.id.thirdlogo)
        fourthLogoView = MyAccesibilityService.containerBig?.findViewById(R.id.fourthlogo)
        arrowIcon = MyAccesibilityService.containerBig?.findViewById(R.id.fifthlogo)
        firstTitleView = MyAccesibilityService.containerBig?.findViewById(R.id.firstTitle)
        statusText = MyAccesibilityService.containerBig?.findViewById(R.id.secondTitle)
        thirdTitleView = MyAccesibilityService.containerBig?.findViewById(R.id.thirdTitle)
        fourthTitleView = MyAccesibilityService.containerBig?.findViewById(R.id.fourthTitle)
        fifthTitleView = MyAccesibilityService.containerBig?.findViewById(R.id.fifthTitle)
        volumeProgressBar = MyAccesibilityService.containerBig?.findViewById(R.id.volume_progress_bar)
        bigWeatherIcon = MyAccesibilityService.containerBig?.findViewById(R.id.btnVolumeDown)
        volumeUpButton = MyAccesibilityService.containerBig?.findViewById(R.id.btnVolumeUp)
        actionRow = MyAccesibilityService.containerBig?.findViewById(R.id.layQuickCallHistory)
        quickCallHistoryText = MyAccesibilityService.containerBig?.findViewById(R.id.txtCallHistoryQuick)

        // Registers the expanded layout in closeButtonMap with no close button, while the expiry,
        // feature-highlight and welcome binders pass theirs. The entry is written before
        // attachLayout is called with the themed context and false.
        AnimationState.closeButtonMap[containerLayout] = null
        AnimationState.attachLayout(themedContext, false, containerLayout)

        // Listeners are attached only after every lookup and the AnimationState registration
        // above, each built with the plain context and an integer argument.
        actionRow?.setOnClickListener(NotchClickListener(context, 29))
        bigWeatherIcon?.setOnClickListener(ViewClickListener(context, 6))
        volumeUpButton?.setOnClickListener(ViewClickListener(context, 7))
        // The volume bar reacts to touches rather than clicks, through its own
        // VolumeTouchListener.
        volumeProgressBar?.setOnTouchListener(VolumeTouchListener(context, 0))

        // The shortcut list scrolls horizontally, and its layout manager is set before the
        // adapter.
        listView?.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The adapter is stored on MyAccesibilityService.quickSettingsAdapter, replacing any
        // earlier one on each rebuild, and that same object is set on listView below. The cast of
        // NotifList.quickSettings is unchecked, so element types are not verified here; a wrong
        // element fails only when the adapter reads it.
        MyAccesibilityService.quickSettingsAdapter = QuickSettingsAdapter(
            context,
            @Suppress("UNCHECKED_CAST") (NotifList.quickSettings as List<com.zentenix.notchscreenview.Models.QuickSetting>),
            ItemClickCallback(context, 10)
        )
        listView?.adapter = MyAccesibilityService.quickSettingsAdapter

        // expandedExtraView gets a touch listener built by g_2 with 13. The background layout
        // below gets AnimationState's shared bgTouchListener instead.
        expandedExtraView?.setOnTouchListener(com.google.android.material.search.g_2(13))
        expandedBackgroundLayout?.setOnTouchListener(AnimationState.bgTouchListener)
        rootLayout?.setOnClickListener(ViewClickListener(context, 8))
        iconView?.setOnClickListener(ViewClickListener(context, 9))
        appsButton?.setOnClickListener(ViewClickListener(context, 10))
        appIcon?.setOnClickListener(ViewClickListener(context, 12))
        iconBadge?.setOnClickListener(ViewClickListener(context, 13))
        // Across this binder ViewClickListener is built with every integer from 0 to 10 plus 12
        // and 13, one per view, so no two views here share a listener argument.
        iconOne?.setOnClickListener(ViewClickListener(context, 0))
        fourthLogoView?.setOnClickListener(ViewClickListener(context, 1))
        arrowIcon?.setOnClickListener(ViewClickListener(context, 2))
        iconSeven?.setOnClickListener(ViewClickListener(context, 3))
        leftIcon?.setOnClickListener(ViewClickListener(context, 4))
        notifBadgeIcon?.setOnClickListener(ViewClickListener(context, 5))
    }

    /**
     * Uses the same inflate-once rule as bindExpandedPanel, for the expiry layout. It skips while
     * expiryLayout is set and containerBig still holds layoutExpiry; otherwise it adds the layout
     * and re-reads its seven views. Then it registers the layout with bottomRow as its close
     * button, gives the extra view a touch listener and the background the shared touch listener,
     * and adds click listeners to close (27) and to the layUnlockButton row (28).
     */
    suspend fun bindExpiryPanel(context: Context) {
        if (expiryLayout != null && MyAccesibilityService.containerBig?.findViewById<View>(R.id.layoutExpiry) != null) {
            return
        }

        val themedContext = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
        NotchViews.addViewInOrder(R.layout.layout_notch_big_expiry, themedContext)

        expiryLayout = MyAccesibilityService.containerBig?.findViewById(R.id.layoutExpiry)
        expiryMotionLayout = MyAccesibilityService.containerBig?.findViewById(R.id.expryMotionLayout)
        // Forwards to NotchViews.containerLayout2; this is the bgExpryLayout background that
        // receives the shared touch listener.
        containerLayout2 = MyAccesibilityService.containerBig?.findViewById(R.id.bgExpryLayout)
        expiryVisibleLayout = MyAccesibilityService.containerBig?.findViewById(R.id.visibleExpryLayout)
        notifContentLayout = MyAccesibilityService.containerBig?.findViewById(R.id.layUnlockButton)
        bottomRow = MyAccesibilityService.containerBig?.findViewById(R.id.imgCloseExpiry)
        divider = MyAccesibilityService.containerBig?.findViewById(R.id.viewExpiryExtra)

        // The close button is put into closeButtonMap before attachLayout runs, the same order
        // every binder here uses.
        AnimationState.closeButtonMap[expiryLayout] = bottomRow
        AnimationState.attachLayout(themedContext, false, expiryLayout)

        val touchListener = com.google.android.material.search.g_2(10)
        divider?.setOnTouchListener(touchListener)
        containerLayout2?.setOnTouchListener(AnimationState.bgTouchListener)
        bottomRow?.setOnClickListener(NotchClickListener(context, 27))
        notifContentLayout?.setOnClickListener(NotchClickListener(context, 28))
    }

    /**
     * Binds the feature-highlight layout, with the guard written the other way round. The body
     * runs when the reference is null or containerBig lacks layoutFeatureHighlights, the exact
     * complement of bindExpandedPanel's early return. The background card gets both the shared
     * touch listener and a click listener built with 6, and the close button one built with 14.
     */
    suspend fun bindFeatureHighlightsPanel(context: Context) {
        if (featureHighlightsLayout == null || MyAccesibilityService.containerBig?.findViewById<View>(R.id.layoutFeatureHighlights) == null) {
            val themedContext = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
            NotchViews.addViewInOrder(R.layout.layout_notch_big_feature_highlight, themedContext)

            featureHighlightsLayout = MyAccesibilityService.containerBig?.findViewById(R.id.layoutFeatureHighlights)
            featureHighlightsMotionLayout = MyAccesibilityService.containerBig?.findViewById(R.id.featureHighlightsMotionLayout)
            featureHighlightsBgCard = MyAccesibilityService.containerBig?.findViewById(R.id.bgFeatureHighlightsLayout)
            featureHighlightsVisibleLayout = MyAccesibilityService.containerBig?.findViewById(R.id.visibleFeatureHighlightsLayout)
            featureHighlightsAnimation = MyAccesibilityService.containerBig?.findViewById(R.id.lottieFeatureHighlights)
            featureHighlightDescView = MyAccesibilityService.containerBig?.findViewById(R.id.txtFeatureHighlightDesc)
            featureHighlightExploreButton = MyAccesibilityService.containerBig?.findViewById(R.id.txtBtnExploreFeatureHighlight)
            featureHighlightCloseButton = MyAccesibilityService.containerBig?.findViewById(R.id.imgCloseFeatureHighlights)
            featureHighlightBottomBar = MyAccesibilityService.containerBig?.findViewById(R.id.layBottomBarOfFeature)
            // Makes Lottie draw this animation with hardware acceleration instead of choosing a
            // render mode automatically.
            featureHighlightsAnimation?.setRenderMode(RenderMode.HARDWARE)

            AnimationState.closeButtonMap[featureHighlightsLayout] = featureHighlightCloseButton
            AnimationState.attachLayout(themedContext, false, featureHighlightsLayout)

            featureHighlightsBgCard?.setOnTouchListener(AnimationState.bgTouchListener)
            featureHighlightsBgCard?.setOnClickListener(NotchClickListener(context, 6))
            featureHighlightCloseButton?.setOnClickListener(NotchClickListener(context, 14))
        }
    }
    // ---- merged from NotchViewHolder.4.kt ----

    var callColonText: TextView? = null
    /**
     * Forwards to NotchViews.bigLayoutOuter, which musicContent also reads and writes.
     */
    var bigLayoutOuter: RelativeLayout?
        get() = NotchViews.bigLayoutOuter
        set(value) { NotchViews.bigLayoutOuter = value }
    var expiryBgLayout: RelativeLayout? = null
    /**
     * The weather panel's views, stored here and filled by loadBigWeatherView. bigWeatherLayout is
     * also the reference that binder's guard checks.
     */
    var bigWeatherLayout: RelativeLayout? = null
    var bigWeatherErrorView: RelativeLayout? = null
    var bigWeatherVisibleLayout: RelativeLayout? = null
    var leftSmallIcon: ImageView? = null
    /**
     * Forwards to NotchViews.leftBigIcon, as leftBigIcon2 does. handleNotificationClick loads the
     * notification icon into it with Glide.
     */
    var leftBigIcon: ImageView?
        get() = NotchViews.leftBigIcon
        set(value) { NotchViews.leftBigIcon = value }
    var rightSmallIcon: ImageView? = null
    var clockText: TextView?
        get() = NotchViews.clockText
        set(value) { NotchViews.clockText = value }
    var callDuration: TextView?
        get() = NotchViews.callDuration
        set(value) { NotchViews.callDuration = value }
    var bigCallDuration: TextView?
        get() = NotchViews.bigCallDuration
        set(value) { NotchViews.bigCallDuration = value }
    var batteryText: TextView? = null
    var bigWeatherTypeText: TextView? = null
    var bigWeatherTempText: TextView? = null
    var bigWeatherLocationText: TextView? = null
    var bigWeatherLastUpdate: TextView? = null
    var expandedGradientView: View? = null
    var bigWeatherExtraView: View? = null
    var micImageView: ImageView? = null
    var callDialIcon: ImageView?
        get() = NotchViews.callDialIcon
        set(value) { NotchViews.callDialIcon = value }
    var bigWeatherBgCard: CustomRadiusCardView? = null
    var welcomeCustomizeButton: LinearLayout? = null
    var welcomeCloseButton: LinearLayout? = null
    var bigWeatherCloseButton: LinearLayout? = null
    var bigWeatherRefreshImage: LinearLayout? = null
    var bigWeatherRefreshButton: LinearLayout? = null
    var bigWeatherInnerErrorView: LinearLayout? = null
    var expiryCloseButton: LinearLayout? = null
    var viewIndicators: LinearLayout? = null
    var bigWeatherImageView: ImageView? = null
    var bigWeatherHourlyView: FullMargeView? = null
    var bigWeatherProgressBar: ProgressBar? = null
    var welcomeMotionLayout: MotionLayout? = null
    var bigWeatherMotionLayout: MotionLayout? = null
    var callEndMotion: MotionLayout?
        get() = NotchViews.callEndMotion
        set(value) { NotchViews.callEndMotion = value }
    var bigWeatherLottie: LottieAnimationView? = null
    /**
     * Starts at View.GONE, and notchMode and secondaryVisibility are other names for this field.
     * When it is 0 (View.VISIBLE), handleNotificationClick hides containerLayout and
     * expandedVisibleLayout and sets it back to GONE.
     */
    var smallNotifVisibility: Int = View.GONE
    var notifLayoutFlag: Int = View.GONE
    var bigNotifFlag: Int = 0
    var expiryFlag: Int = 0
    private var weatherDisplayObserver: Observer<Any?>? = null

    /**
     * Builds the big weather panel when the stored layout is missing or containerBig no longer
     * holds layoutWeather. It inflates and looks up the views, shows the error view and sets
     * bigWeatherVisibilityFlag to 0, and makes sure the shared WeatherViewModel exists. It then
     * resets the fetch flags, swaps in a fresh observer on weatherDisplay, starts a fetch,
     * registers the layout with AnimationState and attaches listeners. observeForever requires the
     * main thread, so this function does too.
     */
    suspend fun loadBigWeatherView(context: Context) {
        if (bigWeatherLayout == null || MyAccesibilityService.containerBig?.findViewById<View>(R.id.layoutWeather) == null) {
            val themedContext = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
            NotchViews.addViewInOrder(R.layout.layout_notch_big_weather, themedContext)
            bigWeatherLayout = MyAccesibilityService.containerBig?.findViewById(R.id.layoutWeather)
            bigWeatherLottie = MyAccesibilityService.containerBig?.findViewById(R.id.bigWeatherLottie)
            bigWeatherImageView = MyAccesibilityService.containerBig?.findViewById(R.id.imgBigCurrentWeather)
            bigWeatherTypeText = MyAccesibilityService.containerBig?.findViewById(R.id.txtWeatherType)
            bigWeatherTempText = MyAccesibilityService.containerBig?.findViewById(R.id.txtBigWeatherTemperature)
            bigWeatherCloseButton = MyAccesibilityService.containerBig?.findViewById(R.id.layoutCloseWeather)
            bigWeatherRefreshImage = MyAccesibilityService.containerBig?.findViewById(R.id.imgManualRefresh)
            bigWeatherLocationText = MyAccesibilityService.containerBig?.findViewById(R.id.txtWeatherLocationName)
            bigWeatherHourlyView = MyAccesibilityService.containerBig?.findViewById(R.id.hoursWeatherFullView)
            bigWeatherExtraView = MyAccesibilityService.containerBig?.findViewById(R.id.viewWeatherExtra)
            bigWeatherBgCard = MyAccesibilityService.containerBig?.findViewById(R.id.bgWeatherLayout)
            bigWeatherVisibleLayout = MyAccesibilityService.containerBig?.findViewById(R.id.visibleWeatherLayout)
            bigWeatherMotionLayout = MyAccesibilityService.containerBig?.findViewById(R.id.weatherMotionLayout)
            bigWeatherErrorView = MyAccesibilityService.containerBig?.findViewById(R.id.bigWeatherErrorView)
            bigWeatherRefreshButton = MyAccesibilityService.containerBig?.findViewById(R.id.btnBigWeatherRefresh)
            bigWeatherProgressBar = MyAccesibilityService.containerBig?.findViewById(R.id.weatherProgressBar)
            bigWeatherLastUpdate = MyAccesibilityService.containerBig?.findViewById(R.id.weatherLastUpdate)
            bigWeatherInnerErrorView = MyAccesibilityService.containerBig?.findViewById(R.id.weather_big_inner_error_view)
            bigWeatherBgCard?.setOnTouchListener(AnimationState.bgTouchListener)
            // The error view is made visible on every rebuild, and nothing in this function hides
            // it again.
            bigWeatherErrorView?.visibility = View.VISIBLE
            // 0 is View.VISIBLE; hideReminderView puts this flag back to 8.
            bigWeatherVisibilityFlag = 0
            // A TextView set to marquee ellipsizing scrolls only while selected. Selecting both
            // texts lets long weather types and place names scroll if the layout uses that mode.
            bigWeatherTypeText?.isSelected = true
            bigWeatherLocationText?.isSelected = true
            // The view model is created once and kept on BannerController. Later rebuilds of this
            // panel reuse it and its weatherDisplay data, which is why the previous observer is
            // removed below.
            if (BannerController.weatherViewModel == null) {
                BannerController.weatherViewModel = WeatherViewModel(
                    h.ChannelCallback(weather.ui.WeatherServiceProvider.apiService),
                    we.ClickActionListener(
                        weather.ui.WeatherServiceProvider.locationService.value as com.zentenix.notchscreenview.weatherpkgs.apiService.LocationApiService,
                        7
                    )
                )
            }
            // Cleared just before the fetch, so every rebuilt panel asks for data again, and its
            // first pass draws every part, not only those that differ from the shared last snapshot.
            DocumentQuery.hasFetched = false
            DocumentQuery.forceUpdate = true
            BannerController.weatherViewModel?.let {
                // The panel's texts, icon and backgrounds follow the shared weather data.
                val observer = weather.ui.WeatherUpdateObserver(context, it)
                // observeForever observers are never removed automatically. Without this removal,
                // each rebuild would leave one more observer on the shared weatherDisplay, each
                // updating views of a panel that may have been replaced. weatherDisplayObserver
                // remembers only the most recent one.
                weatherDisplayObserver?.let { old -> it.weatherDisplay.removeObserver(old) }
                // The wrapper casts each value to WeatherDataModelVersionUI before handing it to
                // WeatherUpdateObserver. A null value, or a value of another type, makes that cast
                // throw inside the observer.
                val displayObserver = Observer<Any?> { data -> observer.onChanged(data as weather.WeatherDataModelVersionUI) }
                weatherDisplayObserver = displayObserver
                // The observer is registered before the fetch starts. LiveData also delivers a
                // value it already holds to a new observer at once, so the panel can be drawn from
                // the last data before fetchWeather completes.
                it.weatherDisplay.observeForever(displayObserver)
                DocumentQuery.fetchWeather(context, it)
            }
            // The weather panel registers no close button. Closing goes through a
            // NotchClickListener built with 2 on layoutCloseWeather, and refreshing through
            // listeners built with 3 and 4.
            AnimationState.closeButtonMap[bigWeatherLayout] = null
            AnimationState.attachLayout(themedContext, false, bigWeatherLayout)
            bigWeatherLottie?.setRenderMode(RenderMode.HARDWARE)
            val touchListener = com.google.android.material.search.g_2(2)
            bigWeatherExtraView?.setOnTouchListener(touchListener)
            bigWeatherCloseButton?.setOnClickListener(NotchClickListener(context, 2))
            bigWeatherRefreshImage?.setOnClickListener(NotchClickListener(context, 3))
            bigWeatherRefreshButton?.setOnClickListener(NotchClickListener(context, 4))
        }
    }

    /**
     * Binds the welcome layout when progressCard is null or containerBig lacks layoutWelcome. Its
     * root goes into progressCard, its background into batteryCard and its visible part into
     * clockCard. It then registers the layout with welcomeCloseButton as its close button and
     * attaches the shared background touch listener plus click listeners for customize (11) and
     * close (12).
     */
    suspend fun loadWelcomeView(context: Context) {
        if (progressCard == null || MyAccesibilityService.containerBig?.findViewById<View>(R.id.layoutWelcome) == null) {
            val themedContext = ContextThemeWrapper(context, R.style.Theme_ZenteNix)
            NotchViews.addViewInOrder(R.layout.layout_notch_big_welcome, themedContext)
            progressCard = MyAccesibilityService.containerBig?.findViewById(R.id.layoutWelcome)
            welcomeMotionLayout = MyAccesibilityService.containerBig?.findViewById(R.id.welcomeMotionLayout)
            batteryCard = MyAccesibilityService.containerBig?.findViewById(R.id.bgWelcomeLayout)
            clockCard = MyAccesibilityService.containerBig?.findViewById(R.id.visibleWelcomeLayout)
            loadingAnimation = MyAccesibilityService.containerBig?.findViewById(R.id.lottieWelcome)
            optionsRow = MyAccesibilityService.containerBig?.findViewById(R.id.layCustomizeWelcome)
            hintText = MyAccesibilityService.containerBig?.findViewById(R.id.txtCustomizeWelcomeTitle)
            weatherLabel = MyAccesibilityService.containerBig?.findViewById(R.id.txtCustomizeWelcomeDesc)
            welcomeCustomizeButton = MyAccesibilityService.containerBig?.findViewById(R.id.linWelcomeCustomizeButton)
            welcomeCloseButton = MyAccesibilityService.containerBig?.findViewById(R.id.imgCloseWelcome)
            val welcomeNotif = MyAccesibilityService.containerBig?.findViewById<CircleImageView>(R.id.imgWelcome)

            loadingAnimation?.setRenderMode(RenderMode.HARDWARE)
            AnimationState.closeButtonMap[progressCard] = welcomeCloseButton
            AnimationState.attachLayout(themedContext, false, progressCard)
            batteryCard?.setOnTouchListener(AnimationState.bgTouchListener)
            welcomeCustomizeButton?.setOnClickListener(NotchClickListener(context, 11))
            welcomeCloseButton?.setOnClickListener(NotchClickListener(context, 12))
        }
    }

    /**
     * Answers a tap on the notification notch. It logs the tap and prepares the notification
     * pager, then reads a Boolean setting off the main thread and stops if the setting is false.
     * Otherwise it shows the multi-notification view for the first entry of latestNotificationList
     * and loads that entry's icon into leftBigIcon. It hides the expanded panel and the small
     * notification layout if they are recorded as showing, and refreshes the pager unless the last
     * action was under a second ago. The log and pager setup happen even when the setting stops
     * the rest.
     */
    suspend fun handleNotificationClick(context: Context) {
        val app = MyAppIsland.instance
        AdConfig.logEvent(context, "Notch", "NnotificationClick")
        NotchViews.setupNotifPager(context)
        // NotchSettingsLoader runs on Dispatchers.IO and its result is cast to Boolean, so any
        // other result makes the cast throw. withContext resumes on the caller's dispatcher
        // afterwards.
        val loadAds = withContext(Dispatchers.IO) {
            NotchSettingsLoader(7, context).load() as Boolean
        }
        var clickNotifData: NotificationData?
        if (!loadAds) {
            return
        }
        // firstOrNull gives null for an empty list, and the safe call gives null for a missing
        // list. showMultiNotif then receives that null, and the Glide request below gets a null
        // model and a null error drawable.
        clickNotifData = MyAccesibilityService.latestNotificationList?.firstOrNull()
        AnimationState.notifStateFlag = false
        NotchAnimator.showMultiNotif(clickNotifData)
        AdHelper.isShowingNotif = true
        val notifDrawable: Drawable? = clickNotifData?.icon
        var notifIcon: Any? = notifDrawable
        // Icon choice, traced: an expiry notification always gets the premium drawable; otherwise
        // largeIcon wins when present, else the small icon. For instance, small icon A with
        // largeIcon B loads B and falls back to A if B fails, since error() is always given the
        // small icon.
        if (clickNotifData?.isExpiryNotif == true) {
            notifIcon = R.drawable.ic_premium_white
        } else if (clickNotifData != null) {
            notifIcon = clickNotifData.largeIcon ?: notifIcon
        }
        // Glide sizes the request to 150 by 150 pixels. With no leftBigIcon bound, nothing is
        // requested.
        leftBigIcon?.let { imageView ->
            Glide.with(context).load(notifIcon ?: notifDrawable).error(notifDrawable).override(150, 150).into(imageView)
        }
        // 0 is View.VISIBLE. The expanded layout and its visible part are hidden, and the recorded
        // state is set to GONE to match.
        if (smallNotifVisibility == 0) {
            containerLayout?.visibility = View.GONE
            smallNotifVisibility = View.GONE
            expandedVisibleLayout?.visibility = View.GONE
        }
        // When the small notification layout is recorded as visible, it is hidden, its recorded
        // state is set to GONE, and BannerController.bannerView is made visible.
        if (MyAccesibilityService.relSmallNotifLayout_visibility == View.VISIBLE) {
            MyAccesibilityService.relSmallNotifLayout?.visibility = View.GONE
            MyAccesibilityService.relSmallNotifLayout_visibility = View.GONE
            BannerController.bannerView?.visibility = View.VISIBLE
        }
        // Refresh the pager at most once per second
        if (SystemClock.elapsedRealtime() - NotificationReplyHelper.lastActionTime > 1000L) {
            MyAccesibilityService.notifPagerAdapter?.let {
                withContext(Dispatchers.Main) {
                    it.updatePages(false)
                }
            }
        }
        // The timestamp is taken on every click, whether or not the pager was refreshed, so rapid
        // clicks keep postponing the refresh. Clicks at 0, 600 and 1200 ms after a quiet spell
        // refresh only on the first, since each later click is 600 ms after the one before. The
        // value lives on NotificationReplyHelper, so any other write to it also counts against
        // this one-second window.
        NotificationReplyHelper.lastActionTime = SystemClock.elapsedRealtime()
    }

    // ---- members kept in NotchViews, reached here under the same name ----
    var actionButton1Text: TextView?
        get() = NotchViews.actionButton1Text
        set(value) { NotchViews.actionButton1Text = value }
    var actionButton2Text: TextView?
        get() = NotchViews.actionButton2Text
        set(value) { NotchViews.actionButton2Text = value }
    var actionButton3Text: TextView?
        get() = NotchViews.actionButton3Text
        set(value) { NotchViews.actionButton3Text = value }
    var alarmExtraView: View?
        get() = NotchViews.alarmExtraView
        set(value) { NotchViews.alarmExtraView = value }
    var alarmLayout: RelativeLayout?
        get() = NotchViews.alarmLayout
        set(value) { NotchViews.alarmLayout = value }
    var alarmMotionLayout: MotionLayout?
        get() = NotchViews.alarmMotionLayout
        set(value) { NotchViews.alarmMotionLayout = value }
    var alarmVisibleLayout: RelativeLayout?
        get() = NotchViews.alarmVisibleLayout
        set(value) { NotchViews.alarmVisibleLayout = value }
    var arrowLayout: LinearLayout?
        get() = NotchViews.arrowLayout
        set(value) { NotchViews.arrowLayout = value }
    var bgTimerText: TextView?
        get() = NotchViews.bgTimerText
        set(value) { NotchViews.bgTimerText = value }
    var bigMusicAnimation: LottieAnimationView?
        get() = NotchViews.bigMusicAnimation
        set(value) { NotchViews.bigMusicAnimation = value }
    var bigPictureLayout: LinearLayout?
        get() = NotchViews.bigPictureLayout
        set(value) { NotchViews.bigPictureLayout = value }
    var bigScreenRecordingLayout: RelativeLayout?
        get() = NotchViews.bigScreenRecordingLayout
        set(value) { NotchViews.bigScreenRecordingLayout = value }
    /**
     * The bind, inflate and show functions in this section forward to NotchViews with the same
     * context and return its result. The views they create are reached through the forwarding
     * properties around them.
     */
    suspend fun bindOngoingCallViews(context: Context) = NotchViews.bindOngoingCallViews(context)
    suspend fun bindOtherCallViews(context: Context) = NotchViews.bindOtherCallViews(context)
    suspend fun bindStopWatchViews(context: Context) = NotchViews.bindStopWatchViews(context)
    suspend fun bindTimerViews(context: Context) = NotchViews.bindTimerViews(context)
    var bluetoothBatteryProgress: CircularProgressBar?
        get() = NotchViews.bluetoothBatteryProgress
        set(value) { NotchViews.bluetoothBatteryProgress = value }
    var bluetoothBatteryText: MyLanguageTextView?
        get() = NotchViews.bluetoothBatteryText
        set(value) { NotchViews.bluetoothBatteryText = value }
    var bluetoothImage: ImageView?
        get() = NotchViews.bluetoothImage
        set(value) { NotchViews.bluetoothImage = value }
    var bluetoothLayout: RelativeLayout?
        get() = NotchViews.bluetoothLayout
        set(value) { NotchViews.bluetoothLayout = value }
    var bluetoothMotionLayout: MotionLayout?
        get() = NotchViews.bluetoothMotionLayout
        set(value) { NotchViews.bluetoothMotionLayout = value }
    var bluetoothNameText: MyLanguageTextView?
        get() = NotchViews.bluetoothNameText
        set(value) { NotchViews.bluetoothNameText = value }
    var bluetoothVisibleLayout: RelativeLayout?
        get() = NotchViews.bluetoothVisibleLayout
        set(value) { NotchViews.bluetoothVisibleLayout = value }
    var callEndBackground: RelativeLayout?
        get() = NotchViews.callEndBackground
        set(value) { NotchViews.callEndBackground = value }
    var callExtraView: View?
        get() = NotchViews.callExtraView
        set(value) { NotchViews.callExtraView = value }
    var callMotionLayout: MotionLayout?
        get() = NotchViews.callMotionLayout
        set(value) { NotchViews.callMotionLayout = value }
    var callSpeakerButton: LinearLayout?
        get() = NotchViews.callSpeakerButton
        set(value) { NotchViews.callSpeakerButton = value }
    var callWaveBackground: RelativeLayout?
        get() = NotchViews.callWaveBackground
        set(value) { NotchViews.callWaveBackground = value }
    var chargingBatteryView: View?
        get() = NotchViews.chargingBatteryView
        set(value) { NotchViews.chargingBatteryView = value }
    var chargingLayout: RelativeLayout?
        get() = NotchViews.chargingLayout
        set(value) { NotchViews.chargingLayout = value }
    var chargingMotionLayout: MotionLayout?
        get() = NotchViews.chargingMotionLayout
        set(value) { NotchViews.chargingMotionLayout = value }
    var chargingPercentageText: TextView?
        get() = NotchViews.chargingPercentageText
        set(value) { NotchViews.chargingPercentageText = value }
    var chargingProgressBar: RoundCornerProgressBar?
        get() = NotchViews.chargingProgressBar
        set(value) { NotchViews.chargingProgressBar = value }
    var chargingText: TextView?
        get() = NotchViews.chargingText
        set(value) { NotchViews.chargingText = value }
    var chargingVisibleLayout: RelativeLayout?
        get() = NotchViews.chargingVisibleLayout
        set(value) { NotchViews.chargingVisibleLayout = value }
    var clearLayout: LinearLayout?
        get() = NotchViews.clearLayout
        set(value) { NotchViews.clearLayout = value }
    var containerLinear: LinearLayout?
        get() = NotchViews.containerLinear
        set(value) { NotchViews.containerLinear = value }
    var currentDuration: TextView?
        get() = NotchViews.currentDuration
        set(value) { NotchViews.currentDuration = value }
    var destinationAnimation: LottieAnimationView?
        get() = NotchViews.destinationAnimation
        set(value) { NotchViews.destinationAnimation = value }
    var destinationMapAnimation: LottieAnimationView?
        get() = NotchViews.destinationMapAnimation
        set(value) { NotchViews.destinationMapAnimation = value }
    var directionImg: CircleImageView?
        get() = NotchViews.directionImg
        set(value) { NotchViews.directionImg = value }
    var directionLayout: RelativeLayout?
        get() = NotchViews.directionLayout
        set(value) { NotchViews.directionLayout = value }
    var distanceKm: TextView?
        get() = NotchViews.distanceKm
        set(value) { NotchViews.distanceKm = value }
    var dotsIndicator: ScrollingPagerIndicator?
        get() = NotchViews.dotsIndicator
        set(value) { NotchViews.dotsIndicator = value }
    var durationMin: TextView?
        get() = NotchViews.durationMin
        set(value) { NotchViews.durationMin = value }
    var exitDirection: TextView?
        get() = NotchViews.exitDirection
        set(value) { NotchViews.exitDirection = value }
    var finalDistance: TextView?
        get() = NotchViews.finalDistance
        set(value) { NotchViews.finalDistance = value }
    var finalRoad: TextView?
        get() = NotchViews.finalRoad
        set(value) { NotchViews.finalRoad = value }
    var finalTime: TextView?
        get() = NotchViews.finalTime
        set(value) { NotchViews.finalTime = value }
    var finalTitle: TextView?
        get() = NotchViews.finalTitle
        set(value) { NotchViews.finalTitle = value }
    var flashMotionLayout: MotionLayout?
        get() = NotchViews.flashMotionLayout
        set(value) { NotchViews.flashMotionLayout = value }
    var iconLayout: RelativeLayout?
        get() = NotchViews.iconLayout
        set(value) { NotchViews.iconLayout = value }
    suspend fun inflateFlashLayout(context: Context) = NotchViews.inflateFlashLayout(context)
    suspend fun inflateMapLayout(context: Context) = NotchViews.inflateMapLayout(context)
    suspend fun initSilentAlert(context: Context) = NotchViews.initSilentAlert(context)
    var lastState: Int
        get() = NotchViews.lastState
        set(value) { NotchViews.lastState = value }
    var layoutFlags: Int
        get() = NotchViews.layoutFlags
        set(value) { NotchViews.layoutFlags = value }
    var layoutFlash: RelativeLayout?
        get() = NotchViews.layoutFlash
        set(value) { NotchViews.layoutFlash = value }
    var leftBigIconCard: CardView?
        get() = NotchViews.leftBigIconCard
        set(value) { NotchViews.leftBigIconCard = value }
    var leftBigIconImage: ImageView?
        get() = NotchViews.leftBigIconImage
        set(value) { NotchViews.leftBigIconImage = value }
    var mainLayout: RelativeLayout?
        get() = NotchViews.mainLayout
        set(value) { NotchViews.mainLayout = value }
    var mapMotionLayout: MotionLayout?
        get() = NotchViews.mapMotionLayout
        set(value) { NotchViews.mapMotionLayout = value }
    var mapTitle: TextView?
        get() = NotchViews.mapTitle
        set(value) { NotchViews.mapTitle = value }
    var motionContainer: MotionLayout?
        get() = NotchViews.motionContainer
        set(value) { NotchViews.motionContainer = value }
    var motionLayout: MotionLayout?
        get() = NotchViews.motionLayout
        set(value) { NotchViews.motionLayout = value }
    var musicLayout: RelativeLayout?
        get() = NotchViews.musicLayout
        set(value) { NotchViews.musicLayout = value }
    var musicMotion: MotionLayout?
        get() = NotchViews.musicMotion
        set(value) { NotchViews.musicMotion = value }
    var musicText: TextView?
        get() = NotchViews.musicText
        set(value) { NotchViews.musicText = value }
    var musicThumb: ImageView?
        get() = NotchViews.musicThumb
        set(value) { NotchViews.musicThumb = value }
    var musicTitle: TextView?
        get() = NotchViews.musicTitle
        set(value) { NotchViews.musicTitle = value }
    var notifLayout: RelativeLayout?
        get() = NotchViews.notifLayout
        set(value) { NotchViews.notifLayout = value }
    var notifMotionLayout: MotionLayout?
        get() = NotchViews.notifMotionLayout
        set(value) { NotchViews.notifMotionLayout = value }
    var notifPager: ViewPager2?
        get() = NotchViews.notifPager
        set(value) { NotchViews.notifPager = value }
    var notifText: TextView?
        get() = NotchViews.notifText
        set(value) { NotchViews.notifText = value }
    var otherCallBigDurationText: TextView?
        get() = NotchViews.otherCallBigDurationText
        set(value) { NotchViews.otherCallBigDurationText = value }
    var otherCallCutCard: CustomRadiusCardView?
        get() = NotchViews.otherCallCutCard
        set(value) { NotchViews.otherCallCutCard = value }
    var otherCallCutIcon: ImageView?
        get() = NotchViews.otherCallCutIcon
        set(value) { NotchViews.otherCallCutIcon = value }
    var otherCallDurationText: TextView?
        get() = NotchViews.otherCallDurationText
        set(value) { NotchViews.otherCallDurationText = value }
    var otherCallEndBackground: RelativeLayout?
        get() = NotchViews.otherCallEndBackground
        set(value) { NotchViews.otherCallEndBackground = value }
    var otherCallEndMotion: MotionLayout?
        get() = NotchViews.otherCallEndMotion
        set(value) { NotchViews.otherCallEndMotion = value }
    var otherCallMotion: MotionLayout?
        get() = NotchViews.otherCallMotion
        set(value) { NotchViews.otherCallMotion = value }
    var otherCallWaveBackground: RelativeLayout?
        get() = NotchViews.otherCallWaveBackground
        set(value) { NotchViews.otherCallWaveBackground = value }
    var otherCallWaveMotion: MotionLayout?
        get() = NotchViews.otherCallWaveMotion
        set(value) { NotchViews.otherCallWaveMotion = value }
    var replyEditText: EditText?
        get() = NotchViews.replyEditText
        set(value) { NotchViews.replyEditText = value }
    var replyLayout: RelativeLayout?
        get() = NotchViews.replyLayout
        set(value) { NotchViews.replyLayout = value }
    var ringLottie: LottieAnimationView?
        get() = NotchViews.ringLottie
        set(value) { NotchViews.ringLottie = value }
    var screenRecordingLayout: RelativeLayout?
        get() = NotchViews.screenRecordingLayout
        set(value) { NotchViews.screenRecordingLayout = value }
    var screenRecordingMotion: MotionLayout?
        get() = NotchViews.screenRecordingMotion
        set(value) { NotchViews.screenRecordingMotion = value }
    var screenRecordingRemoteFrame: FrameLayout?
        get() = NotchViews.screenRecordingRemoteFrame
        set(value) { NotchViews.screenRecordingRemoteFrame = value }
    var screenRecordingStopButton: ImageView?
        get() = NotchViews.screenRecordingStopButton
        set(value) { NotchViews.screenRecordingStopButton = value }
    var screenRecordingTitleText: TextView?
        get() = NotchViews.screenRecordingTitleText
        set(value) { NotchViews.screenRecordingTitleText = value }
    /**
     * Another name for expandedMotionLayout in this object, not a NotchViews value.
     */
    var secondaryMotion: MotionLayout?
        get() = expandedMotionLayout
        set(value) { expandedMotionLayout = value }
    suspend fun showAlarmNotch(context: Context) = NotchViews.showAlarmNotch(context)
    suspend fun showBluetoothNotch(context: Context) = NotchViews.showBluetoothNotch(context)
    suspend fun showChargingNotch(context: Context) = NotchViews.showChargingNotch(context)
    var silentAlertLayout: RelativeLayout?
        get() = NotchViews.silentAlertLayout
        set(value) { NotchViews.silentAlertLayout = value }
    var silentAlertMotion: MotionLayout?
        get() = NotchViews.silentAlertMotion
        set(value) { NotchViews.silentAlertMotion = value }
    var silentLottie: LottieAnimationView?
        get() = NotchViews.silentLottie
        set(value) { NotchViews.silentLottie = value }
    var singleNotifMotion: MotionLayout?
        get() = NotchViews.singleNotifMotion
        set(value) { NotchViews.singleNotifMotion = value }
    var smallOtherCallLayout: FlexibleRelativeLayout?
        get() = NotchViews.smallOtherCallLayout
        set(value) { NotchViews.smallOtherCallLayout = value }
    var songProgress: AppCompatSeekBar?
        get() = NotchViews.songProgress
        set(value) { NotchViews.songProgress = value }
    var stopWatchLayout: RelativeLayout?
        get() = NotchViews.stopWatchLayout
        set(value) { NotchViews.stopWatchLayout = value }
    var stopWatchMotionLayout: MotionLayout?
        get() = NotchViews.stopWatchMotionLayout
        set(value) { NotchViews.stopWatchMotionLayout = value }
    var stopWatchText: TextView?
        get() = NotchViews.stopWatchText
        set(value) { NotchViews.stopWatchText = value }
    var timerLayout: RelativeLayout?
        get() = NotchViews.timerLayout
        set(value) { NotchViews.timerLayout = value }
    var timerMotionLayout: MotionLayout?
        get() = NotchViews.timerMotionLayout
        set(value) { NotchViews.timerMotionLayout = value }
    var timerText: TextView?
        get() = NotchViews.timerText
        set(value) { NotchViews.timerText = value }
    var timesUpText: TextView?
        get() = NotchViews.timesUpText
        set(value) { NotchViews.timesUpText = value }
    var titleText: TextView?
        get() = NotchViews.titleText
        set(value) { NotchViews.titleText = value }
    var vibrationLottie: LottieAnimationView?
        get() = NotchViews.vibrationLottie
        set(value) { NotchViews.vibrationLottie = value }
    var visibleCallLayout: RelativeLayout?
        get() = NotchViews.visibleCallLayout
        set(value) { NotchViews.visibleCallLayout = value }
    var visibleDestinationMapLayout: RelativeLayout?
        get() = NotchViews.visibleDestinationMapLayout
        set(value) { NotchViews.visibleDestinationMapLayout = value }
    var visibleFlashLayout: RelativeLayout?
        get() = NotchViews.visibleFlashLayout
        set(value) { NotchViews.visibleFlashLayout = value }
    var visibleMapLayout: RelativeLayout?
        get() = NotchViews.visibleMapLayout
        set(value) { NotchViews.visibleMapLayout = value }
    var visibleRingLayout: RelativeLayout?
        get() = NotchViews.visibleRingLayout
        set(value) { NotchViews.visibleRingLayout = value }
    var visibleScreenRecordingLayout: RelativeLayout?
        get() = NotchViews.visibleScreenRecordingLayout
        set(value) { NotchViews.visibleScreenRecordingLayout = value }
    var visibleSilentLayout: RelativeLayout?
        get() = NotchViews.visibleSilentLayout
        set(value) { NotchViews.visibleSilentLayout = value }
    var visibleStopWatchLayout: RelativeLayout?
        get() = NotchViews.visibleStopWatchLayout
        set(value) { NotchViews.visibleStopWatchLayout = value }
    var visibleTimerLayout: RelativeLayout?
        get() = NotchViews.visibleTimerLayout
        set(value) { NotchViews.visibleTimerLayout = value }
    var visibleVibrateLayout: RelativeLayout?
        get() = NotchViews.visibleVibrateLayout
        set(value) { NotchViews.visibleVibrateLayout = value }

    // ---- other names the island code uses for these views and visibility states ----
    var _progressCard: RelativeLayout?
        get() = NotchViews.progressCard
        set(value) { NotchViews.progressCard = value }
    /** The single notification's action row and its three buttons: premium (first), action, extra. */
    var actionsLayout: LinearLayout?
        get() = NotchViews.actionButtonsLayout
        set(value) { NotchViews.actionButtonsLayout = value }
    @JvmField var activeState: Int = View.GONE
    /**
     * Reaches NotchViews.alarmVisibleLayout, the same value as alarmVisibleLayout above.
     */
    var alarmContent: RelativeLayout?
        get() = NotchViews.alarmVisibleLayout
        set(value) { NotchViews.alarmVisibleLayout = value }
    @JvmField var alarmLayoutVisibility: Int = View.GONE
    /**
     * Reaches NotchViews.alarmMotionLayout, the same value as alarmMotionLayout above.
     */
    var alarmMotion: MotionLayout?
        get() = NotchViews.alarmMotionLayout
        set(value) { NotchViews.alarmMotionLayout = value }
    @JvmField var alarmVisibility: Int = View.GONE
    @JvmField var bannerVisibility: Int = View.GONE
    @JvmField var batteryVisibility: Int = View.GONE
    @JvmField var bigCallVisibility: Int = View.GONE
    @JvmField var bigMapVisibility: Int = View.GONE
    @JvmField var bigMusicVisibility: Int = View.GONE
    @JvmField var bigNotifVisibility: Int = View.GONE
    @JvmField var bigPictureLayoutVisibility: Int = View.GONE
    @JvmField var bigScreenRecordVisibility: Int = View.GONE
    @JvmField var bigStopWatchVisibility: Int = View.GONE
    @JvmField var bigTimerVisibility: Int = View.GONE
    @JvmField var bigWeatherVisibility: Int = View.GONE
    @JvmField var bigclockVisibility: Int = View.GONE
    @JvmField var bluetoothVisibility: Int = View.GONE
    @JvmField var bottomFrame: FrameLayout? = null
    @JvmField var bottomMarginView: View? = null
    @JvmField var bottomPlaceholder: View? = null
    /**
     * btnPremium, btnAction and btnActionExtra are second names for actionButton1Text,
     * actionButton2Text and actionButton3Text, in that order.
     */
    var btnAction: TextView?
        get() = NotchViews.actionButton2Text
        set(value) { NotchViews.actionButton2Text = value }
    var btnActionExtra: TextView?
        get() = NotchViews.actionButton3Text
        set(value) { NotchViews.actionButton3Text = value }
    /**
     * Reaches NotchViews.blockLayout; nothing is stored here.
     */
    var btnBell: RelativeLayout?
        get() = NotchViews.blockLayout
        set(value) { NotchViews.blockLayout = value }
    /**
     * Reaches NotchViews.clearAllLayout, a different value from the one btnSettings and
     * clearLayout reach.
     */
    var btnClear: LinearLayout?
        get() = NotchViews.clearAllLayout
        set(value) { NotchViews.clearAllLayout = value }
    var btnPremium: TextView?
        get() = NotchViews.actionButton1Text
        set(value) { NotchViews.actionButton1Text = value }
    /**
     * Reaches NotchViews.clearLayout, the same value the clearLayout property forwards to.
     */
    var btnSettings: LinearLayout?
        get() = NotchViews.clearLayout
        set(value) { NotchViews.clearLayout = value }
    @JvmField var callEndVisibility: Int = View.GONE
    /**
     * Reaches NotchViews.calendarCard, the same value as the calendarCard property.
     */
    var callEndVisibleLayout: RelativeLayout?
        get() = NotchViews.calendarCard
        set(value) { NotchViews.calendarCard = value }
    /**
     * Reaches NotchViews.bigNotifRoot. clearTimerCard sets that value to null, so this reads null
     * afterwards.
     */
    var callLayout: RelativeLayout?
        get() = NotchViews.bigNotifRoot
        set(value) { NotchViews.bigNotifRoot = value }
    /**
     * Reaches NotchViews.callMotionLayout, the same value as callMotionLayout.
     */
    var callMotion: MotionLayout?
        get() = NotchViews.callMotionLayout
        set(value) { NotchViews.callMotionLayout = value }
    @JvmField var callState: Int = View.GONE
    @JvmField var callVisibility: Int = View.GONE
    @JvmField var callWave: View? = null
    @JvmField var callWaveFlag: Int = View.GONE
    @JvmField var callWaveState: Int = View.GONE
    @JvmField var callWaveVisibility: Int = View.GONE
    /**
     * Reaches NotchViews.chargingMotionLayout, the same value as chargingMotionLayout.
     */
    var chargingMotion: MotionLayout?
        get() = NotchViews.chargingMotionLayout
        set(value) { NotchViews.chargingMotionLayout = value }
    @JvmField var chargingVisibility: Int = View.GONE
    @JvmField var clockLayout: RelativeLayout? = null
    @JvmField var collapsedAltView: View? = null
    @JvmField var collapsedView: View? = null
    @JvmField var countdownImg: View? = null
    @JvmField var detailLayoutVisibility: Int = View.GONE
    /**
     * directionAltMotion reaches NotchViews.motionContainer, and directionMotion reaches
     * NotchViews.mapMotionLayout.
     */
    var directionAltMotion: MotionLayout?
        get() = NotchViews.motionContainer
        set(value) { NotchViews.motionContainer = value }
    var directionMotion: MotionLayout?
        get() = NotchViews.mapMotionLayout
        set(value) { NotchViews.mapMotionLayout = value }
    @JvmField var directionVisibility: Int = View.GONE
    @JvmField var durationText: TextView? = null
    @JvmField var expandLayoutVisibility: Int = View.GONE
    @JvmField var expandedAltView: View? = null
    @JvmField var expandedAltViewVisibility: Int = View.GONE
    @JvmField var expandedDurationText: TextView? = null
    @JvmField var expandedLayoutVisibility: Int = View.GONE
    @JvmField var expandedView: View? = null
    @JvmField var expandedViewVisibility: Int = View.GONE
    /**
     * Reaches NotchViews.expiryMotionLayout, which bindExpiryPanel fills with the
     * expryMotionLayout view.
     */
    var expiryMotion: MotionLayout?
        get() = NotchViews.expiryMotionLayout
        set(value) { NotchViews.expiryMotionLayout = value }
    @JvmField var expiryVisibility: Int = View.GONE
    @JvmField var featureHighlightVisibility: Int = View.GONE
    @JvmField var featureHighlightsVisibility: Int = View.GONE
    @JvmField var findDirectionVisibility: Int = View.GONE
    /**
     * flashLayout and flashMotion reach NotchViews.layoutFlash and NotchViews.flashMotionLayout,
     * the values inflateFlashLayout works with.
     */
    var flashLayout: RelativeLayout?
        get() = NotchViews.layoutFlash
        set(value) { NotchViews.layoutFlash = value }
    @JvmField var flashLayoutVisibility: Int = View.GONE
    var flashMotion: MotionLayout?
        get() = NotchViews.flashMotionLayout
        set(value) { NotchViews.flashMotionLayout = value }
    @JvmField var flashVisibility: Int = View.GONE
    @JvmField var hotspotVisibility: Int = View.GONE
    @JvmField var imgAppIcon: ImageView? = null
    /** The card's bell (imgSingleNotifBlock) and its animation beside it, as the card binds them. */
    var imgBell: ImageView?
        get() = NotchViews.blockImage
        set(value) { NotchViews.blockImage = value }
    var imgBellAlt: LottieAnimationView?
        get() = NotchViews.blockLottie
        set(value) { NotchViews.blockLottie = value }
    @JvmField var imgBigPicture: ImageView? = null
    @JvmField var imgCallContactDialogIcon: ImageView? = null
    @JvmField var imgContactIcon: ImageView? = null
    @JvmField var imgNotifIcon: ImageView? = null
    @JvmField var imgPicture: ImageView? = null
    @JvmField var imgSmallIcon: ImageView? = null
    @JvmField var isCallLayoutVisible: Int = View.GONE
    @JvmField var isOverlayShown: Boolean = false
    @JvmField var largeLayout: RelativeLayout? = null
    @JvmField var largeLayoutVisibility: Int = View.GONE
    /**
     * Another name for NotchViews.leftBigIcon, the view handleNotificationClick loads icons into.
     */
    var leftBigIcon2: ImageView?
        get() = NotchViews.leftBigIcon
        set(value) { NotchViews.leftBigIcon = value }
    @JvmField var mainMotion: MotionLayout? = null
    @JvmField var mainVisibility: Int = View.GONE
    @JvmField var mapVisibility: Int = View.GONE
    /**
     * mediaAnimation, musicWaveAnimation and bigMusicAnimation all reach
     * NotchViews.bigMusicAnimation.
     */
    var mediaAnimation: LottieAnimationView?
        get() = NotchViews.bigMusicAnimation
        set(value) { NotchViews.bigMusicAnimation = value }
    /**
     * Reaches NotchViews.musicLayout, the same value as musicLayout.
     */
    var mediaLayout: RelativeLayout?
        get() = NotchViews.musicLayout
        set(value) { NotchViews.musicLayout = value }
    @JvmField var mediaVisibility: Int = View.GONE
    @JvmField var mediumLayout: RelativeLayout? = null
    // The music panel's flag is musicVisibility, which its fold (NotchLayoutAnimator.showMusicLayout) reads.
    var musicCardVisibility: Int
        get() = musicVisibility
        set(value) { musicVisibility = value }
    @JvmField var musicLibText: TextView? = null
    @JvmField var musicNameText: TextView? = null
    @JvmField var musicRotateView: View? = null
    var musicWaveAnimation: LottieAnimationView?
        get() = NotchViews.bigMusicAnimation
        set(value) { NotchViews.bigMusicAnimation = value }
    @JvmField var notchContainer: RelativeLayout? = null
    /**
     * Another name for smallNotifVisibility, which secondaryVisibility also reaches.
     */
    var notchMode: Int
        get() = smallNotifVisibility
        set(value) { smallNotifVisibility = value }
    /**
     * Reaches NotchViews.containerLayout, the reference bindExpandedPanel's guard checks. Setting
     * it to null here or through secondaryLayout lets the next bindExpandedPanel call inflate
     * again.
     */
    var notchRoot: RelativeLayout?
        get() = NotchViews.containerLayout
        set(value) { NotchViews.containerLayout = value }
    @JvmField var notchVisibility: Int = View.GONE
    /**
     * Reaches NotchViews.singleNotifSizeLayout; nothing is stored here.
     */
    var notifCard: RelativeLayout?
        get() = NotchViews.singleNotifSizeLayout
        set(value) { NotchViews.singleNotifSizeLayout = value }
    @JvmField var notifClearPending: Int = View.GONE
    /**
     * Reaches NotchViews.iconLayout, the same value as iconLayout and singleNotifContent.
     */
    var notifContent: RelativeLayout?
        get() = NotchViews.iconLayout
        set(value) { NotchViews.iconLayout = value }
    @JvmField var notifIconView: ImageView? = null
    /**
     * Reaches NotchViews.notifMotionLayout, the same value as notifMotionLayout.
     */
    var notifMotion: MotionLayout?
        get() = NotchViews.notifMotionLayout
        set(value) { NotchViews.notifMotionLayout = value }
    @JvmField var notifPageVisibility: Int = View.GONE
    @JvmField var notifVisibility: Int = View.GONE
    /**
     * Reaches NotchViews.visibleNotifLayout; nothing is stored here.
     */
    var notifVisibleLayout: RelativeLayout?
        get() = NotchViews.visibleNotifLayout
        set(value) { NotchViews.visibleNotifLayout = value }
    @JvmField var notificationListVisibility: Int = View.GONE
    @JvmField var ntchNotiVisibility: Int = View.GONE
    /**
     * Reaches NotchViews.visibleOtherCallEndLayout, while the property below reaches
     * visibleOtherCallWaveLayout, which smallOtherCallContent also uses.
     */
    var otherCallEndVisibleLayout: RelativeLayout?
        get() = NotchViews.visibleOtherCallEndLayout
        set(value) { NotchViews.visibleOtherCallEndLayout = value }
    @JvmField var otherCallState: Int = View.GONE
    @JvmField var otherCallVisibility: Int = View.GONE
    var otherCallWaveVisibleLayout: RelativeLayout?
        get() = NotchViews.visibleOtherCallWaveLayout
        set(value) { NotchViews.visibleOtherCallWaveLayout = value }
    @JvmField var pendingClearFlag: Int = View.GONE
    @JvmField var pendingNotifCount: Int = View.GONE
    @JvmField var pictureLayout: RelativeLayout? = null
    @JvmField var pictureLayoutVisibility: Int = View.GONE
    @JvmField var playLayout: RelativeLayout? = null
    @JvmField var playMapLayoutVisibility: Int = View.GONE
    /**
     * Another name for NotchViews.iconSecondary, shared with iconSecondary and play_pause.
     */
    var playPauseButton: ImageView?
        get() = NotchViews.iconSecondary
        set(value) { NotchViews.iconSecondary = value }
    @JvmField var popupBackground: RelativeLayout? = null
    @JvmField var popupLayout: RelativeLayout? = null
    @JvmField var popupLayoutVisibility: Int = View.GONE
    @JvmField var progressLayout: RelativeLayout? = null
    @JvmField var promoVisibility: Int = View.GONE
    @JvmField var relBottomLayout: RelativeLayout? = null
    @JvmField var relExpandedNotif: View? = null
    @JvmField var reminderVisibility: Int = View.GONE
    @JvmField var screenLockVisibility: Int = View.GONE
    // the recording panel's flag (showScreenRecording sets it) that its removal reads
    var screenRecordAnimating: Int
        get() = screenRecordingVisibility
        set(value) { screenRecordingVisibility = value }
    /**
     * screenRecordLayout and screenRecordMotion reach NotchViews.screenRecordingLayout and
     * NotchViews.screenRecordingMotion.
     */
    var screenRecordLayout: RelativeLayout?
        get() = NotchViews.screenRecordingLayout
        set(value) { NotchViews.screenRecordingLayout = value }
    @JvmField var screenRecordLayoutVisibility: Int = View.GONE
    var screenRecordMotion: MotionLayout?
        get() = NotchViews.screenRecordingMotion
        set(value) { NotchViews.screenRecordingMotion = value }
    // the recording panel's flag under the name its fold (showScreenRecordingEnd) reads
    var screenRecordVisibility: Int
        get() = screenRecordingVisibility
        set(value) { screenRecordingVisibility = value }
    /**
     * Reaches NotchViews.screenRecordingSubtitleText; nothing is stored here.
     */
    var screenRecordingDescText: TextView?
        get() = NotchViews.screenRecordingSubtitleText
        set(value) { NotchViews.screenRecordingSubtitleText = value }
    @JvmField var screenRecordingState: Int = View.GONE
    /**
     * Reaches NotchViews.screenRecordingStopButton, the same value as screenRecordingStopButton.
     */
    var screenRecordingStopIcon: ImageView?
        get() = NotchViews.screenRecordingStopButton
        set(value) { NotchViews.screenRecordingStopButton = value }
    /**
     * Reaches NotchViews.screenRecordingTimeLayout; nothing is stored here.
     */
    var screenRecordingTimerView: LinearLayout?
        get() = NotchViews.screenRecordingTimeLayout
        set(value) { NotchViews.screenRecordingTimeLayout = value }
    /**
     * Backing field for both screenRecordAnimating and screenRecordVisibility, so all three names
     * always hold the same Int.
     */
    @JvmField var screenRecordingVisibility: Int = View.GONE
    /**
     * Another name for smallNotifVisibility, shared with notchMode.
     */
    var secondaryVisibility: Int
        get() = smallNotifVisibility
        set(value) { smallNotifVisibility = value }
    @JvmField var silentAlertVisibility: Int = View.GONE
    @JvmField var singleNotifIconView: ImageView? = null
    /** The expanded card's state is kept in notifLayoutFlag, which showSingleNotif and the hide steps set. */
    var singleNotifVisibility: Int
        get() = notifLayoutFlag
        set(value) { notifLayoutFlag = value }
    @JvmField var smallCallBallVisibility: Int = View.GONE
    @JvmField var smallCallVisibility: Int = View.GONE
    @JvmField var smallDurationText: TextView? = null
    @JvmField var smallMusicVisibility: Int = View.GONE
    @JvmField var smallNotifCardVisibility: Int = View.GONE
    @JvmField var smallNotifHintVisibility: Int = View.GONE
    /**
     * The smallOtherCall names reach the other-call values in NotchViews. Content is
     * visibleOtherCallWaveLayout, LeftView is otherCallCutCard and Motion is otherCallWaveMotion.
     * Parent is smallOtherCallLayout, RightLayout is otherCallEndBackground and RightMotion is
     * otherCallEndMotion.
     */
    var smallOtherCallContent: RelativeLayout?
        get() = NotchViews.visibleOtherCallWaveLayout
        set(value) { NotchViews.visibleOtherCallWaveLayout = value }
    var smallOtherCallLeftView: CustomRadiusCardView?
        get() = NotchViews.otherCallCutCard
        set(value) { NotchViews.otherCallCutCard = value }
    var smallOtherCallMotion: MotionLayout?
        get() = NotchViews.otherCallWaveMotion
        set(value) { NotchViews.otherCallWaveMotion = value }
    var smallOtherCallParent: FlexibleRelativeLayout?
        get() = NotchViews.smallOtherCallLayout
        set(value) { NotchViews.smallOtherCallLayout = value }
    var smallOtherCallRightLayout: RelativeLayout?
        get() = NotchViews.otherCallEndBackground
        set(value) { NotchViews.otherCallEndBackground = value }
    var smallOtherCallRightMotion: MotionLayout?
        get() = NotchViews.otherCallEndMotion
        set(value) { NotchViews.otherCallEndMotion = value }
    @JvmField var smallOtherCallRightVisibility: Int = View.GONE
    @JvmField var smallOtherCallVisibility: Int = View.GONE
    @JvmField var smallPlaceVisibility: Int = View.GONE
    @JvmField var smallTimerTextVisibility: Int = View.GONE
    var stopWatchMotion: MotionLayout?
        get() = NotchViews.stopWatchMotionLayout
        set(value) { NotchViews.stopWatchMotionLayout = value }
    @JvmField var stopWatchVisibility: Int = View.GONE
    @JvmField var stopwatchTextVisibility: Int = View.GONE
    /**
     * Another name for the stopWatchVisibility field just above.
     */
    var stopwatchVisibility: Int
        get() = stopWatchVisibility
        set(value) { stopWatchVisibility = value }
    @JvmField var storyRootVisibility: Int = View.GONE
    @JvmField var swHeaderVisibility: Int = View.GONE
    /**
     * The tely names reach the call values in NotchViews. Content and WaveVisibleLayout are
     * callWaveVisibleLayout, CutCard and LeftView are leftCallCutCard, and CutIcon is
     * leftCallCutIcon. Layout and Parent are alarmCard, Motion and WaveMotion are callWaveMotion,
     * RightLayout is callEndBackground and RightMotion is callEndMotion.
     */
    var telyCallContent: RelativeLayout?
        get() = NotchViews.callWaveVisibleLayout
        set(value) { NotchViews.callWaveVisibleLayout = value }
    var telyCallCutCard: CustomRadiusCardView?
        get() = NotchViews.leftCallCutCard
        set(value) { NotchViews.leftCallCutCard = value }
    var telyCallCutIcon: ImageView?
        get() = NotchViews.leftCallCutIcon
        set(value) { NotchViews.leftCallCutIcon = value }
    /**
     * Reaches NotchViews.alarmCard. clearAlarmCard sets that value to null, so this name and
     * telyCallParent read null afterwards.
     */
    var telyCallLayout: RelativeLayout?
        get() = NotchViews.alarmCard
        set(value) { NotchViews.alarmCard = value }
    var telyCallLeftView: CustomRadiusCardView?
        get() = NotchViews.leftCallCutCard
        set(value) { NotchViews.leftCallCutCard = value }
    var telyCallMotion: MotionLayout?
        get() = NotchViews.callWaveMotion
        set(value) { NotchViews.callWaveMotion = value }
    var telyCallParent: RelativeLayout?
        get() = NotchViews.alarmCard
        set(value) { NotchViews.alarmCard = value }
    var telyCallRightLayout: RelativeLayout?
        get() = NotchViews.callEndBackground
        set(value) { NotchViews.callEndBackground = value }
    var telyCallRightMotion: MotionLayout?
        get() = NotchViews.callEndMotion
        set(value) { NotchViews.callEndMotion = value }
    @JvmField var telyCallRightVisibility: Int = View.GONE
    @JvmField var telyCallVisibility: Int = View.GONE
    var telyCallWaveMotion: MotionLayout?
        get() = NotchViews.callWaveMotion
        set(value) { NotchViews.callWaveMotion = value }
    var telyCallWaveVisibleLayout: RelativeLayout?
        get() = NotchViews.callWaveVisibleLayout
        set(value) { NotchViews.callWaveVisibleLayout = value }
    @JvmField var telybackgroundVisibility: Int = View.GONE
    // the timer panel's flag (showTimer sets it) that its removal reads
    var timerAnimating: Int
        get() = timerLayoutVisibility
        set(value) { timerLayoutVisibility = value }
    @JvmField var timerAnimation: LottieAnimationView? = null
    /**
     * Backing field for timerAnimating, so both names always hold the same Int.
     */
    @JvmField var timerLayoutVisibility: Int = View.GONE
    var timerMotion: MotionLayout?
        get() = NotchViews.timerMotionLayout
        set(value) { NotchViews.timerMotionLayout = value }
    /**
     * timerPauseButton and timerResumeButton reach the same NotchViews buttons that
     * handleTimerAction hides and shows in its fallback layout.
     */
    var timerPauseButton: ImageView?
        get() = NotchViews.pauseTimerButton
        set(value) { NotchViews.pauseTimerButton = value }
    var timerResumeButton: ImageView?
        get() = NotchViews.resumeTimerButton
        set(value) { NotchViews.resumeTimerButton = value }
    @JvmField var torchVisibility: Int = View.GONE
    /**
     * Reaches NotchViews.appNameText2, a value separate from the appNameText field that
     * bindExpandedPanel sets.
     */
    var txtAppName: TextView?
        get() = NotchViews.appNameText2
        set(value) { NotchViews.appNameText2 = value }
    @JvmField var txtLayoutVisibility: Int = View.GONE
    @JvmField var txtSubtitleVisibility: Int = View.GONE
    @JvmField var txtText: TextView? = null
    /**
     * Reaches NotchViews.timeArrivedText; nothing is stored here.
     */
    var txtTime: TextView?
        get() = NotchViews.timeArrivedText
        set(value) { NotchViews.timeArrivedText = value }
    @JvmField var txtTitle: TextView? = null
    @JvmField var txtTitleVisibility: Int = View.GONE
    @JvmField var unlockFeaturesButton: View? = null
    /**
     * Another name for bigWeatherVisibility, not for bigWeatherVisibilityFlag, which
     * loadBigWeatherView and hideReminderView write.
     */
    var viewState: Int
        get() = bigWeatherVisibility
        set(value) { bigWeatherVisibility = value }
    @JvmField var visibilityB4: Int = View.GONE
    @JvmField var visibilityE5: Int = View.GONE
    @JvmField var visibilityF3: Int = View.GONE
    @JvmField var visibilityL: Int = View.GONE
    @JvmField var visibilityQ3: Int = View.GONE
    @JvmField var visibilityR4: Int = View.GONE
    @JvmField var visibilityV2: Int = View.GONE
    @JvmField var visibilityW1: Int = View.GONE
    @JvmField var visibilityW3: Int = View.GONE
    @JvmField var visibilityY1: Int = View.GONE
    @JvmField var visibilityZ5: Int = View.GONE
    @JvmField var weatherLayoutMode: Int = View.GONE
    var welcomeContent: RelativeLayout?
        get() = NotchViews.clockCard
        set(value) { NotchViews.clockCard = value }
    var welcomeRoot: RelativeLayout?
        get() = NotchViews.progressCard
        set(value) { NotchViews.progressCard = value }
    // the greeting's flag: the one showWelcome sets and the ringer alert waits on
    var welcomeVisibility: Int
        get() = timerVisibility
        set(value) { timerVisibility = value }

    /**
     * A fourth name for NotchViews.iconSecondary, alongside iconSecondary, playPauseButton and
     * iconSecondary_uiViews.
     */
    var play_pause: ImageView?
        get() = NotchViews.iconSecondary
        set(value) { NotchViews.iconSecondary = value }

    // ---- other names the island code calls these actions by ----
    fun handleScreenRecord(action: String) = handleScreenRecordingAction(action)

    /**
     * Timer presses under this name go straight to handleTimerAction with the same text.
     */
    fun sendTimerAction(action: String) = handleTimerAction(action)

    /**
     * Also routes to the screen-recording handler, so it behaves exactly like handleScreenRecord.
     */
    fun clickActionButton(action: String) = handleScreenRecordingAction(action)

    /**
     * Routes to the alarm handler, so the Dismiss and Snooze rules apply to action.
     */
    fun clickNotificationAction(action: String) = handleAlarmAction(action)

    /**
     * Same launch-or-store-page behaviour as openAppOrStore, including the swallowed exceptions.
     */
    fun openMusicApp(context: Context, packageName: String) = openAppOrStore(context, packageName)

    /**
     * Forwards to NotchViews.bindScreenRecordingViews with the caller's context.
     */
    suspend fun prepareScreenRecordLayout(context: Context) = NotchViews.bindScreenRecordingViews(context)

    /**
     * Forwards to NotchViews.initSingleNotif with the caller's context.
     */
    suspend fun inflateNotifViews(context: Context) = NotchViews.initSingleNotif(context)

    /**
     * Hands context and mode to silentAlertStep and returns its result.
     */
    suspend fun showRingerAlert(context: Context, mode: String) = silentAlertStep(context, mode)

    /**
     * Hands context and text to batteryStatusStep and returns its result.
     */
    suspend fun showIslandStatus(context: Context, text: String) = batteryStatusStep(context, text)

    /**
     * Creates a new NotchController2 for every call and hands it the posted notification.
     */
    suspend fun showNotification(context: Context, sbn: android.service.notification.StatusBarNotification) =
        NotchController2().handleNotificationPosted(context, sbn)

    /**
     * Drops the alarm panel from the big container so the next show inflates and binds it again.
     */
    fun recreateViews() {
        // removeView is skipped when no alarm layout is held or containerBig is null. The
        // reference is cleared in every case.
        NotchViews.alarmLayout?.let { MyAccesibilityService.containerBig?.removeView(it) }
        NotchViews.alarmLayout = null
    }

    /** Adds the text of every TextView under [view] (depth first) to [out]. */
    fun collectText(view: View?, out: MutableList<String>) {
        // Collects in pre-order: a node's own text, then each child from index 0 up; a null view
        // adds nothing. EditText and Button are TextViews, so their text is collected too. For
        // example, a LinearLayout with TextView "A" and then a FrameLayout holding "B" yields
        // ["A", "B"].
        when (view) {
            is TextView -> view.text?.toString()?.let { out.add(it) }
            is android.view.ViewGroup -> for (i in 0 until view.childCount) collectText(view.getChildAt(i), out)
        }
    }

    /**
     * callContent, chargingContent, directionContent, directionAltContent, expiryContent,
     * flashContent, screenRecordContent, stopWatchContent and timerContent are second names for
     * the matching visible layout property. Each of those forwards to NotchViews, except
     * expiryVisibleLayout, which is stored here.
     */
    var callContent: RelativeLayout?
        get() = visibleCallLayout
        set(value) { visibleCallLayout = value }
    var chargingContent: RelativeLayout?
        get() = chargingVisibleLayout
        set(value) { chargingVisibleLayout = value }
    var directionContent: RelativeLayout?
        get() = visibleMapLayout
        set(value) { visibleMapLayout = value }
    var directionAltContent: RelativeLayout?
        get() = visibleDestinationMapLayout
        set(value) { visibleDestinationMapLayout = value }
    var expiryContent: RelativeLayout?
        get() = expiryVisibleLayout
        set(value) { expiryVisibleLayout = value }
    var flashContent: RelativeLayout?
        get() = visibleFlashLayout
        set(value) { visibleFlashLayout = value }
    /**
     * Reaches bigLayoutOuter, which forwards to NotchViews.bigLayoutOuter.
     */
    var musicContent: RelativeLayout?
        get() = bigLayoutOuter
        set(value) { bigLayoutOuter = value }
    /**
     * Reaches NotchViews.visibleOtherCallLayout directly, a different value from the wave and end
     * layouts of the other call.
     */
    var otherCallContent: RelativeLayout?
        get() = NotchViews.visibleOtherCallLayout
        set(value) { NotchViews.visibleOtherCallLayout = value }
    var screenRecordContent: RelativeLayout?
        get() = visibleScreenRecordingLayout
        set(value) { visibleScreenRecordingLayout = value }
    /**
     * Reaches iconLayout, the same NotchViews value notifContent uses.
     */
    var singleNotifContent: RelativeLayout?
        get() = iconLayout
        set(value) { iconLayout = value }
    var stopWatchContent: RelativeLayout?
        get() = visibleStopWatchLayout
        set(value) { visibleStopWatchLayout = value }
    var timerContent: RelativeLayout?
        get() = visibleTimerLayout
        set(value) { visibleTimerLayout = value }
    @JvmField var mainContent: RelativeLayout? = null
    /**
     * Another name for expandedVisibleLayout, which bindExpandedPanel fills and
     * handleNotificationClick hides.
     */
    var secondaryContent: RelativeLayout?
        get() = expandedVisibleLayout
        set(value) { expandedVisibleLayout = value }
    /**
     * Another name for containerLayout, so it reaches NotchViews.containerLayout, the same value
     * notchRoot uses.
     */
    var secondaryLayout: RelativeLayout?
        get() = containerLayout
        set(value) { containerLayout = value }
    @JvmField var playMapLayout: RelativeLayout? = null
    @JvmField var mediaMotionLayout: MotionLayout? = null
    @JvmField var activeTimerCount: Int = View.GONE
    @JvmField var mediumLayoutVisibility: Int = View.GONE
    @JvmField var otherPlayerVisibility: Int = View.GONE
}
