/*
 * Button whose background is a state list of shapes filled from StyleManager's colors: a dimmed
 * color when disabled, a pressed color while pressed, and the primary color otherwise. The corner
 * radius is read once from layout attributes. The background is rebuilt at construction, on every
 * attach, and whenever StyleManager notifies its observers; the button subscribes only while it is
 * attached to a window. Edit-mode previews skip all of this.
 */
package com.pribetix.sevenworkout.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.graphics.drawable.shapes.RoundRectShape;
import android.graphics.drawable.shapes.Shape;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.widget.Button;

import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.helper.StyleManager;

import java.util.Observable;
import java.util.Observer;

public class BackgroundButton extends Button implements Observer {
    /* The corner radius for creating a rounded rect background. */
    private int roundedCornerRadius;

    public BackgroundButton(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public BackgroundButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public BackgroundButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BackgroundButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Registering on attach and refreshing right away picks up any color change made while the
        // view was detached.
        if(!isInEditMode()) {
            StyleManager.getManager().addObserver(this);
            updateColor();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if(!isInEditMode()) {
            // Unregistering on detach keeps the shared StyleManager from holding a reference to
            // this view.
            StyleManager.getManager().deleteObserver(this);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        if(observable == StyleManager.getManager()) {
            updateColor();
        }
    }

    protected void initialize(Context context, AttributeSet attrs, int defStyle) {
        if(!isInEditMode()) {
            // Index 0 of RoundedCornersLayoutOptions holds the radius as a dimension converted to
            // pixels, defaulting to 0.
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornersLayoutOptions);
            roundedCornerRadius = array.getDimensionPixelSize(0, 0);
            array.recycle();

            updateColor();
        }
    }

    protected void updateColor() {
        Shape shape;
        if(roundedCornerRadius > 0) {
            // RoundRectShape takes an x and y radius for each of the four corners, hence eight
            // equal values; with a null inset the inner radii are not used.
            float[] radii = new float[8];
            for(int i = 0; i < radii.length; i++) {
                radii[i] = roundedCornerRadius;
            }
            shape = new RoundRectShape(radii, null, radii);
        } else {
            shape = new RectShape();
        }

        StateListDrawable stateDrawable = new StateListDrawable();
        ShapeDrawable drawable;

        drawable = new ShapeDrawable(shape);
        drawable.getPaint().setColor(StyleManager.getManager().getDisabledPrimaryColor());
        // StateListDrawable picks the first entry whose states match, so the disabled and pressed
        // entries must come before the wildcard, which matches anything.
        stateDrawable.addState(new int[]{-android.R.attr.state_enabled}, drawable);

        drawable = new ShapeDrawable(shape);
        drawable.getPaint().setColor(StyleManager.getManager().getPressedPrimaryColor());
        stateDrawable.addState(new int[]{android.R.attr.state_pressed}, drawable);

        drawable = new ShapeDrawable(shape);
        drawable.getPaint().setColor(StyleManager.getManager().getPrimaryColor());
        stateDrawable.addState(StateSet.WILD_CARD, drawable);

        // setBackground exists from API 16; older versions use the deprecated
        // setBackgroundDrawable.
        if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(stateDrawable);
        } else {
            setBackgroundDrawable(stateDrawable);
        }
        
        invalidate();
    }
}
