package com.zentenix.notchscreenview.utils;

/**
 * The constants are declared from least to most severe, so their ordinals follow severity.
 */
public enum LogType {

    DEBUG,

    INFO,

    WARNING,

    ERROR
}
