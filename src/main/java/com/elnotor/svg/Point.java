package com.elnotor.svg;

/**
 * A point of a path, in fractions of the drawing size once converted.
 */
public class Point {
    public float x;
    public float y;

    public Point() {
    }

    public Point(float x, float y) {
        this.x = x;
        this.y = y;
    }

    public Point(Point point) {
        copyValue(point);
    }

    public void copyValue(Point point) {
        this.x = point.x;
        this.y = point.y;
    }
}
