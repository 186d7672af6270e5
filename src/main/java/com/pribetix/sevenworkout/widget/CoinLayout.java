/*
 * LinearLayout painted with StyleManager's primary color. It stays in step by observing
 * StyleManager between attach and detach and recolors on attach and on each notification;
 * edit-mode previews skip the subscription.
 */
package com.pribetix.sevenworkout.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.LinearLayout;

import com.pribetix.sevenworkout.helper.StyleManager;

import java.util.Observable;
import java.util.Observer;

public class CoinLayout extends LinearLayout implements Observer {
    public CoinLayout(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public CoinLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public CoinLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CoinLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();

        if(!isInEditMode()) {
            StyleManager.getManager().addObserver(this);
            // Recoloring on attach covers changes missed while the layout was detached.
            updateColor();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();

        if(!isInEditMode()) {
            // Removing the observer on detach stops the shared manager from keeping this layout
            // alive.
            StyleManager.getManager().deleteObserver(this);
        }
    }

    @Override
    public void update(Observable observable, Object data) {
        // Only notifications from StyleManager trigger a recolor.
        if(observable == StyleManager.getManager()) {
            updateColor();
        }
    }

    /**
     * Every constructor calls this hook; it is empty here but protected, so a subclass can
     * override it.
     */
    protected void initialize(Context context, AttributeSet attrs, int defStyle) {

    }

    protected void updateColor() {
        setBackgroundColor(StyleManager.getManager().getPrimaryColor());
    }
}
