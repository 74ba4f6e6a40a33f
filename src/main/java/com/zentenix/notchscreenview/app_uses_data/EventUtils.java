/*
 * Declares an empty public class with no fields or methods.
 */
package com.zentenix.notchscreenview.app_uses_data;

public class EventUtils {
}
