/*
 * Describes one quick setting by name and type plus a mutable on/off flag; equals, hashCode and
 * toString all include that flag, so two settings with the same name and type are unequal when
 * only isEnabled differs.
 */
package com.zentenix.notchscreenview.Models

class QuickSetting(
    val name: String,
    val type: QuickSettingType,
) {
    /**
     * Because this flag feeds equals and hashCode, flipping it while the object is held in a
     * HashSet or used as a HashMap key changes its hash; take it out of the collection before
     * changing it and put it back afterwards.
     */
    var isEnabled: Boolean = false

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is QuickSetting) return false
        if (name != other.name) return false
        if (type != other.type) return false
        return isEnabled == other.isEnabled
    }

    /**
     * Combines name, type and isEnabled with the usual multiplier of 31, in the same order that
     * equals compares them.
     */
    override fun hashCode(): Int {
        var result = name.hashCode()
        result = 31 * result + type.hashCode()
        return 31 * result + isEnabled.hashCode()
    }

    override fun toString(): String =
        "QuickSetting(name=$name, type=$type, isEnabled=$isEnabled)"
}
