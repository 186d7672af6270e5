/*
 * Vertical line: only y changes, scaled by the height and offset from the current y when relative,
 * while x is copied from the current point.
 */
package com.elnotor.svg;

public class PathSegLinetoVertical extends PathSegLineto {

    public PathSegLinetoVertical(boolean abs, float[] numbers, PathSeg previousSegment, Point currentPoint, Size size) {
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

        if (PathSegLinetoVertical.verifySegmentNumbers(numbers) && currentPoint != null && size != null) {
            float y = this.convertPointNumber(numbers[0], currentPoint.y, size.height);
            point = new Point(currentPoint.x, y);
        }
    }
}
