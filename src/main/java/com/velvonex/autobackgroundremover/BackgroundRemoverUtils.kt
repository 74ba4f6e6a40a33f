/*
 * Turns Task callbacks into coroutine results and removes a Bitmap's background via MlKitRemover,
 * checking model availability first and running both steps on the IO dispatcher.
 */
package com.velvonex.autobackgroundremover

import android.content.Context
import android.graphics.Bitmap
import com.google.android.gms.tasks.Task
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.withContext
import kotlinx.coroutines.suspendCancellableCoroutine
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

/**************
 * Utilities
 ***************/

suspend fun <T> Task<T>.await(): T = suspendCancellableCoroutine { cont ->
    addOnSuccessListener { result ->
        cont.resume(result)
    }
    // A failed task rethrows its exception from await in the caller.
    addOnFailureListener { e ->
        cont.resumeWithException(e)
    }
    // Cancellation of the task cancels the waiting coroutine, so await ends with
    // CancellationException instead of hanging.
    addOnCanceledListener {
        cont.cancel()
    }
}

/**
 * Without a scope argument, each call builds a fresh SupervisorJob scope for MlKitRemover.
 */
suspend fun Bitmap.removeBackground(
    context: Context,
    trimEmptyPart: Boolean = false,
    coroutineScope: CoroutineScope = CoroutineScope(Dispatchers.Default + SupervisorJob())

): Bitmap? {
    val mlKitRemover = MlKitRemover(context, coroutineScope)
    val isModelAvailable = withContext(Dispatchers.IO) {
        mlKitRemover.checkModelAvailable()
    }
    if (!isModelAvailable) {
        throw IllegalStateException("ML Kit model not available")
    }
    return withContext(Dispatchers.IO) {
        mlKitRemover.removeBackground(this@removeBackground, trimEmptyPart)
    }
}
