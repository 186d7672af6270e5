/*
 * Smooth cubic curve that reads a second control point and an end point, and derives the first
 * control point from the segment before it.
 */
package com.elnotor.svg;

public class PathSegCurvetoCubicSmooth extends PathSegCurvetoCubic {

    public PathSegCurvetoCubicSmooth(boolean abs, float[] numbers, PathSeg previousSegment, Point currentPoint, Size size) {
        super(abs, numbers, previousSegment, currentPoint, size);
    }

    public static boolean verifySegmentNumbers(float[] numbers) {
        return numbers != null && numbers.length >= 4;
    }

    @Override
    protected void parseData(float[] numbers, PathSeg previousSegment, Point currentPoint, Size size) {
        // The cubic parsing runs first; it sets points only with six or more numbers, and those
        // are then overwritten here.
        super.parseData(numbers, previousSegment, currentPoint, size);

        if (PathSegCurvetoCubicSmooth.verifySegmentNumbers(numbers) && currentPoint != null && size != null) {
            // Any non-cubic predecessor, such as a line, counts as none; a smooth cubic is itself
            // a PathSegCurvetoCubic, so chained smooth curves reflect too.
            if (previousSegment != null && !(previousSegment instanceof PathSegCurvetoCubic)) {
                previousSegment = null;
            }

            point2 = this.convertPoint(numbers[0], numbers[1], currentPoint, size);
            point = this.convertPoint(numbers[2], numbers[3], currentPoint, size);

            // first control point is the reflection of the previous second control point
            if (previousSegment != null) {
                Point previousPoint2 = ((PathSegCurvetoCubic) previousSegment).point2;
                // currentPoint is still this segment's start here: from (0.5, 0.5) with previous
                // point2 (0.4, 0.3), point1 is (0.6, 0.7).
                point1 = new Point(currentPoint.x * 2 - previousPoint2.x, currentPoint.y * 2 - previousPoint2.y);
            } else {
                point1 = new Point(currentPoint);
            }
        }
    }
}
