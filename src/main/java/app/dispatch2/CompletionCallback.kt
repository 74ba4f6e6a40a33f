/*
 * Adapts one object to two callback interfaces, chosen by which constructor built it. As a y91 it
 * forwards invoke to one of three x80 functions picked by kind. As a Play services
 * OnCompleteListener it may run a stored PremiumLambda and then clears MyAppIsland.activityNames.
 * Each path casts callback to a different type, so an object serves only the role its constructor
 * prepared.
 */
package app.dispatch2

import android.os.SystemClock

import com.zentenix.notchscreenview.helpers.MyAppIsland
import com.google.android.gms.tasks.OnCompleteListener
import com.google.android.gms.tasks.Task
import com.yandex.mobile.ads.impl.bf_2
import com.yandex.mobile.ads.impl.df_2
import com.yandex.mobile.ads.impl.x80
import com.yandex.mobile.ads.impl.y91

import app.keywords.PremiumLambda
import app.keywords.RatingPrompt

class CompletionCallback private constructor(val kind: Int, val callback: Any?, val flag: Boolean) : y91, OnCompleteListener<Any?> {

    constructor(kind: Int, callback: bf_2, flag: Boolean) : this(kind, callback as Any?, flag)

    /**
     * Fixes kind at 3 and stores a PremiumLambda, the type onComplete casts callback to.
     */
    constructor(flag: Boolean, callback: PremiumLambda) : this(3, callback, flag)

    override fun invoke(o: Any?) {
        when (kind) {
            0 -> x80.c(callback as bf_2, flag, o as df_2)
            // Kinds other than 0 and 1, including 2 and 3, reach x80.a.
            1 -> x80.b(callback as bf_2, flag, o as df_2)
            else -> x80.a(callback as bf_2, flag, o as df_2)
        }
    }

    override fun onComplete(task: Task<Any?>) {
        val ratingPromptLambda = callback as PremiumLambda
        // Only run the callback if the task finished within a second of the start time
        if (flag && SystemClock.elapsedRealtime() - RatingPrompt.startTime < 1000L) {
            ratingPromptLambda.invoke()
        }
        // Runs whether or not the lambda fired.
        MyAppIsland.activityNames.clear()
    }
}
