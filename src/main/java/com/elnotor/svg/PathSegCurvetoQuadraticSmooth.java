/*
 * Smooth quadratic curve that reads only an end point and reflects the previous control point
 * through the start to get its own.
 */
package com.elnotor.svg;

public class PathSegCurvetoQuadraticSmooth extends PathSegCurvetoQuadratic {

    public PathSegCurvetoQuadraticSmooth(boolean abs, float[] numbers, PathSeg previousSegment, Point currentPoint, Size size) {
        super(abs, numbers, previousSegment, currentPoint, size);
    }

    public static boolean verifySegmentNumbers(float[] numbers) {
        return numbers != null && numbers.length >= 2;
    }

    @Override
    protected void parseData(float[] numbers, PathSeg previousSegment, Point currentPoint, Size size) {
        // The quadratic parsing needs four numbers, so with the usual two it sets nothing.
        super.parseData(numbers, previousSegment, currentPoint, size);

        if (PathSegCurvetoQuadraticSmooth.verifySegmentNumbers(numbers) && currentPoint != null && size != null) {
            // Only quadratic predecessors count, smooth ones included.
            if (previousSegment != null && !(previousSegment instanceof PathSegCurvetoQuadratic)) {
                previousSegment = null;
            }

            point = this.convertPoint(numbers[0], numbers[1], currentPoint, size);

            // control point is the reflection of the previous control point
            if (previousSegment != null) {
                Point previousPoint1 = ((PathSegCurvetoQuadratic) previousSegment).point1;
                // From start (0.2, 0.6) with previous point1 (0.1, 0.4), point1 is (0.3, 0.8).
                point1 = new Point(currentPoint.x * 2 - previousPoint1.x, currentPoint.y * 2 - previousPoint1.y);
            } else {
                point1 = new Point(currentPoint);
            }
        }
    }
}
