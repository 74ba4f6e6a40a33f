/*
 * Resolves the notch colours for the big or small notch and writes them into the shared Ref
 * holders the caller passed in. It also writes derived tints and the border and style settings
 * read from PreferenceStore. The return value is always Unit.
 */
package app.notch

import android.content.res.ColorStateList
import android.graphics.Color
import app.util.BitMath
import app.keywords.PreferenceStore
import com.zentenix.notchscreenview.service.MyAccesibilityService
import kotlin.jvm.internal.Ref

class NotchStyleLoadLambda(
    val useBigNotch: Boolean,
    val primaryColorRef: Ref.IntRef,
    val secondaryColorRef: Ref.IntRef,
    val colorStateRef: Ref.ObjectRef<ColorStateList?>,
    val accentColorRef: Ref.IntRef,
    val alpha38Ref: Ref.IntRef,
    val alpha63Ref: Ref.IntRef,
    val accentAlphaRef: Ref.IntRef,
    val bigBorderEnabledRef: Ref.BooleanRef,
    val bigBorderColorRef: Ref.ObjectRef<String?>,
    val borderEnabledRef: Ref.BooleanRef,
    val borderColorRef: Ref.ObjectRef<String?>,
    val styleRef: Ref.IntRef
) {
    suspend operator fun invoke(): Any {
        val colors = NotchThemeHelper.resolveColors(useBigNotch)
        val bgColor = colors.first
        val txtColor = colors.second
        primaryColorRef.element = bgColor
        secondaryColorRef.element = txtColor
        colorStateRef.element = ColorStateList.valueOf(txtColor)
        // Example: a black background with white text gives the fixed accent #79A8FF. Any other
        // pair, such as black text on white, uses the text colour as the accent.
        val finalAccent = if (primaryColorRef.element == Color.BLACK && secondaryColorRef.element == Color.WHITE) Color.parseColor("#79A8FF") else secondaryColorRef.element
        accentColorRef.element = finalAccent
        // The tints take the text colour with 38 and 63 passed to BitMath.withAlpha. The accent
        // tint uses 38 on the accent colour instead.
        alpha38Ref.element = BitMath.withAlpha(secondaryColorRef.element, 38)
        alpha63Ref.element = BitMath.withAlpha(secondaryColorRef.element, 63)
        accentAlphaRef.element = BitMath.withAlpha(accentColorRef.element, 38)
        // Both border flags pass false and both border colours pass #FFFF00FF as fallback
        // arguments.
        bigBorderEnabledRef.element = PreferenceStore.getBoolean(MyAccesibilityService.context, "isBigNotchBorderEnabled", false)
        bigBorderColorRef.element = PreferenceStore.getString(MyAccesibilityService.context, "notchExpandedBorderColorKey", "#FFFF00FF")
        borderEnabledRef.element = PreferenceStore.getBoolean(MyAccesibilityService.context, "isNotchBorderEnabled", false)
        borderColorRef.element = PreferenceStore.getString(MyAccesibilityService.context, "notchBorderColorKey", "#FFFF00FF")
        styleRef.element = PreferenceStore.getInt(MyAccesibilityService.context, 1, "keyNotchStyle")
        return Unit
    }
}
