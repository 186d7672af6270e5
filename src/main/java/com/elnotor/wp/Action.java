/*
 * Reads an animation description from a raw XML resource and turns it into positioned paths and
 * keyframed animations. The constructor runs parseData once. In its pull-parser loop, a start tag
 * opens a Path or an Animation, later elements such as CompositeTransform or EasingDoubleKeyFrame
 * fill it in, and the matching end tag stores it. Geometry is kept in the design units given by
 * the ActionBase element, and translations are turned into fractions of the design width or
 * height. After parsing, each path gets the longest animation duration, the storyboard flags and
 * every animation, and then builds its animator.
 */
package com.elnotor.wp;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.util.Xml;

import com.elnotor.svg.Point;
import com.elnotor.svg.Size;
import com.elnotor.svg.Utils;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.commons.lang3.StringUtils;
import org.xmlpull.v1.XmlPullParser;

public class Action {
    //<editor-fold desc="Tags">
    //<editor-fold desc="private final">
    private final String LOG_TAG = this.getClass().getSimpleName();
    /**
     * Matches one signed decimal number; parseTime collects every such number in a colon-separated
     * time.
     */
    private static final String ACTION_TIME_PATTERN_STRING = "([-+]?[0-9]*\\.?[0-9]+)";
    private static final Pattern timePattern = Pattern.compile(ACTION_TIME_PATTERN_STRING);
    /**
     * Same number pattern, applied to each comma-separated Margin value in turn.
     */
    private static final String ACTION_MARGIN_PATTERN_STRING = "([-+]?[0-9]*\\.?[0-9]+)";
    private static final Pattern marginPattern = Pattern.compile(ACTION_MARGIN_PATTERN_STRING);
    //</editor-fold>

    //<editor-fold desc="private">
    private int src;
    /**
     * Design size read from ActionBase. Path positions and translations are measured against it,
     * so ActionBase must come before any path or transform element.
     */
    private Size size;
    private List<Path> paths;
    private List<Animation> animations;
    /**
     * Longest duration among all parsed animations, in milliseconds, computed once after parsing
     * ends.
     */
    private long animationDuration;
    /**
     * Set only from the Storyboard element and copied onto every path after parsing.
     */
    private boolean animationAutoreverse;
    private boolean animationRepeat;
    //</editor-fold>
    //</editor-fold>

    //<editor-fold desc="Getter methods">
    public int getSrc() {
        return src;
    }

    public Size getSize() {
        return size;
    }

    public List<Path> getPaths() {
        return paths;
    }
    //</editor-fold>

    //<editor-fold desc="Constructors">
    public Action(Context context, int src) {
        // All state is built here and no setters exist, so an Action does not change after
        // construction.
        parseData(context, src);
    }
    //</editor-fold>

    //<editor-fold desc="Parsing Methods">
    protected void parseData(Context context, int src) {
        //region Precondition
        if(null == context) {
            // A null context or a zero id returns before any field is set, so size, paths and
            // animations stay null.
            return;
        }
        if(0 == src) {
            return;
        }
        //endregion

        animationAutoreverse = false;
        animationRepeat = false;
        paths = new ArrayList<>();
        animations = new ArrayList<>();

        // try-with-resources closes the raw stream whether the loop ends normally or through the
        // catch below.
        try(InputStream rawActionStream = context.getResources().openRawResource(src)){

            XmlPullParser parser = Xml.newPullParser();
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_DOCDECL, true);
            // Namespace processing makes getNamespace return the URI that the path test below
            // searches for "paths".
            parser.setFeature(XmlPullParser.FEATURE_PROCESS_NAMESPACES, true);
            parser.setInput(rawActionStream, null);

            int eventType = parser.getEventType();
            // path and animation hold the element that is currently open. Each is set on its start
            // tag and cleared when its end tag stores it, so child elements attach to it.
            Path path = null;
            Animation animation = null;
            while(XmlPullParser.END_DOCUMENT != eventType) {
                switch(eventType){
                    case XmlPullParser.START_TAG: {
                        String name = parser.getName();
                        String namespace = parser.getNamespace();
                        if(StringUtils.equalsIgnoreCase(name, "ActionBase")) {
                            String h = parser.getAttributeValue(null, "DesignHeight");
                            String w = parser.getAttributeValue(null, "DesignWidth");
                            // Example: DesignWidth 200 and DesignHeight 100 give the design space
                            // that later Width, Height, Margin and translations are read in.
                            size = new Size(Utils.parseInt(w, 1), Utils.parseInt(h, 1));
                        } else if(StringUtils.equalsIgnoreCase(name, "Storyboard")) {
                            String s = parser.getAttributeValue(null, "AutoReverse");
                            // Only AutoReverse "True" and RepeatBehavior "Forever", in any case,
                            // switch the flags on; a value such as "3x" leaves repeat off.
                            animationAutoreverse = StringUtils.isNotEmpty(s)
                                    && StringUtils.equalsIgnoreCase(s, "True");
                            s = parser.getAttributeValue(null, "RepeatBehavior");
                            animationRepeat = StringUtils.isNotEmpty(s)
                                    && StringUtils.equalsIgnoreCase(s, "Forever");
                        } else if(StringUtils.containsIgnoreCase(name, "DoubleAnimation")) {
                            String targetProperty = parser.getAttributeValue(null, "Storyboard.TargetProperty");
                            String targetName = parser.getAttributeValue(null, "Storyboard.TargetName");
                            animation = new Animation(targetName, targetProperty);
                            // Only a plain DoubleAnimation reads Duration, From and To. From
                            // becomes the keyframe at time 0 and To the keyframe at the duration,
                            // so Duration "0:0:0.5" with To "90" adds (500, 90). A zero or missing
                            // duration adds no keyframe.
                            if(StringUtils.equalsIgnoreCase(name, "DoubleAnimation")) {
                                String s = parser.getAttributeValue(null, "Duration");
                                long duration = parseTime(s);
                                if(duration > 0) {
                                    s = parser.getAttributeValue(null, "From");
                                    if(StringUtils.isNotEmpty(s)){
                                        float value = Utils.parseFloat(s, 0f);
                                        value = correctValue(value, animation);
                                        animation.addKeyframe(0, value);
                                    }
                                    s = parser.getAttributeValue(null, "To");
                                    if(StringUtils.isNotEmpty(s)) {
                                        float value = Utils.parseFloat(s, 0f);
                                        value = correctValue(value, animation);
                                        animation.addKeyframe(duration, value);
                                    }
                                }
                            }
                        } else if(StringUtils.equalsIgnoreCase(name, "EasingDoubleKeyFrame")) {
                            // A keyframe outside an open animation is ignored, and it is added
                            // only when both KeyTime and Value are present.
                            if(null != animation) {
                                String keyTimeStr = parser.getAttributeValue(null, "KeyTime");
                                String valueStr = parser.getAttributeValue(null, "Value");
                                if(StringUtils.isNotEmpty(keyTimeStr)
                                        && StringUtils.isNotEmpty(valueStr)) {
                                    long keyTime = parseTime(keyTimeStr);
                                    float value = Utils.parseFloat(valueStr, 0f);
                                    value = correctValue(value, animation);
                                    animation.addKeyframe(keyTime, value);
                                }
                            }
                        } else if( StringUtils.equalsIgnoreCase(name, "Rectangle")
                                || ( !StringUtils.containsIgnoreCase(name, "Transform")
                                && StringUtils.containsIgnoreCase(namespace, "paths"))) {
                            Path.Type pathType;
                            if(StringUtils.equalsIgnoreCase(name, "Rectangle")) {
                                pathType = Path.Type.Rectangle;
                            } else {
                                pathType = Path.Type.SVG;
                            }
                            path = new Path(pathType, parser.getAttributeValue(null, "Name"));
                            String s = parser.getAttributeValue(null, "Width");
                            float w = Utils.parseFloat(s, size.width);
                            s = parser.getAttributeValue(null, "Height");
                            float h = Utils.parseFloat(s, size.height);
                            float x = 0;
                            float y = 0;
                            float l = 0;
                            float t = 0;
                            float r = 0;
                            float b = 0;
                            s = parser.getAttributeValue(null, "Margin");
                            if(StringUtils.isNotEmpty(s)) {
                                // Numbers are taken as left, top, right, bottom. "10,20,30,40"
                                // gives l 10, t 20, r 30, b 40; a fifth number is ignored, and a
                                // lone "10" sets only the left margin.
                                Matcher matcher = marginPattern.matcher(s);
                                int index = 0;
                                while(matcher.find()) {
                                    float margin = Utils.parseFloat(matcher.group(), 0f);
                                    if(0 == index) {
                                        l = margin;
                                    } else if (1 == index) {
                                        t = margin;
                                    } else if (2 == index) {
                                        r = margin;
                                    } else if (3 == index) {
                                        b = margin;
                                    }
                                    index++;
                                }
                            }
                            s = parser.getAttributeValue(null, "HorizontalAlignment");
                            if(StringUtils.equalsIgnoreCase(s, "Right")) {
                                // Right alignment counts from the right edge: design width 200, w
                                // 40 and r 10 give x 150. Any other value, or none, puts x at the
                                // left margin.
                                x = size.width - w - r;
                            } else { //Left
                                x = l;
                            }
                            // Without a Width the path stretches between its left and right margins.
                            if(StringUtils.isEmpty(parser.getAttributeValue(null, "Width"))) {
                                // x above was already computed from the earlier w. Design width
                                // 200 with margins l 10 and r 30 gives w 160.
                                w = size.width - (l + r);
                            }
                            s = parser.getAttributeValue(null, "VerticalAlignment");
                            if(StringUtils.equalsIgnoreCase(s, "Bottom")) {
                                y = size.height - h - b;
                            } else if(StringUtils.equalsIgnoreCase(s, "Center")) {
                                // Center shifts by half the gap between the top and bottom
                                // margins: design height 100, h 20, t 10 and b 0 give y 45.
                                y = (size.height - h + t - b) / 2f;
                            } else { //Top
                                y = t;
                            }
                            path.setOrigin(new Point(x, y));
                            path.setSize(new Size(w, h));

                            // Pivots are fractions of the path's own size, with 0.5 meaning the
                            // centre; ActionView multiplies them by the laid-out width and height.
                            float pivotX = .5f;
                            float pivotY = .5f;
                            //RenderTransformOrigin="0.50,-1.00"
                            s = parser.getAttributeValue(null, "RenderTransformOrigin");
                            if(StringUtils.isNotEmpty(s)){
                                // split drops empty tokens, so a value holding only one number
                                // sets only pivotX.
                                String[] para = StringUtils.split(s, ',');
                                if(para.length >= 1) {
                                    pivotX = Utils.parseFloat(para[0], .5f);
                                }
                                if(para.length >= 2) {
                                    pivotY = Utils.parseFloat(para[1], .5f);
                                }
                            }
                            path.setPivotX(pivotX);
                            path.setPivotY(pivotY);

                            if(Path.Type.Rectangle == pathType) {
                                s = parser.getAttributeValue(null, "Fill");
                                // Color.parseColor throws on a missing or unknown colour, and the
                                // catch below then ends parsing.
                                path.setFill(Color.parseColor(s));
                            } else {
                                Resources resources = context.getResources();
                                String package_name = context.getPackageName();
                                // The SVG image is looked up as a raw resource named after the
                                // element's local name. getIdentifier returns 0 when no such
                                // resource exists.
                                int svg_src = resources.getIdentifier(
                                        name,
                                        "raw",
                                        package_name);
                                path.setSrc(svg_src);
                                s = parser.getAttributeValue(null, "Opacity");
                                float opacity = Utils.parseFloat(s, 1f);
                                path.setAlpha(opacity);
                            }
                        } else if( (StringUtils.equalsIgnoreCase(name, "CompositeTransform"))
                                && (null != path)) {
                            String s = parser.getAttributeValue(null, "Rotation");
                            if(StringUtils.isNotEmpty(s)) {
                                // Rotation is stored as given, and ScaleX and ScaleY below are
                                // factors that ActionView applies directly.
                                Transform transform = new Transform(Transform.Type.Rotation, Utils.parseFloat(s, 0f));
                                path.addTransform(transform);
                            }
                            s = parser.getAttributeValue(null, "TranslateX");
                            if(StringUtils.isNotEmpty(s)) {
                                float value = Utils.parseFloat(s, 0f);
                                // Translations become fractions of the design size so that
                                // ActionView can scale them to any view. TranslateX 50 with design
                                // width 200 stores 0.25, which becomes 100 px in a 400 px wide
                                // view.
                                value = value / size.width;
                                Transform transform = new Transform(Transform.Type.TranslateX, value);
                                path.addTransform(transform);
                            }
                            s = parser.getAttributeValue(null, "TranslateY");
                            if(StringUtils.isNotEmpty(s)) {
                                float value = Utils.parseFloat(s, 0f);
                                value = value / size.height;
                                Transform transform = new Transform(Transform.Type.TranslateY, value);
                                path.addTransform(transform);
                            }
                            s = parser.getAttributeValue(null, "ScaleX");
                            if(StringUtils.isNotEmpty(s)) {
                                float value = Utils.parseFloat(s, 0f);
                                Transform transform = new Transform(Transform.Type.ScaleX, value);
                                path.addTransform(transform);
                            }
                            s = parser.getAttributeValue(null, "ScaleY");
                            if(StringUtils.isNotEmpty(s)) {
                                float value = Utils.parseFloat(s, 0f);
                                Transform transform = new Transform(Transform.Type.ScaleY, value);
                                path.addTransform(transform);
                            }
                        }
                    }
                    break;
                    case XmlPullParser.END_TAG: {
                        String name = parser.getName();
                        String namespace = parser.getNamespace();
                        // Any end tag containing DoubleAnimation stores the open animation. An
                        // animation whose end tag is never reached, for example after an
                        // exception, is not kept.
                        if(StringUtils.containsIgnoreCase(name, "DoubleAnimation")) {
                            if(null != animation) {
                                animations.add(animation);
                                animation = null;
                            }
                        } else if((StringUtils.equalsIgnoreCase(name, "Rectangle"))
                                || ( !StringUtils.containsIgnoreCase(name, "Transform")
                                && StringUtils.containsIgnoreCase(namespace, "paths"))) {
                            if(null != path) {
                                // The path is stored only at its end tag, after any nested
                                // CompositeTransform has been added to it.
                                paths.add(path);
                                path = null;
                            }
                        }
                    }
                    break;
                }//END switch
                eventType = parser.next();
            }//END while
        } catch(Exception e) {
            // Parsing stops at the first error; whatever was read so far is kept.
        }

        // Runs even after a parse error, over whatever was collected. The longest animation sets
        // the shared duration, truncated from float to long.
        animationDuration = 0;
        for(Animation animation : animations) {
            if(animationDuration < animation.getDuration()) {
                animationDuration = (long)animation.getDuration();
            }
        }
        //Map to path
        for(Path path : paths) {
            path.setAnimationDuration(animationDuration);
            path.setAnimationAutoreverse(animationAutoreverse);
            path.setAnimationRepeat(animationRepeat);
            for(Animation animation : animations) {
                path.addAnimation(animation);
            }
        }
        //Create ValueAnimator for each path
        for(Path path : paths) {
            // Animators are built in a separate pass, after each path already holds its duration,
            // its flags and the full animation list.
            path.createAnimator();
        }
    }

    /**
     * Translation keyframes are divided by the design size, just as CompositeTransform values are,
     * so TranslateX 100 with design width 200 becomes 0.5. Rotation, scale, opacity and None
     * values pass through unchanged.
     */
    protected float correctValue(float v, Animation animation) {
        Animation.Type type = animation.getType();
        if(Animation.Type.TranslateX == type) {
            v = v / size.width;
        } else if (Animation.Type.TranslateY == type) {
            v = v / size.height;
        }
        return v;
    }

    /**
     * Reads the numbers from right to left as seconds, minutes and hours, each worth 60 times the
     * one before, and returns milliseconds. "1:30" gives 30000 + 60000 = 90000. Null, empty or
     * number-free input gives 0.
     */
    protected long parseTime(String s) {
        if(StringUtils.isEmpty(s)) {
            return 0;
        }

        //13:55:10.500 equivalent to 50110500 ms
        Matcher matcher = timePattern.matcher(s);
        List<String> timeStrings = new ArrayList<>();
        while(matcher.find()) {
            timeStrings.add(matcher.group());
        }
        long result = 0;
        long factor = 1;
        for (int i = timeStrings.size() - 1; i >= 0; i--) {
            String timeString = timeStrings.get(i);
            float time = Utils.parseFloat(timeString, 0f);
            time = time * factor * 1000; //milliseconds
            // The running sum is truncated to whole milliseconds at each step.
            result = (long) (result + time);
            factor *= 60;
        }
        return result;
    }
    //</editor-fold>
}
