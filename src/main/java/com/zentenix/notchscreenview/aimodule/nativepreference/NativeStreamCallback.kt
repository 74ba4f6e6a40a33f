/*
 * Callback interface for streamed text chunks, completion and errors, and @Keep preserves its
 * methods.
 */
package com.zentenix.notchscreenview.aimodule.nativepreference

import androidx.annotation.Keep

@Keep
internal interface NativeStreamCallback {
    fun onChunk(chunk: String)
    fun onComplete()
    fun onError(error: String)
}
