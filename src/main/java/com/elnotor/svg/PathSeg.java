/*
 * Base of every path segment: it keeps whether the command was absolute and turns raw numbers into
 * points scaled by the drawing size, offset from the current point when relative.
 */
package com.elnotor.svg;

public abstract class PathSeg {

    private boolean abs;

    public PathSeg(boolean abs, float[] numbers, PathSeg previousSegment, Point currentPoint, Size size) {
        this.abs = abs;

        // Overrides run here, before subclass field initializers, so fields set in parseData must
        // have no initializers.
        parseData(numbers, previousSegment, currentPoint, size);
    }

    public static boolean verifySegmentNumbers(float[] numbers) {
        return false;
    }

    protected void parseData(float[] numbers, PathSeg previousSegment, Point currentPoint, Size size) {
    }

    /**
     * With size 100x50, absolute (25, 10) gives (0.25, 0.2); relative (10, 5) from there gives
     * (0.35, 0.3).
     */
    public Point convertPoint(final float x, final float y, Point currentPoint, Size size) {
        float nx = x, ny = y;

        if (size != null) {
            if (size.width != 0) {
                nx = nx / size.width;
            }
            if (size.height != 0) {
                ny = ny / size.height;
            }
        }

        if (!abs && currentPoint != null) {
            nx = currentPoint.x + nx;
            ny = currentPoint.y + ny;
        }

        return new Point(nx, ny);
    }

    protected float convertPointNumber(final float x, final float currentX, float maxX) {
        float nx = x;
        if (maxX != 0) {
            nx = nx / maxX;
        }

        if (!abs) {
            nx = currentX + nx;
        }

        return nx;
    }
}
