/*
 * Runs one of two timed loops on the premium activity, chosen by mode. Mode 0 steps the review
 * pager every 2 seconds by incrementing the activity's shared startPosition, and it skips steps
 * while prefetched is set. Other modes run a pass, wait reviewScrollDelayMs, and repeat. Each pass
 * picks a random layout from userLayoutIds and a random user whose image is not in momentImageIds,
 * cross-fades that layout's image, rewrites its caption and records the new image via
 * setUserImageIdForLayout. Every pass touches views, so the coroutine must run on the main thread.
 */
package app.listeners

import kotlinx.coroutines.isActive
import kotlin.random.Random

class UserMomentRotator(
    private val mode: Int,
    private val activity: com.zentenix.notchscreenview.activity.PremiumActivity
) {
    /**
     * It returns only when the scope is no longer active, checked around each wait. Cancellation
     * during a delay also ends it, through the CancellationException that delay throws.
     */
    suspend fun run(scope: kotlinx.coroutines.CoroutineScope) {
        // Mode 0 advances the review pager; any other mode swaps random user moments into the layouts
        if (mode == 0) {
            // If the scope is already inactive, it exits before the first 2-second wait.
            if (!scope.isActive) return
            kotlinx.coroutines.delay(2000L)
            while (true) {
                if (!activity.prefetched) {
                    // startPosition is only ever incremented here, so the pager is asked for
                    // successive positions starting from whatever value the activity set.
                    activity.startPosition++
                    activity.reviewPager?.setCurrentItem(activity.startPosition, true)
                }
                // The check comes after the step, so each wake-up makes one step before deciding
                // to stop.
                if (!scope.isActive) break
                kotlinx.coroutines.delay(2000L)
            }
        } else {
            while (scope.isActive) {
                // ids must not be empty, because Random.nextInt(0) throws
                // IllegalArgumentException.
                val ids = activity.userLayoutIds
                // The chosen id is expected to exist in the activity's current layout, since
                // layout.id is read below without a null check.
                val layout = activity.findViewById<android.widget.RelativeLayout>(ids[Random.nextInt(ids.size)])
                // The whole catalogue is rebuilt on every pass. Each entry pairs a display name, a
                // drawable resource and a country label.
                val allUserModels = arrayOf(
                    app.moment.UserMoment("Vera Holm", com.zentenix.notchscreenview.R.drawable.user_moment1, "Russia"),
                    app.moment.UserMoment("Ishan Rao", com.zentenix.notchscreenview.R.drawable.user_moment2, "Canada"),
                    app.moment.UserMoment("Mia Brooks", com.zentenix.notchscreenview.R.drawable.user_moment3, "USA"),
                    app.moment.UserMoment("Dani Wirawan", com.zentenix.notchscreenview.R.drawable.user_moment4, "México"),
                    app.moment.UserMoment("Ines Moura", com.zentenix.notchscreenview.R.drawable.user_moment5, "Portugal"),
                    app.moment.UserMoment("Vikram Joshi", com.zentenix.notchscreenview.R.drawable.user_moment6, "India"),
                    app.moment.UserMoment("Lenka Horvathova", com.zentenix.notchscreenview.R.drawable.user_moment7, "Slovakia"),
                    app.moment.UserMoment("Eko Pratama", com.zentenix.notchscreenview.R.drawable.user_moment8, "Indonasia"),
                    app.moment.UserMoment("Alfie Hughes", com.zentenix.notchscreenview.R.drawable.user_moment9, "UK"),
                    app.moment.UserMoment("Minh Le", com.zentenix.notchscreenview.R.drawable.user_moment10, "Vietnam"),
                    app.moment.UserMoment("Tess Ramos", com.zentenix.notchscreenview.R.drawable.user_moment11, "Philippines"),
                    app.moment.UserMoment("Caio Mendes", com.zentenix.notchscreenview.R.drawable.user_moment12, "Brazil"),
                    app.moment.UserMoment("Ravi Nair", com.zentenix.notchscreenview.R.drawable.user_moment_13_sanju_kumar_india, "India"),
                    app.moment.UserMoment("Tiago Rocha", com.zentenix.notchscreenview.R.drawable.user_moment_14_angelino_bento_portugal, "Portugal"),
                    app.moment.UserMoment("Manav Gupta", com.zentenix.notchscreenview.R.drawable.user_moment_15_ashwani_singh_india, "India"),
                    app.moment.UserMoment("Karel Marek", com.zentenix.notchscreenview.R.drawable.user_moment_16_zdenek_dulaj_usa, "USA"),
                    app.moment.UserMoment("Juma Baraka", com.zentenix.notchscreenview.R.drawable.user_moment_17_eric_daudi_tanzania, "Tanzania"),
                    app.moment.UserMoment("Harish Desai", com.zentenix.notchscreenview.R.drawable.user_moment_18_sandeep_bhai_india, "India"),
                    app.moment.UserMoment("Omar", com.zentenix.notchscreenview.R.drawable.user_moment_19_abdul_uae, "UAE"),
                    app.moment.UserMoment("Larissa", com.zentenix.notchscreenview.R.drawable.user_moment_20_juliana_brazil, "Brazil"),
                    app.moment.UserMoment("Amadou Sidibe", com.zentenix.notchscreenview.R.drawable.user_moment_21_souleymane_tembely_mali, "Mali"),
                    app.moment.UserMoment("Helder Cossa", com.zentenix.notchscreenview.R.drawable.user_moment_22_jaime_manue, "Moçambique"),
                    app.moment.UserMoment("Mateo Ruiz", com.zentenix.notchscreenview.R.drawable.user_moment_23_ricardo_diaz, "México"),
                    app.moment.UserMoment("Arjun Mehta", com.zentenix.notchscreenview.R.drawable.user_moment_24_sanskar_india, "India"),
                    app.moment.UserMoment("Rohan Iyer", com.zentenix.notchscreenview.R.drawable.user_moment_25_akshaykumar_india, "India"),
                    app.moment.UserMoment("Aung", com.zentenix.notchscreenview.R.drawable.user_moment_26_koye_myanmar, "Myanmar"),
                    app.moment.UserMoment("Dawit Bekele", com.zentenix.notchscreenview.R.drawable.user_moment_27_abdulahiahm_edraabi_etiopia, "Etiopía"),
                    app.moment.UserMoment("Chidi", com.zentenix.notchscreenview.R.drawable.user_moment_28_winner_nigeria, "Nigeria"),
                    app.moment.UserMoment("Sourav Das", com.zentenix.notchscreenview.R.drawable.user_moment_29_jayantakumar_india, "India"),
                    app.moment.UserMoment("Sam Peters", com.zentenix.notchscreenview.R.drawable.user_moment_30_bobmichael_kuwait, "Kuwait"),
                    app.moment.UserMoment("Bilal Khan", com.zentenix.notchscreenview.R.drawable.user_moment_31_muhammadsyed_pakistan, "Pakistan"),
                    app.moment.UserMoment("Jax", com.zentenix.notchscreenview.R.drawable.user_moment_32_tona_us, "US"),
                    app.moment.UserMoment("Sokha", com.zentenix.notchscreenview.R.drawable.user_moment_33_cuong_cambodia, "Cambodia"),
                    app.moment.UserMoment("Zawmin", com.zentenix.notchscreenview.R.drawable.user_moment_34_deyoxar_myanmar, "Myanmar"),
                    app.moment.UserMoment("Thabo", com.zentenix.notchscreenview.R.drawable.user_moment_35_priviledge_southafrica, "SouthAfrica"),
                    app.moment.UserMoment("Rizky Hidayat", com.zentenix.notchscreenview.R.drawable.user_moment_36_anggasyahputra_indonasia, "Indonesia"),
                    app.moment.UserMoment("Pankaj Sharma", com.zentenix.notchscreenview.R.drawable.user_moment_37_chandanyadav_india, "India"),
                    app.moment.UserMoment("KoffiB", com.zentenix.notchscreenview.R.drawable.user_moment_38_blocojr_cotedlvoire, "Côte d’Ivoire"),
                    app.moment.UserMoment("Yaw Asante", com.zentenix.notchscreenview.R.drawable.user_moment_39_kwadiboateng_ghana, "Ghana"),
                    app.moment.UserMoment("Nitin Rawat", com.zentenix.notchscreenview.R.drawable.user_moment_40_kishnparihar_india, "India"),
                    app.moment.UserMoment("Min", com.zentenix.notchscreenview.R.drawable.user_moment_41_ye_mynanmar, "Myanmar"),
                    app.moment.UserMoment("Sparkle King", com.zentenix.notchscreenview.R.drawable.user_moment_42_mrluxury_us, "US")
                )
                // Only users whose image is not already on screen
                val list = java.util.ArrayList<app.moment.UserMoment>()
                for (user in allUserModels) {
                    if (!activity.momentImageIds.contains(user.imageRes)) {
                        list.add(user)
                    }
                }
                // If every catalogue image is already on screen, the pass changes nothing and
                // simply waits for the next one.
                if (list.isNotEmpty()) {
                    val next = list[Random.nextInt(list.size)]
                    // Only the four layouts rel_user1 to rel_user4 map to a default drawable. Any
                    // other layout gives null, which later blocks the image swap while still
                    // allowing the caption to change.
                    val defaultImageId = when (layout.id) {
                        com.zentenix.notchscreenview.R.id.rel_user1 -> com.zentenix.notchscreenview.R.drawable.user_moment1
                        com.zentenix.notchscreenview.R.id.rel_user2 -> com.zentenix.notchscreenview.R.drawable.user_moment2
                        com.zentenix.notchscreenview.R.id.rel_user3 -> com.zentenix.notchscreenview.R.drawable.user_moment3
                        com.zentenix.notchscreenview.R.id.rel_user4 -> com.zentenix.notchscreenview.R.drawable.user_moment4
                        else -> null
                    }
                    // The image view's Int tag wins over the default. For example, rel_user3 with
                    // no Int tag yields user_moment3, and a layout outside the four yields null.
                    // Only the null check on this value is used afterwards.
                    val specificImageId = if (defaultImageId != null) {
                        val imageView = activity.getUserImageForLayout(layout)
                        val tag = imageView?.tag
                        val tagId = if (tag is Int) tag else null
                        tagId ?: defaultImageId
                    } else null

                    // Each fade half gets half of animationDurationMs. For example, 1000 ms gives
                    // 500 ms fading out and then 500 ms fading in.
                    val animDuration = activity.animationDurationMs
                    // When the layout has no image view, the pass skips both the image and the
                    // caption, and records nothing.
                    val imageView = activity.getUserImageForLayout(layout)
                    if (imageView != null) {
                        val fadeOut = android.animation.ObjectAnimator.ofFloat(imageView, "alpha", 1.0f, 0.0f)
                        fadeOut.duration = animDuration.toLong() / 2
                        val fadeIn = android.animation.ObjectAnimator.ofFloat(imageView, "alpha", 0.0f, 1.0f)
                        fadeIn.duration = animDuration.toLong() / 2
                        val animSet = android.animation.AnimatorSet()
                        // The sequential order makes fade-in start only after fade-out finishes.
                        animSet.playSequentially(fadeOut, fadeIn)
                        // Content is switched when the fade-out ends, so the image and caption
                        // change while the view is fully transparent.
                        fadeOut.addListener(object : android.animation.AnimatorListenerAdapter() {
                            override fun onAnimationEnd(animation: android.animation.Animator) {
                                if (specificImageId != null) {
                                    // The new image is the chosen user's own drawable, not
                                    // specificImageId, which only decides whether a swap happens.
                                    imageView.setImageResource(next.imageRes)
                                }
                                val fullName = next.name
                                // Names of 10 or more characters keep their first 8 characters
                                // plus "..", so a 12-character name becomes 10 characters, while a
                                // 9-character name stays whole. The caption then goes into the
                                // layout's second child, which must be a TextView, as the name and
                                // country on two lines.
                                val namePart = if (fullName.length >= 10) {
                                    fullName.substring(0, 8) + ".."
                                } else {
                                    fullName
                                }
                                (layout.getChildAt(1) as android.widget.TextView).text = "${namePart}\n- ${next.country}"
                                // The image id is recorded even when the image swap above was
                                // skipped.
                                activity.setUserImageIdForLayout(layout, next.imageRes)
                            }
                        })
                        // start returns at once, so the wait below overlaps the animation. If
                        // reviewScrollDelayMs is shorter than animationDurationMs, the next pass
                        // can begin while this fade is still running.
                        animSet.start()
                    }
                }
                // The wait is re-read from the activity on every pass, so changes to
                // reviewScrollDelayMs take effect from the next pass.
                kotlinx.coroutines.delay(activity.reviewScrollDelayMs.toLong())
            }
        }
    }
}
