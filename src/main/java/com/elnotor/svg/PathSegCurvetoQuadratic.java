/*
 * Quadratic curve with one control point and an end point, both converted from the segment's start
 * point.
 */
package com.elnotor.svg;

public class PathSegCurvetoQuadratic extends PathSeg {

    public Point point1, point;

    public PathSegCurvetoQuadratic(boolean abs, float[] numbers, PathSeg previousSegment, Point currentPoint, Size size) {
        super(abs, numbers, previousSegment, currentPoint, size);
    }

    public static boolean verifySegmentNumbers(float[] numbers) {
        return numbers != null && numbers.length >= 4;
    }

    @Override
    protected void parseData(float[] numbers, PathSeg previousSegment, Point currentPoint, Size size) {
        super.parseData(numbers, previousSegment, currentPoint, size);

        // With fewer than four numbers, or a null point or size, both points stay null.
        if (PathSegCurvetoQuadratic.verifySegmentNumbers(numbers) && currentPoint != null && size != null) {
            point1 = this.convertPoint(numbers[0], numbers[1], currentPoint, size);
            point = this.convertPoint(numbers[2], numbers[3], currentPoint, size);
        }
    }
}
