package app.notch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.b_2
import com.bumptech.glide.d_2
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object MusicArtLoader2 {

    suspend fun load(art: Bitmap?, isNoti: Boolean, context: Context, defaultIcon: Drawable) {
        // The icons are loaded when art exists or the source is not a notification. Missing art
        // falls back to defaultIcon. The large icon is 200 px and the small ones are 110 px.
        if (art != null || !isNoti) {
            NotchViewHolder.leftBigIcon2?.let {
                b_2.b(context).c(context).e(art ?: defaultIcon)
                    .m(200, 200)
                    .e(R.drawable.i_music_default_icon)
                    .G(it)
            }
            MyAccesibilityService.imgLeftSmallIconMusic?.let {
                b_2.b(context).c(context).e(art ?: defaultIcon).m(110, 110)
                    .e(R.drawable.i_music_default_icon).G(it)
            }
            MyAccesibilityService.imgMusic3RoundSmall?.let {
                b_2.b(context).c(context).e(art ?: defaultIcon).m(110, 110)
                    .e(R.drawable.i_music_default_icon).G(it)
            }
        }
        // Notifications never reach the thumbnail handling below.
        if (isNoti) return

        // d_2.C is evaluated off the main thread.
        val isShowEqualizer = withContext(Dispatchers.IO) {
            d_2.C(context)
        }
        // The thumbnail is visible only when d_2.C is true, art exists and the view is present.
        // Every other path hides it.
        if (isShowEqualizer) {
            if (art != null) {
                val maskedArt = MediaState.prepareArt(context, art)

                if (NotchViewHolder.musicThumb != null) {
                    b_2.b(context).c(context).a(Drawable::class.java).I(maskedArt)
                        .a(
                            o6.g_2().d(y5.l_2.b)
                        )
                        .G(NotchViewHolder.musicThumb!!)
                    NotchViewHolder.musicThumb?.visibility = View.VISIBLE
                } else {
                    NotchViewHolder.musicThumb?.visibility = View.GONE
                }
            } else {
                NotchViewHolder.musicThumb?.visibility = View.GONE
            }
        } else {
            NotchViewHolder.musicThumb?.visibility = View.GONE
        }
    }

}
