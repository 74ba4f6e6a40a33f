package com.zentenix.notchscreenview.enumClass

/** Direction of an island layout animation. */
enum class ExpandCollapseAnimType {
    ANIM_TO_EXPAND,
    ANIM_TO_COLLAPSE
}
