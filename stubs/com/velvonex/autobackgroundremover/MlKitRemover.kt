// Stand-in for the ML Kit subject-segmentation remover of the background-remover library: no ML Kit
// model is served here, so the model is never available and no background is removed.
package com.velvonex.autobackgroundremover

import android.content.Context
import android.graphics.Bitmap
import kotlinx.coroutines.CoroutineScope

class MlKitRemover(private val context: Context, private val scope: CoroutineScope) {

    /** Whether the segmentation model can be used; never, without ML Kit. */
    suspend fun checkModelAvailable(): Boolean = false

    /** The bitmap with its background cut away; null, as there is no model to run. */
    suspend fun removeBackground(bitmap: Bitmap, trimEmptyPart: Boolean): Bitmap? = null
}
