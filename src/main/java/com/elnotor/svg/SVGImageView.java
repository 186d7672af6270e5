/*
 * An ImageView that displays an SVGDrawable and sizes itself to a fixed ratioX:ratioY aspect along
 * a chosen base dimension, reserving extra room for a shadow's offset and blur. During
 * construction, initialize reads the ratio and shadow attributes and hands the source id and
 * shadow flag to updateData, which builds the drawable. While attached, the view observes
 * StyleManager and redraws on each notification, since the drawable looks up fill colors at draw
 * time. Edit mode skips all of this and behaves as a plain ImageView.
 */
package com.elnotor.svg;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.elnotor.utils.RatioViewBaseDimension;
import com.pribetix.sevenworkout.R;
import com.pribetix.sevenworkout.helper.StyleManager;

import java.util.Observable;
import java.util.Observer;

public class SVGImageView extends ImageView implements Observer {

	protected int src;
	protected boolean zDepth;
	protected int zDepthColor;
	protected int zDepthXOffset;
	protected int zDepthYOffset;
	protected int zDepthBlurRadius;
	protected int ratioX;
	protected int ratioY;
	protected RatioViewBaseDimension baseDimension;
	protected SVGDrawable svgDrawable;

	public SVGImageView(Context context) {
		super(context);
		initialize(context, null, 0);
	}

	public SVGImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initialize(context, attrs, 0);
	}

	public SVGImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initialize(context, attrs, defStyle);
	}

	@TargetApi(Build.VERSION_CODES.LOLLIPOP)
	public SVGImageView(Context context, AttributeSet attrs, int defStyle,
			int defStyleRes) {
		super(context, attrs, defStyle, defStyleRes);
		initialize(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		// The ratio is applied to the area without shadow space, which is then added back; e.g.
		// base width, measured 110, x offset 4 and blur 6 give 100 wide, ratio 2:1 gives 50 high,
		// and with y offset 4 the final size is 110 by 60.
		if (isInEditMode() == false) {
			int width;
			int height;

			if (baseDimension == RatioViewBaseDimension.Width) {
				width = getMeasuredWidth();
				if (zDepthXOffset > 0) {
					width = width - (zDepthXOffset + zDepthBlurRadius);
				}
				height = Math.round((float) ratioY * width / ratioX);
			} else {
				height = getMeasuredHeight();
				if (zDepthYOffset > 0) {
					height = height - (zDepthYOffset + zDepthBlurRadius);
				}
				width = Math.round((float) ratioX * height / ratioY);
			}

			if (zDepthXOffset > 0) {
				width = width + (zDepthXOffset + zDepthBlurRadius);
			}
			if (zDepthYOffset > 0) {
				height = height + (zDepthYOffset + zDepthBlurRadius);
			}

			setMeasuredDimension(width, height);
		}
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right,
			int bottom) {
		super.onLayout(changed, left, top, right, bottom);
	}

	// Observer
	@Override
	public void update(Observable observable, Object data) {
		// Only StyleManager's own notifications trigger a redraw.
		if (observable == StyleManager.getManager()) {
			updateColor();
		}
	}

	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		if (isInEditMode() == false) {
			// Registered only while attached and removed on detach, so the manager stops notifying
			// a view that left the window; updateColor picks up changes made while detached.
			StyleManager.getManager().addObserver(this);
			updateColor();
		}
	}

	@Override
	protected void onDetachedFromWindow() {
		super.onDetachedFromWindow();
		if (isInEditMode() == false) {
			StyleManager.getManager().deleteObserver(this);
		}
	}

	public void updateRatio(int ratioX, int ratioY,
			RatioViewBaseDimension baseDimension) {
		this.ratioX = ratioX;
		this.ratioY = ratioY;
		this.baseDimension = baseDimension;
		// Re-measure so onMeasure applies the new ratio.
		requestLayout();
	}

	public void updateZDepth(int zDepthColor, int zDepthXOffset,
			int zDepthYOffset) {
		this.zDepthColor = zDepthColor;
		this.zDepthXOffset = zDepthXOffset;
		this.zDepthYOffset = zDepthYOffset;
		// Offsets enter the measured size, so layout must run again; the drawable also shrinks its
		// drawing area by them.
		requestLayout();

		if (svgDrawable != null) {
			svgDrawable.updateZDepth(this.zDepthColor, this.zDepthXOffset,
					this.zDepthYOffset);
		}
	}

	public void updateData(int src, boolean zDepth) {
		// Nothing happens when neither the source nor the shadow flag changed; because the fields
		// start as 0 and false, a view with neither attribute gets no drawable.
		if (this.src != src || this.zDepth != zDepth) {
			this.src = src;
			this.zDepth = zDepth;

			if (src > 0) {
				if (zDepth == true) {
					Resources resources = getResources();
					// A color from the attributes is kept, but offsets and blur always come from
					// dimension resources, replacing the values read in initialize.
					if (zDepthColor == 0) {
						zDepthColor = resources.getColor(R.color.z_depth_color);
					}
					zDepthXOffset = resources
							.getDimensionPixelSize(R.dimen.z_depth_x_offset);
					zDepthYOffset = resources
							.getDimensionPixelOffset(R.dimen.z_depth_y_offset);
					zDepthBlurRadius = resources
							.getDimensionPixelOffset(R.dimen.z_depth_blur_radius);
					svgDrawable = new SVGDrawable(src, zDepthColor,
							zDepthXOffset, zDepthYOffset, zDepthBlurRadius);
				} else {
					zDepthColor = 0;
					zDepthXOffset = 0;
					zDepthYOffset = 0;
					zDepthBlurRadius = 0;
					svgDrawable = new SVGDrawable(src);
				}
				setImageDrawable(svgDrawable);
			} else {
				zDepthColor = 0;
				zDepthXOffset = 0;
				zDepthYOffset = 0;
				zDepthBlurRadius = 0;
				svgDrawable = null;
				setImageDrawable(null);
			}

			// The drawable's shadows use Paint shadow layers, which are rendered here through a
			// software layer; without shadows the layer is removed.
			if (zDepth == true) {
				setLayerType(View.LAYER_TYPE_SOFTWARE, null);
			} else {
				setLayerType(View.LAYER_TYPE_NONE, null);
			}
		}
	}

	protected void initialize(Context context, AttributeSet attrs, int defStyle) {
		if (isInEditMode() == false) {
			TypedArray array = context.obtainStyledAttributes(attrs,
					R.styleable.RatioViewOptions);
			// Indices 0 to 2 of RatioViewOptions are the two ratio parts (default 1:1) and the
			// base dimension code (default 0).
			ratioX = array.getInteger(0, 1);
			ratioY = array.getInteger(1, 1);
			int baseDimensionValue = array.getInteger(2, 0);
			baseDimension = RatioViewBaseDimension
					.fromInteger(baseDimensionValue);
			array.recycle();

			array = context
					.obtainStyledAttributes(attrs, R.styleable.ViewOptions);
			// Shadow values are read before updateData, which uses them to build the drawable;
			// index 0 is the source id and index 1 the shadow flag.
			zDepthColor = array.getColor(2, 0);
			zDepthXOffset = array.getDimensionPixelSize(3, 0);
			zDepthYOffset = array.getDimensionPixelSize(4, 0);
			zDepthBlurRadius = array.getDimensionPixelSize(5, 0);
			updateData(array.getResourceId(0, 0),
					array.getBoolean(1, false));

			array.recycle();
		}
	}

	protected void updateColor() {
		// postInvalidate may be called off the UI thread, so observer callbacks from any thread
		// can request the redraw.
		postInvalidate();
	}
}
