/*
 * Shows an SVG image driven by a Path: setPath applies its background fill, width-based aspect
 * ratio, alpha and source. startAnimation binds the path's prebuilt animator to this view, which
 * receives alpha, rotation, scale and custom translation values through its setters. The animating
 * flag keeps start and stop paired.
 */
package com.elnotor.wp;

import android.animation.ObjectAnimator;
import android.content.Context;
import android.util.AttributeSet;

import com.elnotor.svg.SVGImageView;
import com.elnotor.svg.Size;
import com.elnotor.utils.RatioViewBaseDimension;
import com.pribetix.sevenworkout.helper.StyleManager;

public class WPImageView extends SVGImageView {
    private Path path;
    private boolean animating;

    public WPImageView(Context context) {
        super(context);
    }

    public WPImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public WPImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public WPImageView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    @Override
    protected void updateColor() {
        super.updateColor();
        // Requires a non-null path; fill 0 gives a transparent background, any other value is
        // resolved through StyleManager.
        if (this.path.getFill() != 0) {
            this.setBackgroundColor(StyleManager.getManager().getColor(this.path.getFill()));
        } else {
            this.setBackgroundColor(this.getResources().getColor(android.R.color.transparent));
        }
    }

    public Path getPath() {
        return this.path;
    }

    public void setPath(Path path) {
        this.path = path;
        if (this.path != null) {
            this.updateColor();
            Size size = this.path.getSize();

            // Width is the base dimension, so a 200x100 size makes the height half the measured
            // width.
            this.updateRatio(Math.round(size.width), Math.round(size.height), RatioViewBaseDimension.Width);

            this.setAlpha(this.path.getAlpha());
            this.updateData(this.path.getSrc(), false);
        }
    }

    /**
     * Takes a fraction of the view's width, so 0.25 on a 200 px wide view moves it 50 px.
     */
    public void setCustomTranslationX(float translationX) {
        this.setTranslationX(this.getWidth() * translationX);
    }

    public void setCustomTranslationY(float translationY) {
        this.setTranslationY(this.getHeight() * translationY);
    }

    public void startAnimation() {
        if (this.path != null) {
            ObjectAnimator animator = this.path.getAnimator();
            // The flag stops a second start while running; the view becomes the animator's target
            // just before it starts.
            if (animator != null && !this.animating) {
                animator.setTarget(this);
                animator.start();
                this.animating = true;
            }
        }
    }

    public void stopAnimation() {
        if (this.path != null) {
            ObjectAnimator animator = this.path.getAnimator();
            if (animator != null && this.animating) {
                // Listeners are removed first so that cancel and end cannot notify them.
                animator.removeAllListeners();
                animator.cancel();
                animator.end();
                this.animating = false;
            }
        }
    }

}
