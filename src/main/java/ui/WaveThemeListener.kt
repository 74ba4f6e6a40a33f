package ui

import adapters.OnFontSelectedListener
import com.rtugeek.android.colorseekbar.ColorSeekBar
import com.zentenix.notchscreenview.activity.WaveThemeActivity

/**
 * Color bar and font list of the wave theme screen. On the wave-color tab (2) the picked color
 * becomes the wave color; otherwise it colors the preview texts. A picked font is shown at once
 * and saved on apply.
 */
class WaveThemeListener(private val activity: WaveThemeActivity) :
    ColorSeekBar.OnColorChangeListener, OnFontSelectedListener {

    override fun onColorChangeListener(progress: Int, color: Int) {
        if (activity.selectedTab == 2) {
            activity.waveColor = color
            activity.waveView?.waveColor = color
        } else {
            activity.applyTextColor(color)
        }
    }

    override fun onFontSelected(position: Int, fontName: String) {
        activity.fontPath = fontName
        try {
            activity.applyFontToViews()
        } catch (_: Exception) {
        }
    }
}
