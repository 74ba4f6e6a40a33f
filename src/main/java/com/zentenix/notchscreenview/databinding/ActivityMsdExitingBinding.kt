package com.zentenix.notchscreenview.databinding

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.zentenix.notchscreenview.R

/** View binding over layout/activity_msd_exiting.xml (the exit confirmation screen). */
class ActivityMsdExitingBinding private constructor(
    private val rootView: LinearLayout,
    @JvmField val main: LinearLayout,
    @JvmField val noButton: TextView,
    @JvmField val yesButton: TextView
) {

    val root: LinearLayout
        get() = rootView

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater): ActivityMsdExitingBinding = inflate(inflater, null, false)

        @JvmStatic
        fun inflate(inflater: LayoutInflater, parent: ViewGroup?, attachToParent: Boolean): ActivityMsdExitingBinding {
            val root = inflater.inflate(R.layout.activity_msd_exiting, parent, false)
            if (attachToParent) parent?.addView(root)
            return bind(root)
        }

        @JvmStatic
        fun bind(rootView: View): ActivityMsdExitingBinding = ActivityMsdExitingBinding(
            rootView as LinearLayout,
            rootView as LinearLayout,
            rootView.findViewById(R.id.noButton),
            rootView.findViewById(R.id.yesButton)
        )
    }
}
