/*
 * Cubic curve with two control points and an end point, each converted by convertPoint from the
 * same start point, so relative controls are all measured from where the curve begins.
 */
package com.elnotor.svg;

public class PathSegCurvetoCubic extends PathSeg {

    public Point point1, point2, point;

    public PathSegCurvetoCubic(boolean abs, float[] numbers, PathSeg previousSegment, Point currentPoint, Size size) {
        super(abs, numbers, previousSegment, currentPoint, size);
    }

    public static boolean verifySegmentNumbers(float[] numbers) {
        return numbers != null && numbers.length >= 6;
    }

    @Override
    protected void parseData(float[] numbers, PathSeg previousSegment, Point currentPoint, Size size) {
        super.parseData(numbers, previousSegment, currentPoint, size);

        // Fewer than six numbers, or a null point or size, leave all three points null.
        if (PathSegCurvetoCubic.verifySegmentNumbers(numbers) && currentPoint != null && size != null) {
            point1 = this.convertPoint(numbers[0], numbers[1], currentPoint, size);
            point2 = this.convertPoint(numbers[2], numbers[3], currentPoint, size);
            point = this.convertPoint(numbers[4], numbers[5], currentPoint, size);
        }
    }
}
