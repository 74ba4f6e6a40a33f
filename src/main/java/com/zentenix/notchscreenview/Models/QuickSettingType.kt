package com.zentenix.notchscreenview.Models

/** The quick setting kinds, shared with the quick control module. */
typealias QuickSettingType = com.zentenix.notchscreenview.quickcontrolmodule.models.QuickSettingType
