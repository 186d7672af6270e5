/*
 * Straight line to one point, read from the first two numbers and converted like any other point;
 * the horizontal and vertical lines extend it and reuse its point field.
 */
package com.elnotor.svg;

public class PathSegLineto extends PathSeg {

    public Point point;

    public PathSegLineto(boolean abs, float[] numbers, PathSeg previousSegment, Point currentPoint, Size size) {
        super(abs, numbers, previousSegment, currentPoint, size);
    }

    public static boolean verifySegmentNumbers(float[] numbers) {
        return numbers != null && numbers.length >= 2;
    }

    @Override
    protected void parseData(float[] numbers, PathSeg previousSegment, Point currentPoint, Size size) {
        super.parseData(numbers, previousSegment, currentPoint, size);

        // H and V pass a single number, so this step sets nothing for them.
        if (PathSegLineto.verifySegmentNumbers(numbers) && currentPoint != null && size != null) {
            point = this.convertPoint(numbers[0], numbers[1], currentPoint, size);
        }
    }
}
