package com.zentenix.notchscreenview.service

import android.graphics.Bitmap

/** Receives a bitmap once it is loaded (e.g. the media cover). */
fun interface BitmapCallback {
    fun invoke(bitmap: Bitmap)
}
