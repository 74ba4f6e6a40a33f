package widget

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatCheckBox

/** Check box base of the themed check box. */
open class BaseCheckBox(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    AppCompatCheckBox(context, attrs, defStyleAttr)
