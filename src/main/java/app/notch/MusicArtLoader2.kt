/*
 * Shows music artwork in the notch's views through Glide and decides whether the music thumbnail
 * is shown. The first block loads the bitmap, or defaultIcon when art is null, into up to three
 * image views sized 200 or 110 pixels. Calls with isNoti true stop after that block. Other calls
 * run a check on the IO dispatcher. Only when that check passes and art exists is a masked copy
 * from MediaState.prepareArt loaded into musicThumb; every other path hides musicThumb.
 */
package app.notch

import android.content.Context
import android.graphics.Bitmap
import android.graphics.drawable.Drawable
import android.view.View
import com.bumptech.glide.Glide
import com.bumptech.glide.load.engine.DiskCacheStrategy
import com.bumptech.glide.request.RequestOptions
import com.bumptech.glide.d_2
import com.zentenix.notchscreenview.R
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal object MusicArtLoader2 {

    suspend fun load(art: Bitmap?, isNoti: Boolean, context: Context, defaultIcon: Drawable?) {
        // A notification call without art skips this block and leaves the current images; for
        // example, isNoti false with art null loads defaultIcon into each view.
        if (art != null || !isNoti) {
            NotchViewHolder.leftBigIcon2?.let {
                Glide.with(context).load(art ?: defaultIcon).override(200, 200).error(R.drawable.i_music_default_icon).into(it)
            }
            MyAccesibilityService.imgLeftSmallIconMusic?.let {
                Glide.with(context).load(art ?: defaultIcon).override(110, 110).error(R.drawable.i_music_default_icon).into(it)
            }
            MyAccesibilityService.imgMusic3RoundSmall?.let {
                Glide.with(context).load(art ?: defaultIcon).override(110, 110).error(R.drawable.i_music_default_icon).into(it)
            }
        }
        // Notification calls never touch musicThumb's content or visibility.
        if (isNoti) return

        // withContext suspends the caller until d_2.C returns on Dispatchers.IO, then resumes on
        // the caller's dispatcher to update views.
        val isShowEqualizer = withContext(Dispatchers.IO) {
            d_2.C(context)
        }
        if (isShowEqualizer) {
            if (art != null) {
                val maskedArt = MediaState.prepareArt(context, art)

                if (NotchViewHolder.musicThumb != null) {
                    // With disk caching off, each call shows the freshly masked art instead of a
                    // disk-cached result.
                    Glide.with(context).`as`(Drawable::class.java).load(maskedArt)
                        .apply(
                            RequestOptions().diskCacheStrategy(DiskCacheStrategy.NONE)
                        )
                        .into(NotchViewHolder.musicThumb!!)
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
