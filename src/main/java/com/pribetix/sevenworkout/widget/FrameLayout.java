/*
 * Makes a frame layout force its own measured size to an aspect ratio read from XML attributes.
 * One side comes from normal measurement and the other is computed from it.
 */
package com.pribetix.sevenworkout.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;

import com.elnotor.utils.RatioViewBaseDimension;
import com.pribetix.sevenworkout.R;

public class FrameLayout extends android.widget.FrameLayout {

    protected RatioViewBaseDimension baseDimension;
    protected int ratioX, ratioY;

    public FrameLayout(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public FrameLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public FrameLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public FrameLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs, defStyleAttr);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Children are measured here with the original specs; setMeasuredDimension afterwards
        // changes only this view's own size.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);

        if (!isInEditMode()) {
            int width, height;
            // With width as the base and a 16:9 ratio, a measured width of 320 gives a height of
            // round(9 × 320 / 16) = 180. Otherwise height is the base and width is derived the
            // same way.
            if (baseDimension == RatioViewBaseDimension.Width) {
                width = getMeasuredWidth();
                height = Math.round((float) ratioY * width / ratioX);
            } else {
                height = getMeasuredHeight();
                width = Math.round((float) ratioX * height / ratioY);
            }
            setMeasuredDimension(width, height);
        }
    }

    protected void initialize(Context context, AttributeSet attrs, int defStyle) {
        if (!isInEditMode()) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RatioViewOptions);

            // Attributes are read by position in RatioViewOptions. Missing ratio values default to
            // 1, so an unconfigured view comes out square. The base dimension defaults to code 0.
            ratioX = typedArray.getInteger(0, 1);
            ratioY = typedArray.getInteger(1, 1);
            int dimensionValue = typedArray.getInteger(2, 0);
            baseDimension = RatioViewBaseDimension.fromInteger(dimensionValue);

            typedArray.recycle();
        }
    }
}
