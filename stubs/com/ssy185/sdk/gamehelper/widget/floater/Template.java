// Small replacement written for this project: the maker's game-helper SDK can't be had here.
// The floater's look: its background colour.
package com.ssy185.sdk.gamehelper.widget.floater;

public enum Template {
    YELLOW(0xFFFFC107);

    private final int color;

    Template(int color) {
        this.color = color;
    }

    /** ARGB background colour of the floater. */
    public int getColor() {
        return color;
    }
}
