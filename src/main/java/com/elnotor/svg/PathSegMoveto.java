/*
 * Moves to a new position without drawing; its point, read from the first two numbers, becomes the
 * current point for the next segment.
 */
package com.elnotor.svg;

public class PathSegMoveto extends PathSeg {

    public Point point;

    public PathSegMoveto(boolean abs, float[] numbers, PathSeg previousSegment, Point currentPoint, Size size) {
        super(abs, numbers, previousSegment, currentPoint, size);
    }

    public static boolean verifySegmentNumbers(float[] numbers) {
        return numbers != null && numbers.length >= 2;
    }

    @Override
    protected void parseData(float[] numbers, PathSeg previousSegment, Point currentPoint, Size size) {
        super.parseData(numbers, previousSegment, currentPoint, size);

        // Any numbers after the first pair are read by no segment.
        if (PathSegMoveto.verifySegmentNumbers(numbers) && currentPoint != null && size != null) {
            point = this.convertPoint(numbers[0], numbers[1], currentPoint, size);
        }
    }
}
