package app.listeners

import androidx.recyclerview.widget.LinearLayoutManager

/** Layout manager that UiTaskRunner scrolls to a position with scrollToPositionWithOffset. */
typealias ScrollLayoutManager = LinearLayoutManager
