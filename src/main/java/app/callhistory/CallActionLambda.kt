package app.callhistory

import android.content.Context
import app.notch.ContactLookup
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

/**
 * Builds the ContactLookup on the IO dispatcher, off the caller's thread.
 */
suspend fun callActionLambda(context:Context,call: Call) =
    withContext(Dispatchers.IO){
        ContactLookup(
            context = context,
            phoneNumber = call.c_number
        )
    }
