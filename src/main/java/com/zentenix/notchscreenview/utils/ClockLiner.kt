package com.zentenix.notchscreenview.utils

import android.content.Context
import android.util.AttributeSet
import android.widget.TextClock

/** The clock text of the notch previews: a TextClock showing the current time. */
class ClockLiner @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = 0,
) : TextClock(context, attrs, defStyleAttr)
