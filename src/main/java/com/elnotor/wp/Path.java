/*
 * Keeps one drawable path's static look (fill, alpha, source, origin, size, pivot) together with
 * its transforms and keyframe animations, and builds one ObjectAnimator from them. Callers set the
 * duration, repeat and autoreverse flags first, then add transforms and animations, then call
 * createAnimator; the animator has no target until a view claims it. addAnimation turns absolute
 * keytimes into fractions of the duration and pads both ends. For padding it uses getInitialValue,
 * which reads the alpha field and the transform list. createAnimator maps each animation type to a
 * property name and pairs keytimes with values index by index into keyframes.
 */
package com.elnotor.wp;

import android.animation.Keyframe;
import android.animation.ObjectAnimator;
import android.animation.PropertyValuesHolder;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

import com.elnotor.svg.Point;
import com.elnotor.svg.Size;

import java.util.ArrayList;
import java.util.List;

import org.apache.commons.lang3.StringUtils;

public class Path {
    public enum Type {
        None,
        Rectangle,
        SVG
    }

    private Type type;
    private String name;
    /**
     * Fill 0 means no fill; other values are looked up as a color by the view.
     */
    private int fill;
    private float alpha;
    private int src;
    private Point origin;
    private Size size;
    private List<Transform> transforms;
    private float pivotX;
    private float pivotY;
    private List<Animation> animations;
    private long animationDuration;
    private boolean animationRepeat;
    private boolean animationAutoreverse;

    private ObjectAnimator animator;

    /**
     * Defaults give full opacity, a 1x1 size at the origin and a centered pivot; the two lists
     * start empty so the add methods never see null.
     */
    public Path(Type type, String name) {
        this.type = type;
        this.name = name;
        this.alpha = 1.0f;
        this.origin = new Point(0, 0);
        this.size = new Size(1, 1);
        this.pivotX = 0.5f;
        this.pivotY = 0.5f;
        this.transforms = new ArrayList<Transform>();
        this.animations = new ArrayList<Animation>();
    }

    public void setSrc(int src) {
        this.src = src;
    }
    public void setFill(int fill) {
        this.fill = fill;
    }
    public void setAlpha(float alpha) {
        this.alpha = alpha;
    }
    public void setOrigin(Point origin) {
        this.origin = origin;
    }
    public void setSize(Size size) {
        this.size = size;
    }
    public void setPivotX(float pivotX) {
        this.pivotX = pivotX;
    }
    public void setPivotY(float pivotY) {
        this.pivotY = pivotY;
    }
    /**
     * Must be set before addAnimation, because each keytime is divided by this value; with the
     * default 0 the resulting fractions are not finite.
     */
    public void setAnimationDuration(long animationDuration) {
        this.animationDuration = animationDuration;
    }
    public void setAnimationRepeat(boolean animationRepeat) {
        this.animationRepeat = animationRepeat;
    }

    public void setAnimationAutoreverse(boolean animationAutoreverse) {
        this.animationAutoreverse = animationAutoreverse;
    }
    public int getSrc() {
        return this.src;
    }
    public int getFill() {
        return this.fill;
    }
    public float getAlpha() {
        return this.alpha;
    }
    public Point getOrigin() {
        return this.origin;
    }
    public Size getSize() {
        return this.size;
    }
    public float getPivotX() {
        return this.pivotX;
    }
    public float getPivotY() {
        return this.pivotY;
    }
    public List<Transform> getTransforms() {
        return this.transforms;
    }
    public ObjectAnimator getAnimator() {
        return this.animator;
    }

    public void addTransform(Transform transform) {
        this.transforms.add(transform);
    }

    /**
     * Only animations whose target name matches this path's name, ignoring case, and which have at
     * least one keytime are kept; all others are dropped silently. Example with duration 1000 and
     * keytimes 200 and 600: fractions become 0.2 and 0.6, a 0 is prepended with the initial value,
     * and a 1 is appended, giving 0, 0.2, 0.6, 1.
     */
    public void addAnimation(Animation animation) {
        if (StringUtils.equalsIgnoreCase(this.name, animation.getTargetName()) &&
                animation.getKeytimes().size() != 0) {
            List<Float> keytimeFractions = new ArrayList<Float>(animation.getKeytimes().size());
            for (float keytime : animation.getKeytimes()) {
                keytimeFractions.add(keytime / this.animationDuration);
            }
            List<Float> values = animation.getValues();
            Animation.Type animationType = animation.getType();

            // The raw first keytime, not its fraction, is tested, so a start after time 0 gets a
            // leading keyframe at fraction 0 holding the property's resting value.
            if (animation.getKeytimes().get(0) > 0) {
                keytimeFractions.add(0, 0f);
                float initialValue = getInitialValue(animationType);
                values.add(0, initialValue);
            }

            float lastKeytime = animation.getKeytimes().get(animation.getKeytimes().size() - 1);
            if (lastKeytime < this.animationDuration) {
                // With autoreverse the last value is held until the end, so the reversed pass
                // starts from it; without it the track returns to the initial value, so a
                // restarted loop ends where it begins.
                if (this.animationAutoreverse) {
                    keytimeFractions.add(1f);
                    values.add(values.get(values.size() - 1));
                } else {
                    keytimeFractions.add(1f);
                    values.add(getInitialValue(animationType));
                }
            }

            // The keytimes are replaced by fractions here, so calling addAnimation twice with the
            // same object would divide them again.
            animation.setKeytimes(keytimeFractions);
            this.animations.add(animation);
        }
    }

    /**
     * Call only after every addAnimation, since it reads the list once; getAnimator returns null
     * until this runs.
     */
    public void createAnimator() {
        List<PropertyValuesHolder> valuesHolders = new ArrayList<PropertyValuesHolder>();
        for (int h = 0; h < this.animations.size(); h++) {
            Animation animation = this.animations.get(h);
            Animation.Type animationType = animation.getType();

            String propertyName = null;
            // Types with no case here leave propertyName null and are skipped, adding no holder.
            switch (animationType) {
                case Opacity:
                    propertyName = "alpha";
                    break;
                case TranslateX:
                    // These names are resolved against the target's setters, so the view must
                    // expose setCustomTranslationX and setCustomTranslationY.
                    propertyName = "customTranslationX";
                    break;
                case TranslateY:
                    propertyName = "customTranslationY";
                    break;
                case Rotation:
                    propertyName = "rotation";
                    break;
                case ScaleX:
                    propertyName = "scaleX";
                    break;
                case ScaleY:
                    propertyName = "scaleY";
                    break;
            }

            if (propertyName != null) {
                int keytimesCount = animation.getKeytimes().size();
                Keyframe[] keyframes = new Keyframe[keytimesCount];
                for (int i = 0; i < keytimesCount; i++) {
                    // Keytimes and values are read at the same index, so both lists must have the
                    // same length after padding.
                    keyframes[i] = Keyframe.ofFloat(animation.getKeytimes().get(i), animation.getValues().get(i));
                }
                PropertyValuesHolder valuesHolder = PropertyValuesHolder.ofKeyframe(propertyName, keyframes);
                valuesHolders.add(valuesHolder);
            }
        }

        // The target is null here; WPImageView.startAnimation sets it before starting.
        this.animator = ObjectAnimator.ofPropertyValuesHolder(null, valuesHolders.toArray(new PropertyValuesHolder[0]));
        this.animator.setDuration(this.animationDuration);
        // Without repeat the count is 0, so the animation plays once.
        this.animator.setRepeatCount(this.animationRepeat ? ValueAnimator.INFINITE : 0);
        this.animator.setRepeatMode(this.animationAutoreverse ? ValueAnimator.REVERSE : ValueAnimator.RESTART);
        // A linear interpolator keeps keyframe fractions proportional to elapsed time, so 0.2 of a
        // 1000 ms duration is reached at 200 ms.
        this.animator.setInterpolator(new LinearInterpolator());
    }

    /**
     * Opacity starts from the alpha field. Scale types default to 1, and rotation and translation
     * default to 0. If the transform list holds that kind, its value is used instead, and the loop
     * keeps the last match. Any other type returns 0.
     */
    protected float getInitialValue(Animation.Type animationType) {
        float initialValue = 0f;
        if (animationType == Animation.Type.Opacity) {
            initialValue = this.alpha;
        } else {
            Transform.Type transformType = Transform.Type.None;
            switch (animationType) {
                case ScaleX:
                    transformType = Transform.Type.ScaleX;
                    initialValue = 1f;
                    break;

                case ScaleY:
                    transformType = Transform.Type.ScaleY;
                    initialValue = 1f;
                    break;

                case Rotation:
                    transformType = Transform.Type.Rotation;
                    initialValue = 0f;
                    break;

                case TranslateX:
                    transformType = Transform.Type.TranslateX;
                    initialValue = 0f;
                    break;

                case TranslateY:
                    transformType = Transform.Type.TranslateY;
                    initialValue = 0f;
                    break;

                default:
                    return 0f;
            }

            for (Transform transform : this.transforms) {
                if (transform.type == transformType) {
                    initialValue = transform.value;
                }
            }
        }
        return initialValue;
    }
}
