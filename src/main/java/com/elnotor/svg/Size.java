package com.elnotor.svg;

/**
 * A design size: the width and height that path coordinates are divided by.
 */
public class Size {
    public float width;
    public float height;

    public Size(float width, float height) {
        this.width = width;
        this.height = height;
    }
}
