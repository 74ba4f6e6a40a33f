package app.callhistory

import android.content.Context
import app.notch.ContactLookup
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Looks up the contact of the call's number (its photo) on the IO dispatcher, off the caller's
 * thread. (The decompiled form built a ContactLookup from context and phoneNumber; ContactLookup
 * here is the lookup object itself.)
 */
suspend fun callActionLambda(context:Context,call: Call) =
    withContext(Dispatchers.IO){
        ContactLookup.contactPhoto(
            context = context,
            text = call.c_number
        )
    }

/**
 * The call row's avatar as a withContext block: kind 0 gives the contact photo of the record's
 * number, or null when there is none (or the contact permissions are missing).
 */
class CallActionLambda(
    private val context: Context,
    private val record: CallRecord,
    private val kind: Int
) : suspend (CoroutineScope) -> Any? {

    override suspend fun invoke(scope: CoroutineScope): Any? =
        ContactLookup.contactPhoto(context, record.number)
}
