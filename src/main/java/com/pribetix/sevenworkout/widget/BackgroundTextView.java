/*
 * TextView whose background color follows StyleManager's primary color. It subscribes to
 * StyleManager while attached to a window, recolors on attach and on each notification from that
 * manager, and unsubscribes on detach; edit-mode previews skip both steps.
 */
package com.pribetix.sevenworkout.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.pribetix.sevenworkout.helper.StyleManager;

import java.util.Observable;
import java.util.Observer;

public class BackgroundTextView extends TextView implements Observer {
    public BackgroundTextView(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public BackgroundTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public BackgroundTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public BackgroundTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        // Recoloring on attach catches changes made while the view was not observing.
        if(!isInEditMode()) {
            StyleManager.getManager().addObserver(this);
            updateColor();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if(!isInEditMode()) {
            StyleManager.getManager().deleteObserver(this);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Notifications from any other Observable are ignored.
        if(observable == StyleManager.getManager()) {
            updateColor();
        }
    }

    /**
     * Every constructor calls this and it is empty here; because it is protected, a subclass can
     * override it.
     */
    protected void initialize(Context context, AttributeSet attrs, int defStyle) {

    }

    protected void updateColor() {
        // Sets a plain color, so the view has no pressed or disabled variants.
        setBackgroundColor(StyleManager.getManager().getPrimaryColor());
    }
}
