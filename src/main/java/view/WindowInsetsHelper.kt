package view

import android.content.res.ColorStateList
import android.view.View
import androidx.core.view.ViewCompat

/** Background tint helpers of the themed custom views. */
object WindowInsetsHelper {

    @JvmStatic
    fun setBackgroundTint(view: View, tint: ColorStateList?) {
        ViewCompat.setBackgroundTintList(view, tint)
    }

    @JvmStatic
    fun setBackgroundTintList(view: View, tint: ColorStateList?) {
        ViewCompat.setBackgroundTintList(view, tint)
    }

    @JvmStatic
    fun setTint(view: View, tint: ColorStateList?) {
        ViewCompat.setBackgroundTintList(view, tint)
    }
}
