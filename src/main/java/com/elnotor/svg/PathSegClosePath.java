/*
 * Closes a subpath: it reads no numbers, and verifySegmentNumbers accepts any array, even null, so
 * every 'Z' or 'z' yields a segment.
 */
package com.elnotor.svg;

public class PathSegClosePath extends PathSeg {

    public PathSegClosePath(boolean abs, float[] numbers, PathSeg previousSegment, Point currentPoint, Size size) {
        super(abs, numbers, previousSegment, currentPoint, size);
    }

    public static boolean verifySegmentNumbers(float[] numbers) {
        return true;
    }

    @Override
    protected void parseData(float[] numbers, PathSeg previousSegment, Point currentPoint, Size size) {
        super.parseData(numbers, previousSegment, currentPoint, size);
    }
}
