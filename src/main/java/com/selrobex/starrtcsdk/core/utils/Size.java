package com.selrobex.starrtcsdk.core.utils;

/**
 * A width x height pair in pixels, e.g. a camera preview size.
 */
public class Size {

    public int width;
    public int height;

    public Size(int width, int height) {
        this.width = width;
        this.height = height;
    }

    @Override
    public String toString() {
        return width + "*" + height;
    }
}
