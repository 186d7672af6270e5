/*
 * Renders cached vector paths as a stateful drawable. Each path's coordinates are fractions of the
 * canvas size, and each path is filled with a color looked up in StyleManager, with an optional
 * drop shadow. The constructors choose shadow or no shadow and load the paths by resource id
 * through SVGCacheManager. On every draw, a new graphics path is built for each path that has
 * segments, and the pressed flag set by onStateChange dims the fill. updateZDepth changes shadow
 * values after construction and triggers a redraw.
 */
package com.elnotor.svg;

import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;

import com.pribetix.sevenworkout.helper.StyleManager;

import java.util.List;

public class SVGDrawable extends Drawable {

	private final String LOG_TAG = getClass().getCanonicalName();

	/**
	 * Resource id of the vector source; only values above zero load paths.
	 */
	private int src;
	private Paths paths;
	private boolean zDepth;
	private int zDepthColor;
	private int zDepthXOffset;
	private int zDepthYOffset;
	private int zDepthBlurRadius;
	/**
	 * Set by onStateChange and read by draw to dim fills while pressed.
	 */
	private boolean pressed;

	public SVGDrawable(int src) {
		super();
		this.src = src;
		this.zDepth = false;
		this.zDepthColor = 0;
		this.zDepthXOffset = 0;
		this.zDepthYOffset = 0;
		this.zDepthBlurRadius = 0;
		createPaths();
	}

	public SVGDrawable(int src, int zDepthColor, int zDepthXOffset,
			int zDepthYOffset, int zDepthBlurRadius) {
		super();
		this.src = src;
		this.zDepth = true;
		this.zDepthColor = zDepthColor;
		this.zDepthXOffset = zDepthXOffset;
		this.zDepthYOffset = zDepthYOffset;
		this.zDepthBlurRadius = zDepthBlurRadius;
		createPaths();
	}

	@Override
	public boolean isStateful() {
		return true;
	}

	@Override
	protected boolean onStateChange(int[] state) {
		super.onStateChange(state);
		// Recomputed from the full state set each time, so it clears as soon as state_pressed is
		// absent; returning true always requests a redraw.
		pressed = false;
		for (int s : state) {
			if (s == android.R.attr.state_pressed) {
				pressed = true;
			}
		}
		return true;
	}

	@Override
	public void setAlpha(int alpha) {
	}

	@Override
	public void draw(Canvas canvas) {
		// With null or empty paths nothing is drawn.
		if (paths != null && paths.size() != 0) {
			int width = canvas.getWidth();
			int height = canvas.getHeight();
			if (width != 0 && height != 0) {
				// Shrink the drawing area so shadow offset plus blur fits inside the canvas; e.g.
				// width 100, x offset 4 and blur 6 give 90, so a point at x 0.5 lands 45 px right
				// of the clip's left edge.
				if (zDepthXOffset > 0) {
					width -= zDepthXOffset + zDepthBlurRadius;
				}
				if (zDepthYOffset > 0) {
					height -= zDepthYOffset + zDepthBlurRadius;
				}
				// All coordinates are offsets from the clip rectangle's top-left corner.
				Rect bounds = canvas.getClipBounds();
				for (Path path : paths) {
					List<PathSeg> segs = path.getSegments();
					// Paths without segments are skipped.
					if (segs == null || segs.size() == 0) {
						continue;
					}
					android.graphics.Path graphicsPath = new android.graphics.Path();
					// Each pass emits one subpath: skip ahead to the next moveto, then add
					// segments until a close path; segments before the first moveto are dropped.
					for (int i_seg = 0; i_seg < segs.size(); i_seg++) {
						int start_seg = i_seg;
						// Find the next moveto
						for (; start_seg < segs.size(); start_seg++) {
							PathSeg pathSeg = segs.get(start_seg);
							if (pathSeg instanceof PathSegMoveto) {
								break;
							} else {
								continue;
							}
						}

						int end_seg = start_seg;
						// Find the next close path
						for (; end_seg < segs.size(); end_seg++) {
							PathSeg pathSeg = segs.get(end_seg);
							if (pathSeg instanceof PathSegMoveto) {
								PathSegMoveto segMoveto = (PathSegMoveto) pathSeg;
								graphicsPath.moveTo(bounds.left
										+ (segMoveto.point.x * width), bounds.top
										+ (segMoveto.point.y * height));
							} else if (pathSeg instanceof PathSegLineto) {
								PathSegLineto segLineto = (PathSegLineto) pathSeg;
								graphicsPath.lineTo(bounds.left
										+ (segLineto.point.x * width), bounds.top
										+ (segLineto.point.y * height));
							} else if (pathSeg instanceof PathSegCurvetoCubic) {
								PathSegCurvetoCubic segCurvetoCubic = (PathSegCurvetoCubic) pathSeg;
								graphicsPath.cubicTo(bounds.left
										+ (segCurvetoCubic.point1.x * width),
										bounds.top
												+ (segCurvetoCubic.point1.y * height),
										bounds.left
												+ (segCurvetoCubic.point2.x * width),
										bounds.top
												+ (segCurvetoCubic.point2.y * height),
										bounds.left
												+ (segCurvetoCubic.point.x * width),
										bounds.top
												+ (segCurvetoCubic.point.y * height));
							} else if (pathSeg instanceof PathSegCurvetoQuadratic) {
								PathSegCurvetoQuadratic segCurvetoQuadratic = (PathSegCurvetoQuadratic) pathSeg;
								graphicsPath.quadTo(bounds.left
										+ (segCurvetoQuadratic.point1.x * width),
										bounds.top
												+ (segCurvetoQuadratic.point1.y * height),
										bounds.left
												+ (segCurvetoQuadratic.point.x * width),
										bounds.top
												+ (segCurvetoQuadratic.point.y * height));
							} else if (pathSeg instanceof PathSegClosePath) {
								graphicsPath.close();
								break;
							}
						}
						// Resume at the close path; the loop's increment then steps past it.
						i_seg = end_seg;
					}
					Paint paint = new Paint();
					paint.setAntiAlias(true);
					paint.setDither(true);
					int color = StyleManager.getManager().getColor(
							path.getFill());
					paint.setColor(color);
					// Opacity is a 0 to 1 fraction; pressed keeps three quarters by integer
					// division, e.g. opacity 1 gives 255, then 191.
					int alpha = Math.round(255 * path.getOpacity());
					if (pressed == true) {
						alpha = (alpha * 3 / 4);
					}
					paint.setAlpha(alpha);
					// A shadow needs both the drawable's shadow mode and the path's own flag.
					if (zDepth == true && path.isShadowEnabled() == true) {
						paint.setShadowLayer(zDepthBlurRadius, zDepthXOffset,
								zDepthYOffset, zDepthColor);
					}
					canvas.drawPath(graphicsPath, paint);
				}
			}
		}
	}

	@Override
	public void setColorFilter(ColorFilter colorFilter) {
	}

	@Override
	public int getOpacity() {
		return PixelFormat.TRANSLUCENT;
	}

	/**
	 * The blur radius keeps its constructor value; only color and offsets change.
	 */
	public void updateZDepth(int zDepthColor, int zDepthXOffset,
			int zDepthYOffset) {
		this.zDepthColor = zDepthColor;
		this.zDepthXOffset = zDepthXOffset;
		this.zDepthYOffset = zDepthYOffset;
		invalidateSelf();
	}

	@Override
	protected void onBoundsChange(Rect bounds) {
		super.onBoundsChange(bounds);
	}

	protected void createPaths() {
		// A non-positive id leaves paths null, which makes draw paint nothing.
		if (src > 0) {
			paths = SVGCacheManager.getManager().getPaths(src);
		} else {
			paths = null;
		}
	}
}
