@file:Suppress("INVISIBLE_MEMBER", "INVISIBLE_REFERENCE")

package app.call.notification

import android.content.Context
import app.notch.AudioManagerHolder
import app.notch.NotificationTextHelper
import com.zentenix.notchscreenview.service.FloatingCallScreeningService
import kotlin.coroutines.Continuation
import kotlin.coroutines.intrinsics.COROUTINE_SUSPENDED
import kotlin.coroutines.jvm.internal.SuspendLambda
import kotlinx.coroutines.CoroutineScope

// Shows the ongoing call for the screened number, then sets the muted flag and refreshes.
class OngoingCallCoroutine(
    val context: Context,
    completion: Continuation<Any?>?
) : SuspendLambda(2, completion),
    Function2<CoroutineScope, Continuation<Unit>, Any?> {

    var label = 0


    /**
     * Each start builds a fresh instance, so label always begins at 0.
     */
    override fun create(
        value: Any?,
        completion: Continuation<*>): Continuation<Unit> {

        return OngoingCallCoroutine(context, completion as Continuation<Any?>)

    }

    override fun invoke(scope: CoroutineScope, completion: Continuation<Unit>): Any? {
        return (create(scope, completion) as OngoingCallCoroutine).invokeSuspend(Result.success(Unit))
    }


    override fun invokeSuspend(outcome: Result<Any?>): Any? {

        // Label 0 is the first run and label 1 the resume after showCallInfo suspended; any other
        // value means resume arrived before invoke.
        when (this.label) {
            0 -> {
                outcome.getOrThrow()

                val num = FloatingCallScreeningService.getSchemeSpecificPart()

                // Label is set before the call so a later resume enters branch 1 instead of
                // starting over.
                this.label = 1

                val result = AudioManagerHolder.showCallInfo(
                    context,
                    num,
                    "ongoing call",
                    this
                )

                // When showCallInfo finishes without suspending, execution falls straight through
                // to the steps below.
                if (result == COROUTINE_SUSPENDED) {
                    return result
                }
            }
            1 -> {
                outcome.getOrThrow()
            }
            else -> throw IllegalStateException(
                "call to 'resume' before 'invoke' with coroutine"
            )
        }

        // These run only after showCallInfo has completed, on either path.
        NotificationTextHelper.isMuted = true

        AudioManagerHolder.refresh()

        return Unit
    }
}
