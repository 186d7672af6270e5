/*
 * Picks the segment class for a command letter and builds a segment only when that class accepts
 * the numbers. It then gives the new segment's end point to the shared current point. Upper-case
 * letters mean absolute coordinates and lower-case letters mean relative ones. It returns null
 * when currentPoint or size is null, when there are too few numbers, and for an arc or any
 * unlisted character.
 */
package com.elnotor.svg;

public class PathSegFactory {

    public static PathSeg newPathSeg(char type, float[] numbers, PathSeg previousSegment, Point currentPoint, Size size) {
        PathSeg pathSeg = null;

        // Path always passes a non-null currentPoint, but size is null when no svg tag came before
        // the path, and then every letter gives null.
        if (currentPoint != null && size != null) {
            switch (type) {
                case 'm':
                case 'M':
                    if (PathSegMoveto.verifySegmentNumbers(numbers)) {
                        // The segment is built while currentPoint still holds the start, so
                        // relative numbers are offsets from there; only afterwards does the shared
                        // point take the new end.
                        pathSeg = new PathSegMoveto(type == 'M', numbers, previousSegment, currentPoint, size);
                        currentPoint.copyValue(((PathSegMoveto) pathSeg).point);
                    }
                    break;
                case 'l':
                case 'L':
                    if (PathSegLineto.verifySegmentNumbers(numbers)) {
                        pathSeg = new PathSegLineto(type == 'L', numbers, previousSegment, currentPoint, size);
                        currentPoint.copyValue(((PathSegLineto) pathSeg).point);
                    }
                    break;
                case 'h':
                case 'H':
                    if (PathSegLinetoHorizontal.verifySegmentNumbers(numbers)) {
                        // With width 200 and current (0.25, 0.4), "h 50" gives (0.5, 0.4); y is
                        // kept.
                        pathSeg = new PathSegLinetoHorizontal(type == 'H', numbers, previousSegment, currentPoint, size);
                        currentPoint.copyValue(((PathSegLinetoHorizontal) pathSeg).point);
                    }
                    break;
                case 'v':
                case 'V':
                    if (PathSegLinetoVertical.verifySegmentNumbers(numbers)) {
                        pathSeg = new PathSegLinetoVertical(type == 'V', numbers, previousSegment, currentPoint, size);
                        currentPoint.copyValue(((PathSegLinetoVertical) pathSeg).point);
                    }
                    break;
                case 'c':
                case 'C':
                    if (PathSegCurvetoCubic.verifySegmentNumbers(numbers)) {
                        // The end point, not a control point, becomes the new current point.
                        pathSeg = new PathSegCurvetoCubic(type == 'C', numbers, previousSegment, currentPoint, size);
                        currentPoint.copyValue(((PathSegCurvetoCubic) pathSeg).point);
                    }
                    break;
                case 's':
                case 'S':
                    if (PathSegCurvetoCubicSmooth.verifySegmentNumbers(numbers)) {
                        pathSeg = new PathSegCurvetoCubicSmooth(type == 'S', numbers, previousSegment, currentPoint, size);
                        currentPoint.copyValue(((PathSegCurvetoCubicSmooth) pathSeg).point);
                    }
                    break;
                case 'q':
                case 'Q':
                    if (PathSegCurvetoQuadratic.verifySegmentNumbers(numbers)) {
                        pathSeg = new PathSegCurvetoQuadratic(type == 'Q', numbers, previousSegment, currentPoint, size);
                        currentPoint.copyValue(((PathSegCurvetoQuadratic) pathSeg).point);
                    }
                    break;
                case 't':
                case 'T':
                    if (PathSegCurvetoQuadraticSmooth.verifySegmentNumbers(numbers)) {
                        pathSeg = new PathSegCurvetoQuadraticSmooth(type == 'T', numbers, previousSegment, currentPoint, size);
                        currentPoint.copyValue(((PathSegCurvetoQuadraticSmooth) pathSeg).point);
                    }
                    break;
                case 'a':
                case 'A':
                    // arcs are not supported
                    break;
                case 'z':
                case 'Z':
                    if (PathSegClosePath.verifySegmentNumbers(numbers)) {
                        // The current point is not moved after a close, so the next segment starts
                        // from the last end point.
                        pathSeg = new PathSegClosePath(type == 'Z', numbers, previousSegment, currentPoint, size);
                    }
                    break;
            }
        }

        return pathSeg;
    }

}
