/*
 * Gives a weekday button a state-list background whose selected states follow the StyleManager
 * primary color, while the pressed and plain states use fixed app colors. The background is built
 * once at construction. While the button is attached to a window, it observes StyleManager and
 * rebuilds the background on each notification. On detach it stops observing.
 */
package com.pribetix.sevenworkout.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.StateListDrawable;
import android.graphics.drawable.shapes.RectShape;
import android.os.Build;
import android.util.AttributeSet;
import android.util.StateSet;
import android.widget.Button;

import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.helper.StyleManager;

import java.util.Observable;
import java.util.Observer;

public class DayButton extends Button implements Observer {

    private final String LOG_TAG = getClass().getCanonicalName();

    private StateListDrawable stateListDrawable;
    private ShapeDrawable pressedSelectedDrawable;
    private ShapeDrawable selectedDrawable;

    public DayButton(Context context) {
        super(context);
        initialize(context, null, 0);
    }

    public DayButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        initialize(context, attrs, 0);
    }

    public DayButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initialize(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public DayButton(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        initialize(context, attrs, defStyleAttr);
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        // Edit mode, used for layout previews in design tools, skips StyleManager entirely.
        // Calling updateColor here picks up any style change made while the button was detached.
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
        // Only notifications from the StyleManager singleton trigger a rebuild; any other
        // Observable is ignored.
        if (observable == StyleManager.getManager()) {
            updateColor();
        }
    }

    protected void initialize(Context context, AttributeSet attrs, int defStyle) {
        if (!isInEditMode()) {
            updateColor();
        }
    }

    /**
     * Each call builds all four state drawables from scratch, so a color change replaces the whole
     * background rather than patching it.
     */
    protected void updateColor() {
        stateListDrawable = new StateListDrawable();

        StyleManager styleManager = StyleManager.getManager();

        pressedSelectedDrawable = new ShapeDrawable(new RectShape());
        pressedSelectedDrawable.getPaint().setColor(styleManager.getPrimaryColor());
        // Makes the pressed-and-selected shape 60% opaque: 255 × 0.6 = 153.
        pressedSelectedDrawable.setAlpha(Math.round(255.0f * 0.6f));
        // StateListDrawable uses the first entry whose state set matches, so this combined entry
        // must come before the selected-only and pressed-only ones or it would never be chosen.
        // The wildcard entry goes last as the fallback.
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed, android.R.attr.state_selected}, pressedSelectedDrawable);

        selectedDrawable = new ShapeDrawable(new RectShape());
        selectedDrawable.getPaint().setColor(styleManager.getColor(styleManager.getPrimaryColor()));
        stateListDrawable.addState(new int[]{android.R.attr.state_selected}, selectedDrawable);

        ShapeDrawable pressedDrawable = new ShapeDrawable(new RectShape());
        pressedDrawable.getPaint().setColor(getResources().getColor(R.color.pressed_app_background));
        stateListDrawable.addState(new int[]{android.R.attr.state_pressed}, pressedDrawable);

        ShapeDrawable backgroundDrawable = new ShapeDrawable(new RectShape());
        backgroundDrawable.getPaint().setColor(getResources().getColor(R.color.app_background));
        stateListDrawable.addState(StateSet.WILD_CARD, backgroundDrawable);

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(stateListDrawable);
        } else {
            setBackgroundDrawable(stateListDrawable);
        }
        invalidate();
    }
}
