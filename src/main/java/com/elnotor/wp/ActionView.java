/*
 * Shows an Action as a ViewGroup that keeps a ratioX : ratioY aspect and holds one WPImageView per
 * Path. The constructors read the ratio, the base dimension and the source from XML attributes.
 * createAction then fetches the Action from WPCacheManager and rebuilds the children. onLayout
 * maps each path's origin and size from design units onto the measured size, then applies the
 * path's pivot and transforms to its child. The last child whose path fill equals the style's
 * original colour is tracked as the carpet and can be hidden; startAnimation and stopAnimation
 * forward to every WPImageView child.
 */
package com.elnotor.wp;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.elnotor.svg.Point;
import com.elnotor.svg.Size;
import com.elnotor.utils.RatioViewBaseDimension;
import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.helper.StyleManager;

public class ActionView extends ViewGroup {
    //<editor-fold desc="Tags">
    //<editor-fold desc="private">
    private int ratioX;
    private int ratioY;
    private RatioViewBaseDimension baseDimension;
    private int src;
    private boolean carpetHidden;
    /**
     * Taken from WPCacheManager; null when src is not positive.
     */
    private Action action;
    private WPImageView carpetImageView;
    //</editor-fold>
    //</editor-fold>

    //<editor-fold desc="Constructors">
    public ActionView(Context context){
        super(context);
        // With null attrs the styled defaults apply: a 1:1 ratio, Width as base and no source.
        parseAttributes(context, null, 0);
    }

    public ActionView(Context context, AttributeSet attrs){
        super(context, attrs);
        parseAttributes(context, attrs, 0);
    }

    public ActionView(Context context, AttributeSet attrs, int defStyle){
        super(context, attrs, defStyle);
        parseAttributes(context, attrs, defStyle);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public ActionView(Context context, AttributeSet attrs, int defStyleAttr,int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        parseAttributes(context, attrs, defStyleAttr);
    }
    //</editor-fold>

    //<editor-fold desc="Override methods">
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {	//Keeps the view at the configured ratioX : ratioY.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        if (!isInEditMode()) {//In edit mode the measured size is left as is.
            int newWidth = 0;
            int newHeight = 0;
            if (baseDimension == RatioViewBaseDimension.Width) {
                //Set fullWidth as view width, and then resize height to specified ratio.
                newWidth = getMeasuredWidth();
                // The division is in floats, so the result rounds: with ratio 3:2 and width 100 the
                // height is 67 (66.67).
                newHeight = Math.round((float) ratioY * newWidth / ratioX);
            } else {
                newHeight = getMeasuredHeight();
                // Example: ratio 3:2 with height 100 gives width 150.
                newWidth = Math.round((float) ratioX * newHeight / ratioY);
            }

            setMeasuredDimension(newWidth, newHeight);
        }
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        int childCount = getChildCount();
        // Children exist only when action is non-null, because createAction adds them only then,
        // so action.getSize() is available in this loop.
        int w = getMeasuredWidth();
        int h = getMeasuredHeight();

        for(int index = 0; index < childCount; index++) {
            View view = getChildAt(index);
            if(view instanceof WPImageView) {
                WPImageView imageView = (WPImageView)view;
                Path path = imageView.getPath();
                Point origin = path.getOrigin();
                Size size = path.getSize();
                // Design 200x100 in a 400x200 view: origin (50, 20) and size (40, 30) give x 100,
                // y 40, width 80, height 60.
                int x = Math.round(origin.x * w / action.getSize().width);
                int y = Math.round(origin.y * h / action.getSize().height);
                int width = Math.round(w * size.width / action.getSize().width);
                int height = Math.round(h * size.height / action.getSize().height);
                imageView.setPivotX(0.5f * width);
                imageView.setPivotY(0.5f * height);
                // Scale, rotation and translation are reset before each layout, so values from an
                // earlier pass do not remain when a transform type is absent.
                imageView.setScaleX(1.0f);
                imageView.setScaleY(1.0f);
                imageView.setRotation(0);
                imageView.setTranslationX(0);
                imageView.setTranslationY(0);
                imageView.layout(x, y, x + width, y + height);
                // The final pivot is the path's fraction of the child's size: pivotY -1 on a 60 px
                // tall child gives -60, above the child.
                imageView.setPivotX(path.getPivotX() * width);
                imageView.setPivotY(path.getPivotY() * height);
                // Transforms apply in list order, and a later transform of the same type replaces
                // an earlier one.
                for(Transform transform : path.getTransforms()) {
                    switch (transform.type) {
                        case ScaleX:
                            imageView.setScaleX(transform.value);
                            break;
                        case ScaleY:
                            imageView.setScaleY(transform.value);
                            break;
                        case Rotation:
                            imageView.setRotation(transform.value);
                            break;
                        case TranslateX:
                            // Stored translations are fractions of the design size, so multiplying
                            // by the view's width or height gives pixels.
                            imageView.setTranslationX(transform.value * w);
                            break;
                        case TranslateY:
                            imageView.setTranslationY(transform.value * h);
                            break;
                    }
                }
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Setter methods">
    public void setSrc(int src) {
        this.src = src;
        // A new src replaces every child view with ones built from the new action.
        createAction();
    }

    public void setBaseDimension(RatioViewBaseDimension baseDimension) {
        this.baseDimension = baseDimension;
        // Changing the base dimension requires a new measure pass for the ratio to take effect.
        this.requestLayout();
    }

    public void setCarpetHidden(boolean hidden) {
        // The flag is kept so that createAction applies it to a carpet found later; if a carpet
        // already exists it changes at once.
        this.carpetHidden = hidden;
        if(null != carpetImageView) {
            if(this.carpetHidden) {
                carpetImageView.setVisibility(GONE);
            } else {
                carpetImageView.setVisibility(VISIBLE);
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Animation Methods">
    public void startAnimation() {
        int count = getChildCount();
        for(int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if(view instanceof WPImageView) {
                WPImageView wpImageView = (WPImageView)view;
                wpImageView.startAnimation();
            }
        }
    }

    public void stopAnimation() {
        int count = getChildCount();
        for(int i = 0; i < count; i++) {
            View view = getChildAt(i);
            if(view instanceof WPImageView) {
                WPImageView wpImageView = (WPImageView)view;
                wpImageView.stopAnimation();
            }
        }
    }
    //</editor-fold>

    //<editor-fold desc="Creating Methods">
    protected void parseAttributes(Context context, AttributeSet attrs, int defStyle) {
        // In the layout editor nothing is read, so ratio and base stay unset; onMeasure skips its
        // work there as well.
        if (!isInEditMode()) {
            TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.RatioViewOptions);
            // Defaults give a 1:1 ratio and, through fromInteger(0), Width as base.
            this.ratioX = array.getInteger(0, 1);
            this.ratioY = array.getInteger(1, 1);
            int baseDimensionValue = array.getInteger(2, 0);
            this.baseDimension = RatioViewBaseDimension.fromInteger(baseDimensionValue);
            array.recycle();

            array = context.obtainStyledAttributes(attrs, R.styleable.ViewOptions);
            this.src = array.getResourceId(0, 0);
            array.recycle();

            this.carpetHidden = false;
            // Children that are scaled, rotated or translated past their laid-out rectangle are
            // then not clipped to it.
            setClipChildren(false);

            createAction();
        }
    }

    protected void createAction() {
        // Non-positive ids clear the action; the Action comes from WPCacheManager rather than
        // being parsed here.
        if(src > 0) {
            action = WPCacheManager.getManager().getAction(src);
        } else {
            action = null;
        }

        // Old children are removed whether or not an action exists, so clearing src leaves the
        // view empty.
        removeAllViews();
        if(null != action) {
            LayoutParams layoutParams;
            for(Path path : action.getPaths()) {
                WPImageView wpImageView = new WPImageView(getContext());
                wpImageView.setPath(path);
                // When several paths match, the last one becomes the carpet.
                if(path.getFill() == StyleManager.getManager().getOriginalColor()) {
                    carpetImageView = wpImageView;
                }
                // The 0x0 size plays no part in placement; onLayout computes each child's
                // rectangle from its path.
                layoutParams = new LayoutParams(0, 0);
                addView(wpImageView, layoutParams);
            }
            if(null != carpetImageView) {
                if(this.carpetHidden) {
                    carpetImageView.setVisibility(GONE);
                } else {
                    carpetImageView.setVisibility(VISIBLE);
                }
            }
        }
    }
    //</editor-fold>
}
