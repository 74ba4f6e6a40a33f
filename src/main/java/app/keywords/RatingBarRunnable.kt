package app.keywords

import com.willy.ratingbar.ScaleRatingBar

/**
 * The rate-app dialog's attention animation, posted by RatingPrompt.scheduleRatingCheck.
 * Kind 0 (below 5 stars) fills one more star and schedules the next step; kind 1 (all 5 filled)
 * clears the stars again so the user picks the rating.
 */
class RatingBarRunnable(private val ratingBar: ScaleRatingBar, private val kind: Int) : Runnable {

    override fun run() {
        try {
            if (kind == 0) {
                ratingBar.rating = ratingBar.rating + 1f
                RatingPrompt.scheduleRatingCheck(ratingBar, STEP_DELAY_MS)
            } else {
                ratingBar.rating = 0f
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        /** Time between two filled stars. */
        const val STEP_DELAY_MS = 150L
    }
}
