package dialogs

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog

/** A bottom sheet dialog with the theme it is given (the weather city picker uses it). */
open class SheetDialog(context: Context, theme: Int) : BottomSheetDialog(context, theme)
