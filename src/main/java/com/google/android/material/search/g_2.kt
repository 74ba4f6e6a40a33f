package com.google.android.material.search

import android.view.MotionEvent
import android.view.View

/**
 * Touch listener of the island's views and the help screen's touch targets. The number only
 * tells the call sites apart. A view with a click listener gets one click when the finger lifts;
 * a view without one leaves the touch to the views below it.
 */
class g_2(val id: Int) : View.OnTouchListener {
    override fun onTouch(v: View, event: MotionEvent): Boolean {
        if (event.action == MotionEvent.ACTION_UP) return v.performClick()
        return v.hasOnClickListeners()
    }
}
