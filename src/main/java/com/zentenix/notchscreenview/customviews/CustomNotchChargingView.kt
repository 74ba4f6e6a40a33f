/*
 * Draws a charging indicator whose look depends on the version of a BatteryNotchModel from
 * NotchAnimationRepository. Version 1 grows a background Lottie across the width, with a character
 * Lottie riding its edge and a percent label; version 2 binds a CustomChargingContainerView beside
 * the character; any other version shows a progress bar with text or a battery icon.
 * loadNotchAnimation is the entry point: it resets state, then setUpAnimation runs every version
 * setup, so each one shows its own views and hides the others'. Lottie files load asynchronously,
 * and a view tag makes stale results be ignored. startFillAnimation plays a timed fill that can
 * hand off to startSlideAnimation, while refreshAnimation and releaseAnimations resume and pause
 * the looping parts.
 */
package com.zentenix.notchscreenview.customviews

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.content.Context
import android.text.SpannableString
import android.text.Spanned
import android.text.style.RelativeSizeSpan
import android.util.AttributeSet
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.animation.AccelerateDecelerateInterpolator
import android.view.animation.LinearInterpolator
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout

import androidx.core.view.doOnPreDraw

import com.airbnb.lottie.LottieAnimationView
import com.zentenix.notchscreenview.Models.BatteryNotchModel
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.dynamicViews.DynamicImageView
import com.zentenix.notchscreenview.dynamicViews.DynamicTextView

import com.airbnb.lottie.LottieComposition
import com.airbnb.lottie.LottieCompositionFactory

import repository.NotchAnimationRepository

import kotlin.math.max
import kotlin.math.roundToInt

class CustomNotchChargingView @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0
) : FrameLayout(context, attrs, defStyleAttr) {

    /**
     * Each lookup runs once, on first access, and finds views in the layout that init inflates
     * into this view.
     */
    private val backgroundLottie by lazy { findViewById<LottieAnimationView>(R.id.backgroundLottie) }
    private val characterLottie by lazy { findViewById<LottieAnimationView>(R.id.characterLottie) }
    private val chargingPercent by lazy { findViewById<DynamicTextView>(R.id.chargingPercent) }
    private val chargeContainer by lazy { findViewById<CustomChargingContainerView>(R.id.chargeContainer) }
    private val chargingContainer2 by lazy { findViewById<LinearLayout>(R.id.chargingContainer2) }
    private val batteryIcon by lazy { findViewById<DynamicImageView>(R.id.batteryIcon) }
    private val chargingText by lazy { findViewById<DynamicTextView>(R.id.chargingText) }
    private val chargingPercent3 by lazy { findViewById<DynamicTextView>(R.id.chargingPercent3) }
    private val chargingIcon by lazy { findViewById<CustomRoundCornerProgressBar>(R.id.chargingIcon) }
    private val amongUsImage by lazy { findViewById<ImageView>(R.id.amongUsImage) }

    /**
     * Every version branch reads this model. It stays null until loadNotchAnimation sets it, and
     * while it is null setBattery and startFillAnimation do nothing.
     */
    var notchAnimation: BatteryNotchModel? = null
    /**
     * loadNotchAnimation compares against this, so asking for the same id again skips the reload
     * and only runs the callback.
     */
    var notchAnimationId: Int? = null

    /**
     * Set from the start of a fill until it ends or is cancelled. While it is set, the layout
     * helpers leave the background width, character position and percent label alone, so they do
     * not fight the animator.
     */
    private var fillAnimating = false
    private var amongUsEnabled = false
    private var fillAnimator: ValueAnimator? = null
    private var slideAnimator: ValueAnimator? = null
    /**
     * thresholdReached lets the slide start at most once per fill. fillFinished tells the fill's
     * end listener that the slide has taken over the final layout.
     */
    private var thresholdReached = false
    private var fillFinished = false
    private var characterLoaded = false
    private var backgroundLoaded = false
    /**
     * Last battery level in percent, read by every text and layout update.
     */
    private var chargePercent = 50
    /**
     * Starts true, so a non-forced refreshAnimation does nothing until releaseAnimations has
     * paused things.
     */
    private var lottieActive = true
    /**
     * Index 0 records whether the background composition was present and resumed, and index 1 does
     * the same for the character.
     */
    private val loadedStates = mutableListOf(false, false)
    /**
     * Fill percent at which the slide starts. updateChargingPercentPosition recomputes it from
     * where the percent label sits.
     */
    private var thresholdPercent = 80

    init {
        LayoutInflater.from(context).inflate(R.layout.custome_view_battery_notch_animation, this, true)
    }

    fun setChargingColor(color: Int) {
        chargingPercent.setTextColor(color)
    }

    /**
     * The level and text update even during a fill, but size and position wait until the fill
     * ends. For version 1 at width 400 and level 50, the background becomes 200 wide. With height
     * 60, aspectRatio 1.5 and scale 1, the character is 90 wide and gets translationX 110, which
     * is clamped to 0 at low levels.
     */
    fun setBattery(battery: Int) {
        chargePercent = battery
        updateChargingText()
        if (fillAnimating) return

        val notch = notchAnimation ?: return

        val applyLevel: () -> Unit = {
            if (notch.version == 1) {
                backgroundLottie.layoutParams.width = (width * (battery / 100f)).roundToInt()

                characterLottie.translationX = max(
                    0f,
                    width * (battery / 100f) - height * notch.aspectRatio * notch.scale
                )
            } else {
                backgroundLottie.layoutParams.width = 0
                characterLottie.translationX = 0f
            }

            backgroundLottie.requestLayout()
            updateChargingPercentPosition()
        }

        // Before the first measure, width and height are 0, so the update is posted to run after
        // layout.
        if (width > 0 && height > 0) {
            applyLevel()
        } else {
            post { applyLevel() }
        }
    }

    /**
     * Version 1 shows a spanned label and version 2 hands the number to the container. Every other
     * version, including a null model, sets the progress bar and plain text.
     */
    fun updateChargingText() {
        when (notchAnimation?.version) {
            1 -> {
                // For 57 the string is "57", a thin space, "%" and a space, length 5. The span
                // covers indices 2 and 3, so the thin space and percent sign shrink to 0.6 while
                // the trailing space keeps its size.
                val value = "$chargePercent\u2009% "
                val span = SpannableString(value)
                span.setSpan(
                    RelativeSizeSpan(0.6f),
                    value.length - 3,
                    value.length - 1,
                    Spanned.SPAN_EXCLUSIVE_EXCLUSIVE
                )
                chargingPercent.text = span
                // Posted so the label's new width and x are laid out before the threshold is
                // measured from them.
                chargingPercent.post { updateChargingPercentPosition() }
            }
            2 -> {
                chargeContainer.setBatterPercent(chargePercent)
            }
            else -> {
                chargingIcon.progress = chargePercent.toFloat()
                chargingPercent3.text = "${chargePercent}%"
            }
        }
    }

    /**
     * The battery level is stored even when nothing reloads. A new id clears both Lottie views,
     * fetches the model, resets animators and positions, and then sets up. A model with id 1 also
     * turns on the extra image.
     */
    fun loadNotchAnimation(animationId: Int, battery: Int, setUpCallback: (() -> Unit)?) {
        chargePercent = battery
        if (notchAnimationId == null || animationId != notchAnimationId) {
            clearLottie(characterLottie)
            clearLottie(backgroundLottie)
            notchAnimationId = animationId
            notchAnimation = NotchAnimationRepository.getBatteryNotchModel(animationId)
            amongUsEnabled = notchAnimation?.id == 1
            setUpTheStartOfAnimation(battery)
            setUpAnimation(setUpCallback)
        }
        else
            setUpCallback?.invoke()
    }

    /**
     * The image and text are updated first. Then all three version setups run in turn, each
     * showing or hiding its own views, so at most one of them, the one matching the version,
     * passes the callback on. A forced refresh then resumes any compositions already present.
     */
    fun setUpAnimation(setUpCallback: (() -> Unit)?) {
        updateAmongUsLayout()
        updateChargingText()
        updateChargeContainer(notchAnimation)
        setUpVersionAnimation1(setUpCallback)
        setUpVersionAnimation2(setUpCallback)
        setUpVersionAnimation3(setUpCallback)
        refreshAnimation(true)
    }

    /**
     * Visibility follows amongUsEnabled on every call, but the size is set only after measure. At
     * height 60 the image becomes 33 by 33 with a bottom margin of 6.
     */
    fun updateAmongUsLayout() {
        if (!amongUsEnabled) {
            amongUsImage.visibility = View.GONE
        } else {
            amongUsImage.visibility = View.VISIBLE
        }

        if (amongUsEnabled && width > 0 && height > 0) {
            val targetSize = (height / 1.8f).roundToInt()
            val layoutParams = amongUsImage.layoutParams as ViewGroup.MarginLayoutParams
            val bottomMargin = height / 10
            layoutParams.height = targetSize
            layoutParams.width = targetSize
            layoutParams.bottomMargin = bottomMargin
            amongUsImage.layoutParams = layoutParams
        }
    }

    /**
     * Cancels both animators and zeroes the background width and both translations, so a new fill
     * or model starts from an empty bar. Cancelling a running animator also fires its cancel
     * handler, which resets the same values.
     */
    fun setUpTheStartOfAnimation(battery: Int) {
        fillAnimator?.cancel()
        fillAnimator = null
        slideAnimator?.cancel()
        slideAnimator = null
        characterLottie.translationX = 0f
        backgroundLottie.layoutParams.width = 0
        chargingPercent.translationX = 0f

        chargePercent = battery
        updateChargingText()
    }

    /**
     * The character view is not hidden here; its visibility is set by the version 2 and 3 setups.
     */
    fun setUpVersionAnimation1(setUpCallback: (() -> Unit)?) {
        if (notchAnimation?.version == 1) {
            backgroundLottie.visibility = View.VISIBLE
            characterLottie.visibility = View.VISIBLE
            chargingPercent.visibility = View.VISIBLE
            loadLottieAnimations(
                notchAnimation = notchAnimation,
                setUpCallback = setUpCallback
            )
        } else {
            backgroundLottie.visibility = View.GONE
            chargingPercent.visibility = View.GONE
        }
    }

    /**
     * The container is bound here with the current level, because updateChargeContainer skips
     * binding while the height is 0.
     */
    fun setUpVersionAnimation2(setUpCallback: (() -> Unit)?) {
        if (notchAnimation?.version == 2) {
            characterLottie.visibility = View.VISIBLE
            chargeContainer.visibility = View.VISIBLE
            chargeContainer.bind(
                mode = notchAnimation?.subVersion ?: 1,
                battery = chargePercent,
                bgColor = notchAnimation?.gradient
            )
            loadLottieAnimations(
                notchAnimation = notchAnimation,
                setUpCallback = setUpCallback
            )
        } else {
            chargeContainer.visibility = View.GONE
        }
    }

    /**
     * This version loads no Lottie file, so the callback runs at once. Subversion 2 shows the
     * icon; any other subversion shows the text.
     */
    fun setUpVersionAnimation3(setUpCallback: (() -> Unit)?) {
        if (notchAnimation?.version == 3) {
            characterLottie.visibility = View.GONE
            chargingContainer2.visibility = View.VISIBLE
            batteryIcon.visibility = if (notchAnimation?.subVersion == 2) View.VISIBLE else View.GONE
            chargingText.visibility = if (notchAnimation?.subVersion != 2) View.VISIBLE else View.GONE
            notchAnimation?.batteryIconRes?.let { batteryIcon.setImageResource(it) }
            setUpCallback?.invoke()
        } else {
            batteryIcon.visibility = View.GONE
            chargingContainer2.visibility = View.GONE
        }
    }

    /**
     * Starts two loads and calls the setup callback once, when the second of them completes.
     * Clearing finished after the call keeps a later completion from running it again. Each
     * completion also forces a refresh and updates its own view's layout.
     */
    fun loadLottieAnimations(notchAnimation: BatteryNotchModel?, setUpCallback: (() -> Unit)?) {
        if (notchAnimation == null)
            return

        var finished = setUpCallback

        backgroundLoaded = false
        characterLoaded = false

        if (notchAnimation.version != 3) {
            // For model id 1, the background request is tagged 200 and the character request 1.
            loadLottieFile(
                backgroundLottie,
                notchAnimation.backgroundAnimation,
                (notchAnimation.id + 1) * 100
            ) {
                backgroundLoaded = true
                if (characterLoaded) {
                    finished?.invoke()
                    finished = null
                }

                refreshAnimation(true)
                updateBackgroundWidth()
            }

            loadLottieFile(
                characterLottie,
                notchAnimation.characterAnimation,
                notchAnimation.id
            ) {
                characterLoaded = true
                if (backgroundLoaded) {
                    finished?.invoke()
                    finished = null
                }

                refreshAnimation(true)
                updateCharacterLayout(notchAnimation)
            }
        }
        else
            setUpCallback?.invoke()
    }

    /**
     * Does nothing during a fill, before measure, or while the label's x is still 0. For version 1
     * at width 400 with the label's base x at 320, thresholdPercent becomes 80. At 80 percent or
     * more with height 60, translationX becomes -300, leaving the label 20 pixels from the left,
     * where the slide also ends.
     */
    fun updateChargingPercentPosition() {

        if (fillAnimating || width == 0)
            return

        if (chargingPercent.x != 0f) {
            if (notchAnimation?.version == 1) {
                thresholdPercent = (
                    (chargingPercent.x - chargingPercent.translationX) * 100f / width
                ).roundToInt()
                if (chargePercent >= thresholdPercent) {
                    // Subtracting translationX gives the untranslated x, so repeated calls measure
                    // from the same base.
                    val basePosition = chargingPercent.x - chargingPercent.translationX
                    val targetPosition = -(basePosition - height / 3)
                    chargingPercent.translationX = targetPosition
                }
                else
                    chargingPercent.translationX = 0f
            }
            else
                chargingPercent.translationX = 0f
        }
    }

    /**
     * Each request is keyed by expectedTag under tag key -1001, and results are applied only while
     * the view's tag still matches.
     */
    fun loadLottieFile(
        lottie: LottieAnimationView,
        name: String?,
        expectedTag: Int,
        callback: () -> Unit
    ) {
        // With no file name the callback still runs, so the paired load can complete. The view is
        // then cleared of any old drawing.
        if (name == null) {
            lottie.setTag(-1001, expectedTag)
            callback()
            clearLottie(lottie)
            return
        }

        // The tag marks the request the view currently waits for; results of older requests are ignored
        lottie.setTag(-1001, expectedTag)

        LottieCompositionFactory
            .fromAsset(lottie.context, name)
            .addListener { composition ->
                onCompositionLoaded(lottie, expectedTag, callback, composition)
            }
            .addFailureListener { throwable ->
                onLoadFailure(lottie, expectedTag, callback, throwable)
            }
    }

    /**
     * Stale results are dropped. The callback waits for the next pre-draw so sizes are valid, and
     * the tag is checked again because a newer request may have started in between.
     */
    private fun onCompositionLoaded(
        lottie: LottieAnimationView,
        expectedTag: Int,
        callback: () -> Unit,
        composition: LottieComposition
    ) {
        if (lottie.getTag(-1001) as? Int != expectedTag)
            return

        lottie.setComposition(composition)

        lottie.doOnPreDraw {
            if (lottie.getTag(-1001) as? Int == expectedTag)
                callback()
        }
    }

    /**
     * A failed load still calls the callback, so the setup callback is not left waiting. The
     * throwable is not used.
     */
    private fun onLoadFailure(
        lottie: LottieAnimationView,
        expectedTag: Int,
        callback: () -> Unit,
        throwable: Throwable
    ) {
        if (lottie.getTag(-1001) as? Int != expectedTag)
            return

        callback()
    }

    /**
     * Stops playback and drops the drawable, so the old composition is no longer shown.
     */
    fun clearLottie(lottie: LottieAnimationView) {
        lottie.cancelAnimation()
        lottie.clearAnimation()
        lottie.setImageDrawable(null)
    }

    /**
     * The start flag lets startFillAnimation reset the width even while fillAnimating is set.
     * Version 1 at width 400 and level 25 gives 100; other versions keep the width at 0.
     */
    fun updateBackgroundWidth(w: Int = width, start: Boolean = false) {

        if (w == 0 || (fillAnimating && !start))
            return

        if (notchAnimation?.version == 1)
            backgroundLottie.layoutParams.width =
                (w * (chargePercent / 100f)).roundToInt()
        else
            backgroundLottie.layoutParams.width = 0

        backgroundLottie.requestLayout()
    }

    /**
     * The size is applied even during a fill: with h 60, aspectRatio 1.5 and scale 0.8, the
     * character is 72 by 48. The position is left to the fill unless start is set.
     */
    fun updateCharacterLayout(
        notchAnimation: BatteryNotchModel?,
        w: Int = this.width,
        h: Int = this.height,
        start: Boolean = false
    ) {
        if (notchAnimation == null || w == 0 || h == 0)
            return

        val characterWidth =
            (h * notchAnimation.aspectRatio * notchAnimation.scale).roundToInt()

        characterLottie.layoutParams.width = characterWidth
        characterLottie.layoutParams.height = (h * notchAnimation.scale).roundToInt()
        characterLottie.requestLayout()

        if (fillAnimating && !start) return

        if (notchAnimation.version == 1) {
            val offset =
                (w * (chargePercent / 100f)) - characterWidth

            characterLottie.translationX =
                max(0f, offset)
        } else {
            characterLottie.translationX = 0f
        }
    }

    /**
     * Returns while the height is 0. Version 1 only sets the label's right margin to a quarter of
     * the height. Other versions size the container to 1.3h by 0.72h, which is 78 by 43 at h 60,
     * with a right margin of 8.
     */
    fun updateChargeContainer(
        notchAnimation: BatteryNotchModel?,
        h: Int = this.height
    ) {
        if (notchAnimation == null || h == 0) return

        chargeContainer.bind(
            mode = notchAnimation.subVersion,
            battery = chargePercent,
            bgColor = notchAnimation.gradient
        )

        if (notchAnimation.version == 1) {
            // These casts throw ClassCastException if the parent supplies layout params without
            // margins.
            val params = chargingPercent.layoutParams as ViewGroup.MarginLayoutParams
            params.rightMargin = h / 4
            chargingPercent.layoutParams = params
        } else {
            val params = chargeContainer.layoutParams

            params.width = (h * 1.3f).roundToInt()
            params.height = (h * .72f).roundToInt()

            val marginLayout = params as ViewGroup.MarginLayoutParams
            marginLayout.rightMargin = ((h * .28f) / 2).roundToInt()

            requestLayout()
        }
    }

    /**
     * Needs both this view and the label to be measured; otherwise the slide is skipped and only
     * the state is reset.
     */
    fun startSlideAnimation() {

        val view = chargingPercent
        val viewWidth = width.toFloat()
        val textViewWidth = view.width.toFloat()

        slideAnimator?.cancel()
        slideAnimator = null

        if (viewWidth == 0f || textViewWidth == 0f) {
            resetAnimationState()
            return
        }

        view.translationX = 0f

        // Because translation was just zeroed, x here is the untranslated position.
        val originalX = view.x
        val finalX = -originalX - view.width
        val exitX = -(originalX - height / 3)
        val middleX = originalX

        // First half moves the text out to the right; second half brings it in from the left edge
        val animator = ValueAnimator.ofFloat(0f, 1f).apply {

            duration = 1300

            interpolator = AccelerateDecelerateInterpolator()

            // Take x 320, label width 60 and height 60. The first half moves translationX from 0
            // to 320, then it jumps to -380, just past the left edge, and eases to -300, 20 pixels
            // from the left. The fraction already includes the interpolator's easing.
            addUpdateListener { animator ->

                val fraction = animator.animatedFraction

                if (fraction < 0.5f) {
                    val localFraction = fraction * 2f
                    view.translationX = middleX * localFraction
                } else {
                    val localFraction = (1f - fraction) * 2f
                    view.translationX = (finalX - exitX) * localFraction + exitX
                }
            }

            addListener(object : AnimatorListenerAdapter() {

                // Resetting clears both flags and relays out. If the fill is still running,
                // updateLayout stops early, and the fill's end listener, now seeing fillFinished
                // false, does the layout instead.
                override fun onAnimationEnd(animation: Animator) {
                    resetAnimationState()
                }

                override fun onAnimationCancel(animation: Animator) {
                    characterLottie.translationX = 0f
                    backgroundLottie.layoutParams.width = 0
                    chargingPercent.translationX = 0f
                }
            })
        }

        slideAnimator = animator
        animator.start()
    }

    fun resetAnimationState() {
        thresholdReached = false
        fillFinished = false
        updateLayout(notchAnimation)
    }

    /**
     * Without force this runs only after releaseAnimations. It resumes only compositions that
     * exist, relays out, and sets dynamic height on the version 3 views according to the
     * subversion.
     */
    fun refreshAnimation(force: Boolean = false) {
        if (!force && lottieActive) return

        lottieActive = true

        chargeContainer.startShimmer()

        if (backgroundLottie.composition != null) {
            loadedStates[0] = true
            backgroundLottie.resumeAnimation()
        } else
            loadedStates[0] = false

        if (characterLottie.composition != null) {
            loadedStates[1] = true
            characterLottie.resumeAnimation()
        } else {
            loadedStates[1] = false
        }

        updateLayout(notchAnimation)

        chargingPercent3.dynamicHeight = notchAnimation?.version == 3
        chargingIcon.dynamicHeight = notchAnimation?.version == 3
        chargingText.dynamicHeight = notchAnimation?.version == 3 && notchAnimation?.subVersion == 1

        batteryIcon.dynamicHeight = notchAnimation?.version == 3 && notchAnimation?.subVersion == 2
    }

    /**
     * Counterpart of refreshAnimation, running once per active period. It pauses rather than
     * clears, so a refresh can resume the same compositions.
     */
    fun releaseAnimations() {
        if (!lottieActive)
            return

        lottieActive = false

        chargeContainer.stopShimmer()

        if (backgroundLottie.composition != null)
            backgroundLottie.pauseAnimation()

        loadedStates[0] = false

        if (characterLottie.composition != null)
            characterLottie.pauseAnimation()

        loadedStates[1] = false

        chargingPercent3.dynamicHeight = false

        chargingIcon.dynamicHeight = false

        chargingText.dynamicHeight = false

        batteryIcon.dynamicHeight = false
    }

    /**
     * Detaching pauses everything; playback resumes only after a later refreshAnimation.
     */
    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()
        releaseAnimations()
    }

    /**
     * Size changes are ignored while paused, but refreshAnimation relays out with the current size
     * when it resumes.
     */
    override fun onSizeChanged(w: Int, h: Int, oldWidth: Int, oldHeight: Int) {
        super.onSizeChanged(w, h, oldWidth, oldHeight)
        if (lottieActive)
            updateLayout(notchAnimation, w, h)
    }

    /**
     * w and h can come from onSizeChanged before width and height are updated. The image is laid
     * out even during a fill, but everything else waits. With start set, the percent label is not
     * moved.
     */
    fun updateLayout(
        notchAnimation: BatteryNotchModel?,
        w: Int = this.width,
        h: Int = this.height,
        start: Boolean = false
    ) {
        if (w == 0 || h == 0)
            return

        updateAmongUsLayout()

        if (fillAnimating)
            return

        updateCharacterLayout(notchAnimation, w, h, start)
        updateBackgroundWidth(w, start)
        updateChargeContainer(notchAnimation, h)

        if (!start)
            updateChargingPercentPosition()
    }

    /**
     * Only version 1 animates; other versions just get a layout pass. Over 2 seconds the
     * background grows linearly to the level's width. The character waits until the fill reaches
     * its width, then moves to its final place.
     */
    fun startFillAnimation() {

        val notch = notchAnimation ?: return

        updateLayout(notch, start = true)

        if (notch.version != 1)
            return

        fillAnimator?.cancel()
        fillAnimator = null
        slideAnimator?.cancel()
        slideAnimator = null

        setUpTheStartOfAnimation(chargePercent)

        // Take width 400, level 60 and a character 90 wide. That gives targetWidth 240,
        // maxTranslationX 150 and collisionFraction 0.375; at progress 0.6875 the character is
        // halfway, at translationX 75.
        val characterWidth =
            (height * notch.aspectRatio * notch.scale).roundToInt().toFloat()

        val currentWidth = width.toFloat()
        val targetWidth =
            (width * (chargePercent / 100f)).roundToInt().toFloat()

        val targetProgress =
            width * (chargePercent / 100f)

        val maxTranslationX =
            max(0f, targetProgress - characterWidth)

        // At level 0 the division gives infinity, which is clamped to 1, so the character never
        // moves.
        val collisionFraction =
            (characterWidth / targetWidth)
                .coerceIn(0f, 1f)

        fillAnimating = true

        val animator = ValueAnimator.ofFloat(0f, 1f).apply {

            duration = 2000
            interpolator = LinearInterpolator()

            addUpdateListener { animator ->

                val progress = animator.animatedFraction

                backgroundLottie.layoutParams.width =
                    (targetWidth * progress).roundToInt()

                backgroundLottie.requestLayout()

                val characterProgress =
                    if (progress <= collisionFraction) {
                        0f
                    } else {
                        (progress - collisionFraction) /
                                (1f - collisionFraction)
                    }

                characterLottie.translationX =
                    maxTranslationX * characterProgress

                // Checked every frame until crossed. The fill's reach is compared with
                // thresholdPercent, so a level below it, such as 60 against 80, never starts the
                // slide.
                if (!thresholdReached) {
                    val percentage =
                        (targetWidth * progress) / currentWidth

                    if (percentage >= thresholdPercent / 100f) {
                        thresholdReached = true
                        fillFinished = true
                        startSlideAnimation()
                    }
                }
            }

            addListener(object : AnimatorListenerAdapter() {
                // If the slide has already begun, its end handles the layout.
                override fun onAnimationEnd(animation: Animator) {
                    fillAnimating = false
                    fillAnimator = null

                    if (!fillFinished)
                        updateLayout(notch)
                }

                // Cancelling, as setUpTheStartOfAnimation does, returns the bar, character and
                // label to their start.
                override fun onAnimationCancel(animation: Animator) {
                    fillAnimating = false
                    fillAnimator = null
                    characterLottie.translationX = 0f
                    backgroundLottie.layoutParams.width = 0
                    chargingPercent.translationX = 0f
                }
            })
        }

        animator.start()
        // Stored so that a later fill, a model change or setUpTheStartOfAnimation can cancel it.
        fillAnimator = animator
    }
}
