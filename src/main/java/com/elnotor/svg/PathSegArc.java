/*
 * Holds fields for an elliptical arc, but parseData only calls the base version, so they keep
 * their defaults; verifySegmentNumbers rejects every input, and the factory builds no arc.
 */
package com.elnotor.svg;

public class PathSegArc extends PathSeg {

    public boolean largeArcFlag, sweepFlag;
    public float r1, r2, angle;
    public Point point;

    public PathSegArc(boolean abs, float[] numbers, PathSeg previousSegment, Point currentPoint, Size size) {
        super(abs, numbers, previousSegment, currentPoint, size);
    }

    public static boolean verifySegmentNumbers(float[] numbers) {
        return false;
    }

    @Override
    protected void parseData(float[] numbers, PathSeg previousSegment, Point currentPoint, Size size) {
        super.parseData(numbers, previousSegment, currentPoint, size);
    }
}
