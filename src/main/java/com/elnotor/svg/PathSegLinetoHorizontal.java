/*
 * Horizontal line: only x changes, scaled by the width and offset from the current x when
 * relative, while y is copied from the current point.
 */
package com.elnotor.svg;

public class PathSegLinetoHorizontal extends PathSegLineto {

    public PathSegLinetoHorizontal(boolean abs, float[] numbers, PathSeg previousSegment, Point currentPoint, Size size) {
        super(abs, numbers, previousSegment, currentPoint, size);
    }

    public static boolean verifySegmentNumbers(float[] numbers) {
        return numbers != null && numbers.length >= 1;
    }

    @Override
    protected void parseData(float[] numbers, PathSeg previousSegment, Point currentPoint, Size size) {
        // The base line parsing runs first; with two or more numbers it sets point, which is
        // replaced here.
        super.parseData(numbers, previousSegment, currentPoint, size);

        if (PathSegLinetoHorizontal.verifySegmentNumbers(numbers) && currentPoint != null && size != null) {
            float x = this.convertPointNumber(numbers[0], currentPoint.x, size.width);
            point = new Point(x, currentPoint.y);
        }
    }
}
