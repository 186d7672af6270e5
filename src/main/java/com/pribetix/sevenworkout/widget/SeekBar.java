/*
 * Draws a seek bar whose progress track and round thumb are plain shapes colored from
 * StyleManager, with sizes taken from XML attributes. The sizes are read once in the constructor.
 * The drawables are first built when the view attaches to a window and are rebuilt on every
 * StyleManager notification until detach.
 */
package com.pribetix.sevenworkout.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.graphics.drawable.shapes.RectShape;
import android.util.AttributeSet;

import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.helper.StyleManager;

import java.util.Observable;
import java.util.Observer;

public class SeekBar extends android.widget.SeekBar implements Observer {

    private int progressHeight;
    private int thumbSize;

    public SeekBar(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public SeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public SeekBar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (!isInEditMode()) {
            StyleManager.getManager().addObserver(this);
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
        if (observable == StyleManager.getManager()) {
            updateColor();
        }
    }

    protected void initialize(Context context, AttributeSet attrs, int defStyle) {
        if (!isInEditMode()) {
            TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.SeekBarOptions);

            // Sizes are read by position in SeekBarOptions and default to 0 pixels when absent.
            // updateColor depends on them, and it first runs on attach, after construction has set
            // them.
            progressHeight = typedArray.getDimensionPixelSize(0, 0);
            thumbSize = typedArray.getDimensionPixelSize(1, 0);

            typedArray.recycle();
        }
    }

    protected void updateColor() {
        if (!isInEditMode()) {
            StyleManager styleManager = StyleManager.getManager();

            ShapeDrawable progressDrawable = new ShapeDrawable(new RectShape());
            progressDrawable.getPaint().setColor(styleManager.getPressedPrimaryColor());
            // The track's intrinsic height is the configured progress height, and it uses the
            // pressed variant of the primary color. The thumb below uses the plain primary color.
            progressDrawable.setIntrinsicHeight(progressHeight);
            setProgressDrawable(progressDrawable);

            ShapeDrawable thumbDrawable = new ShapeDrawable(new OvalShape());
            thumbDrawable.getPaint().setColor(styleManager.getPrimaryColor());
            // Width and height both come from thumbSize, so the oval is drawn as a circle of that
            // diameter.
            thumbDrawable.setIntrinsicWidth(thumbSize);
            thumbDrawable.setIntrinsicHeight(thumbSize);
            setThumb(thumbDrawable);
        }
    }
}
