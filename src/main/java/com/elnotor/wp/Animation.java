/*
 * Holds one animated property: a target name, a Type taken from the property string, and keyframes
 * kept as two parallel lists of times and values. Action builds it while parsing and adds
 * keyframes in milliseconds, and duration follows the largest keytime added.
 */
package com.elnotor.wp;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Animation {
    //<editor-fold desc="Tags">
    //<editor-fold desc="Public Enumerators">
    public enum Type {
        None,
        ScaleX,
        ScaleY,
        Rotation,
        TranslateX,
        TranslateY,
        Opacity
    }
    //</editor-fold>

    //<editor-fold desc="private">
    private String targetName;
    private Type type;
    /**
     * Largest keytime added so far, in milliseconds, unless setDuration has set it since.
     */
    private float duration;
    private List<Float> keytimes;
    private List<Float> values;
    //</editor-fold>
    //</editor-fold>

    //<editor-fold desc="Getter methods">
    public String getTargetName() {
        return targetName;
    }

    public Type getType() {
        return this.type;
    }

    public void setDuration(long duration) {
        // Overrides the value derived from keyframes and may set it below the last keytime.
        this.duration = duration;
    }

    public float getDuration() {
        return duration;
    }

    public List<Float> getKeytimes() {
        return keytimes;
    }

    /**
     * Callers must keep keytimes and values the same length; addKeyframe always appends to both
     * together.
     */
    public void setKeytimes(List<Float> keytimes) {
        this.keytimes = keytimes;
    }

    public List<Float> getValues() {
        return values;
    }

    public void setValues(List<Float> values) {
        this.values = values;
    }
    //</editor-fold>

    //<editor-fold desc="Constructors">
    public Animation(String targetName, String targetProperty) {
        this.targetName = targetName;
        // Matching is a case-insensitive substring test. A non-empty property that matches none of
        // these gives None too.
        if(StringUtils.isEmpty(targetProperty)) {
            this.type = Type.None;
        } else if(StringUtils.containsIgnoreCase(targetProperty, "ScaleX")) {
            this.type = Type.ScaleX;
        } else if(StringUtils.containsIgnoreCase(targetProperty, "ScaleY")) {
            this.type = Type.ScaleY;
        } else if(StringUtils.containsIgnoreCase(targetProperty, "Rotation")) {
            this.type = Type.Rotation;
        } else if(StringUtils.containsIgnoreCase(targetProperty, "TranslateX")) {
            this.type = Type.TranslateX;
        } else if(StringUtils.containsIgnoreCase(targetProperty, "TranslateY")) {
            this.type = Type.TranslateY;
        } else if(StringUtils.containsIgnoreCase(targetProperty, "Opacity")) {
            this.type = Type.Opacity;
        } else {
            this.type = Type.None;
        }

        this.duration = 0;
        this.keytimes = new ArrayList<>();
        this.values = new ArrayList<>();
    }
    //</editor-fold>

    //<editor-fold desc="Public methods">
    public void addKeyframe(float keytime, float value) {
        // Negative keytimes are dropped. Keyframes are not sorted and stay in the order added: (0,
        // 1) then (500, 2) gives duration 500.
        if(keytime < 0) {
            return;
        }

        if(keytime > duration) {
            this.duration = keytime;
        }
        keytimes.add(keytime);
        values.add(value);
    }
    //</editor-fold>
}
