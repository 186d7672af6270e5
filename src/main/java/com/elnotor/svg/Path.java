/*
 * Turns the SVG attributes of one shape into a fill colour, an opacity, a shadow flag and a list
 * of PathSeg objects. The constructor parses the three style strings and then calls parseData.
 * parseData splits the path string at each command letter and passes the letter and its numbers to
 * PathSegFactory. One Point, shared across the loop, holds the current position; the factory moves
 * it after every segment, so relative commands build on the segment before them.
 */
package com.elnotor.svg;

import android.graphics.Color;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;

public class Path {

    /**
     * '@' is no SVG command; it only matches the end marker that parseData appends.
     */
    protected static final String PATH_SEG_TYPE_PATTERN_STRING = "(M|m|L|l|H|h|V|v|C|c|S|s|Q|q|T|t|A|a|Z|z|@)";
    /**
     * Matches optionally signed decimals without exponents: "1.5.5" yields "1.5" and ".5", and
     * "-3-4" yields "-3" and "-4".
     */
    protected static final String PATH_SEG_NUMBERS_PATTERN_STRING = "([-+]?[0-9]*\\.?[0-9]+)";

    protected static final Pattern typePattern;
    protected static final Pattern numbersPattern;

    static {
        typePattern = Pattern.compile(PATH_SEG_TYPE_PATTERN_STRING);
        numbersPattern = Pattern.compile(PATH_SEG_NUMBERS_PATTERN_STRING);
    }

    private int fill;
    private float opacity;
    private boolean shadowEnabled;
    private List<PathSeg> segments;

    public Path(String fill, String opacity, String shadow, String data, Size size) {
        try {
            // On any exception, fill keeps its default 0.
            this.fill = Color.parseColor(fill);
        } catch (Exception e) {
        }

        this.opacity = Utils.parseFloat(opacity, 1f);

        // A missing attribute turns shadows on; any value other than "true" in any case, such as
        // "yes", turns them off.
        if (shadow != null) {
            try {
                shadowEnabled = Boolean.parseBoolean(shadow);
            } catch (NumberFormatException e) {
            }
        } else {
            shadowEnabled = true;
        }

        parseData(data, size);
    }

    public int getFill() {
        return fill;
    }

    public float getOpacity() {
        return opacity;
    }

    public boolean isShadowEnabled() {
        return shadowEnabled;
    }

    public List<PathSeg> getSegments() {
        return segments;
    }

    protected void parseData(final String data, Size size) {
        // Null or empty data leaves segments null; a null size gives an empty list, since the
        // factory then builds nothing.
        if (!StringUtils.isEmpty(data)) {
            segments = new ArrayList<PathSeg>();
            // trailing '@' marks the end of the last segment
            String markedData = String.format("%s@", data);
            Matcher typeMatcher = typePattern.matcher(markedData);
            Point currentPoint = new Point();
            PathSeg previousSeg = null;

            // beginPosition is the index of the command letter whose numbers are being collected,
            // -1 until the first letter; text before it is ignored.
            int beginPosition = -1, endPosition;
            while (typeMatcher.find()) {
                // For "M10 20L30 40@", the L at index 6 closes "10 20" into a move and the '@' at
                // 12 closes "30 40" into a line. Numbers a command does not read, as in "L1 2 3
                // 4", are dropped.
                if (beginPosition >= 0) {
                    endPosition = typeMatcher.start();
                    char type = markedData.charAt(beginPosition);

                    String numbersString = markedData.substring(beginPosition + 1, endPosition);
                    Matcher numbersMatcher = numbersPattern.matcher(numbersString);
                    List<String> numberStrings = new ArrayList<String>();
                    while (numbersMatcher.find()) {
                        numberStrings.add(numbersMatcher.group());
                    }
                    float[] numbers = new float[numberStrings.size()];
                    for (int i = 0; i < numberStrings.size(); ++i) {
                        numbers[i] = Utils.parseFloat(numberStrings.get(i), 0);
                    }

                    PathSeg pathSeg = PathSegFactory.newPathSeg(type, numbers, previousSeg, currentPoint, size);
                    if (pathSeg != null) {
                        segments.add(pathSeg);
                        previousSeg = pathSeg;
                    }
                    beginPosition = endPosition;
                } else {
                    beginPosition = typeMatcher.start();
                }
            }
        }
    }

}
