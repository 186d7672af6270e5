/*
 * A LinearLayout that clips its children to a rounded rectangle and, while attached to a window,
 * listens to the shared StyleManager so it can refresh its colors. Each constructor reads the
 * corner radius once through initialize. Attaching registers the view as an observer and refreshes
 * it right away, and detaching unregisters it. Color work is handed to a WeekHolder stored as the
 * view's tag.
 */
package com.pribetix.sevenworkout.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.helper.StyleManager;

import java.util.Observable;
import java.util.Observer;

public class WeekLayout extends LinearLayout implements Observer{
    /**
     * Corner radius in pixels; 0, which is the default and the value used in edit mode, turns
     * clipping off.
     */
    private int roundedCornerRadius;

    public WeekLayout(Context context) {
        super(context);
        initialize(context,null,0);
    }

    public WeekLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public WeekLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initialize(context, attrs, defStyleAttr);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public WeekLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs, defStyleAttr);
    }

    @Override
    protected void dispatchDraw(Canvas canvas)
    {
        if(roundedCornerRadius > 0){
            // The save is paired with the restore after drawing, and both use the same radius
            // test, so they stay balanced even when clipping fails.
            canvas.save();
            try {
                Path clipPath = new Path();
                // Rounds the current clip bounds rather than the view size; with a radius of 16,
                // each corner of that rectangle gets a 16px arc.
                Rect bounds = canvas.getClipBounds();
                RectF rect = new RectF(bounds.left, bounds.top, bounds.right, bounds.bottom);
                clipPath.addRoundRect(rect, roundedCornerRadius, roundedCornerRadius, Path.Direction.CW);
                clipPath.close();
                canvas.clipPath(clipPath);
            }catch (Exception e){
            }
        }

        super.dispatchDraw(canvas);

        if(roundedCornerRadius > 0){
            canvas.restore();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            StyleManager.getManager().addObserver(this);
            // Refreshes right away so changes made while the view was detached are picked up.
            updateColor();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (!isInEditMode()) {
            StyleManager.getManager().deleteObserver(this);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Ignores notifications from any other observable.
        if(observable == StyleManager.getManager())
        {
            updateColor();
        }
    }

    protected void initialize(Context context, AttributeSet attrs, int defStyleAttr){
        if (!isInEditMode()) {
            final TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RoundedCornersLayoutOptions);
            // Index 0 is the first attribute of the RoundedCornersLayoutOptions array.
            roundedCornerRadius = array.getDimensionPixelSize(0,0);
            array.recycle();
        }
    }

    protected void updateColor(){
        // Does nothing unless the tag is a WeekHolder.
        if (getTag() != null && getTag() instanceof WeekHolder) {
            WeekHolder holder = (WeekHolder) getTag();
            holder.updateColor();
        }
    }
}
