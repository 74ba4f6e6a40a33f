/*
 * Holds a fixed back color and a front color given at construction, as strings, with value-based
 * equality, hashing and text form; equals and hashCode both use the two fields.
 */
package com.zentenix.notchscreenview.Models;

import helpers.EqualityUtils;

public final class Preset {
    /**
     * Starts as "#000000" and has no setter, so it never changes.
     */
    private String backColor = "#000000";
    private String frontColor;

    public Preset(String frontColor) {
        this.frontColor = frontColor;
    }

    public final String getBackColor() {
        return backColor;
    }

    public final String getFrontColor() {
        return frontColor;
    }

    @Override
    public final boolean equals(Object object) {
        if (this == object) {
            return true;
        }
        if (!(object instanceof Preset)) {
            return false;
        }
        Preset preset = (Preset) object;
        if (!EqualityUtils.areEqual(this.backColor, preset.backColor)) {
            return false;
        }
        return EqualityUtils.areEqual(this.frontColor, preset.frontColor);

    }

    @Override
    public final int hashCode() {
        // Combines as front hash plus 31 times back hash; a null front color throws
        // NullPointerException.
        int n = this.backColor.hashCode();
        return this.frontColor.hashCode() + n * 31;
    }

    @Override
    public final String toString() {
        return "Preset(backColor=" + this.backColor + ", frontColor=" + this.frontColor + ")";
    }
}
