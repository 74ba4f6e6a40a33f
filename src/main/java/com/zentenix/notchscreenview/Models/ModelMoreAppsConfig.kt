/*
 * Wraps app listings, with equality, hash and text based only on that list.
 */
package com.zentenix.notchscreenview.Models

class ModelMoreAppsConfig() {
    /**
     * Reading it before assignment throws UninitializedPropertyAccessException, including from
     * equals, hashCode and toString.
     */
    lateinit var moreApps: List<ModelMoreApp>

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ModelMoreAppsConfig) return false
        if (moreApps != other.moreApps) return false
        return true
    }

    override fun hashCode(): Int {
        return moreApps.hashCode()
    }

    override fun toString(): String {
        return "ModelMoreAppsConfig(moreApps=$moreApps)"
    }

}
