package com.zentenix.notchscreenview.utils

import android.util.Log

object LogUtils {

    @JvmStatic
    fun e(tag: String, message: String) {
        Log.e(tag, message)
    }
}
